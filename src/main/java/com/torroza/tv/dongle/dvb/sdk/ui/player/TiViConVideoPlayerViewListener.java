package com.torroza.tv.dongle.dvb.sdk.ui.player;

/**
 * Playback state callbacks; each method reports one player event.
 */
public interface TiViConVideoPlayerViewListener {
    void onBuffering(int percent);

    void onDestroyed();

    void onEncounteredError();

    void onEndReached();

    void onPaused();

    void onPlaying();

    void onStopped();

    void onTimeChanged(long time);
}
