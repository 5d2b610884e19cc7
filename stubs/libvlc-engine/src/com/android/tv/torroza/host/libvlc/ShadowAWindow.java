/*
 * Stand-in for libvlc's native engine: the Robolectric shadow of org.videolan.libvlc.AWindow, the IVLCVout that
 * MediaPlayer draws into. Robolectric's SurfaceView holder has no Surface and never reports one created, so attaching
 * views marks them attached and then, on the main looper, ready, and tells the vout callbacks and the player that the
 * surfaces are created (what Android does once the view is laid out); a play() that waited for them then goes on.
 * Nothing is drawn. detachViews stays libvlc's own.
 */
package com.android.tv.torroza.host.libvlc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.AWindow;
import org.videolan.libvlc.interfaces.IVLCVout;

@Implements(value = AWindow.class, isInAndroidSdk = false)
public class ShadowAWindow {
    // AWindow's SURFACE_STATE_INIT, _ATTACHED, _READY
    private static final int INIT = 0;
    private static final int ATTACHED = 1;
    private static final int READY = 2;

    @RealObject
    private AWindow window;

    @Implementation
    protected void attachViews(IVLCVout.OnNewVideoLayoutListener listener) {
        AtomicInteger state = ReflectionHelpers.getField(window, "mSurfacesState");
        Object[] helpers = ReflectionHelpers.getField(window, "mSurfaceHelpers");
        if (state.get() != INIT || helpers[0] == null) {
            throw new IllegalStateException("already attached or video view not configured");
        }
        state.set(ATTACHED);
        ReflectionHelpers.setField(window, "mOnNewVideoLayoutListener", listener);
        Handler handler = ReflectionHelpers.getField(window, "mHandler");
        handler.post(() -> {
            if (!state.compareAndSet(ATTACHED, READY)) {
                return;
            }
            List<IVLCVout.Callback> callbacks = ReflectionHelpers.getField(window, "mIVLCVoutCallbacks");
            for (IVLCVout.Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesCreated(window);
            }
            Object player = ReflectionHelpers.getField(window, "mSurfaceCallback");
            if (player != null) {
                ReflectionHelpers.callInstanceMethod(player, "onSurfacesCreated",
                        ClassParameter.from(AWindow.class, window));
            }
        });
    }
}
