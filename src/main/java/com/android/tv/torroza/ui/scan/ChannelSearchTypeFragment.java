/*
 * First leanback step of a TV channel scan: it lists the scan kinds the current tuner and dongle
 * support and, when one is chosen, pushes the matching next step. onCreateActions first refreshes
 * the session info by parsing the dongle's about data. It then adds a broadcast scan entry titled
 * by tuner type, two ATSC entries for a combo tuner, a multicast IPTV entry and an IPTV FTA entry,
 * each only when its condition holds. onGuidedActionClicked dispatches on the action id. It picks
 * a tuner search-type, cable, terrestrial region, satellite or searching fragment from the tuner
 * type and customer id, and it may write a tuner type back into the session.
 */
package com.android.tv.torroza.ui.scan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.dvbc.CableTunerTypeFragment;
import com.android.tv.torroza.ui.scan.dvbs.SatelliteScanTypeMenuFragment;
import com.android.tv.torroza.ui.scan.dvbt.TerrestrialScanRegionFragment;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.List;

public class ChannelSearchTypeFragment extends GuidedStepSupportFragment {

	private static final boolean DEBUG = false;
	private static final String TAG = ChannelSearchTypeFragment.class.getSimpleName();
	/**
	 * These are the GuidedAction ids matched in onGuidedActionClicked. The order in which entries
	 * are listed is not their numeric order.
	 */
	private final int ACTION_SCAN_DVB = 0;
	private final int ACTION_SCAN_DVB_IPTV = 1;
	private final int ACTION_SCAN_IPTV_FTA = 2;
	private final int ACTION_SCAN_TUNER_1 = 3;
	private final int ACTION_SCAN_TUNER_2 = 4;

	/**
	 * Starts as the shared singleton but is replaced in onCreateActions by the parsed object. The
	 * click handler reads, and may modify, whatever object that parse returned.
	 */
	private DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

	@NonNull
	@Override
	public Guidance onCreateGuidance(Bundle savedInstanceState) {

		String title = getActivity().getString(R.string.string_app_search_type_title);
		String breadcrumb = getActivity().getString(R.string.string_app_search_type_breadcrumb);

		Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_antenna, getActivity().getTheme());
		return new Guidance(title, null, breadcrumb, drawable);
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

		TorrozaDongleInit dongleInit = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
		// This must happen before the capability checks below read mDongleSessionInfo.
		mDongleSessionInfo = XMLParsers.getInstance().parseAboutDongle(dongleInit.getAboutDongleInfo());

