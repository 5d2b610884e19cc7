/*
 * Lists the favourite groups holding a channel, each row offering to remove it. A tap deletes the
 * channel from that bouquet in the database, runs
 * ChannelsAndBouquetsDBOperations.makeChannelsDbOperations, and drops the row. The adapter keeps
 * the list reference it was given, so removing a row also removes the group from the caller's
 * list.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.model.FavModel;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.List;

public class FavChannelChooseRemoveGroupAdapter extends RecyclerView.Adapter<FavChannelChooseRemoveGroupAdapter.ViewHolder> {

    private static final String TAG = "FavChannelChooseRemoveGroupAdapter";
    private static final boolean DEBUG = false;

    List<FavModel> itemList;
    int itemLayoutId;

    private ChannelsAndProgramsDBHandler mDatabase;

    public FavChannelChooseRemoveGroupAdapter(List<FavModel> itemList, int itemLayoutId) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void Log(String msg) {}

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtFavGroupName, txtFavGroupDesc;

        public ViewHolder(View itemView) {
            super(itemView);

            txtFavGroupName = itemView.findViewById(R.id.txtFavGroupName);
            txtFavGroupDesc = itemView.findViewById(R.id.txtFavGroupDesc);
        }

        public void bindData(FavModel fav) {

            txtFavGroupName.setText("Remove channel from ".concat(fav.getGroupName()));
            txtFavGroupDesc.setText("");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String bouquetId = String.valueOf(fav.getBq_id());
                    mDatabase = ChannelsAndProgramsDBHandler.getInstance();
                    // The channel is identified by its service and transponder ids within the
                    // bouquet whose id was converted just above.
                    mDatabase.removeChannelFromUserBouquetList(fav.getS_id(), Integer.parseInt(bouquetId), fav.getTp_id());
                    ChannelsAndBouquetsDBOperations mChannelsAndBouquetsDBOperations = new ChannelsAndBouquetsDBOperations();
                    // This runs after the removal, so whatever it derives from the database
                    // already reflects the channel leaving the group.
                    mChannelsAndBouquetsDBOperations.makeChannelsDbOperations();

                    removeItem();
                }
            });
        }

        /**
         * Removes the entry at the holder's current layout position, so with three groups, tapping
         * the second removes index 1 and leaves two rows. A full refresh then rebinds every
         * remaining row with its new position.
         */
        public void removeItem () {
            itemList.remove(getLayoutPosition());
            notifyDataSetChanged();
        }
    }
}
