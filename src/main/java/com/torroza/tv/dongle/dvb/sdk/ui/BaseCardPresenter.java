/*
 * Leanback presenter base for the CAS screens' cards: a subclass supplies createCardView() to make
 * a card and bindCard() to fill it with a CardModel, while this class wraps each card in a
 * ViewHolder.
 */
package com.torroza.tv.dongle.dvb.sdk.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context context;

    public BaseCardPresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return this.context;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T baseCardView = createCardView();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the parent row, not the card, is widened
        // to fill its own parent each time a holder is created.
        layoutParams.width = -1;
        parent.setLayoutParams(layoutParams);
        return new Presenter.ViewHolder(baseCardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not a CardModel throws ClassCastException here.
        bindCard((CardModel) item, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        BaseCardView cardView = (BaseCardView) viewHolder.view;
    }

    protected abstract void bindCard(CardModel cardModel, T baseCardView);

    protected abstract T createCardView();
}
