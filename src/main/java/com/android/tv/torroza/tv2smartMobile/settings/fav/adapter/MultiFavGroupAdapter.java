/*
 * Lists the favourite groups that currently hold one channel, given by s_id and tp_id, as buttons.
 * Tapping a button removes the channel from that group. After the database change it sends a local
 * broadcast telling the player to either drop the favourite or refresh its bouquet, then closes
 * the removal dialog and the player menu activity. Which command is sent depends on whether the
 * channel belonged to exactly one group when the adapter was built.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobilePlayerMenuFragment;
import com.android.tv.torroza.ui.player.PlayerMenuActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiFavGroupAdapter extends RecyclerView.Adapter<MultiFavGroupAdapter.ViewHolder> {

    private static final String TAG = MultiFavGroupAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Maps bouquet id strings to group names. bouquetIds is a snapshot of its keys taken once, and
     * row positions index into that snapshot.
     */
    HashMap<String, String> favGroups;
    List<String> bouquetIds = new ArrayList<>();
    List<String> bouquetNames = new ArrayList<>();
    int itemLayoutId;
    int s_id, tp_id;
    Context ctx;
    /**
     * Static, so every instance shares it, and each new adapter overwrites it in its constructor.
     */
    private static boolean shouldUpdateDB;
    private final ChannelsAndProgramsDBHandler mDatabase;

    public MultiFavGroupAdapter(HashMap<String,String> favGroups, int layoutID, int s_id,
                                int tp_id, Context ctx) {
        this.favGroups = favGroups;
        this.itemLayoutId = layoutID;
        this.s_id = s_id;
        this.tp_id = tp_id;
        this.ctx = ctx;
        bouquetIds.addAll(favGroups.keySet());
        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        // A channel in one group gets true, which picks the remove-favourite command. A channel in
        // two or more groups gets false, which picks the bouquet update.
        if(favGroups.size()==1){
            shouldUpdateDB = true;
        }else{
            shouldUpdateDB = false;
        }
    }

    @Override
    public MultiFavGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        return new ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        Button btnGroupName;

        public ViewHolder(View itemView) {
            super(itemView);

            btnGroupName = itemView.findViewById(R.id.btnGroupName);
        }

        public void bindData(final String groupName) {

            btnGroupName.setText(groupName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is found by matching its name, so each id whose name equals the
                    // tapped one is handled.
                    for (String bouquetId : bouquetIds){
                        if(groupName.equals(favGroups.get(bouquetId))){
                            // The map keys are id strings, so they must parse as integers or
                            // parseInt throws NumberFormatException.
                            mDatabase.removeChannelFromUserBouquetList(s_id, Integer.parseInt(bouquetId)
                                    , tp_id);
                            if(shouldUpdateDB){
                                sendMessage("CMD_PLAYER_REMOVE_FAV");
                                // Cleared after first use, so any later removal through the shared
                                // flag sends the bouquet update instead.
                                shouldUpdateDB = false;
                            }else{
                                sendMessage("CMD_PLAYER_UPDATE_BOUQUET");
                            }
                            // Closes the dialog and the player menu through their static
                            // references, so both must exist when a row is tapped.
                            MobilePlayerMenuFragment.dialogRemoveFavFromGroup.dismiss();
                            PlayerMenuActivity.playerMenuAct.finish();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(MultiFavGroupAdapter.ViewHolder holder, int position) {
        // Position goes to a key in bouquetIds, and the key goes to the name shown on the button.
        holder.bindData(favGroups.get(bouquetIds.get(position)));
    }

    @Override
    public int getItemCount() {
        return favGroups.size();
    }



    /**
     * Wraps the command in the "CMD" extra of a "CMD_VIDEO_PLAYER_MENU" intent and sends it
     * through the app-local broadcast helper.
     */
    private void sendMessage(String cmd) {
        final Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", cmd);

        Utils.sendLocalAppBroadCast(intent);
    }

    private static void Log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

}
