/*
 * Fills a two-column grid with every favourite group a channel can be added to. It starts with
 * four fixed groups numbered 901 to 904, then adds the user-created groups from the database
 * numbered from 905 upward. The channel's s_id and tp_id come from the fragment arguments and are
 * stored in each FavModel, so the adapter knows which channel each card refers to. The header text
 * and context come from static fields of FavChannelChooseGroupActivity, which must be set first.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.adapter.FavChannelChooseGroupAdapter;
import com.android.tv.torroza.tv2smartMobile.settings.fav.model.FavModel;
import com.android.tv.torroza.ui.fav.tv.FavChannelChooseGroupActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;

public class MobileFavChannelChooseGroupFragment extends Fragment {

    private static final String TAG = MobileFavChannelChooseGroupFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    RecyclerView rvFavEditorChooseGroup;
    private static int id;
    /**
     * Static and shared by all instances, so it is cleared at the start of each onCreateView to
     * avoid duplicate cards.
     */
    private static final ArrayList<FavModel> favGroups = new ArrayList<>();
    private FavChannelChooseGroupAdapter favChannelChooseGroupAdapter;
    private ChannelsAndProgramsDBHandler mDatabase;
    View generalView;
    int bq_id = 905;
    private int s_id = 0;
    private int tp_id = 0;

    public MobileFavChannelChooseGroupFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.mobile_fav_channel_choose_group_fragment, container, false);

        favGroups.clear();
        // Reset each time the view is created so user groups always start numbering at 905.
        bq_id = 905;
        FavChannelChooseGroupActivity.txtfavgroupheader.setText(R.string.string_app_fav_channel_fragment_fav_channels_choose_1);

        Bundle arg = getArguments();
        if(arg!= null) {
            // getInt gives 0 when the key is absent.
            s_id = arg.getInt("s_id");
            // The transport id is read from the "ts_id" key into tp_id.
            tp_id = arg.getInt("ts_id");
        }

        rvFavEditorChooseGroup = generalView.findViewById(R.id.rvFavEditorChooseGroup);
        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        // The four fixed groups always take ids 901 to 904, ahead of any user group.
        FavModel favModel= new FavModel("FAVORITE 1", 901, s_id, tp_id);
        FavModel favModel2= new FavModel("FAVORITE 2", 902, s_id, tp_id);
        FavModel favModel3= new FavModel("FAVORITE 3", 903, s_id, tp_id);
        FavModel favModel4= new FavModel("FAVORITE 4", 904, s_id, tp_id);

        favGroups.add(favModel);
        favGroups.add(favModel2);
        favGroups.add(favModel3);
        favGroups.add(favModel4);

        // User groups get consecutive ids in the order the database returns them. For example, two
        // groups "Kids" and "News" become 905 and 906.
        if(!mDatabase.getAllFavGroup().isEmpty()){
            for (String favGroupName : mDatabase.getAllFavGroup()) {
                FavModel favModel5= new FavModel(favGroupName, bq_id, s_id, tp_id);
                favGroups.add(favModel5);
                bq_id+=1;
            }
        }

        // The adapter receives the shared static list, so the list must not be cleared again while
        // this grid is on screen.
        favChannelChooseGroupAdapter = new FavChannelChooseGroupAdapter(favGroups,
                R.layout.mobile_fav_group_card, FavChannelChooseGroupActivity.favChChooseCtx);

        rvFavEditorChooseGroup.setLayoutManager(new GridLayoutManager(FavChannelChooseGroupActivity.favChChooseCtx, 2));
        rvFavEditorChooseGroup.setAdapter(favChannelChooseGroupAdapter);
        return generalView;
    }

    private void Log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }
}
