/*
 * Dialog that loads the favourite groups holding the channel given by s_id and tp_id and lists
 * them through MultiFavGroupAdapter so the user can pick one group to remove the channel from. The
 * groups are queried in onCreate, so the list reflects the database each time the dialog is
 * created.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.adapter.MultiFavGroupAdapter;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.HashMap;

public class MobileDialogRemoveFavFromGroup extends Dialog {

    private static final String TAG = MobileDialogRemoveFavFromGroup.class.getSimpleName();
    private static final boolean DEBUG = false;
    private HashMap<String, String> favGroups = new HashMap<>();
    /**
     * The activity is the dialog's owner. This separate context is passed on to the adapter and
     * the layout manager.
     */
    public Context context;
    public Dialog dialog;
    public Activity activity;
    public RecyclerView rvFavGroups;
    private final int s_id;
    private final int tp_id;
    private MultiFavGroupAdapter favGroupAdapter;
    ChannelsAndProgramsDBHandler mDatabase;


    public MobileDialogRemoveFavFromGroup(Activity activity, Context context, int s_id, int tp_id) {
        super(activity);
        this.activity = activity;
        this.context = context;
        dialog = this;
        this.s_id = s_id;
        this.tp_id = tp_id;
        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the title-less window cannot be
        // applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_dialog_remove_from_fav_group);

        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        // Replaces the empty map from the field initializer with the groups that hold this
        // channel, keyed by bouquet id string.
        favGroups = mDatabase.getChannelUserFavGroups(s_id, tp_id);

        Log("xx" + favGroups);
        rvFavGroups = findViewById(R.id.rvFavGroups);

        favGroupAdapter = new MultiFavGroupAdapter(favGroups, R.layout.mobile_fav_group_names,
                s_id, tp_id, context);
        rvFavGroups.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvFavGroups.setAdapter(favGroupAdapter);

    }

    private static void Log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }
}
