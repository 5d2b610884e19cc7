/*
 * Lists a channel's programme guide events, one row per event, with start and end clock times,
 * duration and a progress bar. The row at the selection index gets the highlighted background.
 * Each bind reformats the times from the event's millisecond fields, and TvTime works out the
 * duration text and the progress.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SingleEpgListAdapter extends RecyclerView.Adapter<SingleEpgListAdapter.ViewHolder> {
    int itemLayoutId;
    List<EPGEvent> itemList;
    /**
     * The adapter position to highlight. No filtering happens here, so it matches the row index
     * directly.
     */
    int selection;

    public SingleEpgListAdapter(List<EPGEvent> itemList, int itemLayoutId, int selection) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.selection = selection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), selection, position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView eventTitleText, eventStartTimeText, eventEndTimeText, eventDurationText;
        ProgressBar eventProgressBar;
        /**
         * HH:mm is a 24-hour clock, so 14:05 shows as "14:05" and not "2:05".
         */
        private final String dateFormat = "HH:mm";
        private String startTimeString, stopTimeString;
        private String durTimeString;
        LinearLayout lnrEpg;

        public ViewHolder(View itemView) {
            super(itemView);
            eventTitleText = itemView.findViewById(R.id.eventTitleText);
            eventStartTimeText = itemView.findViewById(R.id.eventStartTimeText);
            eventEndTimeText = itemView.findViewById(R.id.eventEndTimeText);
            eventDurationText = itemView.findViewById(R.id.eventDurationText);
            eventProgressBar = itemView.findViewById(R.id.eventProgressBar);
            lnrEpg = itemView.findViewById(R.id.lnrEpg);
        }

        public void bindData(EPGEvent epgEvent, int selection, int position) {
            // SingleEpgListActivity.singleEpgListCtx must be set before any row binds, since it
            // loads both backgrounds.
            if (position == selection) {
                lnrEpg.setBackground(ContextCompat.getDrawable(SingleEpgListActivity.singleEpgListCtx, R.drawable.mobile_channel_background_selectable));
            } else {
                lnrEpg.setBackground(ContextCompat.getDrawable(SingleEpgListActivity.singleEpgListCtx, R.drawable.channel_background_new));
            }
            eventTitleText.setText(epgEvent.getTitle());
            // SimpleDateFormat uses the device's default time zone, so the start and end show in
            // local time.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTimeInMillis(epgEvent.getStartTimeUtcMillis());
            startTimeString = sdf.format(cal.getTime());
            cal.setTimeInMillis(epgEvent.getEndTimeUtcMillis());
            stopTimeString = sdf.format(cal.getTime());
            cal.setTimeInMillis(epgEvent.getDurTimeUtcMillis());
            // The duration uses the same HH:mm pattern, and a suffix "h" is added below. For
            // example, a value of 01:30 is shown as "01:30h".
            durTimeString = TvTime.utcMillisToUtcString(dateFormat, epgEvent.getDurTimeUtcMillis());
            eventStartTimeText.setText(startTimeString);
            eventEndTimeText.setText(stopTimeString);
            eventDurationText.setText(durTimeString + "h");
            // The progress comes from the event start and duration, so an event that has not
            // started or has already ended gets an out-of-range or boundary value from TvTime.
            eventProgressBar.setProgress(TvTime.getProgressPercent(epgEvent.getStartTimeUtcMillis(), epgEvent.getDurTimeUtcMillis()));
        }
    }
}
