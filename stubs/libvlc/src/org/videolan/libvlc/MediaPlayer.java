/*
 * Stand-in for libVLC's MediaPlayer (see LibVLC). It opens what it is handed (file descriptor, file, URL) on a
 * reader thread and reads it to its end, and reports to the listener, on the main looper, the events a player
 * reports: Opening, then Playing and Buffering 100 once the source is open and gives data, Paused, Stopped,
 * EndReached at the end of the source, EncounteredError when it can't be opened or read, and TimeChanged each
 * second of play. It demuxes, decodes and draws nothing: it lists no tracks unless the media has them, nothing is
 * counted as decoded, the length of what plays is unknown, teletext is unavailable; the audio channel and the
 * teletext page that are set are kept.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.IOException;
import java.io.InputStream;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int MediaChanged = 1;
        public static final int Opening = 2;
        public static final int Buffering = 3;
        public static final int Playing = 4;
        public static final int Paused = 5;
        public static final int Stopped = 6;
        public static final int EndReached = 7;
        public static final int EncounteredError = 8;
        public static final int TimeChanged = 9;
        public static final int Vout = 10;
        public static final int ESAdded = 11;
        public static final int ESDeleted = 12;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }

        /** The track type of an ESAdded or ESDeleted event; the stand-in sends neither. */
        public int getEsChangedType() {
            return -1;
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public enum ScaleType {
        SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL
    }

    private enum State { IDLE, OPENING, PLAYING, PAUSED, STOPPED, ENDED, ERROR }

    private static final long TIME_STEP_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private State state = State.IDLE;
    /** Counts the openings; a reader whose opening is no longer the current one stops. */
    private int opening;
    private long time = -1;
    private long playingSince;
    private int audioChannel;
    private int teletextPage;
    private boolean released;

    private final Runnable timeChanged = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (state != State.PLAYING) {
                    return;
                }
            }
            send(Event.TimeChanged, 0f);
            handler.postDelayed(this, TIME_STEP_MS);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    /** Nothing is drawn, so the views are not touched. */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setVideoTrackEnabled(boolean enabled) {
    }

    public void setVideoScale(ScaleType type) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    /** A new media ends what was playing, without a Stopped event. */
    public synchronized void setMedia(Media media) {
        opening++;
        this.media = media;
        state = State.IDLE;
        time = -1;
        notifyAll();
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void play() {
        if (released || media == null || state == State.OPENING || state == State.PLAYING) {
            return;
        }
        if (state == State.PAUSED) {
            startPlaying();
            notifyAll();
            return;
        }
        final int current = ++opening;
        final Media source = media;
        state = State.OPENING;
        time = 0;
        send(Event.Opening, 0f);
        Thread reader = new Thread(() -> read(source, current), "libvlc stand-in reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void pause() {
        if (state == State.PLAYING) {
            time = getTime();
            state = State.PAUSED;
            send(Event.Paused, 0f);
        }
    }

    public synchronized void stop() {
        if (state != State.IDLE && state != State.STOPPED) {
            opening++;
            state = State.STOPPED;
            time = -1;
            notifyAll();
            send(Event.Stopped, 0f);
        }
    }

    public synchronized boolean isPlaying() {
        return state == State.PLAYING;
    }

    /** Stops without events; the listener hears nothing more. */
    public synchronized void release() {
        opening++;
        released = true;
        state = State.IDLE;
        media = null;
        listener = null;
        notifyAll();
    }

    public synchronized boolean isReleased() {
        return released;
    }

    /** Play time in ms; -1 while nothing is opened. */
    public synchronized long getTime() {
        return state == State.PLAYING ? time + SystemClock.uptimeMillis() - playingSince : time;
    }

    public synchronized void setTime(long time) {
        if (state == State.PLAYING || state == State.PAUSED) {
            this.time = time;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    /** The length of what plays is unknown (0); -1 while nothing is opened. */
    public synchronized long getLength() {
        return opened() ? 0 : -1;
    }

    public synchronized float getPosition() {
        return opened() ? 0f : -1f;
    }

    /** With no known length there is no position to go to. */
    public void setPosition(float position) {
    }

    public synchronized int getAudioChannel() {
        return audioChannel;
    }

    public synchronized void setAudioChannel(int channel) {
        audioChannel = channel;
    }

    public boolean isTeletextEnabled() {
        return false;
    }

    public void toggleTeletextPage() {
    }

    public synchronized int getTeletextPage() {
        return teletextPage;
    }

    public synchronized void setTeletextPage(int page) {
        teletextPage = page;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return tracks();
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return tracks();
    }

    public synchronized TrackDescription[] getVideoTracks() {
        return tracks();
    }

    public synchronized int getAudioTrack() {
        return -1;
    }

    public synchronized int getSpuTrack() {
        return -1;
    }

    public synchronized int getVideoTrack() {
        return -1;
    }

    public synchronized boolean setAudioTrack(int id) {
        return hasTrack(id);
    }

    public synchronized boolean setSpuTrack(int id) {
        return hasTrack(id);
    }

    /** The media's tracks; nothing is demuxed, so a media never has any. */
    private TrackDescription[] tracks() {
        return new TrackDescription[media == null ? 0 : media.getTrackCount()];
    }

    private boolean hasTrack(int id) {
        return media != null && id >= 0 && id < media.getTrackCount();
    }

    private boolean opened() {
        return state == State.OPENING || state == State.PLAYING || state == State.PAUSED;
    }

    private void startPlaying() {
        state = State.PLAYING;
        playingSince = SystemClock.uptimeMillis();
        send(Event.Playing, 0f);
        handler.removeCallbacks(timeChanged);
        handler.postDelayed(timeChanged, TIME_STEP_MS);
    }

    /** Opens the source and reads it to its end, holding while paused; runs on the reader thread. */
    private void read(Media source, int current) {
        InputStream in = null;
        try {
            in = source.open();
            byte[] buffer = new byte[64 * 1024];
            boolean first = true;
            while (true) {
                synchronized (this) {
                    if (first && opening == current) {
                        startPlaying();
                    }
                    while (opening == current && state == State.PAUSED) {
                        wait();
                    }
                    if (opening != current) {
                        return;
                    }
                }
                if (in.read(buffer) < 0) {
                    end(current, State.ENDED, Event.EndReached);
                    return;
                }
                if (first) {
                    first = false;
                    send(Event.Buffering, 100f);
                }
            }
        } catch (IOException | RuntimeException e) {
            end(current, State.ERROR, Event.EncounteredError);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (in != null && source.ownsStream()) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized void end(int current, State end, int event) {
        if (opening == current) {
            time = getTime();
            state = end;
            send(event, 0f);
        }
    }

    /** Hands the event to the listener on the main looper, unless the player is released by then. */
    private void send(int type, float buffering) {
        final Event event = new Event(type, buffering);
        handler.post(() -> {
            EventListener target;
            synchronized (MediaPlayer.this) {
                target = listener;
            }
            if (target != null) {
                target.onEvent(event);
            }
        });
    }
}
