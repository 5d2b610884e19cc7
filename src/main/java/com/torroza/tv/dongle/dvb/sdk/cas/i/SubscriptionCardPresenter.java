/*
 * Binds SubscriptionCard data to cards for leanback grids: createCardView builds a
 * SubscriptionCardView and bindCard copies the subscription name, start day, end day and
 * entitlement text into its four TextViews.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import android.content.Context;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

public final class SubscriptionCardPresenter extends com.torroza.tv.dongle.dvb.sdk.ui.BaseCardPresenter {

    /**
     * The context goes to the base presenter and is read back through getContext() whenever a card
     * view is created.
     */
    public SubscriptionCardPresenter(Context context) {
        super(context);
    }

    @Override
    public final BaseCardView createCardView() {
        return new SubscriptionCardView(getContext());
    }

    @Override
    public final void bindCard(CardModel item, BaseCardView CardView) {
        // Both casts assume this presenter only gets SubscriptionCard items and the
        // SubscriptionCardView it created itself; any other type throws ClassCastException.
        SubscriptionCardView cardView = (SubscriptionCardView) CardView;
        // Each getter's text is shown as returned, with no formatting in this presenter.
        SubscriptionCard itemCard = (SubscriptionCard) item;
        ((TextView) cardView.findViewById(R.id.subscriptionNameTextView)).setText(itemCard.getSubscriptionName());
        ((TextView) cardView.findViewById(R.id.startDayTextView)).setText(itemCard.getStartDay());
        ((TextView) cardView.findViewById(R.id.endDayTextView)).setText(itemCard.getEndDay());
        ((TextView) cardView.findViewById(R.id.entitleTextView)).setText(itemCard.getEntitle());
    }
}
