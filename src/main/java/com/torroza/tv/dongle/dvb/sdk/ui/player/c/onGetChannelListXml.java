package com.torroza.tv.dongle.dvb.sdk.ui.player.c;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.net.Uri;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.onGetBouquetListXml;
import com.torroza.tv.dongle.dvb.sdk.ui.player.e.onDongleCommunicationStatusHelpText;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * The player of TiViConVideoPlayerView: a LibVLC MediaPlayer drawn into a VLCVideoLayout. Player
 * events go to the listener given at construction. onDongleCommunicationStatus() (init) must run
 * before any other call.
 */
public final class onGetChannelListXml implements MediaPlayer.EventListener {

    /**
     * Values passed to TorroZaDongleInitListener.onStopped(int).
     */
    public static final class MediaPlayerStopped {
        public static final int STOPPED = 0;
        public static final int END_REACHED = 1;
    }

    private final Object lock = new Object();
    private final Context context;
    private final TorroZaDongleInitListener listener;
    private final VLCVideoLayout videoLayout;
    private List<String> options;
    private int hwAccelMode = 2; // 0 = off, 1 = without direct rendering, 2 = hardware decoding
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    private onDongleCommunicationStatusHelpText fileHelper;
    private AlertDialog trackDialog;
    private long pendingSeekTime = -1; // -1 means no pending seek
    private long lastTime = -1;

    public onGetChannelListXml(Context context, TorroZaDongleInitListener listener, VLCVideoLayout videoLayout, ArrayList<String> options) {
        this.context = context;
        this.listener = listener;
        this.videoLayout = videoLayout;
        this.options = options;
    }

    private static void log(String msg) {
        if (onGetBouquetListXml.onDongleCommunicationStatusHelpText_3 && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(msg);
    }

    // ---------------------------- set-up ----------------------------

    /** Creates LibVLC with the options and a MediaPlayer drawing into the layout. */
    public final void onDongleCommunicationStatus() {
        log("initPlayer with options: " + options);
        libVlc = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.attachViews(videoLayout, null, true, false);
        mediaPlayer.setEventListener(this);
        mediaPlayer.setVideoTrackEnabled(true);
        mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_16_9);
    }

    /** Options for the next LibVLC; the running one keeps its own. */
    public final void onGetChannelListXml(ArrayList<String> options) {
        this.options = options;
    }

    /** Hardware decoding mode for the next media. */
    public final void onGetChannelListXml(int mode) {
        this.hwAccelMode = mode;
    }

    // ---------------------------- media ----------------------------

    private void setMedia(Media m) {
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
        m.release();
    }

