/*
 * Builds the leanback list of app settings. It holds an info-only idle-time header with a radio
 * group of idle timeouts, a PIN-change entry, an editable info-bar timeout, an optional
 * add-channels-to-home entry and three checkboxes. Each value is read from and written to an
 * AppSettings instance created in onCreateActions. Clicks are dispatched by action id in
 * onGuidedActionClicked, and info-bar edits go through onGuidedActionEditedAndProceed. The
 * add-channels entry starts one AddChannelTask per channel without a positive id. Each task
 * creates the channel in the TV provider off the main thread, then asks the system to make it
 * browsable, with the result arriving in AppSettingsActivity.onActivityResult.
 */
package com.android.tv.torroza.ui.settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.recommendations.utils.TvProviderUtility;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.CheckAOSPDevice;

import java.util.Arrays;
import java.util.List;

public class AppSettingsFragment extends GuidedStepSupportFragment{
	
	private static final String TAG = "AppSettingsFragment";
    private static final boolean DEBUG = false;
	
	private final int ACTION_APP_SETTINGS_PIN_CHANGE = 1;
	private final int ACTION_APP_SETTINGS_INFOBAR_TIMEOUT = 2;
	private static final int ACTION_APP_SETTINGS_IDLE_TIME = 3;
	private final int ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS = 4;
	private final int ACTION_APP_SETTINGS_VIDEO_STOP = 5;
	private final int ACTION_APP_SETTINGS_VIDEO_TUTORIAL = 6;
	private final int ACTION_APP_USE_INTERNET_EPG = 7;
	private final int ACTION_APP_SETTINGS_SHOW_EVENT_TITLE = 8;
	
	/**
	 * Values are in milliseconds: 3 h is 10,800,000, 6 h is 21,600,000, and the last entry is 0.
	 * Both the list-building loop and the idle click handler index this array by option order.
	 */
	private final int[] OPTION_IDLE_TIME = {3 * 60 * 60 * 1000, 6 * 60 * 60 * 1000, 0};
	
	private AppSettings mAppSettings;
	
	/**
	 * Holds the text of the last info-bar edit. The default "5" is replaced on the first edit.
	 */
	private CharSequence infobarTimeout = "5";
	
	/**
	 * Loaded in onCreateActions and reused by the add-channels click, which relies on this list
	 * already being filled.
	 */
	private List<RecommendationChannel> userRecommendationChannels;
	
	/**
	 * Accepts one or two digits, so the range is "0" to "99". For example, "7" and "45" pass,
	 * while "", "120" and "4a" fail.
	 */
	private static boolean isTimeoutValid(CharSequence timeout) {
        return (TextUtils.isDigitsOnly(timeout) && (timeout.length() == 1 || timeout.length() == 2));
    }
	
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = AppSettingsActivity.ctx.getString(R.string.string_app_settings_preference_screen_title);
		String breadcrumb = AppSettingsActivity.ctx.getString(R.string.string_app_settings_preference_screen_breadcrumb);
		Drawable icon = ResourcesCompat.getDrawable(AppSettingsActivity.ctx.getResources(), R.drawable.ic_settings_app_settings, AppSettingsActivity.ctx.getTheme());
		return new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * All idle options share action id 3 and check set 3, so leanback keeps exactly one of them
	 * checked. The click handler tells them apart by position, not by id. An option starts checked
	 * when the stored idle timeout equals its value; for example, a stored 21,600,000 checks the 6
	 * h row.
	 */
	private void addCheckedAction(List<GuidedAction> actions, String title, String description,
            int idleTime) {
        GuidedAction action = new GuidedAction.Builder()
                .title(title).description(description).id(ACTION_APP_SETTINGS_IDLE_TIME)
                .checkSetId(idleTime).checkSetId(ACTION_APP_SETTINGS_IDLE_TIME).build();
        action.setChecked(mAppSettings.getIdleTimeout() == idleTime);
        actions.add(action);
    }
	
	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		
		// Every read and every save in this fragment goes through this instance, so the click and
		// edit handlers depend on onCreateActions having run first.
		mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
		
		// This disabled header sits at position 0, so the idle options occupy positions 1 to n.
		// The idle click handler subtracts one for this reason.
		actions.add(new GuidedAction.Builder(getContext())
				.title(getResources().getString(R.string.string_app_settings_prefs_idle_time_title))
				.multilineDescription(true)
				.infoOnly(true)
				.enabled(false)
				.build());
		
		String[] values = getContext().getResources().getStringArray(R.array.idle_time_values);
		String[] descs = getContext().getResources().getStringArray(R.array.idle_time_desc);
		
		// idle_time_values and idle_time_desc must have the same length, and neither may be longer
		// than OPTION_IDLE_TIME (three entries), or the indexing here fails.
		for (int i = 0; i < values.length; ++i) {
            addCheckedAction(actions, values[i], descs[i], OPTION_IDLE_TIME[i]);
        }
		
