/*
 * Shows a programme guide grid and fills it one channel at a time from the channel database and
 * the dongle. onCreate reads all channels, then setupTvView wires the grid listeners and starts a
 * chain. In that chain, getAllChannelsEpgData imports one channel's EPG XML, a single background
 * thread builds that channel's EPGData, and updateEpgUI draws it on the main thread before asking
 * for the next channel. Selecting an event fills the details pane from background lookups, and
 * clicking one opens a menu that either ends the activity with a result for the caller or edits
 * reminders. isRunning and the executor shutdown in onDestroy stop the chain.
 */
package com.android.tv.torroza.ui.epg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.ChannelListFragment;
import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGDataImpl;
import com.android.tv.torroza.ui.epg.misc.EPGDataService;
import com.android.tv.torroza.ui.epg.misc.EPGUtil;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class EpgGridActivity extends BaseFragmentActivity {
    private static final String TAG = "EpgGridActivity";
    private static final boolean DEBUG = false;
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    /**
     * Set in onCreate so getInstance returns the most recently created activity.
     */
    static EpgGridActivity activityEpgGridActivity;
    private ChannelListManager mChannelListManager;
    /**
     * Replaced in loadChannelList by every channel from the database; its order is the order
     * channels reach the grid, and currentChannelFromList indexes it.
     */
    private static ArrayList<ChannelCard> channelInfoList = new ArrayList<>();
    private TextView epg_name, epg_time, epg_event_title, epg_description, epg_chNumber;
    private ImageView epg_poster;
    private EPG epg;
    /**
     * Static, so on the first onCreate it is still null when loadChannelList runs and nothing is
     * cleared; a later onCreate clears the manager kept from before.
     */
    private static EpgListManager epgListManager;
    private DongleSessionInfo mDongleSessionInfo;
    private AppSettings mAppSettings;
    private TorrozaDongleInit dongleObject;
    private ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler;
    private FrameLayout epgDescLayout;

    public static EpgGridActivity getInstance() {
        return activityEpgGridActivity;
    }

    private void Log(String msg) {
    }

    /**
     * The order matters: the channel list must be read and epgListManager fetched before
     * setupTvView, because setupTvView starts the load chain that reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_epggrid);
        activityEpgGridActivity = this;
        initializeComponents();
        loadChannelList();
        epgListManager = EpgListManager.getInstance(this);
        setupTvView();
    }

    /**
     * Collects the singletons the load chain and menus use; dongleObject must be set before the
     * first getAllChannelsEpgData call.
     */
    private void initializeComponents() {
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mDongleSessionInfo = DongleSessionInfo.getInstance();
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
    }

    private void setupTvView() {
        epgDescLayout = findViewById(R.id.epgDescFrameLayout);
        epg_name = findViewById(R.id.epg_name);
        epg_poster = findViewById(R.id.epg_poster);
        epg_description = findViewById(R.id.epg_description);
        epg_event_title = findViewById(R.id.epg_event_title);
        // The view with id epgYearOfProduction is used to show the channel number (LCN).
        epg_chNumber = findViewById(R.id.epgYearOfProduction);
        epg_time = findViewById(R.id.epg_time);

        epg = findViewById(R.id.epg);
        // Selection only updates the details pane; a click goes through handleEpgEventClick to the
        // context menu.
        epg.setEPGSelectListener(event -> handleEpgSelection(event));
        epg.setEPGClickListener(new EPGClickListener() {
            @Override
            public void onEventClicked(int channelPosition, int eventPosition, EPGEvent event) {
                handleEpgEventClick(event);
            }

            @Override
            public void onResetButtonClicked() {
                // Reset redraws with true, whereas each loaded batch redraws with false.
                epg.recalculateAndRedraw(true);
            }

            // Channel clicks, onEvent and onCanExit are accepted and ignored.
            @Override
            public void onChannelClicked(int channelPosition, EPGChannel channel) {
            }

            @Override
            public void onEvent() {
            }

            @Override
            public void onCanExit() {
            }
        });

        // Must be true before the first getAllChannelsEpgData call, which returns at once while it
        // is false.
        isRunning = true;
        epgDescLayout.setVisibility(View.VISIBLE);
        getAllChannelsEpgData();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Every key goes to the grid first; the default handling then decides whether the key is
        // consumed.
        epg.KeyDown(event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back ends the activity with result code 1 and no data, unlike the menu's positive
        // button, which also returns code 1 but with channel extras.
        setResult(1, null);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing isRunning stops the chain at its next step; after shutdown the executor takes
        // no new tasks, while tasks already queued may still run and post results.
        if (epg != null) epg.clearEPGImageCache();
        isRunning = false;
        bgExecutor.shutdown();
        super.onDestroy();
    }

    private void loadChannelList() {
        mChannelListManager = ChannelListManager.getInstance();
        channelInfoList = mChannelListManager.getChannelListFromDatabase("ALL");
        // Any exception from clearing the previous manager is printed and ignored so the activity
        // still starts.
        try {
            if (epgListManager != null)
                epgListManager.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the next channel to load; it is incremented before the background fetch is queued,
     * so fetchEpgData reads index minus one to reach the channel just imported.
     */
    private int currentChannelFromList = 0;
    private boolean isRunning = false;

    // Loads EPG data one channel at a time; each finished load triggers the next channel.
    private void getAllChannelsEpgData() {
        if (!isRunning) return;

        // The chain ends once the index reaches the list size. With three channels, index 0 is
        // imported and becomes 1, and the fetch uses 0; after the third channel the index is 3 and
        // the next call stops. An empty list loads nothing and never sets grid data.
        if (channelInfoList.size() > currentChannelFromList) {
            int progIdx = channelInfoList.get(currentChannelFromList).getProgIdx();
            // The XML import runs synchronously on the calling thread, which is the main thread,
            // and completes before this channel's fetch is queued.
            epgListManager.updateEpgDbFromXml(dongleObject.getChannelEpgXmlString(progIdx));
            currentChannelFromList++;
            loadEpgDataAsync();
        }
    }

    /**
     * A single thread runs tasks one at a time in submission order, so channel fetches, selection
     * lookups and extended-info requests never overlap.
     */
    private final java.util.concurrent.ExecutorService bgExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private void loadEpgDataAsync() {
        bgExecutor.execute(() -> {
            EPGData epgData = fetchEpgData();
            uiHandler.post(() -> updateEpgUI(epgData));
        });
    }

    /**
     * Picks the XMLTV source or the dongle source from the session flag. The index cannot move
     * between queuing and running, because it only advances in getAllChannelsEpgData, which runs
     * again only after this result is posted and drawn.
     */
    private EPGData fetchEpgData() {
        if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
            return new EPGDataImpl(EPGDataService.getXMLTVEpgPerChannel(channelInfoList, currentChannelFromList - 1));
        } else {
            return new EPGDataImpl(EPGDataService.getEpgDataPerChannel(channelInfoList, currentChannelFromList - 1));
        }
    }

    // The first batch replaces the grid data, later batches are appended.
    private boolean hackAddItemsToGrid = false;

    /**
     * Runs on the main thread once per channel batch and draws before continuing, so each channel
     * causes one redraw and the next import waits for it.
     */
    private void updateEpgUI(EPGData epgData) {
        // A result posted before onDestroy must not select (and so submit work) after shutdown.
        if (!isRunning) return;
        if (!hackAddItemsToGrid) {
            epg.setEPGData(epgData);
            hackAddItemsToGrid = true;
        } else {
            epg.addEPGData(epgData);
        }

        epg.recalculateAndRedraw(false);
        getAllChannelsEpgData();
    }

    /**
     * The channel lookup runs on the background thread; it posts the name and number, then queues
     * the extended-info request behind itself on the same thread.
     */
    private void handleEpgSelection(EPGEvent event) {
        bgExecutor.execute(() -> {
            ChannelCard channel = mChannelListManager.getChannelByProgIdx(event.getProgIdx());
            uiHandler.post(() -> updateChannelInfoUI(channel));
            fetchAndDisplayExtendedEventInfo(event, channel);
        });
    }

    /**
     * Called from a background task; if the executor has been shut down the request is rejected
     * and only a stack trace is printed.
     */
    private void fetchAndDisplayExtendedEventInfo(EPGEvent event, ChannelCard channel) {
        try {
            bgExecutor.execute(() -> {
                // The dongle returns the event's extended info as XML keyed by event id and
                // programme index, parsed into a separate EPGEvent.
                String xml = dongleObject.getChannelExtendedInfoXmlString(event.getEventId(), event.getProgIdx());
                EPGEvent evt = mXmlParsers.parseExtChInfoXML(xml);
                uiHandler.post(() -> updateExtendedEventUI(event, channel, evt));
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu opens in every case but one: adverts enabled, ads shown in settings and no network,
     * which shows a toast instead.
     */
    private void handleEpgEventClick(EPGEvent event) {
        if (mDongleSessionInfo.isAdvertEnabled()) {
            if (mAppSettings.isShowAds()) {
                if (NetworkUtils.isNetworkOnline()) {
                    displayContextMenu(event);
                } else {
                    Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                displayContextMenu(event);
            }
        } else {
            displayContextMenu(event);
        }
    }

    private void updateChannelInfoUI(ChannelCard channel) {
        epg_name.setText(channel.getChName());
        epg_chNumber.setText(String.valueOf(channel.getLcn()));
    }

    /**
     * Title and times always come from the selected event. The description comes from the event
     * itself under XMLTV and otherwise from the dongle's extended info; trim drops the joining
     * newline when one part is empty.
     */
    private void updateExtendedEventUI(EPGEvent event, ChannelCard channel, EPGEvent extEvent) {
        epg_event_title.setText(event.getTitle());
        String description;
        if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
            description = (event.getLongDescription() + "\n" + event.getDescription()).trim();
        } else {
            description = (extEvent.getLongDescription() + "\n" + extEvent.getDescription()).trim();
        }
        epg_description.setText(description);
        epg_time.setText(EPGUtil.formatTimeRange(event.getStartTimeUtcMillis(), event.getEndTimeUtcMillis(), event.getDurTimeUtcMillis()));
        epg_poster.setVisibility(View.VISIBLE);
        // The poster shows the channel logo: a converted name made only of digits is parsed to an
        // int and turned into a resource URL, and any other name is looked up as a logo name.
        String chName = Utils.getConvertedChLogoName(channel.getChName());
        String logoUrl = Utils.isStringOnlyNumbers(chName) ? Utils.getURLForResource(Integer.parseInt(chName)) : Utils.getChLogo(chName);
        Glide.with(this).load(logoUrl).into(epg_poster);
    }

    /**
     * Builds a menu from the current tuner time: the event has elapsed once time is past its
     * start, and is on air only while time is strictly between start and end. With start 1000 and
     * end 2000, time 500 offers reminder actions, 1500 offers the on-air action, and 2500 offers
     * only the positive button; time equal to start counts as not elapsed.
     */
    private void displayContextMenu(final EPGEvent mEpgEvent) {
        boolean hasElapsed;
        boolean isOnAir;
        long time = TvTime.getTime();
        if (time > mEpgEvent.getStartTimeUtcMillis()) {
            hasElapsed = true;
        } else {
            hasElapsed = false;
        }
        if (time > mEpgEvent.getStartTimeUtcMillis() && time < mEpgEvent.getEndTimeUtcMillis()) {
            isOnAir = true;
        } else {
            isOnAir = false;
        }
        final ChannelCard mChannel = mChannelListManager.getChannelByProgIdx(mEpgEvent.getProgIdx());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mChannel.getChName());
        builder.setIcon(R.drawable.ic_menu_guide);

        // Present in every case: saves the channel list fragment's last bouquet, returns code 1
        // with chProgIdx and chType, and finishes; a null channel is caught and the dialog is just
        // dismissed.
        builder.setPositiveButton(getString(R.string.string_app_epg_grid_context_button_4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ChannelCard channel = mChannelListManager.getChannelByProgIdx(mChannel.getProgIdx());
                    AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
                    appSettings.setLastBouquetId(ChannelListFragment.lastBqId);
                    appSettings.setLastBouquetName(ChannelListFragment.lastBqName);

                    Intent mIntent = new Intent();
                    mIntent.putExtra("chProgIdx", channel.getProgIdx());
                    mIntent.putExtra("chType", channel.getChannelType());
                    setResult(1, mIntent);
                    finish();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // timerStatusPass false marks a pending reminder, so this button removes it; true offers
        // adding one through openTimerTypeDialog.
        if (!hasElapsed) {
            if (!mEpgEvent.isTimerStatusPass()) {
                builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_remove) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag on the in-memory event makes the next menu for it offer
                        // adding again; the stored reminder is deleted by event id.
                        mEpgEvent.setS_id(mChannel.getsId());
                        mEpgEvent.setTimerStatusPass(true);
                        channelsAndProgramsDBHandler.deleteReminder(mEpgEvent.getEventId());
                        channelsAndProgramsDBHandler.getAllReminder();
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_1) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openTimerTypeDialog(mEpgEvent);
                    }
                });
            }
        } else if (isOnAir) {
            // For a running event the activity returns code 7 carrying the channel and the event,
            // then finishes.
            builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_5) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ChannelCard channel = mChannelListManager.getChannelByProgIdx(mChannel.getProgIdx());
                        Intent intent = new Intent();
                        intent.putExtra("VLC_CURRENT_CHANNEL", channel);
                        intent.putExtra("VLC_CURRENT_CHANNEL_EVENT", mEpgEvent);
                        setResult(7, intent);
                        finish();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
        }

        // getButton needs the dialog shown first; focus goes to the positive button so key
        // navigation starts there.
        AlertDialog alertDialog = builder.show();
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.requestFocus();
    }

    /**
     * Offers a reminder and, only when PVR is enabled and the channel is neither IPTV nor OTT, a
     * recording. Both store the event with its service id and channel name and set timerStatusPass
     * false, so displayContextMenu later offers removal; the recording also sets the record flag.
     */
    private void openTimerTypeDialog(final EPGEvent mEpgEvent) {
        final ChannelCard channel = mChannelListManager.getChannelByProgIdx(mEpgEvent.getProgIdx());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_app_epg_grid_context_title));
        builder.setIcon(R.drawable.ic_menu_guide);

        builder.setPositiveButton(getString(R.string.string_app_epg_grid_context_button_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEpgEvent.setS_id(channel.getsId());
                mEpgEvent.setTimerStatusPass(false);
                mEpgEvent.setChannelName(channel.getChName());
                channelsAndProgramsDBHandler.addEventToReminderList(mEpgEvent);
                channelsAndProgramsDBHandler.getAllReminder();
                dialog.dismiss();
            }
        });

        if (DongleSessionInfo.getInstance().isEnablePVR() && !TunerUtils.isIPTVChType(channel) && !TunerUtils.isOTTChType(channel)) {
            builder.setNegativeButton(getString(R.string.string_app_epg_grid_context_button_3), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEpgEvent.setS_id(channel.getsId());
                    mEpgEvent.setTimerStatusPass(false);
                    mEpgEvent.setChannelName(channel.getChName());
                    mEpgEvent.setRecordTimer(true);
                    channelsAndProgramsDBHandler.addEventToReminderList(mEpgEvent);
                    channelsAndProgramsDBHandler.getAllReminder();
                    dialog.dismiss();
                }
            });
        }

        builder.setMessage(mEpgEvent.getTitle());

        AlertDialog alertDialog = builder.show();
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.requestFocus();
    }
}
