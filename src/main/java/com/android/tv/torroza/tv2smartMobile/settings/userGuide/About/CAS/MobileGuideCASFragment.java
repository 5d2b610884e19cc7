/*
 * Fills the shared two-picture guide layout with the CAS page: two guide images, a CAS icon, and
 * name, description and detail texts. All resources are loaded through UserGuideActivity.ctx. The
 * bottom button is labelled as a finish action and pops the guide fragment manager's back stack
 * instead of moving on to another page.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.About.CAS;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.bumptech.glide.Glide;

public class MobileGuideCASFragment extends Fragment {

    private static final String TAG = "MobileGuideCASFragment";
    private static final boolean DEBUG = false;
    private void Log(String str) {}

    View generalView;
    private ImageView imgGuide1, imgGuide2, imgGuideType;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.mobile_guide_fragment_two_picture, container, false);
        imgGuideType = (ImageView) generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = (ImageView) generalView.findViewById(R.id.imgGuide1);
        imgGuide2 = (ImageView) generalView.findViewById(R.id.imgGuide2);

        txtGuideName = (TextView) generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = (TextView) generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = (TextView) generalView.findViewById(R.id.txtGuideDetail);

        txtGuideNext = (TextView) generalView.findViewById(R.id.txtGuideNext);
        // On this page the "next" button is relabelled as finish, since no page follows it.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));

        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of UserGuideActivity's guide fragment manager back stack.
                UserGuideActivity.userGuideFM.popBackStack();
            }
        });

        // Must run after the findViewById calls above, because it writes into those view fields.
        setupUI();
        return generalView;

    }

    /**
     * Sets the two guide pictures and the CAS icon, then sets the three texts from string
     * resources.
     */
    private void setupUI() {

        setImage(imgGuide1, R.drawable.mobile_userguide_cas_1);
        setImage(imgGuide2, R.drawable.mobile_userguide_cas_2);
        setImage(imgGuideType, R.drawable.ic_settings_cas);

        String txtGuideName0 = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_cas);
        String txtGuideDesc0 = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_cas_desc);
        String txtGuideDetail0 = UserGuideActivity.ctx.getString(R.string.string_app_guide_cas_fragment_cas_detail);

        setText(txtGuideName, txtGuideName0);
        setText(txtGuideDesc, txtGuideDesc0);
        setText(txtGuideDetail, txtGuideDetail0);
    }

    /**
     * Loads the drawable itself and hands it to Glide, with the same resource id as the
     * placeholder. Any exception is caught, so a failed image leaves the view unchanged instead of
     * breaking view creation.
     */
    private void setImage(ImageView imgView, int imgResource) {
        try {
            Drawable drawable = ResourcesCompat.getDrawable(UserGuideActivity.ctx.getResources(), imgResource, null);
            Glide
                    .with(UserGuideActivity.ctx)
                    .load(drawable)
                    .placeholder(imgResource)
                    .into(imgView);
        } catch (Exception e) {
            Log("GlideError: " + e.getMessage());
        }
    }

    private void setText(TextView tvText, String strTxt) {
        tvText.setText(strTxt);
    }

}
