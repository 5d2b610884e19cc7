/*
 * Lists channel cards in a RecyclerView so the user can switch the parental lock on or off per
 * channel. Each row shows the channel name, a badge driven by the isFta flag, a lock or unlock
 * icon taken from isParental, and a logo loaded with Glide. Tapping a row flips the channel in
 * ChannelListManager, swaps the icon, writes the new flag into the shared item list, and then
 * refreshes every row. Icon drawables are read from the static MobileLockEditorActivity.lockAct,
 * so that activity must be set before any row is bound.
 */
package com.android.tv.torroza.tv2smartMobile.settings.parental.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.parental.MobileLockEditorActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ParentalChannelAdapter extends RecyclerView.Adapter<ParentalChannelAdapter.ViewHolder> {
    List<ChannelCard> itemList;
    int itemLayoutId;
    /**
     * Set in onCreateViewHolder rather than the constructor; the click handlers read it, and those
     * handlers only exist on holders created after that assignment.
     */
    ChannelListManager channelListManager;

    public ParentalChannelAdapter(@NonNull List<ChannelCard> itemList, int itemLayoutId) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        channelListManager = ChannelListManager.getInstance();
        View parentalLockChannelCollectionItem = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId,parent,false);
        return new ViewHolder(parentalLockChannelCollectionItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtParentalChannelName;
        ImageView imgParentalChannelLogo, imgParentalIsFtaChannel, imgParentalIsLockedChannel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgParentalIsLockedChannel = itemView.findViewById(R.id.imgParentalIsLockedChannel);
            imgParentalChannelLogo = itemView.findViewById(R.id.imgParentalChannelLogo);
            imgParentalIsFtaChannel = itemView.findViewById(R.id.imgParentalIsFtaChannel);
            txtParentalChannelName = itemView.findViewById(R.id.txtParentalChannelName);

        }

        public void bindData(ChannelCard channelCard, int position){
            // The type match is exact and case-sensitive, e.g. a "RADIO" channel named "News" is
            // shown as "News (RADIO)".
            if (channelCard.getChannelType().equals("RADIO")){
                txtParentalChannelName.setText(channelCard.getChName() + " (RADIO)");
            }else {
                txtParentalChannelName.setText(channelCard.getChName());
            }

            // The badge is hidden when isFta is 1 and shown for every other value, including 0.
            if (channelCard.getIsFta() == 1) {
                imgParentalIsFtaChannel.setVisibility(View.INVISIBLE);
            } else {
                imgParentalIsFtaChannel.setVisibility(View.VISIBLE);
            }

            if (channelCard.getIsParental() == 1) {
                Glide.with(itemView)
                        .load(MobileLockEditorActivity.lockAct.getResources().getDrawable(R.drawable.ic_infobar_lock))
                        .into(imgParentalIsLockedChannel);
            } else {
                Glide.with(itemView)
                        .load(MobileLockEditorActivity.lockAct.getResources().getDrawable(R.drawable.ic_infobar_unlock))
                        .into(imgParentalIsLockedChannel);
            }

            // A purely numeric logo string goes to the int overload, e.g. "123" calls
            // getChLogo(123); anything else uses the string overload, and the placeholder shows
            // until the image loads.
            String logo = channelCard.getChLogo();
            Glide.with(itemView)
                    .load(Utils.isStringOnlyNumbers(logo) ?
                            Utils.getChLogo(Integer.parseInt(logo)) :
                            Utils.getChLogo(logo))
                    .fitCenter()
                    .placeholder(R.drawable.app_icon_logo_blue)
                    .into(imgParentalChannelLogo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the values 1 and 0 toggle anything; any other isParental value skips
                    // straight to the refresh. The manager is called with service id and tp id
                    // before the icon and the list entry are updated.
                    if (channelCard.getIsParental() == 1){
                        channelListManager.removeChannelFromParentalControl(channelCard.getsId(),channelCard.getTpId());
                        Glide.with(itemView)
                                .load(MobileLockEditorActivity.lockAct.getResources().getDrawable(R.drawable.ic_infobar_unlock))
                                .into(imgParentalIsLockedChannel);
                        itemList.get(position).setIsParental(0);
                    }else if (channelCard.getIsParental() == 0){
                        channelListManager.addChannelToParentalControl(channelCard.getsId(),channelCard.getTpId());
                        Glide.with(itemView)
                                .load(MobileLockEditorActivity.lockAct.getResources().getDrawable(R.drawable.ic_infobar_lock))
                                .into(imgParentalIsLockedChannel);
                        itemList.get(position).setIsParental(1);
                    }
                    // Rebinding all rows redraws each lock icon from the updated isParental
                    // values, so the immediate icon swap and the stored flag end up matching.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
