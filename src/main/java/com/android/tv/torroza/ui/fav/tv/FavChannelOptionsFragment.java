/*
 * Shows a leanback row menu for managing favourite groups and parental locks: a fixed row of
 * action cards (create group, lock all, unlock all, rating) and, when the database returns any
 * groups, a second row with one card per favourite group. Each onResume discards the row adapter
 * and rebuilds both rows from ChannelsAndProgramsDBHandler, so changes made in the activities this
 * screen launches show up on return. Clicks are dispatched by card id: action ids start activities
 * or run a bulk lock or unlock on a single background thread behind a non-cancelable dialog, and
 * group cards open the group editor with the group name as an extra. The card list, the group list
 * and the row adapter are static, so every instance shares them.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.models.CardRow;
import com.android.tv.torroza.ui.parental.tv.ParentalRatingActivity;
import com.android.tv.torroza.ui.presenters.SettingsIconPresenter;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavChannelOptionsFragment extends RowsSupportFragment {
    private static final String TAG = FavChannelOptionsFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Card ids drive the click switch; group cards take ids from CREATE_FAV_GROUP + 2 upward, so
     * they never equal these values.
     */
    public static final int ACTION_LOCK_ALL = 1;
    public static final int ACTION_UNLOCK_ALL = 2;
    public static final int ACTION_RATING = 3;
    public static final int CREATE_FAV_GROUP = 200;

    /**
     * Filled by loadData only while the group row is being built, then emptied again.
     */
    private static final ArrayList<CardModel> favCards = new ArrayList<>();
    private static ArrayObjectAdapter mRowsAdapter;
    /**
     * A single worker thread, so repeated lock or unlock taps run one after another; it is shut
     * down in onDestroy.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so work posted here runs on the UI thread; it is used to dismiss
     * the progress dialog from the worker.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private final ChannelListManager mChannelListManager;

    private static ArrayList<String> favGroups = new ArrayList<>();

    public FavChannelOptionsFragment() {
        mChannelListManager = ChannelListManager.getInstance();
        // Creates mRowsAdapter up front because onResume calls clearAdapter first, which
        // dereferences the field before setupAdapter runs again.
        setupAdapter();
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The cast holds because createCardRow only ever adds CardModel items to the rows.
                CardModel cardModel = (CardModel) item;

                switch (cardModel.getId()) {
                    case ACTION_LOCK_ALL:
                        // The action string is matched literally in loadChannelListHandler; any
                        // other value would show the dialog but change no channel.
                        loadChannelListHandler("ADD");
                        break;
                    case ACTION_UNLOCK_ALL:
                        loadChannelListHandler("REMOVE");
                        break;
                    case ACTION_RATING:
                        Intent intent = new Intent(getActivity(), ParentalRatingActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case CREATE_FAV_GROUP:
                        Intent Fav_group_intend = new Intent(getActivity(), CreateFavGroupActivity.class);
                        startActivity(Fav_group_intend);
                        break;
                    default:
                        // Any id not matched above, including group cards (202 and up), opens the
                        // group editor with the card title as the group name.
                        if (!(cardModel.getId() == CREATE_FAV_GROUP) && !(cardModel.getId() == CREATE_FAV_GROUP + 1)) {
                            Intent intent_fav_group_editor = new Intent(getActivity(), FavGroupEditorActivity.class);
                            intent_fav_group_editor.putExtra("Group_Name", cardModel.getTitle());
                            startActivity(intent_fav_group_editor);
                        }

                }
            }
        });
    }

    /**
     * Load the category and Fav Groups to the Fragment
     */

    private void loadData() {
        clearLists();
        // The database read runs before the isAdded check; the check guards the getString calls
        // below, which throw when the fragment is not attached.
        favGroups = ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup();
        if (!isAdded()) {
            return;
        }

        CardModel create_fav_group = new CardModel();
        create_fav_group.setType(CardModel.Type.ICON);
        create_fav_group.setTitle(ChListEditorActivity.faveditorCtx.getString(R.string.string_app_fav_channel_options_frag_title_create_new_fav_group));
        create_fav_group.setLocalImageResource("ic_settings_fav");
        create_fav_group.setId(CREATE_FAV_GROUP);

        CardModel lockAllCard = new CardModel();
        lockAllCard.setType(CardModel.Type.ICON);
        lockAllCard.setTitle(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_lockall));
        lockAllCard.setLocalImageResource("ic_infobar_lock");
        lockAllCard.setId(ACTION_LOCK_ALL);

        CardModel unlockAllCard = new CardModel();
        unlockAllCard.setType(CardModel.Type.ICON);
        unlockAllCard.setTitle(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_unlockall));
        unlockAllCard.setLocalImageResource("ic_infobar_white_lock");
        unlockAllCard.setId(ACTION_UNLOCK_ALL);

        CardModel ratingCard = new CardModel();
        ratingCard.setType(CardModel.Type.ICON);
        ratingCard.setTitle(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_rating));
        ratingCard.setLocalImageResource("ic_settings_parental_control");
        ratingCard.setId(ACTION_RATING);

        CardRow cardRow = new CardRow();
        // The order of this list is the left-to-right order of the menu row.
        cardRow.setmCards(Arrays.asList(create_fav_group, lockAllCard, unlockAllCard, ratingCard));

        mRowsAdapter.add(createCardRow(cardRow, ChListEditorActivity.faveditorCtx.getString(R.string.string_app_fav_channel_options_frag_title_menu)));

        // With no groups, only the menu row is added and no group header appears.
        if (!favGroups.isEmpty()) {
            for (int i = 0; i < favGroups.size(); i++) {
                CardModel fav_group = new CardModel();
                fav_group.setType(CardModel.Type.ICON);
                fav_group.setTitle(favGroups.get(i));
                fav_group.setLocalImageResource("ic_settings_fav");
                // The id is the group's position in favGroups offset past the action ids, so it
                // shifts whenever groups are added or removed.
                fav_group.setId(CREATE_FAV_GROUP + 2 + i);
                favCards.add(fav_group);
            }

            CardRow cardFavGroup = new CardRow();
            cardFavGroup.setmCards(favCards);
            mRowsAdapter.add(createCardRow(cardFavGroup, ChListEditorActivity.faveditorCtx.getString(R.string.string_app_fav_channel_options_frag_title_my_fav_group)));
            // createCardRow has already copied each card into the row's own adapter, so clearing
            // favCards here does not empty the visible row.
            clearLists();
        }

        // Tells the hosting fragment the rows are ready; this runs whether or not the group row
        // was added.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    /**
     * Copies the cards into a fresh adapter drawn with SettingsIconPresenter and wraps it in a
     * CardListRow under a header with the given title.
     */
    private ListRow createCardRow(CardRow cardRow, String s) {
        SettingsIconPresenter iconPresenter = new SettingsIconPresenter(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(iconPresenter);
        for (CardModel cardModel : cardRow.getCards()) {
            listRowAdapter.add(cardModel);
        }
        HeaderItem headerItem = new HeaderItem(s);
        CardListRow listRow = new CardListRow(headerItem, listRowAdapter, cardRow);
        return listRow;
    }

    private void Log(String s) {
    }

    @Override
    public void onResume() {
        // Clearing lists, then the adapter, then building a new one before loading keeps duplicate
        // rows from piling up across resumes.
        clearLists();
        clearAdapter();
        setupAdapter();
        loadData();
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already queued lock or unlock run finish, so it still posts its dialog
        // dismiss.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    /***
     * Clears the arrayLists
     */
    private void clearLists() {
        favCards.clear();
        favGroups.clear();

    }

    /***
     * Creates the row adapter
     */
    private void setupAdapter() {
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mRowsAdapter);
    }

    /***
     * Clear the ListAdapter
     */
    private void clearAdapter() {
        mRowsAdapter.clear();
        mRowsAdapter = null;
    }


    /**
     * Blocks input with a non-cancelable dialog while every "TV" channel is added to or removed
     * from parental control on bgExecutor; the dialog closes only when the loop ends.
     */
    private void loadChannelListHandler(String action) {
        AlertDialog pinDialog = new AlertDialog.Builder(getActivity(), R.style.CreTVDialogTheme).create();
        pinDialog.setMessage(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_dialog));
        pinDialog.setCancelable(false);
        pinDialog.show();
        bgExecutor.execute(() -> {
            final List<ChannelCard> channels = mChannelListManager.getChannelListFromDatabase("TV");
            for (ChannelCard channel : channels) {
                if (action.equals("ADD")) {
                    mChannelListManager.addChannelToParentalControl(channel.getsId(), channel.getTpId());
                } else if (action.equals("REMOVE")) {
                    mChannelListManager.removeChannelFromParentalControl(channel.getsId(), channel.getTpId());
                }
                // Runs inside the loop, once per channel after its change; for 50 channels it is
                // called 50 times.
                ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
            }
            // The dialog was created on the UI thread and must be dismissed there, hence the post
            // through bgHandler.
            bgHandler.post(() -> pinDialog.dismiss());
        });
    }

}
