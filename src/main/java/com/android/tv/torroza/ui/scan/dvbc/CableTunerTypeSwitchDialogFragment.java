/*
 * Asks the user to confirm a DVB-C tuner-type switch. Yes writes the new type into
 * TorrozaDongleInit and shows a countdown dialog that cannot be cancelled. For a network dongle it
 * also notifies the video player and destroys the dongle init after 2 s, then restarts the process
 * after 55 s; otherwise the dialog just closes after 10 s. No finishes the guided steps and the
 * activity with RESULT_CANCELED.
 */
package com.android.tv.torroza.ui.scan.dvbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CableTunerTypeSwitchDialogFragment extends GuidedStepSupportFragment {
  /**
   * Set by build() and read when Yes is clicked if the fragment has no arguments. Because it is
   * static, it holds the value from the latest build() call.
   */
  private static String mTunerMode;
  /**
   * Arguments key holding the tuner-type string, such as "TYPE_DVB_C_ANNEX_B".
   */
  private static final String ARG_TUNER_TYPE = "tuner_type";
  private static final int ACTION_ID_POSITIVE = 1;
  private static final int ACTION_ID_NEGATIVE = 2;

  /**
   * Stores the type in two places: the arguments Bundle, which is kept with the fragment, and the
   * static field used when no arguments are present.
   */
  public static GuidedStepSupportFragment build(String tuner_type) {

    GuidedStepSupportFragment fragment = new CableTunerTypeSwitchDialogFragment();
    mTunerMode = tuner_type;
    Bundle args = new Bundle();
    args.putString(ARG_TUNER_TYPE, tuner_type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = getString(R.string.string_app_cable_tuner_type_switch_dialog_fragment_title);
    String breadcrumb = getString(R.string.string_app_cable_tuner_type_switch_dialog_fragment_desc);
    // The second string is shown as the description; the breadcrumb is empty and there is no icon.
    return new GuidanceStylist.Guidance(title, breadcrumb, "", null);
  }

  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    actions.add(new GuidedAction.Builder().id(ACTION_ID_POSITIVE).title(getString(R.string.yes)).build());
    actions.add(new GuidedAction.Builder().id(ACTION_ID_NEGATIVE).title(getString(R.string.no)).build());
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    if (ACTION_ID_POSITIVE == action.getId()) {
      TorrozaDongleInit TorrozaInit = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
      // The argument wins. The static mTunerMode is used only when there are no arguments or the
      // key is absent.
      TorrozaInit.setDVBTunerType(getArguments() != null ? getArguments().getString(ARG_TUNER_TYPE, mTunerMode) : mTunerMode);
      if(TorrozaInit.isNetworkDongle()) {
        // Runs 2000 ms later on the current thread's looper: it first tells the video player the
        // dongle disconnected, then destroys the dongle init.
        new Handler().postDelayed(() -> {
          Utils.sendMsgToVideoPlayerActivity("CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS");
          if(TorrozaInit != null) {
            TorrozaInit.destroy();
          }
        }, 2000);
        // A 55000 ms countdown ending in a process restart, because the onFinish branch is chosen
        // by bReboot = true.
        displayInfoNetworkDongleReset(getString(R.string.string_app_cable_tuner_type_fragment_network_dongle_reset), 55000, true);
      } else {
        // A 10000 ms countdown that only closes the dialog; the process is not restarted.
        displayInfoNetworkDongleReset(getString(R.string.string_app_cable_tuner_type_fragment_network_dongle_reset), 10000, false);
      }
    } else {
      // No ends every guided step and closes the activity with RESULT_CANCELED.
      finishGuidedStepSupportFragments();
      getActivity().setResult(Activity.RESULT_CANCELED);
      getActivity().finish();
    }
  }

  /**
   * time is the countdown length in milliseconds; bReboot picks a restart or a dismiss when it
   * ends.
   */
  private void displayInfoNetworkDongleReset(String text, int time, boolean bReboot) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setTitle(R.string.string_app_dongle_warning);
    alertDialog.setMessage(text);
    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    // The positive button only shows the countdown label. It is disabled after show(), and
    // setCancelable(false) blocks back-press dismissal, so the dialog ends only when the timer
    // finishes.
    alertDialog.setPositiveButton(R.string.string_app_update_fragment_menu_please_wait, (dialog, which) -> {
    });
    alertDialog.setCancelable(false);
    final AlertDialog dialog = alertDialog.create();
    dialog.setOnShowListener(dialog1 -> {
      final Button button = ((AlertDialog) dialog1).getButton(AlertDialog.BUTTON_POSITIVE);
      final CharSequence positiveButtonText = button.getText();
      // Ticks every 100 ms. The label shows whole seconds left plus one, e.g. 54950 ms truncates
      // to 54 and is shown as "(55)".
      new CountDownTimer(time, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
          button.setText(String.format(
                  Locale.getDefault(),
                  "%s (%d)",
                  positiveButtonText,
                  TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
          ));
        }
        @Override
        public void onFinish() {
          if (bReboot) {
            // Restarts the whole process. When bReboot is false, onFinish only closes the dialog.
            ProcessPhoenix.triggerRebirth(DongleCheckActivity.dongleCtx);
          } else {
            dialog1.dismiss();
          }

        }
      }.start();
    });

    // The timer starts in the show listener, so if the activity is already finishing, neither the
    // countdown nor the restart happens. The button is disabled after show(), once the dialog has
    // created it.
    if(!getActivity().isFinishing()) {
      dialog.show();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
  }
}
