/*
 * Fetches a text document from a URL off the main thread and hands it to a listener. The
 * constructor stores the listener and the URL. doInBackground opens the connection and reads the
 * whole body through convertStreamToString. onPostExecute, which AsyncTask runs on the main
 * thread, passes the text to onDownloadIPTVChListTaskCompleted. A malformed URL or a connection or
 * read failure yields an empty string instead of an exception.
 */
package com.android.tv.torroza.tv2smartMobile.search.iptv;

import android.os.AsyncTask;

import com.android.tv.torroza.ui.scan.iptv.MultiCastTaskInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class MobileMultiCastChannelListDownload extends AsyncTask<Void, Void, String> {
    private final MultiCastTaskInterface postTaskListener;
    private final String serverUrl;
    /**
     * Holds the download result. It stays "" when the URL is malformed or the connection fails,
     * and doInBackground then returns that.
     */
    private String contents = "";

    public MobileMultiCastChannelListDownload(MultiCastTaskInterface listener, String url) {
        this.postTaskListener = listener;
        this.serverUrl = url;
    }

    // Converting InputStream to String
    private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line ends with a single "\n". For
                // example, a body "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Drops any lines already read, so a half-read body is never handed on.
            sb.setLength(0);
        } finally {
            try {
                // Closed even after a read error; in that case "" is returned, as for a
                // failed connection.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            URL url = new URL(serverUrl);
            URLConnection connection = url.openConnection();
            contents = convertStreamToString(connection.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contents;
    }

    @Override
    protected void onPostExecute(String strContents) {
        super.onPostExecute(strContents);
        // With no listener, the downloaded text is simply discarded.
        if (strContents != null && postTaskListener != null) {
            postTaskListener.onDownloadIPTVChListTaskCompleted(strContents);
        }
    }
}
