/*
 * Runs a four-page leanback onboarding flow in which each page pairs a title and description
 * string with a frame animation shown in an ImageView. The three arrays are indexed by the same
 * page number, and getPageCount takes its count from pageTitles alone. The enter animation shows
 * page 0, and each page change fades the image out, swaps in the next animation and fades it back
 * in. Finishing saves the completed welcome in AppSettings and closes the host activity with
 * result code 9.
 */
package com.android.tv.torroza;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.OnboardingSupportFragment;

import com.android.tv.torroza.utils.AppSettings;

import java.util.ArrayList;

/**
 * Shows a welcome screen for the app.
 */
public class WelcomeFragment extends OnboardingSupportFragment {

    /**
     * Each fade lasts 500 ms, so a full page change takes about one second.
     */
    private static final long ANIMATION_DURATION = 500;
    private static final int[] pageTitles = {
            R.string.string_fragment_welcome_title_step2,
            R.string.string_fragment_welcome_title_step3,
            R.string.string_fragment_welcome_title_step4,
            R.string.string_fragment_welcome_title_step5,
    };
    private static final int[] pageDescriptions = {
            R.string.string_fragment_welcome_desc_step2,
            R.string.string_fragment_welcome_desc_step3,
            R.string.string_fragment_welcome_desc_step4,
            R.string.string_fragment_welcome_desc_step5
    };
    private ImageView mContentView;
    /**
     * Every entry must be an AnimationDrawable, because the code casts the loaded drawable before
     * starting it, and a different drawable type would throw ClassCastException.
     */
    private final int[] pageImages = {
            R.drawable.atv_animation_channel_change,
            R.drawable.atv_animation_epg,
            R.drawable.atv_animation_short_channel,
            R.drawable.atv_animation_player_menu
    };
    /**
     * Keeps the running animation so the next page change can end it before building a new one.
     */
    private Animator mContentAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLogoResourceId(R.drawable.bootup_appicon_logo);
        setTitleViewTextColor(getResources().getColor(R.color.menu_text));
        setDescriptionViewTextColor(getResources().getColor(R.color.menu_text));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFinishFragment() {
        super.onFinishFragment();
        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        appSettings.saveCompleteWelcome(true);
        // Result code 9 reaches the caller's onActivityResult, which is how it learns that
        // onboarding finished.
        getActivity().setResult(9);
        getActivity().finish();
    }

    @Override
    protected int getPageCount() {
        // pageDescriptions and pageImages must have at least this many entries, or a page index
        // will run past their ends.
        return pageTitles.length;
    }

    @Override
    protected String getPageTitle(int pageIndex) {
        return getString(pageTitles[pageIndex]);
    }

    @Override
    protected String getPageDescription(int pageIndex) {
        return getString(pageDescriptions[pageIndex]);
    }

    @Override
    protected View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        View view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.right_mainmenu_background));
        return view;
    }

    @Override
    protected View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the onboarding screen with no foreground layer.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mContentView = new ImageView(getActivity());
        mContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The 32 is in raw pixels, not dp, so the spacing looks different at different screen
        // densities.
        mContentView.setPadding(0, 32, 0, 32);
        return mContentView;
    }

    @Override
    protected void onPageChanged(final int newPage, int previousPage) {
        // end() jumps the previous set to its final state and runs its end listeners, so a quick
        // second page change still swaps the image before the new fade starts.
        if (mContentAnimator != null) {
            mContentAnimator.end();
        }
        ArrayList<Animator> animators = new ArrayList<>();
        Animator fadeOutAnimator = createFadeOutAnimator(mContentView);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The image is swapped when fade-out ends, while alpha is 0, so the change is not
                // seen. newPage is captured final so the listener loads that page's drawable.
                mContentView.setImageDrawable(ResourcesCompat.getDrawable
                        (getResources(), pageImages[newPage], getActivity().getTheme()));
                ((AnimationDrawable) mContentView.getDrawable()).start();
            }
        });
        animators.add(fadeOutAnimator);

        Animator fadeInAnimator = createFadeInAnimator(mContentView);
        animators.add(fadeInAnimator);
        AnimatorSet set = new AnimatorSet();
        // Runs one after the other: fade out for 500 ms, then fade in for 500 ms.
        set.playSequentially(animators);
        mContentAnimator = set;
        mContentAnimator.start();
    }

    @Override
    protected Animator onCreateEnterAnimation() {
        // Relies on mContentView having been created in onCreateContentView, and shows page 0
        // before it fades in from alpha 0.
        mContentView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pageImages[0], getActivity().getTheme()));
        ((AnimationDrawable) mContentView.getDrawable()).start();
        mContentAnimator = createFadeInAnimator(mContentView);
        return mContentAnimator;
    }

    private Animator createFadeInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(0);
        return animator;
    }

    private Animator createFadeOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(0);
        return animator;
    }
}
