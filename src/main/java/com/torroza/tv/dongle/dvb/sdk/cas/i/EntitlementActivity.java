/*
 * Shows the entitlement screen: on first creation it passes the launching intent's extras, such as
 * the name filter, to a new EntitlementFragment placed in the cards container.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import android.app.Fragment;
import android.os.Bundle;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class EntitlementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cas_entitles);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment itself.
        if (savedInstanceState == null) {

            Bundle bundle = getIntent().getExtras();


            Fragment entitleFragment = new EntitlementFragment();
            entitleFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.cardsFragment,  entitleFragment).commit();

        }

    }

}
