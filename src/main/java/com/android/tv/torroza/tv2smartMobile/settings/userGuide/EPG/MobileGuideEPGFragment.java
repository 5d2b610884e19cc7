package com.android.tv.torroza.tv2smartMobile.settings.userGuide.EPG;

import android.os.Bundle;
import android.util.Log;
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

/**
 * One-page guide for the EPG topic on the one-picture layout. Its Next button closes the page
 * instead of loading another one.
 */
public class MobileGuideEPGFragment extends Fragment {
    private static final String TAG = "MobileGuideEPGFragment";
    private static final boolean DEBUG = false;
    View generalView;

    private ImageView imgGuide1, imgGuideType;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, because the fragment manager
        // attaches the returned view itself.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);

        // The button shows the finish label because this is the only EPG page, and the click below
        // pops instead of loading a page.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));

        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One pop removes only this page, returning to the entry below it on the back
                // stack.
                UserGuideActivity.userGuideFM.popBackStack();
            }
        });

        // This must run after the lookups above, since it writes into those fields.
        setupUI();
        return generalView;
    }

    /*
     * Function Name: setupUI()
     * In Parameters: void
     * Out Parameters: void
     * Action: Load the initial layout for the UI
     * */
    private void setupUI() {

        setImage(imgGuide1, R.drawable.mobile_userguide_epg_1);
        setImage(imgGuideType, R.drawable.mobile_ic_epg);

        String strName = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_epg);
        String strDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_epg_desc);
        String strDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_epg_fragment_epg_detail);

        setText(txtGuideName, strName);
        setText(txtGuideDesc, strDesc);
        setText(txtGuideDetail, strDetail);
    }

    /*
     * Function Name: setImage(ImageView imgView,int from)
     * In Parameters: ImageView imgView, int from
     * Out Parameters: void
     * Action: Set the imageview resource with the resource id
     * */
    private void setImage(ImageView imgView, int from) {
        try {
            // The drawable is resolved here before Glide starts, so a bad id throws at once. The
            // catch keeps the page up with that image left unset.
            Glide.with(UserGuideActivity.ctx).load(ResourcesCompat.getDrawable(UserGuideActivity.ctx.getResources(), from, null))
                    .placeholder(from)
                    .into(imgView);

        } catch (Exception ex) {
            Log("GlideError: " + ex.getMessage());
        }

    }

    /*
     * Function Name: setText(TextView txtView,String from)
     * In Parameters: TextView txtView,String from
     * Out Parameters: void
     * Action: Set the textview text
     * */
    private void setText(TextView txtView, String from) {
        txtView.setText(from);
    }

    /*
     * Function Name: Log(String from)
     * In Parameters: String from
     * Out Parameters: void
     * Action: If DEBUG is true print Logs else no Logs is printed
     * */
    private void Log(String from) {
        // With DEBUG false, every message is dropped, including Glide errors. The empty-string
        // prefix turns a null message into "null".
        if (DEBUG)
            Log.e(TAG, "" + from);
    }
}
