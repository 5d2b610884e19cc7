/*
 * Builds the mobile TV channel screen as a vertical list of headings, each a bouquet name with its
 * channel count, and offers a search view that switches to a filtered channel grid. Channel data
 * comes from static lists and maps in ChannelsAndBouquetsDBOperations; the fragment copies them
 * into its own ordered heading list and heading-to-channels map, then hands both to a
 * CategoriesTvAdapter. The list is rebuilt on every resume when channels exist, and again whenever
 * an ACTION_CHLIST_READY broadcast arrives. With no channels, a dialog offers to open the channel
 * scan screen instead. A spinner fragment covers the screen while loading and is removed when a
 * build or search task finishes.
 */
package com.android.tv.torroza.tv2smartMobile.channel.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.CategoriesTvAdapter;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.TvSearchAdapter;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.menu.SpinnerFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobileBqTvFragment extends Fragment {

    /**
     * Log tag used by the private Log helper.
     */
    private final String TAG = "MobileBqTvFragment";

    /**
     * Gates every debug message; while it stays false, the Log helper drops all of them.
     */
    private final boolean DEBUG    = false;

    /**
     * Ordered headings shown in the list, each formed as "name (count)", for example "TV (45)".
     * The order of additions here is the order on screen.
     */
    private final ArrayList<String> menu = new ArrayList<>();

    private RecyclerView rvTvChannels;

    private CategoriesTvAdapter categoriesAdapter;

    private ArrayList<ChannelCard> list_channels = new ArrayList<>();

    /**
     * Maps each heading string in menu to its own copy of that heading's channels; the key must
     * match the menu entry exactly, count suffix included.
     */
    private final Map<String, ArrayList<ChannelCard>> categoryTvMap = new HashMap<>();

    View generalView;
    private  RecyclerView rvsearcg;
     TvSearchAdapter tvSearchAdapter;

    /**
     * Static so other code can reach the search box; it is reassigned every time a view is
     * created.
     */
    public static  SearchView sv_channel_search;
    /**
     * Last submitted search text, stored by the submit listener and applied by GetChannelInfosData
     * after the channel list loads.
     */
    public static String filter;

    /**
     * Heading for the combined broadcast and IPTV channel list; user bouquets whose names contain
     * this text are skipped.
     */
    private static final String HEADER_NAME_TV_CHANNELS = "TV";
    /**
     * Bouquet name that customer 113 shows first; the HD & HD SPORTS name is used only when this
     * one is absent from bouquetCount.
     */
    private static final String HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK = "HD CHANNELS";
    private static final String HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK = "HD & HD SPORTS";


    private ChannelListManager mChannelListManager;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has
     * exactly one matching registration.
     */
    private ChannelListServiceReceiver chListServiceCommandsReceiver;
    /**
     * Created on first show and then kept, so later calls to showLoadingSpinner add nothing.
     */
    private SpinnerFragment mSpinnerFragment;

    /**
     * Held so the scan prompt can be dismissed on start or resume and not shown twice.
     */
    private AlertDialog mAlertDialog;

    /**
     * Inflates the layout, registers for ACTION_CHLIST_READY and shows the spinner before any
     * channel data is read. The lists are cleared so a recreated view does not carry old headings;
     * the list itself is filled later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {

        Log("onCreate");

        View view = inflater.inflate(R.layout.mobile_tv_fragment, viewGroup, false);

        generalView = view;

        rvTvChannels = view.findViewById(R.id.rvTvChannels);

        rvsearcg = generalView.findViewById(R.id.rvsearcg);

        sv_channel_search = generalView.findViewById(R.id.sv_channel_search);

        chListServiceCommandsReceiver = new ChannelListServiceReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction("ACTION_CHLIST_READY");
        getActivity().registerReceiver(chListServiceCommandsReceiver, filters);

        showLoadingSpinner();

        this.mChannelListManager = ChannelListManager.getInstance();

        list_channels.clear();
        menu.clear();
        categoryTvMap.clear();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log("onStart");
        // Closes a scan prompt left open when the fragment becomes visible again, for example
        // after returning from the scan screen.
        if(mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();

        if(mAlertDialog != null)
            mAlertDialog.dismiss();

        // Starts each resume from empty collections so headings are not added twice when
        // GetChannelList rebuilds them.
        menu.clear();
        categoryTvMap.clear();

        // With at least one channel, the list is rebuilt; with zero, the scan prompt is shown,
        // which also removes the spinner.
        if(mChannelListManager.getChannelListCount() > 0)
        {
            Log("ChannelListSize: " + mChannelListManager.getChannelListCount());
            new GetChannelList().execute();
        }
        else
        {
            displayOpenScanMenu();
        }

        // Submitting a query hides the category list, shows the search results and starts the
        // search load; any text change switches back to the category list. Both return false so
        // the SearchView still runs its default handling.
        sv_channel_search.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                rvTvChannels.setVisibility(View.GONE);
                rvsearcg.setVisibility(View.VISIBLE);

                filter = query;
                new GetChannelInfosData().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                rvsearcg.setVisibility(View.GONE);
                rvTvChannels.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Asks whether to scan for channels when the channel list is empty. The spinner is hidden
     * first because no load will follow to remove it.
     */
    private void displayOpenScanMenu() {

        hideLoadingSpinner();

        // Prevents stacking a second dialog when onResume runs again while the first is still
        // visible.
        if(mAlertDialog != null && mAlertDialog.isShowing() )
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {

                // Opens the channel scan screen with request code 9; when it closes, onResume runs
                // again and rebuilds the list if channels now exist.
                Intent intent = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivityForResult(intent, 9);
            }
        });

        builder.setNegativeButton(R.string.no,(dialog, which) -> dialog.dismiss());

        mAlertDialog = builder.create();
        mAlertDialog.show();
        // Focuses the No button, so a plain confirm press dismisses the dialog instead of starting
        // a scan.
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    @Override
    public void onDestroyView() {
        Log("onDestroyView");
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(chListServiceCommandsReceiver);
    }

    /**
     * Rebuilds the category list when ACTION_CHLIST_READY is broadcast, for example once a channel
     * list becomes available after the view is shown.
     */
    public class ChannelListServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("ACTION_CHLIST_READY")){

                Log("ACTION_CHLIST_READY");
                new GetChannelList().execute();
            }
        }
    }

    /**
     * Builds the headings and the adapter. doInBackground only posts the whole build to the UI
     * thread, because it touches the RecyclerView; onPostExecute removes the spinner.
     */
    private class GetChannelList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            Log("doInBackground");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Cleared again because this task may run from both onResume and the broadcast
                    // receiver.
                    menu.clear();
                    categoryTvMap.clear();

                    // customer 113 lists the HD bouquet first
                    if (DongleSessionInfo.getInstance().getDongleCustomerId() ==113)
                    {
                        // Only the first matching HD bouquet is added here. If HD CHANNELS has an
                        // entry in bouquetCount, HD & HD SPORTS is not checked at this point.
                        if (ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK) != null) {

                            list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK);
                            int cnt = ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK);
                            if (cnt > 0) {
                                // Copying gives the map its own list, separate from the shared
                                // list in ChannelsAndBouquetsDBOperations.
                                ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                                String head = HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK + " (" + cnt + ")";
                                menu.add(head);
                                categoryTvMap.put(head, channelsCopy);
                                // A new adapter and layout manager are set after every heading is
                                // added, so the last adapter built covers every heading added so
                                // far.
                                categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                                rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                                rvTvChannels.setAdapter(categoriesAdapter);
                            }

                        }
                        else if (ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK) != null) {

                            list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK);
                            int cnt = ChannelsAndBouquetsDBOperations.bouquetCount.get(HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK);
                            if (cnt > 0) {
                                ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                                String head = HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK + " (" + cnt + ")";
                                menu.add(head);
                                categoryTvMap.put(head, channelsCopy);
                                categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                                rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                                rvTvChannels.setAdapter(categoriesAdapter);
                            }

                        }
                    }

                    else {

                        // Other customers get the TV heading first. Its count is broadcast plus
                        // IPTV channels, for example 40 + 5 gives "TV (45)"; with a count of 0 no
                        // TV heading is added.
                        list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
                        int tvChCount = ChannelsAndBouquetsDBOperations.tvChannelsCount;
                        int iptvChCount = ChannelsAndBouquetsDBOperations.iptvChannelsCount;
                        int cnt = tvChCount + iptvChCount;
                        if (cnt > 0) {
                            String head = HEADER_NAME_TV_CHANNELS + " (" + cnt + ")";
                            menu.add(head);
                            ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                            categoryTvMap.put(head, channelsCopy);
                            categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                            rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                            rvTvChannels.setAdapter(categoriesAdapter);
                        }
                    }

                    // Adds the stored bouquets in their stored order. Names that contain neither
                    // HD header text are always added when their count is above 0.
                    for (Bouquet bouquet : ChannelsAndBouquetsDBOperations.bouquetList) {
                        String bouquetName = bouquet.getBouquetName();
                        if(!bouquetName.contains(HEADER_NAME_HD_CHANNELS_IMCL_CATV_NETWORK) && !bouquetName.contains(HEADER_NAME_HD_CHANNELS_IMCL_HITS_NETWORK)) {
                            list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(bouquetName);
                            int cnt = ChannelsAndBouquetsDBOperations.bouquetCount.get(bouquetName);
                            if(cnt > 0) {
                                String head = bouquet.getBouquetName()+" ("+cnt+")";
                                menu.add(head);
                                ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                                categoryTvMap.put(head, channelsCopy);
                                categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                                rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                                rvTvChannels.setAdapter(categoriesAdapter);
                            }
                        }
                        else if(DongleSessionInfo.getInstance().getDongleCustomerId() != 113
                                || !categoryTvMap.containsKey(bouquetName + " (" + ChannelsAndBouquetsDBOperations.bouquetCount.get(bouquetName) + ")"))
                        {
                            list_channels = ChannelsAndBouquetsDBOperations.bouquetMap.get(bouquetName);
                            int cnt = ChannelsAndBouquetsDBOperations.bouquetCount.get(bouquetName);
                            if(cnt > 0) {
                                String head = bouquet.getBouquetName()+" ("+cnt+")";
                                menu.add(head);
                                ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                                categoryTvMap.put(head, channelsCopy);
                                categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                                rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                                rvTvChannels.setAdapter(categoriesAdapter);
                            }
                        }
                    }
                    // User-defined bouquets follow the stored ones. Any name containing "TV" is
                    // left out, so such a bouquet never appears as a heading.
                    for (Bouquet bouquet : ChannelsAndBouquetsDBOperations.userBouquetList) {
                        String bouquetname = bouquet.getBouquetName();
                        if(!bouquetname.contains(HEADER_NAME_TV_CHANNELS)) {
                            list_channels = ChannelsAndBouquetsDBOperations.userBouquetMap.get(bouquetname);
                            int cnt = ChannelsAndBouquetsDBOperations.userBouquetCount.get(bouquetname);
                            if(cnt > 0) {
                                String head = bouquet.getBouquetName()+" ("+cnt+")";
                                menu.add(head);
                                ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                                categoryTvMap.put(head, channelsCopy);
                                categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                                rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                                rvTvChannels.setAdapter(categoriesAdapter);
                            }
                        }
                    }


                    // customer 113 gets the TV list last
                    if (DongleSessionInfo.getInstance().getDongleCustomerId() ==113)

                    {
                        // For customer 113 the TV heading is added last, built the same way as the
                        // first-position TV heading for other customers.
                        ArrayList<ChannelCard> Tv_list_channels = new ArrayList<>();
                        list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
                        int tvChCount = ChannelsAndBouquetsDBOperations.tvChannelsCount;
                        int iptvChCount = ChannelsAndBouquetsDBOperations.iptvChannelsCount;
                        int cnt = tvChCount + iptvChCount;
                        if (cnt > 0) {
                            String head = HEADER_NAME_TV_CHANNELS + " (" + cnt + ")";
                            menu.add(head);
                            ArrayList<ChannelCard> channelsCopy = new ArrayList<>(list_channels);
                            categoryTvMap.put(head, channelsCopy);
                            categoriesAdapter = new CategoriesTvAdapter(menu, categoryTvMap, R.layout.mobile_bq_list_card, getContext());
                            rvTvChannels.setLayoutManager(new LinearLayoutManager(getContext(), (DividerItemDecoration.VERTICAL), false));
                            rvTvChannels.setAdapter(categoriesAdapter);
                        }
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log("onPostExecute");
            // Removes the spinner once the build has been scheduled on the UI thread.
            hideLoadingSpinner();
        }
    }

    /**
     * Debug logging wrapper; it writes to logcat only when DEBUG is true.
     */
    private void Log(String msg)
    {
        if(DEBUG)Log.d(TAG, msg);
    }

    /**
     * Adds the spinner into the fragMain container through the static manager held by
     * MobileMainMenuFragment. Exceptions are caught and only logged, so a failed add does not stop
     * view creation.
     */
    private void showLoadingSpinner() {
        Log("showLoadingSpinner");
        try {
            if (mSpinnerFragment == null) {
                mSpinnerFragment = new SpinnerFragment();
                MobileMainMenuFragment.manager.beginTransaction().add(R.id.fragMain, mSpinnerFragment).commit();
            }
        }catch (Exception e) {
            Log("ShowSpinnerError: "+e.getMessage());
        }
    }

    /**
     * Removes the spinner through the same manager; any exception from the transaction is caught
     * and logged.
     */
    private void hideLoadingSpinner() {
        Log("hideLoadingSpinner");
        try {
            MobileMainMenuFragment.manager.beginTransaction().remove(mSpinnerFragment).commit();

        }catch (Exception e) {
            Log("HideSpinnerError: "+e.getMessage());
        }
    }

    /**
     * Search load: reads the "TV" channel list from the database off the UI thread, then shows it
     * in a five-column grid and applies the stored filter text.
     */
    private class GetChannelInfosData extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty so onPostExecute has a list to count even before doInBackground assigns
         * one.
         */
        private ArrayList<ChannelCard> searchChannels = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... arg0) {

            Log("doInBackground 1 ");
            searchChannels = mChannelListManager.getChannelListFromDatabase("TV");
            Log("doInBackground 2" + mChannelListManager.getBouquetList().size());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log("onPostExecute");

            Log("ChannelListSizeAfterOnPost: "+searchChannels.size());

            // Passes the bouquet count plus one to the search adapter and uses
            // DongleCheckActivity.dongleCtx as the context, not this fragment's context.
            tvSearchAdapter = new TvSearchAdapter(searchChannels, R.layout.mobile_channel_card, mChannelListManager.getBouquetList().size()+1,DongleCheckActivity.dongleCtx);
            rvsearcg.setLayoutManager(new GridLayoutManager(DongleCheckActivity.dongleCtx,5));
            rvsearcg.setAdapter(tvSearchAdapter);

            tvSearchAdapter.notifyDataSetChanged();
            // The filter runs after the adapter is attached, so the grid shows only channels
            // matching the text last submitted.
            tvSearchAdapter.getFilter().filter(filter);

            // Removes the spinner through the same path used after building the category list.
            hideLoadingSpinner();
        }
    }

}
