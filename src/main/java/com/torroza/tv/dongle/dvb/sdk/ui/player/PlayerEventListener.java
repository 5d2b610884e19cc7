/*
 * Receives the VLC player callbacks for one TiViConVideoPlayerView and keeps all playback state in
 * the view's fields, so the counts survive from one event to the next. Buffering drives a
 * watchdog: an incomplete percentage reposts bufferCheck on mainHandler and adds to playCount,
 * which resets the player at 120, while a full buffer cancels it and reapplies the stored audio
 * and subtitle tracks. Video-output events are counted in createPlayerState, and repeated
 * identical time reports count toward a stall reset. Opening, video output and a full buffer each
 * clear playCount and cancel bufferCheck. Several events are also forwarded to the view's
 * listener.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.player;

import android.os.Handler;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.ui.player.c.PlayerCallbacks;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import org.videolan.libvlc.MediaPlayer;

/**
 * Turns player events into state on the view. Every log line here is written only when both static
 * flags, FeatureGates.playerDebugLogEnabled and
 * DongleSwitches.debugEnabled, are true.
 */
final class PlayerEventListener implements PlayerCallbacks {
    /**
     * Every counter and flag this listener changes lives on this view, not in the listener, so the
     * view's other code sees the same values.
     */
    final TiViConVideoPlayerView playerView;

    PlayerEventListener(TiViConVideoPlayerView view) {
        this.playerView = view;
    }

