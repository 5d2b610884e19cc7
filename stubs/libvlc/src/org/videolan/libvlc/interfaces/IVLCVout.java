/*
 * Stand-in for libVLC's IVLCVout (see org.videolan.libvlc.LibVLC): the callbacks of a video output. The
 * stand-in draws nothing and has no video output, so nothing calls them.
 */
package org.videolan.libvlc.interfaces;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                              int sarNum, int sarDen);
    }
}
