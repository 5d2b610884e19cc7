/*
 * Supplies FavChannelCardView cards to the shared card presenter: onCreateView builds a fresh
 * card, and onBindViewHolder fills it from the bound model.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.content.Context;

import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.AbstractCardPresenter;

public class FavChannelCardViewPresenter extends AbstractCardPresenter<FavChannelCardView> {
    public FavChannelCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected FavChannelCardView onCreateView() {
        return new FavChannelCardView(getContext());
    }

    @Override
    public void onBindViewHolder(CardModel model, FavChannelCardView view) {
        // The cast throws ClassCastException for any model that is not a ChannelCard.
        view.updateUi((ChannelCard) model);
    }

}