    /**
     * Opening event. It cancels the pending bufferCheck runnable on mainHandler
     * and clears playerStopped and the playCount counter, so a new stream
     * starts its buffering count from zero.
     */
    @Override
    public final void onVlcOpening() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onOpening");
        }
        // Cancelled here so that a check scheduled for the previous stream cannot fire against the
        // one now opening.
        this.playerView.mainHandler.removeCallbacks(this.playerView.bufferCheck);
        this.playerView.playerStopped = false;
        this.playerView.playCount = 0;
    }

    @Override
    public final void onVlcStopped() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onStopped");
        }
        // Only forwarded; playCount, createPlayerState and any pending bufferCheck are left as
        // they are.
        this.playerView.listener.onStopped();
    }

    @Override
    public final void onVlcEsAdded(MediaPlayer.Event event) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onESAdded");
        }
        event.getEsChangedType();
    }

    /**
     * Marks the stream as out (playerStopped true, playbackState 0), stops the buffering watchdog,
     * then counts outputs in createPlayerState; the listener, when set, hears onPlaying on every
     * call, including the ones that reset.
     */
    @Override
    public final void onVlcVout() {
        this.playerView.playerStopped = true;
        this.playerView.playbackState = 0;
        this.playerView.mainHandler.removeCallbacks(this.playerView.bufferCheck);
        this.playerView.playCount = 0;
        // Example: from 0, the first output makes it 1 and does nothing more, the second makes it
        // 2 and schedules the 500 ms resize, and the third makes it 3 and passes the > 2 test, so
        // the player is reset.
        this.playerView.createPlayerState++;
        String s = "Player : Got Video to Out : " + this.playerView.createPlayerState;
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(s);
        }
        if (this.playerView.createPlayerState > 2) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("Player : Got too nay Video Out - RESET PLAYER");
            }
            this.playerView.resetPlayer();
            TiViConVideoPlayerView.access$14900(this.playerView);
        }
        if (this.playerView.createPlayerState == 2) {
            // Second video output: switch the display to fill mode shortly afterwards
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Player : It looks it is SD Stream / 4:3 -> FILL SCREEN");
                    }
                    // The player is read again when the Runnable runs, because it may be null by
                    // the end of the 500 ms delay.
                    if (playerView.player != null) {
                        playerView.player.resizeVideo(3);
                    }
                }
            }, 500L);
        }
        if (this.playerView.listener != null) {
            this.playerView.listener.onPlaying();
        }
    }

    /**
     * Each event sets playbackState to the reported percentage and passes it to the listener, then
     * either arms the watchdog (below 100) or stands it down (exactly 100).
     */
    @Override
    public final void onVlcBuffering(MediaPlayer.Event event) {
        // The float is truncated, not rounded: 99.9 becomes 99, which counts as not full and arms
        // the watchdog again.
        this.playerView.playbackState = (int) event.getBuffering();
        String s = "Player : onBuffering " + this.playerView.playbackState + " %";
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug(s);
        }
        if (this.playerView.listener != null) {
            this.playerView.listener.onBuffering(this.playerView.playbackState);
        }
        if (this.playerView.playbackState != 100) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("Player : onBuffering: NOT FULL");
            }
            // Counts incomplete events since the last clear; they need not be consecutive, only
            // free of any opening, output or full buffer in between.
            this.playerView.playCount++;
            String s1 = "Player : onBuffering: bufferingNumber : " + this.playerView.playCount;
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug(s1);
            }
            // Too many incomplete buffering events in a row: reset the player
            if (this.playerView.playCount == 120) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug("Player : Reset Player");
                }
                // Cleared before resetPlayer so the count starts again from zero, and another 120
                // incomplete events are needed before the next reset.
                this.playerView.playCount = 0;
                this.playerView.resetPlayer();
            }
        }
        if (this.playerView.playbackState == 100) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug("Player : bufferingPercent == 100 - bufferComplete");
            }
            // A full buffer is handled like an output event: the watchdog is cancelled and
            // playCount cleared, so an earlier partial count cannot carry over.
            this.playerView.playerStopped = true;
            this.playerView.playCount = 0;
            this.playerView.mainHandler.removeCallbacks(this.playerView.bufferCheck);
            // -1 means no stored choice; any other stored track is sent to the player again now
            // that the stream is fully buffered.
            if (this.playerView.subtitleTrack != -1) {
                this.playerView.setSubtitleTrack(this.playerView.subtitleTrack);
            }
            if (this.playerView.audioTrack != -1) {
                this.playerView.setAudioTrack(this.playerView.audioTrack);
            }
        } else {
            String s1 = "Player : bufferingPercent == " + this.playerView.playbackState;
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                SdkLog.debug(s1);
            }
            TiViConVideoPlayerView.access$14900(this.playerView);
            // Removing before posting keeps at most one bufferCheck pending, so each incomplete
            // event pushes the deadline further out.
            this.playerView.mainHandler.removeCallbacks(this.playerView.bufferCheck);
            // Delay before bufferCheck runs: 20000 ms when channelType is
            // 2 or 4, 10000 ms when the status value is 184, otherwise 5000 ms. The earlier post
            // is removed first, so only one stays pending. This overwrites any value set elsewhere
            // on every incomplete event.
            if (this.playerView.channelType == 2 || this.playerView.channelType == 4) {
                this.playerView.tunerType = 20000;
            } else if (com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance().getDongleCustomer() == 184) {
                this.playerView.tunerType = 10000;
            } else {
                this.playerView.tunerType = 5000;
            }
            // bufferCheck only runs if no later buffering, opening or output event cancels it
            // within this delay.
            this.playerView.mainHandler.postDelayed(this.playerView.bufferCheck, this.playerView.tunerType);
        }
    }

    @Override
    public final void onVlcEncounteredError() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onEncounteredError");
        }
        // Forwarded only; the buffering watchdog and counters are untouched.
        this.playerView.listener.onEncounteredError();
    }

    @Override
    public final void onVlcEndReached() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onEndReached");
        }
        this.playerView.listener.onEndReached();
    }

    /**
     * Stall check, skipped while mmiDialogShowing or onlyAudioPlay is set. Each
     * report equal to the last time increments automaticScanTime, and the player resets when
     * that count equals surfaceMargin. A different time calls access$13600
     * instead.
     */
    @Override
    public final void onVlcTimeChanged(long l) {
        if (!this.playerView.mmiDialogShowing && !this.playerView.onlyAudioPlay) {
            // Same playback time as last time: count it as a possible stall
            if (this.playerView.manualScanTime == l) {
                this.playerView.automaticScanTime++;
                // Logging starts from the second repeat, but the count itself grows from the
                // first.
                if (this.playerView.automaticScanTime > 1L) {
                    String s = "Player : Seems Video Stuck....reset in " + this.playerView.automaticScanTime + " / " + this.playerView.surfaceMargin;
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug(s);
                    }
                }
                // Equality, not >=, so the reset fires only at that exact count. Example: with
                // automaticScanTime at 0 and surfaceMargin 3, the third consecutive identical time
                // resets the player.
                if (this.playerView.automaticScanTime == this.playerView.surfaceMargin) {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        SdkLog.debug("Player : Seems Video Stuck....Reset...");
                    }
                    TiViConVideoPlayerView.access$13600(this.playerView);
                    this.playerView.resetPlayer();
                }
            } else {
                TiViConVideoPlayerView.access$13600(this.playerView);
            }
            // Stored after the comparison so the next report is compared with this one; it is not
            // updated while either skip flag is set.
            this.playerView.manualScanTime = l;
        }
        // Forwarded on every report, even when the stall check is skipped.
        this.playerView.listener.onTimeChanged(l);
    }

    @Override
    public final void onVlcPlaying() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onPlaying");
        }
    }

    @Override
    public final void onVlcPaused() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            SdkLog.debug("Player : onPaused");
        }
    }
}
