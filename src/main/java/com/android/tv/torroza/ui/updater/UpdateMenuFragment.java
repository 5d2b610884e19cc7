/*
 * Builds a leanback guided-step menu of update options and runs whichever the user picks. Each
 * entry appears only if its condition holds: both dongle entries when a dongle is connected, the
 * app entry when Google services are installed, and the channel-list entry when the session uses
 * the WMS channel list. Clicking an online entry puts it into a disabled "please wait" state and
 * starts a check with this fragment as the listener. The matching callback then opens
 * OnLineUpdateServiceFragment or the store, or restores the entry with a "latest version" or
 * connection-error text. The id constants tie the built actions to every later lookup by
 * findActionById.
 */
package com.android.tv.torroza.ui.updater;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelList;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelListInterface;

import java.util.List;

public class UpdateMenuFragment extends GuidedStepSupportFragment implements OnLineDongleInfoInterface, OnLineAPKInfoInterface, BinChannelListInterface {
    /**
     * Ids given to the GuidedActions and used by every findActionById lookup below, so the four
     * values must stay distinct.
     */
    private final int ACTION_DONGLE_USB_UPDATE = 0;
    private final int ACTION_DONGLE_ONLINE_UPDATE = 1;
    private final int ACTION_APK_ONLINE_UPDATE = 2;
    private final int ACTION_CHLIST_ONLINE_UPDATE = 3;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_update_fragment_menu_tile);
        String desc = getString(R.string.string_app_update_fragment_menu_desc);
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_sw_update, getActivity().getTheme());
        // The null argument is the breadcrumb, so the header shows only title, description and
        // icon.
        return new GuidanceStylist.Guidance(title, desc, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Settings are read through the application instance rather than the fragment's context.
        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        // Both dongle flags come from the same isDongleConnected call, so the USB and online
        // firmware entries always appear together or not at all.
        boolean hasOnlineDongleUpdate = mAppSettings.isDongleConnected();
        boolean hasUsbDongleUpdate = mAppSettings.isDongleConnected();
        boolean hasOnlineChListUpdate = DongleSessionInfo.getInstance().isUseWMSChannelList();
        // Entries appear in the order they are added: USB firmware, online firmware, app, then
        // channel list, each skipped when its flag is false.
        if (hasUsbDongleUpdate) {
            GuidedAction usbDongleUpdateAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_DONGLE_USB_UPDATE)
                    .title(getString(R.string.string_app_update_fragment_menu_item1_title))
                    .description(getString(R.string.string_app_update_fragment_menu_desc1_title))
                    .hasNext(true)
                    .build();
            actions.add(usbDongleUpdateAction);
        }
        if (hasOnlineDongleUpdate) {
            GuidedAction onlineDongleUpdateAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_DONGLE_ONLINE_UPDATE)
                    .title(getString(R.string.string_app_update_fragment_menu_item2_title))
                    .description(getString(R.string.string_app_update_fragment_menu_desc2_title))
                    .hasNext(true)
                    .build();
            actions.add(onlineDongleUpdateAction);
        }

        if(Utils.isGoogleServicesInstalled()) {
            GuidedAction onlineAPKUpdateAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_APK_ONLINE_UPDATE)
                    .title(getString(R.string.string_app_update_fragment_menu_item3_title))
                    .description(getString(R.string.string_app_update_fragment_menu_desc3_title))
                    .hasNext(true)
                    .build();
            actions.add(onlineAPKUpdateAction);
        }

        if (hasOnlineChListUpdate) {
            GuidedAction onlineChListUpdateAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_CHLIST_ONLINE_UPDATE)
                    .title(getString(R.string.string_app_update_fragment_menu_item4_title))
                    .description(getString(R.string.string_app_update_fragment_menu_desc4_title))
                    .hasNext(true)
                    .build();
            actions.add(onlineChListUpdateAction);
        }
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Dispatch is by the id set in onCreateActions; an id matching none of the branches does
        // nothing.
        if (action.getId() == ACTION_DONGLE_USB_UPDATE) {
            // The USB path needs no network check, so it opens the file-based update screen at
            // once with no waiting state.
            GuidedStepSupportFragment.add(getFragmentManager(), new UpdateDongleFromFileFragment());
        }
        else if (action.getId() == ACTION_DONGLE_ONLINE_UPDATE) {
            // Lock the action until the check for an update is complete
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_please_wait));
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_checking_for_update));
            // Disabling the entry keeps a second click from starting another check while the first
            // is still pending; each callback re-enables it.
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setEnabled(false);
            // The row is redrawn only after notifyActionChanged, so without it the new title and
            // disabled state would not show.
            notifyActionChanged(findActionPositionById(ACTION_DONGLE_ONLINE_UPDATE));

            // Check if there is an update available
            new OnLineDongleInfo(this).downloadDongleInfo();
        }
        else if (action.getId() == ACTION_APK_ONLINE_UPDATE) {
            // Lock the action until the check for an update is complete
            findActionById(ACTION_APK_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_please_wait));
            findActionById(ACTION_APK_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_checking_for_update));
            findActionById(ACTION_APK_ONLINE_UPDATE).setEnabled(false);
            notifyActionChanged(findActionPositionById(ACTION_APK_ONLINE_UPDATE));

            // Check if there is an update available
            new OnLineAPKInfo(this, getActivity().getPackageName()).downloadAPKInfo();
        }
        else if (action.getId() == ACTION_CHLIST_ONLINE_UPDATE) {
            // Lock the action until the check for an update is complete
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_please_wait));
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_checking_for_update));
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setEnabled(false);
            notifyActionChanged(findActionPositionById(ACTION_CHLIST_ONLINE_UPDATE));

            // Check if there is an update available
            new BinChannelList(this).checkBinChListVersion();
        }
    }

    @Override
    public void onUpdateDongleFwTaskCompleted(String result, boolean newUpdateAvailable) {
        // Both conditions must hold. For example, result UPDATE with newUpdateAvailable false
        // falls into the else branch, where it is not NO_UPDATE and so shows the connection-error
        // text. result must be non-null, since equals is called on it.
        if (result.equals(OnLineDongleInfo.UPDATE) && newUpdateAvailable) {
            // Update is available so load the update fragment with an update type parameter
            GuidedStepSupportFragment updateFragment = new OnLineUpdateServiceFragment();
            Bundle updateBundle = new Bundle();
            // The "updateType" key carries TYPE_DONGLE_FW here and TYPE_DONGLE_CHLIST in the
            // channel-list callback, using one update screen for both kinds.
            updateBundle.putString("updateType", UpdateDataModel.TYPE_DONGLE_FW);
            updateFragment.setArguments(updateBundle);
            // The action gets its normal text back and is re-enabled before the update screen opens.
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_item2_title));
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_desc2_title));
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_DONGLE_ONLINE_UPDATE));
            GuidedStepSupportFragment.add(getFragmentManager(), updateFragment);
        }
        else {
            // With no update, the normal title returns but the description changes to the
            // latest-version text until the menu is rebuilt.
            if (result.equals(OnLineDongleInfo.NO_UPDATE)) {
                findActionById(ACTION_DONGLE_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_item2_title));
                findActionById(ACTION_DONGLE_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_service_fragment_title_already_using_latest_version));
            }
            else {
                // Any result other than UPDATE or NO_UPDATE, including an unexpected string, is
                // shown as a connection error.
                findActionById(ACTION_DONGLE_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_connection_error_title));
                findActionById(ACTION_DONGLE_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_connection_error_desc));
            }
            // Re-enabling in both outcomes lets the user run the check again.
            findActionById(ACTION_DONGLE_ONLINE_UPDATE).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_DONGLE_ONLINE_UPDATE));
        }
    }

    @Override
    public void onUpdateAPKTaskCompleted(String result, boolean newUpdateAvailable) {
        // The app check is compared against the same OnLineDongleInfo constants, so all three
        // checks share one set of result strings.
        if (result.equals(OnLineDongleInfo.UPDATE) && newUpdateAvailable) {
            // Open google play store to update app
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                // close the activity after opening the store
                getActivity().finish();
            } catch (ActivityNotFoundException anfe) {
                // After the toast, the action gets its normal text back and is re-enabled.
                Toast.makeText(getActivity(), R.string.string_app_menu_home_apps_install_fail, Toast.LENGTH_SHORT).show();
                findActionById(ACTION_APK_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_item3_title));
                findActionById(ACTION_APK_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_desc3_title));
                findActionById(ACTION_APK_ONLINE_UPDATE).setEnabled(true);
                notifyActionChanged(findActionPositionById(ACTION_APK_ONLINE_UPDATE));
            }
        }
        else {
            // Same no-update and error handling as the firmware callback, applied to the app
            // entry.
            if (result.equals(OnLineDongleInfo.NO_UPDATE)) {
                findActionById(ACTION_APK_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_item3_title));
                findActionById(ACTION_APK_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_service_fragment_title_already_using_latest_version));
            }
            else {
                findActionById(ACTION_APK_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_connection_error_title));
                findActionById(ACTION_APK_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_connection_error_desc));
            }
            findActionById(ACTION_APK_ONLINE_UPDATE).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_APK_ONLINE_UPDATE));
        }
    }

    @Override
    public void onGetBinChListTaskCompleted(String result, boolean newUpdateAvailable) {
        // Mirrors the firmware case, but passes the channel-list update type to the same update
        // screen.
        if (result.equals(OnLineDongleInfo.UPDATE) && newUpdateAvailable) {
            // Update is available so load the update fragment with an update type parameter
            GuidedStepSupportFragment updateFragment = new OnLineUpdateServiceFragment();
            Bundle updateBundle = new Bundle();
            updateBundle.putString("updateType", UpdateDataModel.TYPE_DONGLE_CHLIST);
            updateFragment.setArguments(updateBundle);
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_item4_title));
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_desc4_title));
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_CHLIST_ONLINE_UPDATE));
            // The entry is restored before the update screen is pushed, so it is usable again when
            // the user comes back.
            GuidedStepSupportFragment.add(getFragmentManager(), updateFragment);
        }
        else {
            if (result.equals(OnLineDongleInfo.NO_UPDATE)) {
                // Unlike the other two callbacks, the no-update title here comes from a different
                // resource than the item4 title set when the menu was built.
                findActionById(ACTION_CHLIST_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_service_fragment_channel_list_on_line_upgrade));
                findActionById(ACTION_CHLIST_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_service_fragment_title_already_using_latest_version));
            }
            else {
                findActionById(ACTION_CHLIST_ONLINE_UPDATE).setTitle(getString(R.string.string_app_update_fragment_menu_connection_error_title));
                findActionById(ACTION_CHLIST_ONLINE_UPDATE).setDescription(getString(R.string.string_app_update_fragment_menu_connection_error_desc));
            }
            // Re-enabled in both branches so the channel-list check can be repeated.
            findActionById(ACTION_CHLIST_ONLINE_UPDATE).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_CHLIST_ONLINE_UPDATE));
        }
    }
}
