/*
 * Decides from the static Build fields alone whether the app runs on an emulator image, without
 * reading any file or system property.
 */
package com.torroza.tv.dongle.dvb.sdk.utils;

import android.os.Build;

/** Emulator check of the security step: the build identifies itself as an emulator image. */
public class EmulatorCheck {

    public static boolean isEmulator() {
        // One matching clause is enough; the last one needs both brand and device to start with
        // "generic", so a real device with only one generic field passes.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
