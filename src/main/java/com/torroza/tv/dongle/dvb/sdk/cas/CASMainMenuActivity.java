/*
 * Hosts the CAS settings screen. On creation it picks one settings fragment from the dongle's CAS
 * type, read from the shared DongleStatus instance, and places it in the cardsFragment container.
 * It then starts CasService, which it stops again when the activity is destroyed.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import android.content.Intent;
import android.os.Bundle;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

public class CASMainMenuActivity extends BaseActivity {

    private Intent serviceIntent;
    private static final DongleStatus cardStatusHolder = DongleStatus
            .getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cas_main_menu);

        // Type 1 shows the Conax menu, 2 shows the Cryptoguard menu and 5 shows the Safeview menu.
        // Any other value leaves the container empty, but the service is still started.
        if (cardStatusHolder.getDongleCasType() == 1) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.cardsFragment, new ConaxSettingsFragment())
                    .commit();
        } else if (cardStatusHolder.getDongleCasType() == 2) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.cardsFragment,
                            new CryptoguardSettingsFragment()).commit();
        } else if (cardStatusHolder.getDongleCasType() == 5) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.cardsFragment,
                            new SafeviewSettingsFragment()).commit();
        }

        serviceIntent = new Intent(CASMainMenuActivity.this,
                CasService.class);
        startService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service using the same intent that onCreate built and started.
        stopService(serviceIntent);
    }

}
