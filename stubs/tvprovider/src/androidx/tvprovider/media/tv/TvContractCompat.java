/*
 * Stand-in for androidx.tvprovider:tvprovider (no registry serves it), written from the app's callers:
 * only the constants and helpers they use, each handed on to the platform's android.media.tv.TvContract.
 * Preview channels and programs (the home-screen rows) are a platform feature of Android 8.0 (API 26)
 * and later.
 */
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;

public final class TvContractCompat {

    /** Extra holding a channel id (used in the app's job extras). */
    public static final String EXTRA_CHANNEL_ID = TvContract.EXTRA_CHANNEL_ID;

    private TvContractCompat() {
    }

    /** Uri of one channel row. */
    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    /** Uri of one preview program row. */
    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /**
     * Asks the system to make the app's preview channel browsable (shown on the home screen).
     * Platforms before Android 8.0 have no preview channels, so there is nothing to ask there.
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvContract.requestChannelBrowsable(context, channelId);
        }
    }

    /** The channels table. */
    public static final class Channels {
        public static final String _ID = TvContract.Channels._ID;
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        /** Channel type of an app's home-screen (preview) channel. */
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    /** Columns and values of preview programs. */
    public static final class PreviewProgramColumns {
        /** Program type for a program that stands for a channel. */
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;

        private PreviewProgramColumns() {
        }
    }

    /** The preview programs table. */
    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

        private PreviewPrograms() {
        }
    }
}
