/*
 * Lists favourite groups so a channel can be added to one. A tap adds the channel to that group's
 * user bouquet in the database, shows a success or failure toast, and closes
 * FavChannelChooseGroupActivity. Row text comes from string resources read through that activity's
 * static context, while the toasts use the context passed to the constructor.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.model.FavModel;
import com.android.tv.torroza.ui.fav.tv.FavChannelChooseGroupActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;

public class FavChannelChooseGroupAdapter extends RecyclerView.Adapter<FavChannelChooseGroupAdapter.ViewHolder> {

    private static final String TAG = "FavChannelChooseGroupAdapter";
    private static final boolean DEBUG = false;

    ArrayList<FavModel> itemList;
    int itemLayoutId;

    private ChannelsAndProgramsDBHandler mDatabase;

    private final Context context;

    public FavChannelChooseGroupAdapter(ArrayList<FavModel> itemList, int itemLayoutId, Context context) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The database singleton is fetched when a holder is created, so it is already set when a
        // row's click listener later uses it.
        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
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
            // Joins a resource string, a space and the group name. The description line also
            // appends " group", so a group named News gets its popup title followed by " News
            // group".
            txtFavGroupName.setText(FavChannelChooseGroupActivity.favChChooseCtx.getString(R.string.string_app_fav_channel_choose_group_adapter_txt1).concat(" ").concat(fav.getGroupName()));
            txtFavGroupDesc.setText(FavChannelChooseGroupActivity.favChChooseCtx.getString(R.string.string_app_fav_channel_fragment_fav_channels_title_popup).concat(" ").concat(fav.getGroupName()).concat(" group"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the model's bouquet id, group name, service id, bouquet id again and
                    // transponder id. The boolean result picks which toast is shown.
                    if (mDatabase.addChannelToUserBouquetList(fav.getBq_id(), fav.getGroupName(), fav.getS_id(), fav.getBq_id(), fav.getTp_id())) {
                        Toast.makeText(context, R.string.string_app_fav_channel_fragment_fav_channels_add_to_group, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.string_app_fav_channel_fragment_fav_channels_cannot_add, Toast.LENGTH_SHORT).show();
                    }

                    // The activity is finished whether the add succeeded or failed, so one tap
                    // always ends the choice.
                    FavChannelChooseGroupActivity.favChannelChooseGroupAct.finish();
                }
            });
        }

    }

}
