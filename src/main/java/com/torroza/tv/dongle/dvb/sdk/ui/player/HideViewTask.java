package com.torroza.tv.dongle.dvb.sdk.ui.player;

/**
 * Sets extraOsdScrollText to INVISIBLE (4), so it keeps its layout space.
 */
final class HideViewTask implements Runnable {
    private TiViConVideoPlayerView playerView;

    HideViewTask(TiViConVideoPlayerView view) {
        this.playerView = view;
    }

    @Override
    public final void run() {
        this.playerView.extraOsdScrollText.setVisibility(4);
    }
}
