/*
 * Stand-in for androidx.tvprovider:tvprovider (no registry serves it), written from the app's callers:
 * only what they use. Writes a channel's logo to the platform TV provider at
 * TvContract.buildChannelLogoUri(channelId), as a PNG.
 */
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /** Stores the logo for the channel; returns whether it was written. A null logo is not stored. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) {
                return false;
            }
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Failed to store the logo of channel " + channelId, e);
            return false;
        }
    }
}
