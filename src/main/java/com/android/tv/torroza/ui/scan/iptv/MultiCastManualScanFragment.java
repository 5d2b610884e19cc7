/*
 * Collects a multicast group address and a port for a manual IPTV scan. Each editable row keeps
 * its last accepted value in its description. onGuidedActionEditedAndProceed validates the typed
 * text, stores it when valid, and sets OK from both rows together. Pressing OK reads both
 * descriptions and pushes ChannelSearchingFragment with search type "manual-multicast", the IPTV
 * tuner type, the address, the port and protocol 0.
 */
package com.android.tv.torroza.ui.scan.iptv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressString;

import java.util.List;

public class MultiCastManualScanFragment extends GuidedStepSupportFragment {

    private final static boolean DEBUG = false;
    private final static String TAG = "MultiCastManualScanFragment";

    private static final int ACTION_ID_SERVER_URL = 1;
    private static final int ACTION_ID_SERVER_PORT = 2;

    public boolean isMulticastAddress(String ipAddress) {
        IPAddress ip = new IPAddressString(ipAddress).getAddress();
        return (ip != null) && (ip.isMulticast());
    }

    /**
     * Accepts 1 through 65535. "0" and "70000" fail the range test, and text that is not an
     * integer, such as "" or "12a", fails through NumberFormatException.
     */
    public boolean isCorrectPort(String port) {
        try {
            int portVal = Integer.parseInt(port);
            if (0<portVal && portVal<=65535) return true;
            else return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public @NonNull GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.string_app_dvbc_search_frag_manuel);
        String breadcrumb = getString(R.string.string_app_enter_multicast_server_ip_address_and_port);
        Drawable icon = ResourcesCompat.getDrawable( getActivity().getResources(), R.drawable.ic_scan_network, getActivity().getTheme());
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, breadcrumb, null, icon);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The prefilled edit text and description agree, so both rows start accepted and OK can be
        // pressed without editing.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SERVER_URL)
                .title(R.string.string_app_multi_cast_manual_scan_fragment_server_url)
                .editTitle("239.105.30.1")
                .description("239.105.30.1")
                .editDescription("url")
                .editable(true)
                .build());
        // TYPE_CLASS_NUMBER asks for a numeric keyboard, but isCorrectPort still checks the range
        // on every edit.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SERVER_PORT)
                .title(R.string.string_app_multi_cast_manual_scan_fragment_server_port)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .editTitle("1234")
                .description("1234")
                .editDescription("port")
                .editable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_OK).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        Log("onGuidedActionClicked = " + (int)action.getId());
        if(action.getId() == GuidedAction.ACTION_ID_OK) {
            String ipAddress = findActionById(ACTION_ID_SERVER_URL).getDescription().toString();
            // The port is parsed from the description, which holds the text last accepted by
            // isCorrectPort.
            int port = Integer.valueOf(findActionById(ACTION_ID_SERVER_PORT).getDescription().toString());

            Bundle bundle = new Bundle();
            bundle.putString("setSearchType", "manual-multicast");
            bundle.putInt("setTunerType", TunerType.IPTV.getTunerType());
            bundle.putString("multiCastUrl", ipAddress);
            bundle.putInt("multiCastPort", port);
            // The protocol is always sent as 0 from this step.
            bundle.putInt("multiCastProtocol", 0);

            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(bundle);
            add(getFragmentManager(), fragment);
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        Log("onGuidedActionEditedAndProceed = " + (int)action.getId());
        if(action.getId() == ACTION_ID_SERVER_URL) {
            final CharSequence str = action.getEditTitle();
            // The OK state follows the field just edited and the other field's accepted value.
            updateOkButton(isMulticastAddress(str.toString())
                    && isCorrectPort(findActionById(ACTION_ID_SERVER_PORT).getDescription().toString()));
            // A valid address is stored as the description and focus moves to the port row. Empty
            // or invalid text leaves focus here and shows a hint instead.
            if (isMulticastAddress(str.toString())) {
                action.setDescription(str);
                return GuidedAction.ACTION_ID_NEXT;
            } else if(str.length() == 0) {
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_desc_enter_url));
            } else {
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_desc_enter_correct_url));
            }
        } else if (action.getId() == ACTION_ID_SERVER_PORT) {
            final CharSequence str = action.getEditTitle();
            updateOkButton(isCorrectPort(str.toString())
                    && isMulticastAddress(findActionById(ACTION_ID_SERVER_URL).getDescription().toString()));
            if (isCorrectPort(str.toString())) {
                action.setDescription(str);
                return GuidedAction.ACTION_ID_NEXT;
            } else if(str.length() == 0) {
                // Empty and invalid ports get the same hint text.
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_port_desc));
            } else {
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_port_desc));
            }
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * notifyButtonActionChanged is needed for the button's view to redraw its new enabled state.
     */
    private void updateOkButton(boolean enabled) {
        findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
        notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
    }

    private void Log(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG,msg);
    }
}
