/*
 * Stand-in for the YouTube stream extractor library (android-youtubeExtractor), which no registry
 * serves. It reads the video watch page, takes the player response embedded in it and returns the
 * streams that carry a plain URL, keyed by itag, with the video title. Streams whose URL is
 * ciphered (they need the site player script to be run) are left out. Only what the app calls.
 */
package com.android.tv.torroza.youtubeExtractor;

/**
 * What the page tells about the video besides its streams.
 */
public class VideoMeta {

    private final String title;

    VideoMeta(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
