package com.torroza.tv.dongle.dvb.sdk.ui.player.c;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.ui.player.e.onDongleCommunicationStatusHelpText;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Wraps a LibVLC MediaPlayer bound to a VLCVideoLayout, and forwards player events to the listener
 * given at construction. initPlayer must run before any play, seek or track-selection method,
 * because those use libVlc and mediaPlayer without creating them.
 */
public class VlcVideoPlayer implements MediaPlayer.EventListener, IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener {
    /**
     * Guards the setting of media, transport control, seeking and teardown. The simple getters
     * read mediaPlayer without taking this lock.
     */
    private final Object lock = new Object();

    private PlayerCallbacks listener = null;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    private List<String> options;
    private onDongleCommunicationStatusHelpText fileHelper;
    private AlertDialog trackDialog;
    private final Context context;
    private final VLCVideoLayout videoLayout;
    private com.torroza.tv.dongle.dvb.sdk.ui.player.onDongleCommunicationStatus communicationStatus;
    private int hwAccelMode = 2; // 0 = off, 1 = without direct rendering, 2 = hardware decoding
    private long pendingSeekTime = -1; // -1 means no pending seek
    private long lastTime = -1; // -1 means invalid
    /**
     * These arrays and the maps below are filled only by loadTracks. Until then they are null.
     */
    private MediaPlayer.TrackDescription[] audioTracks, subtitleTracks, videoTracks;
    private HashMap<String, Integer> audioTrackMap, subtitleTrackMap, videoTrackMap;

