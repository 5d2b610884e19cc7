/*
 * Plays a recorded file full screen. onCreate reads the "recording" parcelable and the
 * "fileLocation" string from the intent extras, wires the infobar buttons, the player view
 * listener and the seek bar, and then asks the dongle singleton to play the file. One Handler runs
 * both the one-second loop that refreshes the seek bar and the 7-second auto-hide of the infobar.
 * Player callbacks keep the play/pause buttons in step and set the seek bar range once playback
 * starts. onStart registers a dongle listener that leaves the screen on listed communication
 * failures, and onStop releases the player and leaves, so the screen does not survive going to the
 * background.
 */
package com.android.tv.torroza.ui.player;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerViewListener;

public class VlcFileVideoPlayerActivity extends FragmentActivity {

    public static final String   TAG = "VlcFileVideoPlayerActivity";
    /**
     * With this false, the private Log helper prints nothing.
     */
    private static final boolean DEBUG = false;

    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private LinearLayout infobarLayout;
    private SeekBar seekBar;
    private ImageButton playButton, pauseButton, rewindButton, forwardButton;
    private TorrozaDongleInit dongleObject;
    private TextView currentTime, totalTime, recTitleTextView;

    /**
     * Kept in a field so onDestroy can remove the repeating refresh loop from the handler.
     */
    private Runnable updateTimeTask;
    /**
     * Created during field initialisation on the thread that builds the activity, so the refresh
     * loop and the auto-hide both run on that thread's looper.
     */
    private final Handler seekbarHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks(hideRunnable) can cancel a pending hide before
     * it runs.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (infobarLayout.getVisibility() == View.VISIBLE) {
                infobarLayout.setVisibility(View.GONE);
            }
        }
    };
    private Recording mRecordedMovie;
    private String fileLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Fetched here so onCreate can use it, and fetched again in onStart.
            dongleObject = TorrozaDongleInit.getInstance(this);
            setContentView(R.layout.activity_file_video_player);

            playButton = findViewById(R.id.play_ImageButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Swaps the buttons at once, before the player reports onPlaying, and
                        // restarts the hide timer.
                        scheduleAutoHide();
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        tiViConVideoPlayerView.recPlay();
                    } catch (Exception e) {
                        showErrorDialog("Error starting playback: " + e.getMessage());
                    }
                }
            });

            // Initialize pause button
            pauseButton = findViewById(R.id.pause_ImageButton);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        tiViConVideoPlayerView.pausePlayer();
                        // Cancels the pending auto-hide so the infobar stays on screen while
                        // playback is paused.
                        seekbarHandler.removeCallbacks(hideRunnable);
                    } catch (Exception e) {
                        showErrorDialog("Error pausing playback: " + e.getMessage());
                    }
                }
            });

            rewindButton = findViewById(R.id.rewind_ImageButton);
            rewindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from the seek is dropped silently here and in the forward
                        // handler, with no dialog.
                        tiViConVideoPlayerView.rewind(20);
                    } catch (Exception e) { }
                }
            });

            forwardButton = findViewById(R.id.forward_ImageButton);
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        tiViConVideoPlayerView.forward(20);
                    } catch (Exception e) { }
                }
            });

            // Initialize UI components
            infobarLayout = findViewById(R.id.infobar_layout);
            recTitleTextView = findViewById(R.id.title_textView);

            // Get recorded movie from intent
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mRecordedMovie = extras.getParcelable("recording");
                fileLocation = extras.getString("fileLocation");
            }

            // On this early return the player view, seek bar and time views stay null.
            // releasePlayer checks the view for that reason, and infobarLayout is already set for
            // onKeyDown.
            if (mRecordedMovie == null) {
                this.showErrorDialog("Recorded movie data is missing.");
                return;
            }

            recTitleTextView.setText(mRecordedMovie.getRecDate() + " - " + mRecordedMovie.getRecChannelName() + " - " + mRecordedMovie.getRecTitle() + " - ");

            tiViConVideoPlayerView = findViewById(R.id.videoView);
            tiViConVideoPlayerView.initView();
            tiViConVideoPlayerView.setTiViConVideoPlayerListener(new TiViConVideoPlayerViewListener() {
                @Override
                public void onPlaying() {
                    Log("onPlaying");
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    scheduleAutoHide();
                    // The duration is cast to int and becomes both the seek bar maximum and,
                    // through formatTime, the displayed total. This assumes the player reports it
                    // in milliseconds.
                    int duration = (int) tiViConVideoPlayerView.getDuration();
                    seekBar.setMax(duration);
                    totalTime.setText(formatTime(duration));
                }

                @Override
                public void onPaused() {
                    Log("onPaused");
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }

                @Override
                public void onStopped() {
                    Log("onStopped");
                    infobarLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    showPlaybackFinishDialog();
                }

                @Override
                public void onDestroyed() {
                    Log("onDestroyed");
                }

                @Override
                public void onEncounteredError() {}

                @Override
                public void onTimeChanged(long timeChanged) {}

                @Override
                public void onBuffering(int newCache) {}

                @Override
                public void onEndReached() {}
            });

            // These are assigned before initPlayerLib and playDVRFile, so onPlaying and the
            // refresh loop find them set.
            currentTime = findViewById(R.id.currentTime);
            totalTime = findViewById(R.id.totalTime);
            seekBar = findViewById(R.id.seekBar);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. setProgress calls from the refresh loop, and
                    // the one just below, arrive with fromUser false and are ignored.
                    if (fromUser) {
                        long totalDuration = tiViConVideoPlayerView.getDuration();
                        float seekPositionPercent = (float) progress / seekBar.getMax();
                        int newPosition = (int) (seekPositionPercent * totalDuration);

                        // Maps the bar position to a player position and rounds it down to a
                        // multiple of 10. Once onPlaying has set max equal to the duration,
                        // progress 123457 gives about 123457 (float precision), which becomes
                        // 123450, and the thumb snaps back to match.
                        newPosition = (newPosition / 10) * 10;
                        progress = (int) ((newPosition / (float) totalDuration) * seekBar.getMax());
                        seekBar.setProgress(progress);
                        tiViConVideoPlayerView.setPosition(newPosition);
                        Log("Seek position (rounded to 10s): " + newPosition + " seconds");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log("User started tracking");
                    // Pauses while the thumb is dragged. onStopTrackingTouch always resumes with
                    // recPlay, even if playback was paused before the drag.
                    tiViConVideoPlayerView.pausePlayer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log("User stopped tracking");
                    tiViConVideoPlayerView.recPlay();
                }
            });

            // Runs after the listener and views are wired and before playback is requested.
            tiViConVideoPlayerView.initPlayerLib();

            playDVRFile(fileLocation);

            // Starts the one-second refresh, which keeps posting itself until onDestroy removes
            // it.
            updateSeekBar();
        } catch (Exception e) {
            // Any setup failure ends in a dialog whose Close button finishes the activity.
            showErrorDialog("An unexpected error occurred: " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown keyCode: " + keyCode);
        // Both handled keys still reach super.onKeyDown, except BACK while the infobar is visible,
        // which is consumed and only hides the bar.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                toggleInfobar();
                break;

            case KeyEvent.KEYCODE_BACK:
                if (infobarLayout.getVisibility() == View.VISIBLE) {
                    infobarLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    super.onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateSeekBar() {
        updateTimeTask = new Runnable() {
            @Override
            public void run() {
                Log("updateSeekBar");
                // Reads the position in the same units as the seek bar maximum, so the thumb and
                // the time label move together.
                int currentPosition = (int) tiViConVideoPlayerView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                currentTime.setText(formatTime(currentPosition));
                seekbarHandler.postDelayed(this, 1000);
            }
        };
        seekbarHandler.post(updateTimeTask);
    }

    /**
     * Hours are not wrapped and are shown only when non-zero: 3725000 gives "01:02:05" and 65000
     * gives "01:05".
     */
    private String formatTime(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int hours = (int) (milliseconds / (1000 * 60 * 60));

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private void showErrorDialog(String message) {
        // Posted through runOnUiThread so it can be called from any thread. The dialog cannot be
        // cancelled, so Close, which finishes the activity, is the only way out.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> finish())
                .show());
    }

    private void showPlaybackFinishDialog() {
        // Skips the dialog when the activity is already finishing. "Yes" replays the same
        // fileLocation, and "No" finishes.
        if (!isFinishing()) {
            runOnUiThread(() -> new AlertDialog.Builder(this)
                    .setTitle("Information")
                    .setMessage("Movie has ended. Would you like to play again?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        playDVRFile(fileLocation);
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        finish();
                    })
                    .show());
        }
    }

    private void toggleInfobar() {
        if (infobarLayout.getVisibility() == View.VISIBLE) {
            infobarLayout.setVisibility(View.GONE);
            // Hiding by hand also cancels a pending auto-hide. Showing restarts the 7-second
            // timer.
            seekbarHandler.removeCallbacks(hideRunnable);
        } else {
            infobarLayout.setVisibility(View.VISIBLE);
            scheduleAutoHide();
        }
    }

    private void scheduleAutoHide() {
        // Removing first makes repeated calls restart a single 7000 ms timer instead of queuing
        // several. A click at 0 s and another at 5 s hide the bar at 12 s.
        seekbarHandler.removeCallbacks(hideRunnable);
        seekbarHandler.postDelayed(hideRunnable, 7000);
    }

    private void releasePlayer() {
        Log("releasePlayer");
        // The player view is not set up when onCreate bailed out early
        if (tiViConVideoPlayerView != null) {
            tiViConVideoPlayerView.stopPlayer();
            tiViConVideoPlayerView.destroyView();
        }
        // Runs whether or not the view was set up. This relies on dongleObject, which onCreate
        // assigns before anything that can fail.
        dongleObject.destroyPlayer();
    }

    private void playDVRFile(String fileLocation) {
        // Logs the field, while the parameter is what gets played. Both call sites pass the field,
        // so they match.
        Log("playDVRFile : " + this.fileLocation);
        tiViConVideoPlayerView.setVisibility(View.VISIBLE);
        // The player type is set on the view before the dongle object is asked to start the file.
        tiViConVideoPlayerView.setPlayerType(4);
        dongleObject.playDVRFile(fileLocation);
    }

    @Override
    protected void onStart() {
        Log("===== onStart");
        dongleObject = TorrozaDongleInit.getInstance(this);
        // Registered before super.onStart on every start. The channel switch callback restarts the
        // view's player.
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {
            @Override
            public void onSwitchChannel(String channelID) {
                tiViConVideoPlayerView.startPlayer();
            }

            @Override
            public void onGetChannelListXml(String channelList) {}

            @Override
            public void onGetBouquetListXml(String bouquetList) {}

            @Override
            public void onGetChannelBouquetListXml(String channelBouquetList) {}

            @Override
            public void onUpgradeStatusHelpText(String upgradeStatusHelpText) {}

            @Override
            public void onDongleUpgradeStatusHelpText(String upgradeStatusHelpText) {}

            @Override
            public void onUpgradeStatus(String upgradeStatus, String upgradeStatusHelpText) {}

            @Override
            public void onDongleUpgradeStatus(String upgradeStatus) {}

            @Override
            public void onDongleCommunicationStatus(String commStatus) {}

            @Override
            public void onDongleGetIntegerData(String commStatus, int progress, String helpText) {}

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] commStatus) {}

            @Override
            public void onDongleCommunicationStatusHelpText(String commStatusHelpText) {
                // Only these failure messages end playback. Any other help text is ignored.
                switch (commStatusHelpText) {
                    case "MSG_COMMUNICATION_FAILED":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_ROOT":
                    case "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED":
                    case "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO":
                    case "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG":
                    case "MSG_COMMUNICATION_FAILED_HDCP_VERSION":
                    case "COMMUNICATION_PERMISSION_ERROR":
                        stopAndExit();
                        break;
                }
            }

            @Override
            public void onGetChannelInfoXml(String channelInfo) {}

            @Override
            public void onGetChannelEpgXml(String epgInfo) {
                Log("epgXml " + epgInfo);
            }

            @Override
            public void onGetChannelExtInfoXml(String extInfo) {}

            @Override
            public void onGetScanResultXml(String scanResult, String progress) {}

            @Override
            public void onGetSignalStatus(String status) {}

            @Override
            public void onGetAboutDongleXml(String aboutInfo) {}
        });
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log("===== onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log("===== onStop");
        super.onStop();
        // Releases the player and then leaves the screen, so coming back requires a fresh launch.
        releasePlayer();
        stopAndExit();
    }

    private void stopAndExit() {
        Log("stopAndExit");
        // Calls onBackPressed from the superclass directly. By default that finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log("===== onDestroy");
        super.onDestroy();
        // Stops the refresh loop, which would otherwise keep reposting itself after the activity
        // is gone.
        seekbarHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * Shadows the android.util.Log class name inside this class and writes at error level only
     * when DEBUG is true, printing "null" for a null message.
     */
    private void Log(String msg) {
        if (DEBUG) {
            Log.e(TAG, (msg == null) ? "null" : msg);
        }
    }
}
