package com.android.tv.torroza.recommendations;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.utils.TvProviderUtility;

/**
 * Runs when a home-screen channel scheduled by TvProviderUtility.scheduleSyncingProgramsForChannel
 * changes in the TV provider, and fills the programs again.
 */
public class SyncProgramsJobService extends JobService {
    private static final boolean DEBUG = false;
    private static final String TAG = "SyncProgramsJobService";

    private SyncProgramsTask mSyncProgramsTask;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final long channelId = jobParameters.getExtras().getLong(TvContractCompat.EXTRA_CHANNEL_ID, -1L);
        Log("onStartJob(): channel " + channelId);
        if (channelId == -1L) {
            return false;
        }
        mSyncProgramsTask = new SyncProgramsTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(Boolean finished) {
                super.onPostExecute(finished);
                jobFinished(jobParameters, false);
            }
        };
        mSyncProgramsTask.execute(channelId);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log("onStopJob()");
        if (mSyncProgramsTask != null) {
            mSyncProgramsTask.cancel(true);
        }
        return true;
    }

    /**
     * Holds only the application context. A channel that is no longer stored is left alone.
     */
    private static class SyncProgramsTask extends AsyncTask<Long, Void, Boolean> {
        private final Context mContext;

        SyncProgramsTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Long... channelIds) {
            long channelId = channelIds[0];
            if (MockDatabase.findRecommendationChannelByChannelId(mContext, channelId) == null) {
                Log("No stored channel " + channelId);
                return false;
            }
            TvProviderUtility.deleteAndCreatePrograms(mContext);
            return true;
        }
    }

    private static void Log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
