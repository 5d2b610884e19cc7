/*
 * Runs the dongle's secure-channel setup as a started service: authentication through
 * DongleAuthHandler, then CC sync through CcSyncStep, then SAC keying through SacKeyingHandler,
 * each phase checking that the earlier ones are done. Commands arrive as local broadcasts and are
 * re-posted as Messages to one Handler. The state field lets only one session run at a time. Each
 * phase sends its step's packet through the shared DongleConnection and polls with message 1.
 * Messages 2 and 3 carry the dongle's status and reply packets, which go back to the active step
 * until it reports finish and the next phase is posted. The steps are static so isReady and
 * getStatus work without an instance.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;

import java.util.Arrays;

public class onDongleCommunicationStatusHelpText extends Service {
    /**
     * Static so the static queries below see the same step objects the handler drives; onCreate
     * replaces all three, which discards any progress they held.
     */
    private static DongleAuthHandler sSecurityHelper = null;
    private static SacKeyingHandler sChannelList = null;
    private static CcSyncStep sTorroZaListener = null;
    private CommandReceiver commandReceiver;
    /**
     * Broadcast action for results, set by command 300 or 301 and reused by every later
     * sendCallbackResult, so results of the chained phases go to whoever started the session.
     */
    private String callbackAction;
    /**
     * Counts empty status polls in the current phase; reset to 0 by command 301 and after each
     * packet sent in reply, and capped at 50 by message 2.
     */
    private int retryCount;
    /**
     * Assigned by CommandReceiver on every incoming command and used by the handler without a null
     * check, so a command must come through the receiver before any handler message runs.
     */
    com.torroza.tv.dongle.dvb.sdk.DongleConnection sdkSession = null;
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messageFactory = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    private final com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets messageTypes = new com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets();
    /**
     * One of the SERVICE_STATE values; INIT means idle, and commands 300 and 301 are refused with
     * result 2 unless the service is idle.
     */
    int state = SERVICE_STATE_INIT;

    private static final int SERVICE_STATE_INIT = 1;

    private static final int SERVICE_STATE_MMI_ACTION = 2;
    private static final int SERVICE_STATE_CC_SESSION = 3;
    private static final int SERVICE_STATE_CI_SESSION = 4;
    private static final int SERVICE_STATE_CREX_SESSION = 5;

    public onDongleCommunicationStatusHelpText() {
    }

    /**
     * True once authentication has finished and CC sync reached its synced state; unlike getStatus
     * it does not look at SAC keying, and it is false before onCreate has built the steps.
     */
    public static boolean isReady() {
        if (sSecurityHelper != null
                && sTorroZaListener != null
                && sSecurityHelper.isFinished()
                && sTorroZaListener.isSynced()) {
            return true;
        }
        return false;
    }

    /**
     * Result 0, with the static key arrays of SacKeyingHandler added, only when all three steps
     * report done; otherwise, including before onCreate has run, result is 1.
     */
    public static Bundle getStatus() {
        Bundle bundle = new Bundle();

        if (sSecurityHelper == null
                || sTorroZaListener == null
                || sChannelList == null){
            bundle.putInt("result", 1);
        }
        else {
            if (sSecurityHelper.isFinished() == true
                    && sTorroZaListener.isSynced() == true
                    && sChannelList.isDone() == true) {

                bundle.putByteArray("", SacKeyingHandler.cck);
                bundle.putByteArray("", SacKeyingHandler.civ);
                bundle.putInt("result", 0);
            }
            else {
                bundle.putInt("result", 1);
            }
        }
        return bundle;
    }

    /**
     * Forwards the context to DongleAuthHandler's static setup, so it works without a service
     * instance.
     */
    public static void init(Context context) {
        DongleAuthHandler.init(context);
        return;
    }

    /**
     * Binding is unsupported: the service leaves foreground mode and throws, so clients must start
     * it and talk to it by local broadcast.
     */
    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to the foreground with a minimal notification; any exception here
        // is only logged and the service keeps running.
        try {
            // Notification channels exist only from Android O, so older versions skip creating
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = new NotificationChannel(  "SecureChannelService", "SecureChannelService",
                        NotificationManager.IMPORTANCE_DEFAULT );
                NotificationManager nm = getSystemService( NotificationManager.class );
                nm.createNotificationChannel( ch );
            }
            Intent notificationIntent = new Intent(this, TorrozaDongleInit.class);
            PendingIntent pendingIntent;
            // From Android S a PendingIntent must declare its mutability, so the flag is passed
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            Notification notification =
                    new NotificationCompat.Builder( this, "SecureChannelService")
                            .setContentTitle("SecureChannelService")
                            .setContentIntent( pendingIntent )
                            .build();

            int NOTIFICATION_ID = 1;
            startForeground(NOTIFICATION_ID, notification);
        }
        catch (Exception e) {
            final String sRet = "startForegroundNotification: " + e.getMessage();
            if(FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(sRet);
            }
        }

        if(FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
        {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onStartCommand");
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and starts all three steps afresh.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The native module is set up only when the feature gate allows it; the step objects below
        // are created either way.
        if(FeatureGates.isSecureModuleEnabled())
        {
            SecureNativeModule.init();
        }

        // New step objects on every create, so a recreated service always begins the handshake
        // from the start.
        sSecurityHelper = new DongleAuthHandler();
        sTorroZaListener = new CcSyncStep();
        sChannelList = new SacKeyingHandler();

        commandReceiver = new CommandReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MSG_TO_SECURE_CH_SERVICE");

        // The receiver is registered before the started broadcast below, so a client that reacts
        // to that broadcast can send commands at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, intentFilter);

        Intent bintent = new Intent();
        bintent.setPackage(this.getPackageName());
        bintent.setAction("ACTION_SECURE_CH_SERVICE_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(bintent);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate; the static steps stay, so isReady still
        // reflects the last handshake.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);

        super.onDestroy();
    }

    /**
     * Created without a Looper while the service is constructed on the main thread, so commands,
     * polls and replies are all handled there one at a time, in the order they were posted.
     */
    final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();

            switch (msg.what) {
                // Command 300 asks for dongle info; if that exchange fails a reboot command is
                // sent and the state stays MMI_ACTION.
                case 300: {
                    if (state == SERVICE_STATE_INIT) {
                        state = SERVICE_STATE_MMI_ACTION;

                        callbackAction = data.getString("callbackAction");

                        boolean result = sdkSession.sendAndReceive(messageFactory.buildDongleInfoRequest(), 0x20);

                        if(result == false) {
                            result = sdkSession.sendAndReceive(messageTypes.buildRebootCommand(), 0x02);
                            return;
                        }
                    } else {
                        sendCallbackResult(2);
                    }
                }
                break;

                case 301: {
                    // Starts the full handshake: the poll budget is reset, authentication's first
                    // packet is sent, and a poll for the reply follows 10 ms later.
                    retryCount = 0;

                    if (state == SERVICE_STATE_INIT) {
                        state = SERVICE_STATE_CC_SESSION;

                        callbackAction = data.getString("callbackAction");

                        byte[] packet = sSecurityHelper.createRequest();

                        // An empty first packet sends nothing and schedules no poll, while the
                        // state is already CC_SESSION.
                        if (packet.length > 0) {
                            sdkSession.sendAndReceive(messageFactory.buildCommand(false, packet), 0);

                            Bundle b = Bundle.EMPTY;
                            Message sMessage = handler.obtainMessage();
                            sMessage.what = 1;
                            sMessage.setData(b);
                            handler.sendMessageDelayed(sMessage, 10 );
                        }
                    } else {
                        sendCallbackResult(2);
                    }
                }
                break;

                // Reached by chaining after authentication; if authentication has not finished it
                // does nothing and sends no result.
                case 302: {
                    if (state == SERVICE_STATE_INIT || state == SERVICE_STATE_CC_SESSION) {
                        if (sSecurityHelper.isFinished()) {
                            state = SERVICE_STATE_CI_SESSION;

                            byte[] packet = sTorroZaListener.createRequest();

                            if (packet.length > 0) {
                                sdkSession.sendAndReceive(messageFactory.buildCommand(false, packet), 0);

                                Bundle b = Bundle.EMPTY;
                                Message sMessage = handler.obtainMessage();
                                sMessage.what = 1;
                                sMessage.setData(b);
                                handler.sendMessageDelayed(sMessage, 10 );
                            }
                        }
                    } else {
                        sendCallbackResult(2);
                    }
                }
                break;

                case 303: {
                    // Keying starts only once authentication and sync are both done; otherwise it
                    // returns without changing state or sending a result.
                    if (state == SERVICE_STATE_INIT || state == SERVICE_STATE_CI_SESSION) {
                        if (sSecurityHelper.isFinished()
                                && sTorroZaListener.isSynced()) {
                            state = SERVICE_STATE_CREX_SESSION;
                        } else {
                            return;
                        }

                        byte[] packet = sChannelList.createRequest();

                        if (packet.length > 0) {
                            // Keying packets are built with the first buildCommand argument true,
                            // unlike the two earlier phases.
                            sdkSession.sendAndReceive(messageFactory.buildCommand(true, packet), 0);

                            Bundle b = Bundle.EMPTY;
                            Message sMessage = handler.obtainMessage();
                            sMessage.what = 1;
                            sMessage.setData(b);
                            handler.sendMessageDelayed(sMessage, 10);
                        }
                    } else {
                        sendCallbackResult(2);
                    }
                }
                break;

                // poll the dongle for its next secure packet
                case 1: {
                    // Sends an empty command and expects a 6-byte status reply.
                    byte[] secureMessage = new byte[]{};
                    secureMessage = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(secureMessage, new byte[]{});
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(secureMessage);

                    sdkSession.sendAndReceive(secureMessage, 6);
                }
                break;

                // Commands 108 and 109 send a reboot or factory-reset reboot whatever the state,
                // and report no result.
                case 108: {
                    sdkSession.sendAndReceive(messageTypes.buildRebootCommand(), 0x02);
                }
                break;

                case 109: {
                    sdkSession.sendAndReceive(messageTypes.buildFactoryResetRebootCommand(), 0x02);
                }
                break;

                case 2: {
                    // securePacketLen is how many bytes the dongle has ready; when it is not 0
                    // exactly that many bytes are read next.
                    int securePacketLen = data.getInt("securePacketLen");
                    data.getInt("sacMsgFlag");
                    byte bCSWStatus = data.getByte("bCSWStatus");

                    // Nothing is pending only when the length is 0 and bit mask 4 of bCSWStatus is
                    // clear; if either differs, securePacketLen bytes are read.
                    if(securePacketLen == 0
                            && (bCSWStatus & 4) == 0
                    ) {
                        // nothing pending yet: poll again after a second, up to 50 times
                        if (retryCount ++ < 50 ) {
                            Bundle b = Bundle.EMPTY;
                            Message sMessage = handler.obtainMessage();
                            sMessage.what = 1;
                            sMessage.setData(b);
                            // Re-polls after 1000 ms, so an idle dongle is waited on for about 50
                            // seconds.
                            handler.sendMessageDelayed(sMessage, 1000);
                        }
                        else {
                            // Reached on the 51st empty status in a row: the post-increment passes
                            // counts 0 to 49 and fails at 50, so result 1 is broadcast and the
                            // service becomes idle.
                            sendCallbackResult(1);
                            state = SERVICE_STATE_INIT;
                        }
                    } else {
                        byte[] secureMessage = new byte[]{};
                        secureMessage = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(secureMessage, new byte[]{});
                        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(secureMessage);

                        // Reads exactly the number of bytes the status announced.
                        sdkSession.sendAndReceive(secureMessage, securePacketLen);
                    }
                }
                break;

                case 3: {
                    // The reply for whichever phase is active; the state decides which step parses
                    // it.
                    byte[] responsePacket = data.getByteArray("securePacket");
                    boolean bCrcCheckResult = false;

                    if(responsePacket != null)
                    {
                        // A packet whose first byte is 0x0D goes to no step: result 1 is broadcast
                        // and the state reset to INIT, so the switch below matches no session.
                        if (responsePacket[0] == (byte) 0x0D)
                        {
                            int dataLength = responsePacket.length;
                            byte[] arrangedPacket = Arrays.copyOfRange(responsePacket, 1, 5);
                            int receivedCRC = (int) com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(arrangedPacket);
                            byte receivedcommand = responsePacket[5];

                            bCrcCheckResult = true;
                        }
                    }

                    if(bCrcCheckResult)
                    {
                        sendCallbackResult(1);
                        state = SERVICE_STATE_INIT;
                    }

                    // Every session case follows one pattern: result 0 with isFinish false sends
                    // the step's next packet, resets the poll budget and polls after 10 ms;
                    // isFinish true posts the next phase; a non-zero result schedules nothing
                    // further.
                    switch (state) {
                        case SERVICE_STATE_CC_SESSION: {
                            Bundle returnData = sSecurityHelper.handleResponse(responsePacket);
                            int resultCode = returnData.getInt("result");
                            boolean isFinished = returnData.getBoolean("isFinish");

                            if (resultCode == 0) {
                                if (isFinished == false) {
                                    byte[] securePacket = returnData.getByteArray("securePacket");

                                    if (securePacket != null && securePacket.length > 0) {
                                        sdkSession.sendAndReceive(messageFactory.buildCommand(false, securePacket), 0);
                                        retryCount = 0;

                                        Bundle b = Bundle.EMPTY;
                                        Message sMessage = handler.obtainMessage();
                                        sMessage.what = 1;
                                        sMessage.setData(b);
                                        handler.sendMessageDelayed(sMessage, 10);
                                    }
                                } else {
                                    // Posting 302 starts CC sync while the state is still
                                    // CC_SESSION, which 302 accepts.
                                    Bundle b = Bundle.EMPTY;
                                    Message sMessage = handler.obtainMessage();
                                    sMessage.what = 302;
                                    sMessage.setData(b);
                                    handler.sendMessageDelayed(sMessage, 10);
                                }
                            }
                        }
                        break;

                        case SERVICE_STATE_CI_SESSION: {
                            Bundle returnData = sTorroZaListener.q_(responsePacket);
                            int resultCode = returnData.getInt("result");
                            boolean isFinished = returnData.getBoolean("isFinish");

                            if (resultCode == 0) {
                                if (isFinished == false) {
                                    byte[] securePacket = returnData.getByteArray("securePacket");

                                    if (securePacket != null && securePacket.length > 0) {
                                        sdkSession.sendAndReceive(messageFactory.buildCommand(false, securePacket), 0);
                                        retryCount = 0;

                                        Bundle b = Bundle.EMPTY;
                                        Message sMessage = handler.obtainMessage();
                                        sMessage.what = 1;
                                        sMessage.setData(b);
                                        handler.sendMessageDelayed(sMessage, 10);
                                    }
                                } else {
                                    // 303 checks isSynced itself, so a failed sync, which
                                    // CcSyncStep also reports with isFinish and result 0, makes
                                    // 303 return without starting keying.
                                    Bundle b = Bundle.EMPTY;
                                    Message sMessage = handler.obtainMessage();
                                    sMessage.what = 303;
                                    sMessage.setData(b);
                                    handler.sendMessageDelayed(sMessage, 10);
                                }
                            }
                        }
                        break;

                        case SERVICE_STATE_CREX_SESSION: {
                            Bundle returnData = sChannelList.handleResponse(responsePacket);
                            int resultCode = returnData.getInt("result");
                            boolean isFinished = returnData.getBoolean("isFinish");

                            if (resultCode == 0) {
                                if (isFinished == false) {
                                    byte[] securePacket = returnData.getByteArray("securePacket");

                                    if (securePacket != null && securePacket.length > 0) {
                                        sdkSession.sendAndReceive(messageFactory.buildCommand(true, securePacket), 0);
                                        retryCount = 0;

                                        Bundle b = Bundle.EMPTY;
                                        Message sMessage = handler.obtainMessage();
                                        sMessage.what = 1;
                                        sMessage.setData(b);
                                        handler.sendMessageDelayed(sMessage, 10);
                                    }
                                } else {
                                    // Keying finished: a last packet is sent if the step returned
                                    // one, without polling for a reply, then the service goes idle
                                    // and reports result 0.
                                    byte[] securePacket = returnData.getByteArray("securePacket");

                                    if (securePacket != null && securePacket.length > 0) {
                                        sdkSession.sendAndReceive(messageFactory.buildCommand(true, securePacket), 0);
                                    }

                                    state = SERVICE_STATE_INIT;
                                    sendCallbackResult(0);
                                }
                            }
                        }
                        break;
                    }

                }
                break;
            }
        }
    };

    /**
     * Broadcasts a type 1 result to the stored callbackAction within this package. Callers pass 0
     * for completed keying, 1 for a poll timeout or 0x0D reply, and 2 when a command finds the
     * service busy.
     */
    void sendCallbackResult(int result) {
        Intent bintent = new Intent();
        bintent.setPackage(this.getPackageName());
        bintent.setAction(callbackAction);
        bintent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 1);
        bintent.putExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", result);

        LocalBroadcastManager.getInstance(this).sendBroadcast(bintent);
        return;
    }

    /**
     * Passes local broadcasts to the handler and keeps the outer service for the status callback
     * it installs.
     */
    public final class CommandReceiver extends BroadcastReceiver {
        private onDongleCommunicationStatusHelpText service;

        public CommandReceiver() {
            service = onDongleCommunicationStatusHelpText.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_MSG_TO_SECURE_CH_SERVICE")) {
                // Each command fetches the shared DongleConnection again and gives it a new
                // StatusCallback bound to this service.
                sdkSession = com.torroza.tv.dongle.dvb.sdk.DongleConnection.getInstance();
                sdkSession.setCallback(new StatusCallback(service));

                int command = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                int param1 = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                intent.getIntExtra("EXTRA_NAME_INT_PARAM2", 0);
                String callbackAction = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION");

                Bundle b = new Bundle();

                // Only these codes are forwarded, each with its callback action and param1, after
                // 10 ms; any other code is dropped, so 302 and 303 are reached only by the handler
                // posting them itself.
                switch (command) {
                    case 108 :
                    case 109 :
                    case 300 :
                    case 301 :
                    case 304 :
                    {
                        b.putString("callbackAction", callbackAction);
                        b.putInt("param1", param1);

                        Message sMessage = handler.obtainMessage();
                        sMessage.what = command;
                        sMessage.setData(b);
                        handler.sendMessageDelayed(sMessage, 10);
                    }
                    break;
                }
            }
        }
    }
}
