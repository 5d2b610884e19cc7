/*
 * Lets the user view and change the Cryptoguard CAS maturity rating on a leanback guided-step
 * screen that talks to the CAS service only through local broadcasts. Building the actions sends
 * command 206 to ask for the current state. The reply arrives as ACTION_CAS_GET_ABOUT and is
 * handled by AboutReceiver, which is registered only between onResume and onPause. The user checks
 * one rating row and types a 4-digit CA PIN in row 3, and the OK button then sends command 205
 * with that PIN. A reply that is not a level report is shown as a toast, and one containing
 * "success" closes the activity.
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
import android.widget.EditText;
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
import java.util.Map;
import java.util.TreeMap;

public final class CryptoguardMaturityFragment extends GuidedStepSupportFragment {
    private final int initialLevel = 0;
    /**
     * Last text typed into the PIN row. onGuidedActionEditedAndProceed stores it and the OK click
     * parses it.
     */
    private CharSequence pinInput;
    /**
     * Never matches a rating key (5 to 22), so every rating row starts unchecked.
     */
    private final int defaultLevel = -1;
    private AboutReceiver aboutReceiver;
    /**
     * The TreeMap keeps its keys ascending, so the rows appear as 5 to 22. Each key is also that
     * row's action id and check set id, which leaves ids 1, 2 and 3 for the fixed rows.
     */
    private static Map<Integer, String> ratingLabels = new TreeMap<>();

    public final class AboutReceiver extends BroadcastReceiver {
        /**
         * Points at the enclosing fragment instance, whose rows and activity the replies update.
         */
        private CryptoguardMaturityFragment fragment;

        public AboutReceiver() {
            super();
            fragment = CryptoguardMaturityFragment.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
                String aboutInfo = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                // A reply containing the level prefix is the answer to command 206 and replaces
                // row 1's title. Any other reply is treated as the result of a set attempt.
                if (aboutInfo.contains("Maturity Level set to:")) {
                    GuidedAction act = fragment.findActionById(1);
                    act.setTitle(aboutInfo);
                    fragment.notifyActionChanged(fragment.
                            findActionPositionById(act.getId()));
                } else {
                    Toast.makeText(fragment.getActivity(), "SET NEW MATURITY : " + aboutInfo,
                            Toast.LENGTH_LONG).show();
                    // Only a reply containing "success" closes the activity. On anything else the
                    // screen stays open for another try.
                    if (aboutInfo.contains("success"))
                        fragment.getActivity().finish();
                }
            }

        }
    }

    public CryptoguardMaturityFragment() {
    }

    @Override
    public final void onResume() {
        // A new receiver is made on each resume and unregistered in onPause, so replies are
        // handled only while the screen is in front.
        aboutReceiver = new AboutReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ACTION_CAS_GET_ABOUT");
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(aboutReceiver, localIntentFilter);
        super.onResume();
    }


    @Override
    public final void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(aboutReceiver);
        super.onPause();
    }

    @NonNull
    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        GuidedActionsStylist stylist = new GuidedActionsStylist() {
            @Override
            protected final void setupImeOptions(ViewHolder vh, GuidedAction action) {
                // Row 3 is the PIN field: its editable title gets PinTransformationMethod as
                // the transformation method instead of the default IME setup.
                if (action.getId() == 3) {
                    EditText editable = vh.getEditableTitleView();
                    editable.setTransformationMethod(new PinTransformationMethod());
                } else
                    super.setupImeOptions(vh, action);
            }
        };
        return stylist;
    }

    @Override
    @NonNull
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = "Maturity Rating";
        String breadcrumb = null;
        String description = "";
        Drawable icon = getActivity().getDrawable(R.drawable.ic_settings_parental_control);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    static {
        // Key 22 means no level and 21 means PIN always required. Sorted order puts both after "20
        // - Erotic".
        ratingLabels.put(22, "No parental level");
        ratingLabels.put(5, "5");
        ratingLabels.put(6, "6");
        ratingLabels.put(7, "7");
        ratingLabels.put(8, "8");
        ratingLabels.put(9, "9");
        ratingLabels.put(10, "10");
        ratingLabels.put(11, "11");
        ratingLabels.put(12, "12");
        ratingLabels.put(13, "13 - Parental Guidance");
        ratingLabels.put(14, "14");
        ratingLabels.put(15, "15");
        ratingLabels.put(16, "16");
        ratingLabels.put(17, "17");
        ratingLabels.put(18, "18 - Adult");
        ratingLabels.put(19, "19");
        ratingLabels.put(20, "20 - Erotic");
        ratingLabels.put(21, "PIN always required");
    }

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Intent intent = new Intent();
        intent.setPackage(getActivity().getPackageName());
        intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
        // Command 206 asks the CAS service for the current state. Its answer reaches row 1 through
        // AboutReceiver.
        intent.putExtra("EXTRA_NAME_INT_CMD", 206);
        (LocalBroadcastManager.getInstance(getActivity())).
                sendBroadcast(intent);


        // Row 1 is disabled and info-only. Its title is overwritten with the reported level.
        GuidedAction currentLevelAction = new GuidedAction.Builder()
                .title("Maturity Level set to:")
                .description(null)
                .multilineDescription(false)
                .infoOnly(true)
                .enabled(false)
                .id(1)
                .build();
        actions.add(currentLevelAction);

        GuidedAction infoLabelAction = new GuidedAction.Builder()
                .title("Select new level:")
                .description("")
                .multilineDescription(false)
                .infoOnly(true)
                .enabled(false)
                .id(2)
                .build();
        actions.add(infoLabelAction);

        for (Map.Entry<Integer, String> e : ratingLabels.entrySet()) {
            String label = ratingLabels.get(e.getKey());
            boolean check = (e.getKey() == defaultLevel);
            int s = e.getKey();
            // Each row gets its own check set id, so the framework does not uncheck the other
            // rows; onGuidedActionClicked does that instead.
            GuidedAction act2 = new GuidedAction.Builder()
                    .title(label)
                    .id(e.getKey())
                    .description(null)
                    .checkSetId(s)
                    .build();
            act2.setChecked(check);
            actions.add(act2);
        }
        // Row 3 is the editable numeric PIN field. "????" is a placeholder that is cleared when
        // the row gains focus.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(3)
                .title("????")
                .editTitle("")
                .description("Enter CA PIN to modify")
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        // -4 is GuidedAction.ACTION_ID_OK, the button added in onCreateButtonActions.
        if ((int) action.getId() == (-4)) {
            Intent intent = new Intent();
            intent.setPackage(getActivity().getPackageName());
            // OK is enabled only after a 4-digit entry, so this parse gets digits. Leading zeros
            // are lost: "0042" becomes 42.
            int pin = Integer.parseInt(pinInput.toString());
            intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
            // Command 205 carries the PIN as param1 and 0 as param2. Any reply comes back through
            // AboutReceiver.
            intent.putExtra("EXTRA_NAME_INT_CMD", 205);
            intent.putExtra("EXTRA_NAME_INT_PARAM1", pin);
            intent.putExtra("EXTRA_NAME_INT_PARAM2", 0);
            (LocalBroadcastManager.getInstance(getActivity())).
                    sendBroadcast(intent);
        } else {
            // Unchecks every rating row and then checks the clicked one, which gives single
            // selection across rows that sit in separate check sets.
            for (Map.Entry<Integer, String> e : ratingLabels.entrySet()) {
                findActionById((long) e.getKey()).setChecked(false);
                notifyActionChanged(findActionPositionById((long) e.getKey()));
            }
            findActionById((long) (int) action.getId()).setChecked(true);
            notifyActionChanged(findActionPositionById(action.getId()));
        }
    }


    @Override
    public final void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .clickAction((long) (-4))
                        .build());
        // The button stays disabled until onGuidedActionEditedAndProceed sees a valid PIN.
        actions.get(actions.size() - 1).setEnabled(false);
    }

    @Override
    public final void onGuidedActionFocused(GuidedAction action) {
        if (action.getId() == 3) {
            action.setTitle("");
            notifyActionChanged(
                    findActionPositionById(action.getId()));
        }
    }

    @Override
    public final long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == 3) {
            CharSequence requestedPin = action.getEditTitle();
            pinInput = requestedPin;
            // Trace: "1234" enables OK, masks the title as "****" and moves focus on. "123",
            // "12a4" or an empty entry disable OK again, even after an earlier valid PIN, and keep
            // focus on the row with a prompt.
            boolean enableSave = (TextUtils.isDigitsOnly(requestedPin)
                    && requestedPin.length() == 4);
            findButtonActionById((long) (-4)).setEnabled(enableSave);
            notifyButtonActionChanged(findButtonActionPositionById((long) (-4)));
            if (enableSave) {
                action.setTitle("****");
                notifyActionChanged(findActionPositionById(action.getId()));
                return GuidedAction.ACTION_ID_NEXT;
            } else if (pinInput.length() == 0) {
                action.setDescription("Please enter 4 digits CA PIN");
                return GuidedAction.ACTION_ID_CURRENT;
            } else {
                action.setDescription("Please enter 4 digits CA PIN");
                return GuidedAction.ACTION_ID_CURRENT;
            }
        }
        // Edits of any other row leave focus where it is.
        return GuidedAction.ACTION_ID_CURRENT;
    }

}
