/*
 * Shows the crash screen and, when the user taps the confirm text, restarts the app flow at
 * DongleCheckActivity in a fresh task, passing a "crash" extra set to true.
 */
package com.android.tv.torroza.tv2smartMobile.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;

public class MobileCrashFragment extends Fragment {
    View generalView;
    TextView txtCrashConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_crash_fragment, container, false);
        txtCrashConfirm = (TextView) generalView.findViewById(R.id.txtCrashConfirm);

        //Restart from the dongle check screen on confirm
        txtCrashConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DongleCheckActivity.class);
                // The extra is added before startActivity, because extras set on the intent
                // afterwards are not delivered.
                intent.putExtra("crash", true);

                //Clear all activities and start new task
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // NEW_TASK together with CLEAR_TASK empties the existing task before
                // DongleCheckActivity starts, so Back cannot lead into the screens that were open
                // at the crash.
                startActivity(intent);
            }
        });

        return generalView;
    }
}
