/*
 * Grid of channel cards of one type, chosen by the chType string ("TV" or "RADIO" when created by
 * the editor's page factory). Clicking a card opens an action menu: toggle parental control,
 * remove the channel, or add it to or remove it from a favourite group. The list is reloaded on
 * each onResume and after each change that succeeds. The single worker thread reads the channels
 * and runs the channel DB operations, then the main-looper handler fills the adapter and closes
 * the wait dialog. chType is kept across recreation through the saved instance state.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.model.ChannelRow;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChListEditorGridFragment extends GridFragment {
    private final static boolean DEBUG = false;
    private static final String TAG = "ChListEditorGridFragment";

    private ChannelListManager mChannelListManager;

    private ArrayObjectAdapter mAdapter;
    private String chType;

    /**
     * Replaced as a whole by each background load; it is read only through cardRow, after that
     * load.
     */
    private ArrayList<ChannelCard> list_channels=new ArrayList<ChannelCard>();
    private ChannelRow cardRow;
    private final int ZOOM_FACTOR = 1;

    /*  singleton */
    private TorrozaDongleInit dongleObject;
    /**
     * There is only one worker thread, so reloads queued one after another run in order, not at
     * the same time. It is shut down in onDestroy.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts to the main looper, so adapter updates and dialog dismissal happen on the UI thread.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    public ChListEditorGridFragment() {
        super();
    }

    /**
     * Used by the page factory. The no-argument constructor leaves chType null until onCreate
     * restores it from the saved state.
     */
    public ChListEditorGridFragment(String chType) {
        super();
        this.chType = chType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because a fragment rebuilt with the no-argument constructor does not get chType.
        outState.putString("chType", chType);
    }

    @Override
    public void onDestroy() {
        bgExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is absent, the current chType is kept.
            chType = savedInstanceState.getString("chType", chType);
        }
        dongleObject = TorrozaDongleInit.getInstance(getActivity());
        mChannelListManager = ChannelListManager.getInstance();
        initAdapters();
        initListeners();
    }

    private void initAdapters() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        // Three cards per row.
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);

        FavChannelCardViewPresenter favChannelCardViewPresenter = new FavChannelCardViewPresenter(getActivity());
        mAdapter = new ArrayObjectAdapter(favChannelCardViewPresenter);
        setAdapter(mAdapter);
    }

    private void initListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                final ChannelCard chCard = (ChannelCard) item;
                showActionTypeDialog(chCard);
            }
        });
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        // Reloading here also refreshes the grid when the user returns from
        // FavChannelChooseGroupActivity.
        loadChannelListHandler();
    }

    private void showActionTypeDialog(final ChannelCard chCard) {
        List<String> types = new ArrayList<>();
        // The first entry toggles parental control: an isParental value of 0 offers "add", and any
        // other value offers "remove".
        if (chCard.getIsParental() == 0) {
            types.add(getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list));
        } else {
            types.add(getString(R.string.string_app_player_menu_fragment_remove_channel_from_parental_control_list));
        }

        // The remove-channel entry is offered only when the dongle customer id equals 163; without
        // it, the list has no entry at index 1.
        final boolean canRemoveChannel = DongleSessionInfo.getInstance().getDongleCustomerId() == 163;
        if (canRemoveChannel){
            types.add(getString(R.string.string_app_player_menu_fragment_remove_channel_from_ch_list));
        }

        // The two favourite entries appear only when the build flag ENABLE_FAVORITE_CHANNELS is
        // set.
        if (BuildConfig.ENABLE_FAVORITE_CHANNELS)
        {
            types.add(getString(R.string.string_app_add_to_favorite));
            types.add(getString(R.string.string_app_remove_from_favorite));
        }
        CharSequence[] items = types.toArray(new CharSequence[0]);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChListEditorActivity.faveditorCtx);
        alertDialogBuilder.setTitle(getString(R.string.string_app_please_choose_an_option));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle;
                // Without the remove-channel entry the following items move up by one
                int option = (!canRemoveChannel && which > 0) ? which + 1 : which;
                // Example: without the remove entry, a click on the second item (which 1, add to
                // favourite) becomes option 2; with the remove entry, which 1 stays 1 and means
                // remove.
                switch (option) {
                    case 0:

                        if (chCard.getIsParental() == 0) {
                            // The grid is reloaded only when the manager reports success;
                            // otherwise it stays as it was.
                            if (mChannelListManager.addChannelToParentalControl(chCard.getsId(), chCard.getTpId())) {
                                loadChannelListHandler();
                            }
                        } else if (chCard.getIsParental() == 1) {
                            if (mChannelListManager.removeChannelFromParentalControl(chCard.getsId(), chCard.getTpId())) {
                                loadChannelListHandler();
                            }
                        }
                        break;
                    case 1:
                        displayConfirmRemovePopup(chCard);
                        break;
                    case 2:
                        // The group chooser gets the service id, the transport id and "add"; case
                        // 3 sends the same ids with "remove".
                        bundle = new Bundle();
                        bundle.putInt("s_id", chCard.getsId());
                        bundle.putInt("ts_id", chCard.getTpId());
                        bundle.putString("type", "add");
                        final Intent intent = new Intent(getActivity(), FavChannelChooseGroupActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putInt("s_id", chCard.getsId());
                        bundle.putInt("ts_id", chCard.getTpId());
                        bundle.putString("type", "remove");
                        final Intent intent2 = new Intent(getActivity(), FavChannelChooseGroupActivity.class);
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        break;
                }
            }
        });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    private void loadChannelListHandler() {
        // An indeterminate dialog is shown at once on the UI thread and is dismissed in the posted
        // callback after the load finishes.
        final ProgressDialog progressDialog=ProgressDialog.show(getActivity(),getString(R.string.information),getString(R.string.string_app_update_fragment_menu_please_wait),true);
        bgExecutor.execute(() -> {
            list_channels = mChannelListManager.getChannelListFromDatabase(chType);
            cardRow = new ChannelRow();
            cardRow.setmCards(list_channels);

            // Runs on the worker thread, after the list is read and before the UI update.
            ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();

            bgHandler.post(() -> {
                // setItems with a null DiffCallback replaces every item in the grid.
                mAdapter.setItems(cardRow.getCards(), null);
                notifyDataReady();

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            });
        });
    }

    private void displayConfirmRemovePopup(final ChannelCard chCard){
        final android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.string_app_dongle_check_activity_warning));
        builder.setMessage(getString(R.string.string_app_channel_fragment_remove)+chCard.getChName());
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                // Yes: the dongle removal is called with 1. Only if it succeeds is the channel
                // dropped from the in-memory list, the removal confirmed with 1, and the grid
                // reloaded.
                boolean result= dongleObject.removeChannelByProgIdx(1,chCard.getProgIdx());
                if(result) {
                    mChannelListManager.removeChannelFromChannelListByProgIdx(chCard.getProgIdx());
                    dongleObject.confirmRemoveChannel(1);
                    loadChannelListHandler();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // No: the same two dongle calls are made with 0, and the grid is not reloaded.
                boolean result= dongleObject.removeChannelByProgIdx(0,chCard.getProgIdx());
                if(result) {
                    dongleObject.confirmRemoveChannel(0);
                }
            }
        });

        // The dialog cannot be cancelled, so the user must pick Yes or No; focus starts on Yes.
        builder.setCancelable(false);
        android.app.AlertDialog alert = builder.create();
        alert.show();
        (alert.getButton(DialogInterface.BUTTON_POSITIVE)).requestFocus();
    }

    private void Log(final String message) {
    }


}
