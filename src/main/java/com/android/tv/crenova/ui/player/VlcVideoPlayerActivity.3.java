package com.android.tv.crenova.ui.player;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.android.tv.crenova.R;
import com.android.tv.crenova.TiViConConnectApp;
import com.android.tv.crenova.models.ChInfoDataModel;
import com.android.tv.crenova.models.DongleSessionInfo;
import com.android.tv.crenova.ui.BaseFragmentActivity;
import com.android.tv.crenova.ui.channels.model.ChannelCard;
import com.android.tv.crenova.ui.channels.tv.ChannelListActivity;
import com.android.tv.crenova.ui.epg.EpgGridActivity;
import com.android.tv.crenova.ui.epg.ServiceModels.Program;
import com.android.tv.crenova.ui.epg.SingleEpgListActivity;
import com.android.tv.crenova.utils.AppSettings;
import com.android.tv.crenova.utils.ChannelListManager;
import com.android.tv.crenova.utils.ChannelListUpdaterInterface;
import com.android.tv.crenova.utils.TimeUtils;
import com.android.tv.crenova.utils.USBUtils;
import com.android.tv.crenova.utils.Utils;
import com.android.tv.crenova.utils.XMLParsers;
import com.android.tv.crenova.wms.GetCustomizationDataInterface;
import com.android.tv.crenova.wms.models.commandsModels.Commands;
import com.android.tv.crenova.wms.models.statisticModels.ChannelStat;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.google.android.exoplayer2.SimpleExoPlayer;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {
    public static TorrozaDongleInit dongleObject;
    private String currentChListType;
    private int currentChProgIdx;
    private final DongleSessionInfo mDongleSessionInfo;
    private CountDownTimer countDownTimer;
    private final XMLParsers mXmlParsers;
    private static ChannelStat channelStat;
    private final ArrayList<ChannelStat> channelStatistic;
    private ChInfoDataModel mChInfoDataModel;
    private Handler handlerPrepareMetaFile;
    private Runnable prepareMetaFileRunnable;
    private String recordingFileLocationWithName;
    private Handler handlerStartRec;
    private Runnable startRecordingRunnable;
    private ImageView recImageButton;
    private boolean isAppOpenedFromAggregator;
    private ChannelListManager mChannelListManager;
    private ArrayList<ChannelCard> mChannelList;
    private ChannelCard currentChannel;
    private int indexToChannelSwitch;
    private LinearLayout linSkip;
    private Program currentProgram;
    private Handler handlerStopRec;
    private Runnable stopRecordingRunnable;
    private boolean doubleBackToExitPressedOnce;
    private ConstraintLayout consLayoutMobilePlaybackInfo;
    private ConstraintLayout consLayoutPlaybackInfo;
    private android.app.AlertDialog currentAlertDialog;
    private TextView agcHelpTextView;
    private TextView snrHelpTextView;
    private ProgressBar snrProgressBar;
    private TextView snrTextView;
    private ProgressBar agcProgressBar;
    private TextView agcTextView;
    private TextView bufferingTextView;
    private ProgressBar bufferingProgressBar;
    private ExecutorService advertExecutorService;
    private SimpleExoPlayer player;
    private AppSettings mAppSettings;
    Context context;

    /**
     * Writes "key = value" lines to a file named after the recording with ".meta" appended, for
     * example "rec.ts" becomes "rec.ts.meta". Any exception is printed and returns false, and the
     * caller logs only on success.
     */
    private boolean prepareMetaRecordingFile() {
        try {
            String evtLongDescription = "";
            String startTime = "";
            String stopTime = "";
            String recordingFileLocationWithNameMeta = recordingFileLocationWithName + ".meta";

            if (mAppSettings.getStbMode().equals("MODE_SAT")) {
                // In satellite mode, the long description comes from the extended info XML of the
                // present event on the current channel.
                evtLongDescription = mXmlParsers.parseExtChInfoXML(dongleObject.getChannelExtendedInfoXmlString(mChInfoDataModel.getEvt_p_Id(), currentChannel.getProgIdx())).getLongDescription();
                // Date and time are joined with a space, then converted from UTC to local time.
                // The stop time is derived as start plus event duration.
                startTime = TimeUtils.utcDateTimeStringToLocalTimeZoneString(mChInfoDataModel.getEvt_p_date() + " " + mChInfoDataModel.getEvt_p_time());
                stopTime = TimeUtils.getEndTime(startTime, mChInfoDataModel.getEvt_p_dur());

            } else {
                if (currentProgram != null) {
                    evtLongDescription = currentProgram.getDescription();
                    // intValue() gives seconds as an int, and the 1000L literal makes the product
                    // a long, so it cannot overflow int. For example, 1700000000 s becomes
                    // 1700000000000 ms.
                    long startUnixTimestamp = currentProgram.getStartTime().intValue() * 1000L; // Convert seconds to milliseconds
                    long endUnixTimestamp = currentProgram.getEndTime().intValue() * 1000L;   // Convert seconds to milliseconds

                    // The pattern follows the device clock setting, so the same moment prints as
                    // "21:05" or "9:05 PM".
                    String startTimeString = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a";
                    startTime = TimeUtils.utcMillisToLocalString(startTimeString, startUnixTimestamp);

                    String endTimeString = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a";
                    stopTime = TimeUtils.utcMillisToLocalString(endTimeString, endUnixTimestamp);
                }
            }

            String evtDescription;
            if (mAppSettings.getStbMode().equals("MODE_SAT")) {
                evtDescription = mChInfoDataModel.getEvt_p_des();
            } else {
                evtDescription = currentProgram.getTitle();
            }

            // Recording time in whole seconds. For example, 1700000000123 ms is written as
            // "1700000000".
            String recordedAt = String.valueOf(System.currentTimeMillis() / 1000);
            String uuid = Utils.generateUUID();

            String metaContent = "channel = " + currentChannel.getChName() + "\n" +
                    "name = " + currentChannel.getChName() + "\n" +
                    "title = " + evtDescription + "\n" +
                    "desc = " + evtLongDescription + "\n" +
                    "uuid = " + uuid + "\n" +
                    "start = " + startTime + "\n" +
                    "stop = " + stopTime + "\n" +
                    "recorded_at = " + recordedAt + "\n";

            // FileWriter replaces any existing file, and try-with-resources closes it even if
            // write throws.
            try (FileWriter writer = new FileWriter(recordingFileLocationWithNameMeta)) {
                writer.write(metaContent);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Command names must match exactly. Unknown commands are logged and otherwise ignored.
     */
    private void handleExeCommands(Commands.Command command) {
        Log("handleExeCommands : " + command.toString());

        switch (command.getCommand()) {
            case "START_PLAYBACK":
                handleStartPlayback(command);
                break;
            case "STOP_PLAYBACK":
                handleStopPlayback(command);
                break;
            case "BLOCK_PLAYBACK":
                handleBlockPlayback(command);
                break;
            case "ALLOW_PLAYBACK":
                handleAllowPlayback(command);
                break;
            case "CH_UP":
                handleChannelUp(command);
                break;
            case "CH_DOWN":
                handleChannelDown(command);
                break;
            case "FORCE_CH_SWITCH":
                handleForceChannelSwitch(command);
                break;
            case "FORCE_RECORD_EVENT":
                handleForceRecordEventStart(command);
                break;
            case "FORCE_RECORD_EVENT_STOP":
                handleForceRecordEventStop(command);
                break;
            default:
                break;
        }
    }

    /**
     * If a recording is already running, this only shows a toast. Otherwise it switches first, so
     * the delayed start in startRecording records the new channel.
     */
    private void handleForceRecordEventStart(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_RECORD_EVENT_START");

        if (command != null) {
            if (dongleObject.isRecording()) {
                Toast.makeText(this, getString(R.string.string_app_vlc_video_player_activity_recording_in_progress), Toast.LENGTH_LONG).show();
            } else {
                // First, switch to the specified channel
                ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
                // Channels are compared by service id, so a command for the channel already
                // playing skips the switch but still records.
                if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                    indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                    switchChannel(indexToChannelSwitch);
                } else {
                    Log("Channel to switch is null or current channel is null. Skipping channel switch.");
                }

                // Then, start recording
                startRecording();
            }
        }
    }

    private void handleForceRecordEventStop(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_RECORD_EVENT_STOP");

        // Acts only while the dongle reports recording.
        if (dongleObject.isRecording()) {
            stopRecording();
        }
    }

    private void handleStartPlayback(Commands.Command command) {
        Log("CMD_PLAYER_START_PLAYBACK");
        if (command != null) {
            ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
            if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                switchChannel(indexToChannelSwitch);
            } else {
                Log("Channel to switch is null or current channel is null. Skipping channel switch.");
            }
        }
    }

    private void handleAllowPlayback(Commands.Command command) {
        Log("CMD_PLAYER_ALLOW_PLAYBACK");
        // Unlike blocking, this does not compare the service id with the current channel.
        if (command.getPayload() != null) {
            hidePopupTextWindow();
            startPlayChannel();
        }
    }

    private void handleBlockPlayback(Commands.Command command) {
        Log("CMD_PLAYER_BLOCK_PLAYBACK");
        // Only the channel currently playing is blocked, and currentChannel must be non-null here.
        if (command.getPayload() != null && currentChannel.getsId() == command.getPayload().getServiceId()) {
            stopPlay();
            showPopupTextWindow("Sorry, that channel is not available right now. Please try again later.");
        }
    }

    private void handleStopPlayback(Commands.Command command) {
        Log("CMD_PLAYER_START_PLAYBACK_STOP");
        // The flag is set before onBackPressed is called, so the back handler reads it as true on
        // this single call.
        doubleBackToExitPressedOnce = true;
        onBackPressed();
    }

    private void handleChannelUp(Commands.Command command) {
        Log("CMD_PLAYER_CH_UP");
        switchChannelUp();
    }

    private void handleChannelDown(Commands.Command command) {
        Log("CMD_PLAYER_CH_DOWN");
        switchChannelDown();
    }

    private void handleForceChannelSwitch(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_CH_SWITCH");
        if (command != null) {
            ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
            if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                switchChannel(indexToChannelSwitch);
            } else {
                Log("Channel to switch is null or current channel is null. Skipping channel switch.");
            }
        }
    }


    /**
     * Hiding uses the view's window token, which requires the view to be attached to a window.
     */
    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (visible)
            imm.showSoftInput(view, 0);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Recording is checked and started 5 s after the call, on the main looper, which gives a
     * channel switch issued just before it time to take effect. The checks run in a fixed order
     * (free space, storage present, read/write), and each failure shows its own toast and starts
     * nothing.
     */
    private void startRecording() {
        Handler handlerStartRec = new Handler(Looper.getMainLooper());
        handlerStartRec.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dongleObject.isRecording()) {
                    Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_recording_in_progress), Toast.LENGTH_LONG).show();
                } else {
                    if (USBUtils.checkFreeSpace(USBUtils.getDVRUsbStickMountPoint())) {
                        if (USBUtils.isDVRStoragePresent()) {
                            if (USBUtils.checkIfReadWrite(USBUtils.getDVRUsbStickMountPoint())) {

                                // The dongle starts recording only after the recording file has
                                // been prepared. If preparing fails, nothing is started and no
                                // message is shown.
                                if (prepareRecordingFile()) {
                                    dongleObject.enableRecording(true);
                                    Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_recording_started), Toast.LENGTH_SHORT).show();
                                    recImageButton.setVisibility(View.VISIBLE);
                                    // new Handler() binds to the main looper, because this code
                                    // runs inside a main-looper callback.
                                    handlerPrepareMetaFile = new Handler();
                                    prepareMetaFileRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            showChannelBannerInfo();
                                            if (prepareMetaRecordingFile()) {
                                                Log("Metadata for Recording saved successfully");
                                            }
                                        }
                                    };
                                    // The .meta file is written 30 s (30000 ms) after recording
                                    // begins, with the banner info shown first. If recording stops
                                    // sooner, stopRecording removes this callback and no .meta
                                    // file is written.
                                    handlerPrepareMetaFile.postDelayed(prepareMetaFileRunnable, 30000L);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_storage_problems), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_no_storage), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_no_space), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 5000L);
    }

    /**
     * The recording flag and icon change only while recording. Pending meta, start and stop
     * callbacks held in the fields are removed in every case. The toast uses the application
     * context so it can still show while the activity is stopping.
     */
    private void stopRecording() {
        if (dongleObject.isRecording()) {
            dongleObject.enableRecording(false);
            Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(), getString(R.string.string_app_vlc_video_player_activity_recording_finished), Toast.LENGTH_SHORT).show();
            recImageButton.setVisibility(View.INVISIBLE);
        }

        if ((handlerPrepareMetaFile != null) && (prepareMetaFileRunnable != null)) {
            handlerPrepareMetaFile.removeCallbacks(prepareMetaFileRunnable);
        }

        if ((handlerStartRec != null) && (startRecordingRunnable != null)) {
            handlerStartRec.removeCallbacks(startRecordingRunnable);
        }

        if ((handlerStopRec != null) && (stopRecordingRunnable != null)) {
            handlerStopRec.removeCallbacks(stopRecordingRunnable);
        }
    }

    /**
     * Closes the related activities by their static instances, then ends recording before stopping
     * playback.
     */
    @Override
    protected void onStop() {
        Log("onStop");


        ChannelListActivity mChannelListActivityObj = ChannelListActivity.getInstance();
        if (mChannelListActivityObj != null) {
            mChannelListActivityObj.finish();
        }

        SingleEpgListActivity mSingleEpgListActivityObj = SingleEpgListActivity.getInstance();
        if (mSingleEpgListActivityObj != null) {
            mSingleEpgListActivityObj.finish();
        }

        PlayerMenuActivity mPlayerMenuActivityObj = PlayerMenuActivity.getInstance();
        if (mPlayerMenuActivityObj != null) {
            mPlayerMenuActivityObj.finish();
        }

        EpgGridActivity mEpgGridActivityObj = EpgGridActivity.getInstance();
        if (mEpgGridActivityObj != null) {
            mEpgGridActivityObj.finish();
        }

        // Stop recording
        stopRecording();

        stopPlay();

        // The dongle is destroyed only when the app was opened from the aggregator, after
        // finishAffinity. Otherwise the static dongleObject stays alive.
        if (isAppOpenedFromAggregator) {
            finishAffinity();
            dongleObject.destroy();
        }

        if (currentAlertDialog != null && currentAlertDialog.isShowing()) {
            Log("onDestroy1");
            currentAlertDialog.dismiss();
        }

        if (advertExecutorService != null && !advertExecutorService.isShutdown()) {
            Log("onDestroy2");
            // shutdownNow also interrupts advert tasks that are running.
            advertExecutorService.shutdownNow(); // Shutdown the executor service
        }

        if (player != null) {
            Log("onDestroy3");
            player.stop();
        }
        if (countDownTimer != null) {
            Log("onDestroy4");
            countDownTimer.cancel();
            // Set to null so a later null check sees no timer.
            countDownTimer = null;
        }
        stopMostWatchingChannel();
        super.onStop();
    }

    /**
     * A timeout of 0 disables the idle timer. The value is used directly as milliseconds. The
     * Handler is not kept, so this post cannot be cancelled.
     */
    private void startIdleExitToMenuTimer() {
        Log("startIdleExitToMenuTimer");
        if (mAppSettings.getIdleTimeout() != 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayIdleTimer();
                }
            }, mAppSettings.getIdleTimeout());
        }
    }

    /**
     * Only exactly 100 hides the indicator, and any other value, including 0, shows it. The text
     * is reset to 0% so the next show does not display a stale value.
     */
    private void showHideBufferingInfo(int bufferPercentage) {
        if (bufferPercentage == 100) {
            // Buffering has reached 100%, hide the TextView and reset the text
            bufferingTextView.setVisibility(View.GONE);
            bufferingProgressBar.setVisibility(View.GONE);
            bufferingTextView.setText("Buffering : 0%");
        } else {
            // Playback is buffering, show the TextView with the current buffer percentage
            bufferingTextView.setVisibility(View.VISIBLE);
            bufferingProgressBar.setVisibility(View.VISIBLE);
            bufferingTextView.setText("Buffering : " + bufferPercentage + "%");
        }
    }

    /**
     * INVISIBLE keeps the views' layout space, unlike GONE.
     */
    private void showHideSnrAgcInfo(boolean isShow) {
        Log("showHideSnrAgcInfo");

        if (isShow) {
            snrProgressBar.setVisibility(View.VISIBLE);
            snrTextView.setVisibility(View.VISIBLE);
            snrHelpTextView.setVisibility(View.VISIBLE);

            agcProgressBar.setVisibility(View.VISIBLE);
            agcTextView.setVisibility(View.VISIBLE);
            agcHelpTextView.setVisibility(View.VISIBLE);
        } else {
            snrProgressBar.setVisibility(View.INVISIBLE);
            snrTextView.setVisibility(View.INVISIBLE);
            snrHelpTextView.setVisibility(View.INVISIBLE);

            agcProgressBar.setVisibility(View.INVISIBLE);
            agcTextView.setVisibility(View.INVISIBLE);
            agcHelpTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The tutorial shows only when the session asks for it, it has not been completed, and the
     * info screen is enabled. TV and mobile use separate layouts.
     */
    private void checkWelcomeScreen() {
        Log("checkWelcomeScreen");
        if (mDongleSessionInfo.showPlaybackTutorial()) {
            if (!mAppSettings.isCompletePlaybackInfo() && AppSettings.isUsePlaybackInfoScreen()) {
                if (Utils.isTv(this)) {
                    consLayoutPlaybackInfo.setVisibility(View.VISIBLE);
                } else {
                    consLayoutMobilePlaybackInfo.setVisibility(View.VISIBLE);
                }
            }
        }

        if (!Utils.isTv(this)) {
            linSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consLayoutMobilePlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutMobilePlaybackInfo.setVisibility(View.GONE);
                        // Only the mobile skip button records completion. The TV auto-hide does
                        // not, so the TV tutorial can appear again.
                        mAppSettings.saveCompletePlaybackInfo(true);
                    }
                }
            });
        }


        // Hides whichever tutorial layout is visible after 15 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isTv(VlcVideoPlayerActivity.this)) {
                    if (consLayoutPlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutPlaybackInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (consLayoutMobilePlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutMobilePlaybackInfo.setVisibility(View.GONE);
                    }
                }
            }
        }, 15000L);
    }

    /**
     * Picks the list source by list name, then selects the channel to play. If the list is empty,
     * it blocks the calling thread for up to 5 retries × 500 ms = 2.5 s, and an interrupt is
     * rethrown as RuntimeException. Returns false only if the list is still empty.
     */
    private boolean getChannelList() {
        Log("getChannelList");
        if (currentChListType.equals("Recently Watched Channels")) {
            mChannelList = mAppSettings.getRecentChannels();
        } else if (currentChListType.equals("Most Watched Channels")) {
            mChannelList = mAppSettings.getWatchedChannels();
        } else {
            mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
        }

        if (mChannelList.isEmpty()) {
            int retry = 0;
            do {
                Log("Waiting for channel list from WMS : " + retry);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Retries always read from the database, even when the list type is recently
                // watched or most watched.
                mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
                retry++;
            }
            while (mChannelList.isEmpty() && retry < 5);
        }

        if (!mChannelList.isEmpty()) {
            // A progIdx of 0 selects the first channel in the list.
            if (currentChProgIdx == 0) {
                indexToChannelSwitch = 0;
            } else {
                indexToChannelSwitch = getChannelIndexByProgIdx(currentChProgIdx);
            }
            currentChannel = mChannelList.get(indexToChannelSwitch);
            // Stores the progIdx of the channel actually chosen. For example, 0 becomes the first
            // channel's real progIdx.
            currentChProgIdx = currentChannel.getProgIdx();
            stopMostWatchingChannel();
            startWatchingChannel(currentChannel);
            mAppSettings.saveRecentChannel(currentChannel);
            return true;
        }
        return false;
    }

    /**
     * channelStat is static, so an open entry carries over between activity instances. Each call
     * closes the previous entry, keeps it only if it lasted more than one minute, and opens a new
     * one for currentChannel.
     */
    private void createChannelStatisticData() {
        Log("createChannelStatisticData");

        if (channelStat != null) {
            // 1. Update stop timestamp of previous channel
            addChannelStopStatistic();

            // 2. Calculate duration and save only if it's longer than 1 minute.
            if (channelStat.getStopTimeInMillis() - channelStat.getStartTimeInMillis() > 60000) {
                Log("createChannelStatisticData: adding");
                // The duration must be strictly over 60000 ms. For example, 59 s of viewing is
                // dropped and 61 s is kept.
                channelStatistic.add(channelStat);
            }

            // 3. If the channelStatistic arraylist has more then 10 channels, send data to server.
            if (channelStatistic.size() > 10) {
                Log("Switched more then 10 channels, let's send data to the server !");
                // This fires once the list holds 11 or more entries, not at exactly 10.
                sendChannelStatisticData();
            }
        }

        // 4. Creating data for new channel
        String createdAtIsoDate = String.valueOf(Calendar.getInstance().getTime());
        Long startTimeInMillis = Calendar.getInstance().getTimeInMillis();

        // createdAtIsoDate holds Date.toString() text in the default time zone, not ISO 8601.
        // closed_at uses the same form.
        channelStat = new ChannelStat(mDongleSessionInfo.getDongleChipId(), String.valueOf(mDongleSessionInfo.getDongleCustomerId()), String.valueOf(currentChannel.getsId()), currentChannel.getChName(), createdAtIsoDate);
        channelStat.setStartTimeInMillis(startTimeInMillis);
        // The event title comes from mChInfoDataModel in every mode, never from currentProgram.
        channelStat.setEventTitle(mChInfoDataModel.getEvt_p_des());
    }

    /**
     * This method updates the stop timestamp of the previously playing channel.
     */
    private void addChannelStopStatistic() {
        String closedAtIsoDate = String.valueOf(Calendar.getInstance().getTime());
        Long stopTimeInMillis = Calendar.getInstance().getTimeInMillis();

        channelStat.setClosed_at(closedAtIsoDate);
        channelStat.setStopTimeInMillis(stopTimeInMillis);
    }
}
