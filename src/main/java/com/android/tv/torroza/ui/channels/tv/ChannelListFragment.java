/*
 * Builds the leanback browse screen whose left-hand headers list the TV, radio, HD and bouquet
 * channel groups with their channel counts. onCreate reads the last used bouquet from AppSettings
 * and the starting channel index from the arguments, sets up the headers and search button,
 * creates an empty rows adapter and fills it shortly afterwards in createRows. Each header becomes
 * a PageRow, and the registered PageRowFragmentFactory builds a ShortChannelGridFragment for
 * whichever row is selected. Header ids always match adapter positions, which lets the stored
 * bouquet id be used directly as the row to select. lastBqId and lastBqName are public statics
 * that the factory updates on every selection.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.search.SearchChannelListActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;

public class ChannelListFragment extends BrowseSupportFragment {
    private static final String TAG = "ChannelListFragment";
    private final static boolean DEBUG = false;

    /**
     * Id of the first header row; following rows take ids equal to their adapter position.
     */
    private static final long HEADER_ID_1 = 0;
    /**
     * Static and reassigned in every onCreate from the TV style, so all instances share the latest
     * label.
     */
    private static String HEADER_NAME_TV_CHANNELS = "TV";
    private static String HEADER_NAME_HD_CHANNELS_IMCL;
    private final String HEADER_NAME_RADIO = "RADIO";
    /**
     * Public statics rewritten by the factory each time a row's fragment is built, so they hold
     * the most recently shown bouquet.
     */
    public static String lastBqName = HEADER_NAME_TV_CHANNELS;
    public static int lastBqId = 0;

    private AppSettings mAppSettings;

    private int currentChannelSelection = 0;
    /**
     * -1 means no pending selection; a value from the arguments marks that the first created page
     * must still reset the row's item selection.
     */
    private int currentChannelSelectionTmp = -1;

    private ArrayObjectAdapter mRowsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        // The TV row is labelled TV for the Grid style and All Channels otherwise; the factory
        // compares against this same label.
        if (DongleSessionInfo.getInstance().getTvStyle().equals("Grid")) {
            HEADER_NAME_TV_CHANNELS = "TV";
        } else {
            HEADER_NAME_TV_CHANNELS = "All Channels";
        }

        lastBqName = mAppSettings.getLastBouquetName();
        lastBqId = mAppSettings.getLastBouquetId();

        // Order matters: the arguments and the last bouquet must be known before the rows are
        // built, and the factory is registered before any page row is shown.
        getOption();
        setupUi();
        loadData();

        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
    }

    private void getOption() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when chIdx is absent.
            currentChannelSelection = bundle.getInt("chIdx");
            currentChannelSelectionTmp = currentChannelSelection;
        }
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);

        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(getResources().getColor(R.color.left_mainmenu_background));

        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish only schedules the activity to close, so getActivity is still usable for
                // the Intent and startActivity that follow.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), SearchChannelListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {

        // The HD header label depends on whether the dongle's customer network id equals 4;
        // createRows and the bouquet filter both match against this label.
        if ((DongleSessionInfo.getInstance().getDongleCustomerNetworkId() == 4)) {
            HEADER_NAME_HD_CHANNELS_IMCL = "HD & HD SPORTS";
        } else {
            HEADER_NAME_HD_CHANNELS_IMCL = "HD CHANNELS";
        }

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        setAdapter(mRowsAdapter);

        // The adapter is attached empty first and the rows are added after 100 ms on the main
        // thread's handler.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                createRows();
            }
        }, 100);
    }

    private void createRows() {

        //Create TV Rows in the RowsAdapter
        String header_name;
        int countRadioChannels;
        int countTvChannels;
        HeaderItem header;

        // When the last bouquet was radio and the customer id is neither 131 nor 220, only a
        // single radio row with id 0 is shown; without radio channels its header text falls back
        // to the HD label.
        if (lastBqName.equals(HEADER_NAME_RADIO) && (DongleSessionInfo.getInstance().getDongleCustomerId() != 131) && (DongleSessionInfo.getInstance().getDongleCustomerId() != 220)) {
            header_name = HEADER_NAME_HD_CHANNELS_IMCL;
            countRadioChannels = ChannelsAndBouquetsDBOperations.radioChannelsCount;
            Log("countRadioChannels" + countRadioChannels);

            if (countRadioChannels > 0) {
                header_name = HEADER_NAME_RADIO + " (" + countRadioChannels + ")";
            }

            header = new HeaderItem(HEADER_ID_1, header_name);
            header.setContentDescription(HEADER_NAME_RADIO);
            PageRow radio_row = new PageRow(header);
            mRowsAdapter.add(radio_row);
        } else {
            // For customer id 113 the HD bouquet row comes first, and only if bouquetCount has an
            // entry under the HD label.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
                if (ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL) != null) {

                    countTvChannels = ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL);
                    header_name = HEADER_NAME_HD_CHANNELS_IMCL;
                    if (countTvChannels > 0) {
                        header_name += " (" + countTvChannels + ")";
                    }
                    header = new HeaderItem(HEADER_ID_1, header_name);
                    header.setContentDescription(HEADER_NAME_HD_CHANNELS_IMCL);
                    PageRow hd_row = new PageRow(header);
                    mRowsAdapter.add(hd_row);
                }
            } else {

                countTvChannels = ChannelsAndBouquetsDBOperations.tvChannelsCount;
                header_name = HEADER_NAME_TV_CHANNELS;
                if (countTvChannels > 0) {
                    header_name += " (" + countTvChannels + ")";
                }
                header = new HeaderItem(HEADER_ID_1, header_name);
                header.setContentDescription(HEADER_NAME_TV_CHANNELS);
                PageRow tv_row = new PageRow(header);
                mRowsAdapter.add(tv_row);

                // For customer ids 131 and 220, a radio row follows the TV row with id 1.
                if ((DongleSessionInfo.getInstance().getDongleCustomerId() == 131) || (DongleSessionInfo.getInstance().getDongleCustomerId() == 220)) {
                    countRadioChannels = ChannelsAndBouquetsDBOperations.radioChannelsCount;
                    header_name = HEADER_NAME_RADIO;
                    if (countRadioChannels > 0) {
                        header_name = HEADER_NAME_RADIO + " (" + countRadioChannels + ")";
                    }

                    header = new HeaderItem(HEADER_ID_1 + 1, header_name);
                    header.setContentDescription(HEADER_NAME_RADIO);
                    PageRow radio_row = new PageRow(header);
                    mRowsAdapter.add(radio_row);
                }
            }

            // Ids continue from the current row count, so with TV and radio rows already added,
            // the first bouquet gets id 2.
            long headerId = mRowsAdapter.size();

            for (Bouquet bq : ChannelsAndBouquetsDBOperations.bouquetList) {
                header_name = bq.getBouquetName();
                // Bouquets whose name contains the HD label are skipped, since that row is either
                // already shown above or not wanted.
                if (header_name.contains(HEADER_NAME_HD_CHANNELS_IMCL)) {
                } else {
                    // The count is unboxed, so each remaining bouquet name must have an entry in
                    // bouquetCount; bouquets with no channels get no row and use no id.
                    countTvChannels = ChannelsAndBouquetsDBOperations.bouquetCount.get(header_name);
                    if (countTvChannels > 0) {
                        header_name = bq.getBouquetName();
                        header_name += " (" + countTvChannels + ")";
                        header = new HeaderItem(headerId, header_name);
                        header.setContentDescription(bq.getBouquetName());
                        PageRow hd_row = new PageRow(header);
                        mRowsAdapter.add(hd_row);
                        headerId++;
                    }
                }
            }

            // User bouquets continue the same numbering, with counts taken from userBouquetCount
            // under the same unboxing rule.
            headerId = mRowsAdapter.size();

            for (Bouquet bq : ChannelsAndBouquetsDBOperations.userBouquetList) {
                header_name = bq.getBouquetName();
                countTvChannels = ChannelsAndBouquetsDBOperations.userBouquetCount.get(header_name);
                if (countTvChannels > 0) {
                    header_name = bq.getBouquetName();
                    header_name += " (" + countTvChannels + ")";
                    header = new HeaderItem(headerId, header_name);
                    header.setContentDescription(bq.getBouquetName());
                    PageRow hd_row = new PageRow(header);
                    mRowsAdapter.add(hd_row);
                    headerId++;
                }
            }

            // For customer id 113 the TV row goes last instead of first, again with an id equal to
            // its position.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
                countTvChannels = ChannelsAndBouquetsDBOperations.tvChannelsCount;
                header_name = HEADER_NAME_TV_CHANNELS;
                if (countTvChannels > 0) {
                    header_name += " (" + countTvChannels + ")";
                }

                header = new HeaderItem(headerId, header_name);
                header.setContentDescription(HEADER_NAME_TV_CHANNELS);
                PageRow tv_row = new PageRow(header);
                mRowsAdapter.add(tv_row);
            }
        }

        Log("mAppSettings.getLastBouquetId() = " + mAppSettings.getLastBouquetId());
        // Because ids equal positions, the saved bouquet id is the row to select; it is ignored
        // when that many rows no longer exist.
        if (mAppSettings.getLastBouquetId() < mRowsAdapter.size()) {
            setSelectedPosition(mAppSettings.getLastBouquetId());
        }

    }


    private void Log(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    private class PageRowFragmentFactory extends FragmentFactory {
        PageRowFragmentFactory() {
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;

            // Runs only for the first page created after launch with arguments, moving the
            // selection to row 0, item 0, once.
            if (currentChannelSelectionTmp != -1) {
                currentChannelSelectionTmp = -1;
                setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(0));
            }

            Log("currentChannelSelectionTmp = " + currentChannelSelectionTmp);
            Log("currentChannelSelection = " + currentChannelSelection);

            // Switching to a different bouquet than the saved one starts its grid at channel 0
            // instead of the remembered index.
            if (mAppSettings.getLastBouquetId() != (int) row.getHeaderItem().getId()) {
                currentChannelSelection = 0;
            }

            lastBqId = (int) row.getHeaderItem().getId();
            lastBqName = row.getHeaderItem().getContentDescription().toString();

            // Rows are identified by content description, which holds the bare name without the
            // count; the TV row is always opened with the category TV, even when its label is All
            // Channels.
            if (row.getHeaderItem().getContentDescription().toString().equals(HEADER_NAME_TV_CHANNELS)) {
                return new ShortChannelGridFragment(currentChannelSelection, "TV");
            } else if (row.getHeaderItem().getContentDescription().toString().equals(HEADER_NAME_RADIO)) {
                return new ShortChannelGridFragment(currentChannelSelection, HEADER_NAME_RADIO);
            } else
                return new ShortChannelGridFragment(currentChannelSelection, row.getHeaderItem().getContentDescription().toString());

        }
    }
}
