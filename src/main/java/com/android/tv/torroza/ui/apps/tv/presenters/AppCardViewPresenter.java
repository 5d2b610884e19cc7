/*
 * Presents app cards as leanback image cards. The public constructor wraps the context in the card
 * theme, onCreateView builds a card whose background stays transparent, and onBindViewHolder fills
 * its image and title from an AppCard. A ready icon drawable is shown directly; otherwise Glide
 * loads the icon URL.
 */
package com.android.tv.torroza.ui.apps.tv.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.AbstractCardPresenter;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows an AppCard as an image-only card with its app name as title, styled by DefaultCardTheme
 * through a themed context.
 */
public class AppCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    /**
     * Private, so callers use the one-argument constructor, which fixes the theme.
     */
    private AppCardViewPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public AppCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {

        final ImageCardView imageCardView = new ImageCardView(getContext());

        // Both branches set the same transparent colour, so gaining or losing focus leaves the
        // background unchanged.
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setImageBackground(imageCardView, R.color.transparent);
                } else {
                    setImageBackground(imageCardView, R.color.transparent);
                }
            }
        });

        setImageBackground(imageCardView, R.color.transparent);

        return imageCardView;
    }

    private void setImageBackground(ImageCardView view, int resId) {
        // The resource is looked up through the themed context from the constructor, so
        // theme-dependent values resolve against DefaultCardTheme.
        view.setBackgroundDrawable(getContext().getResources().getDrawable(resId));
    }


    @Override
    public void onBindViewHolder(CardModel item, ImageCardView cardView) {

        // Items bound here must be AppCard; any other CardModel fails this cast with
        // ClassCastException.
        AppCard app = (AppCard) item;

        // Card Type
        cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // Raw pixel padding of 5 on every side, not dp.
        cardView.setPadding(5, 5, 5, 5 );

        // Image
        if (app.getIcon() == null) {
            // Runs only when the card has no icon drawable. The transformed image is cached on
            // disk, and a failed load shows logo_default instead.
            GlideApp.with(getContext())
                    .load(app.getIconUrl())
                    .fitCenter()
                    .error(R.drawable.logo_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(cardView.getMainImageView());
        } else {
            // A drawable on the card takes precedence, so no network load happens for it.
            cardView.getMainImageView().setImageDrawable(app.getIcon());
        }

        // Title
        cardView.setTitleText(app.getAppName());
    }
}
