/*
 * Presenter for the large cards in the channel grid. Each view is created as a grid-type
 * ChannelCardView with a transparent background, which is applied on creation and again on every
 * focus change. Binding casts the model to ChannelCard, adds 5 pixels of padding on each side and
 * lets the view draw the channel.
 */
package com.android.tv.torroza.ui.channels.tv.presenter;

import android.content.Context;
import android.view.View;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.view.ChannelCardView;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.AbstractCardPresenter;

public class ChannelCardViewPresenter extends AbstractCardPresenter<ChannelCardView> {
    
    public ChannelCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected ChannelCardView onCreateView() {
        final ChannelCardView imageCardView = new ChannelCardView(getContext(), ChannelCardView.TYPE_CHANNEL_GRID);
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    setImageBackground(imageCardView,R.color.transparent);
                }else {
                    setImageBackground(imageCardView,R.color.transparent);
                }
            }
        });
        setImageBackground(imageCardView,R.color.transparent);
        return imageCardView;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the presenter's
     * context.
     */
    private void setImageBackground(ChannelCardView view, int color){
        view.setBackgroundColor(getContext().getResources().getColor(color));
    }
    @Override
    public void onBindViewHolder(CardModel cardModel, ChannelCardView tileView) {
        // The cast expects only ChannelCard models to reach this presenter.
        ChannelCard channelCard = (ChannelCard) cardModel;
        tileView.setPadding(5,5,5,5);
        tileView.updateUi(channelCard);
    }
}
