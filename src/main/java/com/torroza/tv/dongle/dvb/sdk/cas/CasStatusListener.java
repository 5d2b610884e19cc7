/*
 * Handles the dongle's replies for CasService and drives the second half of each two-step CAS
 * exchange. A 13-byte status frame with a fixed four-byte signature can start a length request
 * (command 200) through bit index 4 of byte 12. Data frames starting with 0xF8 are dispatched on
 * byte 1. Length replies (0 and 16) parse a length into lastValue and queue the matching data
 * request (201 or 203) after 100 ms. Content replies (1, 6 and 17) become text sent in a local
 * ACTION_CAS_GET_ABOUT broadcast; all state lives in the CasService fields this listener writes.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import android.content.Intent;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;

final class CasStatusListener implements com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback {


    /**
     * Service whose fields this listener reads and writes, and whose handler receives the
     * follow-up commands.
     */
    private CasService service;

    CasStatusListener(CasService service) {
        this.service = service;
    }


    @Override
    public final void onCswReceived(byte[] data) {

        // Frames whose first four bytes differ, or whose length is not 13, are ignored; the bytes
        // are compared before the length is checked, so data must hold at least four bytes.
        if (data[0]==(byte)0x55 && data[1]==(byte)0x53 && data[2]==(byte)0x42 && data[3]==(byte)0x53) {

            if (data.length==13) {

                // While an earlier request is still waiting for its reply, status frames are
                // skipped entirely.
                if (!service.aboutPending) {

                    String text;

                    text = String.format("", Integer.toBinaryString(data[12] & 0xFF)).replace(' ', '0');

                    for (int i = 0; i < text.length(); i++) {


                        // Each bit of byte 12 is tested by index; only index 4 leads to an action,
                        // and the other branches do nothing.
                        if (com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.isBitSet(data[12], i)) {

                            switch (i) {

                                case 0:

                                    break;

                                case 1:


                                    break;

                                case 2:


                                    break;

                                case 3:

                                    break;

                                case 4:

                                    // Set before queuing, so later status frames do not start a
                                    // second request; it is cleared when a content reply is
                                    // broadcast.
                                    service.aboutPending = true;

                                    // After 10 ms, queues command 200 with what 1 and arg2 0, the
                                    // length request that leads to an F8/0 reply.
                                    service.handler.sendMessageDelayed(service.handler.obtainMessage(1, 200, 0, 0), 10);

                                    break;

                                case 5:

                                    break;

                                case 6:

                                    break;

                                case 7:

                                    break;

                            }

                        } else {

                            switch (i) {

                                case 0:


                                    break;

                                case 1:


                                    break;

                                case 2:

                                    break;

                                case 3:



                                    break;

                                case 4:


                                    break;

                                case 5:


                                    break;

                                case 6:


                                    break;

                                case 7:


                                    break;
                            }

                        }


                    }


                }

            }

        }

    }

    @Override
    public final void onDataReceived(byte[] data) {


        // Only frames starting with 0xF8 are handled; byte 1 names the reply type, and the frame
        // must reach every offset its branch reads.
        if (data[0]==(byte)0xF8) {

            switch (data[1]) {

                // Reply to command 200: bytes 2 and 3 become mode and extra, and the length
                // follows them.
                case 0:


                    // Under version 2 the length is four bytes at 4 to 7, copied into payload in
                    // the same order; older versions send two bytes at 4 and 5, and the upper two
                    // entries are zeroed. Example: data[4..5] = 01 20 gives payload 00 00 01 20.
                    if (service.utilsHelper.getDongleUsbProtocolVersion()==2) {

                        service.payload[3]=data[7];
                        service.payload[2]=data[6];
                        service.payload[1]=data[5];
                        service.payload[0]=data[4];

                    } else {

                        service.payload[3]=data[5];
                        service.payload[2]=data[4];
                        service.payload[1]=0;
                        service.payload[0]=0;

                    }

                    // ByteUtils.toInt turns payload into lastValue, which command 201 then passes
                    // as the number of reply bytes to wait for.
                    service.lastValue = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.payload);

                    if (FeatureGates.casDebugLogEnabled) {


                    }

                    // data[2] is a signed byte, so values from 0x80 up give negative modes, which
                    // take the last else branch when the data reply arrives.
                    service.mode = data[2];
                    service.extra = data[3];

                    // Mode 3 with extra 0x34 requests data under the caller's param1 with arg2 0;
                    // any other pair requests data under mode, with extra as arg2.
                    if (service.mode==3 && service.extra==0x34) {

                        service.handler.sendMessageDelayed(service.handler.obtainMessage(service.param1, 201, 0, 0), 100);

                    } else {

                        service.handler.sendMessageDelayed(service.handler.obtainMessage(service.mode, 201, service.extra, service.extra), 100);

                    }
                    break;

                // Reply to command 201; it is read by the mode stored from the previous F8/0
                // reply, not by this frame's byte 2, and byte 3 selects the message.
                case 1:

                    if (service.mode==1) {

                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        // Codes 1 to 8 map to fixed texts; any other code broadcasts nothing and
                        // leaves aboutPending set, so status frames stay blocked until a later
                        // reply clears it.
                        switch ((int)data[3]) {

                            case 1:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                // Cleared before the broadcast, so the next status frame can start
                                // a new request.
                                service.aboutPending = false;

                                // Every result in this method goes out with the same action and
                                // extra, so a receiver tells results apart only by the text.
                                final Intent intentNoAccess = new Intent();
                                intentNoAccess.setPackage(service.getPackageName());
                                intentNoAccess.setAction("ACTION_CAS_GET_ABOUT");
                                intentNoAccess.putExtra("EXTRA_NAME_STRING_PARAM1", "No Access: 0x01");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentNoAccess);

                                break;


                            case 2:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentGeoBlackout = new Intent();
                                intentGeoBlackout.setPackage(service.getPackageName());
                                intentGeoBlackout.setAction("ACTION_CAS_GET_ABOUT");
                                intentGeoBlackout.putExtra("EXTRA_NAME_STRING_PARAM1", "No Access - geographical blackout");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentGeoBlackout);

                                break;

                            case 3:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentNetworkBlock = new Intent();
                                intentNetworkBlock.setPackage(service.getPackageName());
                                intentNetworkBlock.setAction("ACTION_CAS_GET_ABOUT");
                                intentNetworkBlock.putExtra("EXTRA_NAME_STRING_PARAM1", "No Access - Network Block");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentNetworkBlock);

                                break;

                            case 4:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentSignalLoss = new Intent();
                                intentSignalLoss.setPackage(service.getPackageName());
                                intentSignalLoss.setAction("ACTION_CAS_GET_ABOUT");
                                intentSignalLoss.putExtra("EXTRA_NAME_STRING_PARAM1", "No Access, Signal loss");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentSignalLoss);

                                break;

                            case 5:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentWrongPin = new Intent();
                                intentWrongPin.setPackage(service.getPackageName());
                                intentWrongPin.setAction("ACTION_CAS_GET_ABOUT");
                                intentWrongPin.putExtra("EXTRA_NAME_STRING_PARAM1", "Wrong CA PIN");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentWrongPin);

                                break;

                            case 6:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentCaPinChanged = new Intent();
                                intentCaPinChanged.setPackage(service.getPackageName());
                                intentCaPinChanged.setAction("ACTION_CAS_GET_ABOUT");
                                intentCaPinChanged.putExtra("EXTRA_NAME_STRING_PARAM1", "Modify successfully");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentCaPinChanged);

                                break;

                            case 7:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentIncorrectPin = new Intent();
                                intentIncorrectPin.setPackage(service.getPackageName());
                                intentIncorrectPin.setAction("ACTION_CAS_GET_ABOUT");
                                intentIncorrectPin.putExtra("EXTRA_NAME_STRING_PARAM1", "Incorrect old PIN");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentIncorrectPin);

                                break;

                            case 8:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentPinChanged = new Intent();
                                intentPinChanged.setPackage(service.getPackageName());
                                intentPinChanged.setAction("ACTION_CAS_GET_ABOUT");
                                intentPinChanged.putExtra("EXTRA_NAME_STRING_PARAM1", "CA PIN has been changed");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentPinChanged);

                                break;

                        }

                    } else if (service.mode==2) {


                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        // Mode 2 handles only code 18; other codes are ignored and leave
                        // aboutPending set.
                        switch ((int)data[3]) {

                            case 18:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentMaturityLock = new Intent();
                                intentMaturityLock.setPackage(service.getPackageName());
                                intentMaturityLock.setAction("ACTION_CAS_GET_ABOUT");
                                intentMaturityLock.putExtra("EXTRA_NAME_STRING_PARAM1", "Maturity Lock ... PIN Request");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentMaturityLock);

                                break;

                        }


                    } else if (service.mode==3) {


                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        // Mode 3: code 51 sends the text ByteUtils.toTextFrom builds from offset
                        // 4, and code 52 passes the whole frame and its length to toTextOfLength.
                        switch ((int)data[3]) {


                            case 51:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentEntitled = new Intent();
                                intentEntitled.setPackage(service.getPackageName());
                                intentEntitled.setAction("ACTION_CAS_GET_ABOUT");
                                intentEntitled.putExtra("EXTRA_NAME_STRING_PARAM1", com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(data, 4));
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentEntitled);

                                break;

                            case 52:

                                if (FeatureGates.casDebugLogEnabled) {


                                }

                                service.aboutPending = false;


                                final Intent intentNotEntitled = new Intent();
                                intentNotEntitled.setPackage(service.getPackageName());
                                intentNotEntitled.setAction("ACTION_CAS_GET_ABOUT");
                                intentNotEntitled.putExtra("EXTRA_NAME_STRING_PARAM1", com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(data.length,data));
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentNotEntitled);

                                break;

                        }


                    } else if (service.mode==4) {


                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        // Modes 4 and 5 handle no codes, so their replies produce no broadcast and
                        // aboutPending stays set.
                        switch ((int)data[3]) {



                        }


                    } else if (service.mode==5) {


                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        switch ((int)data[3]) {



                        }


                    } else {


                        if (FeatureGates.casDebugLogEnabled) {


                        }

                        // Any other mode, including 0 and negative ones, sends the text
                        // ByteUtils.toTextFrom builds from offset 2 and clears aboutPending.
                        service.aboutPending = false;


                        final Intent intentCaSystemInfo = new Intent();
                        intentCaSystemInfo.setPackage(service.getPackageName());
                        intentCaSystemInfo.setAction("ACTION_CAS_GET_ABOUT");
                        intentCaSystemInfo.putExtra("EXTRA_NAME_STRING_PARAM1", com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(data, 2));
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentCaSystemInfo);

                    }

                    break;

                // Level reply: byte 2 holds one of the levels 1, 2, 4 or 8 that command 205 sends,
                // and it overwrites mode, which is used to read the next F8/1 reply.
                case 6:


                    service.mode = data[2];
                    service.aboutPending = false;

                    switch (service.mode) {

                        case 1:

                            service.levelText = "G - General audience";

                            break;

                        case 2:

                            service.levelText = "PG - Parental Guidance";

                            break;

                        case 4:

                            service.levelText = "A - Over 18";

                            break;

                        case 8:

                            service.levelText = "X - Erotic";

                            break;

                    }

                    final Intent intentClientLevel = new Intent();
                    intentClientLevel.setPackage(service.getPackageName());
                    intentClientLevel.setAction("ACTION_CAS_GET_ABOUT");
                    // The broadcast is sent for every level value; an unrecognised one reuses the
                    // previous levelText.
                    intentClientLevel.putExtra("EXTRA_NAME_STRING_PARAM1", "Client Level: " + service.levelText);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentClientLevel);

                    break;

                // Reply to command 202: mode sits at byte 2 and the length starts one byte earlier
                // than in F8/0, matching the 7- and 5-byte reply sizes that command waits for.
                case 16:

                    // Version 2 reads bytes 3 to 6 into payload; older versions read bytes 3 and 4
                    // into the low two entries. Example: data[3..4] = 00 40 gives payload 00 00 00
                    // 40.
                    if (service.utilsHelper.getDongleUsbProtocolVersion()==2) {

                        service.payload[3]=data[6];
                        service.payload[2]=data[5];
                        service.payload[1]=data[4];
                        service.payload[0]=data[3];

                    } else {

                        service.payload[3]=data[4];
                        service.payload[2]=data[3];
                        service.payload[1]=0;
                        service.payload[0]=0;

                    }

                    service.lastValue = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.payload);

                    if (FeatureGates.casDebugLogEnabled) {


                    }

                    service.mode = data[2];

                    // After 100 ms, queues command 203 under this mode; it waits for lastValue
                    // bytes.
                    service.handler.sendMessageDelayed(service.handler.obtainMessage(service.mode, 203, 0, 0), 100);
                    break;

                case 17:

                    // A byte 2 of 0 or 1 sends the text ByteUtils.toTextFrom builds from offset 2
                    // and clears aboutPending; other values are ignored and leave it set.
                    switch (data[2]) {

                        case 0:

                            if (FeatureGates.casDebugLogEnabled) {


                            }

                            service.aboutPending = false;


                            final Intent intentClientCaPin = new Intent();
                            intentClientCaPin.setPackage(service.getPackageName());
                            intentClientCaPin.setAction("ACTION_CAS_GET_ABOUT");
                            intentClientCaPin.putExtra("EXTRA_NAME_STRING_PARAM1", com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(data, 2));
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentClientCaPin);



                            break;

                        case 1:

                            if (FeatureGates.casDebugLogEnabled) {


                            }

                            service.aboutPending = false;


                            final Intent intentOperatorCaPin = new Intent();
                            intentOperatorCaPin.setPackage(service.getPackageName());
                            intentOperatorCaPin.setAction("ACTION_CAS_GET_ABOUT");
                            intentOperatorCaPin.putExtra("EXTRA_NAME_STRING_PARAM1", com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(data, 2));
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intentOperatorCaPin);

                            break;

                    }


                    break;

            }

        }


    }

    @Override
    public final void onCommandResponse(byte[] in, byte[] out) {

    }

    @Override
    public final void onStatusMessage(String in) {

    }



}
