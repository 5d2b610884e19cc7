/*
 * Fetches and shows one CAS mail message. onCreate reads the sequence number, subject and read
 * flag from the launching intent and asks the CAS service for that message. MessageReceiver is
 * registered from onResume to onPause. It takes the reply text and places a MailDetailFragment,
 * carrying all four values, at the root of the content view.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class MailDetailActivity extends BaseActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();

			seqNum = extras.getString("seqNum");
			subject = extras.getString("subject");
			readFlag = extras.getString("readFlag");

			// seqNum must be a decimal integer string, otherwise Integer.valueOf throws
			// NumberFormatException. Its hex digits get a leading "2". For example, "5" becomes
			// "0x25", which decode turns into 37, and "26" becomes "1a", then "0x21a", which
			// decodes to 538.
			String seqHex = Integer.toHexString(Integer.valueOf(seqNum));
			seqHex = "0x" + "2" + seqHex;

			Intent intent = new Intent();
			intent.setPackage(getPackageName());
			intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
			// The same command code MailboxFragment sends to request the list, here with the
			// prefixed sequence value as its parameter.
			intent.putExtra("EXTRA_NAME_INT_CMD", 200);
			intent.putExtra("EXTRA_NAME_INT_PARAM1", Integer.decode(seqHex));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	/**
	 * Saved from the intent in onCreate and read later by the receiver when it builds the fragment
	 * arguments.
	 */
	private String seqNum;
	private String subject;
	private String readFlag;

	@Override
	public void onResume() {
		messageReceiver = new MessageReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CAS_GET_ABOUT");
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        super.onPause();
    }

    private MessageReceiver messageReceiver;
    /**
     * Any ACTION_CAS_GET_ABOUT reply received while resumed is taken as the message body; no text
     * check is made.
     */
    final class MessageReceiver extends BroadcastReceiver {
        private MailDetailActivity activity;
        private MessageReceiver() {
            activity = MailDetailActivity.this;
        }
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
                String retMsg = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                // message is returned.-> show fragment

				Bundle bundle = new Bundle();
				bundle.putString("seqNum", seqNum);
				bundle.putString("subject", subject);
				bundle.putString("readFlag", readFlag);
				bundle.putString("message", retMsg);

				GuidedStepSupportFragment guidedStepSupportFragment = new MailDetailFragment();
				guidedStepSupportFragment.setArguments(bundle);

				// Set as the root step with no back-stack entry, so Back leaves the activity.
				GuidedStepSupportFragment.addAsRoot(activity, guidedStepSupportFragment, android.R.id.content);
            }
        }
    }
}
