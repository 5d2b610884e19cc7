/*
 * Builds a fixed settings menu as a single row of icon cards. onCreate fills it once, adding the
 * recordings and CAS cards only when the dongle session enables them. Each card carries a local
 * SETTINGS_* id that the click listener switches on to pick a screen. Screens whose result matters
 * are started through the host activity with a request code, so the result goes to the activity
 * rather than to this fragment. The rest are started with plain startActivity, and the CAS menu
 * goes through the dongle SDK. onViewCreated moves focus to the first card.
 */
package com.android.tv.torroza.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.about.tv.AboutDongleActivity;
import com.android.tv.torroza.ui.dvr.RecordedMovieListActivity;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.models.CardRow;
import com.android.tv.torroza.ui.pin.tv.PinWindowActivity;
import com.android.tv.torroza.ui.player.AutoLanguageSettingsActivity;
import com.android.tv.torroza.ui.presenters.SettingsIconPresenter;
import com.android.tv.torroza.ui.reminder.ReminderActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.List;

/**
 * TV settings hub of the main menu: one row of icon cards, each opening a settings screen.
 * Screens that answer DongleCheckActivity are started from the activity with its request codes:
 * 9 channel search, 6 about, and the PIN window with 12 (favourites and parental editor) or 13
 * (application settings); on PIN result 20 DongleCheckActivity opens the editor.
 */
public class SettingsFragment extends RowsSupportFragment {

    /**
     * Card ids stored with setId and matched in the click switch; they are a separate namespace
     * from the REQUEST_* codes, even where the numbers overlap (SETTINGS_ABOUT and
     * REQUEST_CHANNEL_SEARCH are both 9).
     */
    private static final int SETTINGS_CHANNEL_SEARCH = 1;
    private static final int SETTINGS_FAV_EDITOR = 2;
    private static final int SETTINGS_APP_SETTINGS = 3;
    private static final int SETTINGS_AUTO_LANGUAGE = 4;
    private static final int SETTINGS_REMINDER = 5;
    private static final int SETTINGS_RECORDINGS = 6;
    private static final int SETTINGS_USER_GUIDE = 7;
    private static final int SETTINGS_CAS = 8;
    private static final int SETTINGS_ABOUT = 9;

    /**
     * Passed to the activity's startActivityForResult, so they must match what the host activity's
     * onActivityResult checks.
     */
    private static final int REQUEST_CHANNEL_SEARCH = 9;
    private static final int REQUEST_ABOUT = 6;
    private static final int REQUEST_PIN_FAV_EDITOR = 12;
    private static final int REQUEST_PIN_APP_SETTINGS = 13;

    /**
     * The session flags are read only in loadRows during onCreate, so a later change to PVR or CAS
     * availability does not alter a row that is already built.
     */
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private NavigationMenuCallback navigationMenuCallback;
    private ArrayObjectAdapter mRowsAdapter;

