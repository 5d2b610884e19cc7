/*
 * Stand-in for libVLC's IMedia (see org.videolan.libvlc.LibVLC): a media's tracks and decoding statistics.
 */
package org.videolan.libvlc.interfaces;

public interface IMedia {
    int getTrackCount();

    /** The track at index, or null when the media has none there. */
    Track getTrack(int index);

    Stats getStats();

    /** Gives back a media that the player handed out. */
    void release();

    class Track {
        /** The elementary stream's id, as in the player's track descriptions. */
        public int id;
        public int type;
        public String codec;

        public static class Type {
            public static final int Audio = 0;
        }
    }

    class Stats {
        /** Video frames decoded so far. */
        public int decodedVideo;
        /** Bit rate of the demuxed input. */
        public float demuxBitrate;
    }
}
