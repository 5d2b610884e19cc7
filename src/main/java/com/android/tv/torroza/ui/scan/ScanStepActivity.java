/*
 * Starts a channel search wizard chosen by the scanType intent extra. The value "manuel" adds a
 * manual scan step fragment, given the searchRegion extra. Any other value adds the cable
 * automatic scan step fragment. Static fields expose this activity and a fragment manager, so scan
 * steps can replace the guide fragment and find the visible one.
 */
package com.android.tv.torroza.ui.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.scan.dvbc.CableAutomaticScanStepFragment;

public class ScanStepActivity extends FragmentActivity {


	/**
	 * Static and shared by every caller. It must be assigned before loadGuideFragment or
	 * getLastFragment is called, or they throw NullPointerException.
	 */
	public static FragmentManager scanStepFM;
	public static FragmentTransaction scanStepFT;
	/**
	 * Replaces whatever is in guide_frame with slide/fade animations. The back stack entry is
	 * named after the fragment's class, so Back restores the previous step.
	 */
	public static void loadGuideFragment(Fragment fragment) {
		scanStepFT = scanStepFM.beginTransaction().setCustomAnimations(R.anim.slide_in,
				R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
		scanStepFT.replace(R.id.guide_frame, fragment);
		scanStepFT.addToBackStack(fragment.getClass().getSimpleName());
		scanStepFT.commit();
	}

	/**
	 * Returns the first visible fragment in the manager's list order, or null when none is
	 * visible.
	 */
	public static Fragment getLastFragment(){
		for (Fragment fragment : scanStepFM.getFragments()) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}

		return null;
	}

	/**
	 * Static references to the latest created instance, set in onCreate. They keep that activity
	 * reachable after it is destroyed.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Context ctx;
	@SuppressLint("StaticFieldLeak")
	public static Activity act;

	ManualScanStepFragment manualScanStepFragment;
	CableAutomaticScanStepFragment cableAutomaticScanStepFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_activity_channel_search_activity);
		act = this;
		ctx = this;
		Intent intent = getIntent();
		String searchRegion = intent.getStringExtra("searchRegion");
		String scanType = intent.getStringExtra("scanType");
		setTheme(R.style.Theme_CreTV_LeanbackWizard);
		// A missing scanType extra makes getStringExtra return null, so equals throws here. The
		// match is exact and case-sensitive.
		if(scanType.equals("manuel")) {// Manuel scan
			manualScanStepFragment = new ManualScanStepFragment();
			Bundle args = new Bundle();
			args.putString("searchRegion", searchRegion);
			manualScanStepFragment.setArguments(args);
			// Only the manual scan receives searchRegion; the cable step is created without
			// arguments.
			getSupportFragmentManager().beginTransaction().add(R.id.frameChannelSearch, manualScanStepFragment).commit();

		}else {// Cable Scan
			cableAutomaticScanStepFragment = new CableAutomaticScanStepFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.frameChannelSearch, cableAutomaticScanStepFragment).commit();
		}
	}



}
