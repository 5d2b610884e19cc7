/*
 * Single guided step that asks for a favourite group name and stores it. Each edit of the name
 * field checks the name (at least four characters), updates the field's text and turns OK on or
 * off. Clicking an enabled OK inserts the group through ChannelsAndProgramsDBHandler, runs the
 * channel DB operations when the insert succeeds, and shows a success or failure alert; Cancel
 * finishes the activity. Strings and dialogs come from CreateFavGroupActivity.createFavCtx, so
 * that activity must set it first.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.List;

public class CreateFavGroupFragment extends GuidedStepSupportFragment {

    private final boolean DEBUG = false;
    private final String TAG = "CreateFavGroupFragment";
    /**
     * The last text committed in the name field. It is null until the first edit and is set in
     * onGuidedActionEditedAndProceed.
     */
    private CharSequence groupName;
    private static final int ACTION_ID_GROUP_NAME = 1;
    private ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler;
    private long insertResult;

    /**
     * Checks only the length: "abcd" passes, while "abc" and "" fail. There is no trimming, so
     * four spaces pass.
     */
    private static boolean isNameValid(CharSequence groupName) {
        return groupName.length() >= 4;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title = CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_title);
        final String description = CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_desc);
        final Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_fav, getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // A single editable text action, whose id ACTION_ID_GROUP_NAME is matched in
        // onGuidedActionEditedAndProceed.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_GROUP_NAME)
                .editTitle("")
                .description(R.string.string_app_create_fav_group_frag_actions_desc)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_TEXT)
                .editable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_OK).build());
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_CANCEL).build());
        // OK is the second-to-last action added, so this disables it until a valid name is
        // entered; Cancel stays enabled.
        actions.get(actions.size() - 2).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
        int actionID = (int) action.getId();
        if (actionID == GuidedAction.ACTION_ID_OK) {
            // OK acts only while it is enabled, which requires an accepted name of four or more
            // characters, so groupName is set here.
            if (action.isEnabled()) {
                try {
                    insertResult = channelsAndProgramsDBHandler.addFavGroup(groupName.toString());

                    // Any row id of 0 or more counts as success. A result below 0, or any
                    // exception from the insert, shows the failure alert.
                    if (insertResult > -1) {
                        displayInsertSuccessAlert();
                        // The DB operations run on the UI thread, right after the success dialog
                        // is shown.
                        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
                    } else {
                        displayInsertFailedAlert();
                    }
                } catch (Exception e) {
                    displayInsertFailedAlert();
                }
            }
        } else if (actionID == GuidedAction.ACTION_ID_CANCEL) {
            getActivity().finish();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Returning ACTION_ID_NEXT moves on from the field; ACTION_ID_CURRENT keeps focus on it
        // for another try.
        if (action.getId() == ACTION_ID_GROUP_NAME) {
            groupName = action.getEditTitle();
            final boolean groupNameIsValid = isNameValid(groupName);
            // OK is turned on or off on every edit, so shortening a valid name to three characters
            // disables it again.
            updateOkButton(groupNameIsValid);
            if (groupNameIsValid) {
                action.setTitle(groupName.toString());
                action.setDescription(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_action_edit_and_proceed_desc));
                return GuidedAction.ACTION_ID_NEXT;
            } else if (groupName.length() == 0) {
                action.setDescription(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_action_edit_and_proceed_desc_1));
                return GuidedAction.ACTION_ID_CURRENT;
            } else {
                action.setDescription(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_action_edit_and_proceed_desc_1));
                return GuidedAction.ACTION_ID_CURRENT;
            }
        }

        return GuidedAction.ACTION_ID_CURRENT;
    }

    private void updateOkButton(final boolean enabled) {
        // OK is enabled only if both the passed flag and a fresh check of groupName are true.
        // Notifying by position redraws the button.
        findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled && isNameValid(groupName));
        notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
    }

    private void displayInsertSuccessAlert() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateFavGroupActivity.createFavCtx);
        alertDialogBuilder.setTitle(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_success_alert_title));
        alertDialogBuilder.setMessage(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_success_alert_message));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setPositiveButton(CreateFavGroupActivity.createFavCtx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK closes the wizard. The other button only dismisses the alert and leaves the
                // step open with OK still enabled.
                getActivity().finish();
            }
        });

        alertDialogBuilder.setNegativeButton(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_negative_button_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The alert cannot be cancelled, so the user must press a button; focus starts on OK.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.show();
        (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)).requestFocus();
    }

    private void displayInsertFailedAlert() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateFavGroupActivity.createFavCtx);
        alertDialogBuilder.setTitle(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_fav_group_frag_failed_alert_title));
        alertDialogBuilder.setMessage(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_fav_group_frag_failed_alert_message));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setPositiveButton(CreateFavGroupActivity.createFavCtx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The failure alert behaves like the success one: OK finishes the activity, and
                // the other button dismisses the alert so the user can edit the name and retry.
                getActivity().finish();
            }
        });

        alertDialogBuilder.setNegativeButton(CreateFavGroupActivity.createFavCtx.getString(R.string.string_app_create_fav_group_frag_negative_button_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.show();
        (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)).requestFocus();
    }

    private void Log(final String message) {
    }
}
