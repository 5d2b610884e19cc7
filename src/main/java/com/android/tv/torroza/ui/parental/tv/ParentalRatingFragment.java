/*
 * Presents the parental rating choice as a guided step with an undefined option plus one option
 * per age limit, each ticked when it matches the rating stored in AppSettings. Picking an option
 * clears the other options by hand, remembers the picked value and enables the OK button. OK then
 * writes that value back to AppSettings, shows a toast, sets result code 9 and finishes the
 * activity. The AppSettings instance is created in onCreateActions and reused by the OK handler.
 */
package com.android.tv.torroza.ui.parental.tv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.AppSettings;

import java.util.List;

public class ParentalRatingFragment extends GuidedStepSupportFragment {
    private static final String TAG = ParentalRatingFragment.class.getSimpleName();
    private AppSettings mAppSettings;
    /**
     * Rating values double as action ids, 2 for undefined and 4 through 18 for age limits, so a
     * clicked action's id can be stored directly as the rating.
     */
    public static final int PARENTAL_RATING_UNDEFINED = 2;
    public static final int PARENTAL_RATING_4TO18YEAR = 3;
    public static final int PARENTAL_RATING_MIN_YEAR = 4;
    public static final int PARENTAL_RATING_MAX_YEAR = 18;
    private static final int ACTION_ID_UNDEFINED = PARENTAL_RATING_UNDEFINED;
    /**
     * Id of the disabled, info-only heading row; 1 does not clash with any rating value.
     */
    private static final int ACTION_ID_MATURITY = 1;
    /**
     * Rating picked in this session; stays 0 until an option is clicked, which is also when OK
     * becomes enabled.
     */
    private int newMaturity = 0;

    public ParentalRatingFragment() {

    }

    /**
     * Each action gets a check set id equal to its own action id, so it forms a one-item group and
     * the framework does not untick the other options; onGuidedActionClicked does that.
     */
    private static void addCheckedAction(final List<GuidedAction> actions, final Context context, final String titleStr, final String descStr, final boolean isMatched, final int action_id) {
        GuidedAction action = new GuidedAction.Builder()
                .title(titleStr)
                .id(action_id)
                .description(descStr)
                .checkSetId(action_id)
                .build();
        action.setChecked(isMatched);
        actions.add(action);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title = getActivity().getString(R.string.string_app_dongle_parental_rating_title);
        final String description = getActivity().getString(R.string.string_app_dongle_parental_rating_desc);
        final Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_parental_control, getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        actions.add(
                new GuidedAction.Builder()
                        .title(getActivity().getString(R.string.string_app_dongle_parental_rating_1))
                        .description("")
                        .multilineDescription(true)
                        .infoOnly(true)
                        .enabled(false)
                        .id(ACTION_ID_MATURITY)
                        .build());
        addCheckedAction(
                actions,
                getActivity(),
                getString(R.string.string_app_dongle_parental_rating_years_2),
                null,
                PARENTAL_RATING_UNDEFINED == mAppSettings.getParentalControlRating(),
                ACTION_ID_UNDEFINED);

        // Adds fifteen options, 4 through 18, each titled with the number followed by the years
        // string.
        for (int year = PARENTAL_RATING_MIN_YEAR; year <= PARENTAL_RATING_MAX_YEAR; year++) {
            addCheckedAction(
                    actions,
                    getActivity(),
                    year + getActivity().getString(R.string.string_app_dongle_parental_rating_years),
                    null,
                    year == mAppSettings.getParentalControlRating(),
                    year);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Any click other than OK is handled as picking a rating.
        if ((int)action.getId() != GuidedAction.ACTION_ID_OK) {

            // Clears the undefined option and every age option first, since their separate check
            // sets leave earlier ticks in place.
            updateCheckbox(PARENTAL_RATING_UNDEFINED, false);
            for (int year = PARENTAL_RATING_MIN_YEAR; year <= PARENTAL_RATING_MAX_YEAR; year++) {
                updateCheckbox(year, false);
            }
            // E.g. clicking the 12 option stores 12 and leaves only that option ticked.
            newMaturity = (int) action.getId();
            updateCheckbox((int) action.getId(), true);
            updateOkButton(true);

        } else {
            // OK starts disabled and is enabled only after a pick has set newMaturity, so the
            // saved value is never the initial 0.
            mAppSettings.setParentalControlRating(newMaturity);
            Toast.makeText(getActivity(), R.string.string_app_dongle_parental_rating_msg_changes, Toast.LENGTH_SHORT).show();
            getActivity().setResult(9);
            getActivity().finishAfterTransition();
        }
    }

    /**
     * Finds the option by id, sets its tick and notifies its position so the row redraws.
     */
    private void updateCheckbox(int actionId, boolean checked) {
        GuidedAction action = findActionById(actionId);
        action.setChecked(checked);
        notifyActionChanged(findActionPositionById(actionId));
    }

    private void updateOkButton(boolean enabled) {
        findButtonActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
        notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_OK));
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(GuidedAction.ACTION_ID_OK)
                .build());
        // OK is the last button added, so this keeps it disabled until an option is picked.
        actions.get(actions.size() - 1).setEnabled(false);
    }
}
