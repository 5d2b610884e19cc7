/*
 * Entry screen of the update guide: it shows an introductory text and image and offers two
 * actions, one leading to the over-the-air dongle steps and one to the USB steps. A click compares
 * the action id with two constants and adds the matching pre-built fragment into R.id.guide_frame
 * on top of this screen. The OTA branch goes on to a second screen before the sequence closes,
 * while the USB branch closes after one. Titles, descriptions and the drawable are read through
 * UserGuideActivity.ctx, which must be set first.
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

public class GuideUpdateGuideFragment extends GuidedStepSupportFragment {

    TextView txtGuide;
    ImageView imgGuide;
    FragmentManager fm;
    /**
     * Action ids given to the builders and compared on click; each click is matched by id alone,
     * so these must stay distinct, e.g. a click with id 2 skips the first check and adds the USB
     * screen.
     */
    private final int DONGLE_OTA_UPGRADE = 1;
    private final int DONGLE_USB_UPGRADE = 2;

    /**
     * Both follow-up steps are created along with this fragment, before any click, and every later
     * add call reuses these same objects.
     */
    GuidedStepSupportFragment dongleOTAUpdateFragment = new GuideDongleOTAUpdateFragment();
    GuidedStepSupportFragment dongleUSBUpdateFragment = new GuideDongleUSBUpdateFragment();

    private static final String TAG = "GuideUpdateGuideFragment";
    private static final boolean DEBUG = false;

    /**
     * Sends the message to Log.d under TAG only when DEBUG is true; with DEBUG false each call
     * does nothing.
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
                // Inflates single_image_layout through the superclass, then fills its text and
                // image views with the introductory content.
                View view = super.onCreateView(inflater, container, savedInstanceState);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_update_fragment_update_first_detail));
                imgGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_update_first));
                return view;
            }

        };

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // The OTA action is added first and the USB action second, which is the order they
            // appear in; each also carries a description string set through editDescription.
            actions.add(new GuidedAction.Builder(getContext()).id(DONGLE_OTA_UPGRADE).title(UserGuideActivity.ctx.getString(R.string.string_app_guide_update_fragment_update_via_dongle)).editDescription(UserGuideActivity.ctx.getString(R.string.string_app_guide_update_fragment_update_via_dongle_desc)).build());
            actions.add(new GuidedAction.Builder(getContext()).id(DONGLE_USB_UPGRADE).title(UserGuideActivity.ctx.getString(R.string.string_app_guide_update_fragment_update_via_usb)).editDescription(UserGuideActivity.ctx.getString(R.string.string_app_guide_update_fragment_update_via_usb_desc)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // The fragment manager is read on each click and passed to add, which places the chosen
        // step into R.id.guide_frame.
        fm = getFragmentManager();
        // The two checks are separate if statements rather than else-if, which works because one
        // action has one id and the two ids differ; an id matching neither constant gets only the
        // superclass handling.
        if (action.getId() == DONGLE_OTA_UPGRADE){
            Log("Dongle USB Upgrade");
            GuidedStepSupportFragment.add(fm, dongleOTAUpdateFragment, R.id.guide_frame);
        }
        if (action.getId() == DONGLE_USB_UPGRADE){
            Log("Dongle USB Upgrade");
            GuidedStepSupportFragment.add(fm, dongleUSBUpdateFragment, R.id.guide_frame);
        }

    }

}
