/*
 * Shows a PIN prompt that returns to its host activity only when the entered four-digit PIN equals
 * the stored parental control PIN. A text watcher keeps the OK button disabled until the field
 * holds exactly four digits and copies the text into pin. OK compares that value with AppSettings:
 * a match sets result code 20 and finishes the activity, and a mismatch shows a toast. The toast
 * text depends on the dongle's customer id. Cancel finishes the activity without setting a result.
 */
package com.android.tv.torroza.tv2smartMobile.settings.pin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.google.android.material.textfield.TextInputEditText;

public class MobilePinWindowFragment extends Fragment {

    private View generalView;
    private TextView txtTitlePin, txtDescriptionPin;
    private TextInputEditText edtPIN;
    private Button btnOkPIN,btnCancelPIN;
    private String pin;
    private AppSettings mAppSettings;
    /**
     * Selects the alternate wrong-PIN message; it is set only when the dongle's customer id is
     * 113.
     */
    private boolean BUYER_IMCL_INDIA = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_pin_window_fragment, container, false);

        txtTitlePin = generalView.findViewById(R.id.txtTitlePin);
        txtDescriptionPin = generalView.findViewById(R.id.txtDescriptionPin);
        edtPIN = generalView.findViewById(R.id.edtPIN);
        btnOkPIN = generalView.findViewById(R.id.btnOkPIN);
        btnCancelPIN = generalView.findViewById(R.id.btnCancelPIN);

        // OK starts disabled, so it cannot be clicked before the watcher has seen four digits and
        // pin has been filled.
        btnOkPIN.setEnabled(false);

        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113){
            BUYER_IMCL_INDIA = true;
        }

        mAppSettings = new AppSettings(getActivity());

        edtPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's full current text; the hint becomes visible only once the
                // field is empty, e.g. after every digit is deleted.
                if (!isPinValid(edtPIN.getText()) ) {
                    btnOkPIN.setEnabled(false);
                    edtPIN.setHint(R.string.string_app_pin_window_fragment_please_enter_4_digits_pin);
                } else {
                    btnOkPIN.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged for the same edit, so pin matches the
                // text the button state was decided on.
                pin = s.toString();
            }
        });

        btnOkPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sides are compared as integers, so leading zeros drop out, e.g. typed
                // "0012" matches a stored 12. Result code 20 tells the caller the PIN was
                // accepted.
                if (Integer.parseInt(pin) == mAppSettings.getParentalControlPin()) {
                    getActivity().setResult(20);
                    getActivity().finish();
                } else {
                    String errorMsg = getString(R.string.string_app_pin_window_fragment_incorrect_pin);
                    errorMsg = BUYER_IMCL_INDIA ? "Error 9 - You have entered a wrong PIN re-enter the PIN. To reset the PIN, Please Contact Local Cable Operator or Customer Care" : errorMsg;
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancelPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult hands the caller RESULT_CANCELED unless a result was
                // set earlier.
                getActivity().finish();
            }
        });

        return generalView;
    }

    /**
     * True only for exactly four characters that are all digits, e.g. "1234" passes while "123"
     * and "12a4" fail.
     */
    private static boolean isPinValid(CharSequence target) {
        return TextUtils.isDigitsOnly(target) && target.length() == 4;
    }

}
