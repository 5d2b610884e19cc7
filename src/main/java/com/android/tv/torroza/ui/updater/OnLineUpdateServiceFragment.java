/*
 * Asks the user whether to install a dongle firmware or channel-list update, depending on the
 * update info fetched for the type in the "updateType" argument. onCreateActions reads that
 * argument and loads a CheckUpdate from OnLineDongleInfo or BinChannelList. It sets the flag that
 * picks the buttons (Yes/No or a single OK). Leanback builds actions before the guidance view, so
 * the same flag also picks the title text. Choosing Yes packs the update details into an
 * UpdateDataModel and opens UpdateDongleFromNetworkFragment with it and a base URL; any other
 * choice closes the guided steps.
 */
package com.android.tv.torroza.ui.updater;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelList;

import java.util.List;

public class OnLineUpdateServiceFragment extends GuidedStepSupportFragment {

    private static final String TAG = OnLineUpdateServiceFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Static, so the last fetched update info is shared by every instance of this fragment and
     * survives it; onGuidedActionClicked reads the details from here.
     */
    private static CheckUpdate checkUpdData = new CheckUpdate();
    private String updateType;
    /**
     * Set in onCreateActions and read by onCreateGuidance; this works because the leanback base
     * class calls onCreateActions first, in onCreate, and builds the guidance later when the view
     * is created.
     */
    private static boolean isUpdateRequiredDongle;
    /**
     * Action ids compared in onGuidedActionClicked; only ACTION_YES starts a download, while both
     * ACTION_NO and ACTION_OK fall through to closing the steps.
     */
    private static final int ACTION_NO = 0;
    private static final int ACTION_YES = 1;
    private static final int ACTION_OK = 2;

    @Override
    public void onResume() {
        super.onResume();
        Log("onResume");
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Log("onCreateGuidance");

        // Defaults describe the "already latest" case with an empty description; they are replaced
        // only when an update was found.
        String title = getString(R.string.string_app_update_service_fragment_title_already_using_latest_version);
        String description = "";
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_menu_settings,
                getActivity().getTheme());

        if (isUpdateRequiredDongle) {
            title = getString(R.string.string_app_update_service_fragment_title_new_update);
            description = getString(R.string.string_app_update_service_fragment_desc_would_you_like_to_install_it);
        }
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }


    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Log("onCreateActions");

        // The "updateType" argument must be present. If it matches neither constant, checkUpdData
        // and the flag keep whatever an earlier instance left in them.
        updateType = getArguments().getString("updateType");

        if (updateType.equals(UpdateDataModel.TYPE_DONGLE_FW)) {
            checkUpdData = OnLineDongleInfo.getDongleInfo();

            if (checkUpdData != null) {
                // Only a status exactly equal to "UPDATE" (case-sensitive) offers an update; any
                // other status, or no update info at all, shows just OK.
                isUpdateRequiredDongle = checkUpdData.getStatus().equals("UPDATE");
            } else {
                isUpdateRequiredDongle = false;
            }
        } else if (updateType.equals(UpdateDataModel.TYPE_DONGLE_CHLIST)) {
            checkUpdData = BinChannelList.getServerChListData();
            if (checkUpdData != null) {
                isUpdateRequiredDongle = checkUpdData.getStatus().equals("UPDATE");
            } else {
                isUpdateRequiredDongle = false;
            }
        }

        Log("checkUpdData.getStatus() = " + (checkUpdData != null ? checkUpdData.getStatus() : null));
        Log("isUpdateRequiredForDongle" + isUpdateRequiredDongle);

        // With an update there are two choices, Yes then No; otherwise a single OK that only
        // dismisses the screen.
        if (isUpdateRequiredDongle) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_YES)
                    .title(R.string.yes)
                    .editDescription("")
                    .editable(false)
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_NO)
                    .title(R.string.no)
                    .editable(false)
                    .build());
        } else {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_OK)
                    .title(R.string.ok)
                    .editDescription("")
                    .editable(false)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        if (action.getId() == ACTION_YES) {
            Bundle args = new Bundle();

            // Both branches build the same model and target the same fragment; they differ in the
            // version field used, the file name passed and the base URL.
            if (updateType.equals(UpdateDataModel.TYPE_DONGLE_FW)) {
                UpdateDataModel updateDataModelDongle = new UpdateDataModel(UpdateDataModel.TYPE_DONGLE_FW,
                        checkUpdData.getUrl(),
                        checkUpdData.getMd5sum(),
                        checkUpdData.getFileSize(),
                        checkUpdData.getChangeLog(),
                        checkUpdData.getVersion(),
                        checkUpdData.getHwType());

                args.putParcelable("updateData", updateDataModelDongle);
                // Firmware passes the full file URL as "fileName"; the next fragment keeps only
                // its last path segment, dropping any query.
                args.putString("fileName", updateDataModelDongle.getFileUrl());
                args.putString("baseUrl", WmsURI.getUrlWmsDongleFw());

                UpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new UpdateDongleFromNetworkFragment();
                updateDongleFromNetworkFragment.setArguments(args);
                GuidedStepSupportFragment.add(getFragmentManager(), updateDongleFromNetworkFragment);
            } else if (updateType.equals(UpdateDataModel.TYPE_DONGLE_CHLIST)) {
                // For channel lists the version slot is filled from the current binary
                // channel-list version rather than getVersion.
                UpdateDataModel updateDataModelDongle = new UpdateDataModel(UpdateDataModel.TYPE_DONGLE_CHLIST,
                        checkUpdData.getUrl(),
                        checkUpdData.getMd5sum(),
                        checkUpdData.getFileSize(),
                        checkUpdData.getChangeLog(),
                        checkUpdData.getCurrent_binary_channel_list_version(),
                        checkUpdData.getHwType());

                args.putParcelable("updateData", updateDataModelDongle);
                // Strips the channel-list base URL so only the part after it remains; for example
                // base plus "lists/ch.bin" gives "lists/ch.bin", which the next fragment then
                // reduces to "ch.bin".
                args.putString("fileName", updateDataModelDongle.getFileUrl().replace(WmsURI.getUrlWmsChList(), ""));
                args.putString("baseUrl", WmsURI.getUrlWmsChList());

                UpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new UpdateDongleFromNetworkFragment();
                updateDongleFromNetworkFragment.setArguments(args);
                GuidedStepSupportFragment.add(getFragmentManager(), updateDongleFromNetworkFragment);
            }
        } else {
            // No and OK both end the whole guided-step flow, not just this step.
            finishGuidedStepSupportFragments();
        }

    }

    /**
     * Messages are written only when DEBUG is true, so with the shown setting all calls are
     * no-ops.
     */
    private static void Log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
