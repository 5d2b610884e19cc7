/*
 * Creates and fills the mailbox cards. createCardView inflates a MailCardView, and bindCard copies
 * a MailItem into it. The name becomes the sequence label and the status becomes the subject. The
 * help text selects the read or unread icon.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

public final class MailCardPresenter extends com.torroza.tv.dongle.dvb.sdk.ui.BaseCardPresenter {

    public MailCardPresenter(Context context) {
        super(context);
    }

    @Override
    public final BaseCardView createCardView() {
    	return new MailCardView(getContext());
    }

    @Override
    public final void bindCard(CardModel cardModel, BaseCardView cardView) {
        // These casts assume the adapter holds only MailItem models and that the card
        // came from createCardView.
        MailCardView mailCardView = (MailCardView)cardView;
        MailItem model = (MailItem)cardModel;

        ImageView readStatusImageView = (ImageView)mailCardView.findViewById(R.id.readStatusImageView);
        // If the name contains "SEQ", the icon is hidden but keeps its space, because INVISIBLE
        // still takes room in the layout. The grid's click handler ignores these rows.
        if (model.getName().contains("SEQ")) {
			readStatusImageView.setVisibility(View.INVISIBLE);
		} else {
			readStatusImageView.setVisibility(View.VISIBLE);
		}

		// Only exactly "1" counts as unread. Any other value, including an empty string, shows the
		// read icon.
		if (model.getHelpText().equals("1")) {
        	// unread
			readStatusImageView.setImageResource(R.drawable.ic_mail_unread);
		} else {
			// read
			readStatusImageView.setImageResource(R.drawable.ic_mail_read);
		}

        ((TextView) mailCardView.findViewById(R.id.seqNumTextView)).setText(model.getName());
        ((TextView) mailCardView.findViewById(R.id.subjectTextView)).setText(model.getStatus());
    }
}
