/*
 * Stand-in for libVLC's Media (see LibVLC): what the player is handed to play, a file descriptor, a URI or a
 * path. The player opens it when it plays. Nothing is demuxed or decoded, so a media lists no tracks and its
 * statistics stay at zero.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Media implements IMedia {
    private final FileDescriptor fd;
    private final Uri uri;
    private final Stats stats = new Stats();

    public Media(LibVLC libVLC, FileDescriptor fd) {
        this.fd = fd;
        this.uri = null;
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.fd = null;
        this.uri = uri;
    }

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    /** Hardware decoding has no decoder to steer here. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** Per-media options (caching, decoder) have nothing to steer here. */
    public void addOption(String option) {
    }

    /** The player opens its own stream from the media, so there is nothing to free. */
    @Override
    public void release() {
    }

    /**
     * Opens the media for reading: a file descriptor as it is (the caller keeps it and closes it), a file:
     * URI or path from the file system, other URIs through java.net.URL (http, https, ftp); a scheme that
     * has no handler here (udp, rtp, rtsp, rtmp…) fails with an IOException.
     */
    InputStream open() throws IOException {
        if (fd != null) {
            if (!fd.valid()) {
                throw new IOException("invalid file descriptor");
            }
            return new FileInputStream(fd);
        }
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return new URL(uri.toString()).openStream();
    }

    /** A stream opened from a file descriptor is the caller's to close. */
    boolean ownsStream() {
        return fd == null;
    }

    @Override
    public int getTrackCount() {
        return 0;
    }

    @Override
    public Track getTrack(int index) {
        return null;
    }

    @Override
    public Stats getStats() {
        return stats;
    }
}
