package com.android.tv.torroza.utils;

import android.os.Build;

import java.io.File;

/**
 * Device checks for generic (AOSP) Android boxes. A rooted device gets no home-screen channels and
 * a virtual dongle takes its buyer code from the device serial (DongleSessionInfo).
 */
public class CheckAOSPDevice {

    /**
     * Places where an "su" binary or a superuser app is installed on a rooted device.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * True when the system image is signed with test keys or an su binary is present.
     */
    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
