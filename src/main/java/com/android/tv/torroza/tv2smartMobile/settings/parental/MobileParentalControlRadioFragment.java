/*
 * Shows the radio channels from the database in a three-column grid. ParentalChannelAdapter draws
 * each channel with the parental channel card layout. The list is read once in onCreateView, so
 * changes made elsewhere appear only when the view is built again.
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

public class MobileParentalControlRadioFragment extends Fragment {
    View generalView;
    /**
     * Passed to getChannelListFromDatabase to select radio channels, the same way the TV fragment
     * passes "TV".
     */
    String chType = "RADIO";
    ChannelListManager channelListManager;
    RecyclerView rvParentalRadioChannels;
    private ParentalChannelAdapter parentalChannelAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_parental_control_radio_fragment, container, false);

        channelListManager = ChannelListManager.getInstance();
        rvParentalRadioChannels = generalView.findViewById(R.id.rvParentalRadioChannels);

        parentalChannelAdapter = new ParentalChannelAdapter(channelListManager.getChannelListFromDatabase(chType), R.layout.mobile_parental_control_channel_card);
        // Takes its context from the static set in MobileLockEditorActivity.onCreate, so this
        // fragment needs that activity to be created and not yet destroyed.
        rvParentalRadioChannels.setLayoutManager(new GridLayoutManager(MobileLockEditorActivity.lockCtx, 3));
        rvParentalRadioChannels.setAdapter(parentalChannelAdapter);

        return generalView;
    }
}
