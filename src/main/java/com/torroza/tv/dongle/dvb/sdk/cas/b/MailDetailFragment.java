/*
 * Displays a mail's subject as the guidance title and its message body as the description. Its one
 * EXIT action finishes the hosting activity.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.torroza.tv.dongle.R;

import java.util.List;

public final class MailDetailFragment extends GuidedStepSupportFragment {

	private String subject;
	private String message;

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

		Bundle args = getArguments();
		// Without arguments, both fields stay null and the guidance is built with null title and
		// description.
		if (args != null) {
			this.subject = args.getString("subject");
			this.message = args.getString("message");
		}

		String title = subject;
		String description = message;
        String breadcrumb = "Mailbox - Inbox";
        Drawable icon = getActivity().getDrawable(R.drawable.ic_mail_read);

        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

		// The click handler never checks this id, so any click closes the screen.
		actions.add(new GuidedAction.Builder()
				.id(1)
				.title("EXIT")
				.build());
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
		// The only action is EXIT
		getActivity().finish();
    }
}
