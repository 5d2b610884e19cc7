/*
 * Stand-in for the YouTube stream extractor library (android-youtubeExtractor), which no registry
 * serves. It reads the video watch page, takes the player response embedded in it and returns the
 * streams that carry a plain URL, keyed by itag, with the video title. Streams whose URL is
 * ciphered (they need the site player script to be run) are left out. Only what the app calls.
 */
package com.android.tv.torroza.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the streams of one video off the main thread; onExtractionComplete gets them on the
 * main thread, or null (with null meta) when the link or the page can't be read.
 */
public abstract class YouTubeExtractor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final Pattern patYouTubePageLink =
            Pattern.compile("(http|https)://(www\\.|m\\.|)youtube\\.com/watch\\?(.*&)?v=([^&#? ]+)");
    private static final Pattern patYouTubeShortLink =
            Pattern.compile("(http|https)://(www\\.|)(youtu\\.be|youtube\\.com/embed|youtube\\.com/shorts)/([^&#? ]+)");
    private static final Pattern patVideoId = Pattern.compile("[a-zA-Z0-9_-]{11}");

    private static final String PLAYER_RESPONSE_MARK = "ytInitialPlayerResponse";
    private static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoMeta videoMeta;

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * Starts extracting the streams of a watch, short or embed link, or of a bare video id.
     */
    public void extract(String youtubeLink) {
        executor.execute(() -> {
            SparseArray<YtFile> files = null;
            try {
                String videoId = getVideoId(youtubeLink);
                if (videoId != null) {
                    files = getStreams(videoId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                files = null;
            }
            final SparseArray<YtFile> result = files;
            final VideoMeta meta = result != null ? videoMeta : null;
            mainHandler.post(() -> onExtractionComplete(result, meta));
        });
    }

    private static String getVideoId(String link) {
        if (link == null) {
            return null;
        }
        Matcher mat = patYouTubePageLink.matcher(link);
        if (mat.find()) {
            return mat.group(4);
        }
        mat = patYouTubeShortLink.matcher(link);
        if (mat.find()) {
            return mat.group(4);
        }
        if (patVideoId.matcher(link).matches()) {
            return link;
        }
        return null;
    }

    private SparseArray<YtFile> getStreams(String videoId) throws Exception {
        String page = download("https://www.youtube.com/watch?v=" + videoId);
        String json = findPlayerResponse(page);
        if (json == null) {
            return null;
        }
        JSONObject response = new JSONObject(json);

        JSONObject details = response.optJSONObject("videoDetails");
        videoMeta = new VideoMeta(details != null ? details.optString("title", "") : "");

        JSONObject streamingData = response.optJSONObject("streamingData");
        if (streamingData == null) {
            return null;
        }
        SparseArray<YtFile> files = new SparseArray<>();
        addFormats(files, streamingData.optJSONArray("formats"));
        addFormats(files, streamingData.optJSONArray("adaptiveFormats"));
        return files.size() > 0 ? files : null;
    }

    private static void addFormats(SparseArray<YtFile> files, JSONArray formats) {
        if (formats == null) {
            return;
        }
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format == null || !format.has("url")) {
                continue;
            }
            int itag = format.optInt("itag", -1);
            int height = format.optInt("height", -1);
            files.put(itag, new YtFile(new Format(height), format.optString("url")));
        }
    }

    /**
     * The JSON object assigned to ytInitialPlayerResponse in the page, cut out by matching its
     * braces (braces inside strings don't count).
     */
    private static String findPlayerResponse(String page) {
        int mark = page.indexOf(PLAYER_RESPONSE_MARK);
        if (mark < 0) {
            return null;
        }
        int start = page.indexOf('{', mark);
        if (start < 0) {
            return null;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < page.length(); i++) {
            char c = page.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return page.substring(start, i + 1);
                }
            }
        }
        return null;
    }

    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
