/*
 * Shows a list of bouquets beside a list of channels over a transparent window, and loads the
 * channels of whichever bouquet is picked. onCreate reads the channel type, bouquet type and
 * starting channel index from the intent. It builds the bouquet labels in setupBouquetLists, then
 * shows the channels of the last saved bouquet. A tap in ChannelBouquetAdapter calls
 * locationItemClickListener, which swaps in a channel adapter for the chosen bouquet, and the
 * search box filters whichever adapter is attached at that moment. Static fields expose this
 * instance and the channel RecyclerView to other classes, and the player's on-screen flags follow
 * whether the list is visible.
 */
package com.android.tv.torroza.tv2smartMobile.channel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.ItemClickListener;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.ChannelBouquetAdapter;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.ShortChannelListAdapter;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.util.ArrayList;

public class MobileChannelListActivity extends BaseActivity {
    private final String TAG = MobileChannelListActivity.class.getSimpleName();
    /**
     * When false, the private Log helper below drops every message.
     */
    private final boolean DEBUG = false;
    private RecyclerView rvChannelTypeandBouquets;

    /**
     * Row labels in the form "Name (count)"; ChannelBouquetAdapter cuts each label at the first
     * "(" to get back the bare bouquet name.
     */
    private final ArrayList<String> bouquetList = new ArrayList<>();
    static MobileChannelListActivity activityChannelList;
    /**
     * ChannelBouquetAdapter reads chListCtx to load row backgrounds, and the outside-tap handler
     * finishes chListAct; onDestroy clears both only while they still point to this instance.
     */
    public static Activity chListAct;
    public static Context chListCtx;
    ItemClickListener locationItemClickListener; // bouquet adapter click
    private ChannelBouquetAdapter channelBouquetAdapter;
    private ChannelListManager mChannelListManager;
    private AppSettings mAppSettings;
    View viewChannelList;

    SearchView sv_short_channel_search;
    private ArrayList<ChannelCard> channelsList = new ArrayList<>();
    /**
     * Both start empty so the equals checks in setupBouquetLists cannot meet null when the intent
     * leaves out an extra.
     */
    private String ch_type = "", bq_type = "";
    /**
     * Index of the channel to scroll to and mark as selected; the intent extra "chIdx" sets it,
     * and it falls back to 0.
     */
    private int currentChannelSelection = 0;
    /**
     * Static so other classes can reach the channel list; the search listener reads its current
     * adapter through this field.
     */
    public static RecyclerView rvShortChannelLists;

    public static MobileChannelListActivity getInstance() {

        return activityChannelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so getInstance returns this activity as soon as creation
        // starts.
        activityChannelList = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_activity_channel_list);
        Log("onCreate");

        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        if (getIntent().getStringExtra("ch_type") != null) {
            ch_type = getIntent().getStringExtra("ch_type");
            Log("ChType: " + ch_type);
        }
        if (getIntent().getStringExtra("bq_type") != null) {
            bq_type = getIntent().getStringExtra("bq_type");
            Log("ChType: " + bq_type);
        }
        // With no "chIdx" extra the list starts at the first channel.
        currentChannelSelection = getIntent().getIntExtra("chIdx", 0);
        Log("currentChannelSelection = " + currentChannelSelection);
        // The transparent background lets the player underneath show around the lists.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ChannelsAndBouquetsDBOperations channelsAndBouquetsDBOperations = new ChannelsAndBouquetsDBOperations();
        channelsAndBouquetsDBOperations.makeChannelsDbOperations();
        Log("BouquetSize: "+channelsAndBouquetsDBOperations.bouquetNames.size());
        for (String str:channelsAndBouquetsDBOperations.bouquetNames) {
            Log("BouquetNames: "+str);
        }

        chListAct = MobileChannelListActivity.this;
        chListCtx = MobileChannelListActivity.this;

        // The player reads these flags; onPause, onResume and onDestroy keep
        // isShortChannelOnScreen in step with visibility.
        VlcVideoPlayerActivity.isShortChannelOnScreen = true;
        VlcVideoPlayerActivity.isSomethingOnScreen = true;

        viewChannelList = findViewById(R.id.viewChannelList);
        rvChannelTypeandBouquets = findViewById(R.id.rvChannelBouquets);
        rvShortChannelLists = findViewById(R.id.rvShortChannelLists);
        sv_short_channel_search = findViewById(R.id.sv_short_channel_search);
        mChannelListManager = ChannelListManager.getInstance();
        String last_bouquetName = mAppSettings.getLastBouquetNames();

