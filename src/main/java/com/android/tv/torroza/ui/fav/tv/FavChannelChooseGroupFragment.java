/*
 * Lists favourite groups as guided actions so the user can add one channel to a group. Arguments
 * supply the channel's service and transport ids. onCreateActions builds one action per group name
 * read from the database, then adds four fixed FAVORITE entries. onGuidedActionClicked maps the
 * clicked action to a bouquet id and group name, and writes the membership through the database
 * handler. On success, updateFavFromTable marks the cached channel cards as favourite and reruns
 * the channel database operations. The guided steps are closed whether or not the add succeeded.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;
import java.util.List;

public class FavChannelChooseGroupFragment extends GuidedStepSupportFragment {
    private static final String TAG = FavChannelChooseGroupFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Action ids for the four fixed favourite entries; the click handler maps 800 to 803 onto
     * bouquet ids 901 to 904.
     */
    public static final int ACTION_LOCK_FAV_GROUP_1 = 800;
    public static final int ACTION_LOCK_FAV_GROUP_2 = 801;
    public static final int ACTION_LOCK_FAV_GROUP_3 = 802;
    public static final int ACTION_LOCK_FAV_GROUP_4 = 803;
    /**
     * Offset added to a database group's list index to form its bouquet id, e.g. index 0 gives 905
     * and index 3 gives 908.
     */
    public static final int ACTION_LOCK_BQID_GROUP_NEXT = 905;
    /**
     * These bouquet ids have the same values as the literals 901 to 904 used in
     * onGuidedActionClicked.
     */
    public static final int ACTION_LOCK_BQID_GROUP_1 = 901;
    public static final int ACTION_LOCK_BQID_GROUP_2 = 902;
    public static final int ACTION_LOCK_BQID_GROUP_3 = 903;
    public static final int ACTION_LOCK_BQID_GROUP_4 = 904;

    private ChannelsAndProgramsDBHandler mDatabase;
    private ChannelListManager channelListManager;
    private int s_id = 0, tp_id = 0;

    /**
     * Static, so the list loaded by the latest onCreateActions is shared by every instance of this
     * fragment.
     */
    private static ArrayList<String> favGroups = new ArrayList<>();

    public FavChannelChooseGroupFragment() {
        super();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_1);
        String breadcrumb = getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_2);
        String description = null;
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_parental_control, getActivity().getTheme());
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // When there are no arguments, s_id and tp_id stay 0; Bundle.getInt also returns 0 for a
        // missing key.
        final Bundle args = getArguments();

        if (args != null) {
            s_id = args.getInt("s_id");
            tp_id = args.getInt("ts_id");
        }

        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        favGroups = mDatabase.getAllFavGroup();

        // Each database group gets its list index as action id, so ids run 0 to n-1 and stay apart
        // from 800 to 803 while there are fewer than 800 groups.
        for (int i = 0; i < favGroups.size(); i++) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(i)
                    .title(favGroups.get(i))
                    .description(getString(R.string.string_app_fav_channel_fragment_fav_channels_title_popup) + favGroups.get(i) + " group")
                    .hasNext(true)
                    .build());
        }

        // The four fixed entries are always appended after the database groups, so they appear
        // last in the list.
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_LOCK_FAV_GROUP_1)
                .title(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_3))
                .description(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_4))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_LOCK_FAV_GROUP_2)
                .title(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_5))
                .description(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_6))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_LOCK_FAV_GROUP_3)
                .title(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_7))
                .description(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_8))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_LOCK_FAV_GROUP_4)
                .title(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_9))
                .description(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_10))
                .hasNext(true)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int bqid_tmp = 0;
        String favGrpName = "";
        // Fixed entries map directly to a bouquet id and a literal group name, e.g. action 802
        // becomes bouquet 903, "FAVORITE 3".
        if (action.getId() == ACTION_LOCK_FAV_GROUP_1) {
            bqid_tmp = 901;
            favGrpName = "FAVORITE 1";
        } else if (action.getId() == ACTION_LOCK_FAV_GROUP_2) {
            bqid_tmp = 902;
            favGrpName = "FAVORITE 2";
        } else if (action.getId() == ACTION_LOCK_FAV_GROUP_3) {
            bqid_tmp = 903;
            favGrpName = "FAVORITE 3";
        } else if (action.getId() == ACTION_LOCK_FAV_GROUP_4) {
            bqid_tmp = 904;
            favGrpName = "FAVORITE 4";
        } else {
            // Any other id is a list index from onCreateActions, e.g. index 2 gives 2 + 905 = 907,
            // and the name is taken from the action's displayed title.
            bqid_tmp = (int) action.getId() + ACTION_LOCK_BQID_GROUP_NEXT;
            favGrpName = action.getTitle().toString();
        }

        // The same bouquet id is passed in both the first and fourth positions. Only a true result
        // updates the cached cards; a false result just shows the failure toast.
        if (mDatabase.addChannelToUserBouquetList(bqid_tmp, favGrpName, s_id, bqid_tmp, tp_id)) {
            Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_add_to_group), Toast.LENGTH_SHORT).show();
            updateFavFromTable();
        } else {
            Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_cannot_add), Toast.LENGTH_SHORT).show();
        }
        // Runs after either toast, so the picker closes on both success and failure.
        finishGuidedStepSupportFragments();
    }

    /**
     * Sets isFav (0 to 1, 1 stays 1) on every cached card with this service id, then reruns the
     * channel database operations. Other isFav values are left as they are.
     */
    private void updateFavFromTable() {
        channelListManager = ChannelListManager.getInstance();
        // The channel must be known to ChannelListManager by this service id, since getChannelType
        // is called on the result directly.
        String channelType = channelListManager.getChannelByServiceId(s_id).getChannelType();

        ArrayList<ChannelCard> temp = new ArrayList<>();
        temp.clear();

        // temp is assigned the shared static list itself, so setIsFav below changes the cached
        // cards in place. Any type other than TV or RADIO leaves temp empty and no card changes.
        if (channelType.equals("TV")) {
            temp = ChannelsAndBouquetsDBOperations.tvChannels;
        } else if (channelType.equals("RADIO")) {
            temp = ChannelsAndBouquetsDBOperations.radioChannels;
        }

        for (int i = 0; i < temp.size(); i++) {
            if (s_id == temp.get(i).getsId()) {
                int isFav = temp.get(i).getIsFav();
                if (isFav == 0) {
                    temp.get(i).setIsFav(1);
                } else if (isFav == 1) {
                    temp.get(i).setIsFav(1);
                }
            }
        }
        // Runs after the cache update and also runs when no card matched.
        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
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
