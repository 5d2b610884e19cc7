package com.android.tv.torroza.ui.player;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.search.SearchChannelListActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.TaskStatus;
import com.android.tv.torroza.utils.XMLParsers;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.android.tv.torroza.wms.WmsURI;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface,
        GetCustomizationDataInterface {

    public static TorrozaDongleInit dongleObject;
    /**
     * Static, so the flag outlives this instance. While it is set, channel switching and the EPG
     * and list keys are ignored.
     */
    public static boolean isGettingEpgNow;
    public static boolean isGettingChInfoNow;
    private final DongleSessionInfo mDongleSessionInfo;
    private final XMLParsers mXmlParsers;
    private final Executor bgExecutor;
    private final Handler bgHandler;
    private final Handler infobarHandler;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private ChannelCard currentChannel;
    private Program currentProgram;
    private ChInfoDataModel mChInfoDataModel;
    private int currentChProgIdx;
    private boolean activityOverlay;
    private int mFactoryShow;
    private boolean activityCreated;
    private int factoryPasswordFirstKey;
    private int factoryPasswordSecondKey;
    private int factoryPasswordThirdKey;
    private int factoryPasswordFourthKey;
    private int factoryPasswordFifthhKey;
    private int factoryPasswordSixthKey;
    private android.app.AlertDialog mAlertDialog;
    private boolean isTeletextEnabled;
    /**
     * Volatile because it is written on the background executor and on bgHandler's thread, and
     * read by whichever thread calls getChannelInfo().
     */
    private volatile TaskStatus taskStatus;
    private boolean blockInfoBar;
    private AppSettings mAppSettings;
    private Runnable mInfoBarTimeoutRunnable;
    boolean fastClick;
    int teletextPage;
    private boolean NoSwitchChByCmd;
    private CompositeDisposable compositeDisposable;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown:" + keyCode);
        // Digit keys are handled before the activityCreated/activityOverlay gate, so they feed the
        // factory code and number entry even while another screen is on top.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
                enterFactoryCount(keyCode);
                handleNumberKeyPress((keyCode - KeyEvent.KEYCODE_0));
                return true;
        }
        if (activityCreated && !activityOverlay) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_UNKNOWN:
                    if (isIMCLBuyer()) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        if (mAppSettings.isStopVideoOnMenu()) {
                            stopPlay();
                        }
                        // Both flags are set before the search list starts. activityOverlay then
                        // makes every key except digits a no-op here until it is cleared.
                        NoSwitchChByCmd = true;

                        activityOverlay = true;
                        // Request code 1 identifies this result when the search list returns.
                        startActivityForResult(new Intent(VlcVideoPlayerActivity.this, SearchChannelListActivity.class), 1);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (isTeletextEnabled) {
                        tiViConVideoPlayerView.setTeletextPage(teletextPage++);
                    } else {
                        if (!isGettingEpgNow) switchChannelUp();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (isTeletextEnabled) {
                        tiViConVideoPlayerView.setTeletextPage(teletextPage--);
                    } else {
                        if (!isGettingEpgNow) switchChannelDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openShortChannelList();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_INFO:
                    if (isTeletextEnabled) {
                        disPlayTeletextMenu();
                    } else
                        event.startTracking();
                    return true;
                case KeyEvent.KEYCODE_GUIDE:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openGridEpg();
                    } else {
                        Log("Sorry, can not open it now.");
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openSingleEpg();
                    } else {
                        Log("Sorry, can not open it now.");
                    }
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Reached when the activity is not ready or an overlay is open. Returning true consumes
        // the key without passing it to super.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log("onKeyUp:" + keyCode);
        // Every key release clears blockInfoBar, including keys ignored below.
        blockInfoBar = false;
        if (activityCreated && !activityOverlay) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_INFO:
                    if (!isTeletextEnabled) {
                        if (isInfoBarShown()) {
                            if (!isExtEpgShown() && !isGettingChInfoNow) {
                                // The extended EPG comes from the XMLTV program when the session
                                // uses XMLTV, otherwise from the dongle's extended info for the
                                // current event. If neither source has data, the banner is hidden
                                // instead.
                                if (mDongleSessionInfo != null && mDongleSessionInfo.isUseXMLTVEpg()) {
                                    if (currentChannel != null) {
                                        if (currentProgram != null) {
                                            EPGEvent epgEvent = new EPGEvent();
                                            epgEvent.setTitle(currentProgram.getTitle());
                                            epgEvent.setEventId(currentProgram.getId());
                                            epgEvent.setLongDescription(currentProgram.getDescription());
                                            epgEvent.setTimerStatusPass(true);
                                            epgEvent.setType(CardModel.Type.EPG);
                                            openExtEpg(epgEvent);
                                        } else {
                                            hideChannelBanner();
                                        }
                                    }
                                } else if (dongleObject != null && mXmlParsers != null && mChInfoDataModel != null) {
                                    String strAboutEpg = dongleObject.getChannelExtendedInfoXmlString(mChInfoDataModel.getEvt_p_Id(), this.currentChProgIdx);
                                    if (strAboutEpg != null) {
                                        openExtEpg(mXmlParsers.parseExtChInfoXML(strAboutEpg));
                                    } else {
                                        hideChannelBanner();
                                    }
                                }
                            } else {
                                hideChannelBanner();
                            }
                            // The info bar was already up, so its auto-hide timeout is cancelled
                            // here.
                            infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                        } else if (!activityOverlay || !isGettingChInfoNow) {
                            // Set before the banner is requested, so guide, left and right keys
                            // stay blocked until the channel info work clears it.
                            isGettingChInfoNow = true;
                            showChannelBannerInfo();
                        } else Log("Under command isGettingChInfoNow");

                        tiViConVideoPlayerView.hideExtraOsdMsg();
                        return true;
                    }
                    break;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    // Advances through the six-key factory code; any wrong key starts over.
    private void enterFactoryCount(int keyCode) {
        // mFactoryShow counts correct keys so far, from 0 to 5. A wrong key resets it to 0 and is
        // not itself counted as a first key. For example, pressing the first key twice leaves the
        // count at 0 unless the first and second keys are equal.
        if (mFactoryShow == 0 && keyCode == factoryPasswordFirstKey) {
            mFactoryShow = 1;
        } else if (mFactoryShow == 1 && keyCode == factoryPasswordSecondKey) {
            mFactoryShow = 2;
        } else if (mFactoryShow == 2 && keyCode == factoryPasswordThirdKey) {
            mFactoryShow = 3;
        } else if (mFactoryShow == 3 && keyCode == factoryPasswordFourthKey) {
            mFactoryShow = 4;
        } else if (mFactoryShow == 4 && keyCode == factoryPasswordFifthhKey) {
            mFactoryShow = 5;
        } else if (mFactoryShow == 5 && keyCode == factoryPasswordSixthKey) {
            // Reset before opening the scan menu, so the full six-key code is needed again next
            // time.
            mFactoryShow = 0;
            stopPlayAndOpenScanMenu();
        } else mFactoryShow = 0;
    }

    private void disPlayTeletextMenu() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_teletext, null);
        builder.setView(view);
        final EditText edt = view.findViewById(R.id.edit1);
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        edt.requestFocusFromTouch();
        // The button listeners are empty. All actions happen in the key listener below, which
        // consumes every key event.
        builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The soft input mode must be set on the window before show() for the keyboard to appear
        // when the dialog opens.
        final android.app.AlertDialog b = builder.create();
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            Button positive;

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            positive = b.getButton(DialogInterface.BUTTON_POSITIVE);
                            positive.setFocusable(true);
                            positive.setFocusableInTouchMode(true);
                            positive.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            edt.setFocusable(true);
                            edt.setFocusableInTouchMode(true);
                            edt.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Down and left both move focus to the CLOSE button. The field named
                            // positive just holds whichever button gets focus.
                            positive = b.getButton(DialogInterface.BUTTON_NEGATIVE);
                            positive.setFocusable(true);
                            positive.setFocusableInTouchMode(true);
                            positive.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (edt.isFocused()) {
                                positive = b.getButton(DialogInterface.BUTTON_POSITIVE);
                                positive.setFocusable(true);
                                positive.setFocusableInTouchMode(true);
                                positive.requestFocus();
                            } else if (b.getButton(DialogInterface.BUTTON_POSITIVE).isFocused()) {
                                // An empty field does nothing, so the dialog stays open until a
                                // page is entered or CLOSE is chosen.
                                if (edt.getText().toString().trim().length() > 0) {
                                    // An input of "0" jumps to page 100.
                                    if (edt.getText().toString().equals("0")) {
                                        tiViConVideoPlayerView.setTeletextPage(100);
                                    } else {
                                        tiViConVideoPlayerView.setTeletextPage(Integer.parseInt(edt.getText().toString()));
                                    }
                                    setKeyboardVisible(edt, false);
                                    b.dismiss();
                                }
                            } else if (b.getButton(DialogInterface.BUTTON_NEGATIVE).isFocused()) {
                                setKeyboardVisible(edt, false);
                                b.dismiss();
                            }
                            break;
                        default:
                            // Any other key jumps to the typed page at once if the field is not
                            // empty, without first needing focus on GO.
                            if (edt.getText().toString().trim().length() > 0) {
                                if (edt.getText().toString().equals("0")) {
                                    tiViConVideoPlayerView.setTeletextPage(100);
                                } else {
                                    tiViConVideoPlayerView.setTeletextPage(Integer.parseInt(edt.getText().toString()));
                                }
                                setKeyboardVisible(edt, false);
                                b.dismiss();
                            }
                            break;
                    }
                }
                // Returning true for every key, both down and up, keeps the dialog's default
                // handling from running.
                return true;
            }
        });
        b.show();
    }

    private void displayOpenScanMenu() {
        Log("displayOpenScanMenu");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Result code 23 tells the caller that the user agreed to a channel scan. "Exit"
                // closes without setting it.
                setResult(23);
                stopAndExit();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopAndExit();
            }
        });

        android.app.AlertDialog alertDialog = builder.show();
        // builder.show() has already shown the dialog, so getButton returns the real button here.
        // Before the dialog is created it would return null.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
    }

    private void displayIdleTimer() {
        Log("displayIdleTimer");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_vlc_video_player_activity_idle_timer_title);
        builder.setMessage(R.string.string_app_vlc_video_player_activity_idle_timer_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so Back cannot close it. Only OK or the countdown ends it.
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 60000;

            @Override
            public void onShow(DialogInterface dialog) {
                final Button defaultButton = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                // The countdown runs 60 s with a 100 ms tick. The label reads seconds left plus
                // one. For example, 59,950 ms shows 60, and 400 ms shows 1, so it never shows 0.
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s %d",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // If OK was pressed earlier, the dialog is gone and the timer ends without
                        // exiting. The timer is never cancelled, only checked here.
                        if (((android.app.AlertDialog) dialog).isShowing()) {
                            hideInfoAlertDialog();
                            stopAndExit();
                        }
                    }
                }.start();
            }
        });

        // A finishing activity is not given a new dialog window.
        if (!isFinishing()) {
            dialog.show();
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.requestFocus();
        }
    }

    private void getEventFromService(String channelName, int tpId, int s_id) {
        // The chip id is sent with every request. Without it, no request is made.
        if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
            Log("getEventFromService: Invalid dongle session info.");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        map.put("channel_name", channelName);
        map.put("tp_id", String.valueOf(tpId));
        map.put("s_id", String.valueOf(s_id));

        String apiKey = WmsURI.WMS_API_KEY;

        // The request runs on the io scheduler and delivers on the main thread. Keeping the
        // Disposable in compositeDisposable lets it be disposed together with the activity's other
        // requests.
        Disposable disposable = TiViConConnectApp.getWmsApiService()
                .getXmlTvCurrentData(apiKey, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        epgInfo -> {
                            if (epgInfo != null) {
                                Log("getEventFromService onNext: Received EPG data.");
                                // This callback is the only place XMLTV event data reaches the UI.
                                // getChannelInfo does not update the bar itself on this path.
                                updateUIWithEPGData(epgInfo);
                            } else {
                                Log("getEventFromService onNext: Received null EPG data.");
                            }
                        },
                        throwable -> {
                            Log("getEventFromService onError: " + throwable.getMessage());
                            throwable.printStackTrace();
                        },
                        () -> {
                            Log("getEventFromService onComplete");
                        }
                );

        this.compositeDisposable.add(disposable);
    }

    private void prepareURLForOTTPlayback(ChannelCard ChInfo) {
        // Set before any check, so keys become active even when the channel is null or the URL
        // request fails.
        activityCreated = true;

        if (ChInfo == null) {
            Log("prepareURLForOTTPlayback: ChannelCard is null, aborting.");
            return;
        }
        Log("prepareURLForOTTPlayback: " + ChInfo.toString());

        // A dynamic URL is fetched from the service per play. Playback starts only when the reply
        // is authorized and carries a non-empty URL.
        if (ChInfo.getIs_dynamic_url() == 1) {
            if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
                Log("prepareURLForOTTPlayback: Invalid dongle session info.");
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
            map.put("s_id", String.valueOf(currentChannel.getsId()));
            map.put("tuner_type", "TYPE_OTT");

            final String apiKey = WmsURI.getWmsApiKey();

            Disposable disposable = TiViConConnectApp.getWmsApiService()
                    .getDynamicOTTUrl(apiKey, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                if (response != null) {
                                    Log("prepareURLForOTTPlayback onNext: " + response.toString());

                                    // Ensure we don't have nulls for URL or Message
                                    String finalUrl = (response.getUrl() != null) ? response.getUrl() : "";
                                    String messageToShow = (response.getMessage() != null) ? response.getMessage() : "We are really sorry. You are not authorized t" +
                                            "o watch that channel";

                                    // Now use the null-safe variables
                                    if (response.isAuthorized() && !finalUrl.isEmpty()) {
                                        // SUCCESS: User is authorized and we have a valid URL
                                        ChInfo.setOttUrl(finalUrl);
                                        startExoPlayerPlayback(ChInfo);
                                    } else {
                                        // FAILED: Show the message from the response
                                        showPopupTextWindow(messageToShow);
                                    }
                                } else {
                                    Log("prepareURLForOTTPlayback onNext: Received null response.");
                                    // Handle case where the response itself is null
                                    showPopupTextWindow("Failed to fetch stream. Please try again.");
                                }
                            },
                            throwable -> {
                                Log("prepareURLForOTTPlayback onError: " + throwable.getMessage());
                                throwable.printStackTrace();
                                // Most importantly, handle the error case to avoid a crash
                                showPopupTextWindow("Network error. Please check your connection and try again.");
                            }
                    );

            this.compositeDisposable.add(disposable);
        } else {
            startExoPlayerPlayback(ChInfo);
        }
        // Runs right after the request is sent, not after it answers, and for static URLs too. It
        // is skipped only by the early returns above.
        runReAskForOTTUrlScheduler();
    }

    private void getChannelInfo() {
        Log("getChannelInfo");
        // Skipped during fast zapping and while an earlier fetch is still marked RUNNING.
        if (!fastClick && getTaskStatus() != TaskStatus.RUNNING) {
            bgExecutor.execute(() -> {
                this.taskStatus = TaskStatus.RUNNING;
                boolean ret = true;

                try {
                    // On the XMLTV path the result arrives asynchronously, so ret is false and the
                    // info bar is not refreshed here.
                    if (mDongleSessionInfo.isUseXMLTVEpg()) {
                        getEventFromService(currentChannel.getChName(), currentChannel.getTpId(), currentChannel.getsId());
                        ret = false;
                    } else {
                        // Up to three attempts until the dongle reports an event description
                        Thread.sleep(100);
                        mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                        // A description of one character or less counts as empty. Waits total at
                        // most 100 + 200 + 200 ms before giving up.
                        if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                            Thread.sleep(200);
                            mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                            if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                                Thread.sleep(200);
                                mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                                if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                                    ret = false;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception leaves ret unchanged, so the posted step still runs and the
                    // status still reaches FINISHED.
                    ex.printStackTrace();
                }
                final boolean fretval = ret;
                bgHandler.post(() -> {
                    if (fretval) updateEventChannelInfoBarText();
                    // FINISHED is set only after the UI update on bgHandler's thread, so a new
                    // fetch cannot start before this one's result is shown.
                    this.taskStatus = TaskStatus.FINISHED;
                });
            });
        }
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void getChannelListAsyncAndPrepareToPlay() {
        Log("getChannelListAsyncAndPrepareToPlay");
        bgExecutor.execute(() -> {
            // The channel list is loaded off the calling thread. If it is not obtained, the user
            // is offered a scan instead of playback.
            final boolean fretval = getChannelList();
            bgHandler.post(() -> {
                if (fretval) {
                    prepareToPlayChannel();
                } else {
                    displayOpenScanMenu();
                }
            });
        });
    }

    private void hideInfoAlertDialog() {
        Log("hideInfoAlertDialog");
        try {
            // Only mAlertDialog is dismissed, not the idle-timer dialog. The field is cleared only
            // if it was showing.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
