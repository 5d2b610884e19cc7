/*
 * Builds a two-column grid of one channel's user favorite groups so that one can be picked for
 * removal. onCreateView reads the channel ids from the fragment arguments and loads that channel's
 * groups from the database singleton as a map from bouquet id string to group name. It turns each
 * entry into a FavModel and hands the list to FavChannelChooseRemoveGroupAdapter. It also writes
 * the header text and takes the grid's context from FavChannelChooseGroupActivity's static fields,
 * so that activity must already be set up.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.adapter.FavChannelChooseRemoveGroupAdapter;
import com.android.tv.torroza.tv2smartMobile.settings.fav.model.FavModel;
import com.android.tv.torroza.ui.fav.tv.FavChannelChooseGroupActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileFavChannelChooseGroupRemoveFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "MobileFavChannelChooseGroupRemoveFragment";
    RecyclerView rvFavEditorChooseRemoveGroup;
    View generalView;
    private ChannelsAndProgramsDBHandler mDatabase;
    /**
     * Static, so a single list is shared by every instance of this fragment; it is cleared and
     * refilled on each onCreateView, and the adapter is given this same list object.
     */
    private static final ArrayList<FavModel> favModels = new ArrayList<>();
    private final HashMap<String, String> updatedFavGroups = new HashMap<>();
    private FavChannelChooseRemoveGroupAdapter favChannelChooseRemoveGroupAdapter;
    private final List<String> bouquetIds = new ArrayList<>();
    private int s_id = 0;
    private int tp_id = 0;
    private HashMap<String, String> favGroups = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_fav_channel_choose_remove_group_fragment, container, false);
        FavChannelChooseGroupActivity.txtfavgroupheader.setText(R.string.string_app_fav_channel_fragment_fav_channels_choose_11);
        generalView = view;
        rvFavEditorChooseRemoveGroup = generalView.findViewById(R.id.rvFavEditorChooseRemoveGroup);
        // With no arguments both ids stay 0, and the database is queried with 0 and 0. Note that
        // the "ts_id" key fills tp_id.
        Bundle extras = getArguments();
        if (extras != null) {
            s_id = extras.getInt("s_id");
            tp_id = extras.getInt("ts_id");
        }

        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        favGroups = mDatabase.getChannelUserFavGroups(s_id, tp_id);
        // Cleared before refilling so that a repeated onCreateView does not keep ids from an
        // earlier call.
        bouquetIds.clear();
        bouquetIds.addAll(favGroups.keySet());
        favModels.clear();
        if (!favGroups.isEmpty()) {
            for (String bouquetId : bouquetIds) {
                // Each key must parse as an int, or Integer.parseInt throws and view creation
                // fails. Example: entry "12" to "Sports" gives FavModel("Sports", 12, s_id,
                // tp_id). Cards follow HashMap key order, not insertion or name order.
                FavModel favModel = new FavModel(favGroups.get(bouquetId), Integer.parseInt(bouquetId),
                        s_id, tp_id);
                favModels.add(favModel);
            }
        }
        favChannelChooseRemoveGroupAdapter = new FavChannelChooseRemoveGroupAdapter(favModels, R.layout.mobile_fav_group_card);
        rvFavEditorChooseRemoveGroup.setLayoutManager(new GridLayoutManager(FavChannelChooseGroupActivity.favChChooseCtx, 2));
        rvFavEditorChooseRemoveGroup.setAdapter(favChannelChooseRemoveGroupAdapter);
        return view;
    }

    /**
     * Writes to logcat only when DEBUG is true; with DEBUG false every call does nothing.
     */
    private void Log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }
}
