/*
 * Lets the user pick DVB-C Annex A/C or Annex B. If the dongle already runs the picked mode, the
 * flow goes straight on to the tuner search type screen. Otherwise a confirm dialog sends the
 * tuner type switch to the dongle and then shows a non-cancelable countdown dialog. For a network
 * dongle the countdown lasts 55 s and ends in a full process restart, while a delayed handler
 * tells the video player the dongle disconnected and destroys the dongle object. For a USB dongle
 * the countdown lasts 10 s and only closes the dialog. Declining the switch finishes the hosting
 * activity.
 */
package com.android.tv.torroza.tv2smartMobile.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.google.android.material.card.MaterialCardView;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MobileCableTunerTypeFragment extends Fragment {
    private View generalView;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private FragmentManager manager;

    private MaterialCardView cardCableAnnexAC;
    private MaterialCardView cardCableAnnexB;

    static FrameLayout frameChannelSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_cable_tuner_type_fragment, container, false);

        cardCableAnnexAC = (MaterialCardView) generalView.findViewById(R.id.cardCableAnnexAC);
        cardCableAnnexB = (MaterialCardView) generalView.findViewById(R.id.cardCableAnnexB);


        cardCableAnnexAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dongle is already in Annex A/C mode, so no switch or restart is needed and
                // the flow goes on to the choice of search type.
                if (TunerUtils.isDVBCAnnexACTunerType()) {
                    loadFragment(new MobileTunerSearchTypeFragment());
                } else {
                    // This mode string is passed unchanged to TorrozaDongleInit.setDVBTunerType.
                    String mTunerMode = "TYPE_DVB_C_ANNEX_AC";
                    displayCableTunerTypeSwitchDialog(mTunerMode);
                }
            }
        });

        cardCableAnnexB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the Annex A/C card: only an actual mode change leads to the
                // confirm dialog.
                if (TunerUtils.isDVBCAnnexBTunerType()) {
                    loadFragment(new MobileTunerSearchTypeFragment());
                } else {
                    String mTunerMode = "TYPE_DVB_C_ANNEX_B";
                    displayCableTunerTypeSwitchDialog(mTunerMode);
                }
            }
        });

        return generalView;
    }

    /**
     * Asks the user to confirm the tuner type change; mTunerMode reaches the dongle only if Yes is
     * pressed.
     */
    private void displayCableTunerTypeSwitchDialog(String mTunerMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_app_cable_tuner_type_switch_dialog_fragment_title);
        builder.setMessage(R.string.string_app_cable_tuner_type_switch_dialog_fragment_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Show wait dialog and disable button until countdown timer ends
                requireActivity().runOnUiThread(() -> {
                    //Prepare dongle object
                    final TorrozaDongleInit dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
                    //Send tuner type switch command
                    dongleObject.setDVBTunerType(mTunerMode);

                    //Check if selected dongle is network dongle
                    if (dongleObject.isNetworkDongle()) {
                        // This is 55000 ms, the same length as the countdown given to the info
                        // dialog below, so the disconnect message and the dongle release happen at
                        // about the time the countdown ends.
                        int delay = 55000;

                        // The Handler is created inside runOnUiThread, so the no-argument
                        // constructor binds it to the main looper and the delayed runnable runs on
                        // the UI thread.
                        final Handler handler = new Handler();
                        //After the delay, notify the player and release the dongle
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs once, 55 s after the switch command; the player gets the
                                // disconnect command before the dongle object is destroyed.
                                Utils.sendMsgToVideoPlayerActivity("CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS");
                                if (dongleObject != null) {
                                    dongleObject.destroy();
                                }
                            }
                        }, delay);

                        //Display information message for network dongle to make him wait for reboot activity
                        displayInfoNetworkDongleReset(getString(R.string.string_app_cable_tuner_type_fragment_network_dongle_reset), 55000,true);
                    } else {
                        //Display information message for usb dongle to make him wait for a while
                        displayInfoNetworkDongleReset(getString(R.string.string_app_cable_tuner_type_fragment_network_dongle_reset), 10000, false);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining ends the whole hosting activity with RESULT_CANCELED instead of
                // returning to the two cards.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                dialog.dismiss();
            }
        });

        //Set focus to dialog no button
        builder.show().getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }
    /**
     * Shows a non-cancelable wait dialog whose disabled positive button counts down the seconds
     * left of time ms. When the countdown finishes and rebirth is true, ProcessPhoenix restarts
     * the app process from DongleCheckActivity.dongleCtx. Otherwise the dialog is dismissed if it
     * is still showing.
     */
    private void displayInfoNetworkDongleReset(String message, int time, boolean rebirth) {
        //Build delay alert info dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_update_fragment_menu_please_wait,
                new DialogInterface.OnClickListener() {
                    // The listener is empty because the button stays disabled while the dialog is
                    // up; the button serves only as the countdown label.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        //Set non-cancelable
        builder.setCancelable(false);

        //Create Delay Info Dialog
        final AlertDialog mDialog = builder.create();

        //Start countdown timer to display time on positive button
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, so it is looked up in onShow.
                final Button positiveButton = ((AlertDialog) mDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                // The original label is captured once, so each tick rebuilds the text from it
                // rather than adding to the previous count.
                final CharSequence positiveButtonText = positiveButton.getText();
                new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Seconds are rounded up. With 9950 ms left, toSeconds gives 9 and the
                        // label shows 10. Because millisUntilFinished is never negative, the label
                        // never drops below 1.
                        positiveButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (rebirth) {
                            // Restarting the process also removes the dialog, so this path does
                            // not dismiss it.
                            ProcessPhoenix.triggerRebirth(DongleCheckActivity.dongleCtx);
                        } else if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }.start();
            }
        });

        //Show delay dialog
        if (!getActivity().isFinishing()) {
            // If the activity is finishing, the dialog is never shown, so onShow never runs and
            // neither the countdown nor the restart begins.
            mDialog.show();
            //Disable positive button until countdown timer ends
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }
    private void sendSwitchCommand(String tunerType) {
        final TorrozaDongleInit dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        dongleObject.setDVBTunerType(tunerType);
    }

    private void loadFragment(Fragment fragment) {

        // Swaps the content of frameChannelSearch through the activity's static fragmentManager.
        // The back stack entry is named after the fragment class, so Back returns here with the
        // pop animations.
        FragmentTransaction t = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out);

        t.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        t.addToBackStack(fragment.getClass().getSimpleName());
        t.commit();
    }
}
