package com.android.tv.torroza.ui.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.android.tv.torroza.ui.models.CardModel;

/**
 * Generic cards Presenter
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    /**
     * Constructor
     *
     * @param context application context to use
     */
    protected AbstractCardPresenter(Context context) {
        mContext = context;
    }

    /**
     * Get the context
     * @return context
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Create cards view depending on view type item
     * @return card view corresponding to the view type
     */
    protected abstract T onCreateView();

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();

        // Runs before every card is created and mutates the parent's layout params, not the
        // card's, widening the parent to MATCH_PARENT.
        ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
        parentParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        parent.setLayoutParams(parentParams);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Unchecked casts: the view must be the T built by onCreateView and the item must be a
        // CardModel, or a ClassCastException is thrown.
        T cardView = (T) viewHolder.view;

        CardModel cardModel = (CardModel) item;

        onBindViewHolder(cardModel, cardView);
    }

    /**
     * Final, so subclasses cannot override unbinding; it delegates to a private no-op and the card
     * keeps its bound content.
     */
    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        T cardView = (T) viewHolder.view;
        onUnbindViewHolder(cardView);
    }

    /**
     * Bind data to the view
     * @param cardModel data on card
     * @param cardView card's view to fill
     */
    protected abstract void onBindViewHolder(CardModel cardModel, T cardView);

    private void onUnbindViewHolder(T cardView) {}


}
