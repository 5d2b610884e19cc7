package com.android.tv.torroza;

import android.os.Bundle;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

/**
 * Hosts the first-start tutorial. WelcomeFragment sets result 9 when the user finishes it; Back
 * leaves with the default result 0.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // OnboardingSupportFragment takes its styles from the onboarding theme.
        setTheme(R.style.Theme_Leanback_Onboarding);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WelcomeFragment())
                    .commit();
        }
    }
}
