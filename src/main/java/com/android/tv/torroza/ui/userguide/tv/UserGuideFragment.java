/*
 * Builds the top-level TV user-guide menu and opens a guide page for each topic chosen. Channels
 * and About are expandable groups of sub-actions; Applications and, when enabled, VOD are plain
 * entries. Flags from the DongleSessionInfo singleton control what appears: hasCASMenu adds a CAS
 * entry under About, and hasVodMenu adds both the VOD entry and an Update entry under About. Every
 * string comes from UserGuideActivity.ctx, so that static must be set before this fragment builds
 * its guidance and actions. Clicks on entries and sub-entries each push the matching guide
 * fragment into guide_frame.
 */
package com.android.tv.torroza.ui.userguide.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.userguide.tv.Application.GuideApplicationsFragment;
import com.android.tv.torroza.ui.userguide.tv.ApplicationSettings.GuideApplicationSettingsFirstFragment;
import com.android.tv.torroza.ui.userguide.tv.CAS.GuideCASFragment;
import com.android.tv.torroza.ui.userguide.tv.ChannelSearch.GuideChannelSearchFirstFragment;
import com.android.tv.torroza.ui.userguide.tv.EPG.GuideEPGFragment;
import com.android.tv.torroza.ui.userguide.tv.FavoriteEditor.GuideFavoritesEditorFragment;
import com.android.tv.torroza.ui.userguide.tv.LiveTv.GuideLiveTvChannelSearchFragment;
import com.android.tv.torroza.ui.userguide.tv.ParentalControl.GuideParentalControlFirstFragment;
import com.android.tv.torroza.ui.userguide.tv.ResetDongle.GuideResetDongleFragment;
import com.android.tv.torroza.ui.userguide.tv.UpdateGuide.GuideUpdateGuideFragment;
import com.android.tv.torroza.ui.userguide.tv.Vod.GuideVodFragment;

import java.util.ArrayList;
import java.util.List;

public class UserGuideFragment extends GuidedStepSupportFragment {

	// Channels section
	private final int CHANNELS = 1;
	// VOD
	private final int VOD = 2;
	// Application
	private final int APPLICATION= 3;
	// About TiViCon
	private final int ABOUT_TIVICON = 4;
	// Channel search
	private final int CHANNEL_SEARCH = 5;
	// Live TV
	private final int LIVE_TV = 6;
	// Parental control 
	private final int PARENTAL_CONTROL = 7;
	// Favorites editor 
	private final int FAVORITES_EDITOR = 8;
	// EPG 
	private final int EPG = 9;
	// Dongle reset 
	private final int DONGLE_RESET = 10;
	// Update
	private final int UPDATE = 11;
	// CAS
	private final int CAS = 12;
	// Application settings
	private final int APPLICATION_SETTINGS = 13;

	/** use this to see debug logs */
	private final boolean DEBUG = false;
	/**
	 * Tag used by the private Log helper at the end of the class.
	 */
	private final String TAG = "UserGuideFragment";


