/*
 * Hosts the user guide and chooses its form from Utils.isTv. On a TV it adds UserGuideFragment to
 * guide_frame. Otherwise it stores the support fragment manager in the static userGuideFM and
 * pushes MobileUserGuideFragment through loadGuideFragment, which other code can also call
 * statically. The static ctx and act point at the live instance and are read by the guide
 * fragments.
 */
package com.android.tv.torroza.ui.userguide.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.MobileUserGuideFragment;
import com.android.tv.torroza.utils.Utils;

import java.util.List;

public class UserGuideActivity extends FragmentActivity {
	/*
     * Context
	 */
	public static Context ctx;

	/*
     * Current activity
     */
	public static Activity act;

	UserGuideFragment userGuideFragment;
	MobileUserGuideFragment mobileUserGuideFragment;


    /*
    * Guide fragmentManager and fragTransaction
     */
    public static FragmentManager userGuideFM;
    public static FragmentTransaction userGuideFT;

    /**
     * Set the current fragment
     */
    public static void loadGuideFragment(Fragment fragment)
    {
        // Requires userGuideFM, which is set only in onCreate's non-TV branch. The four animations
        // are enter, exit, pop-enter and pop-exit.
        userGuideFT = userGuideFM.beginTransaction().setCustomAnimations(R.anim.slide_in,R.anim.fade_out,R.anim.fade_in,R.anim.slide_out);
        userGuideFT.replace(R.id.guide_frame, fragment);
        // Each pushed page gets a back-stack entry named after its class, so Back returns to the
        // previous page.
        userGuideFT.addToBackStack(fragment.getClass().getSimpleName());
        userGuideFT.commit();
     }

    /**
     * Get the latest visible fragment
     */
    public static  Fragment getLastFragment()
    {
        // Returns the first visible fragment in the manager's list order, or null when none is
        // visible.
        List<Fragment> list = userGuideFM.getFragments();
        for(Fragment frag : list)
            if(frag != null && frag.isVisible())
                return frag;

        return null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Set the current activity before super.onCreate: a restored UserGuideFragment builds its
		// actions from ctx there.
		act = this;
		ctx = this;
		
		super.onCreate(savedInstanceState);
		
		// The theme is chosen before setContentView inflates the layout.
		setTheme(Utils.isTv(this) ? R.style.Theme_CreTV_LeanbackWizard : R.style.AppTheme);
		setContentView(R.layout.tv_activity_user_guide);	

        if (Utils.isTv(this)){
            setTheme(R.style.Theme_CreTV_LeanbackWizard);


            userGuideFragment = new UserGuideFragment();

            // On recreation the fragment manager restores the existing fragment, so adding only
            // when there is no saved state avoids a duplicate.
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.guide_frame, userGuideFragment).commit();
        }
        else {
            setTheme(R.style.AppTheme);
            // Get the fragment manager instance
            userGuideFM = getSupportFragmentManager();
            mobileUserGuideFragment = new MobileUserGuideFragment();

            if (savedInstanceState == null)
                loadGuideFragment(mobileUserGuideFragment);

        }

	}

	@Override
	protected void onDestroy() {
		// Clears the statics only if they still refer to this instance, so a newer instance
		// created before this one is destroyed keeps its references.
		if (act == this) {
			act = null;
			ctx = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(!Utils.isTv(this))
		{
			// On mobile the root guide page is itself on the back stack, so Back there finishes
			// the activity instead of popping to an empty guide_frame.
			Fragment fragment = getLastFragment();
			if(fragment instanceof MobileUserGuideFragment)
				act.finish();
			else
				super.onBackPressed();
		}
		else
			super.onBackPressed();

	}


}
