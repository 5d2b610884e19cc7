/*
 * Drives a three-card Leanback form with the current CA PIN, the new PIN and its confirmation,
 * each masked and limited to four digits. Each edit stores its text in a field. OK is enabled only
 * from the confirm card, when all three are valid and the new PIN equals the confirmation, and
 * other edits can disable it again. OK sends command 204 with the new PIN in PARAM1 and the old
 * one in PARAM2. While resumed, an AboutReceiver shows the string carried by
 * "ACTION_CAS_GET_ABOUT" broadcasts as a toast.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.h;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.utils.PinTransformationMethod;

import java.util.List;

public final class ChangePinFragment extends GuidedStepSupportFragment {
    /**
     * These three fields stay null until their card is edited, which is why the confirm step
     * null-checks the old and new PINs.
     */
    private CharSequence oldPin;
    private CharSequence newPin;
    private CharSequence confirmPin;
    private AboutReceiver receiver;

    @Override
    public void onResume()
    {
        // A fresh receiver is registered on each resume and unregistered in onPause, so
        // registrations stay paired.
        receiver = new AboutReceiver();
        IntentFilter iF = new IntentFilter();
        iF.addAction("ACTION_CAS_GET_ABOUT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iF);

        super.onResume();
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            protected void setupImeOptions(ViewHolder vh, GuidedAction action) {
                // All three PIN cards mask their input, and other actions use the default IME
                // setup.
                if (action.getId() == OLD_PIN_CARD_ID || action.getId() == NEW_PIN_CARD_ID || action.getId() == CONFIRM_NEW_PIN_CARD_ID) {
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

        String subtitle = "New PIN";
        String description = "Change CA PIN";
        String breadcrumb = null;
        Drawable icon = getActivity().getDrawable(R.drawable.ic_settings_cas);

        // By argument order, "New PIN" is the title and "Change CA PIN" the description, with no
        // breadcrumb.
        return new GuidanceStylist.Guidance(subtitle, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // "????" stays the title until a valid entry replaces it with "****".
        actions.add(new GuidedAction.Builder(getActivity())
                .id(OLD_PIN_CARD_ID)
                .title("????")
                .editTitle("")
                .description("Please enter CA PIN")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(NEW_PIN_CARD_ID)
                .title("????")
                .editTitle("")
                .description("Please enter new CA PIN")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(CONFIRM_NEW_PIN_CARD_ID)
                .title("????")
                .editTitle("")
                .description("Please confirm new CA PIN")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(BUTTON_ACTION_OK_ID)
                .build());
        // OK starts disabled and can only be enabled by the confirm card's check.
        actions.get(actions.size() - 1).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The screen stays open after sending, and its fields keep their values.
        super.onGuidedActionClicked(action);
        if (action.getId() == BUTTON_ACTION_OK_ID) {

            // Both values passed the four-digit check before OK could be enabled; for example,
            // "0042" is sent as 42.
            int newPinCode = Integer.parseInt(newPin.toString());
            int oldPinCode = Integer.parseInt(oldPin.toString());

            // PARAM1: new PIN, PARAM2: old PIN
            Intent i = new Intent();
            i.setPackage(getActivity().getPackageName());
            i.setAction("ACTION_MSG_TO_CAS_SERVICE");
            i.putExtra("EXTRA_NAME_INT_CMD", 204);
            i.putExtra("EXTRA_NAME_INT_PARAM1", newPinCode);
            i.putExtra("EXTRA_NAME_INT_PARAM2", oldPinCode);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        {
            // A valid current PIN moves focus on, and an invalid one disables OK so a stale
            // enabled state cannot submit it.
            if (action.getId() == OLD_PIN_CARD_ID) {
                oldPin = action.getEditTitle();
                boolean isPinValid = TextUtils.isDigitsOnly(oldPin) && oldPin.length() == 4;

                if (isPinValid) {
                    action.setTitle("****");
                    return GuidedAction.ACTION_ID_NEXT;
                } else {
                    findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(false);
                    notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
                    if (oldPin.length() == 0) {
                        action.setDescription("Please enter 4 digits CA PIN");
                    } else {
                        action.setDescription("Please enter 4 digits CA PIN");
                    }
                    return GuidedAction.ACTION_ID_CURRENT;
                }
            } else if (action.getId() == NEW_PIN_CARD_ID) {
                newPin = action.getEditTitle();
                boolean isPinValid = TextUtils.isDigitsOnly(newPin) && newPin.length() == 4;

                // A new PIN that no longer equals the confirmation must be confirmed again.
                if (!TextUtils.equals(newPin, confirmPin)) {
                    findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(false);
                    notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
                }
                if (isPinValid) {
                    action.setTitle("****");
                    return GuidedAction.ACTION_ID_NEXT;
                } else {
                    // An invalid new PIN also disables OK, even if it happens to equal the
                    // confirmation.
                    findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(false);
                    notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
                    if (newPin.length() == 0) {
                        action.setDescription("Please enter new 4 digits CA PIN");
                    } else {
                        action.setDescription("Please enter new 4 digits CA PIN");
                    }
                    return GuidedAction.ACTION_ID_CURRENT;
                }
            } else if (action.getId() == CONFIRM_NEW_PIN_CARD_ID) {
                confirmPin = action.getEditTitle();
                boolean isPinValid = TextUtils.isDigitsOnly(confirmPin) && confirmPin.length() == 4;

                // enable OK button if pins entered are valid and match
                boolean pinEntriesValid = (oldPin != null && TextUtils.isDigitsOnly(oldPin) && oldPin.length() == 4) &&
                        (newPin != null && TextUtils.isDigitsOnly(newPin) && newPin.length() == 4) &&
                        (TextUtils.isDigitsOnly(confirmPin) && confirmPin.length() == 4);

                // A mismatch shows a toast and disables OK.
                if (pinEntriesValid) {
                    if (TextUtils.equals(newPin, confirmPin)) {
                        // isPinValid is always true here because pinEntriesValid already required
                        // a valid confirmation.
                        findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(isPinValid);
                        notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
                    } else {
                        findButtonActionById(BUTTON_ACTION_OK_ID).setEnabled(false);
                        notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ACTION_OK_ID));
                        // The mismatch toast appears only when all three entries are well-formed
                        // four-digit PINs.
                        Toast.makeText(getActivity(), "PIN confirmation does not match.", Toast.LENGTH_SHORT).show();
                    }
                }
                // An invalid confirmation fails pinEntriesValid, so the OK state is left as it was
                // and focus stays on this card.
                if (isPinValid) {
                    action.setTitle("****");
                    return GuidedAction.ACTION_ID_NEXT;
                } else {
                    if (confirmPin.length() == 0) {
                        action.setDescription("Please enter confirm new 4 digits CA PIN");
                    } else {
                        action.setDescription("Please enter confirm new 4 digits CA PIN");
                    }
                    return GuidedAction.ACTION_ID_CURRENT;
                }
            }
            // Edits to any other action keep focus in place.
            return GuidedAction.ACTION_ID_CURRENT;
        }

    }

    private static final int BUTTON_ACTION_OK_ID = -4;
    private static final int OLD_PIN_CARD_ID = 1;
    private static final int NEW_PIN_CARD_ID = 2;
    private static final int CONFIRM_NEW_PIN_CARD_ID = 3;

    /**
     * The receiver is an inner class so it can reach the enclosing fragment's activity for the
     * toast.
     */
    public final class AboutReceiver extends BroadcastReceiver
    {
        private ChangePinFragment fragment;

        public AboutReceiver() {
            super();
            // Keeps the enclosing fragment so onReceive can use its activity as the toast context.
            fragment = ChangePinFragment.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored; registered through the filter, only
            // "ACTION_CAS_GET_ABOUT" is expected.
            if(!intent.getAction().equals("ACTION_CAS_GET_ABOUT"))
                return;

            String about = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
            // The service's text arrives in EXTRA_NAME_STRING_PARAM1 and is shown as a long toast.
            Toast.makeText(fragment.getActivity(), about, Toast.LENGTH_LONG).show();
        }
    }
}
