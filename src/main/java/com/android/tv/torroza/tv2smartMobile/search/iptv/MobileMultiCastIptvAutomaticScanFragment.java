/*
 * Shows a screen where the user enters a channel-list server URL and starts a multicast IPTV scan.
 * onCreateView inflates the layout, fills the URL field from AppSettings' default IPTV URL and
 * wires the OK button. On click, the current text goes back to setDefaultIPTVUrl. It is then
 * packed with tunerType "IPTV-MULTICAST" and scanType "multicast" into the arguments for a
 * MobileChannelSearchingFragment. loadFragment swaps that fragment into the search activity's
 * container.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MobileMultiCastIptvAutomaticScanFragment extends Fragment {

    private static final String TAG = MobileMultiCastIptvAutomaticScanFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    private View generalView;
    private TextInputEditText ac_Server_Url;
    private Button btnOK;
    private String getUrl = "http://channels.example:11080/iptvch_manager/public/index.php/getxml?group=DVBIPTV";
    private TextInputLayout tilUrl;
    private ImageView imgMultiCastSearchType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        generalView = inflater.inflate(R.layout.mobile_multicast_iptv_auto_search_fragment, container, false);

        ac_Server_Url = (TextInputEditText) generalView.findViewById(R.id.ac_Server_Url);
        btnOK = (Button) generalView.findViewById(R.id.btnOK);
        tilUrl = (TextInputLayout) generalView.findViewById(R.id.tilUrl);
        imgMultiCastSearchType = (ImageView) generalView.findViewById(R.id.imgMultiCastSearchType);

        ac_Server_Url.setText(mAppSettings.getDefaultIPTVUrl());
        getUrl = ac_Server_Url.getText().toString();
        Log("MultiCastURL: " + getUrl);

        Glide.with(generalView)
                .load(R.drawable.mobile_ic_icon_cas_iptv)
                .into(imgMultiCastSearchType);

        // The class stays plain text, so any string can be typed. The URI variation tunes the
        // keyboard for addresses.
        ac_Server_Url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so edits made after the field was filled are the
                // ones saved and scanned.
                getUrl = ac_Server_Url.getText().toString();

                // Handed to setDefaultIPTVUrl before the scan starts. getDefaultIPTVUrl is the
                // matching getter, used to fill this field and the field of
                // MobileMultiCastManualScanFragment.
                mAppSettings.setDefaultIPTVUrl(getUrl);

                Log("MultiCastURL: " + getUrl);

                Bundle bundle = new Bundle();
                bundle.putString("tunerType", "IPTV-MULTICAST");
                bundle.putString("scanType", "multicast");
                bundle.putString("multiCastServer", getUrl);
                MobileChannelSearchingFragment fragment = new MobileChannelSearchingFragment();
                fragment.setArguments(bundle);
                loadFragment(fragment);
            }
        });

        return generalView;
    }

    private void loadFragment(Fragment fragment) {
        // The four animations apply, in order, to the entering fragment, the exiting one, and the
        // pair used when the back stack is popped.
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out);

        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        // Putting the replacement on the back stack lets Back pop the search fragment and show
        // this URL screen again.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    private void Log(String msg) {
        // DEBUG is a compile-time false constant, so these calls produce no log output.
        if (DEBUG) Log.i(TAG, msg);
    }

}
