/*
 * Loads the mailbox layout and places a MailboxFragment in its cardsFragment container.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.app.FragmentManager;
import android.os.Bundle;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class MailboxActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cas_mailbox);

        MailboxFragment mailboxFragment = new MailboxFragment();
		FragmentManager fragmentManager = getFragmentManager();

		// Runs on every onCreate, including recreation, and replaces whatever fragment the
		// container held.
		fragmentManager.beginTransaction().replace(R.id.cardsFragment, mailboxFragment).commit();
    }
}
