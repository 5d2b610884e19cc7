/*
 * Shows the subscription status screen: sets the title from the DongleStatus CAS type and places a
 * SubscriptionStatusFragment in the cards container.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import android.os.Bundle;
import android.widget.TextView;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

public class SubscriptionActivity extends BaseActivity {
    /**
     * Shared singleton, read each time the screen is created.
     */
    private static final DongleStatus status = DongleStatus.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cas_subscription);

        TextView title = (TextView) findViewById(R.id.title_textView);

        // Title depends on the current mode; other modes keep the layout's title
        if (status.getDongleCasType() ==1) title.setText("Subscription Status");
        else if (status.getDongleCasType() ==2) title.setText("Subscription");
        else status.getDongleCasType();

        // Unlike EntitlementActivity, the fragment is replaced on every onCreate, including after
        // recreation, and gets no arguments.
        SubscriptionStatusFragment gridFragment = new SubscriptionStatusFragment();

        getFragmentManager().beginTransaction().replace(R.id.cardsFragment,  gridFragment).commit();
    }

}
