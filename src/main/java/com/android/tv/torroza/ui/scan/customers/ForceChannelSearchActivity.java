/*
 * Starts a channel search without user choices, hosting ChannelSearchingFragment with search
 * parameters built here. With intent extras, the parameters are parsed from the XML in
 * "scanParameterXml". With no extras, they come from presets keyed by the dongle customer id in
 * DongleSessionInfo. Values go under the "set*" keys into the same bundle that becomes the
 * fragment's arguments. While the search fragment is in front, back is swallowed.
 */
package com.android.tv.torroza.ui.scan.customers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.util.Map;

public class ForceChannelSearchActivity extends BaseActivity {
    private static final String TAG = ForceChannelSearchActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            // The XML fields type, mode, frequency, bw and symbol become setSearchType,
            // setTunerMode, setFreq, setBw and setSr. The other intent extras stay in the bundle
            // alongside them.
            String forceTuneToFreq = bundle.getString("scanParameterXml");
            Map<String, String> parameters = XMLParsers.getInstance().parseForceTuneToFreq(forceTuneToFreq);
            // Type "0" maps to manual, "1" to auto and "2" to network. Any other value leaves
            // setSearchType unset.
            if(parameters.get("type").equals("0")) {
                bundle.putString("setSearchType", "manual");
            }
            else if(parameters.get("type").equals("1")) {
                bundle.putString("setSearchType", "auto");
            }
            else if(parameters.get("type").equals("2")) {
                bundle.putString("setSearchType", "network");
            }
            bundle.putInt("setTunerType", com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType.getTunerTypeFromString(DongleSessionInfo.getInstance().getDongleTunerType()));
            // Integer.parseInt throws NumberFormatException when a field is missing or not a
            // decimal integer, ending onCreate before the fragment is added.
            bundle.putInt("setTunerMode", Integer.parseInt(parameters.get("mode")));
            bundle.putInt("setFreq", Integer.parseInt(parameters.get("frequency")));
            bundle.putInt("setBw", Integer.parseInt(parameters.get("bw")));
            bundle.putInt("setSr", Integer.parseInt(parameters.get("symbol")));
        }
        else {
            bundle = new Bundle();
            // Uses the same network id to frequency mapping as NxtLiveScanRegionFragment: ids 1
            // and 4 give 282000, and 2 gives 330000. Any other non-zero id leaves setFreq unset.
            // Id 0 closes the activity without searching.
            if(mDongleSessionInfo.getDongleCustomerId() == 113) {
                //Fixed network search frequency chosen by the customer network id

                int nxtFixedFreqCountryBased = mDongleSessionInfo.getDongleCustomerNetworkId();
                if(nxtFixedFreqCountryBased == 0) {
                    finish();
                    return;
                }
                bundle.putString("setSearchType", "network");
                bundle.putInt("setTunerType", com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType.DVBCAC.getTunerType());
                bundle.putInt("setTunerMode", 2);
                if(nxtFixedFreqCountryBased == 1) {
                    bundle.putInt("setFreq", 282000);
                }
                else if(nxtFixedFreqCountryBased == 2) {
                    bundle.putInt("setFreq", 330000);
                }
                else if(nxtFixedFreqCountryBased == 4) {
                    bundle.putInt("setFreq", 282000);
                }
                bundle.putInt("setBw", 0);
                bundle.putInt("setSr", 6900);
            }
            else if(mDongleSessionInfo.getDongleCustomerId() == 117) {
                bundle.putString("setSearchType", "auto");
                bundle.putInt("setTunerType", com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType.DVBCAC.getTunerType());
                bundle.putInt("setTunerMode", 4);
                bundle.putInt("setFreq", 0);
                bundle.putInt("setBw", 0);
                bundle.putInt("setSr", 6900);
            }
            else if(mDongleSessionInfo.getDongleCustomerId() == 30) {
                bundle.putInt("setTunerType", TunerType.DVBTT.getTunerType());
                bundle.putInt("searchRange", 0);
                bundle.putInt("orderBy", 0);
                bundle.putInt("sortMode", 0);
            }
        }

        ChannelSearchingFragment fragment = new ChannelSearchingFragment();
        fragment.setArguments(bundle);
        // The static add places the fragment in android.R.id.content, the container that
        // onBackPressed inspects.
        GuidedStepSupportFragment.add(getSupportFragmentManager(), fragment);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the search fragment is in front. Once something else is there,
        // customer 113 still cannot leave with back.
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (current instanceof ChannelSearchingFragment) {
            Log("onBackPressed : Disabled while scanning, use CANCEL");
        }
        else {
            if(mDongleSessionInfo.getDongleCustomerId() == 113) {
                //Back is ignored for this customer
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * DEBUG is a false constant, so these messages are dropped.
     */
    private void Log(String message) {
        if(DEBUG)
            android.util.Log.e(TAG, message);
    }

}