		if (TunerUtils.isDVBCTunerType() || TunerUtils.isDVBTTunerType() || TunerUtils.isDVBSTunerType() || TunerUtils.isISDBTTunerType()
				|| TunerUtils.isATSCVSB8TunerType() || TunerUtils.isATSCJ83TunerType()) {
			String dvbTitle = getString(R.string.string_app_search_type_dvb_title);
			// The first matching check sets the title, so if a tuner satisfies both the annex A/C
			// check and a later one, the annex A/C title wins. If the outer test passed but none
			// of these match, the generic DVB title stays.
			if (TunerUtils.isDVBCAnnexACTunerType())
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_dvbc_annexa_c);
			else if (TunerUtils.isDVBCAnnexBTunerType())
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_dvbc_annexb);
			else if (TunerUtils.isDVBTTunerType())
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_terrestrial_dvb_t);
			else if (TunerUtils.isDVBSTunerType())
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_satellite_dvb_s_s2);
			else if (TunerUtils.isISDBTTunerType())
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_isdbt);
			else if (TunerUtils.isATSCJ83TunerType()) {
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_atsc_j83);
			} else if (TunerUtils.isATSCVSB8TunerType()) {
				dvbTitle = getString(R.string.string_app_tuner_search_type_fragment_atsc_vsb8);
			}

			actions.add(new GuidedAction.Builder(getContext())
					.id(ACTION_SCAN_DVB)
					.title(dvbTitle)
					.description(getString(R.string.string_app_search_type_dvb_summary))
					.hasNext(true)
					.build());
		}

		// This check is independent of the block above, so a combo tuner can show both ATSC
		// entries alongside the broadcast entry.
		if (TunerUtils.isATSCComboTunerType()) {
			actions.add(new GuidedAction.Builder(getContext())
					.id(ACTION_SCAN_TUNER_1)
					.title(getString(R.string.string_app_tuner_search_type_fragment_atsc_j83))
					.description(getString(R.string.string_app_search_type_dvb_summary))
					.hasNext(true)
					.build());
			actions.add(new GuidedAction.Builder(getContext())
					.id(ACTION_SCAN_TUNER_2)
					.title(getString(R.string.string_app_tuner_search_type_fragment_atsc_vsb8))
					.description(getString(R.string.string_app_search_type_dvb_summary))
					.hasNext(true)
					.build());
		}

		if (mDongleSessionInfo.isDongleSupportManualMultiCastScan()) {
			actions.add(new GuidedAction.Builder(getContext())
					.id(ACTION_SCAN_DVB_IPTV)
					.title(getString(R.string.string_app_tuner_search_type_fragment_multicast_iptv))
					.description(getString(R.string.string_app_search_type_dvb_summary))
					.hasNext(true)
					.build());
		}
		// Customer id 0 always gets this entry, even without an OTT tuner.
		if (TunerUtils.isOTTTunerType() || mDongleSessionInfo.getDongleCustomerId() == 0) {
			actions.add(new GuidedAction.Builder(getContext())
					.id(ACTION_SCAN_IPTV_FTA)
					.title(getString(R.string.string_app_search_type_iptv_fta_title))
					.description(getString(R.string.string_app_search_type_iptv_fta_summary))
					.hasNext(true)
					.build());
		}
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		TunerSearchTypeFragment fragment;
		if (action.getId() == ACTION_SCAN_DVB) {
			// The DVB-C check runs first, so a tuner that also matches a later type takes this
			// path. Within it, a J83 tuner gets the search-type menu, customers 0 and 4 get the
			// cable tuner-type menu, and other customers get the search-type menu.
			if (TunerUtils.isDVBCTunerType()) {
				if (TunerUtils.isATSCJ83TunerType())
					add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
				else {
					if (mDongleSessionInfo.getDongleCustomerId() != 0 && mDongleSessionInfo.getDongleCustomerId() != 4)
						add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
					else
						add(getFragmentManager(), new CableTunerTypeFragment(), android.R.id.content);
				}
			} else if (TunerUtils.isDVBTTunerType()) {
				// Customers other than 0 and 4 skip the region picker and receive a preset
				// searchRegion instead.
				if (mDongleSessionInfo.getDongleCustomerId() != 0 && mDongleSessionInfo.getDongleCustomerId() != 4) {
					Bundle bundle = new Bundle();
					// Region choice: a 6M terrestrial tuner gives USA, otherwise customer 219
					// gives AUSTRALIA, and anything else gives EU.
					if (TunerUtils.isDVBT6MTunerType()) {
						bundle.putString("searchRegion", "USA");
					} else if (mDongleSessionInfo.getDongleCustomerId() == 219)
						bundle.putString("searchRegion", "AUSTRALIA");
					else
						bundle.putString("searchRegion", "EU");
					fragment = new TunerSearchTypeFragment();
					fragment.setArguments(bundle);
					// Uses the two-argument add, which does not pass a container id, unlike the
					// other branches.
					add(getFragmentManager(), fragment);
				} else {
					add(getFragmentManager(), new TerrestrialScanRegionFragment(), android.R.id.content);
				}
			} else if (TunerUtils.isDVBSTunerType())
				add(getFragmentManager(), new SatelliteScanTypeMenuFragment(), android.R.id.content);
			else if (TunerUtils.isISDBTTunerType())
				add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
			else if (TunerUtils.isATSCVSB8TunerType())
				add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
		} else if (action.getId() == ACTION_SCAN_DVB_IPTV) {
			Bundle bundle = new Bundle();
			// The flag tells the next step that this is a multicast IPTV scan rather than a
			// broadcast scan.
			bundle.putBoolean("isIPTVScan", true);
			TunerSearchTypeFragment manualTunerFragment = new TunerSearchTypeFragment();
			manualTunerFragment.setArguments(bundle);
			add(getFragmentManager(), manualTunerFragment, android.R.id.content);
		} else if (action.getId() == ACTION_SCAN_IPTV_FTA) {
			Bundle bundle = new Bundle();
			// The OTT scan skips the intermediate steps and goes straight to the searching
			// fragment, with a fixed server and port passed as strings.
			bundle.putString("setSearchType", "ott");
			bundle.putString("multiCastServer", "http://iptv-server.example");
			bundle.putString("multiCastPort", "11080");
			ChannelSearchingFragment channelSearchingFragment = new ChannelSearchingFragment();
			channelSearchingFragment.setArguments(bundle);
			add(getFragmentManager(), channelSearchingFragment);
		} else if (action.getId() == ACTION_SCAN_TUNER_1) {
			// For a combo tuner, the chosen ATSC variant is written into the session so that later
			// steps see that single tuner type.
			mDongleSessionInfo.setDongleTunerType("TYPE_DVB_ATSC_J83");
			add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
		} else if (action.getId() == ACTION_SCAN_TUNER_2) {
			mDongleSessionInfo.setDongleTunerType("TYPE_DVB_ATSC_VSB8");
			add(getFragmentManager(), new TunerSearchTypeFragment(), android.R.id.content);
		}
	}

	/**
	 * Writes to logcat only when DEBUG is true.
	 */
	private void Log(String msg) {
		if (DEBUG)
			android.util.Log.d(TAG, msg);
	}
}
