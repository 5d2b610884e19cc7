/*
 * Builds and binds the ImageCardViews that show movie cards in a leanback row. Each new card gets
 * a transparent background and the unfocused info-area color, and it goes back to that look
 * whenever it loses focus. Binding runs the base presenter first. Then it sets the duration as
 * content text, sets the title and padding, and loads the poster into the main image with Glide.
 */
package com.android.tv.torroza.ui.vod.tv.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ImageCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.ImageCardViewPresenter;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.utils.GlideApp;

public class VideoCardViewPresenter extends ImageCardViewPresenter {
    private final Context mContext;

    public VideoCardViewPresenter(Context context, int cardThemeResId) {
        super(context, cardThemeResId);
        this.mContext = context;
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = new ImageCardView(getContext());

        // Only focus loss is handled here. Gaining focus leaves the styling to other code and to
        // the card's own state handling.
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setImageBackground(imageCardView, R.color.transparent);
                    imageCardView.setInfoAreaBackgroundColor(
                            ResourcesCompat.getColor(
                                    getContext().getResources(), R.color.card_unfocus, null));
                }

            }
        });

        // The unfocused look is applied at creation too, so a card that has never been focused
        // already matches one that has lost focus.
        setImageBackground(imageCardView, R.color.transparent);
        imageCardView.setInfoAreaBackgroundColor(
                ResourcesCompat.getColor(
                        getContext().getResources(), R.color.card_unfocus, null));

        return imageCardView;
    }

    private void setImageBackground(ImageCardView imageCardView, int color) {
        // The id passed is a color resource, so the framework returns a drawable that paints that
        // flat color.
        final Drawable drawable = getContext().getResources().getDrawable(color);
        imageCardView.setBackgroundDrawable(drawable);
    }

    @Override
    public void onBindViewHolder(CardModel model, ImageCardView cardView) {
        super.onBindViewHolder(model, cardView);
        // The base bind runs first. This cast then requires that every model bound through this
        // presenter is a MovieCard.
        final MovieCard item = (MovieCard) model;
        cardView.setContentText(item.getDuration());
        cardView.setTitleText(item.getTitle());
        // The padding is 5 pixels on each side, not density-independent units.
        cardView.setPadding(5, 5, 5, 5);
        // fitCenter scales the poster to fit inside the image view while keeping its aspect ratio.
        GlideApp.with(getContext())
                .load(item.getPoster())
                .fitCenter()
                .into(cardView.getMainImageView());
    }
}
