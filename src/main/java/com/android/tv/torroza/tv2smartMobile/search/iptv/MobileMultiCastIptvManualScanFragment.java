/*
 * Shows a screen for a manual multicast IPTV scan of one address and port. onCreateView inflates
 * the layout, fills the address and port fields with fixed values and wires the OK button. On
 * click, both fields are read and the port is parsed. The arguments for
 * MobileChannelSearchingFragment are built with scanType "manual-multicast", tunerType
 * "IPTV-MULTICAST-MANUAL" and multiCastProtocol 0. loadFragment then puts that fragment in the
 * search container. Nothing entered here is written to AppSettings.
 */
package com.android.tv.torroza.tv2smartMobile.search.iptv;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.tv2smartMobile.search.MobileChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.google.android.material.textfield.TextInputEditText;

public class MobileMultiCastIptvManualScanFragment extends Fragment {

    private static final String TAG = MobileMultiCastIptvManualScanFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    private View generalView;
    private TextInputEditText acServerUrl;
    private TextInputEditText acServerPort;

    private Button btnOK;
    private String getUrl = "";
    private String getPort = "";
    private ImageView imgMultiCastSearchType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        generalView = inflater.inflate(R.layout.mobile_multicast_iptv_manual_search_fragment, container, false);

        acServerUrl = (TextInputEditText) generalView.findViewById(R.id.acServerUrl);
        acServerPort = (TextInputEditText) generalView.findViewById(R.id.acServerPort);

        btnOK = (Button) generalView.findViewById(R.id.btnOK);
        imgMultiCastSearchType = (ImageView) generalView.findViewById(R.id.imgMultiCastSearchType);

        // These fixed defaults are set on each view creation and are not taken from any setting. A
        // previous entry is therefore replaced whenever the view is recreated.
        acServerUrl.setText("239.105.30.1");
        acServerPort.setText("1234");

        Glide.with(generalView)
                .load(R.drawable.mobile_ic_icon_cas_iptv)
                .into(imgMultiCastSearchType);

        // Only the address field gets the URI input type. The port field keeps whatever input type
        // the layout gives it.
        acServerUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUrl = acServerUrl.getText().toString();
                getPort = acServerPort.getText().toString();

                Log("MultiCastURL: " + getUrl);
                Log("MultiCastPort: " + getPort);

                Bundle bundle = new Bundle();
                bundle.putString("scanType", "manual-multicast");
                bundle.putString("tunerType", "IPTV-MULTICAST-MANUAL");
                // The address text is passed exactly as entered, with no format check; only the
                // port is validated.
                bundle.putString("multiCastServer", getUrl);
                // Empty or non-numeric text such as "" or "12a" is refused on the field. Numbers
                // outside 0 to 65535, such as 70000, pass through unchanged.
                try {
                    bundle.putInt("multiCastPort", Integer.parseInt(getPort));
                } catch (NumberFormatException e) {
                    acServerPort.setError(getString(R.string.string_app_multi_cast_manual_scan_fragment_port_desc));
                    // Returning here stops before any fragment is created. The user stays on this
                    // screen with the error showing on the port field.
                    return;
                }
                // multiCastProtocol is always 0 from this screen, as no field lets the user choose
                // it.
                bundle.putInt("multiCastProtocol", 0);
                Log("MultiCastPort: " + TunerType.IPTV.getTunerType());

                MobileChannelSearchingFragment fragment = new MobileChannelSearchingFragment();
                fragment.setArguments(bundle);
                loadFragment(fragment);
            }
        });

        return generalView;
    }

    /**
     * Replaces the content of frameChannelSearch through ChannelSearchActivity's static
     * fragmentManager. The replacement goes on the back stack, so Back returns to this screen.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out);

        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        // commit schedules the transaction instead of running it at once, so the new fragment
        // appears after the click handler has returned.
        transaction.commit();
    }

    private void Log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
