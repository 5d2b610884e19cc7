/*
 * Leanback card presenter for CAS event entries. createCardView builds EventStatusCardView
 * instances, and bindCard fills each card's five text fields from an EventCard model.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import android.content.Context;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseCardPresenter;
import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

/**
 * Unchecked casts: anything but an EventCard in an EventStatusCardView throws
 * ClassCastException.
 */
public final class EventCardPresenter extends BaseCardPresenter {
    /**
     * Each TextView is looked up by id in the inflated card layout and given the matching
     * EventCard value. If an id is absent from that layout, findViewById returns null and setText
     * throws.
     */
    @Override
    public final void bindCard(CardModel model, BaseCardView container) {
        EventStatusCardView cardView = (EventStatusCardView) container;
        EventCard eventCard = (EventCard) model;
        ((TextView) cardView.findViewById(R.id.eventNameTextView)).setText(eventCard.eventName());
        ((TextView) cardView.findViewById(R.id.startDateTextView)).setText(eventCard.startDate());
        ((TextView) cardView.findViewById(R.id.endDateTextView)).setText(eventCard.endDate());
        ((TextView) cardView.findViewById(R.id.minLeftTextView)).setText(eventCard.minLeft());
        ((TextView) cardView.findViewById(R.id.creditLeftTextView)).setText(eventCard.creditLeft());
    }

    /**
     * The context goes to BaseCardPresenter, and createCardView reads it back through getContext()
     * when it builds card views.
     */
    public EventCardPresenter(Context context) {
        super(context);
    }

    @Override
    public final BaseCardView createCardView() {
        // Builds the views that bindCard(CardModel, BaseCardView) casts back to
        // EventStatusCardView.
        return new EventStatusCardView(this.getContext());

    }
}
