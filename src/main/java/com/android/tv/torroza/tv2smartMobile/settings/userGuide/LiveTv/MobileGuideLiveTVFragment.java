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
 * Live TV guide page on the two-picture layout with no further page. Finish trims the back stack
 * to two entries, closing the Live TV chain at once.
 */
public class MobileGuideLiveTVFragment extends Fragment {

    private static final String TAG = "MobileGuideLiveTVFragment";
    private static final boolean DEBUG = false;
    View generalView;

    private ImageView imgGuide1, imgGuide2, imgGuideType;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_two_picture, container, false);
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        imgGuide2 = generalView.findViewById(R.id.imgGuide2);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);

        // Shows the finish label, because no further page follows this one.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));

        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("BackStackCount:"+UserGuideActivity.userGuideFM.getBackStackEntryCount());
                int backStackCount = UserGuideActivity.userGuideFM.getBackStackEntryCount();
                // The count is read once, so the bound stays fixed while pops are queued. For
                // example, 6 entries give 4 pops and leave 2. A count of 2 or less pops nothing.
                for(int i=0;i<backStackCount-2;i++){
                    UserGuideActivity.userGuideFM.popBackStack();
                }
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

        // Pictures 4 and 5 of the Live TV series. Picture 3 belongs to the short channel list
        // page.
        setImage(imgGuide1, R.drawable.mobile_userguide_live_tv_4);
        setImage(imgGuide2, R.drawable.mobile_userguide_live_tv_5);
        setImage(imgGuideType, R.drawable.mobile_ic_live_tv);

        // Name and description match the other Live TV pages, so the heading stays the same across
        // steps.
        String strName = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv);
        String strDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv_desc);
        String strDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_fragment);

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
