/*
 * Opens the update flow, on TV with leanback guided steps and on phones with plain fragments. On
 * phones, onCreate sets the layout, stores this activity, its context and its fragment manager in
 * static fields, and shows either the network firmware update, when "forceOnLine" is set and
 * server info exists, or the update menu. On TV, onCreate only sets a theme, and onStart calls
 * atvUpdate. atvUpdate reads "forceOnLine" and "updateType" and builds an UpdateDataModel for a
 * released firmware, a developer firmware or a channel list, then passes it with a file name and
 * base URL to the network update step. Without a forced update, the TV flow asks for write-storage
 * permission, and onRequestPermissionsResult shows the menu or a permission step. Back on phones
 * closes the activity instead of leaving the update frame empty.
 */
package com.android.tv.torroza.ui.updater;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.tv2smartMobile.settings.update.MobileUpdateDongleFromNetworkFragment;
import com.android.tv.torroza.tv2smartMobile.settings.update.MobileUpdateMenuFragment;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelList;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UpdateMenuActivity extends BaseActivity {


    /**
     * Set only on the phone path of onCreate; loadFragment, onBackPressed and the dialog button
     * reach the activity and its fragment manager through these static fields.
     */
    public static Activity updateAct;
    public static Context updateCtx;
    public static FragmentManager manager;

    /**
     * When true, the menu is skipped and a network update starts at once; it is read from the
     * intent's "forceOnLine" extra.
     */
    boolean forceOnLine = false;
    String updateType = UpdateDataModel.TYPE_DONGLE_FW;
    private AlertDialog mAlertDialog;



    /**
     * Requires manager to have been set by the phone path of onCreate. Replaces whatever is in
     * frameUpdate with the four animations for enter, exit, pop-enter and pop-exit, and adds the
     * change to the back stack so that back reverses it.
     */
    public static void loadFragment(Fragment fragment){
        FragmentTransaction ft = manager.beginTransaction()
                .setCustomAnimations(  R.anim.slide_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.slide_out
                );
        ft.replace(R.id.frameUpdate,fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The phone path builds its whole UI here; the TV path builds its UI in onStart.
        if (!Utils.isTv(this)) {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.mobile_activity_update_menu);
            Bundle bundle = getIntent().getExtras();
            // Without extras, forceOnLine stays false and the menu is shown.
            if (bundle != null)
                forceOnLine = bundle.getBoolean("forceOnLine", false);

            updateAct = this;
            updateCtx = this;
            manager = getSupportFragmentManager();

            if (forceOnLine) {
                CheckUpdate dongleInfo;
                // Null means no server firmware info is known, so there is nothing to offer and
                // the activity closes.
                dongleInfo = OnLineDongleInfo.getDongleInfo();
                if (dongleInfo != null){
                    // The phone path passes the literal type "Dongle" and only the model, with no
                    // fileName or baseUrl arguments as the TV path gives.
                    UpdateDataModel updateDataModel = new UpdateDataModel("Dongle", dongleInfo.getUrl(),
                            dongleInfo.getMd5sum(), dongleInfo.getFileSize(),
                            dongleInfo.getChangeLog(), dongleInfo.getVersion(), dongleInfo.getHwType());

                    Bundle bnd = new Bundle();
                    bnd.putParcelable("updateData", updateDataModel);

                    MobileUpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new MobileUpdateDongleFromNetworkFragment();
                    updateDongleFromNetworkFragment.setArguments(bnd);
                    loadFragment(updateDongleFromNetworkFragment);

                }else{
                    finish();
                }

            } else {
                MobileUpdateMenuFragment mf = new MobileUpdateMenuFragment();
                loadFragment(mf);
            }

        } else
            setTheme(R.style.Theme_CreTV_LeanbackWizard);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On TV, every UI choice happens here, after onCreate. On phones, this only makes sure
        // storage permission has been asked for.
        if(Utils.isTv(this))
            atvUpdate();
        else
            askForMobilePermission();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single permission is requested, so only the first result is checked. Only TV changes
        // its UI on the result; on phones the menu was already shown in onCreate.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if(Utils.isTv(this)) {
                // Adds the update menu as the root guided step, filling the activity's content
                // view.
                GuidedStepSupportFragment.addAsRoot(this, new UpdateMenuFragment(), android.R.id.content);
            }

        } else {
            if(Utils.isTv(this)) {
                GuidedStepSupportFragment.addAsRoot(this, new UpdateMenuPermissionFragmentDialog(), android.R.id.content);
            }
        }
    }

    private void atvUpdate(){

            // Bundle with values : forceOnLine and updateType
            Bundle bundle = getIntent().getExtras();
            // The TV path of onCreate never reads the extras, so they are read here; updateType
            // falls back to firmware.
            if (bundle != null) {
                forceOnLine = bundle.getBoolean("forceOnLine", false);
                updateType = bundle.getString("updateType", UpdateDataModel.TYPE_DONGLE_FW);

            }

        // In forced mode, three update types are handled, and an unknown type closes the activity.
        // In every case where data is missing, the activity finishes instead of showing an empty
        // step.
        if (forceOnLine){

                if (updateType.equals(UpdateDataModel.TYPE_DONGLE_FW)){

                    CheckUpdate dongleInfo;
                    dongleInfo = OnLineDongleInfo.getDongleInfo();

                    if (dongleInfo != null) {
                        UpdateDataModel updateDataModel = new UpdateDataModel(
                                UpdateDataModel.TYPE_DONGLE_FW,
                                dongleInfo.getUrl(),
                                dongleInfo.getMd5sum(),
                                dongleInfo.getFileSize(),
                                dongleInfo.getChangeLog(),
                                dongleInfo.getVersion(),
                                dongleInfo.getHwType());

                        Bundle bnd = new Bundle();
                        bnd.putParcelable("updateData", updateDataModel);
                        // The fileName argument carries the full file URL from the model, and the
                        // base URL comes from the firmware server setting.
                        bnd.putString("fileName", updateDataModel.getFileUrl());
                        bnd.putString("baseUrl", WmsURI.getUrlWmsDongleFw());

                        UpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new UpdateDongleFromNetworkFragment();
                        updateDongleFromNetworkFragment.setArguments(bnd);
                        GuidedStepSupportFragment.addAsRoot(this, updateDongleFromNetworkFragment, android.R.id.content);
                    } else {
                        finish();
                    }


                } else if (updateType.equals(UpdateDataModel.TYPE_DONGLE_FW_DEV)){
                    DongleSessionInfo info = DongleSessionInfo.getInstance();
                    // Developer firmware data comes from its own source, while the hardware type
                    // comes from the current dongle session.
                    OnLineDongleInfoDev myDongleInfoDev = OnLineDongleInfoDev.getInstance(this);

                    // The developer build is labelled with the ordinary firmware type, so the
                    // network step handles it as a firmware update. Its size is turned into text
                    // to match the model's string field.
                    UpdateDataModel updateDataModel = new UpdateDataModel(
                            UpdateDataModel.TYPE_DONGLE_FW,
                            myDongleInfoDev.getUpdateFileUrl(),
                            myDongleInfoDev.getUpdateMD5(),
                            String.valueOf(myDongleInfoDev.getUpdateSize()),
                            "Update for Dongle Developer.",
                            myDongleInfoDev.getUpdateSWVer(),
                            info.getDongleHwType()
                            );

                    Bundle bnd = new Bundle();
                    bnd.putParcelable("updateData", updateDataModel);
                    bnd.putString("fileName", updateDataModel.getFileUrl());
                    String baseUrl ;
                    try {
                        URL url = new URL(updateDataModel.getFileUrl());
                        baseUrl = url.getProtocol() + "://" + url.getHost();
                        if (url.getPort() != -1)
                            baseUrl = baseUrl + ":" + url.getPort();

                        bnd.putString("baseUrl", baseUrl);

                        Log.d("OnLineDongleInfoDev", "baseUrl = " + baseUrl);

                    } catch (MalformedURLException e) {
                        // A file URL that cannot be parsed leaves no base URL to hand on, so the
                        // activity closes and no step is added.
                        finish();
                        return;
                    }

                    UpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new UpdateDongleFromNetworkFragment();
                    updateDongleFromNetworkFragment.setArguments(bnd);
                    GuidedStepSupportFragment.addAsRoot(this, updateDongleFromNetworkFragment, android.R.id.content);

                } else if (updateType.equals(UpdateDataModel.TYPE_DONGLE_CHLIST)){
                    // Channel list data from the server; its binary channel list version is stored
                    // as the model's version.
                    CheckUpdate dongleInfo = BinChannelList.getServerChListData();
                    if (dongleInfo != null) {
                        Bundle bnd = new Bundle();
                        UpdateDataModel updateDataModel = new UpdateDataModel(
                                UpdateDataModel.TYPE_DONGLE_CHLIST,
                                dongleInfo.getUrl(),
                                dongleInfo.getMd5sum(),
                                dongleInfo.getFileSize(),
                                dongleInfo.getChangeLog(),
                                dongleInfo.getCurrent_binary_channel_list_version(),
                                dongleInfo.getHwType());

                        bnd.putParcelable("updateData", updateDataModel);
                        bnd.putString("fileName", updateDataModel.getFileUrl());
                        bnd.putString("baseUrl", WmsURI.getUrlWmsChList());

                        UpdateDongleFromNetworkFragment updateDongleFromNetworkFragment = new UpdateDongleFromNetworkFragment();
                        updateDongleFromNetworkFragment.setArguments(bnd);
                        GuidedStepSupportFragment.addAsRoot(this, updateDongleFromNetworkFragment, android.R.id.content);

                    }else {
                        finish();
                    }

                } else {
                    finish();
                }



            } else {
                // The menu path needs write-storage permission. Request code 2 is answered in
                // onRequestPermissionsResult, which shows the menu on a grant and the permission
                // step on a refusal.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    GuidedStepSupportFragment.addAsRoot(this, new UpdateMenuFragment(), android.R.id.content);
                }
            }

    }

    private void askForMobilePermission(){

        // Only requests the permission; the phone UI is already in place and does not change on
        // the result.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Returns the first non-null fragment that reports itself visible, in the fragment manager's
     * list order, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        Fragment visibleFragment = null;

        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                // Return the visible fragment ...
                visibleFragment = fragment;
                break;
            }
        }

        return visibleFragment;
    }

    /**
     * The menu itself sits on the back stack. Popping it, or the only entry, would leave
     * frameUpdate empty, so back on the menu or on the only entry closes the activity.
     */
    @Override
    public void onBackPressed() {
        // On TV the guided steps use the default back handling.
        if (Utils.isTv(this))
            super.onBackPressed();
        else{
            if(getVisibleFragment() instanceof MobileUpdateMenuFragment
                    || manager.getBackStackEntryCount() <= 1)
                updateAct.finish();
            else
                super.onBackPressed();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so OK is the only way out, and OK closes the
     * activity through the static updateAct.
     */
    private void displayUsbPermission(){

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.string_app_update_act_storage_permission);
        alertBuilder.setMessage(R.string.string_app_update_act_permission_not_granted);
        // add a button

        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        alertBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {

            UpdateMenuActivity.updateAct.finish();
        });

        alertBuilder.setCancelable(false);

        mAlertDialog = alertBuilder.create();
        mAlertDialog.show();

        // The button is fetched after show(), since an AlertDialog's buttons are created when it
        // is shown.
        Button btn = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setTextColor(getResources().getColor(R.color.lb_tv_white));
    }
}