    public SettingsFragment() {
        // Listeners go in before onCreate; the selection listener reads navigationMenuCallback
        // only when a key arrives.
        initListeners();
    }

    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);
        // Runs in onCreate because createCard calls getString, which needs the fragment attached
        // to a context.
        loadRows();
    }

    private void loadRows() {
        List<CardModel> cards = new ArrayList<>();
        cards.add(createCard(SETTINGS_CHANNEL_SEARCH, R.string.string_app_user_guide_fragment_sub_action_channel_search, "ic_settings_antenna"));
        cards.add(createCard(SETTINGS_FAV_EDITOR, R.string.string_app_menu_settings_fragment_fav_editor, "ic_settings_fav"));
        cards.add(createCard(SETTINGS_APP_SETTINGS, R.string.string_app_user_guide_fragment_sub_action_application_settings, "ic_settings_app_settings"));
        cards.add(createCard(SETTINGS_AUTO_LANGUAGE, R.string.string_app_menu_settings_fragment_auto_language, "ic_settings_language"));
        cards.add(createCard(SETTINGS_REMINDER, R.string.string_app_settings_menu_reminder_title, "ic_settings_reminder"));
        // Without PVR the recordings card is not added, so the SETTINGS_RECORDINGS case is never
        // reached. With PVR off and CAS on the row has 8 cards; with both off it has 7.
        if (mDongleSessionInfo.isEnablePVR()) {
            cards.add(createCard(SETTINGS_RECORDINGS, R.string.string_app_mainmenu_title_recordings, "ic_recordings"));
        }
        cards.add(createCard(SETTINGS_USER_GUIDE, R.string.string_app_user_guide_fragment_guide_title, "ic_settings_guide"));
        if (mDongleSessionInfo.hasCASMenu()) {
            cards.add(createCard(SETTINGS_CAS, R.string.string_app_user_guide_fragment_sub_action_cas, "ic_settings_cas"));
        }
        cards.add(createCard(SETTINGS_ABOUT, R.string.string_app_menu_settings_fragment_about, "ic_info"));

        CardRow cardRow = new CardRow();
        cardRow.setmTitle(getString(R.string.string_app_mainmenu_title_settings));
        cardRow.setmCards(cards);

        // Every card in this row uses SettingsIconPresenter directly, instead of a selector keyed
        // on card type.
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new SettingsIconPresenter(getActivity()));
        for (CardModel cardModel : cardRow.getCards()) {
            listRowAdapter.add(cardModel);
        }
        mRowsAdapter.add(new CardListRow(new HeaderItem(cardRow.getTitle()), listRowAdapter, cardRow));
    }

    /**
     * The title is resolved to a string when the card is built, so a change of app language shows
     * only after the row is rebuilt.
     */
    private CardModel createCard(int id, int titleResId, String iconName) {
        CardModel card = new CardModel();
        card.setType(CardModel.Type.ICON);
        card.setId(id);
        card.setTitle(getString(titleResId));
        // Only the drawable name is stored; the presenter resolves it later through
        // getLocalImageResourceId, which returns 0 for an unknown name.
        card.setLocalImageResource(iconName);
        return card;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selects row 0, item 0. The task runs once that item's view holder exists, which may be
        // after the first layout.
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0) {
            @Override
            public void run(Presenter.ViewHolder h) {
                super.run(h);
                if (h != null) {
                    // Focus is requested in a posted runnable, so it happens after the pending
                    // layout pass rather than in the middle of it.
                    h.view.post(h.view::requestFocus);
                }
            }
        });
    }

    private void initListeners() {
        setOnItemViewSelectedListener(SideMenuKeys.openSideMenu(() -> navigationMenuCallback));

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            CardModel card = (CardModel) item;
            // Only ids set by createCard can arrive here, because this row holds no other cards.
            switch (card.getId()) {
                case SETTINGS_CHANNEL_SEARCH:
                    getActivity().startActivityForResult(new Intent(getActivity(), ChannelSearchActivity.class), REQUEST_CHANNEL_SEARCH);
                    break;
                case SETTINGS_FAV_EDITOR:
                    // Both editor cards open the PIN window but with different request codes, and
                    // the activity uses the code to decide what to open after a correct PIN.
                    getActivity().startActivityForResult(new Intent(getActivity(), PinWindowActivity.class), REQUEST_PIN_FAV_EDITOR);
                    break;
                case SETTINGS_APP_SETTINGS:
                    getActivity().startActivityForResult(new Intent(getActivity(), PinWindowActivity.class), REQUEST_PIN_APP_SETTINGS);
                    break;
                case SETTINGS_AUTO_LANGUAGE:
                    // Plain startActivity is used here because no result is needed from these
                    // screens.
                    startActivity(new Intent(getActivity(), AutoLanguageSettingsActivity.class));
                    break;
                case SETTINGS_REMINDER:
                    startActivity(new Intent(getActivity(), ReminderActivity.class));
                    break;
                case SETTINGS_RECORDINGS:
                    startActivity(new Intent(getActivity(), RecordedMovieListActivity.class));
                    break;
                case SETTINGS_USER_GUIDE:
                    startActivity(new Intent(getActivity(), UserGuideActivity.class));
                    break;
                case SETTINGS_CAS:
                    // Opens the CAS menu through the dongle SDK singleton built on the application
                    // context; no activity is started from here.
                    TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).openCasMainMenu();
                    break;
                case SETTINGS_ABOUT:
                    getActivity().startActivityForResult(new Intent(getActivity(), AboutDongleActivity.class), REQUEST_ABOUT);
                    break;
                // Unknown ids are ignored, so the click does nothing.
                default:
                    break;
            }
        });
    }
}
