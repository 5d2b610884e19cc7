/*
 * Shows the CAS about screen: after the BaseActivity setup runs, it inflates the
 * activity_about_cas layout and adds no behavior of its own.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.c;

import android.os.Bundle;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class AboutCasActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_cas);
	}
}
