package com.torroza.tv.dongle.dvb.sdk;

import android.content.Context;
import android.os.Build;

import com.torroza.tv.dongle.DongleSwitches;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;
import com.torroza.tv.dongle.dvb.sdk.utils.EmulatorCheck;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;

/**
 * Static feature gates for the SDK. Each answer comes from the Build model and product strings,
 * from static flags on DongleSwitches, or from values read off the
 * DongleStatus singleton.
 *
 * What each member means, from its callers:
 * - isAdbDebugBlocked(Context): ADB check of TorrozaDongleInit.access$14900; true gives
 *   MSG_COMMUNICATION_FAILED_ADB_DEBUG. The device test is utils.SdkUtils
 *   .isAdbEnabled(context); some models/customers are exempt, and so is a dongle
 *   whose "ADB allow" flag (status.isAdbAllowed(), dongleAdbAllow in the about XML) is set.
 * - isHdcpSupported(Context): HDCP check, polled up to 20 s by access$14900
 *   and on HDMI_AUDIO_PLUG; true = HDCP acceptable (false gives _HDCP_VERSION).
 * - isRootDetected(): root check (true gives _ANDROID_ROOT); the test is
 *   utils.RootCheck.isRooted().
 * - isEmulatorDetected(): emulator check (true gives _ANDROID_EMULATOR); the test is
 *   utils.EmulatorCheck.isEmulator().
 * - shouldSkipSecurityChecks(): skip the ADB/HDCP/root/emulator checks (debug builds only).
 * - isSecureAuthEnabled(): authenticate with the dongle (secure command 301)
 *   before reporting success. isSecureModuleEnabled(): SecureChannelService runs
 *   SecureNativeModule.init(). Both follow the secure switch (BuildConfig SECURE_ENABLE=false).
 * - handleFirstRun() (first run), beforeFirmwareCheck(), beforeRootCheck(),
 *   handleZeroSystemId(): called for their effect only; they do nothing here.
 * - Static booleans, all debug-log switches (off in this release build, DEBUG=false); each log
 *   call is also gated by com.torroza.tv.dongle.DongleSwitches.debugEnabled:
 *   sdkDebugLogEnabled = SDK core, playerDebugLogEnabled = player,
 *   casDebugLogEnabled = CAS, uiDebugLogEnabled = UI and firmware update,
 *   packetDebugLogEnabled = packet tracing (only read into unused locals).
 */
public final class FeatureGates {
    public static boolean handleFirstRun() {
        return false;
    }

    /**
     * "AW10" qualifies only if the manufacturer is "TorroZa" and the status value equals 113.
     * "98MV200", "A40" and "A40H" qualify by model alone. Every other model returns false.
     */
    public static boolean isExtInfoModel() {
        if (Build.MODEL.equals("AW10")) {
            return Build.MANUFACTURER.equals("TorroZa")
                    && DongleStatus.getInstance().getDongleCustomer() == 113;
        } else if (Build.MODEL.equals("98MV200")) {
            return true;
        } else {
            return Build.MODEL.equals("A40") || Build.MODEL.equals("A40H");
        }
    }

    /**
     * The helper is never called while emulatorCheckEnabled is off, so the result stays false.
     */
    public static boolean isEmulatorDetected() {
        boolean isSupported = false;

        if (DongleSwitches.emulatorCheckEnabled) {
            isSupported = EmulatorCheck.isEmulator();
        }

        return isSupported;
    }

