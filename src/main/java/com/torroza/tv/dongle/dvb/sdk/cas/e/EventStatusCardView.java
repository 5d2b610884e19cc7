/*
 * Card view for one event: it inflates the cas_event_status_card layout into itself using the
 * default card image style, and it is focusable so the grid can select it.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;

public final class EventStatusCardView extends BaseCardView {
    public EventStatusCardView(Context context) {
        super(context, null, R.style.DefaultCardImageStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.cas_event_status_card, this);

        setFocusable(true);
    }
}
