/*
 * Stand-in for libVLC (org.videolan.android:libvlc-all), a renderer whose native engine can't run on this JVM and
 * whose served versions lack six MediaPlayer calls the SDK's player makes. Not libVLC: the engine instance the
 * player is made from. Its options tune a decoder and an output that the stand-in does not have, so they are kept
 * and steer nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public void release() {
    }
}
