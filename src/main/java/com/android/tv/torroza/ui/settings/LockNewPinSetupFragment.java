/*
 * Collects a four-digit PIN twice, in masked number fields, and keeps the OK button disabled until
 * both entries are valid and equal. Each edit stores its text in newPin or confirmNewPin and then
 * calls updateOkButton. Pressing OK saves the PIN through AppSettings, marks the welcome as
 * complete, sets result code 9 on the host activity and finishes it.
 */
package com.android.tv.torroza.ui.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.PasswordTransformationMethod;

import java.util.List;

public class LockNewPinSetupFragment extends GuidedStepSupportFragment {

	private static final String TAG = "LockNewPinSetupFragment";
    private static final boolean DEBUG = false;

	private static final int ACTION_ID_NEW_LOCK_PIN = 2;
	private static final int ACTION_ID_CONFIRM_NEW_LOCK_PIN = 3;
	
	private AppSettings mAppSettings;

	private CharSequence newPin;
	private CharSequence confirmNewPin;

	/**
	 * Exactly four digits are required. For example, "0123" passes, while null, "" and "123" fail.
	 */
	private static boolean isPinValid(CharSequence pin) {
		return (pin != null && TextUtils.isDigitsOnly(pin) && (pin.length() == 4));
	}

	private static boolean arePinsEquals(CharSequence pin, CharSequence confirmedPin) {
		return TextUtils.equals(pin, confirmedPin);
	}

	@Override
	public GuidedActionsStylist onCreateActionsStylist() {
		// Only the two PIN fields show their input as '*'. Because they skip the superclass IME
		// setup, every other action keeps the default behaviour.
		return new GuidedActionsStylist() {

			@Override
			protected void setupImeOptions(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
				if (action.getId() == ACTION_ID_NEW_LOCK_PIN ||
						action.getId() == ACTION_ID_CONFIRM_NEW_LOCK_PIN) {
					vh.getEditableTitleView().
					setTransformationMethod(new PasswordTransformationMethod('*',
							0));
				} else {
					super.setupImeOptions(vh, action);
				}
			}

		};
	}

	@Override
	public void onResume() {
		// The AppSettings instance is recreated on each resume, and the OK handler depends on it.
		mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getString(R.string.string_app_lock_pin_fragment_title_new_pin);
		String description = getString(R.string.string_app_lock_pin_fragment_desc_change_pin);
		Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_cas, getActivity().getTheme());
		return new GuidanceStylist.Guidance(title, description, null, icon);
	}

	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

		actions.add(new GuidedAction.Builder(getActivity())
				.id(ACTION_ID_NEW_LOCK_PIN)
				.title(R.string.string_app_lock_pin_fragment_title)
				.editTitle("")
				.description(R.string.string_app_lock_pin_fragment_desc_action_new_lock_pin)
				.editDescription("")
				.editInputType(InputType.TYPE_CLASS_NUMBER)
				.editable(true).build());

		actions.add(new GuidedAction.Builder(getActivity())
				.id(ACTION_ID_CONFIRM_NEW_LOCK_PIN)
				.title(R.string.string_app_lock_pin_fragment_title)
				.editTitle("")
				.description(R.string.string_app_lock_pin_fragment_desc_action_confirm_new_lock_pin)
				.editDescription("")
				.editInputType(InputType.TYPE_CLASS_NUMBER) 
				.editable(true).build());

	}

	@Override
	public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		super.onCreateButtonActions(actions, savedInstanceState);
		// The OK button is the action just appended, so it starts disabled until updateOkButton
		// enables it.
		actions.add(new GuidedAction.Builder(getActivity())
				.clickAction(GuidedAction.ACTION_ID_OK).build());
		actions.get(actions.size() - 1).setEnabled(false);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		super.onGuidedActionClicked(action);
		if (action.getId() == GuidedAction.ACTION_ID_OK) {
			// newPin is non-null at this point, because OK is enabled only after both PINs pass
			// validation. Parsing drops leading zeros, so "0123" is passed as 123.
			int newPIN = Integer.parseInt(newPin.toString());
			mAppSettings.setParentalControlPin(newPIN);
			mAppSettings.saveCompleteWelcome(true);
			// result code reported for a newly set pin
			getActivity().setResult(9);
			getActivity().finish();
		}
	}

	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action) {
		// -3 matches GuidedAction.ACTION_ID_CURRENT and keeps focus on the field. ACTION_ID_NEXT
		// moves focus on to the next action.
		long IME_ACTION_STAY = -3;
		if (action.getId() == ACTION_ID_NEW_LOCK_PIN) {
			newPin = action.getEditTitle();
			// updateOkButton also runs when the new PIN changes after a confirmation was entered.
			// For example, with confirmation "1234", editing the new PIN from "1234" to "5678"
			// shows the mismatch toast and disables OK.
			updateOkButton(isPinValid(newPin));
			if (isPinValid(newPin)) {
				action.setTitle(getString(R.string.string_app_pin_fragment_title));
				return GuidedAction.ACTION_ID_NEXT;
			} else {
				if (newPin.length() == 0) {
					action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_new_pin_please_enter_new_lock_pin));
				} else {
					action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_new_pin_please_enter_new_lock_pin));
				}
			}
		} else if (action.getId() == ACTION_ID_CONFIRM_NEW_LOCK_PIN) {
			// The confirmation is checked against its own validity first. The comparison with
			// newPin happens inside updateOkButton.
			confirmNewPin = action.getEditTitle();
			boolean valid = isPinValid(confirmNewPin);
			updateOkButton(valid);
			if (valid) {
				action.setTitle(getString(R.string.string_app_pin_fragment_title));
				return GuidedAction.ACTION_ID_NEXT;
			} else {
				if (confirmNewPin.length() == 0) {
					action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_confirm_new_pin_please_enter_lock_pin));
				} else {
					action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_confirm_new_pin_please_enter_lock_pin));
				}
			}
		}
		return IME_ACTION_STAY;
	}

	private void updateOkButton(boolean valid) {
		// An invalid new PIN disables OK. An invalid confirmation leaves OK as it was, and a
		// mismatch shows a toast and disables OK.
		if(!isPinValid(newPin)) {
			findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(false);
			notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
		} else if (!isPinValid(confirmNewPin)) {
			return;
		} else {
			// If the new PIN is "1234" and the confirmation is also "1234", OK is enabled. If the
			// confirmation is "1243", OK is disabled and the toast appears.
			if (arePinsEquals(newPin, confirmNewPin)) {
				findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(valid);
				notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
			} else {
				findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(false);
				notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
				Toast.makeText(getActivity(), R.string.string_app_lock_pin_fragment_toast_pin_confirmation_not_match, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void Log(String val) {
    }

}
