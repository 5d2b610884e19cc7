/*
 * Guided-step screen that changes the parental-control PIN in three editable steps: the current
 * PIN, a new PIN and its confirmation. Each submitted field is stored in curPin, newPin or
 * confirmNewPin and checked in onGuidedActionEditedAndProceed. That method either moves focus on
 * or keeps it on the field. The new-PIN and confirmation steps also call updateOkButton, which
 * enables OK once the current PIN matches the stored one and the two new entries are valid and
 * equal. Clicking OK saves newPin through AppSettings, marks the welcome flow complete and
 * finishes the activity; mAppSettings is created in onResume, so every PIN check needs the
 * fragment to have resumed first.
 */
package com.android.tv.torroza.ui.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class LockPinSetupFragment extends GuidedStepSupportFragment {
    private static final String TAG = "LockPinSetupFragment";
    private static final boolean DEBUG = false;

    /**
     * Ids of the three editable PIN fields; the stylist and the edit handler tell the fields apart
     * only by these values.
     */
    private static final int ACTION_ID_LOCK_PIN = 1;
    private static final int ACTION_ID_NEW_LOCK_PIN = 2;
    private static final int ACTION_ID_CONFIRM_NEW_LOCK_PIN = 3;

    /**
     * Null until the first onResume; every comparison against the stored PIN and the save on OK
     * read it.
     */
    private AppSettings mAppSettings;

    /**
     * Last submitted text of each field, null until that field is first submitted. updateOkButton
     * reads all three, so a submit in one field is judged against the latest values of the others.
     */
    private CharSequence curPin;
    private CharSequence newPin;
    private CharSequence confirmNewPin;

    /**
     * Accepts exactly four characters that are all digits: "0042" passes, while "123" fails on
     * length and "12a4" fails on content.
     */
    private static boolean isPinValid(CharSequence pin) {
        // A field that has not been edited yet has no PIN
        return pin != null && TextUtils.isDigitsOnly(pin) && pin.length() == 4;
    }

    /**
     * Compares by content rather than reference; updateOkButton reaches this call only after both
     * PINs passed isPinValid.
     */
    private static boolean arePinsEquals(CharSequence pin1, CharSequence pin2) {
        return TextUtils.equals(pin1, pin2);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Overrides the IME setup only for the three PIN fields, installing a
        // PasswordTransformationMethod built with '*' on their edit view in place of the default
        // setup. Other actions, such as the OK button, keep the superclass behaviour.
        return new GuidedActionsStylist() {
            @Override
            protected void setupImeOptions(ViewHolder holder, GuidedAction action) {
                if (action.getId() == ACTION_ID_LOCK_PIN
                        || action.getId() == ACTION_ID_NEW_LOCK_PIN
                        || action.getId() == ACTION_ID_CONFIRM_NEW_LOCK_PIN) {
                    holder.getEditableTitleView().setTransformationMethod(
                            new PasswordTransformationMethod('*', 0)
                    );
                } else {
                    super.setupImeOptions(holder, action);
                }
            }
        };
    }

    @Override
    public void onResume() {
        // Rebuilt from the application instance on every resume, before super.onResume, so it
        // exists before the user can submit any field.
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The icon lookup dereferences getActivity(), so this needs the fragment to be attached.
        String title = getString(R.string.string_app_lock_pin_fragment_title_new_pin);
        String description = getString(R.string.string_app_lock_pin_fragment_desc_change_pin);
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_cas, this.getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The order of these adds sets the on-screen order, and ACTION_ID_NEXT from the edit
        // handler moves focus along it: current PIN, new PIN, confirmation. Each field starts with
        // empty edit text and a numeric keyboard.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOCK_PIN)
                .title(R.string.string_app_lock_pin_fragment_title)
                .editTitle("")
                .description(R.string.string_app_lock_pin_fragment_desc_action_lock_pin)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build()
        );
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_NEW_LOCK_PIN)
                .title(R.string.string_app_lock_pin_fragment_title)
                .editTitle("")
                .description(R.string.string_app_lock_pin_fragment_desc_action_new_lock_pin)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build()
        );
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CONFIRM_NEW_LOCK_PIN)
                .title(R.string.string_app_lock_pin_fragment_title)
                .editTitle("")
                .description(R.string.string_app_lock_pin_fragment_desc_action_confirm_new_lock_pin)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build()
        );
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        // OK is appended after any buttons from the superclass and starts disabled; updateOkButton
        // is the only place that enables it.
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_OK).build());
        actions.get(actions.size()-1).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // newPin is parsed as an int, so leading zeros are not kept: "0042" is saved as 42.
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            int pin = Integer.parseInt(newPin.toString());
            mAppSettings.setParentalControlPin(pin);
            mAppSettings.saveCompleteWelcome(true);
            getActivity().setResult(9);
            getActivity().finish();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Returning ACTION_ID_NEXT moves focus to the following field. ACTION_ID_CURRENT keeps
        // focus here so the user can retype after reading the updated description.
        if (action.getId() == ACTION_ID_LOCK_PIN) {
            curPin = action.getEditTitle();
            boolean isPinValid = isPinValid(curPin);

            if (isPinValid) {
                // Compared as ints with the stored PIN, so "0042" matches a stored 42. This branch
                // does not recompute the OK state.
                int pin = Integer.parseInt(curPin.toString());
                int appPin = mAppSettings.getParentalControlPin();
                if (pin == appPin) {
                    // reset pin or continue to other steps
                    action.setTitle(getString(R.string.string_app_pin_fragment_title));
                    action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_current_old_pin_correct));
                    return GuidedAction.ACTION_ID_NEXT;
                } else {
                    // wrong pin
                    action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_current_old_pin_incorrect));
                    return GuidedAction.ACTION_ID_CURRENT;
                }
            } else if (curPin.length() == 0) {
                // no pin entered
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_current_pin_please_enter_4_digits_lock_pin));
                // Empty input and malformed input get the same prompt, and both keep focus on the
                // field.
                return GuidedAction.ACTION_ID_CURRENT;
            } else {
                // wrong pin
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_current_pin_please_enter_4_digits_lock_pin));
                return GuidedAction.ACTION_ID_CURRENT;
            }
        } else if (action.getId() == ACTION_ID_NEW_LOCK_PIN) {
            // newPin's validity decides navigation, while the OK state is recomputed with the
            // confirmation's validity. For example, with the current PIN correct and the
            // confirmation already 5678, submitting 5678 here enables OK, and submitting 5679
            // shows the mismatch toast.
            newPin = action.getEditTitle();
            boolean isPinValid = isPinValid(newPin);
            updateOkButton(isPinValid(confirmNewPin));

            if (isPinValid) {
                // new pin entered
                action.setTitle(getString(R.string.string_app_pin_fragment_title));
                return GuidedAction.ACTION_ID_NEXT;
            } else if (newPin.length() == 0) {
                // no pin entered
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_new_pin_please_enter_new_lock_pin));
                return GuidedAction.ACTION_ID_CURRENT;
            } else {
                // wrong pin
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_new_pin_please_enter_new_lock_pin));
                return GuidedAction.ACTION_ID_CURRENT;
            }
        } else if (action.getId() == ACTION_ID_CONFIRM_NEW_LOCK_PIN) {
            confirmNewPin = action.getEditTitle();
            boolean isPinValid = isPinValid(confirmNewPin);

            // The OK state is checked again when the new PIN or the confirmation is submitted.
            // After changing the current PIN, the confirmation has to be submitted again.
            updateOkButton(isPinValid);

            if (isPinValid) {
                action.setTitle(getString(R.string.string_app_pin_fragment_title));
                return GuidedAction.ACTION_ID_NEXT;
            } else if (confirmNewPin.length() == 0) {
                // no pin entered
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_confirm_new_pin_please_enter_lock_pin));
                return GuidedAction.ACTION_ID_CURRENT;
            } else {
                // wrong pin
                action.setDescription(getString(R.string.string_app_lock_pin_fragment_desc_confirm_new_pin_please_enter_lock_pin));
                return GuidedAction.ACTION_ID_CURRENT;
            }
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * The argument is the confirmation's validity; the other PINs are read from fields. With no
     * valid, matching current PIN, OK is disabled. If the new or confirm PIN is missing, nothing
     * changes. A mismatch shows a toast and disables OK.
     */
    private void updateOkButton(boolean isPinValid) {
        // The checks run in this order, so a wrong current PIN disables OK even when the new PINs
        // match. curPin is parsed only after isPinValid passed, so parseInt cannot throw here.
        if (!isPinValid(curPin)
                || Integer.parseInt(curPin.toString()) != mAppSettings.getParentalControlPin()) {
            GuidedAction btn = findButtonActionById(GuidedAction.ACTION_ID_OK);
            btn.setEnabled(false);
            notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
        } else if (!isPinValid(newPin) || !isPinValid(confirmNewPin)) {
            // nothing
        } else if (!arePinsEquals(newPin, confirmNewPin)) {
            // Example: newPin 1234 and confirmation 1243 are both valid but differ, so OK is
            // disabled and the toast appears on each such submit.
            GuidedAction btn = findButtonActionById(GuidedAction.ACTION_ID_OK);
            btn.setEnabled(false);
            notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
            Toast.makeText(getActivity(), R.string.string_app_lock_pin_fragment_toast_pin_confirmation_not_match, Toast.LENGTH_SHORT).show();
        } else {
            // All three PINs are valid and the new ones are equal here. Both callers pass true in
            // this case, because each passes the confirmation's validity.
            GuidedAction btn = findButtonActionById(GuidedAction.ACTION_ID_OK);
            btn.setEnabled(isPinValid);
            notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
        }
    }

    /**
     * Discards its message, so Log calls have no effect.
     */
    private void Log(String msg) {
    }

}
