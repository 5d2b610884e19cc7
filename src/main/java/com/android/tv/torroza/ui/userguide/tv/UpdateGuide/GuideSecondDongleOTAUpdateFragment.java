/*
 * Second and final screen of the over-the-air dongle update guide, added by the first OTA screen
 * when its Next action is pressed. It shows a text and image in the single-image layout and offers
 * one OK action with id 1. That action closes the whole guided-step sequence instead of returning
 * to the first OTA screen, so both OTA steps disappear together. Text and image are read through
 * UserGuideActivity.ctx.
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

public class GuideSecondDongleOTAUpdateFragment extends GuidedStepSupportFragment {

    TextView txtGuide;
    ImageView imgGuide;
    FragmentManager fm;
    private static final String TAG = "GuideSecondDongleOTAUpdateFragment";
    private static final boolean DEBUG = false;

    /**
     * Writes to Log.d under TAG only when DEBUG is true; nothing in this class calls it.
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
                // The superclass inflates single_image_layout; the two views found in it get the
                // last OTA step's text and image.
                View view = super.onCreateView(inflater, container, savedInstanceState);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_dongle_ota_update_fragment_update_dongle_second_detail));
                imgGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_update_dongle_last));
                return view;
            }

        };

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 1 is the only action and the value checked on click.
            actions.add(new GuidedAction.Builder(getContext()).id(1).title(UserGuideActivity.ctx.getString(R.string.ok)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        fm = getFragmentManager();
        if (action.getId() == 1){
            // Ends the sequence started at the update guide, closing this screen and the first OTA
            // screen beneath it at once.
            finishGuidedStepSupportFragments();
        }

    }

}
