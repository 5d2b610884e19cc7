/*
 * First of two guide screens for updating the dongle over the air: it shows a text and an image
 * and offers a single Next action. Pressing Next adds the second OTA screen, held as a field, into
 * the guide_frame container on top of this one, so the user moves forward instead of leaving the
 * guide. Text and drawable come from the static UserGuideActivity.ctx, which has to be set before
 * the guidance view is created. Debug output goes through a private Log helper that writes only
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

public class GuideDongleOTAUpdateFragment extends GuidedStepSupportFragment {

    TextView txtGuide;
    ImageView imgGuide;
    FragmentManager fm;
    /**
     * The next step is created together with this fragment, and every add call made from here
     * passes this same object.
     */
    GuidedStepSupportFragment secondDongleOTAUpdateFragment = new GuideSecondDongleOTAUpdateFragment();

    private static final String TAG = "GuideDongleOTAUpdateFragment";
    private static final boolean DEBUG = false;

    /**
     * Sends the message to Log.d under TAG only when DEBUG is true; with DEBUG false, as here,
     * each call does nothing.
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
                // The superclass inflates single_image_layout; the lookups then fill its two views
                // with this step's text and picture.
                View view = super.onCreateView(inflater, container, savedInstanceState);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_dongle_ota_update_fragment_update_dongle_ota));
                imgGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_update_dongle_ota));
                return view;
            }

        };

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 1 is the only action and the one the click handler reacts to.
            actions.add(new GuidedAction.Builder(getContext()).id(1).title(UserGuideActivity.ctx.getString(R.string.next)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // The fragment manager is read at click time and handed to add, which places the next step
        // into R.id.guide_frame.
        fm = getFragmentManager();
        if (action.getId() == 1){
            Log("Dongle OTA Upgrade");
            GuidedStepSupportFragment.add(fm, secondDongleOTAUpdateFragment, R.id.guide_frame);
        }

    }

}
