/*
 * Callback that receives the channel-list text when MultiCastChannelListDownload finishes, or an
 * empty string if the download failed.
 */
package com.android.tv.torroza.ui.scan.iptv;

public interface MultiCastTaskInterface {
    void onDownloadIPTVChListTaskCompleted(String fileContents);
}
