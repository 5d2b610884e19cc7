/*
 * Asks for a four-digit PIN in a guided step and compares it with the parental control PIN stored
 * in AppSettings. Editing the PIN field records the text in curPin and enables OK only when it is
 * valid; clicking OK then sets result 0x14 and finishes on a match, or shows an error toast
 * otherwise. The guidance text and the Cancel button depend on the channelLock argument, and a
 * customer id check switches to fixed alternative messages.
 */
package com.android.tv.torroza.ui.pin.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.PasswordTransformationMethod;

import java.util.List;

public class PinWindowFragment extends GuidedStepSupportFragment {
    private static final String TAG = PinWindowFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private AppSettings mAppSettings;
    private boolean lockChannel = false;
    private static final int ACTION_ID_PIN = 1;
    private CharSequence curPin;
    /**
     * Set in onCreateGuidance when the dongle customer id equals 113; selects the fixed message
     * strings used below.
     */
    private boolean BUYER_IMCL_INDIA = false;

    public PinWindowFragment() {
    }

    /**
     * Requires exactly four characters, all digits: "0123" passes, while "123" and "12a4" fail.
     */
    private static boolean isPinValid(CharSequence pin) {
        return TextUtils.isDigitsOnly(pin) && pin.length() == 4;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Masks only the PIN field's editable title with '*'; other actions keep the default IME
        // setup.
        return new GuidedActionsStylist() {
            @Override
            protected void setupImeOptions(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
                if (action.getId() == ACTION_ID_PIN) {
                    TextView editTitle = vh.getEditableTitleView();
                    // Character that masks the PIN digits
                    final char passwordCharacter = '*';
                    final int imeOptions = 0;
                    editTitle.setTransformationMethod(
                            new PasswordTransformationMethod(passwordCharacter, imeOptions));
                } else {
                    super.setupImeOptions(vh, action);
                }
            }
        };
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean yields false when the key is absent, and lockChannel also stays false
            // with no arguments at all.
            lockChannel = args.getBoolean("channelLock");
        }
        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) BUYER_IMCL_INDIA = true;

        // Created here and read later by the OK handler.
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        String title = getString(R.string.string_app_pin_window_fragment_enter_pin);
        String breadcrumb = null;
        String description = getString(R.string.string_app_pin_window_fragment_protection);

        // The channel-lock variant keeps the same title but swaps in the channel-lock description.
        if (lockChannel) {
            title = getString(R.string.string_app_pin_window_fragment_enter_pin);
            description = getString(R.string.string_app_pin_window_fragment_channel_lock_protection);
            if (BUYER_IMCL_INDIA)
                description = "This Channel is locked. Kindly enter PIN **** to unlock and view the channel";
        }

        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_settings_cas, getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction action;
        // Single editable numeric action whose id ties it to the masking stylist and the edit
        // handler.
        action = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PIN)
                .title(R.string.string_app_lock_pin_fragment_title)
                .editTitle("")
                .description(R.string.string_app_pin_window_fragment_please_enter_pin_code)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build();
        actions.add(action);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(GuidedAction.ACTION_ID_OK)
                .build());
        // Cancel is offered only while lockChannel is false.
        if (!lockChannel) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .clickAction(GuidedAction.ACTION_ID_CANCEL)
                    .build());
        }
        // When Cancel was appended, size()-2 is the OK button, so OK starts disabled; e.g. with
        // only OK and Cancel in the list, size 2 gives index 0, the OK button.
        actions.get(actions.size() - 2).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        super.onGuidedActionClicked(action);

        if ((int)action.getId() == GuidedAction.ACTION_ID_OK) {
            // Acts only while OK is enabled, which requires curPin to have passed isPinValid, so
            // parseInt gets four digits.
            if (action.isEnabled()) {
                // Compared as integers, so leading zeros drop out: "0123" parses to 123 and
                // matches a stored 123.
                int dongleLock = Integer.parseInt(curPin.toString());
                int pin = mAppSettings.getParentalControlPin();
                if (dongleLock == pin) {
                    getActivity().setResult(0x14);
                    getActivity().finish();
                } else {
                    String msg = getString(R.string.string_app_pin_window_fragment_incorrect_pin);
                    if (BUYER_IMCL_INDIA)
                        msg = "Error 9 - You have entered a wrong PIN re-enter the PIN. To reset the PIN, Please Contact Local Cable Operator or Customer Care";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if ((int)action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            // Cancel closes the window without setting a result here.
            getActivity().finish();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if ((int)action.getId() == ACTION_ID_PIN) {
            // Keeps the entered text for the OK handler and the button check.
            curPin = action.getEditTitle();
            boolean pinValid = isPinValid(curPin);
            updateOkButton(pinValid);
            if (pinValid) {

                action.setTitle(getString(R.string.string_app_pin_fragment_title));
                // A valid PIN moves focus on with ACTION_ID_NEXT; anything else stays on the field
                // with the four-digit prompt as its description.
                return GuidedAction.ACTION_ID_NEXT;
            } else {
                if (curPin.length() == 0) {
                    action.setDescription(getString(R.string.string_app_pin_window_fragment_please_enter_4_digits_pin));
                    return GuidedAction.ACTION_ID_CURRENT;
                }
                action.setDescription(getString(R.string.string_app_pin_window_fragment_please_enter_4_digits_pin));
            }
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    private void updateOkButton(boolean enabled) {
        // Enables OK only when the caller asks for it and curPin is valid, otherwise forces OK
        // off; either way the button row is notified so its view updates.
        if (isPinValid(curPin)) {
            findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
            notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
        } else {
            findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(false);
            notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
        }
    }

    private void Log(String msg) {
        // Writes only when DEBUG is true.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

}
