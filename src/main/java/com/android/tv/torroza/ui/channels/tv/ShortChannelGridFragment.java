/*
 * Shows a one-column picker of channels for one type: "TV", "RADIO", or a bouquet or user bouquet
 * name. The initial selection and the type come from the fragment arguments in onCreate. Each
 * resume loads the matching static list on a background thread and posts it to the main looper. A
 * click records the last bouquet, returns the channel's programme index and type as the activity
 * result, and finishes the activity.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.model.ChannelRow;
import com.android.tv.torroza.ui.channels.tv.presenter.ShortChannelCardViewPresenter;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ShortChannelGridFragment extends GridFragment {
    private final static String TAG = ShortChannelGridFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Passed to setResult as the result code, so callers should compare it in onActivityResult.
     */
    public static final int CHANNEL_PICK_REQUEST = 1;

    private final int ZOOM_FACTOR = 1;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ArrayObjectAdapter mAdapter;
    private ChannelRow cardRow;
    private ArrayList<ChannelCard> list_channels = new ArrayList<>();
    private String chType;
    /**
     * The default of 1 is always overwritten in onCreate; Bundle.getInt yields 0 when the key is
     * absent.
     */
    private int mCurrentChannelSelection = 1;

    /** Used by the system when it restores the fragment; the values come back from its arguments. */
    public ShortChannelGridFragment() {
    }

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the system
     * recreates the fragment through the empty constructor.
     */
    public ShortChannelGridFragment(int channelSelection, String chType) {
        Bundle args = new Bundle();
        args.putInt("channelSelection", channelSelection);
        args.putString("chType", chType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        // Needs arguments to have been set, as the two-argument constructor does; they are read
        // before super.onCreate.
        this.mCurrentChannelSelection = getArguments().getInt("channelSelection");
        this.chType = getArguments().getString("chType");
        super.onCreate(savedInstanceState);
        initAdapters();
        initListeners();
    }

    private void initAdapters() {
        final VerticalGridPresenter presenter = new VerticalGridPresenter(
            ZOOM_FACTOR);
        // A single column turns the grid into a vertical list.
        presenter.setNumberOfColumns(1);
        setGridPresenter(presenter);

        ShortChannelCardViewPresenter cardPresenterSelector = new ShortChannelCardViewPresenter(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
    }

    private void initListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                ChannelCard card = (ChannelCard) item;
                sendSwitchChannelBroadcast(card);
            }
        });
    }

    /**
     * Saves the last bouquet from ChannelListFragment's static fields, then sets chProgIdx and
     * chType as the result with code CHANNEL_PICK_REQUEST and finishes the host activity.
     */
    private void sendSwitchChannelBroadcast(ChannelCard card){

        Intent intent;
        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        appSettings.setLastBouquetId(ChannelListFragment.lastBqId);
        appSettings.setLastBouquetName(ChannelListFragment.lastBqName);

        intent = new Intent();
        intent.putExtra("chProgIdx", card.getProgIdx());
        intent.putExtra("chType", chType);
        getActivity().setResult(CHANNEL_PICK_REQUEST, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        getChannelListAsync();
    }

    /**
     * Lookup order matters: "TV" and "RADIO" are checked before bouquet names, then user bouquet
     * names, and the first match wins. If nothing matches, list_channels keeps its previous value,
     * which at first is an empty list.
     */
    public void getChannelListAsync() {
        Log("===== getChannelListAsync");
        executor.execute(() -> {
            Log("===== getChannelListAsync.execute : " + chType);
            if (chType.equals("TV")) {
                list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
            } else if (chType.equals("RADIO")) {
                list_channels = ChannelsAndBouquetsDBOperations.radioChannels;
            } else if (ChannelsAndBouquetsDBOperations.bouquetNames.contains(chType)) {
                list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(chType);
            } else if (ChannelsAndBouquetsDBOperations.userBouquetNames.contains(chType)) {
                list_channels = ChannelsAndBouquetsDBOperations.userBouquetMap.get(chType);
            }
            // The row is built on the executor thread; only the adapter update is posted to the
            // main looper.
            cardRow = new ChannelRow();
            cardRow.setmCards(list_channels);
            handler.post(() -> {
                Log("===== getChannelListAsync.post");
                mAdapter.setItems(cardRow.getCards(), null);
                // The selection is set after setItems, so mCurrentChannelSelection is applied as a
                // position among the freshly loaded cards.
                setSelectedPosition(mCurrentChannelSelection);
                notifyDataReady();
            });
        });
    }

    /**
     * DEBUG is a compile-time false, so nothing is logged, though callers still build their
     * message strings.
     */
    private void Log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }
}
