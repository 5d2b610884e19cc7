/*
 * Stand-in for androidx.leanback:leanback-preference (no registry serves it), written from the app's
 * callers: only what they use. One preference screen shown inside a LeanbackSettingsFragment. The
 * served androidx.preference.PreferenceFragment does all the preference work (inflating, the list,
 * clicks, dialogs); this class hands its navigation (sub-screens, fragment preferences) to the
 * hosting settings fragment and puts the D-pad focus on the list's first item when the screen is shown.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragment;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    /** Navigation callbacks go to the hosting LeanbackSettingsFragment. */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A TV is driven by the D-pad, so an item takes focus once the screen is laid out (also when the
        // window gave it to the list itself before the items came).
        final RecyclerView list = getListView();
        if (list != null) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && list.getFocusedChild() == null) {
                        list.requestFocus();
                    }
                }
            });
        }
    }
}
