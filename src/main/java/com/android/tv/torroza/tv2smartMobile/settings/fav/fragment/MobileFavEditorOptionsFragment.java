/*
 * Shows every favorite group name from the database in a three-column grid, with a floating button
 * that opens the group creation screen. onCreateView sets MobileFavEditorActivity's header and
 * loads the names through getAllFavGroup. It builds the adapter only when that list is non-empty.
 * A button click swaps MobileCreateFavGroupFragment into favEditorFrame and changes the header to
 * the create-group title.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.MobileFavEditorActivity;
import com.android.tv.torroza.tv2smartMobile.settings.fav.adapter.FavGroupsAdapter;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MobileFavEditorOptionsFragment extends Fragment {

    private RecyclerView rvFavGroups;
    private FloatingActionButton fabCreateFavGroup;
    private View generalView;
    private MobileCreateFavGroupFragment newFavGroupFragment;
    private FavGroupsAdapter favGroupsAdapter;
    private ArrayList<String> favGroups = new ArrayList<>();
    private ChannelsAndProgramsDBHandler dbHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_fav_editor_options_fragment, container, false);
        generalView = view;
        MobileFavEditorActivity.txtFavEditorHeader.setText(R.string.string_app_fav_channel_fragment_fav_channels_editor);
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();
        fabCreateFavGroup = generalView.findViewById(R.id.fabCreateFavGroup);
        rvFavGroups = generalView.findViewById(R.id.rvFavGroups);
        favGroups = dbHandler.getAllFavGroup();
        // On an empty list no adapter is attached, so the grid stays blank instead of showing
        // empty cards.
        if (!favGroups.isEmpty()) {
            setupUI();
        }
        fabCreateFavGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFavGroupFragment = new MobileCreateFavGroupFragment();
                // addToBackStack lets Back return to this list. Because replace removes this
                // fragment's view, returning runs onCreateView again and rereads the groups from
                // the database, so a newly created group shows up.
                getParentFragmentManager().beginTransaction().replace(R.id.favEditorFrame, newFavGroupFragment).addToBackStack(null).commit();
                MobileFavEditorActivity.txtFavEditorHeader.setText(R.string.string_app_fav_channel_options_frag_title_create_new_fav_group);
            }
        });
        return view;
    }

    /**
     * Binds the loaded names to the adapter. It takes its context from MobileFavEditorActivity's
     * static field, so that activity must already have set it.
     */
    private void setupUI() {
        favGroupsAdapter = new FavGroupsAdapter(favGroups, R.layout.mobile_fav_custom_group_card);
        rvFavGroups.setLayoutManager(new GridLayoutManager(MobileFavEditorActivity.favEditorCtx, 3));
        rvFavGroups.setAdapter(favGroupsAdapter);
    }
}