    /** Plays the stream read from fd (the dongle's TS pipe). */
    public final void onDongleCommunicationStatusHelpText(FileDescriptor fd) {
        log("playFd");
        synchronized (lock) {
            try {
                setMedia(new Media(libVlc, fd));
            } catch (RuntimeException e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }

    /** Plays a URL (OTT channel). */
    public final void onDongleCommunicationStatus(String url) {
        log("playUrl");
        synchronized (lock) {
            try {
                setMedia(new Media(libVlc, Uri.parse(url)));
            } catch (RuntimeException e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }

    /**
     * Plays a recording. A recording written in clear is opened by path; otherwise the file is
     * decrypted with key into a pipe that the player reads.
     */
    public final void onGetChannelListXml(String filePath, String key) {
        log("playEncryptedFile");
        synchronized (lock) {
            try {
                Media m;
                if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelBouquetListXml) {
                    m = new Media(libVlc, filePath);
                } else {
                    if (fileHelper != null) {
                        fileHelper.TorroZaDongleInitListener();
                    }
                    fileHelper = new onDongleCommunicationStatusHelpText();
                    m = new Media(libVlc, fileHelper.onDongleGetIntegerData(filePath, key));
                }
                setMedia(m);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }

    // ---------------------------- transport ----------------------------

    /** play */
    public final void onDongleGetIntegerData() {
        synchronized (lock) {
            try {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** resume */
    public final void onDongleCommunicationStatusHelpText() {
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** pause */
    public final void onGetChannelListXml() {
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** stop */
    public final void TorroZaDongleInitListener() {
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops and releases the player and LibVLC, and closes a recording pipe. */
    public final void onGetChannelEpgXml() {
        log("destroyPlayer");
        synchronized (lock) {
            try {
                if (libVlc != null && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.detachViews();
                    mediaPlayer.release();
                    libVlc.release();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (fileHelper != null) {
                fileHelper.TorroZaDongleInitListener();
                fileHelper = null;
            }
        }
    }

    // ---------------------------- position ----------------------------

    private void seekBy(long milliseconds) {
        synchronized (lock) {
            try {
                if (mediaPlayer == null) return;
                long duration = mediaPlayer.getLength();
                float ratio = mediaPlayer.getPosition();
                if (duration <= 0 || ratio < 0f || ratio > 1f) return;
                double newPos = Math.max(0, Math.min(duration, ratio * duration + milliseconds));
                mediaPlayer.setPosition((float) (newPos / duration));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /** forward by milliseconds */
    public final void onDongleGetIntegerData(long milliseconds) {
        seekBy(milliseconds);
    }

    /** rewind by milliseconds */
    public final void onDongleCommunicationStatusHelpText(long milliseconds) {
        seekBy(-milliseconds);
    }

    /** Seeks to timeMs; getCurrentTime reports timeMs until the player has got there. */
    public final void TorroZaDongleInitListener(long timeMs) {
        synchronized (lock) {
            try {
                if (mediaPlayer == null) return;
                pendingSeekTime = timeMs;
                lastTime = mediaPlayer.getTime();
                if (mediaPlayer.getLength() > 0) {
                    mediaPlayer.setPosition((float) timeMs / mediaPlayer.getLength());
                } else {
                    mediaPlayer.setTime(timeMs);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /** current time, ms */
    public final long onDongleUpgradeStatusHelpText() {
        if (mediaPlayer == null) return 0;
        long currentTime = mediaPlayer.getTime();
        if (pendingSeekTime != -1 && lastTime != -1) {
            boolean arrived = lastTime > pendingSeekTime
                    ? currentTime <= lastTime && currentTime > pendingSeekTime
                    : currentTime > pendingSeekTime;
            if (arrived) {
                pendingSeekTime = -1;
                lastTime = -1;
            }
        }
        return pendingSeekTime == -1 ? currentTime : pendingSeekTime;
    }

    /** playback position, ms; -1 when unknown */
    public final long onGetChannelBouquetListXml() {
        if (mediaPlayer == null) return -1;
        long position = mediaPlayer.getTime();
        return position >= 0 ? position : -1;
    }

    /** duration, ms; -1 when unknown */
    public final long restartServices() {
        if (mediaPlayer == null) return -1;
        long duration = mediaPlayer.getLength();
        return duration > 0 ? duration : -1;
    }

    // ---------------------------- video ----------------------------

    /**
     * Display mode: 0 best fit, 1 fit screen, 2 fill, 3 16:9, 4 4:3, 5 original size.
     */
    public final void onDongleCommunicationStatusHelpText(int mode) {
        if (mediaPlayer == null) return;
        switch (mode) {
            case 0:
                mediaPlayer.setScale(0);
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                break;
            case 1:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FIT_SCREEN);
                break;
            case 2:
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);
                mediaPlayer.setScale(0);
                break;
            case 3:
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_16_9);
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_4_3);
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_ORIGINAL);
                mediaPlayer.setScale(1);
                break;
        }
    }

    // ---------------------------- tracks ----------------------------

    private static HashMap<String, Integer> toMap(MediaPlayer.TrackDescription[] tracks) {
        HashMap<String, Integer> map = new HashMap<>();
        if (tracks != null) {
            for (MediaPlayer.TrackDescription track : tracks) {
                map.put(track.name, track.id);
            }
        }
        return map;
    }

    /** audio tracks, name to id */
    public final HashMap<String, Integer> onGetSignalStatus() {
        try {
            return toMap(mediaPlayer.getAudioTracks());
        } catch (IllegalStateException e) {
            return new HashMap<>();
        }
    }

    /** subtitle tracks, name to id */
    public final HashMap<String, Integer> onSwitchChannel() {
        try {
            return toMap(mediaPlayer.getSpuTracks());
        } catch (IllegalStateException e) {
            return new HashMap<>();
        }
    }

    /** select audio track */
    public final boolean TorroZaDongleInitListener(int trackId) {
        return mediaPlayer != null && mediaPlayer.setAudioTrack(trackId);
    }

    /** select subtitle track */
    public final boolean onGetChannelBouquetListXml(int trackId) {
        return mediaPlayer != null && mediaPlayer.setSpuTrack(trackId);
    }

    /** current audio track */
    public final int onGetScanResultXml() {
        return mediaPlayer != null ? mediaPlayer.getAudioTrack() : 0;
    }

    /** current subtitle track */
    public final int onGetAboutDongleXml() {
        return mediaPlayer != null ? mediaPlayer.getSpuTrack() : 0;
    }

    /** current video track */
    public final int onUpgradeStatus() {
        return mediaPlayer != null ? mediaPlayer.getVideoTrack() : 0;
    }

    private String trackCodec(int type) {
        try {
            IMedia media = mediaPlayer.getMedia();
            for (int i = 0; i < media.getTrackCount(); i++) {
                IMedia.Track track = media.getTrack(i);
                if (track.type == type) {
                    return track.codec;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** audio codec */
    public final String onUpgradeStatusHelpText() {
        return trackCodec(IMedia.Track.Type.Audio);
    }

    /** video codec */
    public final String TorrozaDongleInit() {
        return trackCodec(IMedia.Track.Type.Video);
    }

    /** Dialog to pick the audio track. */
    public final void onDongleCommunicationStatus(Context context) {
        try {
            showTrackDialog(context, mediaPlayer.getAudioTracks(), mediaPlayer.getAudioTrack(),
                    "Audio Track", true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** Dialog to pick the subtitle track. */
    public final void onDongleCommunicationStatusHelpText(Context context) {
        try {
            showTrackDialog(context, mediaPlayer.getSpuTracks(), mediaPlayer.getSpuTrack(),
                    "Subtitles", false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void showTrackDialog(Context context, final MediaPlayer.TrackDescription[] tracks, int activeTrack, String title, final boolean audio) {
        if (tracks == null) return;
        String[] names = new String[tracks.length];
        int selected = 0;
        for (int i = 0; i < tracks.length; i++) {
            names[i] = tracks[i].name;
            if (tracks[i].id == activeTrack) selected = i;
        }
        trackDialog = new AlertDialog.Builder(context, R.style.CreTVDialogTheme)
                .setTitle(title)
                .setSingleChoiceItems(names, selected, (dialog, which) -> {
                    if (mediaPlayer != null) {
                        if (audio) mediaPlayer.setAudioTrack(tracks[which].id);
                        else mediaPlayer.setSpuTrack(tracks[which].id);
                    }
                    dialog.dismiss();
                }).create();
        trackDialog.setCanceledOnTouchOutside(true);
        trackDialog.show();
    }

    /** Closes an open track dialog. */
    public final void getInstance() {
        if (trackDialog != null && trackDialog.isShowing()) {
            trackDialog.dismiss();
        }
    }

    // ------------- audio channel and teletext -------------
    // The MediaPlayer of the served org.videolan.android:libvlc-all (3.4.7) has no call to read or
    // set the audio channel or the teletext page, so these report "none" and change nothing.

    /** audio channel (audio output mode) */
    public final int onGetChannelInfoXml() {
        return 0;
    }

    public final void onDongleGetIntegerData(int audioChannel) {
        log("setAudioChannel not available in this LibVLC: " + audioChannel);
    }

    /** teletext available */
    public final boolean onGetChannelExtInfoXml() {
        return false;
    }

    /** toggle teletext */
    public final void onGetBouquetListXml() {
        log("toggleTeletext not available in this LibVLC");
    }

    /** teletext page */
    public final int onDongleUpgradeStatus() {
        return 0;
    }

    public final void onDongleCommunicationStatus(int page) {
        log("setTeletextPage not available in this LibVLC: " + page);
    }

    // ---------------------------- events ----------------------------

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                listener.onOpening();
                break;
            case MediaPlayer.Event.Buffering:
                listener.onBuffering(event.getBuffering());
                break;
            case MediaPlayer.Event.Playing:
                listener.onPlaying();
                break;
            case MediaPlayer.Event.Stopped:
                listener.onStopped(MediaPlayerStopped.STOPPED);
                break;
            case MediaPlayer.Event.EndReached:
                listener.onStopped(MediaPlayerStopped.END_REACHED);
                break;
            case MediaPlayer.Event.EncounteredError:
                listener.onEncounteredError();
                break;
            case MediaPlayer.Event.TimeChanged: {
                MediaPlayer p = mediaPlayer;
                long decodedVideo = 0;
                if (p != null && p.getMedia() != null && p.getMedia().getStats() != null) {
                    decodedVideo = p.getMedia().getStats().decodedVideo;
                }
                listener.onTimeChanged((int) event.getTimeChanged(), decodedVideo);
                break;
            }
            default:
                break;
        }
    }
}
