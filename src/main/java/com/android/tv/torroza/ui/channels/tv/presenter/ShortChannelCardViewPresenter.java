/*
 * Presenter for the compact list form of a channel card. It creates a list-type ChannelCardView
 * whose navigation arrows are shown only while the card holds focus. Binding casts the model to
 * ChannelCard and passes it to the view to draw.
 */
package com.android.tv.torroza.ui.channels.tv.presenter;

import android.content.Context;
import android.view.View;

import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.view.ChannelCardView;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.AbstractCardPresenter;

public class ShortChannelCardViewPresenter extends AbstractCardPresenter<ChannelCardView> {

    public ShortChannelCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected ChannelCardView onCreateView() {
        final ChannelCardView imageCardView = new ChannelCardView(getContext(), ChannelCardView.TYPE_CHANNEL_LIST);
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Arrows follow focus directly, so they appear on gaining it and hide on losing
                // it.
                imageCardView.showNavArrows(hasFocus);
            }
        });
        return imageCardView;
    }
    @Override
    public void onBindViewHolder(CardModel cardModel, ChannelCardView tileView) {
        // The cast expects only ChannelCard models to reach this presenter.
        ChannelCard channelCard = (ChannelCard) cardModel;
        tileView.updateUi(channelCard);
    }
}
