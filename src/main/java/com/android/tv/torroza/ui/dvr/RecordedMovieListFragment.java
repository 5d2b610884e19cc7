/*
 * Builds the recordings screen as a guided step. A disabled first row shows the USB stick's name
 * and free space, followed by one row per recording from USBUtils. Each recording row's id is its
 * index in mRecMovies, so a click maps straight back to its Recording and opens
 * RecordedMovieActionsFragment for it. After the rows are built, the same local recording list is
 * posted to the server in the background.
 */
package com.android.tv.torroza.ui.dvr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.USBUtils;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen for recorded resources to be played.
 */
public class RecordedMovieListFragment extends GuidedStepSupportFragment {

    private static final String TAG = RecordedMovieListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The two lists run in parallel: a recording row with id i refers to mRecMovies.get(i), while
     * the storage row has id 999 and no recording.
     */
    private List<GuidedAction> moviesActions = new ArrayList<>();
    private ArrayList<Recording> mRecMovies = new ArrayList<>();

    private static void Log(String message) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both lists are cleared before rebuilding so that a rebuilt view gets no duplicate rows;
        // the storage row is added first so it shows at the top.
        mRecMovies.clear();
        moviesActions.clear();

        setupUSBStorageInfo();
        setupRecordedMoviesList();

        setActions(moviesActions);


        syncMovieListWithServer();

    }

    private void syncMovieListWithServer() {

        // Sends the recording list from USBUtils with the WMS API key. The request runs on an io
        // thread and its callbacks run on the main thread, where only errors are logged and the
        // response is ignored.
        TiViConConnectApp.getWmsApiService().postDongleRecordings(WmsURI.getWmsApiKey(), USBUtils.getRecordingList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {

        String title = "Recordings";
        String breadcrumb = "Choose file to playback";
        String description = null;
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_recordings, getActivity().getTheme());

        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // 999 is the disabled storage row; every other id is an index into mRecMovies.
        if (action.getId() != 999 ) {
            Recording recordingFile = mRecMovies.get((int) action.getId());
            // Pushes the actions step on top of this one, and that step pops itself after any
            // choice.
            GuidedStepSupportFragment.add(getFragmentManager(), RecordedMovieActionsFragment.build(recordingFile), android.R.id.content);
        }
    }

    private void setupUSBStorageInfo() {
        String path = USBUtils.getDVRLocation();

        // The title is the USB stick's name for the DVR mount point. The description is the
        // localized prefix followed by the free space and the usage percentage in parentheses.
        GuidedAction usbInfoAction = new GuidedAction.Builder(getContext())
                .id(999)
                .title( USBUtils.getUSBNameFromPath(getContext(), USBUtils.getDVRUsbStickMountPoint()) )
                .description(getString(R.string.string_app_recorded_movie_free_space_on_the_storage)
                        + USBUtils.getFreeSpace(getContext(), path) + " (" + USBUtils.getUsagePercentage(path)  + "%)")
                .hasNext(false)
                .enabled(false)
                .build();

        // The row is disabled and has no next arrow, so it only displays storage info and cannot
        // be chosen.
        moviesActions.add(usbInfoAction);
    }

    private void setupRecordedMoviesList() {

        mRecMovies.clear();

        // The index counts from 0 in the same order that recordings are added to mRecMovies, which
        // keeps row ids aligned with list positions.
        int index = 0;
        for (Recording mRec: USBUtils.getRecordingList().getRecordings()) {
            // Converts bytes to megabytes, e.g. 524288000 / 1048576 = 500.0, shown as "500.00 MB".
            double size = (double) mRec.getSize() / (1024.0 * 1024.0);
            mRecMovies.add(mRec);
            GuidedAction action = new GuidedAction.Builder(getContext())
                    .id(index)
                    .title(mRec.getRecChannelName() + " | " + mRec.getRecTitle())
                    .description(formatMovieDescription(mRec, size))
                    .hasNext(false)
                    .enabled(true)
                    .build();
            moviesActions.add(action);
            index += 1;
        }

    }

    private String formatMovieDescription(Recording mRec, double movSize) {
        // Start and stop times are inserted as stored. Because %.2f uses the default locale, the
        // decimal separator can be a comma.
        String descriptionFormat = "%s - %s | %.2f MB";
        return String.format(descriptionFormat, mRec.getRecStartTime(), mRec.getRecStopTime(), movSize);
    }
}
