/*
 * Screen that titles itself from the dongle's CAS type and hosts an EventGridFragment in its cards
 * container.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

public class EventStatusActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity reads the one DongleStatus returned by
     * getInstance().
     */
    private static final DongleStatus statusInfo = DongleStatus.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cas_event);

        TextView titleText = findViewById(R.id.title_textView);
        // Type 1 gives "Event Status" and type 2 gives "Pay-per-view". Any other type leaves the
        // layout's title text unchanged.
        if (statusInfo.getDongleCasType() == 1)
            titleText.setText("Event Status");
        else if (statusInfo.getDongleCasType() == 2)
            titleText.setText("Pay-per-view");
        else
            statusInfo.getDongleCasType();

        // replace removes any fragment already in the cardsFragment container before adding the
        // new grid.
        EventGridFragment fragment = new EventGridFragment();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.cardsFragment, fragment).commit();
    }

}
