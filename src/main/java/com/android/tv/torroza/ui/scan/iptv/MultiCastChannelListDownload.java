package com.android.tv.torroza.ui.scan.iptv;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the text at serverUrl on a background thread and gives it to the listener on the main
 * thread.
 */
public class MultiCastChannelListDownload extends AsyncTask<Void, Void, String> {

    private final String serverUrl;
    private String contents = "";
    private final MultiCastTaskInterface postTaskListener;

    public MultiCastChannelListDownload(MultiCastTaskInterface postTaskListener, String serverUrl) {
        this.postTaskListener = postTaskListener;
        this.serverUrl = serverUrl;
    }

    /**
     * Decodes as UTF-8, line by line, adding "\n" after each line. CRLF endings therefore become
     * LF, and the result always ends with a newline unless it is empty. A read error discards the
     * text read so far and yields an empty string, and the stream is closed either way.
     */
    private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader read = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line_str;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((line_str = read.readLine()) != null) {
                stringBuilder.append(line_str).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            stringBuilder.setLength(0);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected String doInBackground(Void... urlsTS) {
        try {
            URL url = new URL(serverUrl);
            URLConnection urlConnection = url.openConnection();
            // Connecting and each read are limited, to 4000 ms.
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(4000);
            InputStream inputStream = urlConnection.getInputStream();
            contents = convertStreamToString(inputStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On any failure, contents stays "", so the listener gets an empty
        // string rather than null.
        return contents;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // doInBackground never returns null, so the listener is skipped only when none was given.
        if (result != null && postTaskListener != null){
            postTaskListener.onDownloadIPTVChListTaskCompleted(result);
        }
    }
}
