/*
 * Card view that shows one programme guide event: its title, start and end times, duration and a
 * progress bar. The time pattern is picked once, when the view is constructed. On each bind,
 * updateUi reads every value again from the event and writes it to the views of the inflated
 * tv_card_shortepg layout.
 */
package com.android.tv.torroza.ui.epg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.utils.TimeUtils;

public class EpgCardView extends BaseCardView {
    private String startTimeString;
    private String stopTimeString;
    private String durTimeString;
    private String pattern = "HH:mm";

    public EpgCardView(Context context) {
        super(context, null, R.style.DefaultCardImageStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_shortepg, this);

        // The pattern is chosen only when the view is constructed, so a view that is bound again
        // keeps the pattern it was built with.
        pattern =  TimeUtils.is24HourFormat()? "HH:mm":"h:mm a";

        setFocusable(true);
    }


    public void updateUi(EPGEvent epgEvent)
    {
        TextView eventTitle = findViewById(R.id.eventTitleText);
        eventTitle.setText(epgEvent.getTitle());

        startTimeString = TimeUtils.utcMillisToLocalString(pattern, epgEvent.getStartTimeUtcMillis());
        stopTimeString = TimeUtils.utcMillisToLocalString(pattern, epgEvent.getEndTimeUtcMillis());
        // The duration uses the fixed "HH:mm" pattern and the UTC formatter, not the 12/24-hour
        // pattern used for start and end. An "h" suffix is added when it is shown.
        durTimeString = TimeUtils.utcMillisToUtcString("HH:mm", epgEvent.getDurTimeUtcMillis());

        TextView startTime = findViewById(R.id.eventStartTimeText);
        startTime.setText(startTimeString);

        TextView endTime = findViewById(R.id.eventEndTimeText);
        endTime.setText(stopTimeString);

        TextView duration = findViewById(R.id.eventDurationText);
        duration.setText(durTimeString + "h");

        ProgressBar progressBar = findViewById(R.id.eventProgressBar);
        // The percentage comes from the start time and the duration, not from the end time.
        int progressInPct = TimeUtils.getProgressPercent(epgEvent.getStartTimeUtcMillis(), epgEvent.getDurTimeUtcMillis());
        progressBar.setProgress(progressInPct);
    }

}
