/*
 * Shows the guide screen for updating the dongle from USB: a text and image in the single-image
 * layout and one OK action. Pressing OK ends the guided-step sequence through
 * finishGuidedStepSupportFragments, so this is a final step, reached from the update guide's USB
 * choice. Strings and the drawable are loaded through UserGuideActivity.ctx, which must be
 * available when the view and actions are built. A private Log helper writes debug messages only
 * when DEBUG is true.
 */
package com.android.tv.torroza.ui.userguide.tv.UpdateGuide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideDongleUSBUpdateFragment extends GuidedStepSupportFragment {

    TextView txtGuide;
    ImageView imgGuide;
    FragmentManager fm;

    private static final String TAG = "GuideDongleUSBUpdateFragment";
    private static final boolean DEBUG = false;

    /**
     * Sends the message to Log.d under TAG only when DEBUG is true, so with DEBUG false every call
     * is silent.
     */
    private static void Log(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.single_image_layout;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance savedInstanceState) {
                // Relies on single_image_layout defining txtGuide and imgGuide; if either is
                // absent the lookup gives null and the setter below throws.
                View view = super.onCreateView(inflater, container, savedInstanceState);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_dongle_usb_update_fragment_update_dongle_usb));
                imgGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_update_dongle_usb));
                return view;
            }

        };

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // The single OK action uses id 1, the value the click handler tests.
            actions.add(new GuidedAction.Builder(getContext()).id(1).title(UserGuideActivity.ctx.getString(R.string.ok)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        fm = getFragmentManager();
        if (action.getId() == 1){
            Log("Dongle USB Upgrade");
            // Closes all guided steps of the sequence together rather than going back one step, or
            // finishes the activity if they run in their own.
            finishGuidedStepSupportFragments();
        }

    }

}
