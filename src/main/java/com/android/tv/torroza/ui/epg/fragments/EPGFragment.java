/*
 * Shows a programme guide grid, loads it one channel at a time, and lets the user act on a
 * programme. onCreate reads the channel list from the database. The view step builds a TV grid or
 * a mobile layout and starts a chain: getAllChannelsEpgData pulls one channel's XML from the
 * dongle into epgListManager, loadEpgDataAsync builds that channel's EPGData on a single
 * background thread, and updateEpgUI draws it on the UI thread and asks for the next channel. The
 * chain ends when every channel is loaded or isRunning is cleared. Selecting a programme fills the
 * activity's static detail views, and clicking one opens dialogs to watch, remind or record.
 */
package com.android.tv.torroza.ui.epg.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.EPG;
import com.android.tv.torroza.ui.epg.EPGClickListener;
import com.android.tv.torroza.ui.epg.EPGData;
import com.android.tv.torroza.ui.epg.EpgListManager;
import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGDataImpl;
import com.android.tv.torroza.ui.epg.misc.EPGDataService;
import com.android.tv.torroza.ui.epg.misc.EPGUtil;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DongleCheckActivity's static views and context must already exist, because setup, selection and
 * the detail methods write to them directly.
 */
public class EPGFragment extends Fragment {

    /**
     * Constants
     */
    private static final String TAG = EPGFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Static, so every instance shares it and loadChannelList replaces it whole; the loading chain
     * reads it by index through currentChannelFromList, the index of the next channel to load.
     */
    private static ArrayList<ChannelCard> channelInfoList = new ArrayList<>();
    /**
     * XML parser
     */
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    /**
     * Manages a single-thread executor for all background tasks
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Ui handler to create a message queue for the UI thread to update UI
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * UI Object
     */
    private View generalView;
    private ExtendedFloatingActionButton fabEpgCurrentTimeLine;
    private EPG epg;
    /**
     * Helper Object Manager
     */
    private ChannelListManager mChannelListManager;
    /**
     * Static and set only in onCreate, so it outlives a destroyed instance and is shared with the
     * next one.
     */
    private static EpgListManager epgListManager;
    /**
     * Handle the database of channels and programs
     */
    private ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler;
    /**
     * Control operation of TorrozaDongle application.
     */
    private TorrozaDongleInit dongleObject;
    /**
     * This manages the dongleSessionInfo class
     */
    private DongleSessionInfo mDongleSessionInfo;
    /**
     * Manages application setting data.
     */
    private AppSettings mAppSettings;
    /**
     * Fields
     */
    private int currentChannelFromList = 0;
    /**
     * Gates the loading chain: once stopTask or onDestroy clears it, getAllChannelsEpgData
     * requests no more channels.
     */
    private boolean isRunning = false;
    /**
     * False until the first channel reaches the grid. The first batch replaces the grid's data
     * with setEPGData, and every later batch is appended with addEPGData.
     */
    private boolean hackAddItemsToGrid = false;
    /**
     * Returned by canExit; the EPG view sets it through onCanExit and clears it through onEvent.
     */
    private boolean canExitToMenu = false;


    /**
     * The framework needs a public no-argument constructor to recreate a Fragment.
     */
    public EPGFragment() {
    }

