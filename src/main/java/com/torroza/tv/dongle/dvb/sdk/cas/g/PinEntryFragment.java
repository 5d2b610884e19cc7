/*
 * Shows a Leanback guided-step screen that asks for a four-digit CA PIN and forwards it to the
 * dongle service. The guidance text comes from the "mmiMessage" argument, and the single editable
 * card masks its digits through PinTransformationMethod. onGuidedActionEditedAndProceed stores the
 * typed text in pin and enables the OK button only when the text is exactly four digits. Pressing
 * OK reads that stored pin, parses it, sends it as command 204 in a local broadcast and finishes
 * the hosting activity.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.g;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.utils.PinTransformationMethod;

import java.util.List;

public final class PinEntryFragment extends GuidedStepSupportFragment {
    /**
     * Last text typed into the PIN card, set in onGuidedActionEditedAndProceed and read on OK; OK
     * is enabled only after this holds four digits.
     */
    private CharSequence pin;
    private String message;

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // The stylist override masks only the PIN card's edit field, and every other action keeps
        // the default IME setup.
        return new GuidedActionsStylist() {
            @Override
            protected void setupImeOptions(ViewHolder vh, GuidedAction action) {
                if (action.getId() == PIN_CARD_ID) {
                    // set password mode
                    vh.getEditableTitleView().setTransformationMethod(new PinTransformationMethod());
                } else {
                    super.setupImeOptions(vh, action);
                }
            }
        };
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // PopupDialogActivity passes its launch extras as these arguments; without them message
        // keeps its current value, which is null at first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            message = bundle.getString("mmiMessage");
        }

        String subtitle = message;
        String description = "";
        String breadcrumb = "Enter CA PIN to unlock:";

        Drawable icon = getActivity().getDrawable(R.drawable.ic_settings_parental_control);

        // Guidance takes title, description, breadcrumb and icon in that order, so the empty
        // string becomes the title and the message becomes the description text.
        return new GuidanceStylist.Guidance(description, subtitle, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // This is one editable card with a number keyboard, showing "****" as its placeholder
        // title.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(PIN_CARD_ID)
                .title("****")
                .editTitle("")
                .description("")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The isEnabled guard stops a click before a valid PIN has been stored, so the parse below
        // never sees null or non-digits.
        if ((int) action.getId() == BUTTON_ACTION_OK_ID && action.isEnabled()) {
            // Leading zeros are lost in the int, for example "0420" parses to 420.
            int pinCode = Integer.parseInt(pin.toString());

            Intent i = new Intent();
            i.setPackage(getActivity().getPackageName());
            i.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            // The receiver listening for this action reads command 204 with the PIN in PARAM1.
            i.putExtra("EXTRA_NAME_INT_CMD", 204);
            i.putExtra("EXTRA_NAME_INT_PARAM1", pinCode);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);


            // The popup closes right after sending, whatever the service answers.
            getActivity().finish();
        }
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        // OK button stays disabled until a valid PIN is entered
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(BUTTON_ACTION_OK_ID)
                .build());
        // The OK button just added is the last entry, and it starts disabled.
        actions.get(actions.size() - 1).setEnabled(false);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == PIN_CARD_ID) {
            pin = action.getEditTitle();
            boolean isPinValid = TextUtils.isDigitsOnly(pin) && pin.length() == 4;
            // enable OK button once a valid PIN is entered
            boolean pinEntriesValid = TextUtils.isDigitsOnly(pin)
                    && pin.length() == 4;
            // Both flags test the same thing, so the button is set and rebound only when its state
            // actually changes; for example, typing "12" while OK is already disabled leaves it
            // untouched.
            if (findButtonActionById(BUTTON_ACTION_OK_ID).isEnabled() != pinEntriesValid) {
                findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(isPinValid);
                notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
            }
            if (isPinValid) {
                action.setTitle("****");

                // NEXT moves focus past the card, while CURRENT below keeps the user on it to
                // retype.
                return GuidedAction.ACTION_ID_NEXT;
            } else {
                if (pin.length() == 0) {
                    action.setDescription("Please enter 4 digits CA PIN");
                } else {
                    action.setDescription("Please enter 4 digits CA PIN");
                }
                return GuidedAction.ACTION_ID_CURRENT;
            }
        }

        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * This value matches Leanback's GuidedAction.ACTION_ID_OK, so clickAction builds the standard
     * OK button; it is distinct from the card id 7.
     */
    private static final int BUTTON_ACTION_OK_ID = -4;
    private static final int PIN_CARD_ID = 7;
}
