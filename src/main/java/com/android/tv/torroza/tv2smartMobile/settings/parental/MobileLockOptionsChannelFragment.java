/*
 * Offers two cards that lock or unlock every TV and radio channel at once. A click starts a
 * LoadChannels task with the action "ADD" or "REMOVE". The task shows a dialog on the main thread,
 * then loads the TV list and the radio list from the database in the background. For each channel
 * it calls the manager's add or remove method with that channel's getsId and getTpId. After both
 * lists are done, it dismisses the dialog.
 */
package com.android.tv.torroza.tv2smartMobile.settings.parental;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class MobileLockOptionsChannelFragment extends Fragment {
    View generalView;
    MaterialCardView cardLockAll, cardUnlockAll;
    private ChannelListManager mChannelListManager;
    /**
     * Both lists start empty and are replaced on the background thread each time a task runs.
     */
    private ArrayList<ChannelCard> tvChannelsList = new ArrayList<>();
    private ArrayList<ChannelCard> radioChannelsList = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_parental_control_options_fragment, container, false);

        mChannelListManager = ChannelListManager.getInstance();

        cardUnlockAll = generalView.findViewById(R.id.cardUnlockAll);
        cardLockAll = generalView.findViewById(R.id.cardLockAll);

        cardLockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask can execute only once, so each click creates a new task. Two quick
                // clicks run two tasks.
                new LoadChannels().execute("ADD");
            }
        });

        cardUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadChannels().execute("REMOVE");
            }
        });

        return generalView;
    }

    /**
     * The string passed to execute selects the action. Any value other than "ADD" or "REMOVE"
     * still walks both lists but changes nothing.
     */
    private class LoadChannels extends AsyncTask<String, Void, Void> {
        AlertDialog alertDialog;

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is already showing
            // while the channels are processed.
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.CreTVDialogTheme).create();
            alertDialog.setMessage(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_dialog));
            alertDialog.show();
        }

        protected Void doInBackground(String... strings) {
            // TV channels are handled first, then radio. A failure partway through leaves the
            // earlier channels already changed.
            tvChannelsList = mChannelListManager.getChannelListFromDatabase("TV");

            for (ChannelCard channel : tvChannelsList) {
                if (strings[0].equals("ADD")) {
                    mChannelListManager.addChannelToParentalControl(channel.getsId(), channel.getTpId());
                } else if (strings[0].equals("REMOVE")) {
                    mChannelListManager.removeChannelFromParentalControl(channel.getsId(), channel.getTpId());
                }
            }

            radioChannelsList = mChannelListManager.getChannelListFromDatabase("RADIO");

            for (ChannelCard channel : radioChannelsList) {
                if (strings[0].equals("ADD")) {
                    mChannelListManager.addChannelToParentalControl(channel.getsId(), channel.getTpId());
                } else if (strings[0].equals("REMOVE")) {
                    mChannelListManager.removeChannelFromParentalControl(channel.getsId(), channel.getTpId());
                }
            }

            return null;
        }

        /**
         * Runs on the main thread only after every TV and radio channel has been handled.
         */
        protected void onPostExecute(Void unused) {
            if (isAdded()) alertDialog.dismiss(); // a destroyed activity has closed its dialog already
        }
    }

}
