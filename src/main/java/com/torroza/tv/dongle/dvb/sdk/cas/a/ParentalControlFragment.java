/*
 * Shows a guided settings screen for the CAS card's maturity level and PIN. Building the actions
 * broadcasts a request to the CAS service and adds an info-only label. AboutReceiver is registered
 * only between onResume and onPause; it takes the text reply and writes it into that label. The
 * two clickable actions push the maturity step or the PIN-change step onto the same fragment
 * manager, so Back returns here.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.cas.d.CryptoguardMaturityFragment;

import java.util.List;

public final class ParentalControlFragment extends GuidedStepSupportFragment {

    /**
     * Action ids; they must stay distinct, because findActionById, findActionPositionById and the
     * click handler all match on them.
     */
    private final int changeMaturityId = 0;
	private final int changePinId = 1;
	private final int maturityLabelId = 2;

    private AboutReceiver receiver;
	/**
	 * Receives every ACTION_CAS_GET_ABOUT local broadcast while the fragment is resumed. Replies
	 * to other requests arrive under the same action, so the text check below picks out the
	 * maturity reply.
	 */
	public final class AboutReceiver extends BroadcastReceiver {
		private ParentalControlFragment fragment;
		public AboutReceiver() {
			fragment = ParentalControlFragment.this;
		}
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
				String strMsg;
				String strParentMaturity;
				strMsg = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

				// Only maturity replies update the info label
				strParentMaturity = "Maturity Level set to:";
				// A reply that contains the prefix replaces the whole label title with the reply
				// text. notifyActionChanged is needed so the list redraws that row; changing the
				// title alone does not refresh the view.
				if (strMsg.contains(strParentMaturity)) {
					fragment.findActionById(maturityLabelId).setTitle(strMsg);
					fragment.notifyActionChanged(fragment.findActionPositionById(maturityLabelId));
				}
			}
		}
	}

	@Override
	public final void onResume() {
		// A new receiver is created on each resume, and onPause unregisters that same instance, so
		// these two calls must stay paired.
		receiver = new AboutReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CAS_GET_ABOUT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

		super.onResume();
	}

	@Override
	public final void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

		super.onPause();
	}

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = "Parental Control";
        String description = "";
        String breadcrumb = "CryptoGuard";
        Drawable icon = getActivity().getDrawable(R.drawable.ic_settings_parental_control);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    	// Ask the CAS service for the current maturity level; the reply arrives in AboutReceiver
    	Intent intent;
    	intent = new Intent();
		intent.setPackage(getActivity().getPackageName());
    	intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
    	// Command code passed to the CAS service as is; the receiver expects the answer text under
    	// EXTRA_NAME_STRING_PARAM1.
    	intent.putExtra("EXTRA_NAME_INT_CMD", 206);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

		// Disabled, info-only row that cannot be clicked. Its starting title is the same prefix
		// the receiver matches, and the reply text overwrites it.
		actions.add(new GuidedAction.Builder()
				.title("Maturity Level set to:")
				.description(null)
				.multilineDescription(true)
				.infoOnly(true)
				.enabled(false)
				.id(maturityLabelId)
				.build());

		actions.add(new GuidedAction.Builder(getContext())
				.id(changeMaturityId)
				.title("Change maturity level")
				.description("")
				.hasNext(true)
				.build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(changePinId)
                .title("Change card PIN code")
                .description("")
                .hasNext(true)
                .build());
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
    	FragmentManager fm = getFragmentManager();
        // Ids not matched here are ignored, so the info label does nothing when selected.
        if (action.getId() == changeMaturityId) {
			GuidedStepSupportFragment.add(fm, new CryptoguardMaturityFragment());
        } else if (action.getId() == changePinId) {
			GuidedStepSupportFragment.add(fm, new com.torroza.tv.dongle.dvb.sdk.cas.h.ChangePinFragment());
		}
    }
}
