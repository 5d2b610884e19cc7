/*
 * Builds and fills advert cards: onCreateView makes an AdvertCardView with a transparent
 * background that focus changes keep transparent, and onBindViewHolder hands the model to the
 * view's updateUi and then pads the card.
 */
package com.android.tv.torroza.ui.presenters;

import android.content.Context;
import android.view.View;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.models.CardModel;

public class AdvertCardPresenter extends AbstractCardPresenter<AdvertCardView> {
    public AdvertCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdvertCardView onCreateView() {
        final AdvertCardView imageCardView = new AdvertCardView(getContext());
        // Both branches apply the same transparent color, so gaining or losing focus leaves the
        // background as it was.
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

    private void setImageBackground(AdvertCardView v, int imageResourceId) {
        v.setBackgroundDrawable(getContext().getResources().getDrawable(imageResourceId));
    }

    @Override
    public void onBindViewHolder(CardModel cardModel, AdvertCardView cardView) {
        cardView.updateUi(cardModel, cardView);
        // Padding is in pixels: 5 on the left and right, none on top and bottom, and it is
        // reapplied on every bind.
        cardView.setPadding(5, 0, 5, 0);

    }


}
