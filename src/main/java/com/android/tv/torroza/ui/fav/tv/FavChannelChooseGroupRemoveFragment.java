/*
 * Lets the user remove one channel from any of the user favourite groups it belongs to. The
 * database returns a map from bouquet id strings to group names. bouquetIds fixes an order over
 * those keys, so each action's id is the position of its key in that list. A click removes the
 * membership in the database, drops the entry from both the map and the list, and rebuilds the
 * actions with updateList. The channel database operations are then rerun. When the channel is in
 * no group, a single action with id 10000 only closes the steps.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavChannelChooseGroupRemoveFragment extends GuidedStepSupportFragment {
    private static final String TAG = FavChannelChooseGroupRemoveFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private ChannelsAndProgramsDBHandler mDatabase;
    private int s_id = 0, tp_id = 0;
    /**
     * Keys are bouquet ids as strings and values are group names; a key must be a parseable
     * integer for removal to work.
     */
    private HashMap<String, String> favGroups = new HashMap<>();
    /**
     * Holds the map's keys in one fixed order, and the index of a key in this list is the action
     * id shown for that group.
     */
    private final List<String> bouquetIds = new ArrayList<String>();


    public FavChannelChooseGroupRemoveFragment() {
        super();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_player_menu_fragment_remove_channel_from_fav_list);
        String breadcrumb = getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_2);
        String description = null;
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_parental_control, getActivity().getTheme());
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Bundle args = getArguments();

        if (args != null) {
            s_id = args.getInt("s_id");
            tp_id = args.getInt("ts_id");
        }

        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        favGroups = mDatabase.getChannelUserFavGroups(s_id, tp_id);
        // The list takes the HashMap's iteration order, so the group order on screen follows the
        // map rather than the database.
        bouquetIds.addAll(favGroups.keySet());

        // Id 10000 marks the single "no groups" entry, which the click handler treats as close.
        if (favGroups.size() == 0) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(10000)
                    .title(R.string.string_app_fav_channel_fragment_remove_title_1)
                    .hasNext(true)
                    .build());
        } else {
            for (int i = 0; i < favGroups.size(); i++) {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(i)
                        .title(getString(R.string.string_app_fav_channel_fragment_remove_title_2) + favGroups.get(bouquetIds.get(i)))
                        .hasNext(true)
                        .build());
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == 10000) {
            finishGuidedStepSupportFragments();
        } else {
            // The action id is used as an index into bouquetIds, and the key string is parsed to
            // the int bouquet id passed to the database.
            String key = bouquetIds.get((int) action.getId());
            String value = favGroups.get(bouquetIds.get((int) action.getId()));
            mDatabase.removeChannelFromUserBouquetList(s_id, Integer.parseInt(key), tp_id);
            // The two-argument remove deletes the entry only if the key still maps to this value.
            favGroups.remove(key, value);
            // toIntExact yields an int, so the List.remove(int) overload runs and removes by
            // position rather than by object. Later keys shift down by one, e.g. removing index 1
            // from [a,b,c] leaves [a,c], and c is now index 1.
            bouquetIds.remove(Math.toIntExact(action.getId()));
            // The rebuilt actions renumber from 0, which matches the shifted bouquetIds positions.
            setActions(updateList(favGroups, bouquetIds));
            notifyActionChanged(Math.toIntExact(action.getId()));
            ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
        }
    }

    /**
     * Rebuilds actions with the same id scheme and title strings as onCreateActions.
     */
    private List<GuidedAction> updateList(HashMap<String, String> favGroups, final List<String> bouquetIds) {
        List<GuidedAction> actions = new ArrayList<GuidedAction>();
        if (favGroups.size() == 0) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(10000)
                    .title(R.string.string_app_fav_channel_fragment_remove_title_1)
                    .hasNext(true)
                    .build());
        } else {
            // The loop is bounded by the map's size but indexes bouquetIds, so the two must stay
            // the same length, as the click handler keeps them.
            for (int i = 0; i < favGroups.size(); i++) {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(i)
                        .title(getString(R.string.string_app_fav_channel_fragment_remove_title_2) + favGroups.get(bouquetIds.get(i)))
                        .hasNext(true)
                        .build());
            }
        }
        return actions;
    }

    /**
     * Writes nothing while DEBUG is false; otherwise it prefixes each message with the current
     * thread id.
     */
    private void Log(String message) {
        if (DEBUG) {
            Log.i(TAG, "[" + Thread.currentThread().getId() + "] " + message);
        }
    }
}
