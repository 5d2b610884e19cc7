/*
 * Lists the entitlements that match one subscription name in a single-column leanback grid.
 * onCreate shows a loading fragment, sends command 202 to the CAS service and installs an adapter
 * backed by SubscriptionCardPresenter. AboutReceiver turns the reply string into cards through
 * CasXmlParser, filtered by the name from the arguments, adds them to the adapter and removes the
 * loading fragment. The receiver is registered only between onResume and onPause, and the
 * awaitingReply and pausedOnce flags decide whether a resume must send the request again.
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
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;

import java.util.ArrayList;

public final class EntitlementFragment extends VerticalGridFragment {

    ArrayObjectAdapter adapter;
    private com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser repository;
    ArrayList<SubscriptionCard> cards = new ArrayList<>();
    private AboutReceiver receiver;
    private com.torroza.tv.dongle.dvb.sdk.ui.LoadingFragment loadingFragment;
    /**
     * Empty until onCreate reads the entitleNameFilter argument, which yields null if the bundle
     * lacks that key.
     */
    private String nameFilter = "";
    /**
     * Cleared by the first reply; while it is still true, a resume after a pause repeats the
     * request.
     */
    private boolean awaitingReply = true;
    /**
     * Set on the first pause, so the first resume does not send a second request right after the
     * one from onCreate.
     */
    private boolean pausedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            nameFilter = bundle.getString("entitleNameFilter");
        }

        repository = com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.getInstance();

        loadingFragment = new com.torroza.tv.dongle.dvb.sdk.ui.LoadingFragment();

        // A NullPointerException here is swallowed, so the grid is still set up even if the
        // loading fragment could not be added.
        try {
            getFragmentManager().beginTransaction()
                    .add(R.id.grid_frame, loadingFragment)
                    .commit();
        }catch (NullPointerException npe){}

        // Sent before any receiver exists, since AboutReceiver is only registered in onResume.
        requestAbout();

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(
                FocusHighlight.ZOOM_FACTOR_NONE);

        // One column, so each card takes a full row.
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        SubscriptionCardPresenter cardPresenter = new SubscriptionCardPresenter(getActivity());

        adapter = new ArrayObjectAdapter(cardPresenter);

        setAdapter(adapter);

        // Holds the entrance animation until startEntranceTransition runs in the delayed task
        // below.
        prepareEntranceTransition();


        // After 100 ms, clears the shared list and adds it, still empty, to the adapter, then
        // starts the entrance transition; the parsed cards are added by AboutReceiver.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                cards.clear();
                CardList cardList = new CardList();
                cardList.setCards(cards);
                adapter.addAll(0, cardList.getCards());

                startEntranceTransition();
            }
        }, 100);
    }

    /**
     * Delivered through LocalBroadcastManager on the main thread, and writes straight into the
     * owning fragment's fields.
     */
    public final class AboutReceiver extends BroadcastReceiver {
        private EntitlementFragment fragment;

        public AboutReceiver() {
            /** Keep a reference to the owning fragment */
            fragment = EntitlementFragment.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {

                // The raw reply text that CasXmlParser parses, keeping only entries that match the
                // name filter.
                String info = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                fragment.awaitingReply = false;

                fragment.cards.clear();
                // The field is pointed at the parser's result rather than filled in place.
                fragment.cards = fragment.repository.parseSubscriptions(info, fragment.nameFilter);

                CardList cardList = new CardList();
                cardList.setCards(fragment.cards);
                // Inserted at position 0, so any items already in the adapter end up after the new
                // cards.
                fragment.adapter.addAll(0, cardList.getCards());
                // The loading fragment goes away only once a reply arrives; a missing fragment
                // manager is ignored.
                try {
                    fragment.getFragmentManager().beginTransaction()
                            .remove(loadingFragment)
                            .commit();
                }catch (NullPointerException npe){}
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
