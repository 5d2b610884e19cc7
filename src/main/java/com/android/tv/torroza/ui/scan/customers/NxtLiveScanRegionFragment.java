/*
 * Lets the user choose a cable region or, when the dongle allows it, an IPTV multicast test, and
 * starts the matching search. Each choice stores a network id in DongleSessionInfo and sends the
 * same number to the dongle as its customer variation. These are the ids
 * ForceChannelSearchActivity maps to frequencies for customer 113. Region choices push
 * ChannelSearchingFragment with fixed DVB-C network search parameters, while the IPTV choice
 * pushes TunerSearchTypeFragment in IPTV mode. dongleObject is fetched in onCreateGuidance and
 * used by the click handler.
 */
package com.android.tv.torroza.ui.scan.customers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.TunerSearchTypeFragment;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.util.List;

public class NxtLiveScanRegionFragment extends GuidedStepSupportFragment {
    private static final String TAG = NxtLiveScanRegionFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Row ids read back in onGuidedActionClicked. Ids 1, 2 and 4 become network ids 1, 2 and 4,
     * and the IPTV id 5 becomes network id 2.
     */
    private final int ACTION_REGION_IMCL_DAS_FTA_LOCK = 1;
    private final int ACTION_REGION_IMCL_NON_DAS_FTA_NO_LOCK = 2;
    private final int ACTION_REGION_IMCL_DAS_FTA_NO_LOCK = 3;
    private final int ACTION_REGION_HITS_DAS_FTA_LOCK = 4;
    private final int ACTION_REGION_IPTV_TEST = 5;

    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    /**
     * Null until onCreateGuidance runs. The guidance is built with the fragment's view, before any
     * row can be clicked, so the click handler finds it set.
     */
    private TorrozaDongleInit dongleObject = null;
    public NxtLiveScanRegionFragment() {

    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        String title = getString(R.string.string_app_nxt_live_scan_region_fragment_title);
        String breadcrumb = getString(R.string.string_app_region);
        Drawable scanAntennaIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_settings_antenna,
                getActivity().getTheme());

        return new GuidanceStylist.Guidance(title, null, breadcrumb, scanAntennaIcon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // The three region rows are always shown, in this order.
        actions.add( new GuidedAction.Builder(getContext())
                .id(ACTION_REGION_IMCL_DAS_FTA_LOCK)
                .title(R.string.string_app_nxt_live_scan_region_fragment_title_282mhz)
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_REGION_IMCL_NON_DAS_FTA_NO_LOCK)
                .title(R.string.string_app_nxt_live_scan_region_fragment_title_330mhz)
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_REGION_HITS_DAS_FTA_LOCK)
                .title(R.string.string_app_nxt_live_scan_region_fragment_title_282mhz_hits)
                .hasNext(true)
                .build());

        // The IPTV row appears only when the dongle reports manual multicast scan support, the
        // same check TunerSearchTypeFragment uses for its manual row in IPTV mode.
        if(mDongleSessionInfo.isDongleSupportManualMultiCastScan()) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_REGION_IPTV_TEST)
                    .title(R.string.string_app_iptv_multicast)
                    .hasNext(true)
                    .build());
        }

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if(action.getId() == ACTION_REGION_IPTV_TEST) {
            // IPTV records network id and variation 2, the same pair as the 330000 region.
            mDongleSessionInfo.setDongleCustomerNetworkId(2);
            dongleObject.setCustomerVariation(2);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isIPTVScan", true);

            TunerSearchTypeFragment fragment = new TunerSearchTypeFragment();
            fragment.setArguments(bundle);
            // Passing android.R.id.content puts the IPTV step in the activity's content container.
            // TunerSearchTypeFragment then reads isIPTVScan, and its searchRegion falls back to
            // "EU".
            add(getFragmentManager(), fragment, android.R.id.content);
        }
        else {
            // The initial value covers any unexpected id. For example, the HITS row (id 4) keeps
            // 282000 but records network id 4, so its search differs from row 1 only in the stored
            // id.
            int searchFreq = 282000;
            if (action.getId() == ACTION_REGION_IMCL_DAS_FTA_LOCK) {
                searchFreq = 282000;
                mDongleSessionInfo.setDongleCustomerNetworkId(1);
                dongleObject.setCustomerVariation(1);
            } else if (action.getId() == ACTION_REGION_IMCL_NON_DAS_FTA_NO_LOCK) {
                searchFreq = 330000;
                mDongleSessionInfo.setDongleCustomerNetworkId(2);
                dongleObject.setCustomerVariation(2);
            } else if (action.getId() == ACTION_REGION_HITS_DAS_FTA_LOCK) {
                searchFreq = 282000;
                mDongleSessionInfo.setDongleCustomerNetworkId(4);
                dongleObject.setCustomerVariation(4);
            }

            // Matches the preset ForceChannelSearchActivity builds for customer 113: a network
            // search on the DVBCAC tuner type with mode 2, bandwidth 0 and symbol rate 6900.
            Bundle bundle = new Bundle();
            bundle.putString("setSearchType", "network");
            bundle.putInt("setTunerType", com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType.DVBCAC.getTunerType());
            bundle.putInt("setTunerMode", 2);
            bundle.putInt("setFreq", searchFreq);
            bundle.putInt("setBw", 0);
            bundle.putInt("setSr", 6900);

            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(bundle);
            add(getFragmentManager(), fragment);
        }
    }

    /**
     * Writes only when DEBUG is true, which this constant never is.
     */
    private void Log(String message) {
        if(DEBUG)
            android.util.Log.e(TAG, message);
    }
}
