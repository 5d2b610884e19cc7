/*
 * Builds side-info cards for movie items: a BaseCardView holding the side_info_card layout, with a
 * background that switches between the focus and unfocus colors. Its poster, title, description
 * and genre are filled from a MovieCard. onCreateView sets up the view and its focus handling once
 * per card, while onBindViewHolder runs for each item and expects a MovieCard.
 */
package com.android.tv.torroza.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.BaseCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Generic cards Presenter
 */
public class SideInfoCardPresenter extends AbstractCardPresenter<BaseCardView> {
    /**
     * Constructor
     *
     * @param context application context to use
     */
    public SideInfoCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView onCreateView() {
        final BaseCardView cardView = new BaseCardView(getContext(), null, R.style.SideInfoCardStyle);
        // Focusable so D-pad navigation can land on the card and trigger the focus listener.
        cardView.setFocusable(true);

        // The layout is inflated with a null root, so its root layout parameters are not applied
        // before it is added to the card.
        cardView.addView(LayoutInflater.from(getContext()).inflate(R.layout.side_info_card, null));

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setImageBackground(cardView, R.color.card_focus);

                } else {
                    setImageBackground(cardView, R.color.card_unfocus);
                }
            }
        });

        // Sets the unfocused color up front, because the listener only fires once focus changes.
        setImageBackground(cardView, R.color.card_unfocus);
        return cardView;

    }

    private void setImageBackground(BaseCardView v, int imageResourceId) {
        // ResourcesCompat resolves the color drawable against the context's current theme.
        v.setBackgroundDrawable(ResourcesCompat.getDrawable(
                getContext().getResources(),
                imageResourceId,
                getContext().getTheme())
        );
    }

    @Override
    public void onBindViewHolder(CardModel cardModel, BaseCardView cardView) {
        // The cast throws ClassCastException if the model is not a MovieCard.
        MovieCard movieCard = (MovieCard)cardModel;

        ImageView imageView = (ImageView) cardView.findViewById(R.id.main_image);

        if (movieCard.getPoster() != null) {
            // getDimension returns pixels as a float and the cast truncates it, so 180.6 becomes
            // 180. Glide resizes the poster to these bounds, and DiskCacheStrategy.ALL keeps both
            // the source and the resized result on disk.
            int width = (int) getContext().getResources().getDimension(R.dimen.sidetext_image_card_width);
            int height = (int) getContext().getResources().getDimension(R.dimen.sidetext_image_card_height);

            RequestOptions options = new RequestOptions()
                    .override(width,height);
            Glide.with(getContext())
                    .asBitmap()
                    .load(movieCard.getPoster())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(options)
                    .into(imageView);
        }

        TextView textView = (TextView) cardView.findViewById(R.id.primary_text);
        textView.setText(movieCard.getTitle());

        TextView descriptionTextView = (TextView) cardView.findViewById(R.id.secondary_text);
        descriptionTextView.setText(movieCard.getDescription());

        TextView extraTextView = (TextView) cardView.findViewById(R.id.extra_text);
        // The genre is shown after a fixed English label prefix.
        extraTextView.setText("Genre : " + movieCard.getGenre());


    }
}
