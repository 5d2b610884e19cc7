package com.torroza.tv.dongle.dvb.sdk.ui.player.c;

import org.videolan.libvlc.MediaPlayer;

/**
 * Player event callbacks. Every method has an empty default, so an implementer overrides only the
 * events it handles: PlayerEventListener handles the raw LibVLC events sent by VlcVideoPlayer, the
 * player of TiViConVideoPlayerView; the view's own callbacks take the named events, which
 * VlcVideoPlayer does not send.
 */
public interface PlayerCallbacks {
    /**
     * Values passed to onStopped(int).
     */
    final class MediaPlayerStopped {
        public static final int STOPPED = 0;
        public static final int END_REACHED = 1;
    }

    // Named events
    default void onOpening() {
    }

    default void onPlaying() {
    }

    /**
     * timeChanged is the playback time in ms; position is the count of decoded video frames, which
     * stops growing when the picture freezes.
     */
    default void onTimeChanged(int timeChanged, long position) {
    }

    /**
     * The media could not be set on the player.
     */
    default void onError() {
    }

    default void onBuffering(float percent) {
    }

    default void onEncounteredError() {
    }

    /**
     * errorType is MediaPlayerStopped.STOPPED or END_REACHED.
     */
    default void onStopped(int errorType) {
    }

    // Raw LibVLC events sent by VlcVideoPlayer
    /** Opening */
    default void onVlcOpening() {
    }

    /** Stopped */
    default void onVlcStopped() {
    }

    /** ESAdded */
    default void onVlcEsAdded(MediaPlayer.Event event) {
    }

    /** Vout */
    default void onVlcVout() {
    }

    /** Buffering */
    default void onVlcBuffering(MediaPlayer.Event event) {
    }

    /** EncounteredError */
    default void onVlcEncounteredError() {
    }

    /** EndReached */
    default void onVlcEndReached() {
    }

    /** TimeChanged, with the count of decoded video frames */
    default void onVlcTimeChanged(long decodedVideo) {
    }

    /** Playing */
    default void onVlcPlaying() {
    }

    /** Paused */
    default void onVlcPaused() {
    }
}
