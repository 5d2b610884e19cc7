/*
 * Chooses the Leanback presenter for each card from its CardModel type. A presenter is built the
 * first time a type appears and is then cached, so every later card of that type shares the same
 * instance. Items that are not CardModels are rejected with a RuntimeException. Types without
 * their own case get an ImageCardViewPresenter with its default theme.
 */
package com.android.tv.torroza.ui.presenters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.apps.tv.presenters.AppCardViewPresenter;
import com.android.tv.torroza.ui.channels.tv.presenter.ChannelCardViewPresenter;
import com.android.tv.torroza.ui.epg.presenter.EpgCardViewPresenter;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.vod.tv.presenters.VideoCardViewPresenter;

import java.util.HashMap;

/**
 * Selector of Presenters depending of CardModel
 */
public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    /**
     * Maps each card type to its presenter. getPresenter fills an entry when a type is first seen,
     * and the entry stays for this selector's lifetime.
     */
    private final HashMap<CardModel.Type,Presenter> presenters = new HashMap<>();

    /**
     * Constructor
     * @param context The current context.
     */
    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof CardModel)) {
            throw new RuntimeException(
                    String.format(
                            "The PresenterSelector only supports data items of type '%s'",
                            CardModel.class.getName()));
        }

        CardModel cardModel = (CardModel) item;
        // On a cache hit the switch is skipped, so each presenter and its themed context is built
        // only once per type.
        Presenter presenter = presenters.get(cardModel.getType());

        if (presenter == null) {
            int cardThemeResId = R.style.MovieCardSimpleTheme;
            switch (cardModel.getType()) {

                case MOVIE:
                    presenter = new VideoCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case SIDE_INFO:
                    presenter = new SideInfoCardPresenter(mContext);
                    break;
                case ICON:
                    presenter = new IconCardPresenter(mContext);
                    break;
                case ADVERT:
                    presenter = new AdvertCardPresenter(mContext);
                    break;
                // For a GRID_SQUARE card the chain picks GridCardTheme, which gives an
                // ImageCardViewPresenter styled with that theme.
                case GRID_SQUARE:

                    if (cardModel.getType() == CardModel.Type.ADVERT) {
                        cardThemeResId = R.style.AdvertCardSimpleTheme;
                    } else if (cardModel.getType() == CardModel.Type.MOVIE_COMPLETE) {
                        cardThemeResId = R.style.MovieCardCompleteTheme;
                    } else if (cardModel.getType() == CardModel.Type.SQUARE_BIG) {
                        cardThemeResId = R.style.SquareBigCardTheme;
                    } else if (cardModel.getType() == CardModel.Type.GRID_SQUARE) {
                        cardThemeResId = R.style.GridCardTheme;
                    }

                    presenter = new ImageCardViewPresenter(mContext, cardThemeResId);
                    break;
                case APPLICATION:
                    presenter = new AppCardViewPresenter(mContext);
                    break;
                case CHANNEL:
                // CHANNEL, RECENTLY and WATCHED_CH share one case, but each of these types still
                // gets its own ChannelCardViewPresenter in the cache.
                case RECENTLY:
                case WATCHED_CH:
                    presenter = new ChannelCardViewPresenter(mContext);
                    break;
                case EPG:
                    presenter = new EpgCardViewPresenter(mContext);
                    break;
                // Any other type, including MOVIE_COMPLETE and SQUARE_BIG, lands here and gets the
                // presenter themed with DefaultCardTheme.
                default:
                    presenter = new ImageCardViewPresenter(mContext);
                    break;
            }
        }
        // The put also runs on a cache hit; storing the same instance again leaves the map
        // unchanged.
        presenters.put(cardModel.getType(),presenter);
        return presenter;
    }

}
