package com.torroza.tv.dongle.dvb.sdk.ui.player.c;

import java.util.ArrayList;

/**
 * LibVLC settings of the player view. A new instance holds the default values; the setters only
 * store a value, and buildOptions() turns the current values into the
 * LibVLC option list.
 */
public final class VlcSettings {
    private int useOpenGL = -1;             // -1 automatic, 0 Android display, 1 OpenGL ES 2
    private int deinterlace = -1;           // -1 automatic, 0 off, 1 on
    private String deinterlaceMode = "blend";
    private int deblockingFilter = -1;      // -1 leaves the decoder default, 0 to 4 skip levels
    private boolean useTimeStretching = true;
    private boolean useFrameSkip = false;

    public VlcSettings() {
    }

    public final void setUseOpenGL(int useOpenGL) {
        this.useOpenGL = useOpenGL;
    }

    public final void setDeinterlace(int deinterlace) {
        this.deinterlace = deinterlace;
    }

    public final void setDeinterlaceMode(String deinterlaceMode) {
        this.deinterlaceMode = deinterlaceMode;
    }

    public final void setDeblockingFilter(int deblockingFilter) {
        this.deblockingFilter = deblockingFilter;
    }

    public final void setUseTimeStretching(boolean useTimeStretching) {
        this.useTimeStretching = useTimeStretching;
    }

    public final void setUseFrameSkip(boolean useFrameSkip) {
        this.useFrameSkip = useFrameSkip;
    }

    /**
     * The options for new LibVLC(context, options), built fresh on every call.
     */
    public final ArrayList<String> buildOptions() {
        ArrayList<String> options = new ArrayList<>();
        if (useOpenGL == 1) {
            options.add("--vout=gles2,none");
        } else if (useOpenGL == 0) {
            options.add("--vout=android_display,none");
        }
        options.add("--deinterlace=" + deinterlace);
        if (deinterlaceMode != null && !deinterlaceMode.isEmpty()) {
            options.add("--deinterlace-mode=" + deinterlaceMode);
        }
        if (deblockingFilter >= 0) {
            options.add("--avcodec-skiploopfilter=" + deblockingFilter);
        }
        options.add(useTimeStretching ? "--audio-time-stretch" : "--no-audio-time-stretch");
        options.add("--avcodec-skip-frame=" + (useFrameSkip ? 2 : 0));
        options.add("--avcodec-skip-idct=" + (useFrameSkip ? 2 : 0));
        return options;
    }
}
