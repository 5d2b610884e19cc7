/*
 * Stand-in for androidx.leanback:leanback-preference (no registry serves it), written from the app's
 * callers: only what they use. A settings host (framework android.app.Fragment, added by the
 * activities with getFragmentManager() or from a layout) that shows one preference screen at a
 * time in a child container. The subclass starts the first screen in onPreferenceStartInitialScreen()
 * and each sub-screen in onPreferenceStartScreen(), both through startPreferenceFragment(); every
 * screen after the first goes on the child back stack, and Back returns to the previous screen
 * (through the host's OnBackPressedDispatcher when it is an androidx ComponentActivity, which every
 * host in the app is). Preference screens are LeanbackPreferenceFragment, which reports its
 * navigation to this fragment; the preference work itself is done by the served
 * androidx.preference:preference library.
 */
package androidx.leanback.preference;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    private static final String STATE_CONTAINER_ID =
            "androidx.leanback.preference.LeanbackSettingsFragment.containerId";
    private static final String STATE_ROOT_STARTED =
            "androidx.leanback.preference.LeanbackSettingsFragment.rootStarted";

    /** Id of the child container; kept across recreation so restored screens find it again. */
    private int mContainerId = View.NO_ID;
    /** Whether the first screen was started; later screens go on the back stack. */
    private boolean mRootStarted;

    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            getChildFragmentManager().popBackStack();
        }
    };

    private final FragmentManager.OnBackStackChangedListener mBackStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    updateBackCallback();
                }
            };

    /** Called once, when the fragment first shows its view, to show the top-level screen. */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID);
            mRootStarted = savedInstanceState.getBoolean(STATE_ROOT_STARTED, false);
        }
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        Activity activity = getActivity();
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(mBackCallback);
        }
        updateBackCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        // the screens go into a child of the root: a host inflated from a <fragment> tag gets the
        // tag's id (NO_ID when it has none) set on its root view
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(mContainerId);
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only once: when the view or the whole fragment is recreated, the child fragment manager
        // still holds (or brings back) the screens already started.
        if (!mRootStarted) {
            onPreferenceStartInitialScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainerId);
        outState.putBoolean(STATE_ROOT_STARTED, mRootStarted);
    }

    @Override
    public void onDestroy() {
        mBackCallback.remove();
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        super.onDestroy();
    }

    /**
     * Shows the given preference screen in place of the current one. The first screen is the
     * root; each later one is added to the back stack so Back returns to the screen before it.
     */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(mContainerId, fragment);
        if (mRootStarted) {
            transaction.addToBackStack(null);
        }
        mRootStarted = true;
        transaction.commit();
    }

    private void updateBackCallback() {
        mBackCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0);
    }
}
