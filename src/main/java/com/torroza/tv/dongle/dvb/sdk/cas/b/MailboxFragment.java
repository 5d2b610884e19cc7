/*
 * Shows the CAS mailbox as a one-column grid of mail cards. On each resume it asks the CAS service
 * for the mail list and registers MailReceiver. Each ACTION_CAS_GET_ABOUT reply is parsed by
 * CasXmlParser into MailItems, stored in MailStore and copied into the grid adapter. Clicking a
 * mail either opens MailDetailActivity at once or, when its data is "1", first shows a dialog to
 * open it or have the service remove it and resend the list.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;

import java.util.ArrayList;

public final class MailboxFragment extends VerticalGridFragment {

	private com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser channelListParser;

	private MailReceiver mailReceiver;
	/**
	 * Treats every ACTION_CAS_GET_ABOUT reply as a mailbox listing and replaces the adapter
	 * contents rather than merging them.
	 */
	public final class MailReceiver extends BroadcastReceiver {
		private MailboxFragment fragment;
		public MailReceiver() {
			fragment = MailboxFragment.this;
		}
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
				String strMsg;
				strMsg = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

				boolean modeFlag;
				modeFlag = FeatureGates.casDebugLogEnabled;

				boolean modeFlagCheck;
				modeFlagCheck = FeatureGates.casDebugLogEnabled;

				// The parsed list replaces mails. The delayed fill in onCreate reads this field
				// when it runs, so it shows the latest list.
				fragment.mails = fragment.channelListParser.parseMailBox(strMsg);

				fragment.store.setItems(fragment.mails);
				// Clearing first and then adding at index 0 leaves the adapter holding exactly the
				// parsed items, in parser order.
				fragment.adapter.clear();
				fragment.adapter.addAll(0, fragment.store.getItems());
			}
		}
	}


    /**
     * Grid adapter. The click listener casts each item it receives to MailItem, so only MailItems
     * may be added.
     */
    ArrayObjectAdapter adapter;
    final MailStore store = new MailStore();
    ArrayList<MailItem> mails = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One column and no zoom on focus, so the cards form a plain vertical list.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE);
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        MailCardPresenter presenter = new MailCardPresenter(getActivity());
        adapter = new ArrayObjectAdapter(presenter);
        setAdapter(adapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, androidx.leanback.widget.Row row) {
                final MailItem mail = (MailItem)item;

                // Rows whose name contains "SEQ" are never opened; the presenter also hides their
                // read icon.
                if (mail.getName().contains("SEQ")) {
                	return;
				}

				// A mail with an empty subject is not opened either.
				if (mail.getStatus().equals("")) {
					return;
				}

				// A data value of exactly "1" goes through the confirmation dialog. Any other
				// value opens the detail screen directly with the same three extras.
				if (mail.getData().equals("1")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

					alertDialogBuilder.setTitle("Mail Message");
					alertDialogBuilder.setMessage("");
					// set dialog icon
					alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_email);

					alertDialogBuilder.setPositiveButton("Open Mail", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent detailIntent = new Intent(getActivity(), MailDetailActivity.class);
							Bundle bundle = new Bundle();
							// The name is passed as seqNum, and MailDetailActivity parses it as a
							// decimal integer. A non-numeric name fails there, as it does in the
							// remove branch below.
							bundle.putString("seqNum", mail.getName());
							bundle.putString("subject", mail.getStatus());
							bundle.putString("readFlag", mail.getHelpText());
							detailIntent.putExtras(bundle);
							startActivity(detailIntent);
						}
					});

					alertDialogBuilder.setNegativeButton("Remove Mail", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent removeIntent = new Intent();
							removeIntent.setPackage(getActivity().getPackageName());
							removeIntent.setAction("ACTION_MSG_TO_CAS_SERVICE");
							removeIntent.putExtra("EXTRA_NAME_INT_CMD", 217);
							// The mail's name, parsed as a decimal int, is the parameter for
							// command 217.
							removeIntent.putExtra("EXTRA_NAME_INT_PARAM1", Integer.valueOf(mail.getName()));
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(removeIntent);

							// The list is requested again right after the remove broadcast. The
							// new listing reaches MailReceiver like any other reply.
							requestMailList();
							dialog.dismiss();
						}
					});

					// Back cannot dismiss the dialog, so the user must choose one of the two
					// buttons.
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					// Focus starts on Open Mail, so a plain D-pad press opens the mail rather than
					// removing it.
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
				} else {
					Intent detailIntent = new Intent(getActivity(), MailDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("seqNum", mail.getName());
					bundle.putString("subject", mail.getStatus());
					bundle.putString("readFlag", mail.getHelpText());
					detailIntent.putExtras(bundle);
					startActivity(detailIntent);
				}
			}

        });

        // Holds the grid's entrance transition until startEntranceTransition is called in the
        // delayed runnable.
        prepareEntranceTransition();

        // Fill the grid after a short delay, then run the entrance transition.
        Handler handler = new Handler();
        // Runs 100 ms later on this thread's looper. If no reply has been parsed by then, mails is
        // still the empty initial list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                store.setItems(mails);
                adapter.clear();
                adapter.addAll(0, store.getItems());
                startEntranceTransition();
            }
        }, 100);

		// Must be set before the first reply arrives; this holds because onResume, which registers
		// the receiver, runs after onCreate.
		channelListParser = com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.getInstance();
    }

	@Override
	public final void onResume() {
		// The request is sent before the receiver below is registered, so the listing is handled
		// only if the reply arrives after registration.
		requestMailList();

		mailReceiver = new MailReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CAS_GET_ABOUT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mailReceiver, intentFilter);

		super.onResume();
	}

	final void requestMailList() {
		Intent intent = new Intent();
		intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("EXTRA_NAME_INT_CMD", 200);
		// Command 200 with parameter 2; MailDetailActivity sends the same command with a
		// "0x2"-prefixed sequence value.
		intent.putExtra("EXTRA_NAME_INT_PARAM1", 2);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public final void onPause() {
		// Unregisters the instance created in the last onResume; replies that arrive while paused
		// are not seen.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mailReceiver);
		
		super.onPause();
	}
}
