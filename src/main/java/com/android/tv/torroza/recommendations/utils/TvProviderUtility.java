/*
 * Publishes recommendation channels and their preview programs to the Android TV provider, and
 * schedules JobScheduler jobs that keep them in step. createChannel reuses a provider channel
 * whose display name matches, or else inserts a new preview channel and stores its logo.
 * deleteAndCreatePrograms walks the channels from MockDatabase and deletes each saved program row
 * by its stored provider id. It then rebuilds the rows through syncPrograms, createPrograms and
 * buildProgram, and saves the new ids back to MockDatabase. Program jobs are keyed by channel id
 * plus a fixed offset, so each channel gets its own job.
 */
package com.android.tv.torroza.recommendations.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.PersistableBundle;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.android.tv.torroza.recommendations.SyncChannelJobService;
import com.android.tv.torroza.recommendations.SyncProgramsJobService;
import com.android.tv.torroza.recommendations.tv.model.MockBaseChannelsService;
import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TvProviderUtility {
    private static final boolean DEBUG = false;
    private static final String TAG = "TvProviderUtility";

    /**
     * Only these three columns are read, so Channel.fromCursor fills just id, display name and
     * browsable flag, which is enough for matching by name and for counting.
     */
    private static final String[] CHANNELS_PROJECTION = {TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE
    };

    public static long createChannel(Context context, RecommendationChannel recChannel) {
        Log("createChannel");

        String channelName = recChannel.getName();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);
        // Linear scan over every channel row returned; the first row with an equal display name
        // wins, so among duplicate names the earliest row's id is returned and nothing is
        // inserted.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = Channel.fromCursor(cursor);
                if (channelName.equals(channel.getDisplayName())) {
                    Log("Channel already exists. Returning channel " + channel.getId() + " from TV Provider.");
                    // The cursor is closed here because the early return skips the close below.
                    cursor.close();
                    return channel.getId();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        Uri bonusUri = Uri.parse(recChannel.getAppLinkIntentUri());

        Channel.Builder builder = new Channel.Builder();
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(recChannel.getName())
                .setDescription(recChannel.getDescription())
                .setAppLinkIntentUri(bonusUri);


        Log("Creating channel: " + recChannel.getName());
        Uri channelUrl = resolver.insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
        Log("channel insert at " + channelUrl);

        // The id is the last path segment of the Uri returned by insert.
        long channelId = ContentUris.parseId(channelUrl);
        Log("channel id " + channelId);

        // The logo can only be stored after the insert, because it is keyed by the new channel id.
        Bitmap channelLogo = convertToBitmap(context, recChannel.getChannelLogo());
        ChannelLogoUtils.storeChannelLogo(context, channelId, channelLogo);

        return channelId;

    }

    /**
     * Counts channel rows the query returns, giving 0 when the resolver yields no cursor.
     */
    public static int getNumberOfChannels(Context context) {
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null);
        int count = 0;
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Vector drawables have no pixel data for BitmapFactory, so they are drawn at intrinsic size
     * onto an ARGB_8888 canvas; bounds span the whole canvas so the drawing fills it. Other
     * resources are decoded directly, and BitmapFactory returns null when decoding fails.
     */
    public static Bitmap convertToBitmap(Context context, int drawableRes) {
        Log("convertToBitmap");
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return BitmapFactory.decodeResource(context.getResources(), drawableRes);
        }
    }


    public static void scheduleSyncingChannel(Context context) {
        Log("scheduleSyncingChannel");
        ComponentName serviceComponent = new ComponentName(context, SyncChannelJobService.class);
        // Fixed job id 1, so scheduling again replaces the pending channel sync job instead of
        // adding another; the only constraint is that some network is available.
        JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Log("Scheduled channel creation.");
        scheduler.schedule(builder.build());
    }

    // Keeps per-channel job ids clear of the channel sync job id
    private static final long CHANNEL_JOB_ID_OFFSET = 1000L;

    public static void scheduleSyncingProgramsForChannel(Context context, long channelId) {
        Log("scheduleSyncingProgramsForChannel : " + channelId);
        ComponentName serviceComponent = new ComponentName(context, SyncProgramsJobService.class);

        int jobId = getJobIdForChannelId(channelId);

        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        // The job fires on content changes to this channel's provider Uri rather than on a timer.
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(TvContractCompat.buildChannelUri(channelId), 1));
        // Zero delays make the job run as soon as a change is seen, without batching further
        // updates.
        builder.setTriggerContentMaxDelay(0);
        builder.setTriggerContentUpdateDelay(0);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId);
        builder.setExtras(bundle);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first drops any earlier job under the same id before the new trigger is
        // registered.
        scheduler.cancel(jobId);
        scheduler.schedule(builder.build());

    }

    private static int getJobIdForChannelId(long channelId) {
        Log("getJobIdForChannelId : " + channelId);
        // Example: channel 7 maps to job id 1007. Sums beyond int range wrap on the cast.
        return (int) (CHANNEL_JOB_ID_OFFSET + channelId);
    }

    public static void deleteAndCreatePrograms(Context context) {
        Log("deleteAndCreatePrograms");

        Collection<RecommendationChannel> recommendationChannels = MockDatabase.getRecommendationChannels(context);

        for (RecommendationChannel channel : recommendationChannels) {
            List<ChannelCard> channelPrograms = MockDatabase.getPrograms(context, channel.getChannelId());
            // Sums the rows actually removed; a program whose provider row is already gone adds 0.
            int deleteCount = 0;

            for (ChannelCard program : channelPrograms) {
                deleteCount += context.getContentResolver().delete(
                        TvContractCompat.buildPreviewProgramUri(program.getTvContractProgramId()), null,
                        null);
            }
            Log("Deleted " + deleteCount + " programs for  channel "
                    + (channel.getChannelId()) + " Name : " + channel.getName());

            // Saved programs are cleared only after their provider rows are deleted, because the
            // deletes need the stored ids.
            MockDatabase.removeProgram(context, channel.getChannelId());
            syncPrograms(context, channel.getChannelId());
        }
    }

    private static void syncPrograms(Context context, long channelId) {
        Log("Sync programs for channel: " + channelId);
        // The cursor closes automatically; programs are rebuilt only when the channel row still
        // exists in the provider, so a removed channel gets no new programs.
        try (Cursor cursor = context.getContentResolver().query(TvContractCompat.buildChannelUri(channelId), null, null, null, null)) {
            if(cursor != null && cursor.moveToNext()) {
                MockDatabase.removeProgram(context, channelId);

                RecommendationChannel channel = MockDatabase.findRecommendationChannelByChannelId(context, channelId);
                // The fresh program list is chosen by the channel's type.
                List<ChannelCard> programs = MockBaseChannelsService.getList(channel.getChannelType());
                programs = createPrograms(context, channelId, programs);
                MockDatabase.savePrograms(context, channelId, programs);
            }
        }
    }

    private static List<ChannelCard> createPrograms(Context context, long channelId, List<ChannelCard> programs) {
        Log("createPrograms channelId = : " + channelId);
        List<ChannelCard> programsWithId = new ArrayList<>(programs.size());
        // One try surrounds the whole loop, so a failed insert stops it: with five programs and a
        // failure on the third, the two already inserted are returned and saved, and the rest are
        // dropped.
        try {
            for (ChannelCard program : programs) {
                PreviewProgram previewProgram = buildProgram(channelId, program);
                Uri programUri = context.getContentResolver()
                        .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues());
                // The input card itself is updated with the provider id, which
                // deleteAndCreatePrograms later uses to delete the row.
                program.setTvContractProgramId(ContentUris.parseId(programUri));
                programsWithId.add(program);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log("Inserted new programs: " + programsWithId.size());
        return programsWithId;
    }


    private static PreviewProgram buildProgram(long channelId, ChannelCard channel) {

        String defaultInputUrl = null;
        String uriString = channel.getChLogo();
        // A logo string of digits only, such as "123", is taken as a resource id and turned into a
        // URL; any other string goes to Utils.getChLogo. Digit strings beyond int range make
        // parseInt throw.
        if(Utils.isStringOnlyNumbers(uriString)) {
            defaultInputUrl = Utils.getURLForResource(Integer.parseInt(uriString));
        } else {
            defaultInputUrl = Utils.getChLogo(uriString);
        }
        Uri posterArtUri = Uri.parse(defaultInputUrl);

        // The intent Uri carries the channel id and program index, so selecting the program opens
        // playback for that entry.
        Uri intentUri = AppLinkHelper.buildPlaybackUri(channelId, channel.getProgIdx());
        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setChannelId(channelId)
                .setType(TvContractCompat.PreviewProgramColumns.TYPE_CHANNEL)
                .setTitle(channel.getChName())
                .setDescription(channel.getChannelDescription())
                .setPosterArtUri(posterArtUri)
                .setIntentUri(intentUri);
        return builder.build();
    }



    private static void Log(String msg) {
        // Output is written only when DEBUG is true; with it false, every Log call does nothing.
        if(DEBUG) android.util.Log.d(TAG, msg);
    }
}