		actions.add(new GuidedAction.Builder(getContext())
				.id(ACTION_APP_SETTINGS_PIN_CHANGE)
				.title(AppSettingsActivity.ctx.getString(R.string.string_app_settings_prefs_change_lock_pin_1))
				.description(AppSettingsActivity.ctx.getString(R.string.string_app_settings_prefs_change_lock_pin_2))
				.hasNext(true).build());
		
		// The stored timeout is shown divided by 1000 with integer division. For example, 5000
		// shows as 5, and 5500 also shows as 5.
		String infobarSummary = String.format(getResources().getString(R.string.string_app_settings_prefs_infobar_timout_summary), mAppSettings.getInfoBarTimeout()/1000);
		
		actions.add(new GuidedAction.Builder(getContext())
		.id(ACTION_APP_SETTINGS_INFOBAR_TIMEOUT)
		.title(AppSettingsActivity.ctx.getString(R.string.string_app_settings_prefs_infobar_timout_title))
		.editTitle("" + mAppSettings.getInfoBarTimeout()/1000)
		.description(infobarSummary)
		.editInputType(InputType.TYPE_CLASS_NUMBER)
		.editable(true)
		.hasNext(true).build());
		
		userRecommendationChannels = MockDatabase.getBouquetsRecommendationChannel(getActivity());
		// isPresent stays true only if every channel has a positive id. A single id of 0 or less
		// makes the entry enabled with the add title. An empty list leaves isPresent true, so the
		// entry shows the present title and is disabled.
		boolean isPresent = true;
		for (RecommendationChannel channel : userRecommendationChannels) {
			if(channel.getChannelId() <= 0) {
				isPresent = false;
				break;
			}
		}
		
		String addChannelsTitle = (getString(R.string.string_app_settings_prefs_add_channels_to_home_title_present));
		if (!isPresent) {
			addChannelsTitle = (getString(R.string.string_app_settings_prefs_add_channels_to_home_title_add));
		}
		
		// The entry is listed only when useHomeChannelLauncher is set and the device is not
		// rooted.
		if(AppSettings.useHomeChannelLauncher && !CheckAOSPDevice.isDeviceRooted())
		{
			actions.add(new GuidedAction.Builder(getContext())
				.id(ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS)
				.title(addChannelsTitle)
				.description(getString(R.string.string_app_settings_prefs_add_channels_to_home_desc))
				.enabled(!isPresent)
				.build());
		}
		
		// For checkbox actions, leanback flips the checked state before onGuidedActionClicked
		// runs. The handlers therefore save action.isChecked() as the new value.
		actions.add(new GuidedAction.Builder(getContext())
			.id(ACTION_APP_SETTINGS_VIDEO_STOP)
			.title(getResources().getString(R.string.string_app_settings_prefs_stop_video_title))
			.description(getResources().getString(R.string.string_app_settings_prefs_stop_video_desc))
			.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
			.checked(mAppSettings.isStopVideoOnMenu())
			.enabled(true).build());
		
		actions.add(new GuidedAction.Builder(getContext())
			.id(ACTION_APP_SETTINGS_VIDEO_TUTORIAL)
			.title(getResources().getString(R.string.string_app_settings_prefs_video_tutorial_title))
			.description(getResources().getString(R.string.string_app_settings_prefs_video_tutorial_desc))
			.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
			.checked(mAppSettings.isCompletePlaybackInfo())
			.enabled(true).build());
		
