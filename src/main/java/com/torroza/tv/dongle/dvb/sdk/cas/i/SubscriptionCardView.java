/*
 * Inflates the subscription status card layout into a leanback card with the default card image
 * style.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;

/* Card showing the status of one subscription */
public final class SubscriptionCardView extends BaseCardView {
    public SubscriptionCardView(Context context) {
        super(context, null, R.style.DefaultCardImageStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.cas_subscription_status_card, this);



        // Focusable so D-pad navigation can select and click the card.
        setFocusable(true);

    }

}
