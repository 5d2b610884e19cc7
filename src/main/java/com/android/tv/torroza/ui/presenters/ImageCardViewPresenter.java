/*
 * Creates plain Leanback ImageCardViews under a themed context and binds a model's title,
 * description and optional local drawable into them. Subclasses such as the icon presenter extend
 * onCreateView to add their own behavior.
 */
package com.android.tv.torroza.ui.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.utils.ResourceIdCache;
import com.bumptech.glide.Glide;

/**
 * Generic cards Presenter
 */
public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    /**
     * Constructor
     * @param context card context
     * @param cardThemeResId themed resource if to use to configure ImageCardView
     */
    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        // Wrapping the context applies the card theme, so every ImageCardView built from
        // getContext() takes its styling from that theme.
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    /**
     * Constructor
     * @param context card context
     */
    public ImageCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {

        ImageCardView imageCardView = new ImageCardView(getContext());

        return imageCardView;

    }

    @Override
    public void onBindViewHolder(CardModel cardModel, ImageCardView cardView) {
        // Set content
        cardView.setTag(cardModel);
        // Title and description come straight from the model; the model itself was stored as the
        // view's tag just above.
        cardView.setTitleText(cardModel.getTitle());
        cardView.setContentText(cardModel.getDescription());

        // Set image
        if (cardModel.getLocalImageResourceName() != null) {
            // The name is turned into a drawable id through the ResourceIdCache obtained with the
            // application instance, and Glide then decodes it as a bitmap into the main image;
            // with no name, the image view is left unchanged.
            ResourceIdCache resourceIdCache = ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance);
            int resId = resourceIdCache.getResourceId(cardModel.getLocalImageResourceName(), "drawable");
            Glide.with(getContext())
                    .asBitmap()
                    .load(resId)
                    .into(cardView.getMainImageView());
        }
    }
}
