/*
 * Lists TV channels in a three-column grid in the same way as the radio list: a spinner is shown
 * in onCreateView, and a static LoadChannels task reads the "TV" channels on each resume, then
 * attaches the adapter and removes the spinner. It adds a static dialog that asks whether to add a
 * channel to or remove it from favorites. The dialog then starts FavChannelChooseGroupActivity
 * with the channel's ids and the chosen type. The dialog, the spinner and the load all use
 * MobileFavEditorActivity's static context, activity and fragment manager, so that activity must
 * be alive when they run.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.tv.torroza.ui.fav.tv.FavChannelChooseGroupActivity;
import com.android.tv.torroza.ui.menu.SpinnerFragment;
import com.android.tv.torroza.utils.ChannelListManager;

import java.util.ArrayList;
import java.util.List;

public class MobileFavEditorTvFragment extends Fragment {

    View generalView;
    private static RecyclerView rvFavEditorTV;
    private static FavChannelAdapter favChannelAdapter;
    /**
     * Static and shared across instances; null means no overlay is tracked.
     */
    private static SpinnerFragment spinnerFragment;
    private static final String chType = "TV";
    private static ChannelListManager mChannelListManager;
    private static ArrayList<ChannelCard> list_channels = new ArrayList<>();

    private static final boolean DEBUG = false;
    private static final String TAG = "MobileFavEditorTvFragment";

    /**
     * Instance method here, but it touches only static state, so it behaves the same as the static
     * radio version.
     */
    private void showLoadingSpinner(){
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

    private static void hideLoadingSpinner(){
        Log("hideLoadingSpinner");
        try {
            MobileFavEditorActivity.fragmentManager.beginTransaction().remove(spinnerFragment).commit();
            spinnerFragment = null;
        }catch (Exception e){
            Log("HideSpinnerError: "+e.getMessage());
        }
    }

    /**
     * Static so it can be called without a fragment instance; it needs only the channel card and
     * the activity's static fields.
     */
    public static void showActionTypeDialog(ChannelCard channelCard) {
        List<CharSequence> channelActionList = new ArrayList<>();
        channelActionList.add(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_add_to_favorite));
        channelActionList.add(MobileFavEditorActivity.favEditorCtx.getString(R.string.string_app_remove_from_favorite));
        // The order in which items are added sets the index the click listener sees: 0 is add and
        // 1 is remove.
        final CharSequence[] items = channelActionList.toArray(new CharSequence[channelActionList.size()]);
        // Declared final so the click listener can add "type" to the same bundle. The keys "s_id"
        // and "ts_id" match those MobileFavChannelChooseGroupRemoveFragment reads from its
        // arguments.
        final Bundle extras = new Bundle();
        extras.putInt("s_id", channelCard.getsId());
        extras.putInt("ts_id", channelCard.getTpId());

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MobileFavEditorActivity.favEditorCtx);
        mBuilder.setTitle(R.string.string_app_please_choose_an_option);
        mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        mBuilder.setCancelable(true);
        mBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Example: tapping the second row gives item 1, so the intent carries type
                // "remove" along with the channel's s_id and ts_id.
                switch (item) {
                    case 0:
                        extras.putString("type", "add");
                        break;
                    case 1:
                        extras.putString("type", "remove");
                        break;
                }
                // Launched from the editor activity, so Back from the group chooser returns here
                // and onResume reloads the grid.
                Intent addToFavIntent = new Intent(MobileFavEditorActivity.favEditorAct, FavChannelChooseGroupActivity.class);
                addToFavIntent.putExtras(extras);
                MobileFavEditorActivity.favEditorAct.startActivity(addToFavIntent);

            }
        });

        mBuilder.create();
        // show() creates a dialog from the builder and displays it. setCancelable(true) lets Back
        // or an outside tap dismiss it without starting any activity.
        mBuilder.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_fav_editor_tv_fragment, container, false);
        generalView = view;
        MobileFavEditorActivity.txtFavEditorHeader.setText(R.string.string_app_fav_channel_fragment_fav_channels_editor);
        // Shown before the grid is found; onPostExecute of the load started in onResume hides it.
        showLoadingSpinner();
        rvFavEditorTV = generalView.findViewById(R.id.rvFavEditorTV);
        mChannelListManager = ChannelListManager.getInstance();
        return view;
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        new LoadChannels().execute();
    }

    static class LoadChannels extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Background thread; writes the static list that onPostExecute reads on the main
            // thread.
            list_channels = mChannelListManager.getChannelListFromDatabase(chType);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            Log("onPostExecute");
            favChannelAdapter = new FavChannelAdapter(list_channels, R.layout.mobile_fav_editor_channel_card);
            favChannelAdapter.notifyDataSetChanged();
            // Three columns; the context comes from MobileFavEditorActivity's static field.
            rvFavEditorTV.setLayoutManager(new GridLayoutManager(MobileFavEditorActivity.favEditorCtx, 3));
            rvFavEditorTV.setAdapter(favChannelAdapter);
            hideLoadingSpinner();
        }
    }

    private static void Log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }
}