    public VlcVideoPlayer(Context context, PlayerCallbacks cTvClientListener, VLCVideoLayout videoLayout, ArrayList<String> options) {

        // Every log call in this class runs only when both static flags are true.
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("VlcVideoLib");
        }
        this.listener = cTvClientListener;
        this.videoLayout = videoLayout;
        this.context = context;
        // The list reference is stored, not copied. Changes the caller makes before initPlayer are
        // seen when LibVLC is created.
        this.options = options;

    }
    /**
     * Initializes the VLC player with the specified configuration options. This method sets up the LibVLC library
     * with custom options provided, creates a MediaPlayer instance, attaches the video layout, and sets baseline
     * video playback parameters including the video scale (16:9).
     *
     * <p>The following operations are performed:</p>
     * <ul>
     *   <li>Initializes LibVLC with specified options</li>
     *   <li>Creates a new MediaPlayer instance</li>
     *   <li>Attaches the video views using the provided video layout</li>
     *   <li>Sets the event listener for player callbacks</li>
     *   <li>Enables video track processing</li>
     *   <li>Sets the video scale to a 16:9 aspect ratio</li>
     * </ul>
     *
     */
    public final void initPlayer() {
        String message = "initPlayerLib with options: " + options;
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(message);
        }
        // options is read only here. A list set later with setOptions applies only if initPlayer
        // runs again.
        libVlc = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVlc);
        // Subtitles are enabled in the layout, and a SurfaceView is used rather than a TextureView
        // (the last argument is false).
        mediaPlayer.attachViews(videoLayout, null, true, false);
        mediaPlayer.setEventListener(this);
        mediaPlayer.setVideoTrackEnabled(true);
        // This sets the initial scale only. resizeVideo can change it later.
        mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_16_9);
    }

    /**
     * Sets the hardware acceleration mode for video decoding. This determines how the VLC player utilizes
     * hardware acceleration capabilities of the device.
     *
     * @param mode The hardware acceleration mode to use:
     *             <ul>
     *               <li>0 - Hardware decoding disabled</li>
     *               <li>1 - Hardware decoding without direct rendering</li>
     *               <li>2 - Hardware decoding enabled (default)</li>
     *             </ul>
     *             Other values leave the decoder settings unchanged.
     */
    public final void setHWAccelMode(int mode) {
        String message = "setHWAccelMode : " + mode;
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(message);
        }
        // Only stored here. It is applied when the next Media is created in one of the play
        // methods.
        this.hwAccelMode = mode;
    }

    /**
     * Updates the configuration options for the VLC player.
     * These options will be used during the next initialization, but won't
     * affect a currently running instance.
     *
     * @param options New list of VLC configuration options
     */
    public final void setOptions(List<String> options) {
        // A null list throws here, before anything is stored.
        String message = "setOptions : " + options.toString();
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(message);
        }
        this.options = options;
    }

    /**
     * Plays media from a FileDescriptor. This method creates a VLC Media object
     * using the provided FileDescriptor and configures hardware acceleration
     * based on the current hwAccelMode setting.
     *
     * @param fd FileDescriptor of the media file to play
     */
    public final void playFd(FileDescriptor fd) {

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("playFromFd");
        }
        synchronized (this.lock){
            Media m = new Media(libVlc, fd);

            // hwAccelMode is read at each play call. A change made with setHWAccelMode takes
            // effect on the next media, not on the one already playing. Values other than 0, 1 and
            // 2 add no decoder setting.
            if (hwAccelMode == 0) {
                m.setHWDecoderEnabled(false, false);
            } else if (hwAccelMode == 2) {
                m.setHWDecoderEnabled(true, true);
            } else if (hwAccelMode == 1) {
                m.setHWDecoderEnabled(true, true);
                // Mode 1 still enables hardware decoding, but these two options switch off direct
                // rendering for the MediaCodec and OMX decoders.
                m.addOption(":no-mediacodec-dr");
                m.addOption(":no-omxil-dr");
            }

            m.addOption(":fullscreen=true");
            // 500 is the file caching time in milliseconds that VLC buffers before playback.
            m.addOption(":file-caching=500");
            // setMedia keeps its own reference to the media, so the local reference is released
            // right after. Dropping this release would leave the native media object held.
            mediaPlayer.setMedia(m);
            m.release();
        }
    }

    /**
     * Plays media from a URL. This method creates a VLC Media object
     * from the provided URL string and configures appropriate settings
     * based on hardware acceleration mode.
     *
     * @param url URL of the media to play
     */
    public final void playUrl(String url) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("playFromUrl");
        }
        synchronized (this.lock){
            Media m = new Media(libVlc, Uri.parse(url));

            if (hwAccelMode == 0) {
                m.setHWDecoderEnabled(false, false);
            } else if (hwAccelMode == 2) {
                m.setHWDecoderEnabled(true, true);
            } else if (hwAccelMode == 1) {
                m.setHWDecoderEnabled(true, true);
                m.addOption(":no-mediacodec-dr");
                m.addOption(":no-omxil-dr");
            }

            m.addOption(":fullscreen=true");
            m.addOption(":file-caching=500");
            mediaPlayer.setMedia(m);
            // setMedia holds its own reference, so releasing the local Media here does not stop
            // playback.
            m.release();
        }
    }

    /**
     * Plays an encrypted media file with the specified decryption key.
     * Depending on a global setting the path is either handed to VLC directly or
     * opened through the file helper, which supplies a FileDescriptor.
     *
     * @param filePath The encrypted file path.
     * @param keyHex   The decryption key passed to the file helper.
     * @throws IOException If an I/O error occurs while accessing the media file.
     */
    public final void playEncryptedFile(String filePath, String keyHex) throws IOException {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("playFromEncryptedFile");
        }
        synchronized (this.lock){
            Media m;

            // This static flag decides the source. When it is set, the raw path goes to VLC and
            // keyHex is not used at all.
            if (com.torroza.tv.dongle.DongleSwitches.plainRecordingEnabled) {
                // the path is passed to VLC as it is
                m = new Media(libVlc, filePath);
            } else {
                // otherwise the file helper opens the file and returns a FileDescriptor
                fileHelper = new onDongleCommunicationStatusHelpText();
                FileDescriptor fd = fileHelper.openRecording(filePath, keyHex);
                m = new Media(libVlc, fd);
            }

            if (hwAccelMode == 0) {
                m.setHWDecoderEnabled(false, false);
            } else if (hwAccelMode == 2) {
                m.setHWDecoderEnabled(true, true);
            } else if (hwAccelMode == 1) {
                m.setHWDecoderEnabled(true, true);
                m.addOption(":no-mediacodec-dr");
                m.addOption(":no-omxil-dr");
            }

            m.addOption(":fullscreen=true");
            m.addOption(":file-caching=500");

            mediaPlayer.setMedia(m);
            // The Media is released after being handed to the player. The player keeps its own
            // reference.
            m.release();
        }
    }

    /**
     * Starts or resumes media playback if the current media is not already playing.
     * This method:
     * <ul>
     *   <li>Checks if a media player instance exists</li>
     *   <li>Verifies the player is not already playing</li>
     *   <li>Starts playback if conditions are met</li>
     * </ul>
     * Catches and logs any exceptions that occur during playback operations.
     */
    public final void play() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("play");
        }

        synchronized (this.lock) {
            try {
                // The isPlaying check makes repeated calls harmless. Playback that is already
                // running is not restarted.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("play start");
                    }
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("play end");
            }
        }
    }

    /**
     * Pauses the currently playing media.
     * This method safely pauses playback of the media if a media player instance exists.
     * Exceptions during pause operations are caught and logged for debugging purposes.
     * The log messages indicate the start and end of the operation when debug logging is enabled.
     */
    public final void pause() {
        synchronized (this.lock) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("pause start");
            }

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("pause end");
            }
        }
    }

    /**
     * Resumes playback of a paused media.
     * <p>
     * This method safely resumes playback of the media if the media player instance
     * is available. Exceptions that occur during the process are caught and logged.
     * </p>
     *
     * <p>
     * The method logs the operation through debug logging if enabled.
     * </p>
     */
    public final void resume() {

        synchronized (this.lock){

            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("recPlay");
            }

            try {
                if (mediaPlayer != null) {
                    // Unlike play, this calls play without checking isPlaying first.
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("recPlay end");
            }
        }
    }

    /**
     * Stops the current media playback.
     * This method safely stops the media player if it exists, handling any potential exceptions
     * that might occur during the stop process.
     * <p>
     * The method also logs debug information about the start and end of the stop operation
     * when debugging is enabled.
     */
    public final void stop() {

        synchronized (this.lock) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("stop start");
            }

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("stop end");
            }
        }
    }

    /**
     * Destroys the media player instance and releases all associated resources.
     * This method performs a complete cleanup of the player by:
     * <ul>
     *   <li>Stopping any ongoing playback</li>
     *   <li>Detaching all views</li>
     *   <li>Releasing the media player</li>
     *   <li>Releasing the LibVLC instance</li>
     *   <li>Releasing the file helper used for encrypted playback</li>
     * </ul>
     *
     * <p>The cleanup is synchronized on the player lock.</p>
     */
    public final void destroyPlayer() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("destroyPlayer");
        }

        synchronized (this.lock) {
            try {
                // The order matters: playback stops, views are detached, the player is released,
                // and only then is the LibVLC instance it was created from released.
                if (libVlc != null && mediaPlayer != null) {
                    mediaPlayer.stop();

                    mediaPlayer.detachViews();
                    mediaPlayer.release();
                    libVlc.release();

                    if (fileHelper != null) {
                        fileHelper.stop();
                    }
                }
            } catch(IllegalStateException e){
                e.printStackTrace();
            }
        }

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("destroyPlayer end");
        }
    }

    /**
     * Rewinds the current media playback by the specified duration.
     *
     * @param milliseconds The duration in seconds to rewind the playback
     */
    public final void seekBackward(long milliseconds) {
        synchronized (this.lock) {
            try {
                // Both objects must exist. If not, the call does nothing and logs nothing.
                if (libVlc != null && mediaPlayer != null) {
                    if (mediaPlayer == null) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("VLCMediaPlayer is not initialized");
                        }
                        return;
                    }

                    long duration = mediaPlayer.getLength();

                    // check that the media length is valid
                    if (duration <= 0) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Media duration is not available");
                        }
                        return;
                    }

                    // getPosition returns a ratio. Values outside 0..1 mean the position is
                    // unknown, and the seek is skipped.
                    float currentRatio = mediaPlayer.getPosition();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward currentRatio: " + currentRatio);
                    }

                    // check that currentRatio is valid
                    if (currentRatio < 0.0 || currentRatio > 1.0) {
                       if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                           SdkLog.debug("Invalid currentRatio: " + currentRatio);
                       }
                        return;
                    }

                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward duration: " + duration);
                    }

                    // Worked example: a duration of 120000 ms gives 120.0 s, and a position ratio
                    // of 0.5 gives 60.0 s. An argument of 10 then gives 50.0 s, which is a new
                    // ratio of about 0.4167.
                    double durationInSeconds = duration / 1000.0;
                    double currentPositionInSeconds = currentRatio * durationInSeconds;

                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward currentPositionInSeconds: " + currentPositionInSeconds);
                    }
                    // The argument is subtracted from a value in seconds, so it is used as a count
                    // of seconds whatever its name says.
                    double newPositionInSeconds = currentPositionInSeconds - milliseconds;
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward by " + milliseconds + " seconds to newPositionInSeconds: " + newPositionInSeconds);
                    }

                    // clamp to the media range
                    if (newPositionInSeconds < 0) {
                        newPositionInSeconds = 0;
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Clamped newPositionInSeconds to 0");
                        }
                    } else if (newPositionInSeconds > durationInSeconds) {
                        newPositionInSeconds = durationInSeconds;
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Clamped newPositionInSeconds to end of media");
                        }
                    }

                    // Converts back to a ratio because setPosition takes a fraction of the length,
                    // not a time.
                    float newRatio = (float) (newPositionInSeconds / durationInSeconds);
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Calculated newRatio: " + newRatio);
                    }
                    // check that newRatio is valid
                    if (newRatio < 0.0 || newRatio > 1.0) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Invalid newRatio after calculation: " + newRatio);
                        }
                        return;
                    }

                    mediaPlayer.setPosition(newRatio);
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeked to new position with ratio: " + newRatio);
                    }
                }
            } catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips ahead in media playback by a specified duration in seconds.
     * This method calculates the new playback position based on the current position,
     * the media duration, and the requested skip time. It handles various edge cases:
     * <ul>
     *   <li>Validates the media player state</li>
     *   <li>Checks if media duration is available</li>
     *   <li>Validates the current playback ratio</li>
     *   <li>Ensures the new position stays within media boundaries</li>
     * </ul>
     *
     * @param milliseconds The number of seconds to skip forward from the current position
     *
     */
    public final void seekForward(long milliseconds) {
        synchronized (this.lock) {
            try {
                if (libVlc != null && mediaPlayer != null) {
                    if (mediaPlayer == null) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("VLCMediaPlayer is not initialized");
                        }
                        return;
                    }

                    long duration = mediaPlayer.getLength();

                    // check that the media length is valid
                    if (duration <= 0) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Media duration is not available");
                        }
                        return;
                    }

                    float currentRatio = mediaPlayer.getPosition();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward currentRatio: " + currentRatio);
                    }

                    // check that currentRatio is valid
                    if (currentRatio < 0.0 || currentRatio > 1.0) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Invalid currentRatio: " + currentRatio);
                        }
                        return;
                    }

                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward duration: " + duration);
                    }

                    double durationInSeconds = duration / 1000.0;
                    double currentPositionInSeconds = currentRatio * durationInSeconds;

                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward currentPositionInSeconds: " + currentPositionInSeconds);
                    }
                    // The argument is added to a value in seconds, so it acts as seconds. With
                    // 60.0 s of 120.0 s and a step of 10, the new ratio is 70/120, about 0.5833.
                    double newPositionInSeconds = currentPositionInSeconds + milliseconds;
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeking backward by " + milliseconds + " seconds to newPositionInSeconds: " + newPositionInSeconds);
                    }

                    // clamp to the media range
                    if (newPositionInSeconds < 0) {
                        newPositionInSeconds = 0;
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Clamped newPositionInSeconds to 0");
                        }
                    } else if (newPositionInSeconds > durationInSeconds) {
                        newPositionInSeconds = durationInSeconds;
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Clamped newPositionInSeconds to end of media");
                        }
                    }

                    float newRatio = (float) (newPositionInSeconds / durationInSeconds);
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Calculated newRatio: " + newRatio);
                    }
                    // check that newRatio is valid
                    if (newRatio < 0.0 || newRatio > 1.0) {
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("Invalid newRatio after calculation: " + newRatio);
                        }
                        return;
                    }

                    mediaPlayer.setPosition(newRatio);
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Seeked to new position with ratio: " + newRatio);
                    }
                }
            } catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the current playback timestamp position of the media.
     * This method handles pending seek operations and returns the current playback position in milliseconds.
     *
     * @return The current media playback position in milliseconds, or 0 if player is unavailable
     */
    public final long getCurrentTime() {
        // Before initPlayer this returns 0 and leaves any pending seek untouched.
        if (mediaPlayer == null) return 0;

        long currentTime = mediaPlayer.getTime();

        if (pendingSeekTime != -1 && lastTime != -1) {
            // the pending seek is done once the player time has reached the seek target
            if (lastTime > pendingSeekTime) {
                if (currentTime <= lastTime && currentTime > pendingSeekTime) {
                    pendingSeekTime = -1;
                    lastTime = -1;
                }
            } else {
                // For a forward seek (lastTime 30000, target 90000), the seek counts as done only
                // once the player time passes 90000. Reaching exactly 90000 is not enough, because
                // the comparison is strict.
                if (currentTime > pendingSeekTime) {
                    pendingSeekTime = -1;
                    lastTime = -1;
                }
            }
        }

        // Until the pending seek clears, every call returns the seek target. After it clears, the
        // raw player time is returned.
        return (pendingSeekTime == -1) ? currentTime : pendingSeekTime;
    }

    /**
     * Seeks to a specified time position in milliseconds.
     * If the media length is known, the position is set relative to the total media duration,
     * otherwise the time is set directly.
     *
     * @param timeMs The target time position to seek to, in milliseconds.
     *               The value should be between 0 and the total media duration.
     */
    public final void seekTo(long timeMs) {
        synchronized (this.lock) {
            try {
                if (libVlc != null && mediaPlayer != null) {
                    // pendingSeekTime and lastTime are both recorded before the seek is issued, so
                    // getCurrentTime can tell whether the player time has moved past the target
                    // yet.
                    pendingSeekTime = timeMs;
                    lastTime = mediaPlayer.getTime();

                    if (mediaPlayer.getLength() > 0) {
                        // timeMs is cast to float before dividing, so the division is not done in
                        // integers. For example, 30000 / 120000 gives a ratio of 0.25, whereas
                        // integer division would give 0.
                        mediaPlayer.setPosition((float) timeMs / mediaPlayer.getLength());
                    } else {
                        // When the length is 0 or unknown, no ratio can be formed, so the absolute
                        // time is set instead.
                        mediaPlayer.setTime(timeMs);
                    }

                    String debugLog = "VLC getTime() is: " + mediaPlayer.getTime();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug(debugLog);
                    }
                    debugLog = "VLC mLastTime is: " + lastTime;
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug(debugLog);
                    }
                    debugLog = "VLC seek pos is: " + (float) timeMs / mediaPlayer.getLength();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug(debugLog);
                    }
                    debugLog = "VLC length in seek is: " + mediaPlayer.getLength();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug(debugLog);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieves the current audio channel from the VLC media player.
     * Returns 0 if the media player is not initialized.
     *
     * @return The current audio channel as an integer (0 if player is not available)
     */
    public final int getAudioChannel() {
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getAudioChannel();
    }

    /**
     * Sets the audio channel for the VLC media player.
     *
     * @param channelId The audio channel ID to set
     */
    public final void setAudioChannel(int channelId) {
        if (mediaPlayer == null) return;
        mediaPlayer.setAudioChannel(channelId);
    }

    /**
     * Checks if teletext mode is currently enabled in the media player.
     *
     * @return true if teletext mode is enabled, false if mediaPlayer is null or teletext is disabled
     */
    public final boolean isTeletextEnabled() {
        if (mediaPlayer == null) return false;
        return mediaPlayer.isTeletextEnabled();
    }

    /**
     * Toggles the teletext page in the media player.
     * If the media player is null, the method returns without any action.
     */
    public final void toggleTeletext() {
        if (mediaPlayer == null) return;
        mediaPlayer.toggleTeletextPage();
    }

    /**
     * Gets the current teletext page number from the media player.
     * If the media player is not initialized, returns 0.
     *
     * @return The current teletext page number, or 0 if media player is null
     */
    public final int getTeletextPage() {
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getTeletextPage();
    }

    /**
     * Sets the teletext page number to be displayed.
     *
     * @param pageNumber The teletext page number to display
     */
    public final void setTeletextPage(int pageNumber) {
        if (mediaPlayer == null) return;
        mediaPlayer.setTeletextPage(pageNumber);
    }

    public final void resizeVideo(int mode){

        if (mediaPlayer == null) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("resizeVideo: player == null");
            }
            return;
        }
        // Modes are 0 best fit, 1 fit screen, 2 fill, 3 forced 16:9, 4 forced 4:3, and 5 original
        // size. Any other value changes nothing.
        switch(mode){

            case 1: // fit screen
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_FIT_SCREEN");
                }
                // Clearing the forced aspect ratio lets the video use its own ratio under the
                // fit-screen scale.
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FIT_SCREEN);
                break;

            case 3: // 16:9
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_16_9");
                }
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_16_9);
                // The scale type is set first, and then the forced ratio. setScale(0) below
                // returns to automatic scaling.
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;

            case 4: // 4:3
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_4_3");
                }
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_4_3);
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;

            case 2: // fill screen
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_FILL");
                }
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);
                mediaPlayer.setScale(0);
                break;

            case 0: // best fit
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_BEST_FIT");
                }
                // Scale and forced ratio are reset before the scale type is chosen, so the
                // best-fit layout starts from the video's own size and ratio.
                mediaPlayer.setScale(0);
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                break;

            case 5: // original size
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("SURFACE_ORIGINAL");
                }

                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_ORIGINAL);
                // Scale 1 draws the video at one video pixel per screen pixel, after the forced
                // aspect ratio has been cleared.
                mediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * Fills the track arrays and name-to-id maps from the current media. Each public track getter
     * and dialog calls this again, so the data reflects the media at the moment of the call.
     */
    private void loadTracks() {
        try {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("setESTrackLists");
            }
            // If there are no audio tracks, this array can be null. The loop then runs over no
            // entries and the subtitle and video lists are still refreshed.
            audioTracks = mediaPlayer.getAudioTracks();

            audioTrackMap = new HashMap<>();
            IMedia media = mediaPlayer.getMedia();
            // count of audio descriptions handled so far
            int trackIndex = 0;

            // Each audio description is matched to the media audio track with the same id. A
            // codec is appended only when such a media track exists.
            for (MediaPlayer.TrackDescription audioTrackInfo : audioTracks != null ? audioTracks : new MediaPlayer.TrackDescription[0]) {
                String audioTrackInfoName;
                // Entries with no matching media track, such as the disable entry, keep their name.
                IMedia.Track mediaTrack = findAudioTrack(media, audioTrackInfo.id);
                if (mediaTrack != null) {
                    audioTrackInfoName = audioTrackInfo.name + " (" + mediaTrack.codec + ")";
                } else {
                    audioTrackInfoName = audioTrackInfo.name;
                }
                String msg = "Audio Track: " + audioTrackInfoName + " Track ID: " + audioTrackInfo.id;
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }
                // Tracks are keyed by display name, so two tracks with the same name keep only the
                // id of the last one put.
                audioTrackMap.put(audioTrackInfoName, audioTrackInfo.id);
                trackIndex++;
            }
            if (media != null) media.release();

            subtitleTracks = mediaPlayer.getSpuTracks();

            subtitleTrackMap = new HashMap<>();
            for (MediaPlayer.TrackDescription subTrackInfo : subtitleTracks) {
                String msg = "Subtitle Tracks: " + subTrackInfo.name + " Track ID: " + subTrackInfo.id;
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }
                subtitleTrackMap.put(subTrackInfo.name, subTrackInfo.id);
            }

            videoTracks = mediaPlayer.getVideoTracks();

            videoTrackMap = new HashMap<>();
            for (MediaPlayer.TrackDescription videoTrackInfo : videoTracks) {
                String msg = "Video Tracks: " + videoTrackInfo.name + " Video ID: " + videoTrackInfo.id;
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }
                videoTrackMap.put(videoTrackInfo.name, videoTrackInfo.id);
            }

        } catch(NullPointerException e) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("VLC Crash : Attempt to get length of null array");
            }
        } catch(IllegalStateException e) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("VLC Crash : can't get VLCObject instance");
            }
        }
    }

    private static IMedia.Track findAudioTrack(IMedia media, int id) {
        if (media == null) {
            return null;
        }
        for (int i = 0; i < media.getTrackCount(); i++) {
            IMedia.Track track = media.getTrack(i);
            if (track != null && track.type == IMedia.Track.Type.Audio && track.id == id) {
                return track;
            }
        }
        return null;
    }

    /**
     * Retrieves available audio tracks from the media player.
     * Loads track description and returns stored audio tracks map.
     *
     * @return HashMap containing audio track descriptions and their corresponding track ids
     */
    public final HashMap<String, Integer> getAudioTracks(){
        // The returned map is the field itself, not a copy, and the next loadTracks call replaces
        // it.
        loadTracks();
        return audioTrackMap;
    }

    /**
     * Selects an audio track to play based on the provided track ID.
     * This method sets the desired audio track for the currently loaded media.
     *
     * @param trackId The ID of the audio track to be selected.
     * @return True if the audio track was successfully set; false otherwise.
     */
    public final boolean selectAudioTrack(int trackId) {
        String message = "selectAudioTrack : "+trackId;
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(message);
        }
        // No null check here: calling this before initPlayer throws NullPointerException. The
        // return value is the player's own success flag.
        return mediaPlayer.setAudioTrack(trackId);
    }

    /**
     * Retrieves current audio track id from the media player.
     * If the media player instance is null, the method returns 0.
     *
     * @return current audio track id, or 0 if the media player is not initialized.
     */
    public final int getAudioTrack() {
        try {
            if (mediaPlayer != null) {
                // 0 is returned both when there is no player and when the native call fails. A
                // caller cannot tell this apart from a real track id of 0.
                return mediaPlayer.getAudioTrack();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gets the available subtitle tracks from the media player.
     *
     * <p>This method retrieves a map of subtitle tracks where the key is the track name
     * and the value is the track id.</p>
     *
     * @return A HashMap containing subtitle track names as keys and their corresponding
     *         track ids as values.
     */
    public final HashMap<String, Integer> getSubtitleTracks() {
        loadTracks();
        return subtitleTrackMap;
    }

    /**
     * Selects a subtitle track to play.
     *
     * @param trackId The ID of the subtitle track to be selected.
     * @return True if the subtitle track was successfully set; false otherwise.
     */
    public final boolean selectSubtitleTrack(int trackId) {
        String message = "selectSubtitleTrack : "+trackId;
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(message);
        }
        // Requires initPlayer to have run, because mediaPlayer is used directly.
        return mediaPlayer.setSpuTrack(trackId);
    }

    /**
     * Retrieves current subtitle track id from the media player.
     * If the media player instance is null, the method returns 0.
     *
     * @return current subtitle track id, or 0 if the media player is not initialized.
     */
    public final int getSubtitleTrack() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getSpuTrack();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public final int getVideoTrack() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getVideoTrack();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shows a dialog with all available audio tracks for track selection. This method loads the available audio tracks,
     * displays them in a dialog and sets up a listener to update the selected audio track when the user makes a choice.
     *
     * @param context The context to display the dialog with the style
     */
    public final void showAudioTrackDialog(Context context) {
        try {
            loadTracks();
            final VlcVideoPlayer player = this;
            // mediaPlayer is used here without a null check. Before initPlayer this throws
            // NullPointerException, which the IllegalStateException handler does not catch.
            showTrackDialog(context, audioTracks, mediaPlayer.getAudioTrack(), "Audio Track", new TrackSelectionListener() {
                @Override
                public void onTrackSelected(int trackId) {
                    // -1 passes this check and is handed to setAudioTrack unchanged. Ids below -1
                    // are ignored.
                    if (trackId >= -1 && player.mediaPlayer != null) {
                        if (player.mediaPlayer.setAudioTrack(trackId)) {
                            String msg = "Set Audio Track to: " + trackId;
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                SdkLog.debug(msg);
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with all available subtitle tracks for selection and sets the selected subtitle track.
     * This method loads all subtitle tracks, displays them in a dialog with the current subtitle track
     * pre-selected, and updates the subtitle track when a new selection is made.
     *
     *
     * @param context Context used to show the subtitle selection dialog
     */
    public final void showSubtitleDialog(Context context){
        try {
            loadTracks();
            final VlcVideoPlayer player = this;
            // The currently active subtitle track is passed in so the dialog opens with that entry
            // selected.
            showTrackDialog(context, subtitleTracks, mediaPlayer.getSpuTrack(), "Subtitles", new TrackSelectionListener() {
                @Override
                public void onTrackSelected(int trackId) {
                    // The player is checked again when the user chooses, because the choice can
                    // come after the dialog opened. Ids below -1 are ignored.
                    if (trackId >= -1 && player.mediaPlayer != null) {
                        if (player.mediaPlayer.setSpuTrack(trackId)) {
                            String msg = "Set Subtitles to: " + trackId;
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                SdkLog.debug(msg);
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void dismissDialog() {
        // Safe to call at any time. It does nothing if no dialog was built or the last one is
        // already closed.
        if (trackDialog != null && trackDialog.isShowing()) {
            trackDialog.dismiss();
        }
    }

    /**
     * Retrieves the codec of the second track.
     *
     * @return The codec of the second track, or first track if there is only one available, or empty string if not available.
     */
    public final String getSecondTrackCodec() {
        try {
            if (mediaPlayer != null) {
                IMedia media = mediaPlayer.getMedia();
                // With more than one track, the second track's codec is returned. Otherwise the
                // first track's codec is returned.
                try {
                    if (media.getTrackCount() > 1) {
                        return media.getTrack(1).codec;
                    } else {
                        return media.getTrack(0).codec;
                    }
                } finally {
                    media.release();
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gets the codec of the first track.
     *
     * @return The codec of the first track, or an empty string if not available.
     */
    public final String getFirstTrackCodec() {
        try {
            if (mediaPlayer != null) {
                IMedia media = mediaPlayer.getMedia();
                try {
                    if (media.getTrackCount() > 1) {
                        return media.getTrack(0).codec;
                    } else {
                        return media.getTrack(0).codec;
                    }
                } finally {
                    media.release();
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void showTrackDialog(Context context, MediaPlayer.TrackDescription[] tracks, int activeTrack, String title, final TrackSelectionListener listener) {
        // With no track list, no dialog is built, and trackDialog keeps any earlier dialog.
        if (tracks == null) return;

        String[] names = new String[tracks.length];
        final int[] ids = new int[tracks.length];

        int index = 0;
        int selectedIndex = 0;

        // collect track ids and names, remembering the active one
        for (MediaPlayer.TrackDescription trackInfo : tracks) {
            ids[index] = trackInfo.id;
            names[index] = trackInfo.name;
            // If no track matches activeTrack, selectedIndex stays 0, and the first entry is shown
            // as checked.
            if (trackInfo.id == activeTrack) {
                selectedIndex = index;
            }
            index++;
        }

        // The dialog is kept in a field so dismissDialog can close it later. Each call replaces
        // the reference to any earlier dialog.
        trackDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CreTVDialogTheme)
                .setTitle(title)
                .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lookup always finds ids[which] among the same tracks, so -1 is only
                        // passed on if the array holds no such id.
                        int selectedTrackId = -1; // -1 when no matching track is found

                        // look up the id of the chosen entry
                        for (MediaPlayer.TrackDescription trackInfo : tracks) {
                            if (ids[which] == trackInfo.id) {
                                selectedTrackId = trackInfo.id;
                                break;
                            }
                        }

                        final int trackId = selectedTrackId;
                        listener.onTrackSelected(trackId);

                        dialog.dismiss();
                    }
                }).create();

        // Cancelling by touching outside closes the dialog without calling the listener, so the
        // track stays unchanged.
        trackDialog.setCanceledOnTouchOutside(true);
        trackDialog.show();
    }

    /**
     * Receives the id of the chosen entry, or -1 when no id could be matched.
     */
    interface TrackSelectionListener {
        void onTrackSelected(int trackId);
    }

    /**
     * Retrieves the current position of the media being played.
     *
     * @return The current media position in milliseconds, or -1 if player is not available or position is unknown
     */
    public final long getPlaybackTime() {
        if (mediaPlayer != null) {
            long position = mediaPlayer.getTime();
            // Negative times from the player are reported as -1, the same value as when there is
            // no player.
            if (position >= 0) {
                return position;
            } else {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("Current playback time is not available");
                }
            }
        } else {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("VLCMediaPlayer is not initialized");
            }
        }
        return -1;
    }

    /**
     * Retrieves the total duration of the currently loaded media.
     *
     * @return The duration of the media in milliseconds, or -1 if duration is not available
     */
    public final long getDuration() {
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getLength();
            // A length of 0 is treated the same as unknown and returned as -1.
            if (duration > 0) {
                return duration;
            } else {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("Media duration is not available");
                }
            }
        } else {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("VLCMediaPlayer is not initialized");
            }
        }
        return -1;
    }

    @Override
    public void onEvent(MediaPlayer.Event event){
        switch (event.type) {
            case 0: // metadata changed
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.MetaChanged");
                }
                // getStats may yield nothing for media that is not yet running. The event handler
                // has no guard against that.
                String ms = "Bitrate: "+mediaPlayer.getMedia().getStats().demuxBitrate;
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(ms);
                }
                break;
            case MediaPlayer.Event.Opening:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.Opening");
                }
                // Each handled event type calls its own listener method. Event types not listed
                // here are ignored.
                listener.onVlcOpening();
                break;
            case MediaPlayer.Event.Buffering:
                String msg = "MediaPlayer.Event.Buffering: "+event.getBuffering();
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }
                listener.onVlcBuffering(event);
                break;
            case MediaPlayer.Event.Playing:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.Playing");
                }
                listener.onVlcPlaying();
                break;
            case MediaPlayer.Event.Paused:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.Paused");
                }
                listener.onVlcPaused();
                break;
            case MediaPlayer.Event.Stopped:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.Stopped");
                }
                listener.onVlcStopped();
                break;
            case MediaPlayer.Event.EndReached:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.EndReached");
                }
                listener.onVlcEndReached();
                break;
            case MediaPlayer.Event.EncounteredError:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.EncounteredError");
                }
                listener.onVlcEncounteredError();
                break;
            case MediaPlayer.Event.ESAdded:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.ESAdded");
                }
                listener.onVlcEsAdded(event);
                break;
            // ESDeleted and MediaChanged are only logged and are not forwarded to the listener.
            case MediaPlayer.Event.ESDeleted:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.ESDeleted");
                }
                break;

            case MediaPlayer.Event.MediaChanged:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.MediaChanged");
                }
                break;

            case MediaPlayer.Event.Vout:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("MediaPlayer.Event.Vout");
                }
                listener.onVlcVout();
                break;
            case MediaPlayer.Event.TimeChanged:
                // The field is copied into a local variable, so the null check and the use below
                // see the same reference.
                MediaPlayer p = mediaPlayer;
                if (p != null) {
                    // The decoded video frame count from the media statistics is passed on with
                    // every time change.
                    IMedia current = p.getMedia();
                    listener.onVlcTimeChanged(current.getStats().decodedVideo);
                    current.release();
                }
                break;
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        // The vout callbacks only log. Layout and surface changes are left to VLCVideoLayout.
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("onSurfacesCreated");
        }
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("onSurfacesDestroyed");
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout ivlcVout, int i, int i1, int i2, int i3, int i4, int i5) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("onNewVideoLayout");
        }
    }
}
