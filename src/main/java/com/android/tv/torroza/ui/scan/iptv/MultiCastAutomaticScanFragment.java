/*
 * Asks for the address of a channel-list server for an automatic IPTV multicast scan. The editable
 * row's description holds the last accepted URL. onGuidedActionEditedAndProceed checks the typed
 * text, stores it there when valid, and enables or disables OK to match. Pressing OK saves that
 * description as the default URL in AppSettings, so the next visit prefills it, and pushes
 * ChannelSearchingFragment with search type "multicast" and the URL.
 */
package com.android.tv.torroza.ui.scan.iptv;

import android.os.Bundle;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.utils.AppSettings;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiCastAutomaticScanFragment extends GuidedStepSupportFragment {

    private static final String TAG = "MultiCastAutomaticScanFragment";
    private static final boolean DEBUG = false;
    /**
     * Built from the application instance when the fragment is created. It supplies the prefilled
     * URL and stores the URL accepted on OK.
     */
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

    private static final int ACTION_ID_SERVER_URL = 1;

    /**
     * Lowercases the text first, then requires the whole string to match Patterns.WEB_URL, because
     * matches() rejects partial matches such as text with a trailing space.
     */
    private boolean isValidUrl(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url.toLowerCase());
        return m.matches();
    }

    @Override
    public @NonNull GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.string_app_multi_cast_manual_scan_fragment_title);
        String description = getString(R.string.string_app_multi_cast_manual_scan_fragment_desc);
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, null, null);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The edit text and the description both start at the saved default, so OK can be pressed
        // without editing.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SERVER_URL)
                .title(R.string.string_app_multi_cast_manual_scan_fragment_server_url)
                .editTitle(mAppSettings.getDefaultIPTVUrl())
                .description(mAppSettings.getDefaultIPTVUrl())
                .editDescription("url")
                .editable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        // This OK button is the one updateOkButton later finds by ACTION_ID_OK.
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_OK).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        Log("onGuidedActionClicked = " + (int)action.getId());
        if(action.getId() == GuidedAction.ACTION_ID_OK) {
            // Reads the description, not the edit text, because the description holds the value
            // accepted on the last edit.
            String serverUrl = findActionById(ACTION_ID_SERVER_URL).getDescription().toString();
            mAppSettings.setDefaultIPTVUrl(serverUrl);
            Bundle bundle = new Bundle();
            // No tuner type is put in this bundle, unlike in the manual multicast step.
            bundle.putString("setSearchType", "multicast");

            bundle.putString("multiCastServer", serverUrl);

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
            // OK is enabled or disabled according to whether the text just typed is a valid URL.
            updateOkButton(isValidUrl(str.toString()));
            if (isValidUrl(str.toString())) {
                action.setDescription(str);
                // ACTION_ID_NEXT moves focus past the field. Every other outcome returns
                // ACTION_ID_CURRENT, which keeps focus on the field while its description is
                // replaced by a hint.
                return GuidedAction.ACTION_ID_NEXT;
            } else if(str.length() == 0) {
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_desc_enter_url));
            } else {
                action.setDescription(getString(R.string.string_app_multi_cast_manual_scan_fragment_desc_enter_correct_url));
            }
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    private void updateOkButton(boolean enabled) {
        // The notify call is what makes the button's view show the new enabled state.
        findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
        notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
    }

    private void Log(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG,msg);
    }
}