    public static boolean isRootDetected() {
        boolean isSupported = false;
        // Logs the model and product strings on every call, including the early return for
        // excluded models.
        System.out.println("Build.MODEL = " + Build.MODEL);
        System.out.println("Build.PRODUCT = " + Build.PRODUCT);
        // These four models return false before the dongle singleton is queried at all.
        if (Build.MODEL.equals("A40") || Build.MODEL.equals("98MV200") || Build.MODEL.equals("ROBERTS-3PATH") || Build.MODEL.equals("A40H")) {
            return false;
        }
        int version = DongleStatus.getInstance().getDongleCasType();
        // Versions 0 and 2 to 5 give false. Version 1 and any unlisted version defer to the
        // helper, but only while the rootCheckEnabled flag is set.
        switch (version) {
            case 0:
                isSupported = false;
                break;
            case 1:
                // For version 1, integer data of 255 forces false before the flag or helper is
                // consulted.
                if (DongleStatus.getInstance().getDongleSecLoaderVersion() == 255) {
                    isSupported = false;
                } else {
                    if (DongleSwitches.rootCheckEnabled) {
                        isSupported = com.torroza.tv.dongle.dvb.sdk.utils.RootCheck.isRooted();
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                isSupported = false;
                break;
            default:
                if (DongleSwitches.rootCheckEnabled) {
                    isSupported = com.torroza.tv.dongle.dvb.sdk.utils.RootCheck.isRooted();
                }

                break;
        }
        return isSupported;
    }

    public static boolean isSecureAuthEnabled() {
        // Reads the same flag as isSecureModuleEnabled(), so the two always agree.
        return DongleSwitches.secureEnabled;
    }

    public static boolean isSecureModuleEnabled() {
        return DongleSwitches.secureEnabled;
    }

    public static boolean isHdcpSupported(Context context) {
        boolean isEnable = false;

        int version = DongleStatus.getInstance().getDongleCasType();
        // Versions 0 and 2 to 5 enable help text. Version 1 is enabled when integer data is 0xFF
        // or the flag is off. An unlisted version with the flag off stays disabled.
        switch (version) {
            case 0:
                isEnable = true;
                break;
            case 1:
                if (DongleStatus.getInstance().getDongleSecLoaderVersion() == 0xFF) {
                    isEnable = true;
                } else {
                    if (DongleSwitches.hdcpCheckEnabled.booleanValue()) {
                        if (SdkUtils.hasWidevineHdcp()) {
                            isEnable = true;
                        } else {
                            isEnable = SdkUtils.isSecureDisplay(context);
                        }
                    } else {
                        isEnable = true;
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                isEnable = true;
                break;
            default:
                if (DongleSwitches.hdcpCheckEnabled.booleanValue()) {
                    if (SdkUtils.hasWidevineHdcp()) {
                        isEnable = true;
                    } else {
                        isEnable = SdkUtils.isSecureDisplay(context);
                    }
                }

                break;
        }

        return isEnable;
    }

    public static boolean beforeRootCheck() {
        return true;
    }

    public static boolean beforeFirmwareCheck() {
        return true;
    }

    public static boolean isAdbDebugBlocked(Context context) {
        // Checks run in order and each can only clear the result: the list flag, then
        // model/product and status values 163 and 210, then the flag gate with values 48 and 184,
        // then isAdbAllowed.
        if (DongleSwitches.debugEnabled) return false;

        boolean isEnable = false;

        // Excludes by Build.PRODUCT for "B866V2K", unlike the other entries, which match
        // Build.MODEL.
        if (Build.MODEL.equals("A40") || Build.MODEL.equals("A40H") || Build.PRODUCT.equals("B866V2K"))

        {
            isEnable = false;
        } else if (DongleStatus.getInstance().getDongleCustomer() == 163)
        {
            isEnable = false;
        } else if (DongleStatus.getInstance().getDongleCustomer() == 210)
        {
            isEnable = false;
        } else {
            isEnable = true;
        }

        if (!isEnable) {
            // excluded models never support the communication module
            return false;
        }

        // When this flag is off the result is false, whatever the context check would return.
        if (DongleSwitches.adbCheckEnabled.booleanValue()) {
            isEnable = SdkUtils.isAdbEnabled(context);

            if (DongleStatus.getInstance().getDongleCustomer() == 48) {
                isEnable = false;
            } else if (DongleStatus.getInstance().getDongleCustomer() == 184) {
                isEnable = false;
            }
        } else {
            isEnable = false;
        }

        // Applied last, so a true isAdbAllowed result overrides every earlier outcome.
        if (DongleStatus.getInstance().isAdbAllowed()) {
            isEnable = false;
        }

        return isEnable;
    }

    public static boolean shouldSkipSecurityChecks() {
        return DongleSwitches.debugEnabled;
    }

    public static int handleZeroSystemId() {
        return 0;
    }

    /**
     * These fields are set once at class initialization. Later changes to debugEnabled do
     * not reach them.
     */
    public static boolean packetDebugLogEnabled = DongleSwitches.debugEnabled;
    public static boolean uiDebugLogEnabled = false;
    public static boolean casDebugLogEnabled = false;
    public static boolean playerDebugLogEnabled = DongleSwitches.debugEnabled;
    public static boolean integerDataFlag = false;
    public static boolean sdkDebugLogEnabled = DongleSwitches.debugEnabled;
    /**
     * Computed from packetDebugLogEnabled and sdkDebugLogEnabled, so both must stay declared above this line.
     */
    public static boolean extInfoFlag = packetDebugLogEnabled || sdkDebugLogEnabled;
    public static boolean channelBouquetFlag = false;
}
