/*
 * Card view for one mailbox entry, inflated from the cas_mailbox layout and themed with the
 * default card image style.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;

public final class MailCardView extends BaseCardView {

    public MailCardView(Context context) {
        // Wrapping the context applies the style to the card and to the children inflated below.
        super(new ContextThemeWrapper(context, R.style.DefaultCardImageStyle), null, 0);
		LayoutInflater.from(getContext()).inflate(R.layout.cas_mailbox, this);
        // Focusable, so the D-pad can select the card and trigger the grid's click listener.
        setFocusable(true);
    }

}
