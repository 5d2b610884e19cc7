/*
 * Stand-in for libvlc's native engine: the Robolectric shadow of org.videolan.libvlc.LibVLC. Nothing native is loaded
 * (loadLibraries does nothing, where the real one calls System.exit when libvlcjni can't load) and the native
 * instance is not made; the engine's major version is the one libvlc-all 3.4.7's Java side is written for (3).
 */
package com.android.tv.torroza.host.libvlc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.LibVLC;

@Implements(value = LibVLC.class, isInAndroidSdk = false)
public class ShadowLibVLC extends ShadowVLCObject {

    @Implementation
    protected static void loadLibraries() {
    }

    @Implementation
    protected static int majorVersion() {
        return 3;
    }

    @Implementation
    protected void nativeNew(String[] options, String homePath) {
    }

    @Implementation
    protected void nativeRelease() {
    }
}
