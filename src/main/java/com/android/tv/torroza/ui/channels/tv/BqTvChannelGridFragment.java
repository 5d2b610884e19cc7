/*
 * Shows TV channels as Leanback rows of cards, one horizontal row per channel group, and starts
 * the video player when a card is clicked. On resume it either loads the rows or, when the channel
 * database is empty, offers to open a channel scan. Loading reads the static lists and maps of
 * ChannelsAndBouquetsDBOperations on a single background thread, then posts the finished rows to
 * the main thread, which replaces the adapter contents and focuses the first card. A click saves
 * the row's id and name in AppSettings before the player starts, or shows a no-internet dialog
 * when adverts apply. Key listeners and dialogs pass focus to the navigation menu through
 * NavigationMenuCallback, which must be set before they run.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.dishtv.DishTvImageLoader;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.presenter.ChannelCardViewPresenter;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.models.CardRow;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BqTvChannelGridFragment extends RowsSupportFragment {

    private static final boolean DEBUG = false;
    private static final String TAG = "BqTvChannelGridFragment";

    private DishTvImageLoader mDishTvImageLoader;
    /**
     * Single thread, so loads run one at a time in the order they are submitted. It is shut down
     * in onDestroy, after which execute throws RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts to the main looper, because mRowsAdapter and focus may only be changed on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppSettings mAppSettings;
    /**
     * Not null-checked where it is used, so setNavigationMenuCallback must be called before keys
     * are pressed or the scan dialog's No button is clicked.
     */
    NavigationMenuCallback navigationMenuCallback;
    private ChannelsAndProgramsDBHandler dbHandler;
    DongleSessionInfo mDongleSessionInfo;

    ArrayObjectAdapter mRowsAdapter;
    /**
     * One CardRow is reused for every row. Its cards are replaced before each createCardRow call,
     * which copies them into that row's own adapter. Each CardListRow still refers to this same
     * object, which ends up holding the last row's cards.
     */
    private final CardRow sdRow = new CardRow();
    private ArrayList<ListRow> cardRowsArray;
    private ArrayList<ChannelCard> list_channels = new ArrayList<>();
    private AlertDialog mAlertDialog;
    /**
     * Set in onResume from the network id and read by the loader both as a map key and as a name
     * filter, so onResume must run before getChannelListAsync.
     */
    private static String HEADER_NAME_HD_CHANNELS_IMCL;
    private static final long HEADER_ID_1 = 0L;
    /**
     * Used as the title prefix and the content description of the all-channels row. The click
     * handler maps it to the bouquet name "TV".
     */
    private static final String HEADER_NAME_TV_CHANNELS = "All Channels";

    /**
     * Adapter and listeners are attached at construction, before any view exists, so rows added
     * later show up without further setup.
     */
    public BqTvChannelGridFragment() {
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mDongleSessionInfo=DongleSessionInfo.getInstance();
        this.initAdapters();
        this.initListeners();
    }

    private void initAdapters() {
        final ListRowPresenter presenter = new ListRowPresenter();
        // One card line per row; each row is a single horizontal strip.
        presenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(mRowsAdapter);
    }

    private void initListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder,
                                      Object clickedItem,
                                      RowPresenter.ViewHolder rowViewHolder,
                                      Row row) {
                // The content description holds the bare group name without the " (count)" suffix
                // of the title. For example, title "All Channels (120)" with description "All
                // Channels" is saved as "TV".
                String bouquetName = row.getHeaderItem().getContentDescription().toString();
                if (row.getHeaderItem().getContentDescription().equals(HEADER_NAME_TV_CHANNELS)) {
                    bouquetName = "TV";
                }
                ChannelCard channel = (ChannelCard) clickedItem;
                // The no-internet dialog appears only when adverts are enabled for the session,
                // the show-ads setting is on, the network is offline, and this is not a debug
                // sample build. Every other combination starts the player.
                if(mDongleSessionInfo.isAdvertEnabled()){
                    if (mAppSettings.isShowAds()) {
                        if (NetworkUtils.isNetworkOnline()) {
                            // The row's header id is saved as the last bouquet id, so the value
                            // saved depends on how the loader numbered the rows.
                            sendSwitchChannelBroadcast(channel, (int) row.getHeaderItem().getId(), bouquetName);
                        } else {
                            if (BuildConfig.DEBUG_SAMPLE_BUILD) {
                                sendSwitchChannelBroadcast(channel, (int) row.getHeaderItem().getId(), bouquetName);
                            } else {
                                //in SHOW_ADS mode if no internet connection and the ads cannot be played then give no internet available pop ups.
                                displayPopupNoInternet();
                            }
                        }
                    } else {
                        sendSwitchChannelBroadcast(channel, (int) row.getHeaderItem().getId(), bouquetName);
                    }
                }else{
                    sendSwitchChannelBroadcast(channel, (int) row.getHeaderItem().getId(), bouquetName);
                }
            }
        });

        this.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder viewHolder,
                                       Object item,
                                       RowPresenter.ViewHolder viewHolder2,
                                       Row row) {

                // Every row comes from createCardRow, so the casts to CardListRow and
                // ArrayObjectAdapter hold.
                final CardListRow rowC = (CardListRow) row;
                final ArrayObjectAdapter arrayObjectAdapter_ = (ArrayObjectAdapter) rowC.getAdapter();
                // The card index and row position are captured when the card is selected. Each
                // selection installs a new key listener on that card, so the values match the
                // focused card.
                final int currentItem = arrayObjectAdapter_.indexOf(item);
                final int currentRowPosition = getSelectedPosition();
                if (viewHolder != null) {
                    viewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only key-down events are handled; key-up and every other key fall
                            // through and return false.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // On the first card of a row, left opens the menu but
                                        // returns false, so the default left handling still runs.
                                        if (currentItem == 0) {
                                            navigationMenuCallback.navMenuToggle(true);
                                            return false;
                                        }
                                        break;

                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // On the top row, up toggles the menu with false and
                                        // consumes the key, so focus does not move above the grid.
                                        if (currentRowPosition == 0) {
                                            navigationMenuCallback.navMenuToggle(false);
                                            return true;
                                        }
                                        break;

                                    case KeyEvent.KEYCODE_DPAD_DOWN:
                                        // On the last row, down is consumed so focus stays in the
                                        // grid. With three rows this happens at position 2.
                                        if (currentRowPosition == mRowsAdapter.size() - 1) {
                                            return true;
                                        }
                                        break;

                                    case KeyEvent.KEYCODE_BACK:
                                        // Back opens the menu but is not consumed, so the activity
                                        // still receives it.
                                        navigationMenuCallback.navMenuToggle(true);
                                        break;

                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    public void selectFirstItem() {
        Log("selectFirstItem");
        // Selects card 0 of row 0 with smooth scrolling. It is called after every load once the
        // rows are in the adapter.
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0) {
            @Override
            public void run(Presenter.ViewHolder holder) {
                super.run(holder);
                if (holder != null) {
                    if (holder.view != null) {
                        // Focus is requested 10 ms later instead of at once, so it runs after the
                        // selection task has moved to the card.
                        holder.view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.view.requestFocus();
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * Starts the player activity directly; no broadcast is sent. The row id and name are saved
     * before the player starts.
     */
    private void sendSwitchChannelBroadcast(ChannelCard channel, int rowPosition, String rowName) {
        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        appSettings.setLastBouquetId(rowPosition);
        appSettings.setLastBouquetName(rowName);
        Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a player already in the task and removes the activities
        // above it, so repeated clicks do not stack players.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("VLC_CURRENT_CHANNEL", channel);
        // The request goes through the host activity, so its result arrives in that activity's
        // onActivityResult and not in this fragment's.
        getActivity().startActivityForResult(intent,0);
    }

    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();
        // A network id of 4 selects the "HD & HD SPORTS" name; any other id selects "HD CHANNELS".
        if (DongleSessionInfo.getInstance().getDongleCustomerNetworkId() == 4) {
            HEADER_NAME_HD_CHANNELS_IMCL = "HD & HD SPORTS";
        } else {
            HEADER_NAME_HD_CHANNELS_IMCL = "HD CHANNELS";
        }

        // With no channels nothing is loaded, so the rows from any earlier load stay in place
        // behind the scan dialog.
        if (dbHandler.getChannelListCount() > 0) {
            getChannelListAsync();
        } else {
            displayOpenScanMenu();
        }
    }

    private void displayOpenScanMenu() {
        // The dialog is built on the static DongleCheckActivity.dongleCtx context, not on this
        // fragment's activity.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BqTvChannelGridFragment.this.getActivity(), ChannelSearchActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the scan dismisses the dialog and opens the navigation menu.
                navigationMenuCallback.navMenuToggle(true);
            }
        });

        AlertDialog dialog = builder.show();
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Focus starts on No, so a stray OK press does not start a scan.
        negativeButton.requestFocus();
    }


    private void displayPopupNoInternet() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_dongle_check_activity__please_check_you_internet_connection);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.open_network_settings, (dialog, which) -> {
            // The dialog is dismissed through the mAlertDialog field, which create assigns before
            // the dialog is shown.
            mAlertDialog.dismiss();
            try {
                // Opens Wi-Fi settings; a device without that settings screen shows a toast
                // instead.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),0);
            }
            catch(ActivityNotFoundException ex) {
                Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(), R.string.string_app_menu_settings_fragment_that_option_is_not_support, Toast.LENGTH_SHORT).show();
            }
        });

        // Exit shows the exiting toast and dismisses the dialog; it does nothing else.
        builder.setNegativeButton(R.string.exit, (dialog, which) -> {
            Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
            mAlertDialog.dismiss();
        });

        // Not cancelable, so back cannot close it and one of the two buttons must be chosen.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Each row gets its own presenter and adapter, filled with the cards the CardRow holds at call
     * time. The header id and content description are what the click handler later saves.
     */
    private ListRow createCardRow(CardRow cardRow, long id, String title, String contentDescription) {
        ChannelCardViewPresenter cardPresenter = new ChannelCardViewPresenter(getActivity());
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenter);
        for (CardModel card : cardRow.getCards()) {
            cardRowAdapter.add(card);
        }

        HeaderItem header = new HeaderItem(id, title);
        header.setContentDescription(contentDescription);
        return new CardListRow(header, cardRowAdapter, cardRow);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log("onViewCreated ");
        super.onViewCreated(view, savedInstanceState);

        // Leaves 110 pixels above the first row.
        getVerticalGridView().setPadding(0, 110, 0, 0);
    }

    /**
     * Linear search that returns the first card whose channel number string equals the argument,
     * or -1. For example, numbers "101", "102" and argument "102" give 1.
     */
    public int findChannelIndex(List<ChannelCard> channel, String channelNumber) {
        for (int i = 0; i < channel.size(); i++) {
            if (TunerUtils.getCurrentChannelNumber(channel.get(i)).equals(channelNumber)) {
                return i;
            }
        }
        return -1;
    }

    public void updateChannelNumber(String number) {
        // The index is looked up in tvChannels and applied to the row that holds tvChannels: row 0,
        // or the last row when the customer id is 113. An unknown number selects nothing.
        int channelIndex = findChannelIndex(ChannelsAndBouquetsDBOperations.tvChannels, number);
        if (channelIndex < 0) {
            return;
        }
        int rowPosition = DongleSessionInfo.getInstance().getDongleCustomerId() == 113 ? mRowsAdapter.size() - 1 : 0;
        // Focus follows the same 10 ms delayed request as selectFirstItem.
        setSelectedPosition(rowPosition, true, new ListRowPresenter.SelectItemViewHolderTask(channelIndex) {
            @Override
            public void run(Presenter.ViewHolder holder) {
                super.run(holder);

                if (holder != null) {
                    if (holder.view != null) {
                        holder.view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.view.requestFocus();
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * Row order depends on the customer id. For 113 it is the HD group, then bouquets, then user
     * bouquets, and the all-channels row comes last. For any other id, all channels comes first,
     * followed by bouquets and user bouquets. Groups with a count of 0 get no row.
     */
    public void getChannelListAsync() {

        Log("===== getChannelListAsync");
        executor.execute(() -> {

            Log("getChannelListAsync.execute");
            // A new list per run, so the list handed to the main thread is not changed by a later
            // load.
            cardRowsArray = new ArrayList<>();
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
                // The HD row is added only when the count map has an entry for the HD name and
                // that count is above 0.
                if (ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL) != null) {
                    list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(HEADER_NAME_HD_CHANNELS_IMCL);
                    int c = ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL);
                    if (c > 0) {
                        String name = HEADER_NAME_HD_CHANNELS_IMCL + " (" + c + ")";
                        ArrayList<ChannelCard> cards = new ArrayList<ChannelCard>(list_channels);
                        sdRow.setmCards(cards);
                        cardRowsArray.add(createCardRow(sdRow, HEADER_ID_1, name, HEADER_NAME_HD_CHANNELS_IMCL));
                    }
                }
            } else {
                list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
                // The header count adds the IPTV count to the TV count, while the cards come from
                // tvChannels alone. For example, 100 and 20 give "All Channels (120)".
                int count = ChannelsAndBouquetsDBOperations.tvChannelsCount + ChannelsAndBouquetsDBOperations.iptvChannelsCount;
                if (count > 0) {
                    String name = HEADER_NAME_TV_CHANNELS + " (" + count
                            + ")";
                    ArrayList<ChannelCard> cards = new ArrayList<ChannelCard>(list_channels);
                    sdRow.setmCards(cards);
                    cardRowsArray.add(createCardRow(sdRow, HEADER_ID_1, name, HEADER_NAME_TV_CHANNELS));
                }
            }


            // Bouquet ids continue from the rows already built. With one all-channels row, the
            // first bouquet gets id 1.
            int cardRowPosition_ = cardRowsArray.size();
            for (Bouquet bouquet : ChannelsAndBouquetsDBOperations.bouquetList) {
                String bouquetName = bouquet.getBouquetName();
                // Substring match: any bouquet whose name contains the HD name is skipped for
                // every customer id.
                if (!bouquetName.contains(HEADER_NAME_HD_CHANNELS_IMCL)) {
                    list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(bouquetName);
                    // Unboxing needs a count entry for every listed bouquet name.
                    int c = ChannelsAndBouquetsDBOperations.bouquetCount.get(bouquetName);
                    if (c > 0) {
                        String name = bouquet.getBouquetName() + " (" + c + ")";
                        ArrayList<ChannelCard> cards = new ArrayList<ChannelCard>(list_channels);
                        sdRow.setmCards(cards);
                        cardRowsArray.add(createCardRow(sdRow, cardRowPosition_, name, bouquet.getBouquetName()));
                        cardRowPosition_ = cardRowPosition_ + 1;
                    }
                }
            }


            // User bouquet ids continue after the bouquet rows. Names containing "All Channels"
            // are skipped.
            int cardRowPosition = cardRowsArray.size();
            for (Bouquet bouquet : ChannelsAndBouquetsDBOperations.userBouquetList) {
                String bouquetName = bouquet.getBouquetName();
                if (!bouquetName.contains(HEADER_NAME_TV_CHANNELS)) {
                    list_channels = ChannelsAndBouquetsDBOperations.userBouquetMap.get(bouquetName);
                    int c = ChannelsAndBouquetsDBOperations.userBouquetCount.get(bouquetName);
                    if (c > 0) {
                        String name = bouquet.getBouquetName() + " (" + c + ")";
                        ArrayList<ChannelCard> cards = new ArrayList<ChannelCard>(list_channels);
                        sdRow.setmCards(cards);
                        cardRowsArray.add(createCardRow(sdRow, cardRowPosition, name, bouquet.getBouquetName()));
                        cardRowPosition = cardRowPosition + 1;
                    }
                }
            }

            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
                // The all-channels row gets an id equal to the number of rows before it, so
                // updateChannelNumber finds it as the last row for this customer.
                int cardRowPosition_2 = cardRowsArray.size();
                ArrayList<ListRow> cardRowsArray_2 = new ArrayList<>();
                list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
                int count = ChannelsAndBouquetsDBOperations.tvChannelsCount + ChannelsAndBouquetsDBOperations.iptvChannelsCount;
                if (count > 0) {
                    String name = HEADER_NAME_TV_CHANNELS + " (" +
                            count
                            + ")";
                    ArrayList<ChannelCard> cards = new ArrayList<ChannelCard>(list_channels);
                    sdRow.setmCards(cards);
                    cardRowsArray.add(createCardRow(sdRow, cardRowPosition_2, name, HEADER_NAME_TV_CHANNELS));
                }
            }


            // A final local, so the lambda that runs on the main thread can use this run's list.
            final ArrayList<ListRow> rows = cardRowsArray;
            handler.post(() -> {
                Log("getChannelListAsync.post");
                // Clearing first replaces every row instead of appending to the previous load.
                mRowsAdapter.clear();
                for (ListRow item : rows) {
                    mRowsAdapter.add(item);
                }
                selectFirstItem();
            });

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops new loads from being accepted; a load that is already running still finishes.
        executor.shutdown();
    }

    private void Log(String message) {
    }
}
