/*
 * Polls the reminder store once a minute and, when a scheduled event is due, either shows a dialog
 * on the activity registered with setActContext offering to switch to its channel, or, for
 * record-timer events, opens playback with recording straight away. A scheduled task posts each
 * check to the main thread, where checkOnProgress lets only one check run at a time. The database
 * query runs on a single background thread, and its result is posted back to the main thread,
 * where the dialog or player launch happens. Channel switching goes by local broadcast when
 * isVlcActive is set, and otherwise by starting the player activity.
 */
package com.android.tv.torroza.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.Utils;

import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReminderService extends Service {
    /**
     * Read before each switch to choose between broadcasting to the running player and starting
     * it; this class only reads it.
     */
    public static boolean isVlcActive = false;
    private static final String TAG = "ReminderService";
    private static final boolean DEBUG = false;
    /**
     * Created with the no-argument constructor on the thread that builds the service, so runnables
     * posted by TimeDisplay run on the main thread; onDestroy clears its queue.
     */
    private final Handler timeHandler = new Handler();
    private ChannelListManager channelListManager;
    private ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler;
    private AlertDialog alertDialog;
    private ChannelCard reminderChannel;
    /**
     * Static and written on the background thread, then read in the main-thread callback that
     * follows; it becomes null when nothing is due, and the ab flag keeps that null from being
     * dereferenced.
     */
    private static EPGEvent reminderEvent = new EPGEvent();
    /**
     * 60000 ms: the first check runs a minute after onCreate, and with scheduleWithFixedDelay each
     * later one runs a minute after the previous run returns; since run only posts to the main
     * thread, that gap does not include the check itself.
     */
    public static final int SERVER_CALL_TIME_DELAY = 1 * 60 * 1000;
    public static final int SERVER_CALL_TIME_INTERVAL = 1 * 60 * 1000;
    /**
     * Single thread, so reminder queries never overlap each other.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that brings each query result back to the UI thread for dialogs and
     * activity starts.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService mScheduler = null;
    /**
     * True from the start of checkForReminderHandler until its posted callback runs; it is read
     * and written only on the main thread.
     */
    private boolean checkOnProgress = false;
    /**
     * Activity used to build the dialogs, since an AlertDialog needs an activity window; it is
     * static, so the activity that registered last is used, and while it is null, due reminders
     * are still queried and marked but not shown.
     */
    private static Activity actContext;

    public static void setActContext(Activity actContext) {
        ReminderService.actContext = actContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        channelListManager = ChannelListManager.getInstance();
        channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();

        if (mScheduler != null) {
            mScheduler.shutdownNow();
        } else {
            mScheduler = Executors.newScheduledThreadPool(1);
        }
        mScheduler.scheduleWithFixedDelay(new TimeDisplay(), SERVER_CALL_TIME_DELAY, SERVER_CALL_TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        // Stops the periodic check first, then drops checks already posted to timeHandler and
        // interrupts the background query thread.
        mScheduler.shutdownNow();
        timeHandler.removeCallbacksAndMessages(null);
        bgExecutor.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is rejected with an exception, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    /**
     * Used as a plain Runnable by the scheduled executor; it runs on a pool thread, so it only
     * hands the work over to the main thread.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            timeHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!checkOnProgress)  //* Previous job is finished *//
                    {
                        checkForReminderHandler();
                    } else {
                        //* Previous job is not finish, just drop this call *//
                        Log("Reminder is under checking");
                    }
                }
            });
        }
    }

    /**
     * Asks whether to switch to the due event's channel. The positive slot carries the no label
     * and only dismisses, while the negative slot carries the yes label and switches; focus is
     * placed on the no button, so pressing select straight away just dismisses.
     */
    private void displayReminderInfo(EPGEvent event) {

        try {
            // Without a live activity the method returns silently, after the reminder's status has
            // already been set in checkForReminderHandler.
            if (actContext == null || actContext.isFinishing()) {
                return;
            }
            // Looked up when the dialog is built and kept in a field for the button handler; a
            // null result makes the switch throw NullPointerException, which the handler catches
            // and only prints before dismissing.
            reminderChannel = channelListManager.getChannelByProgIdx(event.getProgIdx());
            alertDialog = new AlertDialog.Builder(actContext).create();
            alertDialog.setTitle(R.string.string_app_dongle_check_activity_reminder);
            alertDialog.setMessage(event.getTitle() + " " + getString(R.string.string_app_dongle_check_activity_program_is_about_to_start));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        //* switch to the reminded channel in the player *//
                        if (isVlcActive) {
                            sendMessageToVideoActivity("CMD_PLAYER_SWITCH_CHANNEL", reminderChannel.getProgIdx(), 0);
                        } else {
                            Intent intent = new Intent(actContext, VlcVideoPlayerActivity.class);
                            // NEW_TASK is required because startActivity is called on the service
                            // context; SINGLE_TOP reuses the player if it is already on top of the
                            // task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("VLC_CURRENT_CHANNEL", reminderChannel);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            // getButton returns the button only once the dialog has been shown, so focus is
            // requested after show.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Variant used when the session's customer id is 184: the same dialog with only a no button,
     * which switches the channel automatically unless the dialog is dismissed within five seconds.
     */
    private void displayReminderInfoAutoSwitch(EPGEvent event) {

        try {
            if (actContext == null || actContext.isFinishing()) {
                return;
            }
            reminderChannel = channelListManager.getChannelByProgIdx(event.getProgIdx());
            alertDialog = new AlertDialog.Builder(actContext).create();
            alertDialog.setTitle(R.string.string_app_dongle_check_activity_reminder);
            alertDialog.setMessage(event.getTitle() + " " + getString(R.string.string_app_dongle_check_activity_program_is_about_to_start_force));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                private static final int AUTO_DISMISS_MILLIS = 5000;

                @Override
                public void onShow(final DialogInterface dialog) {
                    final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    final CharSequence positiveButtonText = defaultButton.getText();
                    // Ticks every 100 ms for 5000 ms, and the label shows whole seconds left plus
                    // one: at 4900 ms left, toSeconds gives 4, shown as 5, and at 900 ms it gives
                    // 0, shown as 1, so it counts from 5 down to 1.
                    new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                    positiveButtonText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                        }

                        @Override
                        public void onFinish() {
                            // The switch happens only if the dialog is still showing when the
                            // timer ends; pressing no or otherwise dismissing it earlier cancels
                            // the switch, though the timer still runs to the end.
                            if (((AlertDialog) dialog).isShowing()) {
                                try {
                                    //* switch to the reminded channel in the player *//
                                    if (isVlcActive) {
                                        sendMessageToVideoActivity("CMD_PLAYER_SWITCH_CHANNEL", reminderChannel.getProgIdx(), 0);
                                    } else {
                                        Intent intent = new Intent(actContext, VlcVideoPlayerActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("VLC_CURRENT_CHANNEL", reminderChannel);
                                        startActivity(intent);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        }
                    }.start();
                }
            });
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a command with two int parameters as a local app broadcast on action
     * CMD_VIDEO_PLAYER_MENU; callers here pass the channel's program index as PARA1 and 0 as
     * PARA2.
     */
    private void sendMessageToVideoActivity(String cmdStr, int para1, int para2) {

        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", cmdStr);
        intent.putExtra("PARA1", para1);
        intent.putExtra("PARA2", para2);
        Utils.sendLocalAppBroadCast(intent);

    }

    /**
     * Same broadcast, but PARA1 carries the whole event and no PARA2 is set.
     */
    private void sendMessageToVideoActivity(String cmdStr, EPGEvent event) {

        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", cmdStr);
        intent.putExtra("PARA1", event);
        Utils.sendLocalAppBroadCast(intent);

    }

    /**
     * Runs on the main thread. The flag is raised before work leaves for the background thread and
     * lowered only in the posted callback, so timer ticks are skipped until the whole round trip
     * is done.
     */
    private void checkForReminderHandler() {
        checkOnProgress = true;
        // Carries the show-or-not decision from the background thread to the main-thread callback;
        // it stays false when nothing is due, when the title is empty, or when an exception is
        // thrown.
        AtomicBoolean ab = new AtomicBoolean(false);
        bgExecutor.execute(() -> {
            try {
                long currentTime = System.currentTimeMillis();
                reminderEvent = channelsAndProgramsDBHandler.checkReminderList(currentTime);
                if (reminderEvent != null) {
                    if (reminderEvent.getTitle() != null && !reminderEvent.getTitle().isEmpty()) {
                        // Status 1 is written as soon as a titled event is found, before the
                        // dialog check, so an event found while a dialog is still open is marked
                        // without being shown.
                        channelsAndProgramsDBHandler.setReminderStatus(reminderEvent.getEventId(), 1);
                        // A new reminder is shown only when no dialog exists yet or the last one
                        // is closed.
                        ab.set(alertDialog == null || !alertDialog.isShowing());
                    }
                }
            } catch (Exception ignored) {
            }
            // Posted outside the try, so checkOnProgress is cleared even when the query throws.
            bgHandler.post(() -> {
                if (ab.get()) {
                    Log("reminderEvent : isRecordTimer" + reminderEvent.isRecordTimer());
                    if (reminderEvent.isRecordTimer()) {
                        openPlaybackWithRecording(reminderEvent);
                    } else {
                        // Customer id 184 gets the auto-switching dialog; every other id gets the
                        // ask-first one.
                        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
                            displayReminderInfoAutoSwitch(reminderEvent);
                        } else {
                            displayReminderInfo(reminderEvent);
                        }
                    }
                }
                checkOnProgress = false;
            });
        });
    }

    /**
     * Starts playback of a record-timer event without asking. A running player gets the event by
     * broadcast; otherwise the player is launched with both the channel and the event as extras. A
     * NullPointerException, for example from a null actContext, is printed and swallowed.
     */
    private void openPlaybackWithRecording(EPGEvent event) {

        try {
            if (isVlcActive) {
                sendMessageToVideoActivity("CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD", event);
            } else {
                reminderChannel = channelListManager.getChannelByProgIdx(event.getProgIdx());
                Intent intent = new Intent(actContext, VlcVideoPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("VLC_CURRENT_CHANNEL", reminderChannel);
                intent.putExtra("VLC_CURRENT_CHANNEL_EVENT", event);
                startActivity(intent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes nothing while DEBUG is false, as it is here.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
