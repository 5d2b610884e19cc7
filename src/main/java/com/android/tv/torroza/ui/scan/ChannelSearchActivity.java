/*
 * Entry screen for channel scanning that chooses the first scan step from the device kind and the
 * dongle's customer settings. On a TV, steps are leanback guided-step fragments added to
 * android.R.id.content. On other devices, the mobile layout is inflated and Mobile* fragments
 * replace one another in frameChannelSearch through the static fragmentManager. Customer 113 with
 * a nonzero network id and no manual multicast support goes straight to a network scan with preset
 * cable values. Customer 113 otherwise gets a region picker, and any other customer gets the
 * search-type menu. Back presses are ignored while a searching fragment is shown.
 */
package com.android.tv.torroza.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.MobileChannelSearchingFragment;
import com.android.tv.torroza.tv2smartMobile.search.MobileNxtLiveScanRegionFragment;
import com.android.tv.torroza.tv2smartMobile.search.MobileSearchTypeFragment;
import com.android.tv.torroza.ui.scan.customers.NxtLiveScanRegionFragment;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class ChannelSearchActivity extends BaseActivity  {

	private static final boolean DEBUG = false;
	private static final String TAG = ChannelSearchActivity.class.getSimpleName();
    static FrameLayout frameChannelSearch;
    /**
     * Static references let other classes reach this activity and its context.
     */
    public static Context chSearchCtx;
    public static Activity chSearchAct;
    /**
     * Both are 0 and are passed as the range and order extras of the mobile network scan.
     */
    private final int range=0, orderBy=0;

    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    /**
     * Assigned only on the non-TV path. The mobile branches and getVisibleFragment depend on it,
     * while the TV paths call getSupportFragmentManager directly.
     */
    public static FragmentManager fragmentManager;



    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utils.isTv(this)) {
			// The theme is set before setContentView so the mobile layout inflates with it.
			setTheme(R.style.AppTheme);
			setContentView(R.layout.mobile_activity_channel_search_activity);
			frameChannelSearch = findViewById(R.id.frameChannelSearch);
			fragmentManager = getSupportFragmentManager();
		}

		chSearchAct = this;
        chSearchCtx = this;

		if (mDongleSessionInfo.getDongleCustomerId() == 113) {
            // A nonzero network id without manual multicast support skips menus and starts a
            // network scan directly.
            if (mDongleSessionInfo.getDongleCustomerNetworkId() != 0
					&& !mDongleSessionInfo.isDongleSupportManualMultiCastScan()) {
                Bundle bundle = new Bundle();


				// TV and mobile searching fragments read different extras: the TV one takes int
				// values under set* keys, and the mobile one takes strings for tuner type,
				// modulation, symbol rate and frequency.
				if (Utils.isTv(this)) {

					bundle.putString("setSearchType", "network");
					bundle.putInt("setTunerType", TunerType.DVBCAC.getTunerType());
					bundle.putInt("setTunerMode", 2);
					bundle.putInt("setBw", 0);
					bundle.putInt("setSr", 6900);

					// Network ids 1 and 4 both use 282000 and id 2 uses 330000. Any other nonzero
					// id puts no setFreq entry.
					if (mDongleSessionInfo.getDongleCustomerNetworkId() == 1)
						bundle.putInt("setFreq", 282000);
					else if (mDongleSessionInfo.getDongleCustomerNetworkId() == 2)
						bundle.putInt("setFreq", 330000);
					else if (mDongleSessionInfo.getDongleCustomerNetworkId() == 4)
						bundle.putInt("setFreq", 282000);

					ChannelSearchingFragment channelSearchingFragment = new ChannelSearchingFragment();
					channelSearchingFragment.setArguments(bundle);
					GuidedStepSupportFragment.add(getSupportFragmentManager(), channelSearchingFragment);

				} else {

					bundle.putString("setSearchType", "network");
					bundle.putString("tunerType", "DVB-C");
					bundle.putString("scanType", "network");
					bundle.putInt("bandwith", 0);
					bundle.putString("modulation", String.valueOf(2));
					bundle.putString("symbolRate", String.valueOf(6900));
					bundle.putInt("range", range);
					bundle.putInt("order", orderBy);

					// Same frequency choice as the TV branch, but stored as a string under the
					// frequency key.
					if (mDongleSessionInfo.getDongleCustomerNetworkId() == 1)
						bundle.putString("frequency", "282000");
					else if (mDongleSessionInfo.getDongleCustomerNetworkId() == 2)
						bundle.putString("frequency", "330000");
					else if (mDongleSessionInfo.getDongleCustomerNetworkId() == 4)
						bundle.putString("frequency", "282000");

					MobileChannelSearchingFragment channelSearchingFragment = new MobileChannelSearchingFragment();
					channelSearchingFragment.setArguments(bundle);

					// Adding to the back stack lets super.onBackPressed pop later steps.
					// onBackPressed intercepts this first step itself.
					fragmentManager.beginTransaction()
							.replace(R.id.frameChannelSearch, channelSearchingFragment, MobileChannelSearchingFragment.class.getSimpleName())
							.addToBackStack("ChannelSearchingFragment")
							.commit();
				}
            } else {
				if (Utils.isTv(this)) {
					// The leanback theme is applied before the guided-step region fragment is
					// added as root.
					setTheme(R.style.Theme_CreTV_Leanback);
					GuidedStepSupportFragment.addAsRoot(this, new NxtLiveScanRegionFragment(), android.R.id.content);
				} else {
					fragmentManager.beginTransaction()
							.replace(R.id.frameChannelSearch, new MobileNxtLiveScanRegionFragment(), MobileNxtLiveScanRegionFragment.class.getSimpleName())
							.addToBackStack(MobileNxtLiveScanRegionFragment.class.getSimpleName())
							.commit();
				}
			}
        } else {
			if (Utils.isTv(this)) {
				GuidedStepSupportFragment.addAsRoot(this, new ChannelSearchTypeFragment(), android.R.id.content);
			} else {
				fragmentManager.beginTransaction()
						.replace(R.id.frameChannelSearch, new MobileSearchTypeFragment(), MobileSearchTypeFragment.class.getSimpleName())
						.addToBackStack(MobileSearchTypeFragment.class.getSimpleName())
						.commit();
			}
        }
	}

	@Override
	public void onBackPressed() {
		if (Utils.isTv(this)) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (fragment instanceof ChannelSearchingFragment) {
				Log("Fragment class: " + fragment.getClass().getSimpleName());
				Log("onBackPressed : Disabled while scanning, use CANCEL");
			} else {
				if (!isSpecialCustomer(mDongleSessionInfo)) {
					super.onBackPressed();
				}
			}
		} else {
			Fragment fragment =  getVisibleFragment();
			if (fragment instanceof MobileSearchTypeFragment || fragment instanceof MobileNxtLiveScanRegionFragment) {
				// Finishing here, instead of popping the first step off the back stack, avoids
				// leaving an empty frame.
				chSearchAct.finish();

			} else if (fragment instanceof MobileChannelSearchingFragment) {
				// back is ignored while a scan is running
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Returns true only for customer ids 113, 163 and 220.
	 */
	private boolean isSpecialCustomer(DongleSessionInfo mDongleSessionInfo) {
		int customerId = mDongleSessionInfo.getDongleCustomerId();
		return customerId == 113 || customerId == 163 || customerId == 220;
	}

	private void Log(String s) {
		if (DEBUG)
			android.util.Log.d(TAG, s);
	}

	/**
	 * Returns the first visible fragment in the manager's list, or null. A null result matches no
	 * instanceof test, so onBackPressed then falls through to the default back.
	 */
	private Fragment getVisibleFragment () {
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}
}
