/*
 * Stand-in for the YouTube stream extractor library (android-youtubeExtractor), which no registry
 * serves. It reads the video watch page, takes the player response embedded in it and returns the
 * streams that carry a plain URL, keyed by itag, with the video title. Streams whose URL is
 * ciphered (they need the site player script to be run) are left out. Only what the app calls.
 */
package com.android.tv.torroza.youtubeExtractor;

/**
 * One stream of a video: its format and the URL to play it from.
 */
public class YtFile {

    private final Format format;
    private final String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
