/*
 * Runs as a sticky foreground service that turns local broadcasts into CAS requests to the dongle.
 * onCreate registers CasReceiver for ACTION_MSG_TO_CAS_SERVICE and then announces the service with
 * ACTION_CAS_SERVICE_STARTED. Each received broadcast fetches the DongleConnection singleton,
 * installs a fresh CasStatusListener as its callback and posts a Message whose arg1 is the
 * command. The handler builds the request bytes and calls sendAndReceive with the reply length it
 * waits for. CasStatusListener writes lastValue, mode, extra and aboutPending back into this
 * service and queues the follow-up commands 201 and 203, so a two-step exchange sends a length
 * request first and a data request second.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;

public class CasService extends Service {

    /**
     * Connection used by every handler case; it is assigned only in CasReceiver.onReceive, just
     * before that method posts its message.
     */
    private com.torroza.tv.dongle.dvb.sdk.DongleConnection client;
    private final com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages messageHelper = new com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages();
    /**
     * Supplies the USB protocol version, which decides the reply lengths passed here and the byte
     * offsets CasStatusListener reads.
     */
    final com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus utilsHelper = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
    private CasReceiver receiver;
    /**
     * Four-byte scratch buffer that the listener fills with a reply's length field before
     * converting it into lastValue; unless the protocol version is 2, only entries 2 and 3 come
     * from the reply and entries 0 and 1 are zeroed.
     */
    final byte[] payload = new byte[4];
    /**
     * Last command read from a broadcast; it only selects which message CasReceiver posts.
     */
    private int command = 0;
    /**
     * First broadcast parameter, sent as Message.what; the listener also reuses it as what for
     * command 201 when a length reply has mode 3 and extra 0x34.
     */
    int param1 = 0;
    private int param2 = 0;
    /**
     * Set by the listener when a status frame has bit index 4 set, and cleared when a reply is
     * turned into an ACTION_CAS_GET_ABOUT broadcast; while it is set, later status frames are
     * ignored, so at most one length request is started per pending period.
     */
    boolean aboutPending = false;
    /**
     * Reply type taken from byte 2 of F8 replies; it decides how the next F8/1 data reply is read.
     */
    int mode = 0;
    /**
     * Length parsed from the latest F8/0 or F8/16 reply; commands 201 and 203 pass it as the
     * number of reply bytes to wait for.
     */
    int lastValue = 0;
    /**
     * Byte 3 of the latest F8/0 reply, forwarded as arg2 of command 201.
     */
    int extra = 0;
    /**
     * Text for the last recognised level in an F8/6 reply; it keeps its previous value, or null
     * before any match, when the level is not 1, 2, 4 or 8.
     */
    String levelText;




    // Messages carry the command in arg1 and its parameters in what / arg2.
    final Handler handler = new Handler() {

        // Runs on the looper of the thread that constructed the service, so sendAndReceive is
        // called from there and not from inside onReceive or the connection callback.
        @Override
        public final void handleMessage(final Message msg) {

            super.handleMessage(msg);

            // arg1 selects the command, and what and arg2 carry its parameters as CasReceiver or
            // CasStatusListener set them; unknown commands fall through and send nothing.
            switch (msg.arg1) {


                case 200:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {



                    }

                    // Under protocol version 2 the reply carries a four-byte length at bytes 4 to
                    // 7 instead of two bytes at 4 and 5, so the awaited reply is 8 bytes rather
                    // than 6; CasStatusListener parses it under data[1] == 0.
                    if (utilsHelper.getDongleUsbProtocolVersion() == 2) {

                        client.sendAndReceive(messageHelper.buildCasLengthRequest(msg.what,msg.arg2),8);

                    } else {

                        client.sendAndReceive(messageHelper.buildCasLengthRequest(msg.what,msg.arg2),6);

                    }

                    break;

                case 201:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }

                    // Second step after an F8/0 reply: requests the data block for what and waits
                    // for exactly lastValue bytes, the length that reply announced.
                    client.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages.buildCasDataRequest(msg.what,lastValue),lastValue);
                    break;

                case 202:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }

                    // The status length reply has its length at bytes 3 to 6 under version 2 and
                    // at bytes 3 and 4 otherwise, hence 7 versus 5 bytes; it comes back as F8/16.
                    if (utilsHelper.getDongleUsbProtocolVersion() == 2) {

                        client.sendAndReceive(messageHelper.buildCasStatusLengthRequest(msg.what),7);

                    } else {

                        client.sendAndReceive(messageHelper.buildCasStatusLengthRequest(msg.what),5);

                    }

                    break;


                case 203:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }

                    final byte[] packet203 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet203);
                    // Queued by the listener after an F8/16 reply; it waits for lastValue bytes,
                    // the length that reply announced.
                    client.sendAndReceive(packet203,lastValue);
                    break;



                case 204:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }

                    final int what204 = msg.what;
                    final int arg204 = msg.arg2;
                    final byte[] header204 = {};
                    // arg2 followed by what, both big-endian
                    final byte[] body204 = {(byte) (arg204 >> 24), (byte) (arg204 >> 16), (byte) (arg204 >> 8), (byte) arg204,
                            (byte) (what204 >> 24), (byte) (what204 >> 16), (byte) (what204 >> 8), (byte) what204};
                    // Example: arg2 0x00000010 and what 0x00000002 give body bytes 00 00 00 10 00
                    // 00 00 02; 0 is passed as the reply length.
                    final byte[] packet204 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(header204, new byte[]{}), body204);
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet204);
                    client.sendAndReceive(packet204,0);
                    break;


                case 205:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }

                    final int what205 = msg.what;
                    final int arg205 = msg.arg2;
                    final byte[] header205 = {};
                    final byte[] extra205 = {};
                    // what as big-endian, followed by the level byte
                    final byte[] body205 = new byte[5];
                    body205[0] = (byte) (what205 >> 24);
                    body205[1] = (byte) (what205 >> 16);
                    body205[2] = (byte) (what205 >> 8);
                    body205[3] = (byte) what205;

                    // Only levels 1, 2, 4 and 8 are written, and any other arg2 leaves body205[4]
                    // at its default 0; for example, what 5 and arg2 4 give 00 00 00 05 04. These
                    // are the same levels that CasStatusListener names in F8/6 replies.
                    switch (arg205) {

                        case 1:
                            body205[4] = 1;
                            break;

                        case 2:
                            body205[4] = 2;
                            break;

                        case 4:
                            body205[4] = 4;
                            break;

                        case 8:
                            body205[4] = 8;
                            break;

                    }

                    final byte[] packet205 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(header205, extra205), body205);
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet205);
                    client.sendAndReceive(packet205,0);
                    break;



                case 206:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }
                    final byte[] packet206 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet206);
                    // Posted by CasReceiver with what and arg2 both 0, and passes 4 as the reply
                    // length.
                    client.sendAndReceive(packet206,4);
                    break;

                case 217:

                    if (FeatureGates.casDebugLogEnabled) {


                    } else {


                    }
                    // Builds the mail removal command for the id in what, with a reply length of
                    // 0.
                    client.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages.buildRemoveMailCommand(msg.what),0);
                    break;

            }

        }
    };


    public CasService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {

        // Binding is refused by the throw below; callers reach the service by starting it and by
        // local broadcast.
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        try {

            // Notification channels exist from API 26 and must be registered before
            // startForeground posts a notification on one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                final NotificationChannel notificationChannel = new NotificationChannel("", "", NotificationManager.IMPORTANCE_DEFAULT);
                final NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);

            }


            final Intent startActivityIntent = new Intent(this, TorrozaDongleInit.class);
            final PendingIntent pendingIntent;

            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed;
            // earlier releases take 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, PendingIntent.FLAG_MUTABLE);

            } else {

                pendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, 0);

            }


            final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "").setContentTitle("").setContentIntent(pendingIntent);
            // Moves the service into the foreground with notification id 1; tapping the
            // notification opens TorrozaDongleInit.
            startForeground(1, notification.build());

        } catch (Exception e) {

            // A failure while building the notification is only logged, and only when both debug
            // switches are on; the method still returns START_STICKY, with the service not in the
            // foreground.
            final String errSvc = "startForegroundNotification: " + e.getMessage();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(errSvc);
            }

        }

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onStartCommand");
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is only passed on to super.
        return START_STICKY;


    }

    @Override
    public void onCreate() {

        super.onCreate();

        if (FeatureGates.casDebugLogEnabled) {
        }

        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // process reach the receiver.
        receiver = new CasReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MSG_TO_CAS_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction("ACTION_CAS_SERVICE_STARTED");
        // Sent after registration, so a component reacting to it can send
        // ACTION_MSG_TO_CAS_SERVICE right away and be heard.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    @Override
    public void onDestroy() {

        if (FeatureGates.casDebugLogEnabled) {
        }

        // Undoes the registration from onCreate; without it the manager would keep a reference to
        // the destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();

    }

    /**
     * Converts ACTION_MSG_TO_CAS_SERVICE broadcasts into messages on the enclosing service's
     * handler.
     */
    public final class CasReceiver extends BroadcastReceiver {

        private CasService service;

        public CasReceiver() {
            this.service = CasService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_MSG_TO_CAS_SERVICE")) {

                if (FeatureGates.casDebugLogEnabled) {
                }

                // Each broadcast fetches the singleton connection again and replaces its callback
                // with a new CasStatusListener bound to this service.
                this.service.client = com.torroza.tv.dongle.dvb.sdk.DongleConnection.getInstance();
                this.service.client.setCallback(new CasStatusListener(this.service));

                // Missing extras read as 0; command 0 matches no case, so nothing is sent.
                this.service.command = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                this.service.param1 = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                this.service.param2 = intent.getIntExtra("EXTRA_NAME_INT_PARAM2", 0);

                // Only commands 200, 202, 204, 205, 206 and 217 are accepted here; 201 and 203 are
                // queued by CasStatusListener after a length reply.
                switch (this.service.command) {


                    case 200:
                        // obtainMessage(what, arg1, arg2, obj) makes param1 the what, the command
                        // arg1, and param2 both arg2 and obj; a delay of 0 just queues the message
                        // behind pending ones.
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(this.service.param1, 200, this.service.param2, this.service.param2), 0);
                        break;

                    case 202:
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(this.service.param1, 202, this.service.param2, this.service.param2), 0);
                        break;


                    case 204:
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(this.service.param1, 204, this.service.param2, this.service.param2), 0);
                        break;

                    case 205:
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(this.service.param1, 205, this.service.param2, this.service.param2), 0);
                        break;


                    case 206:
                        // Takes no parameters, so what and arg2 are zero.
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(0, 206, 0, 0), 0);
                        break;

                    case 217:
                        this.service.handler.sendMessageDelayed(this.service.handler.obtainMessage(this.service.param1, 217, this.service.param2,
                                this.service.param2), 0);
                        break;

                }


            }

        }
    }


}
