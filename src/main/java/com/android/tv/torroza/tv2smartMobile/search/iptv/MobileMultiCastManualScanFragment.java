/*
 * Shows a screen where the user enters a server URL for an IPTV-CAS multicast scan. The field is
 * filled from the default IPTV URL in AppSettings, the same setting the automatic multicast screen
 * uses. On OK, the text is saved back as that default. It is then passed, with tunerType
 * "IPTV-CAS" and scanType "multicast", to a ChannelSearchingFragment from the ui.scan package, not
 * the mobile search fragment. loadFragment places that fragment in the search activity's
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
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.utils.AppSettings;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MobileMultiCastManualScanFragment extends Fragment {

    private static final String TAG = MobileMultiCastManualScanFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    private View generalView;
    private TextInputEditText acUrl;
    private Button btnOK;
    private String getUrl = "";
    private TextInputLayout tilUrl;
    private ImageView imgMultiCastSearchType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        generalView = inflater.inflate(R.layout.mobile_multi_cast_manual_search_fragment, container, false);

        acUrl = (TextInputEditText) generalView.findViewById(R.id.acUrl);
        btnOK = (Button) generalView.findViewById(R.id.btnOK);
        tilUrl = (TextInputLayout) generalView.findViewById(R.id.tilUrl);
        imgMultiCastSearchType = (ImageView) generalView.findViewById(R.id.imgMultiCastSearchType);

        // Read on each view creation, not once per fragment. Coming back via Back therefore shows
        // whatever the setting holds at that moment.
        acUrl.setText(mAppSettings.getDefaultIPTVUrl());

        Glide.with(generalView)
                .load(R.drawable.mobile_ic_icon_cas_iptv)
                .into(imgMultiCastSearchType);

        acUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the saved URL and the scanned URL are the same string,
                // including any edit made after the field was filled.
                getUrl = acUrl.getText().toString();

                // Saved before any search runs, with no check of the URL's form, so even an
                // address that later fails is kept as the default.
                mAppSettings.setDefaultIPTVUrl(getUrl);

                Log("MultiCastURL: " + getUrl);

                Bundle bundle = new Bundle();
                bundle.putString("tunerType", "IPTV-CAS");
                bundle.putString("scanType", "multicast");
                bundle.putString("multiCastServer", getUrl);
                // The arguments are set before the transaction, so the new fragment can read them
                // once it is created.
                ChannelSearchingFragment fragment = new ChannelSearchingFragment();
                fragment.setArguments(bundle);
                loadFragment(fragment);
            }
        });

        return generalView;
    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out);

        // Tagged and put on the back stack under the target's simple class name. The search screen
        // can then be found by tag, and Back returns here.
        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    private void Log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
