package com.android.tv.torroza.tv2smartMobile.settings.userGuide.LiveTv;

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
 * Live TV guide page on the one-picture layout. Next opens the short EPG page instead of
 * finishing.
 */
public class MobileGuideLiveTVShortChannelList extends Fragment {
    private static final String TAG = "MobileGuideLiveTVShortChannelList";
    private static final boolean DEBUG = false;
    View generalView;

    private ImageView imgGuide1, imgGuideType;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    // Guide Short EPG Fragment
    private MobileGuideLiveTVShortEPGFragment guideLiveTVShortEPGFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The one-picture layout is used, so only imgGuide1 is looked up, not imgGuide2.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);

        // The button label is left as the layout sets it, since this page continues.
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new short EPG page is built on each tap. The field only keeps the latest one.
                guideLiveTVShortEPGFragment = new MobileGuideLiveTVShortEPGFragment();
                UserGuideActivity.loadGuideFragment(guideLiveTVShortEPGFragment);
            }
        });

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

        // Picture 3 of the Live TV series. Pictures 4 and 5 appear on MobileGuideLiveTVFragment.
        setImage(imgGuide1, R.drawable.mobile_userguide_live_tv_3);
        setImage(imgGuideType, R.drawable.mobile_ic_live_tv);

        // Name and description match the other Live TV pages. Only the detail string is specific
        // to this step.
        String strName = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv);
        String strDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv_desc);
        String strDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_short_channel_fragment_live_tv_short_channel_detail);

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
            // The drawable is resolved before Glide starts, so a bad id throws here. The catch
            // leaves that image unset.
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
        // With DEBUG false, all messages are dropped. The empty-string prefix turns a null message
        // into "null".
        if (DEBUG)
            Log.e(TAG, "" + from);
    }
}
