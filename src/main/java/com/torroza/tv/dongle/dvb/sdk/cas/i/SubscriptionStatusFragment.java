/*
 * Lists every subscription in a single-column leanback grid and opens the matching entitlement
 * screen on click. onCreate adds a loading fragment, sends command 202 to the CAS service,
 * installs an adapter backed by SubscriptionCardPresenter and a click listener. AboutReceiver
 * parses the reply through CasXmlParser with the filter ALL and adds the cards to the adapter. A
 * delayed task removes the loading fragment and starts the entrance transition. The receiver is
 * registered only between onResume and onPause, and the awaitingReply and pausedOnce flags decide
 * whether a resume repeats the request.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;

import java.util.ArrayList;

public final class SubscriptionStatusFragment extends VerticalGridFragment {

    ArrayObjectAdapter adapter;
    private com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser repository;
    ArrayList<SubscriptionCard> cards = new ArrayList<>();
    private AboutReceiver receiver;
    /**
     * Cleared by the first reply; while it is still true, a resume after a pause sends the request
     * again.
     */
    private boolean awaitingReply = true;
    /**
     * Set on the first pause, so the first resume does not repeat the request sent from onCreate.
     */
    private boolean pausedOnce = false;
    com.torroza.tv.dongle.dvb.sdk.ui.LoadingFragment loadingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repository = com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.getInstance();

        loadingFragment = new com.torroza.tv.dongle.dvb.sdk.ui.LoadingFragment();

        // A NullPointerException is swallowed, so setup continues even when the loading fragment
        // cannot be added.
        try {
            getFragmentManager().beginTransaction()
                    .add(R.id.grid_frame, loadingFragment)
                    .commit();
        }catch (NullPointerException npe){}

        // Sent before any receiver exists, since AboutReceiver is only registered in onResume.
        requestAbout();

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(
                FocusHighlight.ZOOM_FACTOR_NONE);

        // One column, so each subscription takes a full row.
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        SubscriptionCardPresenter cardPresenter = new SubscriptionCardPresenter(getActivity());

        adapter = new ArrayObjectAdapter(cardPresenter);

        setAdapter(adapter);

        // Clicking a card opens EntitlementActivity with that card's name as the filter.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Row subActivity = (Row) row;

                // The cast holds because the adapter only receives SubscriptionCard items from the
                // parser.
                SubscriptionCard cardModel = (SubscriptionCard) item;

                // Header and empty rows open nothing
                if(cardModel.getSubscriptionName().contains("NAME") || cardModel.getSubscriptionName().contains("PROGRAM")
                        || cardModel.getSubscriptionName().equals("")){

                }
                else {

                    // For example, a card named Sports starts EntitlementActivity with
                    // entitleNameFilter set to Sports.
                    Intent intent = new Intent(getActivity(), EntitlementActivity.class);

                    Bundle bundle = new Bundle();
                    // This key must match the one EntitlementFragment reads from its arguments.
                    bundle.putString("entitleNameFilter", cardModel.getSubscriptionName() );
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        // Holds the entrance animation until startEntranceTransition runs in the delayed task
        // below.
        prepareEntranceTransition();

        // After 100 ms, clears the shared list and adds it, still empty, to the adapter; the
        // parsed cards come from AboutReceiver.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                cards.clear();
                CardList cardList = new CardList();
                cardList.setCards(cards);
                adapter.addAll(0, cardList.getCards());

                // The loading fragment is removed here 100 ms after creation whether or not a
                // reply has come, unlike EntitlementFragment, which removes it in its receiver.
                try {
                    getFragmentManager().beginTransaction()
                            .remove(loadingFragment)
                            .commit();
                }catch (NullPointerException npe){}
                startEntranceTransition();
            }
        }, 100);
    }

    /**
     * Delivered through LocalBroadcastManager on the main thread, and writes straight into the
     * owning fragment's fields.
     */
    public final class AboutReceiver extends BroadcastReceiver {
        private SubscriptionStatusFragment fragment;

        public AboutReceiver() {
            /** Keep a reference to the owning fragment */
            fragment = SubscriptionStatusFragment.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {

                // The raw reply text handed to CasXmlParser for parsing.
                String info = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                fragment.awaitingReply = false;

                fragment.cards.clear();
                // The filter ALL is passed here, while EntitlementFragment passes the clicked
                // subscription name.
                fragment.cards = fragment.repository.parseSubscriptions(info, "ALL");

                CardList cardList = new CardList();
                cardList.setCards(fragment.cards);
                // Inserted at position 0, so any items already in the adapter end up after the new
                // cards.
                fragment.adapter.addAll(0, cardList.getCards());

            }
        }
    }

    @Override
    public void onResume() {
        // A new receiver each resume, matching the unregister done in onPause.
        receiver = new AboutReceiver();
        //Register Receiver
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ACTION_CAS_GET_ABOUT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, mIntentFilter);
        if (pausedOnce && awaitingReply) {
            // The earlier reply may have arrived while unregistered, so ask again.
            requestAbout();
        }
        super.onResume();
    }

    /** Sends command 202 with parameter 0 to the CAS service; AboutReceiver handles the reply. */
    private void requestAbout() {
        Intent intents = new Intent();
        intents.setPackage(getActivity().getPackageName());
        intents.setAction("ACTION_MSG_TO_CAS_SERVICE");
        intents.putExtra("EXTRA_NAME_INT_CMD", 202);
        intents.putExtra("EXTRA_NAME_INT_PARAM1", 0);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intents);
    }

    /**
     * Unregistering here means replies sent while paused are lost, which is why onResume may ask
     * again.
     */
    @Override
    public void onPause() {
        //Unregister Receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Marks that the next resume follows a pause, enabling the re-request check there.
        pausedOnce = true;
        super.onPause();
    }

}
