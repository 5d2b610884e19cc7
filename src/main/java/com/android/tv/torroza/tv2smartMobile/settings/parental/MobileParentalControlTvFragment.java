/*
 * Shows the TV channels from the database in a three-column grid. ParentalChannelAdapter draws
 * each channel with the parental channel card layout. The channel list is read in onCreateView and
 * handed to the adapter once, so later changes appear only when the view is rebuilt.
 */
package com.android.tv.torroza.tv2smartMobile.settings.parental;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.parental.adapter.ParentalChannelAdapter;
import com.android.tv.torroza.utils.ChannelListManager;

public class MobileParentalControlTvFragment extends Fragment {
    private static final String TAG = "MobileParentalControlTvFragment";
    private static final boolean DEBUG = false;

    View generalView;
    private final String chType = "TV";
    private ChannelListManager channelListManager;
    RecyclerView rvParentalTvChannels;
    private ParentalChannelAdapter parentalChannelAdapter;

    /**
     * The public empty constructor lets the framework recreate the fragment, and the activity uses
     * it for the default tab.
     */
    public MobileParentalControlTvFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_parental_control_tv_fragment, container, false);

        rvParentalTvChannels = generalView.findViewById(R.id.rvParentalTvChannels);

        channelListManager = ChannelListManager.getInstance();
        // The query runs even when DEBUG is false, so each view build reads the TV list from the
        // database twice. Only this line's output is discarded.
        Log("Size: " + channelListManager.getChannelListFromDatabase(chType));

        parentalChannelAdapter = new ParentalChannelAdapter(channelListManager.getChannelListFromDatabase(chType), R.layout.mobile_parental_control_channel_card);
        // Uses the editor activity's static context, which is null after that activity has been
        // destroyed.
        rvParentalTvChannels.setLayoutManager(new GridLayoutManager(MobileLockEditorActivity.lockCtx, 3));
        rvParentalTvChannels.setAdapter(parentalChannelAdapter);

        return generalView;
    }

    /**
     * Writes to the log only when DEBUG is set, and DEBUG is a false constant here.
     */
    private void Log(String log) {
        if (DEBUG) {
            com.torroza.tv.dongle.dvb.sdk.utils.Log.d(TAG, log);
        }
    }
}
