/*
 * Card presenter for programme guide events: it creates an EpgCardView for each card, and on bind
 * it passes the card model, cast to EPGEvent, to the view to fill in.
 */
package com.android.tv.torroza.ui.epg.presenter;

import android.content.Context;

import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.view.EpgCardView;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.AbstractCardPresenter;

public class EpgCardViewPresenter extends AbstractCardPresenter<EpgCardView> {
    public EpgCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected EpgCardView onCreateView() {
        return new EpgCardView(getContext());
    }

    @Override
    public void onBindViewHolder(CardModel cardModel, EpgCardView view) {
        // The cast expects every model bound through this presenter to be an EPGEvent; any other
        // CardModel throws ClassCastException.
        EPGEvent epgEvent = (EPGEvent) cardModel;
        view.updateUi(epgEvent);
    }
}
