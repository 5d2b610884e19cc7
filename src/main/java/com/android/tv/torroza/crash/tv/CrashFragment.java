package com.android.tv.torroza.crash.tv;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;

import java.util.List;

/**
 * TV crash screen: tells the user the app stopped and restarts it from DongleCheckActivity, as
 * MobileCrashFragment does on a phone.
 */
public class CrashFragment extends GuidedStepSupportFragment {

    private static final int ACTION_RESTART = 1;

    /**
     * CrashActivity keeps the application theme, which has no guided-step styles.
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_GuidedStep;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.app_name),
                getString(R.string.string_app_crash_message),
                "",
                ResourcesCompat.getDrawable(getResources(), R.drawable.bootup_appicon_logo, getActivity().getTheme()));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_RESTART)
                .title(R.string.string_app_crash_confirm)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_RESTART) {
            Intent intent = new Intent(getActivity(), DongleCheckActivity.class);
            // Marks this launch as coming from the crash screen; the new task replaces the old one.
            intent.putExtra("crash", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
