/*
 * Icon cards reuse the image card presenter with IconCardTheme and add a focus highlight. The
 * icon_focused drawable sits behind the image and is invisible at rest. It fades in when the card
 * gains focus and fades out when focus is lost, each fade taking 200 milliseconds.
 */
package com.android.tv.torroza.ui.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import com.android.tv.torroza.R;

/**
 * Generic cards Presenter
 */
public class IconCardPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 200;

    /**
     * Constructor
     *
     */
    public IconCardPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }


    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();
        final ImageView image = imageCardView.getMainImageView();
        image.setBackgroundResource(R.drawable.icon_focused);
        // Alpha 0 hides the highlight until the first focus event.
        image.getBackground().setAlpha(0);

        // The listener captures this card's own image, so each card animates only its own
        // background.
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animateIconBackground(image.getBackground(), hasFocus);
            }
        });

        return imageCardView;

    }

    private void animateIconBackground(Drawable background, boolean hasFocus) {
        ObjectAnimator animator = null;

        if (hasFocus) {
            // Each fade starts from a fixed value, so a focus change during a running fade first
            // jumps to 0 or 255 and then animates.
            animator = ObjectAnimator.ofInt(background, "alpha", 0, 255);
            animator.setDuration(ANIMATION_DURATION);
            animator.start();
        }
        else {
            animator = ObjectAnimator.ofInt(background, "alpha", 255, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.start();
        }

    }




}
