/*
 * Job that makes sure the default recommendation channels exist in the TV provider and then
 * refreshes their programs. onStartJob starts a SyncChannelTask on a background thread and keeps
 * the job open until onPostExecute calls jobFinished, and onStopJob cancels the task. The task
 * compares the channels stored in MockDatabase with the count reported by TvProviderUtility. It
 * recreates the base channels when the provider holds fewer or none are stored, saves them with
 * their new provider ids, and then rebuilds programs in every case.
 */
package com.android.tv.torroza.recommendations;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.android.tv.torroza.recommendations.tv.model.MockBaseChannelsService;
import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.recommendations.utils.TvProviderUtility;

import java.util.List;

public class SyncChannelJobService extends JobService {
    private static final boolean DEBUG = false;
    private static final String TAG = "SyncChannelJobService";

    private SyncChannelTask mSyncChannelTask;

    @Override
    public boolean onStartJob(final JobParameters parameters) {
        Log("Starting channel creation job");
        mSyncChannelTask = new SyncChannelTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // doInBackground always returns true, so false is passed here and no reschedule is
                // requested.
                jobFinished(parameters, !success);
            }
        };
        mSyncChannelTask.execute();
        // Returning true tells the scheduler that work continues on another thread and the job
        // stays held until jobFinished runs.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Log("Stoping channel creation job");
        if (mSyncChannelTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so jobFinished is
            // not called for a stopped job.
            mSyncChannelTask.cancel(true);
        }
        // Returning true asks the scheduler to reschedule the job after it has been stopped.
        return true;
    }

    private static class SyncChannelTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;

        SyncChannelTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... channelInfos) {
            // Get the saved channels from the local database
            List<RecommendationChannel> channels =
                    MockDatabase.getRecommendationChannels(mContext);

            int numOfChannelsInTVProvider = TvProviderUtility.getNumberOfChannels(mContext);
            Log("numOfChannelsInTVProvider = "+numOfChannelsInTVProvider);
            // Sync database with the current base channels only if a channel is deleted
            // by the user or no channels exist
            if (numOfChannelsInTVProvider < channels.size() || channels.isEmpty()) {
                // Example: with 2 stored channels and 1 in the provider, 1 < 2 triggers a rebuild.
                // An empty store also triggers one, whatever the provider count.
                List<RecommendationChannel> recommendedChannels =
                        MockBaseChannelsService.createBaseRecommendedChannels(mContext);

                for (RecommendationChannel channel : recommendedChannels) {
                    // Create the channel in the TV Provider
                    long id = TvProviderUtility.createChannel(mContext, channel);
                    // The provider-assigned id is stored on the channel before saving, so the
                    // saved list refers to the provider rows.
                    channel.setChannelId(id);
                    // Asks the system to show the newly created channel to the user.
                    TvContractCompat.requestChannelBrowsable(mContext, id);
                }
                // Replaces the stored channel list with the freshly created channels and their
                // ids.
                MockDatabase.saveRecommendationChannels(mContext, recommendedChannels);
            } else {
                Log("Already loaded default channels into the provider");
            }
            // Update programs
            TvProviderUtility.deleteAndCreatePrograms(mContext);
            // Success is fixed at true, which makes jobFinished report no reschedule.
            return true;
        }
    }

    private static void Log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
