/*
 * Shows CAS event cards in a one-column leanback grid fed through local broadcasts. onCreate shows
 * a loading fragment, broadcasts command 202 to the CAS service, and sets up the grid and adapter.
 * After 100 ms it removes the loader and starts the entrance transition. While the fragment is
 * resumed, AboutReceiver takes ACTION_CAS_GET_ABOUT intents, parses their name extra into
 * EventCards with CasXmlParser, and inserts them into the adapter. The cards list and the adapter
 * are shared by the receiver and the delayed task.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.ui.LoadingFragment;

import java.util.ArrayList;

public final class EventGridFragment extends VerticalGridFragment {

    /**
     * Each handled reply clears this list and then replaces it with the list returned by the
     * parser.
     */
    ArrayList<EventCard> cards = new ArrayList<>();
    private CasXmlParser cardSource;
    ArrayObjectAdapter adapter;
    private AboutReceiver aboutReceiver;


    /**
     * Inner receiver bound to the enclosing fragment, so it can reach its cards, parser and
     * adapter.
     */
    public final class AboutReceiver extends BroadcastReceiver {
        private EventGridFragment fragment;

        public AboutReceiver() {
            super();
            fragment = EventGridFragment.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // onResume registers the receiver only for this action, so every delivered intent
            // passes this check.
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
                String en = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                if (FeatureGates.casDebugLogEnabled)
                    ;
                fragment.cards.clear();
                fragment.cards = cardSource.parseEvents(en);

                // addAll at index 0 places the parsed cards ahead of any the adapter already
                // holds.
                EventCardList prepare = new EventCardList();
                prepare.setCards(fragment.cards);
                (EventGridFragment.this.adapter).addAll(0, prepare.getCards());
            }
        }

    }

    /**
     * Loading placeholder that is added to grid_frame in onCreate and removed by the delayed task.
     */
    LoadingFragment cardFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cardSource = CasXmlParser.getInstance();

        cardFragment = new LoadingFragment();

        // If the transaction throws a NullPointerException, the loader is not shown and creation
        // carries on.
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.grid_frame, cardFragment).commit();
        } catch (NullPointerException e) {
        }

        // The request is a local broadcast restricted to this app's package, carrying command 202
        // with parameter 1.
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("EXTRA_NAME_INT_CMD", 202);
        intent.putExtra("EXTRA_NAME_INT_PARAM1", 1);
        (LocalBroadcastManager.getInstance(this.getActivity())).
                sendBroadcast(intent);

        // A zoom factor of 0 turns off focus zoom, and one column lays the cards out as a vertical
        // list.
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(0);
        (verticalGridPresenter).setNumberOfColumns(1);
        setGridPresenter(verticalGridPresenter);

        EventCardPresenter eventCardPresenter = new EventCardPresenter(this.getActivity());
        adapter = new ArrayObjectAdapter(eventCardPresenter);
        setAdapter(adapter);

        // Holds the entrance animation until startEntranceTransition runs in the delayed task.
        this.prepareEntranceTransition();


        // A Handler created here uses the main looper, so the task runs on the UI thread about 100
        // ms later. It clears cards before adding them, so it adds nothing and only removes the
        // loader and starts the transition.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Update adapter
                cards.clear();
                EventCardList prepare = new EventCardList();
                prepare.setCards(cards);
                adapter.addAll(0, prepare.getCards());
                try {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(cardFragment).commit();
                } catch (NullPointerException e) {
                }
                EventGridFragment.this.startEntranceTransition();
            }
        }, 100);
    }

    @Override
    public final void onResume() {
        // A fresh receiver is registered on each resume and unregistered in onPause, so replies
        // are handled only while the fragment is resumed.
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

}
