/*
 * Stand-in for libvlc's native engine: the Robolectric shadow of org.videolan.libvlc.Media. A media made from a path,
 * a URI or a file descriptor keeps its MRL; its options (decoding and caching) are taken and have nothing to steer.
 * Nothing is opened or parsed, so it has no tracks and no statistics (nothing is decoded).
 */
package com.android.tv.torroza.host.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

@Implements(value = Media.class, isInAndroidSdk = false)
public class ShadowMedia extends ShadowVLCObject {
    private String mrl;

    @Implementation
    protected void nativeNewFromPath(ILibVLC libVLC, String path) {
        mrl = Uri.fromFile(new File(path)).toString();
    }

    @Implementation
    protected void nativeNewFromLocation(ILibVLC libVLC, String location) {
        mrl = location;
    }

    @Implementation
    protected void nativeNewFromFd(ILibVLC libVLC, FileDescriptor fd) {
        String number = "";
        try {
            number = String.valueOf((int) ReflectionHelpers.getField(fd, "fd"));
        } catch (RuntimeException e) {
            // java.io is not opened to reflection on this JVM: the MRL then names no number
        }
        mrl = "fd://" + number;
    }

    @Implementation
    protected String nativeGetMrl() {
        return mrl;
    }

    @Implementation
    protected void nativeAddOption(String option) {
    }

    @Implementation
    protected IMedia.Track[] nativeGetTracks() {
        return new IMedia.Track[0];
    }

    @Implementation
    protected IMedia.Stats nativeGetStats() {
        return null;
    }

    @Implementation
    protected void nativeRelease() {
    }
}
