/*
 * Shows one recording as a guided step offering Play, Remove and Info, and carries out the chosen
 * action. build() packs the Recording into the fragment arguments and onCreate unpacks it into a
 * field. Both the guidance header and the click handling read that field. Play resolves a playlist
 * path and starts the VLC player activity. Remove deletes the recording's folder and then its
 * file. Any other choice just shows a message, and every click ends by popping this step off the
 * back stack.
 */
package com.android.tv.torroza.ui.dvr;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.player.VlcFileVideoPlayerActivity;
import com.android.tv.torroza.utils.USBUtils;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;

import java.io.File;
import java.util.List;

public class RecordedMovieActionsFragment extends GuidedStepSupportFragment {

    private static final String TAG = RecordedMovieActionsFragment.class.getSimpleName();

    private final boolean DEBUG = false;
    /**
     * Taken in onCreate from the arguments that build() sets, so each instance keeps its own
     * recording, also when the system restores it.
     */
    private Recording mRecordedMovie;
    
    /**
     * These ids are the ones given to the rows in onCreateActions and compared in
     * onGuidedActionClicked, so each must stay distinct.
     */
    private final int ACTION_PLAY = 0;
    private final int ACTION_REMOVE = 1; 
    private final int ACTION_INFO = 2;
    
    private void Log(String message) {}

    /**
     * This is the only place the "recording" argument is written, and onCreate reads the same key
     * back, so instances must be created through this method.
     */
    public static GuidedStepSupportFragment build(Recording recording) {
        RecordedMovieActionsFragment recordedMovieActionsFragment = new RecordedMovieActionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("recording", recording);
        recordedMovieActionsFragment.setArguments(args);
        return recordedMovieActionsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class does not keep this field across recreation, so it is filled from the
        // arguments on every creation.
        mRecordedMovie = getArguments().getParcelable("recording");
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {

        String title = mRecordedMovie.getRecTitle();
        String description = mRecordedMovie.getRecDescription();
        String breadcrumb = mRecordedMovie.getRecChannelName() + " - " + mRecordedMovie.getRecDate();
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_recordings, getActivity().getTheme());

        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.string_app_recorded_movie_title1))
                .id(ACTION_PLAY)
                .icon(R.drawable.ic_play)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
            .title(getString(R.string.string_app_recorded_movie_title2))
            .id(ACTION_REMOVE)
            .icon(R.drawable.ic_remove)
            .build());

        actions.add(new GuidedAction.Builder(getActivity())
            .title(getString(R.string.string_app_recorded_movie_title3))
            .id(ACTION_INFO)
            .icon(R.drawable.ic_info)
            .build());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // The DVR root plus the stored file name; both Play and Remove derive their targets from
        // this path.
        String fileLocation = USBUtils.getDVRLocation() + "/" + mRecordedMovie.getRecFilename();

        if (action.getId() == ACTION_PLAY) {
            String extension = ".m3u8";
            // lastIndexOf searches the whole path, and a result above 0 requires a dot after the
            // first character; with no such dot the path goes to the player unchanged.
            int lastIndex = fileLocation.lastIndexOf(".");
            // Ensure that the file name has an extension
            if (lastIndex > 0) {
                // Check if playlist exists.
                String playlistName = "/playlist" + extension;
                // The name without its extension is treated as a folder of segments, e.g.
                // "<dir>/show.ts" gives "<dir>/show/playlist.m3u8"; if that file is missing,
                // "<dir>/show/playlist.ts" is used without checking that it exists.
                String fileNameM3U8 = fileLocation.substring(0, lastIndex) + playlistName;
                if (!new File(fileNameM3U8).exists()) {
                    playlistName = "/playlist.ts";
                    fileLocation = fileLocation.substring(0, lastIndex)  + playlistName;
                } else {
                    fileLocation = fileNameM3U8;
                }
            }
            Log("fileNameWithLocation = " + fileLocation);
            
            Bundle bundle = new Bundle();
            bundle.putString("fileLocation", fileLocation);

            Intent intent = new Intent(getActivity(), VlcFileVideoPlayerActivity.class);
            intent.putExtras(bundle);
            // The player receives both the resolved path and the whole Recording as extras.
            intent.putExtra("recording", mRecordedMovie);

            getActivity().startActivity(intent);

        } else if (action.getId() == ACTION_REMOVE) {
            File file = new File(fileLocation);
            String directoryName = USBUtils.removeFileExtension(fileLocation);
            File dir = new File(directoryName);
            // The && short-circuits, so the file is deleted only after the folder deletion
            // succeeds; a failed folder deletion keeps the file and shows the failure message.
            if (USBUtils.deleteDirectory(dir) && file.delete()) {
                Toast.makeText(getActivity(), getString(R.string.string_app_recorded_movie_removed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.string_app_recorded_movie_can_not_removed), Toast.LENGTH_LONG).show();
            }
        } else {
            // Any id other than Play or Remove, which here means Info, only shows a message.
            Toast.makeText(getActivity(), getString(R.string.string_app_recorded_movie_feature_is_not_ready), Toast.LENGTH_LONG).show();
        }
        
        // Pop this step off the back stack if there is one
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // This runs after every action, so the step closes even when a removal fails.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }
}