		actions.add(new GuidedAction.Builder(getContext())
			.id(ACTION_APP_SETTINGS_SHOW_EVENT_TITLE)
			.title(getResources().getString(R.string.string_app_settings_prefs_show_ch_event_title))
			.description(getResources().getString(R.string.string_app_settings_prefs_show_ch_event_desc))
			.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
			.checked(mAppSettings.showEventOnChList())
			.enabled(true).build());
		
	}
	
	@Override
	public void onGuidedActionClicked(GuidedAction action) {
        	// All idle radio options arrive here with the same id 3.
        	FragmentManager parent = getFragmentManager();
        	if (action.getId() == ACTION_APP_SETTINGS_PIN_CHANGE) {
			// Pushes the PIN step into the same cardsFragment container, on top of this list.
			GuidedStepSupportFragment.add(parent, new LockPinSetupFragment(), R.id.cardsFragment);
		} else if(action.getId() == ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS) {
			// The entry is retitled and disabled before any task starts, so it cannot be clicked
			// again while channels are being added.
			findActionById(ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS).setTitle(getString(R.string.string_app_settings_prefs_add_channels_to_home_title_present));
			findActionById(ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS).setEnabled(false);
			notifyActionChanged(findActionPositionById(ACTION_APP_RECOMMENDED_FAV_BOQUET_CHANNELS));
			for (RecommendationChannel rChannel : userRecommendationChannels) {
				mockBouquetsRecommendationChannel(rChannel);
			}
		} else if(action.getId() == ACTION_APP_SETTINGS_IDLE_TIME) {
			// Subtracts one for the header at position 0. For example, clicking the second option
			// at position 2 stores OPTION_IDLE_TIME[1], which is 21,600,000.
			mAppSettings.setIdleTimeout(OPTION_IDLE_TIME[getSelectedActionPosition() - 1]);
		} else if(action.getId() == ACTION_APP_SETTINGS_VIDEO_STOP) {
			mAppSettings.setStopVideoOnMenu(action.isChecked());
			action.setChecked(action.isChecked());
			notifyActionChanged(findActionPositionById(action.getId()));
		} else if(action.getId() == ACTION_APP_SETTINGS_VIDEO_TUTORIAL) {
			mAppSettings.saveCompletePlaybackInfo(action.isChecked());
			action.setChecked(action.isChecked());
			notifyActionChanged(findActionPositionById(action.getId()));
		} else if(action.getId() == ACTION_APP_SETTINGS_SHOW_EVENT_TITLE) {
			mAppSettings.setShowEventOnChList(action.isChecked());
			action.setChecked(action.isChecked());
			notifyActionChanged(findActionPositionById(action.getId()));
		}
	}
	
	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action) {
	    // -3 matches GuidedAction.ACTION_ID_CURRENT, so focus stays on the edited field in every
	    // outcome.
	    long returnLong = -3;
        if(action.getId() == ACTION_APP_SETTINGS_INFOBAR_TIMEOUT) {
        	infobarTimeout = action.getEditTitle();
			if (isTimeoutValid(infobarTimeout)) {
				String infobarSummary = String.format(getResources().getString(R.string.string_app_settings_prefs_infobar_timout_summary), infobarTimeout.toString());
				action.setDescription(infobarSummary);
				// The entered number is stored as parsed, so "12" is passed as 12.
				mAppSettings.setInfoBarTimeout(Integer.parseInt(infobarTimeout.toString()));
			} else {
				// For invalid input, the field text is reset to the stored value divided by 1000
				// and the alternate summary is shown. The empty case and the non-empty case end
				// the same way.
				if (infobarTimeout.length() == 0) {
					action.setEditTitle(""+ mAppSettings.getInfoBarTimeout()/1000);
					action.setDescription(getResources().getString(R.string.string_app_settings_prefs_infobar_timout_summary2));
					return returnLong;
				} else {
					action.setEditTitle(""+ mAppSettings.getInfoBarTimeout()/1000);
					action.setDescription(getResources().getString(R.string.string_app_settings_prefs_infobar_timout_summary2));
				}
			}
        }
        
        
        return returnLong;
    }
	
	/**
	 * Only channels with an id of 0 or less get a task, and each one runs in its own AsyncTask.
	 */
	private void mockBouquetsRecommendationChannel(RecommendationChannel rChannel) {
		boolean channelExists = rChannel.getChannelId() > 0;
		if (!channelExists) {
			new AddChannelTask(getActivity()).execute(rChannel);
		}
		
	}
	
	/**
	 * The class is a non-static inner class so that onPostExecute can use the fragment's
	 * getActivity and promptUserToDisplayChannel.
	 */
	@SuppressLint("StaticFieldLeak")
	private class AddChannelTask extends AsyncTask<RecommendationChannel, Void, Long> {

		private final Context mContext;

		AddChannelTask(Context context) {
			mContext = context;
		}

		@Override
		protected Long doInBackground(RecommendationChannel... rChannel) {
			List<RecommendationChannel> channelsToAdd = Arrays.asList(rChannel);
			// Each execute call must pass exactly one channel; any other count returns -1 without
			// creating anything.
			if (channelsToAdd.size() != 1) {
				return -1L;
			}
			RecommendationChannel channel = channelsToAdd.get(0);
			// The provider id is set on the channel before it is saved. This ordering means the
			// saved record and the scheduled program sync both use the new id.
			long channelId = TvProviderUtility.createChannel(mContext, channel);
			channel.setChannelId(channelId);
			MockDatabase.saveRecommendationChannel(mContext, channel);
			TvProviderUtility.scheduleSyncingProgramsForChannel(mContext, channelId);
			return channelId;
		}

		@Override
		protected void onPostExecute(Long channelId) {
			super.onPostExecute(channelId);
			// If the fragment is no longer attached, no prompt is shown.
			if (getActivity() == null) {
				return;
			}
			promptUserToDisplayChannel(channelId);
		}
	}
	
	/**
	 * This has the same value as AppSettingsActivity's constant. The request is started from the
	 * host activity, so the result lands in that activity's onActivityResult.
	 */
	private final static int MAKE_BROWSABLE_REQUEST_CODE = 9001;
	
	private void promptUserToDisplayChannel(long channelId) {
		Intent makeBrowsableIntent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
		makeBrowsableIntent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);
		try {
			// If no activity handles the request, the error is only logged and no prompt appears.
			getActivity().startActivityForResult(makeBrowsableIntent, MAKE_BROWSABLE_REQUEST_CODE);
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG, "Could not start activity: " + makeBrowsableIntent.getAction(), anfe);
		}
	}
	
	/**
	 * Writes only when DEBUG is true, and DEBUG is false here.
	 */
	private void Log(String val) {
        if(DEBUG)Log.i(TAG, val);
    }

}
