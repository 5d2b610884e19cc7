/*
 * Shows the radio channels as one leanback row of cards and opens the player when a card is
 * clicked. onResume checks the channel count in the database: a positive count starts an
 * asynchronous load, and zero offers a channel scan. The load reads the shared radioChannels list
 * on a background executor, builds the row, then posts to the main thread to refill the rows
 * adapter and focus the first card. When adverts and ads are enabled, a click with no network
 * opens a no-internet dialog instead of the player, except in debug sample builds. Key listeners
 * on the selected card hand focus to the navigation menu through the callback, which must be set
 * before the user navigates.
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
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BqRadioChannelGridFragment extends RowsSupportFragment {

    private static final String TAG = "BqRadioChannelGridFragment";
    private static final boolean DEBUG = false;
    private static final String HEADER_NAME_RADIO_CHANNELS = "RADIO";
    private static final long HEADER_ID_1 = 0;
    /**
     * Reused for every load; each load replaces its cards with setmCards rather than creating a
     * new row.
     */
    private final CardRow sdRow;
    private ChannelsAndProgramsDBHandler dbHandler;
    private NavigationMenuCallback navigationMenuCallback;
    /**
     * A single-thread executor runs repeated loads one at a time, in the order they were
     * submitted.
     */
    private final Executor executor;
    /**
     * Bound to the main looper, so adapter changes made from the background load run on the UI
     * thread.
     */
    private final Handler handler;
    private ArrayList<ListRow> cardRowsArray;
    private ArrayObjectAdapter mRowsAdapter;
    private final AppSettings mAppSettings;
    private AlertDialog mAlertDialog;
    private ArrayList<ChannelCard> list_channels;
    DongleSessionInfo mDongleSessionInfo;

    /**
     * Adapters and listeners are set up here, so mRowsAdapter already exists before onResume fills
     * it.
     */
    public BqRadioChannelGridFragment() {
        sdRow = new CardRow();
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mDongleSessionInfo = DongleSessionInfo.getInstance();
        list_channels = new ArrayList<>();
        initAdapters();
        initListeners();
    }

    private void Log(String msg) {
    }

    private void initAdapters() {
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        // Each ListRow shows its cards in a single horizontal line.
        listRowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mRowsAdapter);
    }

    private void initListeners() {
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // The id is the header id given in createCardRow (HEADER_ID_1, 0), and the name is the
            // content description, not the visible title. A row titled "RADIO (12)" therefore
            // stores "RADIO" as the last bouquet name.
            long bouquetId = ((Row) row).getHeaderItem().getId();
            String bouquetName = ((Row) row).getHeaderItem().getContentDescription().toString();
            ChannelCard channelCard = (ChannelCard) item;
            // Playback is blocked only when adverts are enabled, ads are set to show, the network
            // is offline and the build is not a debug sample build; every other combination starts
            // the player.
            if (mDongleSessionInfo.isAdvertEnabled() == true) {
                if (mAppSettings.isShowAds() == true) {
                    if (NetworkUtils.isNetworkOnline() == true)
                        sendSwitchChannelBroadcast(channelCard, (int) bouquetId, bouquetName);
                    else {
                        if (BuildConfig.DEBUG_SAMPLE_BUILD == true)
                            sendSwitchChannelBroadcast(channelCard, (int) bouquetId, bouquetName);
                        else
                            displayPopupNoInternet();
                    }
                } else
                    sendSwitchChannelBroadcast(channelCard, (int) bouquetId, bouquetName);
            } else
                sendSwitchChannelBroadcast(channelCard, (int) bouquetId, bouquetName);
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The cast holds because createCardRow always builds CardListRow objects.
                ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) ((CardListRow) row).getAdapter();
                // The item index and row position are captured when the card is selected, so the
                // key listener below sees the values for that card.
                int indexOfItem = rowAdapter.indexOf(item);
                int currentRowPosition = getSelectedPosition();
                if (null != itemViewHolder) {
                    // The listener is replaced each time a card gets selected, so its captured
                    // index always matches the focused card.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // Left on the first card opens the menu and returns false,
                                        // so the key event is not consumed.
                                        if (indexOfItem == 0) {
                                            navigationMenuCallback.navMenuToggle(true);
                                            return false;
                                        }
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // Up on the top row calls the menu toggle with false and
                                        // consumes the key, so focus does not leave the grid
                                        // upward.
                                        if (currentRowPosition == 0) {
                                            navigationMenuCallback.navMenuToggle(false);
                                            return true;
                                        }
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_DOWN:
                                        // Down on the last row is consumed to keep focus in the
                                        // grid; with the single radio row, size() - 1 is 0, so
                                        // every Down is swallowed.
                                        if (currentRowPosition == mRowsAdapter.size() - 1)
                                            return true;
                                        break;
                                    case KeyEvent.KEYCODE_BACK:
                                        // Back opens the menu but returns false, so the host still
                                        // receives the back key.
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
        // Selects row 0 and, through the task, item 0 of that row. Focus is requested in a 10 ms
        // delayed post rather than directly, so it runs after the current selection pass.
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0) {
            @Override
            public void run(Presenter.ViewHolder holder) {
                super.run(holder);
                if (null != holder) {
                    if (null != holder.view) {
                        holder.view.postDelayed(
                                new Runnable() {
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

    private void sendSwitchChannelBroadcast(ChannelCard channelCard, int bouquetId, String bouquetName) {
        // A fresh local AppSettings shadows the field; the last bouquet id and name are saved
        // before the player starts.
        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mAppSettings.setLastBouquetId(bouquetId);
        mAppSettings.setLastBouquetName(bouquetName);
        Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing player instance forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("VLC_CURRENT_CHANNEL", channelCard);
        // Started from the host activity, so the result is delivered to the activity rather than
        // to this fragment.
        getActivity().startActivityForResult(intent, 0);
    }

    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();
        // The count comes from the database handler, while the load itself reads
        // ChannelsAndBouquetsDBOperations. An empty database shows the scan prompt on every
        // resume.
        int channelsCount = dbHandler.getChannelListCount();
        if (channelsCount > 0) {
            getChannelListAsync();
        } else {
            displayOpenScanMenu();
        }
    }

    private void displayOpenScanMenu() {
        // Built on the static DongleCheckActivity.dongleCtx context rather than this fragment's
        // activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        alertDialog.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        alertDialog.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // Yes opens the channel search screen without dismissing the dialog explicitly.
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent in = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivity(in);
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // No dismisses the dialog and hands focus to the navigation menu.
                navigationMenuCallback.navMenuToggle(true);
            }
        });
        // Focus goes to the negative button, so pressing select right away declines the scan.
        AlertDialog dialog = alertDialog.show();
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.requestFocus();
    }

    private void displayPopupNoInternet() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        alertDialog.setTitle(R.string.string_app_dongle_warning);
        alertDialog.setMessage(R.string.string_app_dongle_check_activity__please_check_you_internet_connection);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(R.string.open_network_settings,
                (dialogInterface, i) -> {
                    // The dialog is dismissed first; the Wi-Fi settings launch then falls back to
                    // a toast if no activity handles that intent.
                    mAlertDialog.dismiss();
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(),
                                R.string.string_app_menu_settings_fragment_that_option_is_not_support,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialog.setNegativeButton(R.string.exit,
                (dialogInterface, i) -> {
                    Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_dongle_check_activity_exiting,
                            Toast.LENGTH_LONG).show();
                    // Exit only shows a toast and dismisses the dialog; no activity is finished
                    // here.
                    mAlertDialog.dismiss();
                });
        // Not cancelable, so back cannot close it; one of the two buttons must be chosen.
        alertDialog.setCancelable(false);
        mAlertDialog = alertDialog.create();
        mAlertDialog.show();
        // The positive button gets focus, making network settings the default choice.
        Button btnPositive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.requestFocus();
    }

    /**
     * Copies the card row's cards into a new adapter. The header id identifies the bouquet, the
     * name is the visible title, and the description is what the click listener reads back as the
     * bouquet name.
     */
    private ListRow createCardRow(CardRow cardRow, long bouquetId, String bouquetName, String description) {
        ChannelCardViewPresenter cardViewPresenter = new ChannelCardViewPresenter(getActivity());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardViewPresenter);
        for (CardModel card : cardRow.getCards()) {
            rowAdapter.add(card);
        }
        HeaderItem headerItem = new HeaderItem(bouquetId, bouquetName);
        headerItem.setContentDescription(description);
        return new CardListRow(headerItem, rowAdapter, cardRow);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log("onViewCreated ");
        super.onViewCreated(view, savedInstanceState);
        final VerticalGridView verticalGridView = getVerticalGridView();
        // Adds 110 pixels of top padding above the grid's rows.
        verticalGridView.setPadding(0, 110, 0, 0);
    }

    public void updateChannelNumber(String channelNumber) {
        // Indexes into radioChannels, whose order the row copies card by card, so the index
        // matches the card position in row 0. An unknown number changes nothing.
        int itemIndex = findChannelIndex(ChannelsAndBouquetsDBOperations.radioChannels, channelNumber);
        if (itemIndex < 0) return;
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(itemIndex) {
            @Override
            public void run(Presenter.ViewHolder holder) {
                super.run(holder);
                if (null != holder) {
                    if (null != holder.view) {
                        holder.view.postDelayed(
                                new Runnable() {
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
     * Linear scan comparing each card's number from TunerUtils with the target; the first match
     * wins when numbers repeat. With numbers "1", "2", "5" and target "5" the result is 2.
     */
    public int findChannelIndex(List<ChannelCard> cards, String targetNo) {
        for (int i = 0; i < cards.size(); i++) {
            ChannelCard channelCard = cards.get(i);
            String channelNumber = TunerUtils.getCurrentChannelNumber(channelCard);
            if (channelNumber.equals(targetNo)) {
                return i;
            }
        }
        return -1; // Return -1 if the channel number is not found
    }

    public void getChannelListAsync() {
        Log("===== getChannelListAsync");
        // The list and row are built off the main thread, and only the adapter update is posted
        // back.
        executor.execute(() -> {
            Log("getChannelListAsync.execute");
            final ArrayList<ListRow> rowsArray = new ArrayList<>();
            // Kept in a field, while the local reference is the one the posted runnable iterates.
            cardRowsArray = rowsArray;
            // Points at the shared static list, not a copy; the count read next sets the title, so
            // 12 channels give "RADIO (12)".
            list_channels = ChannelsAndBouquetsDBOperations.radioChannels;
            int channelsCount = ChannelsAndBouquetsDBOperations.radioChannelsCount;
            // With a count of zero no row is added, so the grid is cleared and left empty.
            if (channelsCount > 0) {
                String title = HEADER_NAME_RADIO_CHANNELS + " (" + channelsCount + ")";
                // A new list is built so the row's cards are separate from the shared
                // radioChannels list object.
                ArrayList mChannelCardArray = new ArrayList<>(list_channels);
                sdRow.setmCards(mChannelCardArray);
                rowsArray.add(createCardRow(sdRow, HEADER_ID_1, title, HEADER_NAME_RADIO_CHANNELS));
            }
            handler.post(() -> {
                Log("getChannelListAsync.post");
                // Clearing before adding makes each resume replace the row rather than append a
                // duplicate, and selectFirstItem runs after the row is in place.
                mRowsAdapter.clear();
                for (ListRow row : rowsArray) {
                    mRowsAdapter.add(row);
                }
                selectFirstItem();
            });
        });
    }
}
