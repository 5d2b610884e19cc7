/*
 * Shows the radio channels as a five-column grid that the search box filters as the user types. On
 * each resume it reads the radio list at once when the channel database has entries and the
 * session is not set to use the WMS channel list. Otherwise a ChannelListUpdater refreshes
 * channels and then bouquets, and onChannelListUpdateFinish steers each step. The list is read on
 * a shared single-thread executor, and the grid is built back on the main thread, where the
 * loading spinner is removed. An empty channel list instead leads to a dialog offering a channel
 * scan.
 */
package com.android.tv.torroza.tv2smartMobile.channel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.ChannelGridAdapter;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.menu.SpinnerFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MobileRadioFragment extends Fragment implements ChannelListUpdaterInterface{
    private final String TAG = MobileRadioFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    View generalView;

    private RecyclerView rvRadioChannels;
    private SpinnerFragment mSpinnerFragment;
    private ChannelListManager mChannelListManager;
    private ArrayList<ChannelCard> list_channels = new ArrayList<>();

    private ChannelsAndProgramsDBHandler dbHandler;
    private ChannelGridAdapter channelGridAdapter;
    private ChannelListUpdater mChannelListUpdater;
    /**
     * Static, so every instance of this fragment queues its loads on the same single worker
     * thread, which runs them one at a time in the order they were submitted.
     */
    private static final Executor bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread; it is used to touch
     * views and show dialogs after background work or updater callbacks.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    /**
     * Public and static so other classes can reach the search box; each onCreateView replaces it
     * with the newly inflated view.
     */
    public static SearchView sv_radio_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_radio_fragment, container, false);
        Log("onCreate");

        rvRadioChannels = generalView.findViewById(R.id.rvRadioChannels);
        sv_radio_search = generalView.findViewById(R.id.sv_radio_search);
        mChannelListManager = ChannelListManager.getInstance();
        IntentFilter intent;

        intent = new IntentFilter();
        intent.addAction("ACTION_CHLIST_READY");

        // The spinner goes up before any loading starts; getChannelListAsync removes it once the
        // grid is set, or displayOpenScanMenu removes it when no channels exist.
        showLoadingSpinner();

        sv_radio_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action, since
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter only exists after the first load finishes, so text typed before then
                // filters nothing.
                if (channelGridAdapter != null) {
                    channelGridAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

        return generalView;
    }

    @Override
    public void onResume(){
        Log("onResume");
        super.onResume();
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();
        // Example: a count of 12 with the WMS flag off loads the stored list directly. A count of
        // 12 with the flag on, or a count of 0, goes through the updater, and its results arrive
        // in onChannelListUpdateFinish.
        if (dbHandler.getChannelListCount() > 0) {
            if(DongleSessionInfo.getInstance().isUseWMSChannelList()){
                mChannelListUpdater = new ChannelListUpdater(this);
                mChannelListUpdater.getChannelList();
            }
            else{
                getChannelListAsync();
            }
        }
        else{
            mChannelListUpdater = new ChannelListUpdater(this);
            mChannelListUpdater.getChannelList();

        }
    }

    /**
     * Runs the refresh in order: an empty channel list shows the scan dialog, a ready channel list
     * triggers the bouquet fetch, and either bouquet outcome loads the grid. message must not be
     * null, and any other value is ignored.
     */
    @Override
    public void onChannelListUpdateFinish(String message, boolean ami_async) {
        if(message.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            // Posted to the main looper so the dialog is built on the UI thread, whichever thread
            // delivers this callback.
            bgHandler.post(this::displayOpenScanMenu);
        }
        else if(message.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)){
            // Bouquets are fetched only after channels are ready, and their result comes back
            // through this same method.
            mChannelListUpdater.getBouquetList();
        }
        else if(message.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY)){
            getChannelListAsync();
        }
        else if(message.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)){
            getChannelListAsync();
        }
    }

    private void displayOpenScanMenu(){
        hideLoadingSpinner();
        // With no attached activity there is no context for the builder, so no dialog is shown;
        // the spinner has already been removed either way.
        if(getActivity() == null){
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(getActivity(), ChannelSearchActivity.class);
                // Opens the channel scan screen with request code 9.
                startActivityForResult(intent, 9);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.show();
        // The negative button takes focus so the default choice is to decline the scan.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();

    }

    private void showLoadingSpinner(){
        Log("showLoadingSpinner");
        try{
            // A spinner is created and added to fragMain through the shared menu manager only when
            // this instance has none yet; any failure is caught and passed to Log.
            if(mSpinnerFragment == null){
                mSpinnerFragment = new SpinnerFragment();
                MobileMainMenuFragment.manager.beginTransaction().add(R.id.fragMain, mSpinnerFragment).commit();
            }
        }
        catch (Exception e){
            Log("ShowSpinnerError: " + e.getMessage());
        }
    }

    private void hideLoadingSpinner(){
        Log("hideLoadingSpinner");
        try{
            // Exceptions from the removal transaction are caught so hiding the spinner never
            // throws to its callers.
            MobileMainMenuFragment.manager.beginTransaction().remove(mSpinnerFragment).commit();
        }
        catch (Exception e){
            Log("HideSpinnerError: " + e.getMessage());
        }
    }

    public void getChannelListAsync(){
        Log("===== getChannelListAsync");
        bgExecutor.execute(()->{
            Log("getChannelListAsync.execute");
            // Takes the shared static radio list by reference; no database query runs on this
            // thread.
            list_channels = ChannelsAndBouquetsDBOperations.radioChannels;
            bgHandler.post(()->{
                Log("getChannelListAsync.post");
                // A fresh adapter typed "RADIO" and a new five-column grid manager are attached on
                // every load, so each load replaces the previous grid.
                channelGridAdapter = new ChannelGridAdapter(list_channels, R.layout.mobile_channel_card, 0, "RADIO");
                channelGridAdapter.notifyDataSetChanged();
                rvRadioChannels.setLayoutManager(new GridLayoutManager(DongleCheckActivity.dongleCtx, 5));
                rvRadioChannels.setAdapter(channelGridAdapter);
                hideLoadingSpinner();
            });
        });
    }

    private void Log(String text){
    }
}
