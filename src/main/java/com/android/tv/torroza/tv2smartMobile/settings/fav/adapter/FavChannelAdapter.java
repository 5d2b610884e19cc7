/*
 * Lists channels in the favourites editor. Each row shows the channel's name, a marker for
 * channels whose isFta is not 1, a favourite icon and a logo, and a tap passes the channel to
 * MobileFavEditorTvFragment's static showActionTypeDialog. Icons are loaded through
 * MobileFavEditorActivity's static context, so rows must be bound while that activity is alive and
 * its statics are set.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.MobileFavEditorActivity;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavEditorTvFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class FavChannelAdapter extends RecyclerView.Adapter<FavChannelAdapter.ViewHolder> {

    List<ChannelCard> itemList;
    int itemLayoutId;

    MobileFavEditorActivity favEditorActivity;

    private ChannelListManager mChannelListManager;

    public FavChannelAdapter(List<ChannelCard> itemList, int itemLayoutId) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mChannelListManager = ChannelListManager.getInstance();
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

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        ImageView isFtaImageView, imageView, isFavImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            channelName = itemView.findViewById(R.id.chName);
            isFtaImageView = itemView.findViewById(R.id.isFtaChannel);
            isFavImageView = itemView.findViewById(R.id.isFavChannel);
            imageView = itemView.findViewById(R.id.channelLogo);
        }

        public void bindData(ChannelCard channel) {

            // Radio channels get a " (RADIO)" suffix, so a channel named News of type RADIO shows
            // "News (RADIO)". getChannelType must not return null here, or equals throws.
            if (channel.getChannelType().equals("RADIO"))
                channelName.setText(channel.getChName() + " (RADIO)");
            else
                channelName.setText(channel.getChName());

            // INVISIBLE hides the marker but keeps its space, so names do not shift between rows
            // with and without it; any isFta other than 1 shows the marker.
            if (channel.getIsFta() == 1) {
                isFtaImageView.setVisibility(View.INVISIBLE);
            } else {
                isFtaImageView.setVisibility(View.VISIBLE);
            }

            // The icon depends only on isFav: 1 gives ic_infobar_fav_add, and any other value
            // gives ic_infobar_fav_selected.
            if (channel.getIsFav() == 1) {
                isFavImageView.setImageDrawable(ContextCompat.getDrawable(MobileFavEditorActivity.favEditorCtx, R.drawable.ic_infobar_fav_add));

            } else {
                isFavImageView.setImageDrawable(ContextCompat.getDrawable(MobileFavEditorActivity.favEditorCtx, R.drawable.ic_infobar_fav_selected));

            }

            String resourceName = channel.getChLogo();
            // Numeric logo names are resolved to a resource id, others by name
            Object resourceNameCode = (Utils.isStringOnlyNumbers(resourceName))
                    ? (Object) Integer.valueOf(Utils.getChLogo(Integer.parseInt(resourceName)))
                    : (Object) Utils.getChLogo(resourceName);

            // Glide loads an Integer as a resource id and a String as given, and shows the app
            // logo while loading. Binding with into on a recycled ImageView cancels the request
            // started for the row's previous channel.
            Glide.with(itemView)
                    .load(resourceNameCode)
                    .fitCenter()
                    .placeholder(R.drawable.app_icon_logo_blue)
                    .into(imageView);

            // The listener is replaced on every bind so it captures the channel now shown, not the
            // one the holder first displayed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobileFavEditorTvFragment.showActionTypeDialog(channel);

                }
            });


        }
    }

}
