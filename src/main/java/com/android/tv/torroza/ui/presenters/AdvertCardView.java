/*
 * Card view for adverts that inflates the advert_card layout into itself when built, then shows a
 * model's title and local image through updateUi.
 */
package com.android.tv.torroza.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.models.CardModel;
import com.bumptech.glide.Glide;

public class AdvertCardView extends BaseCardView {

    public AdvertCardView(Context context) {
        super(context, null, R.style.CharacterCardStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as root attaches the layout's views to it, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.advert_card, this);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ImageView mainView = (ImageView) findViewById(R.id.main_image);
                View contentRoot = findViewById(R.id.container);

            }
        });
        // Focusable so D-pad navigation can select the card.
        setFocusable(true);
    }

    public void updateUi(CardModel cardModel, AdvertCardView cardView) {
        TextView primaryTextView = (TextView) findViewById(R.id.primary_text);
        ImageView imageView = (ImageView) findViewById(R.id.main_image);


        primaryTextView.setText(cardModel.getTitle());

        // With no local image name the image view is left as it is; otherwise the model's resource
        // id is loaded by Glide as a bitmap into main_image.
        if (cardModel.getLocalImageResourceName() != null) {
            int resId = cardModel.getLocalImageResourceId(getContext());
            Glide.with(getContext())
                    .asBitmap()
                    .load(resId)
                    .into(imageView);

        }
    }
}
