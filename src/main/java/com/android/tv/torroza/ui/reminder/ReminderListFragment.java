/*
 * Shows stored reminders as a leanback guided-step list. Each reminder becomes a main action
 * titled by channel name and described by programme title. Its two sub-actions are a time, type
 * and status summary and a remove entry. The list is rebuilt from
 * ChannelsAndProgramsDBHandler.getAllReminder() when the view is created and again after each
 * removal. The static reminderList keeps the latest query result, so a remove entry's id can be
 * used as an index into it. Text and the guidance icon are loaded through ReminderActivity.ctx, so
 * the host activity must have set it first.
 */
package com.android.tv.torroza.ui.reminder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ReminderListFragment extends GuidedStepSupportFragment {

	private final boolean DEBUG = false;
	private final String TAG = ReminderListFragment.class.getSimpleName();
	/**
	 * Static, so every instance of this fragment shares it; both updateActionList and
	 * onSubGuidedActionClicked overwrite it with a fresh query result.
	 */
	private static ArrayList<EPGEvent> reminderList = new ArrayList<EPGEvent>();
	private ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
	private List<GuidedAction> guidedActions = new ArrayList<>();

	@NonNull
	@Override
	public Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {
        String title = ReminderActivity.ctx.getString(R.string.string_app_settings_menu_reminder_title);
        String description = ReminderActivity.ctx.getString(R.string.strings_app_settings_menu_reminder_description);

		Drawable drawable = ContextCompat.getDrawable(ReminderActivity.ctx, R.drawable.ic_settings_reminder);
		return new Guidance(title, description, null, drawable);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setActions(updateActionList());
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		super.onGuidedActionClicked(action);
	}

	@Override
	public boolean onSubGuidedActionClicked(GuidedAction action) {
		// The reminders are queried again so that the clicked id is resolved as an index against
		// the current query result.
		channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
		reminderList.clear();
		reminderList = channelsAndProgramsDBHandler.getAllReminder();
		// Id -1 marks the summary sub-action, so only a remove entry deletes. For example, the
		// remove entry under the third reminder has id 2 and deletes the reminder at
		// reminderList.get(2). Math.toIntExact throws ArithmeticException for an id outside the
		// int range.
		if (action.getId() != -1) {
			channelsAndProgramsDBHandler.deleteReminder(reminderList.get(Math.toIntExact(action.getId())).getEventId());
			setActions(updateActionList());
			notifyActionChanged(Math.toIntExact(action.getId()));
		}
		return super.onSubGuidedActionClicked(action);
	}

	private List<GuidedAction> updateActionList() {
		guidedActions = new ArrayList<>();
		reminderList = channelsAndProgramsDBHandler.getAllReminder();
		// With no reminders, a single placeholder action with id 1 and no sub-actions is shown.
		if (reminderList.size() == 0) {
			GuidedAction guidedAction = new GuidedAction.Builder(getContext()).id(1).title(R.string.strings_app_settings_menu_reminder_title_no_reminder).build();
			guidedActions.add(guidedAction);
		} else {
			for (int i = 0; i < reminderList.size(); i++) {
				List<GuidedAction> subAction = new ArrayList<>();
				// The start shows only hour and minute, and the end adds year-month-day, so a
				// title reads as start, end, then the end date.
				String _title = TimeUtils.utcMillisToLocalString("HH:mm", reminderList.get(i).getStartTimeUtcMillis()) + " - " + TimeUtils.utcMillisToLocalString("HH:mm - yyyy-MM-dd", reminderList.get(i).getEndTimeUtcMillis());
				// The type text depends on isRecordTimer and the status text on isTimerStatusPass
				// through reminderStatus. The "Type: " prefix is built into the format string.
				String _desc = String.format("Type: %s ", reminderList.get(i).isRecordTimer() ? ReminderActivity.ctx.getString(R.string.string_app_recording) : ReminderActivity.ctx.getString(R.string.string_app_epg_grid_context_button_4)) + "\n" + ReminderActivity.ctx.getString(R.string.string_app_status) + reminderStatus(reminderList.get(i).isTimerStatusPass());
				// Id -1 keeps this summary row from triggering a delete in
				// onSubGuidedActionClicked.
				GuidedAction guidedAction1 = new GuidedAction.Builder().id(-1).title(_title).description(_desc).build();
				subAction.add(guidedAction1);

				// The id is the loop index i, which onSubGuidedActionClicked later uses to pick
				// the reminder to delete.
				GuidedAction guidedAction2 = new GuidedAction.Builder().id(i).title(ReminderActivity.ctx.getString(R.string.string_app_settings_menu_reminder_detail_title_remove)).description(ReminderActivity.ctx.getString(R.string.string_app_settings_menu_reminder_detail_desc)).enabled(true).build();
				subAction.add(guidedAction2);

				GuidedAction mainAction = new GuidedAction.Builder(getContext()).title(reminderList.get(i).getChannelName()).description(reminderList.get(i).getTitle()).subActions(subAction).build();
				guidedActions.add(mainAction);
			}
		}
		return guidedActions;
	}

	/**
	 * Returns fixed English text rather than a string resource.
	 */
	private String reminderStatus(boolean isPast) {
		if (isPast)
			return "Passed Event";
		return "Future Event";
	}

	/**
	 * Writes to logcat only when DEBUG is true.
	 */
	private void Log(String msg) {
		if (DEBUG)
			android.util.Log.d(TAG, msg);
	}

}