    /**
     * #1st method called when fragment is first called
     * @param savedInstanceState previously saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        // Must run before any view is built, because the loading chain and the dialogs use the
        // settings, dongle object and database handler set here.
        initializeComponents();
        // Runs before epgListManager is assigned below. On the first instance the static is still
        // null and nothing is cleared; a later instance clears what an earlier one loaded.
        loadChannelList();
        epgListManager = EpgListManager.getInstance(getContext());
    }

    // Initialize all required components
    private void initializeComponents() {
        this.mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        this.mDongleSessionInfo = DongleSessionInfo.getInstance();
        this.dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        this.channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
    }

    /**
     * #2nd method called when fragment is first called
     * @param inflater used to inflate views in the fragment
     * @param container parent view that this fragment's UI will be attached to
     * @param savedInstanceState previously saved state
     * @return the EPG view on TV, otherwise the inflated mobile layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreateView");
        // Picks the layout by device type. Both branches assign epg, which onViewCreated needs
        // when it registers the listeners.
        if (Utils.isTv(DongleCheckActivity.dongleCtx)) {
            setupTvView();
            return epg;
        } else {
            setupMobileView(inflater, container);
            return generalView;
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public EPG GetEPG() {
        return epg;
    }

    public Boolean canExit() {
        return canExitToMenu;
    }


    // ===========================================
    // UI Configuration Methods
    // ===========================================

    // Initialize TV View
    private void setupTvView() {
        // Built in code, not inflated, and returned directly as the fragment's root view.
        epg = new EPG(getContext());
        isRunning = true;
        adjustTvLayoutForDensity();
        DongleCheckActivity.epgDescLayout.setVisibility(View.VISIBLE);
        DongleCheckActivity.epgPIGLayout.setVisibility(View.GONE);
        // Starts the loading chain at channel index 0.
        getAllChannelsEpgData();
    }


    private void adjustTvLayoutForDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int dpi = metrics.densityDpi;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                DongleCheckActivity.mainContentFrameLayout.getLayoutParams();

        // Top margins are in pixels: 320 dpi or more gets 350, 160 to 319 dpi gets 240 (for
        // example 240 dpi gives 240), and below 160 dpi the existing margins are kept.
        if (dpi >= 320) {
            params.setMargins(0, 350, 0, 0);
        } else if (dpi >= 160) {
            params.setMargins(0, 240, 0, 0);
        }
        DongleCheckActivity.mainContentFrameLayout.setLayoutParams(params);
    }

    // Initialize Mobile View
    private void setupMobileView(LayoutInflater inflater, ViewGroup container) {
        generalView = inflater.inflate(R.layout.mobile_epg_fragment, container, false);
        MobileMainMenuFragment.imgSettings.setVisibility(View.VISIBLE);
        // get the epg object, then set any initial data and redraw the epg grid
        epg = generalView.findViewById(R.id.epg);
        fabEpgCurrentTimeLine = generalView.findViewById(R.id.fabEpgCurrentTimeLine);
        // Redraws with false, while the grid's reset button redraws with true.
        fabEpgCurrentTimeLine.setOnClickListener(view -> epg.recalculateAndRedraw(false));
        isRunning = true;
        getAllChannelsEpgData();
    }


    // ===========================================
    // Data Loading Methods
    // ===========================================

    // Loading channel list from database
    private void loadChannelList() {
        this.mChannelListManager = ChannelListManager.getInstance();
        // Loads every channel ("ALL") into the shared static list.
        channelInfoList = mChannelListManager.getChannelListFromDatabase("ALL");
        try {
            if (epgListManager != null) {
                epgListManager.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Method to get EPG data for all channels, one channel per call
    private void getAllChannelsEpgData() {
        Log("getAllChannelsEpgData");
        // Always called on the UI thread, so the dongle call runs there too. With 3 channels it
        // loads indexes 0, 1 and 2, then stops once the counter reaches 3.
        if (isRunning && channelInfoList.size() > currentChannelFromList) {
            int progIdx = channelInfoList.get(currentChannelFromList).getProgIdx();
            String xml = dongleObject.getChannelEpgXmlString(progIdx);
            epgListManager.updateEpgDbFromXml(xml);
            // Advanced before the background fetch, so fetchEpgData reads the channel just stored
            // as currentChannelFromList - 1.
            currentChannelFromList++;
            loadEpgDataAsync();
        }
    }

    // Asynchronously load EPG data
    private void loadEpgDataAsync() {
        Log("loadEpgDataAsync");
        // The executor has a single thread, so channel fetches and selection lookups run one at a
        // time in the order they were submitted.
        bgExecutor.execute(() -> {
            EPGData EPGDataSync = fetchEpgData();
            // The grid may only be changed on the main thread, so the result is handed back
            // through uiHandler.
            uiHandler.post(() -> {
                updateEpgUI(EPGDataSync);
            });
        });
    }

    // Fetch EPGData from the background task
    private EPGData fetchEpgData() {
        // The data source is chosen on every call from the session setting. Either service builds
        // data for just one channel: index 0 after the first step, index 1 after the second.
        if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
            return new EPGDataImpl(EPGDataService.getXMLTVEpgPerChannel(channelInfoList, currentChannelFromList - 1));
        }
        return new EPGDataImpl(EPGDataService.getEpgDataPerChannel(channelInfoList, currentChannelFromList - 1));
    }


    // ===========================================
    // UI Update Methods
    // ===========================================

    // Updating EPG data on the UI
    private void updateEpgUI(EPGData EPGDataSync) {
        Log("updateEpgUI");
        // After onDestroy the executor shuts down; a selection here would submit to it.
        if (!isAdded()) return;
        if (hackAddItemsToGrid == false) {
            epg.setEPGData(EPGDataSync);
            hackAddItemsToGrid = true;
        } else {
            epg.addEPGData(EPGDataSync);
        }
        epg.recalculateAndRedraw(false);
        // The next channel is requested only after this one is drawn, so at most one channel fetch
        // is in flight and the grid fills in list order.
        getAllChannelsEpgData();
    }


    // ===========================================
    // Lifecycle Methods
    // ===========================================

    /**
     * Stops loading further channel EPG data.
     */
    public void stopTask() {
        Log("stopTask");
        // Only stops the next channel from being requested. A fetch already queued still reaches
        // updateEpgUI and is drawn if the fragment is still added.
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that no further channel is requested while the fragment goes away.
        isRunning = false;
        // Queued as a task so work submitted before it, including nested submissions, still runs.
        bgExecutor.execute(() -> bgExecutor.shutdown());
        super.onDestroy();
    }

