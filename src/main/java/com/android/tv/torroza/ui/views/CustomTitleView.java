/*
 * Supplies a Leanback title area that Leanback drives through the TitleViewAdapter returned by
 * getTitleViewAdapter. The constructor inflates the layout into this view and looks up the title
 * text, clock, logo and search orb. The adapter forwards title and badge calls to the private
 * setters, which switch between showing title plus clock and showing the logo, so whichever call
 * comes last decides what is visible. The search orb is shown at construction and again on every
 * visibility update, and search clicks go straight to it.
 */
package com.android.tv.torroza.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.android.tv.torroza.R;

/**
 * Custom title view showing a title, a clock, a logo and a search orb.
 */
public class CustomTitleView extends RelativeLayout implements TitleViewAdapter.Provider {
    private static final String TAG = "CustomTitleView";

    private final TextView mTitleView;
    private final View mAnalogClockView;
    private final View mSearchOrbView;
    private final ImageView mLogoImageView;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this view as the root attaches the layout's children to this RelativeLayout,
     * so the lookups below find them among this view's own children.
     */
    public CustomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.view_custom_titleview, this);

        mTitleView = root.findViewById(R.id.title_tv);
        mAnalogClockView = root.findViewById(R.id.clock);
        mSearchOrbView = root.findViewById(R.id.search_orb);
        mLogoImageView = root.findViewById(R.id.logo);
        mSearchOrbView.setVisibility(View.VISIBLE);
    }

    /**
     * Field initializers run before the constructor body, but these methods only read the view
     * fields when Leanback calls them later, after construction has assigned them.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {

        @Override
        public View getSearchAffordanceView() {
            // Leanback treats the orb as the search button, and it gets the listener passed to
            // setOnSearchClickedListener.
            return mSearchOrbView;
        }

        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setTitle(titleText);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            CustomTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void setOnSearchClickedListener(OnClickListener listener) {
            mSearchOrbView.setOnClickListener(listener);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            // The search orb stays visible whatever the flags say.
            mSearchOrbView.setVisibility(View.VISIBLE);
        }

        private void updateBadgeVisibility(boolean show) {
            if (show) {
                mAnalogClockView.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mAnalogClockView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * A null title only shows the logo; the title and clock keep whatever visibility they already
     * had, so after an earlier non-null title all three can be visible together.
     */
    private void setTitle(CharSequence titleText) {
        if (titleText != null) {
            // Show title view if title text is not null
            mTitleView.setText(titleText);
            mTitleView.setVisibility(View.VISIBLE);
            mAnalogClockView.setVisibility(View.VISIBLE);
            mLogoImageView.setVisibility(View.GONE);
        } else {
            mLogoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only null versus non-null matters here: the drawable is not applied to the logo view, which
     * keeps the image from its layout.
     */
    private void setBadgeDrawable(Drawable drawable) {
        if (drawable != null) {
            // Show logo view when set
            mTitleView.setVisibility(View.GONE);
            mAnalogClockView.setVisibility(View.GONE);
            mLogoImageView.setVisibility(View.VISIBLE);
        } else {
            // Show title view otherwise
            mTitleView.setVisibility(View.VISIBLE);
            mAnalogClockView.setVisibility(View.VISIBLE);
            mLogoImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }
}
