/*
 * Shows the TV channels as a five-column grid that the search box filters as the user types. On
 * each resume it reads the TV list at once when the channel database has entries and the session
 * is not set to use the WMS channel list. Otherwise a ChannelListUpdater refreshes channels and
 * then bouquets through onChannelListUpdateFinish. The list is read on a shared single-thread
 * executor, and the grid is built on the main thread, where the spinner is removed. An empty
 * channel list opens a scan prompt, which is kept in a field so it is never stacked and is
 * dismissed when the fragment restarts, resumes or loses its view.
 */
package com.android.tv.torroza.tv2smartMobile.channel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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

public class MobileTvFragment extends Fragment implements ChannelListUpdaterInterface {
    private final String TAG = MobileTvFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    View generalView;

    private RecyclerView rvTvChannels;
    private SpinnerFragment mSpinnerFragment;
    private ChannelListManager mChannelListManager;
    private ArrayList<ChannelCard> list_channels = new ArrayList<>();
    /**
     * Holds the last scan prompt so onStart, onResume and onDestroyView can dismiss it, and so
     * displayOpenScanMenu can tell whether one is already showing.
     */
    private AlertDialog mAlertDialog;

    private ChannelsAndProgramsDBHandler dbHandler;
    private ChannelGridAdapter channelGridAdapter;
    private ChannelListUpdater mChannelListUpdater;
    /**
     * Static, so every instance of this fragment shares one worker thread and its loads run one at
     * a time, in the order they were submitted.
     */
    private static final Executor bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; posted runnables run on the UI thread, where views and dialogs may
     * be touched.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    /**
     * Public and static so other classes can reach the search box; each onCreateView replaces it
     * with the new view.
     */
    public static SearchView sv_channel_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");

        generalView = inflater.inflate(R.layout.mobile_tv_fragment, container, false);

        rvTvChannels = generalView.findViewById(R.id.rvTvChannels);
        sv_channel_search = generalView.findViewById(R.id.sv_channel_search);
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_CHLIST_READY");
        // The spinner is removed by getChannelListAsync when the grid is ready, or by
        // displayOpenScanMenu when the list is empty.
        showLoadingSpinner();
        mChannelListManager = ChannelListManager.getInstance();

        sv_channel_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView perform its default submit action, since
                // filtering already runs on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter exists only after a load finishes, so earlier text filters nothing.
                if (channelGridAdapter != null) channelGridAdapter.getFilter().filter(s);
                return false;
            }
        });

        return generalView;
    }

    @Override
    public void onStart(){
        super.onStart();
        Log("onStart");
        // Clears any prompt left from an earlier pass, for example on coming back from the scan
        // screen, before the fragment becomes visible again.
        if(mAlertDialog != null) mAlertDialog.dismiss();
    }

    @Override
    public void onResume(){
        Log("onResume");
        super.onResume();
        // Dismissed again before a new load starts, because that load can reopen the prompt if the
        // list is still empty.
        if(mAlertDialog != null) mAlertDialog.dismiss();

        dbHandler = ChannelsAndProgramsDBHandler.getInstance();

        // Example: a count of 40 with the WMS flag off reads the stored list directly. A count of
        // 40 with the flag on, or a count of 0, first refreshes through the updater, and its
        // replies come back in onChannelListUpdateFinish.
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

    public void getChannelListAsync(){
        Log("===== getChannelListAsync");
        bgExecutor.execute(()->{
            Log("getChannelListAsync.execute");
            // Takes the shared static TV list by reference; no database query runs on this thread.
            list_channels = ChannelsAndBouquetsDBOperations.tvChannels;
            bgHandler.post(()->{
                Log("getChannelListAsync.post");
                // A new adapter typed "TV" and a new five-column grid manager are attached on
                // every load, replacing any earlier grid.
                channelGridAdapter = new ChannelGridAdapter(list_channels, R.layout.mobile_channel_card, 0, "TV");
                channelGridAdapter.notifyDataSetChanged();
                rvTvChannels.setLayoutManager(new GridLayoutManager(DongleCheckActivity.dongleCtx, 5));
                rvTvChannels.setAdapter(channelGridAdapter);
                hideLoadingSpinner();
            });

        });
    }

    private class GetChannelInfosData extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... args)
        {
            Log("doInBackground 1 ");
            list_channels = mChannelListManager.getChannelListFromDatabase("TV");
            Log("doInBackground 2");
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            Log("onPostExecute");
            Log("ChannelListSizeAfterOnPost: " + list_channels.size());
            channelGridAdapter = new ChannelGridAdapter(list_channels, R.layout.mobile_channel_card, 0, "TV");
            channelGridAdapter.notifyDataSetChanged();
            rvTvChannels.setLayoutManager(new GridLayoutManager(DongleCheckActivity.dongleCtx, 5));
            rvTvChannels.setAdapter(channelGridAdapter);

            hideLoadingSpinner();
        }
    }


    /**
     * Steps through the refresh: an empty channel list opens the scan prompt, a ready channel list
     * requests bouquets, and either bouquet result loads the grid. message must not be null, and
     * unknown values are ignored.
     */
    @Override
    public void onChannelListUpdateFinish(String message, boolean ami_async) {
        if(message.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)){
            // Posted so the prompt is always built on the UI thread, whichever thread delivers the
            // callback.
            bgHandler.post(this::displayOpenScanMenu);
        }
        else if(message.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)){
            // Bouquets are requested only after channels are ready, and their result arrives back
            // in this method.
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
        Log("dgsbdb");
        // A prompt that is already visible is kept, so repeated empty-list results do not stack
        // dialogs.
        if(mAlertDialog != null){
            if(mAlertDialog.isShowing()){
                return;
            }
        }
        // Without an attached activity there is no context for the builder, so the method stops
        // here; the spinner is already removed.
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
                // Starts the channel scan screen with request code 9.
                startActivityForResult(intent, 9);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Created rather than shown at once, so the dialog is kept in mAlertDialog and is shown
        // only while the activity is not finishing.
        mAlertDialog = builder.create();
        if(!getActivity().isFinishing()){
            mAlertDialog.show();
            // buttons only exist once the dialog has been shown
            mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
        }

    }

    @Override
    public void onDestroyView(){
        Log("onDestroyView");
        // Dismissed before the view is torn down so the prompt does not outlive it.
        if(mAlertDialog != null) mAlertDialog.dismiss();
        super.onDestroyView();
    }


    private void showLoadingSpinner(){
        Log("showLoadingSpinner");
        try{
            // A spinner is added to fragMain through the shared menu manager only when this
            // instance has none yet; failures are caught and passed to Log.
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
            // Any exception from the removal transaction is caught, so hiding never throws to its
            // callers.
            MobileMainMenuFragment.manager.beginTransaction().remove(mSpinnerFragment).commit();
        }
        catch (Exception e){
            Log("HideSpinnerError: " + e.getMessage());
        }
    }
    private void Log(String text){
    }
}
