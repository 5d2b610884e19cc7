/*
 * Opens the PIN window as a channel-lock prompt by adding a PinWindowFragment with channelLock set
 * to true, and keeps a static reference to the live instance for getInstance. Up and channel-up
 * keys finish it with result 4, down and channel-down with result 5, and onPause also sets result
 * 4.
 */
package com.android.tv.torroza.ui.pin.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.leanback.app.GuidedStepSupportFragment;

public class PinTvWindowActivity extends PinWindowActivity {
	private static final String TAG = PinTvWindowActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
	static PinTvWindowActivity activityPopUp;

	public static synchronized PinTvWindowActivity getInstance() {
		return activityPopUp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityPopUp = this;
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putBoolean("channelLock", true);

			PinWindowFragment ppv = new PinWindowFragment();
			ppv.setArguments(args);
			GuidedStepSupportFragment.addAsRoot(this, ppv, android.R.id.content);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		setResult(4);
	}

	@Override
	protected void onDestroy() {
		synchronized (PinTvWindowActivity.class) {
			// Clears the reference only if it still points at this instance, so destroying an
			// older instance does not drop a newer one.
			if (activityPopUp == this) {
				activityPopUp = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				setResult(4);
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				setResult(5);
				finish();
				break;
			case KeyEvent.KEYCODE_CHANNEL_UP:
				setResult(4);
				finish();
				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				setResult(5);
				finish();
				break;
			default:
				// Other keys return false without reaching the base handler.
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
