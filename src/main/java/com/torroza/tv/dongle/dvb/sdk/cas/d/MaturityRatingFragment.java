/*
 * Guided-step screen for changing the CAS maturity level behind a four-digit CA PIN. When the
 * actions are built, it broadcasts a request (command 206) for the current level. MaturityReceiver
 * puts a reply containing "Client Level:" into the first info row. The user ticks one of four
 * level rows and enters the PIN in the editable row, which enables the OK button only for exactly
 * four digits; OK then broadcasts command 205 with the PIN and level. Any other reply is shown as
 * a toast, and one containing "success" closes the activity.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.utils.PinTransformationMethod;

import java.util.List;

public final class MaturityRatingFragment extends GuidedStepSupportFragment {
    /**
     * Last text entered in the PIN row, set in onGuidedActionEditedAndProceed and parsed when OK
     * is clicked.
     */
    private CharSequence pin;
    private MaturityReceiver receiver;
    private final int defaultLevel = 0;
    /**
     * Level code sent with command 205: 1, 2, 4 or 8 after a level row is clicked, or 0 if none
     * was.
     */
    private int selectedLevel = 0;

    /**
     * Each level row gets a check set of its own id, so the library never unchecks the others;
     * onGuidedActionClicked does that by hand.
     */
    private static void addLevelAction(List<GuidedAction> actions, String title, int actionId) {
        GuidedAction action = new GuidedAction.Builder()
                .title(title)
                .id(actionId)
                .description(null)
                .checkSetId(actionId).build();
        action.setChecked(false);
        actions.add(action);
    }

    @Override
    public final void onResume() {
        // Replies are only received while resumed; onPause unregisters this receiver.
        receiver = new MaturityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CAS_GET_ABOUT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    @Override
    public final void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        final MaturityRatingFragment fragment = this;
        return new GuidedActionsStylist() {
            @Override
            protected void setupImeOptions(ViewHolder vh, GuidedAction action) {
                // The PIN field, id 7, gets the PinTransformationMethod transformation. Every
                // other action keeps the default IME setup.
                if (action.getId() == 7) {
                    vh.getEditableTitleView().setTransformationMethod(new PinTransformationMethod());
                } else {
                    super.setupImeOptions(vh, action);
                }
            }
        };
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String titleText = "Maturity Rating";
        String descriptionText = "Available Settings:\n" + "\tG - General audience\n" + "\tPG - Parental Guidance\n" + "\tA - Over 18\n" + "\tX - Erotic";

        Drawable icon = getActivity().getDrawable(R.drawable.ic_settings_parental_control);
        return new GuidanceStylist.Guidance(titleText, descriptionText, null, icon);
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {


        // Asks for the current level; the answer is handled as an ACTION_CAS_GET_ABOUT reply that
        // MaturityReceiver writes into row 1.
        Intent intent = new Intent();
        intent.setPackage(getActivity().getPackageName());
        intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 206);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


        // Rows 1 and 2 are info-only and disabled, so they cannot be clicked; row 1's title is
        // later replaced by the reply text.
        GuidedAction action1 = new GuidedAction.Builder()
                .title("Client Level:")
                .description(null)
                .multilineDescription(true)
                .infoOnly(true)
                .enabled(false)
                .id(1)
                .build();
        actions.add(action1);

        GuidedAction action2 = new GuidedAction.Builder()
                .title("Select new level:")
                .description("")
                .multilineDescription(true)
                .infoOnly(true)
                .enabled(false)
                .id(2)
                .build();
        actions.add(action2);

        // Ids 3 to 6 map in onGuidedActionClicked to level codes 1, 2, 4 and 8, one bit each.
        addLevelAction(actions, "G - General audience", 3);
        addLevelAction(actions, "PG - Parental Guidance", 4);
        addLevelAction(actions, "A - Over 18", 5);
        addLevelAction(actions, "X - Erotic", 6);

        // Editable number row for the PIN; id 7 is what the stylist and the focus and edit
        // handlers test for.
        GuidedAction doneAction = new GuidedAction.Builder(getActivity())
                .id(7)
                .title("????")
                .editTitle("")
                .description("Enter CA PIN to modify")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build();

        actions.add(doneAction);
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch (actionId) {
            // Each level case stores its code, checks its own row, unchecks the other three and
            // notifies every changed position so the list redraws, keeping exactly one row ticked;
            // e.g. clicking "A - Over 18" (id 5) sets selectedLevel to 4.
            case 3:
                selectedLevel = 1;
                findActionById(3).setChecked(true);
                notifyActionChanged(findActionPositionById(3));

                findActionById(4).setChecked(false);
                notifyActionChanged(findActionPositionById(4));
                findActionById(5).setChecked(false);
                notifyActionChanged(findActionPositionById(5));
                findActionById(6).setChecked(false);
                notifyActionChanged(findActionPositionById(6));
                break;
            case 4:
                selectedLevel = 2;
                findActionById(3).setChecked(false);
                notifyActionChanged(findActionPositionById(3));

                findActionById(4).setChecked(true);
                notifyActionChanged(findActionPositionById(4));
                findActionById(5).setChecked(false);
                notifyActionChanged(findActionPositionById(5));
                findActionById(6).setChecked(false);
                notifyActionChanged(findActionPositionById(6));
                break;
            case 5:
                selectedLevel = 4;
                findActionById(3).setChecked(false);
                notifyActionChanged(findActionPositionById(3));
                findActionById(4).setChecked(false);
                notifyActionChanged(findActionPositionById(4));

                findActionById(5).setChecked(true);
                notifyActionChanged(findActionPositionById(5));
                findActionById(6).setChecked(false);
                notifyActionChanged(findActionPositionById(6));
                break;
            case 6:
                selectedLevel = 8;
                findActionById(3).setChecked(false);
                notifyActionChanged(findActionPositionById(3));
                findActionById(4).setChecked(false);
                notifyActionChanged(findActionPositionById(4));
                findActionById(5).setChecked(false);
                notifyActionChanged(findActionPositionById(5));

                findActionById(6).setChecked(true);
                notifyActionChanged(findActionPositionById(6));
                break;
            case -4:
                // Send the PIN and the selected level to the CAS service
                Intent intent = new Intent();
                intent.setPackage(getActivity().getPackageName());
                // OK is enabled only after a four-digit entry, so pin holds digits here; e.g.
                // "1234" is sent as the int 1234.
                int pinCode = Integer.parseInt(pin.toString());

                intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
                intent.putExtra("EXTRA_NAME_INT_CMD", 205);
                intent.putExtra("EXTRA_NAME_INT_PARAM1", pinCode);
                intent.putExtra("EXTRA_NAME_INT_PARAM2", selectedLevel);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
        }
    }

    @Override
    public final void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        // clickAction(-4) builds the library's standard OK button with id -4, which
        // onGuidedActionClicked handles.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .clickAction(-4)
                .build();
        actions.add(action);


        // The OK button just added is the last item; it stays disabled until a valid PIN is
        // entered.
        GuidedAction button = actions.get(actions.size() - 1);
        button.setEnabled(false);
    }

    @Override
    public final void onGuidedActionFocused(GuidedAction action) {
        // Clears the PIN row's title on focus, so a "****" mask left by an earlier valid entry
        // disappears before editing.
        if (action.getId() == 7) {
            action.setTitle("");
            notifyActionChanged(findActionPositionById(action.getId()));
        }
    }

    @Override
    public final long onGuidedActionEditedAndProceed(GuidedAction action) {
        long result = GuidedAction.ACTION_ID_CURRENT;
        if (action.getId() == 7) {
            pin = action.getEditTitle();
            // TextUtils.isDigitsOnly is true for an empty string, so the length check is what
            // rejects it; e.g. "1234" is valid, while "123" or "12a4" keeps OK disabled.
            boolean validPin = TextUtils.isDigitsOnly(pin) && pin.length() == 4;
            // OK is enabled or disabled again on every edit, so a later invalid entry turns it
            // off.
            findButtonActionById(-4).setEnabled(validPin);
            notifyButtonActionChanged(findButtonActionPositionById(-4));

            // A valid entry is masked as "****" and focus moves to the next action; otherwise
            // focus stays on the PIN row and a hint is shown.
            if (validPin) {
                action.setTitle("****");
                notifyActionChanged(findActionPositionById(action.getId()));
                result = GuidedAction.ACTION_ID_NEXT;
            } else if (pin.length() != 0) {
                action.setDescription("Please enter 4 digits CA PIN");
                result = GuidedAction.ACTION_ID_CURRENT;
            } else {
                action.setDescription("Please enter 4 digits CA PIN");
                result = GuidedAction.ACTION_ID_CURRENT;
            }
        }
        return result;
    }


    public final class MaturityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
                String tmpBuffer = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

                // Replies holding "Client Level:" answer the level request and fill row 1; any
                // other reply is taken as the result of a set command.
                if (tmpBuffer.contains("Client Level:")) {
                    findActionById(1).setTitle(tmpBuffer);
                    notifyActionChanged(findActionPositionById(1));
                } else {
                    CharSequence text = "SET NEW MATURITY : " + tmpBuffer;
                    Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
                    toast.show();
                    // Only a reply containing "success" closes the activity; other results leave
                    // the screen open for another try.
                    if (tmpBuffer.contains("success")) {
                        getActivity().finish();
                    }
                }
            }
        }
    }
}
