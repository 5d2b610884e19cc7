/*
 * Stand-in for libvlc's native engine: the Robolectric shadow of org.videolan.libvlc.MediaPlayer. It keeps the
 * player's state as libvlc 3 does (nothing special, opening, playing, paused, stopped), its play time, volume, scale
 * and aspect ratio, and sends the MediaPlayer.Event of each change (Opening and Playing after play, Paused after
 * pause, Stopped after stop) to the listener on the main looper. It decodes nothing: there are no tracks (libvlc's
 * "none": null lists, track -1) and the length of what plays is unknown.
 */
package com.android.tv.torroza.host.libvlc;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.AWindow;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

@Implements(value = MediaPlayer.class, isInAndroidSdk = false)
public class ShadowMediaPlayer extends ShadowVLCObject {
    // libvlc_state_t
    public static final int NOTHING_SPECIAL = 0;
    public static final int OPENING = 1;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;

    private int state = NOTHING_SPECIAL;
    private IMedia media;
    private long time = -1;
    private long playingSince;
    private int volume = 100;
    private float scale;
    private String aspectRatio;

    @Implementation
    protected void nativeNewFromLibVlc(ILibVLC libVLC, AWindow window) {
    }

    @Implementation
    protected void nativeNewFromMedia(IMedia media, AWindow window) {
        this.media = media;
    }

    @Implementation
    protected void nativeRelease() {
        state = NOTHING_SPECIAL;
        media = null;
    }

    /** A new media ends what was playing, without a Stopped event (libvlc_media_player_set_media). */
    @Implementation
    protected void nativeSetMedia(IMedia media) {
        this.media = media;
        state = NOTHING_SPECIAL;
        time = -1;
    }

    @Implementation
    protected void nativePlay() {
        if (state == PLAYING || media == null) {
            return;
        }
        if (state != PAUSED) {
            time = 0;
            state = OPENING;
            dispatch(MediaPlayer.Event.Opening, 0, 0, 0f, null);
        }
        state = PLAYING;
        playingSince = SystemClock.uptimeMillis();
        dispatch(MediaPlayer.Event.Playing, 0, 0, 0f, null);
    }

    @Implementation
    protected void pause() {
        if (state == PLAYING) {
            time = getTime();
            state = PAUSED;
            dispatch(MediaPlayer.Event.Paused, 0, 0, 0f, null);
        }
    }

    @Implementation
    protected void nativeStop() {
        if (state != STOPPED) {
            state = STOPPED;
            time = -1;
            dispatch(MediaPlayer.Event.Stopped, 0, 0, 0f, null);
        }
    }

    @Implementation
    protected boolean isPlaying() {
        return state == PLAYING;
    }

    @Implementation
    protected int getPlayerState() {
        return state;
    }

    /** Play time in ms; -1 while nothing is opened. */
    @Implementation
    protected long getTime() {
        return state == PLAYING ? time + SystemClock.uptimeMillis() - playingSince : time;
    }

    @Implementation
    protected long nativeSetTime(long time, boolean fast) {
        if (state != PLAYING && state != PAUSED) {
            return -1;
        }
        this.time = time;
        playingSince = SystemClock.uptimeMillis();
        return time;
    }

    /** The length of what plays is unknown (0); -1 while nothing is opened. */
    @Implementation
    protected long getLength() {
        return opened() ? 0 : -1;
    }

    @Implementation
    protected float getPosition() {
        return opened() ? 0f : -1f;
    }

    @Implementation
    protected void nativeSetPosition(float position, boolean fast) {
    }

    @Implementation
    protected int getVolume() {
        return volume;
    }

    @Implementation
    protected int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    @Implementation
    protected float nativeGetScale() {
        return scale;
    }

    @Implementation
    protected void nativeSetScale(float scale) {
        this.scale = scale;
    }

    @Implementation
    protected String nativeGetAspectRatio() {
        return aspectRatio;
    }

    @Implementation
    protected void nativeSetAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    @Implementation
    protected boolean nativeSetAudioOutput(String aout) {
        return true;
    }

    @Implementation
    protected boolean nativeSetAudioOutputDevice(String id) {
        return true;
    }

    @Implementation
    protected int nativeGetVideoTracksCount() {
        return 0;
    }

    @Implementation
    protected MediaPlayer.TrackDescription[] nativeGetVideoTracks() {
        return null;
    }

    @Implementation
    protected int nativeGetVideoTrack() {
        return -1;
    }

    @Implementation
    protected boolean nativeSetVideoTrack(int index) {
        return index == -1;
    }

    @Implementation
    protected int nativeGetAudioTracksCount() {
        return 0;
    }

    @Implementation
    protected MediaPlayer.TrackDescription[] nativeGetAudioTracks() {
        return null;
    }

    @Implementation
    protected int nativeGetAudioTrack() {
        return -1;
    }

    @Implementation
    protected boolean nativeSetAudioTrack(int index) {
        return index == -1;
    }

    @Implementation
    protected int nativeGetSpuTracksCount() {
        return 0;
    }

    @Implementation
    protected MediaPlayer.TrackDescription[] nativeGetSpuTracks() {
        return null;
    }

    @Implementation
    protected int nativeGetSpuTrack() {
        return -1;
    }

    @Implementation
    protected boolean nativeSetSpuTrack(int index) {
        return index == -1;
    }

    private boolean opened() {
        return state == OPENING || state == PLAYING || state == PAUSED;
    }
}