	// Fragment manager
	private FragmentManager fm;


	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		 // Strings come from the activity's static context, not this fragment's, so ctx must be
		 // non-null here.
		 String title = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_guide_title);		
		 String desc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_guide_description);
		 Drawable icon = ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.ic_settings_guide);

	     // A null breadcrumb, so only title, description and icon are shown.
	     return new GuidanceStylist.Guidance(title, desc, null, icon);		
	}	
    
	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) 
	{
		/**
		 * Create about sub action list
		 */
		List<GuidedAction> aboutSubActions = new ArrayList<GuidedAction>();

        /**
         * Create channels sub action list
         */
        List<GuidedAction> channelSubActions = new ArrayList<GuidedAction>();

        /**
         * Create channels sub actions
         */
        GuidedAction liveTv = new GuidedAction.Builder().id(LIVE_TV).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv_desc)).build();

        // Sub-actions carry only id, title and description; their clicks arrive in
        // onSubGuidedActionClicked.
        GuidedAction parentalControl = new GuidedAction.Builder().id(PARENTAL_CONTROL).title(UserGuideActivity.ctx.getString(R.string.string_app_menu_settings_fragment_parental_control)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_parental_control_desc)).build();

        GuidedAction favoritesEditor = new GuidedAction.Builder().id(FAVORITES_EDITOR).title(UserGuideActivity.ctx.getString(R.string.string_app_menu_settings_fragment_favorites_editor)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_favorites_editor_desc)).build();

        GuidedAction epg = new GuidedAction.Builder().id(EPG).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_epg)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_epg_desc)).build();

        GuidedAction applicationSettings = new GuidedAction.Builder().id(APPLICATION_SETTINGS).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_application_settings)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_application_settings_desc)).build();

        /**
         * Add channel list sub-actions
         */
        channelSubActions.add(liveTv);
        // Channel sub-actions are listed as Live TV, parental control, favorites, EPG and
        // application settings, with channel search appended further down.
        channelSubActions.add(parentalControl);
        channelSubActions.add(favoritesEditor);
        channelSubActions.add(epg);
        channelSubActions.add(applicationSettings);

		/**
		 * Channels
		 */
        GuidedAction channels = new GuidedAction.Builder(getContext()).id(CHANNELS).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_channel)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_channel_desc)).subActions(channelSubActions).build();
		// Channels has sub-actions, so selecting it expands the list rather than reaching
		// onGuidedActionClicked's branches.
		actions.add(channels);

		// A plain entry with no sub-actions, handled by the APPLICATION branch of
		// onGuidedActionClicked.
		GuidedAction applications = new GuidedAction.Builder(getContext()).id(APPLICATION).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_app)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_app_desc)).editable(false).build();
		actions.add(applications);

		/**
		 * About
		 */
		// Reset dongle
		GuidedAction dongleReset = new GuidedAction.Builder().id(DONGLE_RESET).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_reset_dongle)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_reset_dongle_desc)).build();
		// Dongle reset is always under About; CAS is added only when the session reports a CAS
		// menu.
		aboutSubActions.add(dongleReset);
		// CAS
		if(DongleSessionInfo.getInstance().hasCASMenu())
		{
			GuidedAction cas = new GuidedAction.Builder().id(CAS).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_cas)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_cas_desc)).build();
			aboutSubActions.add(cas);
		}
		// About is built from aboutSubActions, which may still gain an Update entry below.
		GuidedAction about = new GuidedAction.Builder(getContext()).id(ABOUT_TIVICON).title(UserGuideActivity.ctx.getString(R.string.string_app_menu_settings_fragment_about)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_about_desc)).subActions(aboutSubActions).build();
		actions.add(about);

        // Channel search is appended to the same list object already given to the Channels action,
        // after About has been added.
        channelSubActions.add(new GuidedAction.Builder().id(CHANNEL_SEARCH).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search_desc)).build());


		// hasVodMenu controls both the VOD entry and the Update sub-entry. When it is false,
		// neither appears.
		if(DongleSessionInfo.getInstance().hasVodMenu()){
			GuidedAction vod = new GuidedAction.Builder(getContext()).id(VOD).title(UserGuideActivity.ctx.getString(R.string.string_app_mainmenu_title_vod)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_vod_desc)).editable(false).build();
			actions.add(vod);

			// Update
			GuidedAction update = new GuidedAction.Builder().id(UPDATE).title(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_update)).description(UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_update_desc)).build();
			// Appended to the list object already passed to the About action.
			aboutSubActions.add(update);
		}

	}

	/**
	 * Only VOD and APPLICATION are handled here; Channels and About open their sub-action lists
	 * instead.
	 */
	@Override
	public void onGuidedActionClicked(GuidedAction action) {

		// Fragment manager instance
		fm = getFragmentManager();
		
    	if(action.getId() == VOD){

            GuideVodFragment fragment =  new GuideVodFragment();

			// Opens the VOD guide page in guide_frame, the container the activity added this
			// fragment to.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);

    	}
    	else
    	if(action.getId() == APPLICATION){

            GuideApplicationsFragment fragment =  new GuideApplicationsFragment();

			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}

	}

	@Override
	public boolean onSubGuidedActionClicked(GuidedAction action) {

		// Fragment manager instance
		fm = getFragmentManager();

    	// Each sub-action id opens its own guide page in guide_frame; an id matching no branch
    	// opens nothing but still reaches the super call.
    	if(action.getId() == CHANNEL_SEARCH){

    		/**
    		 * Settings for channels menu
    		 */

    		/**
    		 * Channel search settings
    		 */
    		
    		// Add the guide fragment to this fragment
    		
    		GuideChannelSearchFirstFragment fragment =  new GuideChannelSearchFirstFragment();

			// Channel-search guide pages start with their first step fragment.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);

    	}
    	else
    	if(action.getId() == FAVORITES_EDITOR){

    		/**
    		 * Settings for channels menu
    		 */
    		
    		/**
    		 * Favorite editor settings
    		 */
    		
    		// Add the guide fragment to this fragment

    		GuideFavoritesEditorFragment fragment =  new GuideFavoritesEditorFragment();

			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == LIVE_TV){

    		/**
    		 * Settings for channels menu
    		 */
    		
    		/**
    		 * Live TV settings
    		 */
    		
    		// Add the guide fragment to this fragment
    		
    		GuideLiveTvChannelSearchFragment fragment =  new GuideLiveTvChannelSearchFragment();

			// The Live TV entry opens the channel-search page of the Live TV guide.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == EPG){
    		
    		/**
    		 * Settings for channels menu
    		 */
    		
    		/**
    		 * EPG settings
    		 */
    		GuideEPGFragment fragment =  new GuideEPGFragment();

			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == PARENTAL_CONTROL){
    		
    		/**
    		 * Settings for channels menu
    		 */
    		
    		/**
    		 * Parental control settings
    		 */
    		
    		// Add the guide fragment to this fragment   		

    		GuideParentalControlFirstFragment fragment =  new GuideParentalControlFirstFragment();

			// Parental control, like channel search and application settings, starts at the first
			// page of its guide.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == DONGLE_RESET){
    		
    		/**
    		 * Settings for about tivicon menu
    		 */
    		
    		/**
    		 * Dongle reset settings
    		 */
    		
    		// Add the guide fragment to this fragment   		
    		
    		GuideResetDongleFragment fragment =  new GuideResetDongleFragment();

			// Dongle reset is reached from the About group, not Channels.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == CAS){
    		
    		/**
    		 * Settings for about tivicon menu
    		 */
    		
    		/**
    		 * CAS settings
    		 */
    		
    		// Add the guide fragment to this fragment 		
    		
    		GuideCASFragment fragment =  new GuideCASFragment();

			// CAS can be clicked only when hasCASMenu added its entry.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == UPDATE){
    		
    		/**
    		 * Settings for about tivicon menu
    		 */
    		
    		/**
    		 * Update settings
    		 */
    		// Add the guide fragment to this fragment 

    		GuideUpdateGuideFragment fragment =  new GuideUpdateGuideFragment();

			// Reachable only when hasVodMenu added the Update entry under About.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}
    	else
    	if(action.getId() == APPLICATION_SETTINGS) {

    		/**
    		 * Settings for channels menu
    		 *  applications settings
    		 */

    		// Add the guide fragment to this fragment

    		GuideApplicationSettingsFirstFragment fragment =  new GuideApplicationSettingsFirstFragment();

			// Application settings sits in the Channels group although it opens its own guide
			// sequence.
			GuidedStepSupportFragment.add(fm, fragment, R.id.guide_frame);
    	}

		// Whatever the branch, super's return value decides whether the sub-action list collapses
		// after the click.
		return super.onSubGuidedActionClicked(action);
	}

    /**
     * Writes the message at error level only when DEBUG is true.
     */
    private void Log(String message) {
	    if(DEBUG)
		    Log.e(TAG, message);
    }
}
