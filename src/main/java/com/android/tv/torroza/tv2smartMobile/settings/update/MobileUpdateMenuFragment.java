/*
 * Shows the online update menu for the dongle and walks the user through an online update check.
 * Tapping the card asks OnLineDongleInfo for dongle update info, passing this fragment as the
 * callback, and shows a "connecting" dialog that the user cannot close. When
 * onUpdateDongleFwTaskCompleted is called, that dialog is replaced by a result dialog whose title
 * and buttons depend on the reported outcome. If the user accepts an available update, the stored
 * dongle info is packed into an UpdateDataModel and handed to UpdateMenuActivity to open the
 * network update screen. The mAlertDialog field holds whichever dialog was created last, and every
 * handler acts on it.
 */
package com.android.tv.torroza.tv2smartMobile.settings.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.ui.updater.OnLineDongleInfo;
import com.android.tv.torroza.ui.updater.OnLineDongleInfoInterface;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.google.android.material.card.MaterialCardView;

public class MobileUpdateMenuFragment extends Fragment implements OnLineDongleInfoInterface {
    private static final String TAG = "MobileUpdateMenuFragment";
    private static final boolean DEBUG = false;
    private void Log(String str) {}

    View generalView;
    private MaterialCardView cardOnlineUpdate;
    /**
     * Static, and reassigned to this fragment's child manager on every onCreateView, so it refers
     * to the most recently created instance.
     */
    public static FragmentManager manager;
    private AlertDialog mAlertDialog;
    /**
     * Shared static copy of the last update info, replaced by OnLineDongleInfo.getDongleInfo()
     * when the user accepts an update; it can become null.
     */
    public static CheckUpdate checkUpdData = new CheckUpdate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.mobile_update_menu_fragment, container, false);

        cardOnlineUpdate = (MaterialCardView) generalView.findViewById(R.id.cardOnlineUpdate);
        manager = getChildFragmentManager();

        cardOnlineUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("ClickedOnlineUpgrade");

                // Passing this fragment lets OnLineDongleInfo report the outcome through
                // onUpdateDongleFwTaskCompleted, which closes the dialog built below.
                OnLineDongleInfo getInfo = new OnLineDongleInfo(MobileUpdateMenuFragment.this);
                getInfo.downloadDongleInfo();

                // Built on the activity's static context, not the fragment's own context.
                AlertDialog.Builder alert_ = new AlertDialog.Builder(UpdateMenuActivity.updateCtx);
                alert_.setTitle(R.string.string_app_connecting_to_service_msg);
                alert_.setIcon(android.R.drawable.ic_dialog_alert);
                // The buttons are added with null listeners only so that getButton can return them
                // later; they are hidden right after show, leaving a title-only dialog that cannot
                // be cancelled.
                alert_.setPositiveButton(R.string.yes, null);
                alert_.setNegativeButton(R.string.no, null);
                alert_.setCancelable(false);

                mAlertDialog = alert_.create();
                mAlertDialog.show();
                // AlertDialog creates its buttons only when shown, so hiding them must come after
                // show().
                mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            }
        });

        return generalView;
    }

    /**
     * Closes the connecting dialog if it is still up, then opens the result dialog in its place.
     */
    @Override
    public void onUpdateDongleFwTaskCompleted(String output, boolean isDongleUpdatePresent) {
        if (mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        displayServiceConnectSuccess(output, isDongleUpdatePresent);
    }

    /**
     * Builds the result dialog with both buttons hidden, then uses output and
     * isDongleUpdatePresent to pick the title and which buttons to reveal.
     */
    private void displayServiceConnectSuccess(String output, boolean isDongleUpdatePresent) {
        Log(output + isDongleUpdatePresent);
        AlertDialog.Builder alert_ = new AlertDialog.Builder(UpdateMenuActivity.updateCtx);
        alert_.setTitle(R.string.string_app_connecting_to_service_msg);
        alert_.setIcon(android.R.drawable.ic_dialog_alert);
        alert_.setPositiveButton(R.string.yes, null);
        alert_.setNegativeButton(R.string.no, null);
        alert_.setCancelable(false);
        mAlertDialog = alert_.create();
        mAlertDialog.show();
        // A listener set on the button view replaces the dialog's default click handling, so the
        // dialog does not close by itself; it is dismissed explicitly.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // The dongle info is read again at click time, not taken from the callback
                // arguments.
                checkUpdData = OnLineDongleInfo.getDongleInfo();

                if (checkUpdData != null) {
                    // The fields are passed in the constructor's order, with "Dongle" as the first
                    // value.
                    UpdateDataModel model = new UpdateDataModel(
                            "Dongle",
                            checkUpdData.getUrl(),
                            checkUpdData.getMd5sum(),
                            checkUpdData.getFileSize(),
                            checkUpdData.getChangeLog(),
                            checkUpdData.getVersion(),
                            checkUpdData.getHwType()
                    );

                    Bundle bundle = new Bundle();

                    // The next fragment receives the model as a Parcelable under the key
                    // "updateData".
                    bundle.putParcelable("updateData", model);

                    MobileUpdateDongleFromNetworkFragment mobileUpdateDongleFromNetworkFragment = new MobileUpdateDongleFromNetworkFragment();
                    mobileUpdateDongleFromNetworkFragment.setArguments(bundle);

                    UpdateMenuActivity.loadFragment(mobileUpdateDongleFromNetworkFragment);

                } else {
                    mAlertDialog.dismiss();

                }
            }
        });
        // The Yes button stays hidden unless the update branch below shows it.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);

        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        // Three outcomes. UPDATE with the flag true shows the new-update title with Yes and No.
        // NO_UPDATE shows the latest-version title with No relabelled OK. Anything else shows the
        // problem message with OK only; for example, UPDATE with the flag false ends up there.
        if (output.equals(OnLineDongleInfo.UPDATE) && isDongleUpdatePresent) {
            mAlertDialog.setTitle(R.string.string_app_update_service_fragment_title_new_update);
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);

        } else if (output.equals(OnLineDongleInfo.NO_UPDATE)) {
            mAlertDialog.setTitle(R.string.string_app_update_service_fragment_title_already_using_latest_version);
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.ok);
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);

        } else {
            mAlertDialog.setTitle(getString(R.string.string_app_update_frag_there_is_a_problem_in_service_msg));
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.ok);
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
    }
}
