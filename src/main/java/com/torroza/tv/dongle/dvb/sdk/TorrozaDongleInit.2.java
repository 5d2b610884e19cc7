package com.torroza.tv.dongle.dvb.sdk;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TorrozaDongleInit
{
    private static TorrozaDongleInit TorroZaDongleInitListener_2;
    Context onUpgradeStatus;
    /**
     * Volatile so that a listener set on one thread is seen by the broadcast receivers running on
     * another.
     */
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText;
    private boolean onSwitchChannel = false;
    private boolean isServicesRunning = false;
    private boolean initUsbDongleCommunication = false;

    /**
     * Handles USB attach for the dongle's vendor and product id. If no
     * onDongleUpgradeStatusHelpText exists, it starts USB communication. Otherwise it acts only
     * when that object's onDongleCommunicationStatus() returns true.
     */
    private final BroadcastReceiver getInstance = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    // Vendor and product id of the dongle; attach is only handled below API 33
                    if ((usbDevice.getVendorId() == 1026) && (usbDevice.getProductId() == 28931) && Build.VERSION.SDK_INT < 33) {
                        // onUpgradeStatusHelpText must be set through setCustomObjectListener
                        // before a matching device attaches, or this call throws a
                        // NullPointerException.
                        onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_DONGLE_ATTACHED");
                        if (onDongleUpgradeStatusHelpText == null) {
                            onDongleCommunicationStatusHelpText();
                        } else {
                            if (onDongleUpgradeStatusHelpText.onDongleCommunicationStatus()) {
                                TorrozaDongleInit.access$13800(TorrozaDongleInit.this);
                            }
                        }
                    }
                }
            }
        }
    };
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;
    private boolean TorrozaDongleInit_2 = false;
    private final SharedPreferences onGetChannelExtInfoXml;
    private final SharedPreferences.Editor onGetChannelInfoXml_2;
    private final Intent onDongleCommunicationStatusHelpText_3;
    private final Intent onDongleGetIntegerData_3;
    private final Intent onGetBouquetListXml_2;
    private final Intent onDongleCommunicationStatus_3;
    private final Intent onGetChannelListXml_2;
    private final TorroZaDongleInitListener onGetChannelEpgXml;

    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    /**
     * Handles USB detach for the dongle's vendor and product id and reports the removal to the
     * listener.
     */
    private final BroadcastReceiver initNetworkDongleCommunication = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    // Unlike attach, detach of the same vendor and product id is handled on every
                    // API level.
                    if ((usbDevice.getVendorId() == 1026) && (usbDevice.getProductId() == 28931)) {
                        onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_DONGLE_REMOVED");
                        onGetChannelListXml(99999, 0);
                        if (onDongleUpgradeStatusHelpText != null) {
                            onDongleUpgradeStatusHelpText.onGetChannelInfoXml();
                            TorrozaDongleInit.access$13600(TorrozaDongleInit.this);
                        }
                        isServicesRunning = false;
                    }
                }
            }
        }
    };
    private boolean getPackageName = false;

    public TorrozaDongleInit(Context onUpgradeStatus)
    {
        // Logging happens only when both flags are true. The same guard precedes every log call in
        // this class.
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("TorrozaDongleInit");
        }

        this.onUpgradeStatus = onUpgradeStatus;
        // Device-protected storage keeps preferences and receivers usable before the user unlocks
        // the device. ContextCompat returns null below API 24, and then the caller's context is
        // kept.
        Context deviceProtectedStorageContext = ContextCompat.createDeviceProtectedStorageContext(onUpgradeStatus);
        if (deviceProtectedStorageContext != null)
        {
            this.onUpgradeStatus = deviceProtectedStorageContext;
        }

        // The preferences come from whichever context was chosen above, so switching between the
        // device-protected and normal context changes which stored values are read.
        onGetChannelExtInfoXml = PreferenceManager.getDefaultSharedPreferences(this.onUpgradeStatus);
        onGetChannelInfoXml_2 = onGetChannelExtInfoXml.edit();

        onGetChannelBouquetListXml = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();

        com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(this.onUpgradeStatus);
        com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.onDongleGetIntegerData(this.onUpgradeStatus);

        com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.onGetChannelListXml(this.onUpgradeStatus);

        // Each Intent names one service class. It is kept in a field so that the same Intent is
        // used to start and to stop that service.
        onDongleCommunicationStatusHelpText_3 = new Intent(this.onUpgradeStatus, onDongleGetIntegerData.class);

        onDongleGetIntegerData_3 = new Intent(this.onUpgradeStatus, com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class);
        onGetBouquetListXml_2 = new Intent(this.onUpgradeStatus, com.torroza.tv.dongle.dvb.sdk.cas.onDongleCommunicationStatusHelpText.class);
        onDongleCommunicationStatus_3 = new Intent(this.onUpgradeStatus, com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.class);
        onGetChannelListXml_2 = new Intent(this.onUpgradeStatus, com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.class);

        // The service Intents must be built before this call, because the restart stops and starts
        // services through those fields.
        onDongleCommunicationStatus();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.onUpgradeStatus);
        onGetChannelEpgXml = new TorroZaDongleInitListener();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CMD_CB_GET_CHLIST_XML");
        intentFilter.addAction("CMD_CB_GET_BQ_LIST_XML");
        intentFilter.addAction("CMD_CB_CH_BQ_LIST_XML");
        intentFilter.addAction("CMD_CB_GET_CHINFO_XML");
        intentFilter.addAction("CMD_CB_GET_CHEPG_EVENT_XML");
        intentFilter.addAction("CMD_CB_GET_CHEPG_XML");
        intentFilter.addAction("CMD_CB_CHANGE_CHANNEL");
        intentFilter.addAction("CMD_CB_START_SCAN_RESULT");
        intentFilter.addAction("CMD_CB_GET_SIGNAL_STATUS");
        intentFilter.addAction("CMD_CB_OTA_STATUS");
        intentFilter.addAction("CMD_CB_GET_OTA_FW_INFO");
        intentFilter.addAction("android.media.action.HDMI_AUDIO_PLUG");
        intentFilter.addAction("CB_SEC_CH_GET_DONGLE_INFO");
        intentFilter.addAction("CB_SEC_CH_START_AUTH");
        intentFilter.addAction("CB_UPDATE_DONGLE_START");
        intentFilter.addAction("CB_OTA_FIRMWARE");
        intentFilter.addAction("CMD_CB_GET_ABOUT_DONGLE_INFO");
        intentFilter.addAction("ACTION_SECURE_CH_SERVICE_STARTED");
        intentFilter.addAction("CMD_CB_WRITE_CMD_TO_DONGLE_ERROR");
        intentFilter.addAction("CMD_CB_PRODUCTION_MODE");
        intentFilter.addAction("CMD_CB_UPDATE_CHANNEL_LIST");
        intentFilter.addAction("CMD_CB_NEW_CHANNEL_EVENT");
        intentFilter.addAction("CMD_CB_OTA_FIRMWARE_READY");
        intentFilter.addAction("CMD_CB_GET_CUSTOMER_VARIATION");
        intentFilter.addAction("CMD_CB_CAS_MMI_TEXT");
        intentFilter.addAction("CMD_CB_CAS_IMCL_TRANSMODE_ID");
        intentFilter.addAction("CMD_CB_CAS_IMCL_FORCE_TUNE");
        intentFilter.addAction("CMD_CB_CAS_IMCL_FORCE_REBOOT");
        intentFilter.addAction("CMD_CB_CAS_IMCL_STB_PIN_RESET");
        intentFilter.addAction("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY");
        intentFilter.addAction("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE");
        intentFilter.addAction("CMD_CB_CAS_CG_FORCE_TUNE");
        intentFilter.addAction("CMD_CB_TUNER_SET_MODE");
        intentFilter.addAction("ACTION_ALL_SERVICE_STOPPED");

        // Communication status messages
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_USB_ERROR");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");

        intentFilter.addAction("MSG_COMMUNICATION_SUCCESS_USB_EXIST");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");

        // LocalBroadcastManager delivers only broadcasts sent inside this process through
        // LocalBroadcastManager, so every action above must be sent that way to arrive here.
        localBroadcastManager.registerReceiver(onGetChannelEpgXml, intentFilter);

        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // From API 33 a runtime-registered receiver must state whether it is exported. EXPORTED
        // lets broadcasts from outside the app, including the system's USB broadcasts, reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            this.onUpgradeStatus.registerReceiver(getInstance, filter, Context.RECEIVER_EXPORTED);
        } else
        {
            this.onUpgradeStatus.registerReceiver(getInstance, filter);
        }

        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        {
            this.onUpgradeStatus.registerReceiver(initNetworkDongleCommunication, filter, Context.RECEIVER_EXPORTED);
        } else
        {
            this.onUpgradeStatus.registerReceiver(initNetworkDongleCommunication, filter);
        }
    }



    /**
     * Synchronized so that concurrent first calls create only one instance. Only the context from
     * the first call is kept, and later contexts are ignored until destroy() clears the instance.
     */
    public static synchronized TorrozaDongleInit getInstance(Context context)
    {
        if (TorroZaDongleInitListener_2 == null)
        {
            TorroZaDongleInitListener_2 = new TorrozaDongleInit(context);
        }
        return TorroZaDongleInitListener_2;
    }

    public String getPackageName() {
        if (onUpgradeStatus != null)
        {
            return onUpgradeStatus.getPackageName();
        }
        return TorroZaDongleInitListener_2.getPackageName();
    }

    /**
     * Marked unused because it is public API called by the host application.
     */
    @SuppressWarnings("unused")
    public void initUsbDongleCommunication()
    {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("initUsbDongleCommunication");
        }
        onDongleCommunicationStatusHelpText();
    }

    @SuppressWarnings("unused")
    public void initNetworkDongleCommunication(String dongleIpAddress)
    {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("initNetworkDongleCommunication dongleIpAddress = " + dongleIpAddress);
        }
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("openNetworkCommunication for IP ADDRESS : " + dongleIpAddress);
        }
        // Any previous object in this field is replaced without being closed first.
        onDongleUpgradeStatusHelpText = new onDongleCommunicationStatusHelpText(onUpgradeStatus, dongleIpAddress);
        onDongleUpgradeStatusHelpText.onGetChannelListXml(new onDongleCommunicationStatusHelpTextListener() {
            @Override
            public void onSuccess() {
            }

            // Clearing the field makes the attach and detach handlers and destroy() treat the
            // dongle as absent.
            @Override
            public void onFail() {
                onDongleUpgradeStatusHelpText = null;
            }
        });
        // onSwitchChannel is set only when onGetChannelListXml() returns true, and it is never
        // reset here.
        if (onDongleUpgradeStatusHelpText.onGetChannelListXml())
        {
            onSwitchChannel = true;
        }
    }


    // Reports that no communication with the dongle is available
    private void onDongleGetIntegerData()
    {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("sendNoCommunicationHelpText");
        }
        onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED");
        onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
    }

    // Stops the services that are running and starts all of them again
    private void onDongleCommunicationStatus() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("runServices");
        }
        // Each service is stopped only when it is found running, so all five are started fresh
        // below.
        if (onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.cas.onDongleCommunicationStatusHelpText.class)) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("CasMMiService is running");
            }
            onUpgradeStatus.stopService(onGetBouquetListXml_2);
        }
        if (onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class)) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("SecureChannelService is running");
            }
            onUpgradeStatus.stopService(onDongleGetIntegerData_3);
        }
        if (onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.class)) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("UpdateDongleService is running");
            }
            onUpgradeStatus.stopService(onDongleCommunicationStatus_3);
        }
        if (onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.class)) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("OTAFirmwareService is running");
            }
            onUpgradeStatus.stopService(onGetChannelListXml_2);
        }
        if (onDongleCommunicationStatus(onDongleGetIntegerData.class)) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("SecureChannelService is running");
            }
            onUpgradeStatus.stopService(onDongleCommunicationStatusHelpText_3);
        }
        // The start order differs from the stop order above. onDongleGetIntegerData is started
        // last.
        onUpgradeStatus.startService(onGetBouquetListXml_2);
        onUpgradeStatus.startService(onDongleCommunicationStatus_3);
        onUpgradeStatus.startService(onGetChannelListXml_2);
        onUpgradeStatus.startService(onDongleGetIntegerData_3);
        onUpgradeStatus.startService(onDongleCommunicationStatusHelpText_3);
    }

    /**
     * Public entry to the same stop-then-start sequence the constructor runs.
     */
    public void restartServices() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("restartServices");
        }
        onDongleCommunicationStatus();
    }

    public boolean isServicesRunning() {
        return initUsbDongleCommunication;
    }

    /**
     * Stops the services and unregisters the local receiver and both USB receivers, then releases
     * the dongle object if one exists.
     */
    public void destroy() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("destroy");
        }

        onUpgradeStatus.stopService(onGetBouquetListXml_2);
        onUpgradeStatus.stopService(onDongleCommunicationStatus_3);
        onUpgradeStatus.stopService(onDongleGetIntegerData_3);
        onUpgradeStatus.stopService(onDongleCommunicationStatusHelpText_3);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example on a second destroy(). The first failure skips the remaining
        // unregister calls.
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(onUpgradeStatus);
            localBroadcastManager.unregisterReceiver(onGetChannelEpgXml);
            onUpgradeStatus.unregisterReceiver(initNetworkDongleCommunication);
            onUpgradeStatus.unregisterReceiver(getInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs the same first step as the detach handler, then disconnects a network dongle and
        // finally calls onGetChannelBouquetListXml.
        if (onDongleUpgradeStatusHelpText != null)
        {
            onDongleUpgradeStatusHelpText.onGetChannelInfoXml();
            if (isNetworkDongle())
            {
                requestNetworkDongleDisconnect();
            }
            onDongleUpgradeStatusHelpText.onGetChannelBouquetListXml();
        }
        // Clearing the singleton makes the next getInstance build a new instance, which runs the
        // service restart and registers all three receivers again. This instance should not be
        // reused afterwards.
        TorroZaDongleInitListener_2 = null;
        initUsbDongleCommunication = false;
    }

    /**
     * Set this listener before any dongle attach or detach event. The receivers call it without a
     * null check.
     */
    public void setCustomObjectListener(com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText) {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("setCustomObjectListener");
        }
        this.onUpgradeStatusHelpText = onUpgradeStatusHelpText;
    }

    @SuppressWarnings("unused")
    public boolean ReConnectToNetworkDongle() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("ReConnectToNetworkDongle");
        }
        try
        {
            // Disconnects first, then reconnects through onDongleUpgradeStatusHelpText. If that
            // field is null, the resulting exception is caught and false is returned.
            requestNetworkDongleDisconnect();
            return onDongleUpgradeStatusHelpText.onDongleCommunicationStatusHelpText();
        } catch (Exception exception)
        {
            exception.printStackTrace();
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Reconnection failed. Dongle object is null");
            }
            return false;
        }
    }
}