    /**
     * #3rd method called when fragment is first called
     * @param view view created by onCreateView
     * @param savedInstanceState previously saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Selection refreshes the detail panel. Both listeners need the epg that onCreateView
        // assigned.
        epg.setEPGSelectListener(mEpgEvent -> handleEpgSelection(mEpgEvent));

        epg.setEPGClickListener(new EPGClickListener() {
            @Override
            public void onEventClicked(int row, int column, EPGEvent mEpgEvent) {
                handleEpgEventClick(mEpgEvent);
            }

            @Override
            public void onResetButtonClicked() {
                epg.recalculateAndRedraw(true);
            }

            @Override
            public void onChannelClicked(int position, EPGChannel channel) {
            }

            @Override
            public void onCanExit() {
                canExitToMenu = true;
            }

            @Override
            public void onEvent() {
                canExitToMenu = false;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }


    // Handles the selection of an EPG item by fetching channel and program details
    private void handleEpgSelection(EPGEvent mEpgEvent) {
        bgExecutor.execute(() -> {
            // The channel lookup runs off the UI thread. The channel name and number are posted
            // before the extended-info task is queued.
            ChannelCard mChannel = mChannelListManager.getChannelByProgIdx(mEpgEvent.getProgIdx());
            uiHandler.post(() -> updateChannelInfoUI(mChannel));
            // Submitted from inside a running task, so it runs on the same thread after this task
            // and after any work queued earlier.
            fetchAndDisplayExtendedEventInfo(mEpgEvent, mChannel);
        });
    }


    // Fetches extended program information from the dongle and updates the event details on the UI
    private void fetchAndDisplayExtendedEventInfo(EPGEvent mEpgEvent, ChannelCard mChannel) {
        bgExecutor.execute(() -> {
            // The dongle call and the XML parse both run on the background thread; only the parsed
            // result is posted to the views.
            EPGEvent mEpgEventExt = mXmlParsers.parseExtChInfoXML(
                    dongleObject.getChannelExtendedInfoXmlString(mEpgEvent.getEventId(), mEpgEvent.getProgIdx())
            );
            uiHandler.post(() -> updateExtendedEventUI(mEpgEvent, mChannel, mEpgEventExt));
        });
    }

    // Handles the selected EPG event click by checking advert settings and network state before displaying the context menu
    private void handleEpgEventClick(EPGEvent mEpgEvent) {
        // The menu is withheld only when adverts are enabled, ads are shown and the network is
        // offline; that case shows a toast, and every other case opens the menu.
        if (mDongleSessionInfo.isAdvertEnabled()) {
            if (mAppSettings.isShowAds()) {
                if (NetworkUtils.isNetworkOnline()) {
                    displayContextMenu(mEpgEvent);
                } else {
                    Toast.makeText(DongleCheckActivity.dongleCtx, "No Internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                displayContextMenu(mEpgEvent);
            }
        } else {
            displayContextMenu(mEpgEvent);
        }
    }

    // Shows the name and number of the channel
    private void updateChannelInfoUI(ChannelCard mChannel) {
        // Runs on the UI thread through uiHandler and writes to the activity's static views.
        DongleCheckActivity.epg_name.setText(mChannel.getChName());
        DongleCheckActivity.epg_chNumber.setText(String.valueOf(mChannel.getLcn()));
    }

    // Shows event details on the UI: the event title, programme description, times, and the channel logo
    private void updateExtendedEventUI(EPGEvent mEpgEvent, ChannelCard mChannel, EPGEvent mEpgEventExt) {
        DongleCheckActivity.epg_event_title.setText(mEpgEvent.getTitle());
        String description;
        // With XMLTV the event already carries its own text; otherwise the extended info parsed in
        // fetchAndDisplayExtendedEventInfo supplies it.
        boolean useXMLTV = DongleSessionInfo.getInstance().isUseXMLTVEpg();
        if (useXMLTV) {
            // The long description comes first, then the short one, joined by a newline. trim
            // drops the newline when one part is empty: an empty long description and "News" give
            // "News".
            description = (mEpgEvent.getLongDescription() + "\n" + mEpgEvent.getDescription()).trim();
        } else {
            description = (mEpgEventExt.getLongDescription() + "\n" + mEpgEventExt.getDescription()).trim();
        }
        DongleCheckActivity.epg_description.setText(description);

        DongleCheckActivity.epg_time.setText(EPGUtil.formatTimeRange(mEpgEvent.getStartTimeUtcMillis(), mEpgEvent.getEndTimeUtcMillis(), mEpgEvent.getDurTimeUtcMillis()));

        DongleCheckActivity.epg_poster.setVisibility(View.VISIBLE);
        String chName = Utils.getConvertedChLogoName(mChannel.getChName());
        String chLogoUrl = "";
        // A converted name made only of digits is parsed as a resource id and turned into a URL;
        // any other name is looked up as a logo name.
        if (Utils.isStringOnlyNumbers(chName)) {
            int resourceId = Integer.parseInt(chName);
            chLogoUrl = Utils.getURLForResource(resourceId);
        } else {
            chLogoUrl = Utils.getChLogo(chName);
        }
        // Glide loads the logo asynchronously into the poster view, which was made visible above.
        Glide.with(DongleCheckActivity.dongleCtx).load(chLogoUrl).into(DongleCheckActivity.epg_poster);
    }


    // ===========================================
    // Dialog Methods
    // ===========================================

    private void displayContextMenu(final EPGEvent mEpgEvent) {
        long time = TvTime.getTime();
        // event_time_exp is true once now passes the start; event_on_air is true only while now
        // lies strictly between start and end. With start 1000 and end 2000, time 500 gives a
        // timer button, 1500 a watch-event button and 2500 no extra button. Time equal to 1000
        // still counts as not started.
        boolean event_time_exp = time > mEpgEvent.getStartTimeUtcMillis();
        boolean event_on_air = time > mEpgEvent.getStartTimeUtcMillis() && time < mEpgEvent.getEndTimeUtcMillis();
        // Supplies the dialog title and the sId for a reminder removal. Both watch buttons look
        // the channel up again when pressed.
        final ChannelCard mChannel = mChannelListManager.getChannelByProgIdx(mEpgEvent.getProgIdx());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mChannel.getChName());
        builder.setIcon(R.drawable.ic_menu_guide);
        // Watch Channel
        builder.setPositiveButton(getString(R.string.string_app_epg_grid_context_button_4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Look up the channel again by its program index
                    ChannelCard mChannelInfoFromDB = mChannelListManager.getChannelByProgIdx(mChannel.getProgIdx());
                    // Any category other than exactly "TV" is stored as the RADIO bouquet.
                    if (mChannelInfoFromDB.getChannelCategory().equals("TV")) {
                        mAppSettings.setLastBouquetName("TV");
                    } else {
                        mAppSettings.setLastBouquetName("RADIO");
                    }
                    mAppSettings.setLastBouquetId(0); // Default bouquet id
                    Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
                    // If a player activity is already in the task, the activities above it are
                    // cleared and the existing player receives the intent instead of a new one
                    // being started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("VLC_CURRENT_CHANNEL", mChannelInfoFromDB);
                    startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // If the event has started or not
        if (!event_time_exp) {
            // Remove Timer / Set Reminder
            if (mEpgEvent.isTimerStatusPass() == false) {
                // A timer status of false marks an event that already has a reminder or recording.
                // openTimerTypeDialog sets it to false when adding, and this button sets it back
                // to true when removing.
                builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_remove) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mEpgEvent.setS_id(mChannel.getsId());
                        mEpgEvent.setTimerStatusPass(true);
                        // The reminder is deleted by event id only.
                        channelsAndProgramsDBHandler.deleteReminder(mEpgEvent.getEventId());
                        channelsAndProgramsDBHandler.getAllReminder();
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_1) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the second dialog. AlertDialog closes this one itself when a
                        // button is pressed.
                        openTimerTypeDialog(mEpgEvent);
                    }
                });
            }
        } else {
            // Watch Current Event
            if (event_on_air) {
                builder.setNeutralButton(getString(R.string.string_app_epg_grid_context_button_5) + "\n" + mEpgEvent.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Look up the channel again by its program index
                            ChannelCard mChannelInfoFromDB = mChannelListManager.getChannelByProgIdx(mChannel.getProgIdx());
                            if (mChannelInfoFromDB.getChannelCategory().equals("TV")) {
                                mAppSettings.setLastBouquetName("TV");
                            } else {
                                mAppSettings.setLastBouquetName("RADIO");
                            }
                            mAppSettings.setLastBouquetId(0); // Default bouquet id
                            Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("VLC_CURRENT_CHANNEL", mChannelInfoFromDB);
                            // Unlike Watch Channel, this also passes the event to the player.
                            intent.putExtra("VLC_CURRENT_CHANNEL_EVENT", mEpgEvent);
                            startActivity(intent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
        // Focus goes to Watch Channel, so a remote's select key picks it first.
        builder.show().getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }


    // Opens a timer type selection dialog for scheduling events such as reminders or recordings
    private void openTimerTypeDialog(final EPGEvent mEpgEvent) {
        final ChannelCard mChannel = mChannelListManager.getChannelByProgIdx(mEpgEvent.getProgIdx());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.string_app_epg_grid_context_title));
        builder.setIcon(R.drawable.ic_menu_guide);
        // Reminder
        builder.setPositiveButton(getString(R.string.string_app_epg_grid_context_button_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mEpgEvent.setS_id(mChannel.getsId());
                // Setting false marks the event as having a timer, so displayContextMenu offers
                // the remove button for it next time.
                mEpgEvent.setTimerStatusPass(false);
                mEpgEvent.setChannelName(mChannel.getChName());
                channelsAndProgramsDBHandler.addEventToReminderList(mEpgEvent);
                channelsAndProgramsDBHandler.getAllReminder();
                dialog.dismiss();
            }
        });
        // The record button appears only when PVR is enabled and the channel is neither IPTV nor
        // OTT.
        if (DongleSessionInfo.getInstance().isEnablePVR()) {
            // Only for IP and OTT we don't display the REC button
            if (!TunerUtils.isIPTVChType(mChannel) && !TunerUtils.isOTTChType(mChannel)) {
                // Record
                builder.setNegativeButton(getString(R.string.string_app_epg_grid_context_button_3), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mEpgEvent.setS_id(mChannel.getsId());
                        mEpgEvent.setTimerStatusPass(false);
                        mEpgEvent.setChannelName(mChannel.getChName());
                        // Stored in the same list as a reminder; only this record flag tells a
                        // recording apart.
                        mEpgEvent.setRecordTimer(true);
                        channelsAndProgramsDBHandler.addEventToReminderList(mEpgEvent);
                        channelsAndProgramsDBHandler.getAllReminder();
                        dialog.dismiss();
                    }
                });
            }
        }
        // The programme title is the dialog body, and the buttons act on that event.
        builder.setMessage(mEpgEvent.getTitle());
        builder.show().getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    // Logging is disabled
    private void Log(String msg) {
    }

}
