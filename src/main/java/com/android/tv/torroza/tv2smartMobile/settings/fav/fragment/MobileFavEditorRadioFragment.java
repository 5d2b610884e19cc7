/*
 * Lists radio channels in a three-column grid, loading them off the main thread behind a spinner
 * overlay. onCreateView sets the header, adds a SpinnerFragment to favEditorFrame through the
 * activity's static fragment manager, and finds the grid. onResume then starts LoadChannels: its
 * background step reads the "RADIO" channels from the database, and its main-thread step attaches
 * a FavChannelAdapter and removes the spinner. Because LoadChannels is a static nested class, all
 * the state it touches lives in static fields shared by every instance of this fragment.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.MobileFavEditorActivity;
import com.android.tv.torroza.tv2smartMobile.settings.fav.adapter.FavChannelAdapter;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.menu.SpinnerFragment;
import com.android.tv.torroza.utils.ChannelListManager;

import java.util.ArrayList;

public class MobileFavEditorRadioFragment extends Fragment {

    View generalView;
    /**
     * Static so that the static LoadChannels can reach it; the most recently created view is the
     * one that receives the list.
     */
    private static RecyclerView rvFavEditorRadio;
    private static FavChannelAdapter favChannelAdapter;
    private static SpinnerFragment spinnerFragment;
    private static final String chType = "RADIO";
    private static ChannelListManager mChannelListManager;
    private static ArrayList<ChannelCard> list_channels = new ArrayList<>();

    private static final boolean DEBUG = false;
    private static final String TAG = "MobileFavEditorRadioFragment";

    /**
     * Adds an overlay only when none is tracked, so repeated calls do not stack spinners. Any
     * exception from the transaction is caught and only logged.
     */
    private static void showLoadingSpinner(){
        Log("showLoadingSpinner");
        try {
            if (spinnerFragment== null){
                spinnerFragment = new SpinnerFragment();
                MobileFavEditorActivity.fragmentManager.beginTransaction().add(R.id.favEditorFrame, spinnerFragment).commit();
            }
        }catch (Exception e){
            Log("ShowSpinnerError: "+e.getMessage());
        }
    }

    /**
     * Clearing the reference after removal lets the next showLoadingSpinner add a fresh overlay.
     * Failures are caught and only logged.
     */
    private static void hideLoadingSpinner(){
        Log("hideLoadingSpinner");
        try {
            MobileFavEditorActivity.fragmentManager.beginTransaction().remove(spinnerFragment).commit();
            spinnerFragment = null;
        }catch (Exception e){
            Log("HideSpinnerError: "+e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_fav_editor_radio_fragment, container, false);
        generalView = view;
        MobileFavEditorActivity.txtFavEditorHeader.setText(R.string.string_app_fav_channel_fragment_fav_channels_editor);
        // The spinner covers the frame until LoadChannels.onPostExecute removes it.
        showLoadingSpinner();
        rvFavEditorRadio = generalView.findViewById(R.id.rvFavEditorRadio);
        mChannelListManager = ChannelListManager.getInstance();
        return view;
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        // A new load runs on every resume, so the list is rebuilt from the database each time the
        // fragment returns to the front.
        new LoadChannels().execute();
    }

    public static class LoadChannels extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread. It replaces the static list, which onPostExecute then
            // reads on the main thread.
            list_channels = mChannelListManager.getChannelListFromDatabase(chType);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            Log("onPostExecute");
            // A new adapter is built on every load, so list state from a previous resume is not
            // kept.
            favChannelAdapter = new FavChannelAdapter(list_channels, R.layout.mobile_fav_editor_channel_card);
            favChannelAdapter.notifyDataSetChanged();
            rvFavEditorRadio.setLayoutManager(new GridLayoutManager(MobileFavEditorActivity.favEditorCtx, 3));
            rvFavEditorRadio.setAdapter(favChannelAdapter);
            hideLoadingSpinner();
        }
    }

    private static void Log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }
}
