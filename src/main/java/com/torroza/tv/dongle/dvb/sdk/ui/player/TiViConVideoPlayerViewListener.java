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

    // Called by TiViConVideoPlayerView with the player's own values; each one reports the event
    // above that it stands for.
    default void onBufferUpdate(float percent) {
        onBuffering((int) percent);
    }

    default void onMediaPlayerEncounteredError() {
        onEncounteredError();
    }

    default void onMediaPlayerStopped() {
        onStopped();
    }

    /**
     * position is the count of decoded video frames, which stops growing when the picture freezes.
     */
    default void onTimeChanged(int timeChanged, long position) {
        onTimeChanged(position);
    }
}