        // Tapping the area outside the lists closes the screen.
        viewChannelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chListAct.finish();
            }
        });

        // This must be assigned before setupBouquetLists runs, because ChannelBouquetAdapter
        // stores the listener reference when it is constructed. The listener ignores the passed
        // flag and list, and reloads channels from the database using only the bare bouquet name.
        locationItemClickListener = (isSelected, channelLists, Name) -> {
            rvChannelTypeandBouquets.post(() -> {
            });
            channelsList = mChannelListManager.getChannelListFromDatabase(Name);
            // A new adapter replaces the old one on each click, so any search filter applied
            // earlier is dropped with it.
            ShortChannelListAdapter shortChannelListAdapter = new ShortChannelListAdapter(1, channelsList, R.layout.mobile_short_channel_list_card,
                    currentChannelSelection, Name);
            rvShortChannelLists.setAdapter(shortChannelListAdapter);
            rvShortChannelLists.getAdapter().notifyDataSetChanged();
        };

        setupBouquetLists();

        // The first channel list comes from the saved last bouquet name, so it matches the row
        // that setupBouquetLists highlights by the saved bouquet id.
        channelsList = mChannelListManager.getChannelListFromDatabase(mAppSettings.getLastBouquetNames());
        ShortChannelListAdapter shortChannelListAdapter = new ShortChannelListAdapter(1, channelsList, R.layout.mobile_short_channel_list_card,
                currentChannelSelection, last_bouquetName);
        rvShortChannelLists.setLayoutManager(new LinearLayoutManager(chListCtx, RecyclerView.VERTICAL, false));
        // The scroll is requested before the adapter is attached; LinearLayoutManager keeps it as
        // a pending position and applies it at the next layout.
        rvShortChannelLists.scrollToPosition(currentChannelSelection);
        rvShortChannelLists.setAdapter(shortChannelListAdapter);

        sv_short_channel_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // Filters the adapter currently attached to the channel list.
                ((ShortChannelListAdapter) rvShortChannelLists.getAdapter()).getFilter().filter(searchText);
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        VlcVideoPlayerActivity.isShortChannelOnScreen = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        VlcVideoPlayerActivity.isShortChannelOnScreen = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VlcVideoPlayerActivity.isShortChannelOnScreen = false;
        if (chListAct == this) {
            chListAct = null;
            chListCtx = null;
        }
        if (activityChannelList == this) {
            activityChannelList = null;
        }
        if (rvShortChannelLists != null && rvShortChannelLists.getContext() == this) {
            rvShortChannelLists = null;
        }
    }

    private void setupBouquetLists() {
        // Row order depends on ch_type and the dongle customer id. For "RADIO" only the radio row
        // comes first. For "TV" with any id other than 113, "TV   (n)" comes first, then provider
        // bouquets. Any other ch_type, including empty, gets TV and radio rows and no provider
        // bouquets. User bouquets are added at the end in every case.
        if (ch_type.equals("RADIO")) {
            bouquetList.add("RADIO   (" + mChannelListManager.getRadioChannelsCount() + ")");
        } else if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
            // With customer id 113 the HD row is added only when bouquetCount holds the key, and a
            // count of 0 still adds a row whose label is an empty string.
            if (ChannelsAndBouquetsDBOperations.bouquetCount.get("HD CHANNELS") != null) {
                int hd_bq_count = ChannelsAndBouquetsDBOperations.bouquetCount.get("HD CHANNELS");
                String hdChBQ = hd_bq_count > 0 ? "HD CHANNELS" + " (" + hd_bq_count + ")" : "";
                bouquetList.add(hdChBQ);
            }
        } else {
            if (ch_type.equals("TV")) {
                bouquetList.add("TV" + "   (" + mChannelListManager.getTvChannelsCount() + ")");
            } else if (ch_type.equals("RADIO")) {
                bouquetList.add("RADIO" + "   (" + mChannelListManager.getRadioChannelsCount() + ")");
            } else {
                bouquetList.add("TV" + "   (" + mChannelListManager.getTvChannelsCount() + ")");
                bouquetList.add("RADIO   (" + mChannelListManager.getRadioChannelsCount() + ")");
            }
        }
        // A provider bouquet with 0 channels keeps its bare name with no count, for example
        // "Sports" rather than "Sports (0)".
        if (ch_type.equals("TV")) {
            for (Bouquet bouquet : mChannelListManager.getBouquetList()) {
                String bouquetName = bouquet.getBouquetName();
                int currentBouquetChannelCount = mChannelListManager.getBouquetChannelsCountByName(bouquetName);
                if (currentBouquetChannelCount > 0) {
                    bouquetName = bouquet.getBouquetName() + " (" + currentBouquetChannelCount + ")";
                }
                bouquetList.add(bouquetName);
            }
        }
        // For customer id 113 the TV-wide row goes after the provider bouquets instead of at the
        // top.
        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
            if (ch_type.equals("TV")) {
                bouquetList.add("TV   (" + mChannelListManager.getTvChannelsCount() + ")");
            }
        }
        // User bouquets follow the same labelling rule, with counts from the user bouquet table.
        for (Bouquet bouquet : mChannelListManager.getUserBouquetList()) {
            String bouquetName = bouquet.getBouquetName();
            Log("xx" + bouquetName);
            int currentBouquetChannelCount = mChannelListManager.getUserBouquetChannelsCountByName(bouquetName);
            Log("xxx" + currentBouquetChannelCount);
            if (currentBouquetChannelCount > 0) {
                bouquetName = bouquet.getBouquetName() + " (" + currentBouquetChannelCount + ")";
            }
            bouquetList.add(bouquetName);
        }
        Log("ListSize: " + bouquetList.size());

        Log("ListSize: " + ch_type);
        Log("ListSize: " + mAppSettings.getLastBouquetId());
        Log("ListSize: " + mAppSettings.getLastBouquetName());
        // The saved last bouquet id is used as a row index, both for highlighting and for
        // scrolling. It only points at the intended row if the list is built in the same order as
        // when that id was saved.
        channelBouquetAdapter = new ChannelBouquetAdapter(bouquetList, mAppSettings.getLastBouquetId(), locationItemClickListener, R.layout.mobile_card_channel_bouquets);
        rvChannelTypeandBouquets.setLayoutManager(new LinearLayoutManager(MobileChannelListActivity.this, RecyclerView.VERTICAL, false));
        rvChannelTypeandBouquets.setAdapter(channelBouquetAdapter);
        rvChannelTypeandBouquets.scrollToPosition(mAppSettings.getLastBouquetId());
        channelBouquetAdapter.notifyDataSetChanged();
    }

    private void Log(String message) {
        if (DEBUG) Log.d(TAG, ":" + message);
    }
}
