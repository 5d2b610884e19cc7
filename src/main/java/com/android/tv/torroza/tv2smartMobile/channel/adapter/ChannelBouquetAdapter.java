/*
 * Shows the bouquet labels as a selectable vertical list, highlighting the row at index pos. A tap
 * moves pos to the tapped row and records that row's index and bare name in static fields. It then
 * rebinds every row so that only the new selection gets the white background, and passes the name
 * to the ItemClickListener given by the activity. Binding loads drawables through
 * MobileChannelListActivity.chListCtx, so that context must be set before the list is laid out.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.channel.ItemClickListener;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;

import java.util.ArrayList;

public class ChannelBouquetAdapter extends RecyclerView.Adapter<ChannelBouquetAdapter.ViewHolder> {

    ArrayList<String> itemList;
    /**
     * pos is the index of the highlighted row; it starts from the value the caller passes in and
     * then follows taps.
     */
    int itemLayoutId, pos;
    ItemClickListener itemClickListener;
    ChannelListManager channelListManager;

    /**
     * Cleared on every bind and not filled in this class, so the listener gets an empty list; the
     * activity loads channels by name instead.
     */
    ArrayList<ChannelCard> channelsList = new ArrayList<>();
    private View lastClickedView = null;
    /**
     * Static, so the last tapped index and name outlive this adapter and can be read by other
     * classes.
     */
    public static int lastBqId;
    public static String lastBqName = "TV";

    public ChannelBouquetAdapter(ArrayList<String> loc, int pos, ItemClickListener clickListener, int itemLayoutId) {
        this.itemList = loc;
        this.itemLayoutId = itemLayoutId;
        this.pos = pos;
        this.itemClickListener = clickListener;
    }

    @NonNull
    @Override
    public ChannelBouquetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        ChannelBouquetAdapter.ViewHolder viewHolder = new ChannelBouquetAdapter.ViewHolder(view);
        channelListManager = ChannelListManager.getInstance();
        return viewHolder;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ChannelBouquetAdapter.ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelBouquets;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtChannelBouquets = itemView.findViewById(R.id.txtChannelBouquets);
        }

        public void bindData(String bouquetNameandCount, int position) {
            txtChannelBouquets.setText(bouquetNameandCount);
            // Selecting the TextView lets it run its marquee, if the layout enables one, for
            // labels that are too long.
            txtChannelBouquets.setSelected(true);

            // Both branches set a background, so a recycled view never keeps the highlight from
            // the row it showed before.
            if (position == pos) {
                txtChannelBouquets.setBackground(ContextCompat.getDrawable(MobileChannelListActivity.chListCtx, R.drawable.mobile_button_background_white));
            } else {
                txtChannelBouquets.setBackgroundColor(ContextCompat.getColor(MobileChannelListActivity.chListCtx, R.color.transparent));
            }
            channelsList.clear();

            itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    // Clears the previous tap's highlight at once; notifyDataSetChanged below
                    // rebinds every row anyway, so the final state depends only on pos.
                    if (lastClickedView != null) {
                        lastClickedView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // position is the index captured when this row was last bound; because the
                    // data set is only replaced as a whole, it still matches the tapped row.
                    lastBqId = position;
                    pos = lastBqId;
                    // For "TV   (85)" this yields "TV", which the activity passes to
                    // ChannelListManager.getChannelListFromDatabase.
                    lastBqName = bouquetNameandCount.split("\\(")[0].trim();
                    txtChannelBouquets.setBackground(ContextCompat.getDrawable(MobileChannelListActivity.chListCtx, R.drawable.mobile_button_background_white));
                    lastClickedView = txtChannelBouquets;

                    // Rebinding after pos changes makes the new row the only one with the white
                    // background.
                    notifyDataSetChanged();
                    itemClickListener.onClick(true, channelsList, lastBqName);
                }
            });
        }
    }
}
