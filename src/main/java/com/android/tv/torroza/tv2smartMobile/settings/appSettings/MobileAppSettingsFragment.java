/*
 * Builds the mobile app-settings screen and ties its controls to two AppSettings objects. mSetting
 * is built from the hosting AppSettingsActivity and holds the parental PIN and the channel banner
 * timeout; mAppSettings is built from the application instance and holds the checkbox and
 * idle-timeout choices. Checkboxes and idle-timeout radios write their value the moment they
 * change. The PIN fields and the banner timeout are only checked and stored when Save is tapped.
 * Every dialog is built on AppSettingsActivity.ctx, and Exit or a confirmed success closes
 * AppSettingsActivity.appSettingsAct.
 */
package com.android.tv.torroza.tv2smartMobile.settings.appSettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.settings.AppSettingsActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

public class MobileAppSettingsFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "MobileAppSettingsFragment";

    private View generalView;
    private TextInputEditText edtNewPIN, edtNewPINConfirm, edtChannelBannerTimeout;
    private String txtNewPin, txtNewPinConfirm, txtChannelBannerTimeout;
    RadioGroup radioGroup;
    RadioButton radio3h, radio6h, radioNever;
    private ExtendedFloatingActionButton fabSave, fabExit;
    /**
     * Created in onCreateView, not at construction, because it needs
     * AppSettingsActivity.appSettingsAct to be set first.
     */
    private AppSettings mSetting;
    /**
     * Built once from the application instance when the fragment object is constructed; it backs
     * the three checkboxes and the idle-timeout radios.
     */
    AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

    private SwitchMaterial epg_switch;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_app_settings_fragment, container, false);

        mSetting = new AppSettings(AppSettingsActivity.appSettingsAct);

        edtNewPIN = (TextInputEditText) generalView.findViewById(R.id.edtNewPIN);
        edtNewPINConfirm = (TextInputEditText) generalView.findViewById(R.id.edtNewPINConfirm);
        edtChannelBannerTimeout = (TextInputEditText) generalView.findViewById(R.id.edtChannelBannerTimeout);
        radioGroup = (RadioGroup) generalView.findViewById(R.id.radioGroup);
        radio3h = (RadioButton) generalView.findViewById(R.id.radio_3h);
        radio6h = (RadioButton) generalView.findViewById(R.id.radio_6h);
        radioNever = (RadioButton) generalView.findViewById(R.id.radio_never);
        fabSave = (ExtendedFloatingActionButton) generalView.findViewById(R.id.fabSave);
        fabExit = (ExtendedFloatingActionButton) generalView.findViewById(R.id.fabExit);
        epg_switch = (SwitchMaterial) generalView.findViewById(R.id.epg_switch);

        // Each checkbox starts from the stored value and writes back on every toggle, so these
        // choices persist without pressing Save.
        checkboxStopPlayback = (MaterialCheckBox) generalView.findViewById(R.id.checkboxStopPlayback);
        checkboxStopPlayback.setChecked(mAppSettings.isStopVideoOnMenu());
        checkboxStopPlayback.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mAppSettings.setStopVideoOnMenu(isChecked);
        });

        checkboxShowEvent = (MaterialCheckBox) generalView.findViewById(R.id.checkboxShowEvent);
        checkboxShowEvent.setChecked(mAppSettings.showEventOnChList());
        checkboxShowEvent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mAppSettings.setShowEventOnChList(isChecked);
        });

        checkboxHideTotorial = (MaterialCheckBox) generalView.findViewById(R.id.checkboxHideTotorial);
        checkboxHideTotorial.setChecked(mAppSettings.isCompletePlaybackInfo());
        checkboxHideTotorial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mAppSettings.saveCompletePlaybackInfo(isChecked);
        });

        // The stored timeout is divided by 1000 for display, so a stored 5000 shows as "5"; Save
        // later compares the entered number against this same quotient.
        edtChannelBannerTimeout.setText(String.valueOf(mSetting.getInfoBarTimeout()/1000));
        epg_switch.setChecked(DongleSessionInfo.getInstance().isUseXMLTVEpg());

        // The stored value must match one of three exact products: 3*60*60*1000 = 10800000 selects
        // 3h, 6*60*60*1000 = 21600000 selects 6h, and 0 selects Never. Any other value leaves all
        // three radios unchecked.
        int idleTimeout = mAppSettings.getIdleTimeout();
        switch (idleTimeout) {
            case 0:
                radioNever.setChecked(true);
                break;
            case 3 * 60 * 60 * 1000:
                radio3h.setChecked(true);
                break;
            case 6 * 60 * 60 * 1000:
                radio6h.setChecked(true);
                break;
        }

        // The listener is attached only after the initial setChecked above, so restoring the
        // stored choice does not fire it and write the same value back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //3H
                    case R.id.radio_3h:
                        // 10800000 and 21600000 must stay equal to the products tested in the
                        // switch above, or the saved choice will not be re-selected next time.
                        mAppSettings.setIdleTimeout(10800000);
                        break;
                    //6H
                    case R.id.radio_6h:
                        mAppSettings.setIdleTimeout(21600000);
                        break;
                    //never
                    case R.id.radio_never:
                        mAppSettings.setIdleTimeout(0);
                        break;
                    default:
                        break;
                }
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNewPin = edtNewPIN.getText().toString();
                txtNewPinConfirm = edtNewPINConfirm.getText().toString();
                txtChannelBannerTimeout = edtChannelBannerTimeout.getText().toString();

                // The PIN counts as changed unless both fields are empty. One filled field is
                // enough to start validation, e.g. "12" with an empty confirm field reaches the
                // short-PIN alert.
                boolean pinChanged = true;
                if (txtNewPin.isEmpty() & txtNewPinConfirm.isEmpty()) pinChanged = false;
                if (pinChanged == true) {
                    // Length is checked before equality, so "12" typed in both fields gives the
                    // short-PIN alert rather than a mismatch or a save.
                    if (txtNewPin.length() < 4 || txtNewPinConfirm.length() < 4)
                        displayShortPinAlert();
                    else if (!txtNewPin.equals(txtNewPinConfirm)) {
                        displayPasswordMatchAlert();
                    } else {
                        // Stored as an int parsed from the text only after both length and match
                        // checks pass.
                        mSetting.setParentalControlPin(Integer.parseInt(txtNewPin));
                        displaySuccess();
                    }
                }

                // The banner timeout is checked whatever the PIN outcome was, so one tap can show
                // a PIN alert and then a timeout dialog on top of it.
                if(txtChannelBannerTimeout.isEmpty()){
                    displayEmptyFieldWarning();
                } else if(Integer.parseInt(txtChannelBannerTimeout) == 0){
                    displayZeroWarning();
                } else if(Integer.parseInt(txtChannelBannerTimeout) != (mSetting.getInfoBarTimeout()/1000)){
                    mSetting.setInfoBarTimeout(Integer.parseInt(txtChannelBannerTimeout));
                    // If the PIN was also saved in this tap, displaySuccess runs a second time and
                    // a second success dialog appears.
                    displaySuccess();
                }

            }
        });

        fabExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes the host activity without reading the PIN or timeout fields.
                // Checkbox and radio changes are already stored by then.
                AppSettingsActivity.appSettingsAct.finish();
            }
        });

        return generalView;
    }

    /**
     * Unlike the warnings, pressing OK here also finishes the host activity, so the screen closes
     * after a successful save.
     */
    private void displaySuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.ctx);
        builder.setTitle(R.string.string_app_app_settings_frag_success_alert_title);
        builder.setMessage(R.string.string_app_app_settings_frag_success_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppSettingsActivity.appSettingsAct.finish();
            }
        });
        builder.show();
    }

    /**
     * Each warning dialog only dismisses itself and leaves the screen open so the entry can be
     * corrected.
     */
    private void displayPasswordMatchAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.ctx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_lock_pin_fragment_toast_pin_confirmation_not_match);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void displayShortPinAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.ctx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_lock_pin_fragment_desc_current_pin_please_enter_4_digits_lock_pin);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void displayZeroWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.ctx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_settings_prefs_infobar_timout_summary2);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void displayEmptyFieldWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.ctx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_app_settings_frag_empty_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Declared here but assigned in onCreateView before their listeners are attached.
     */
    MaterialCheckBox checkboxStopPlayback, checkboxShowEvent, checkboxHideTotorial;

    /**
     * Prints to standard output only when DEBUG is true. DEBUG is the constant false, so calls do
     * nothing.
     */
    private void Log(String sLog) {
        if (DEBUG) System.out.println(TAG + ": " + sLog);
    }
}
