/*
 * Turns reply frames from a dongle into status data and next steps for its owning service. Frames
 * whose first byte is 0xFA are handled by onDataReceived, which picks a layout by the second byte
 * and writes the parsed fields into the shared DongleStatus singleton. After each reply it either
 * sends the next request through the service's session or sets the service state to 1 and reports
 * result 0. onCommandResponse passes secure packet headers and payloads to the service handler as
 * delayed messages, and onStatusMessage sends USB failure notices out as local broadcasts.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;

import java.util.Arrays;

final class StatusCallback implements com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback {
    /**
     * Owning service that supplies the session, message factory, handler and state field. It is
     * also used as the Context for the package name and for LocalBroadcastManager.
     */
    private onDongleCommunicationStatusHelpText service;

    StatusCallback(onDongleCommunicationStatusHelpText scs) {
        this.service = scs;
        return;
    }

    /**
     * Frames whose first byte is not 0xFA, and sub-types other than 0, 7 and 8, are ignored.
     * Lengths are not checked, so a short frame throws ArrayIndexOutOfBoundsException. Case 0
     * reads up to index 31, and case 7 reads up to index 50 when data[2] is 1.
     */
    public final void onDataReceived(byte[] data) {
        if (data[0] == (byte) 0xFA) {
            com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus parser = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();

            switch (data[1]) {
                case 0: {
                    // The raw tuner byte is stored unsigned before the switch below maps some of
                    // its values to a type name.
                    parser.setDongleTunerType((int) data[2] & 0xFF);

                    switch (data[2]) {
                        case (byte) 0xAA: {
                            parser.setTunerType("");
                        }
                        break;

                        case (byte) 0xBA: {
                            parser.setTunerType("TYPE_DVB_C_ANNEX_B");
                        }
                        break;

                        case (byte) 0xDA: {
                            parser.setTunerType("TYPE_DVB_ATSC_J83");
                        }
                        break;

                        case (byte) 0x1A:
                        {
                            parser.setTunerType("");
                        }
                        break;

                        case (byte) 0x2A:
                        {
                            parser.setTunerType("");
                        }
                        break;

                        case (byte) 0x3A: {
                            parser.setTunerType("TYPE_DVB_C_ANNEX_AC");
                        }
                        break;

                        case (byte) 0x4A:
                        {
                            parser.setTunerType("");
                        }
                        break;
                        case (byte) 0x5A:
                        {
                            parser.setTunerType("");
                        }
                        break;

                        case (byte) 0x6A:
                        {
                            parser.setTunerType("");
                        }
                        break;
                    }

                    int omCount = (int) data[3] & 0xFF;
                    parser.setDongleCustomer(omCount);

                    // The customer byte is checked after the tuner switch, so the value 0xD6
                    // replaces whatever tuner type the switch set.
                    if (omCount == 0xD6) {
                        parser.setTunerType("TYPE_DVB_ATSC_COMBO");
                    }

                    parser.setDongleHwVersion((int) data[4] & 0xFF);

                    parser.setDongleSwVersion(new byte[]{data[5], data[6], data[7], data[8]});
                    // The two loader version bytes are followed by two zero bytes to fill the four
                    // bytes that ByteUtils.toInt takes.
                    byte[] loIf = new byte[]{data[9], data[10], 0x00, 0x00};
                    parser.setDongleLoaderVersion(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(loIf));
                    parser.setDongleCasType((int) data[11] & 0xFF);

                    parser.setDongleSecLoaderVersion((int) data[12] & 0xFF);
                    // Eight bytes, from index 13 to 20, hold the serial id.
                    parser.setDongleSerialId(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(data, 13, 21)));
                    parser.setDongleCustomerVariation((int) data[21] & 0xFF);

                    parser.setDongleSvnRevision((int) com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(data, 22, 24)));
                    // 40587 is the Modified Julian Day of 1970-01-01
                    long days = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(data, 24, 26)) - 40587L;
                    // Hours, minutes and seconds come from three separate bytes, read as signed
                    // values. For example, 14, 30 and 5 give 14*3600 + 30*60 + 5 = 52205 seconds.
                    long time = (((int) data[26] * 60) * 60) + (((int) data[27] * 60)) + ((int) data[28]); // sec

                    byte timeOffset0Data = data[29];
                    // The low seven bits count half-hour steps and bit 7 marks the value negative.
                    // For example, 0x83 gives 3, then -3, then -90 minutes.
                    int timeOffset = (int) timeOffset0Data & 0x7F;
                    int negativeMark = (int) timeOffset0Data & 0x80;
                    if (negativeMark == 0x80) {
                        timeOffset = -timeOffset;
                    }
                    timeOffset = timeOffset * 30; // min

                    // Adds the whole days since the epoch, then removes the zone offset to reach
                    // UTC. With an MJD of 40588 (one day) and an offset of -90 minutes, time
                    // becomes 52205 + 86400 + 5400 seconds.
                    time += days * 60 * 60 * 24;
                    time -= timeOffset * 60;
                    parser.setDongleBuildTime(time * 1000); // msec
                    parser.setDongleBuildTimeZone((int) timeOffset);

                    parser.getDongleBuildTime();

                    // Only the low four bits give the version. The upper bits are tested below.
                    parser.setDongleUsbProtocolVersion(((int) data[30]) & 0xF);

                    // Casting the shifted value back to byte makes its sign bit reflect one of the
                    // original bits. A shift of 0 tests bit 7, and a shift of 1 tests bit 6. For
                    // example, 0x45 shifted left once is 0x8A, which is negative as a byte, so the
                    // bit 6 branch runs.
                    if ((byte) (data[30] << 0) < 0) { // bit 7
                        parser.setDongleUsbProtocolVariant("");
                    } else if ((byte) (data[30] << 1) < 0) { // bit 6
                        parser.setDongleUsbProtocolVariant("");
                    } else {
                        parser.setDongleUsbProtocolVariant("");
                    }

                    // Packs the customer, hardware, CAS and variation bytes into one unsigned
                    // 32-bit id. For example, 0x12, 0x34, 0x56 and 0x78 give 0x12345678.
                    long systemId = ((data[3] & 0xffL) << 24 | (data[4] & 0xffL) << 16 | (data[11] & 0xffL) << 8
                            | data[21] & 0xffL) & 0xffffffffL;
                    SecureNativeModule.setSystemId(systemId);

                    // A value of 1 in byte 31 asks for the detail request instead of ending the
                    // sequence now.
                    if (data[31] == (byte) 0x01) {
                        com.torroza.tv.dongle.dvb.sdk.DongleConnection sdkContext = service.sdkSession;
                        final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messageFactory = this.service.messageFactory;
                        byte[] securePacket = messageFactory.buildDongleDetailRequest();
                        sdkContext.sendAndReceive(securePacket, 0x33);
                    } else {
                        // Setting state to 1 before reporting 0 ends the sequence. Cases 7 and 8
                        // finish the same way.
                        this.service.state = 1;
                        this.service.sendCallbackResult(0);
                    }

                }
                break;
                case 7: {
                    if (data[2] == 1) {
                        // The model name takes 32 bytes from index 3, the chip id the 4 bytes
                        // after it, and the VSC id 12 bytes from index 39. The VSC id is decoded
                        // with the platform default charset and trimmed.
                        parser.setModelName(Arrays.copyOfRange(data, 3, 3 + 32));
                        parser.getModelName();

                        int calculatedCrc = (int) com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(data, 3 + 32, 3 + 32 + 4));
                        parser.setDongleChipId(calculatedCrc);

                        String name = new String(Arrays.copyOfRange(data, 3 + 32 + 4, 3 + 32 + 4 + 12)).trim();
                        parser.setDongleVscId(name);
                    }

                    // Compares against the revision stored earlier by case 0 in the singleton.
                    // Below 14279 the sequence ends; otherwise the extra info request is sent.
                    if (parser.getDongleSvnRevision() < 14279) {
                        this.service.state = 1;
                        this.service.sendCallbackResult(0);
                    } else {
                        com.torroza.tv.dongle.dvb.sdk.DongleConnection sdkContext = service.sdkSession;
                        final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messageFactory = this.service.messageFactory;
                        byte[] securePacket = messageFactory.buildExtraDongleInfoRequest();
                        sdkContext.sendAndReceive(securePacket, 0x01E0);
                    }
                }
                break;

                case 8: {
                    // The MAC is at bytes 2 to 7, the dongle IP at 8 to 11 and the client IP at 12
                    // to 15. Each flag keeps only the low nibble of its own byte, from 16 to 33,
                    // with index 31 skipped.
                    try {
                        parser.setNetworkDongleMac(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(data, 2, 2 + 6)));
                        parser.setNetworkDongleIp(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexToIp(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(data, 2 + 6, 2 + 6 + 4))));
                        parser.setNetworkConnectedClientAddress(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexToIp(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(data, 2 + 6 + 4, 2 + 6 + 4 + 4))));
                        parser.setNetworkConnectionStatus(data[16] & 0xf);
                        parser.setNetworkDefaultChannelList(data[17] & 0xf);
                        parser.setNetworkDongle(SdkUtils.isFlagSet(data[18] & 0xf));
                        parser.setNewWayCBW(data[19] & 0xf);
                        parser.setManualMultiCastScanSupport(data[20] & 0xf);
                        parser.setClearFtaStream(data[21] & 0xf);
                        parser.setSatNtpListEnabled(SdkUtils.isFlagSet(data[22] & 0xf));
                        parser.setPvrEnabled(SdkUtils.isFlagSet(data[23] & 0xf));
                        parser.setSatSetupEnabled(SdkUtils.isFlagSet(data[24] & 0xf));
                        parser.setTcpStreaming(SdkUtils.isFlagSet(data[25] & 0xf));
                        parser.setZapperMode(SdkUtils.isFlagSet(data[26] & 0xf));
                        parser.setAdvertEnabled(SdkUtils.isFlagSet(data[27] & 0xf));
                        parser.setAdbAllowed(SdkUtils.isFlagSet(data[28] & 0xf));
                        parser.setOtaEnabled(SdkUtils.isFlagSet(data[29] & 0xf));
                        parser.setDcssStaticEnabled(SdkUtils.isFlagSet(data[30] & 0xf));
                        parser.setDongleUpdateDevEnabled(SdkUtils.isFlagSet(data[32] & 0xf));
                        parser.setManualTpInputEnabled(SdkUtils.isFlagSet(data[33] & 0xf));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.service.state = 1;
                    this.service.sendCallbackResult(0);
                }
                break;
            }
        }
        return;
    }

    public final void onStatusMessage(String message) {
        String log = "onGetData : " + message;
        // Logging needs both the SDK gate and the dongle debug switch to be on.
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(log);
        }

        // Only this message is broadcast. Its action and its string extra are both the message
        // itself, and the intent is limited to the service's package.
        if (message.equals("MSG_COMMUNICATION_FAILED_USB_ERROR")) {
            Intent bintent = new Intent();
            bintent.setPackage(this.service.getPackageName());
            bintent.setAction(message);
            bintent.putExtra("EXTRA_NAME_STRING_PARAM1", message);
            LocalBroadcastManager.getInstance(this.service).sendBroadcast(bintent);
        }
    }

    public void onCswReceived(byte[] data) {
    }

    /**
     * Only headers starting with 0xFA are handled. Sub-type 1 carries the length of a secure
     * packet, and sub-type 2 carries the packet itself from index 4 onward.
     */
    public final void onCommandResponse(byte[] makeupType, byte[] makeupValue) {
        if (makeupType[0] == (byte) 0xFA) {
            Bundle b = new Bundle();

            switch (makeupType[1]) {
                case 1:
                    // Header bytes 4 and 5 follow two zero bytes to form the four bytes that
                    // ByteUtils.toInt reads.
                    int length = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(new byte[] { 00, 00, makeupType[4], makeupType[5] });
                    final byte encryptionMode = makeupType[2];

                    b.putInt("securePacketLen", length);
                    // Casting the byte to int keeps its sign, so a flag of 0x80 is stored as -128.
                    b.putInt("sacMsgFlag", (int) encryptionMode);
                    b.putByte("bCSWStatus", makeupValue[12]);

                    Message msg = this.service.handler.obtainMessage();
                    msg.what = 2;
                    msg.setData(b);
                    // Each message is delayed by 100 ms. Sub-type 1 posts what 2, and sub-type 2
                    // posts what 3.
                    this.service.handler.sendMessageDelayed(msg, 100);
                break;

                case 2:
                    byte sacMsgFlag = makeupType[2];

                    // Flag 0 forwards the payload as it arrives. Flag 1 first passes it through
                    // ccExtractSacMessage. Any other flag posts nothing.
                    switch (sacMsgFlag) {
                        case 0:
                            b.putByteArray("securePacket", Arrays.copyOfRange(makeupType, 4, makeupType.length));
                            msg = this.service.handler.obtainMessage();
                            msg.what = 3;
                            msg.setData(b);
                            this.service.handler.sendMessageDelayed(msg, 100);
                        break;

                        case 1:
                             byte[] packet = Arrays.copyOfRange(makeupType, 4, makeupType.length);
                             packet = SecureNativeModule.ccExtractSacMessage(packet);

                             b.putByteArray("securePacket", packet);
                             msg = this.service.handler.obtainMessage();
                             msg.what = 3;
                             msg.setData(b);
                             this.service.handler.sendMessageDelayed(msg, 100);
                        break;
                    }
                break;
            }
        }
    }

}
