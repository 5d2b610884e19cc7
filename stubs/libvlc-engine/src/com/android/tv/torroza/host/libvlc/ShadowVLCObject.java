/*
 * Stand-in for libvlc's native engine (libvlcjni of org.videolan.android:libvlc-all 3.4.7, built for Android and not
 * loadable on this JVM): the Robolectric shadow of org.videolan.libvlc.VLCObject, the base of LibVLC, Media and
 * MediaPlayer. It replaces the native event detach with nothing and sends events the way the engine does: through
 * VLCObject's own dispatchEventFromNative, which builds the event and posts it to the listener's handler (the main
 * looper). The Java code of libvlc runs unchanged; only its native methods are replaced.
 */
package com.android.tv.torroza.host.libvlc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "org.videolan.libvlc.VLCObject", isInAndroidSdk = false)
public class ShadowVLCObject {
    @RealObject
    protected Object realObject;

    /** No native listener is attached, so there is nothing to detach. */
    @Implementation
    protected void nativeDetachEvents() {
    }

    /** Sends an event of the given libvlc type, as the engine's event callback does. */
    protected void dispatch(int type, long arg1, long arg2, float argf, String args) {
        Class<?> vlcObject = realObject.getClass();
        while (!vlcObject.getName().equals("org.videolan.libvlc.VLCObject")) {
            vlcObject = vlcObject.getSuperclass();
        }
        ReflectionHelpers.callInstanceMethod(vlcObject, realObject, "dispatchEventFromNative",
                ClassParameter.from(int.class, type), ClassParameter.from(long.class, arg1),
                ClassParameter.from(long.class, arg2), ClassParameter.from(float.class, argf),
                ClassParameter.from(String.class, args));
    }
}
