/*
 * Screen in the favourites editor that creates a new user favourite group. A text watcher enables
 * OK once the name has at least four characters and saves that text. OK asks the database to add
 * the group and shows a success or failure dialog. Cancel and the success dialog's OK both pop
 * this fragment and select the favOptions item in the editor's bottom navigation. The editor
 * activity's static context, fragment manager and navigation view must all be set before this
 * fragment's view is created.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.MobileFavEditorActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.google.android.material.textfield.TextInputEditText;

public class MobileCreateFavGroupFragment extends Fragment  {

    private static final String TAG = MobileCreateFavGroupFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private View generalView;
    private Button btnOk, btnCancel;
    private TextInputEditText edtGroupName;
    private ChannelsAndProgramsDBHandler dbHandler;
    /**
     * Updated only in afterTextChanged when the text has four or more characters, so it keeps the
     * last valid name if the text later gets shorter.
     */
    private String groupName;

    /**
     * Works only on menu items in group 0. With exclusive mode off, each setChecked(false) acts on
     * its own item and not through the exclusive-selection path.
     */
    static void setBottomUnchecked(Menu menu) {
        // clear every item's checked state, then restore exclusive checking
        menu.setGroupCheckable(0,true,
                false);
        for (int i=0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
        menu.setGroupCheckable(0,true,
                true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_fav_editor_create_new_fav_group, container, false);

        // Clears the bottom navigation highlight while this screen is showing.
        setBottomUnchecked(MobileFavEditorActivity.favEditorBottomNavMain.getMenu());
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();

        btnCancel = generalView.findViewById(R.id.btnCancel);
        btnOk = generalView.findViewById(R.id.btnOk);
        edtGroupName = generalView.findViewById(R.id.edtGroupName);

        edtGroupName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four characters is the cutoff: "Abc" disables OK and shows the hint, "Abcd"
                // enables it.
                if (s.length() < 4) {
                    btnOk.setEnabled(false);
                    edtGroupName.setHint(R.string.string_app_fav_editor_create_new_fav_group_frag_hint1);
                }
                if (s.length() >= 4) {
                    btnOk.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() < 4) {
                    edtGroupName.setHint(R.string.string_app_fav_editor_create_new_fav_group_frag_hint1);
                    btnOk.setEnabled(false);
                } else if (s.toString().length() >= 4) {
                    btnOk.setEnabled(true);
                    groupName = s.toString();
                }
            }
        });
        
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("CreateNewGroupNamed: " + groupName);
                // addFavGroup returning -1 or less counts as failure. Any other value counts as
                // success.
                if (dbHandler.addFavGroup(groupName) > -1) {
                    Log("CreateGroupSucces");
                    displayInsertSuccessAlert();
                } else {
                    Log("CreateGroupFailed");
                    displayInsertFailedAlert();
                }
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment at once and then selects the favOptions item, going back to
                // the options screen.
                MobileFavEditorActivity.fragmentManager.popBackStackImmediate();
                MobileFavEditorActivity.favEditorBottomNavMain.setSelectedItemId(R.id.favOptions);
            }
        });
        return generalView;

    }

    /**
     * Offers two choices: OK goes back to the options screen, and the other button keeps this
     * screen to add one more group.
     */
    private void displayInsertSuccessAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileFavEditorActivity.favEditorCtx);
        builder.setTitle(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_create_fav_group_frag_success_alert_title));
        builder.setMessage(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_create_fav_group_frag_success_alert_message));

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(MobileFavEditorActivity.favEditorCtx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MobileFavEditorActivity.fragmentManager.popBackStackImmediate();
                MobileFavEditorActivity.favEditorBottomNavMain.setSelectedItemId(R.id.favOptions);
            }

        });

        builder.setNegativeButton(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_create_fav_group_frag_negative_button_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing the text fires the watcher, which disables OK and shows the hint
                    // again.
                    edtGroupName.setText("");
            }
        });
        // The dialog cannot be dismissed with back or an outside tap, so the user must pick one of
        // its buttons.
        builder.setCancelable(false);
        android.app.AlertDialog alertDialog = builder.show();
        // getButton returns the button only after show() has built the dialog, so this must follow
        // the show call.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.requestFocus();
    }

    private void displayInsertFailedAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileFavEditorActivity.favEditorCtx);
        builder.setTitle(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_fav_group_frag_failed_alert_title));
        builder.setMessage(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_fav_group_frag_failed_alert_message));

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(MobileFavEditorActivity.favEditorCtx.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On failure, OK closes the whole host activity, not just this fragment.
                getActivity().finish();
            }

        });

        builder.setNegativeButton(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_create_fav_group_frag_negative_button_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        android.app.AlertDialog alertDialog = builder.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.requestFocus();
    }

    private void Log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

}
