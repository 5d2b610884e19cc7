/*
 * Stand-in for androidx.tvprovider:tvprovider (no registry serves it), written from the app's callers:
 * only what they use. A home-screen program row of the platform TV provider
 * (android.media.tv.TvContract.PreviewPrograms) held as ContentValues, built with PreviewProgram.Builder.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewProgram {
    private final ContentValues mValues;

    private PreviewProgram(ContentValues values) {
        mValues = values;
    }

    /** The values to insert into TvContractCompat.PreviewPrograms.CONTENT_URI. */
    public ContentValues toContentValues() {
        return new ContentValues(mValues);
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder() {
        }

        /** The preview channel the program belongs to. */
        public Builder setChannelId(long channelId) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        /** One of the preview program types, e.g. TvContractCompat.PreviewProgramColumns.TYPE_CHANNEL. */
        public Builder setType(int type) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        /** Stored as the program's short description. */
        public Builder setDescription(String description) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        /** The intent the launcher starts when the program is selected. */
        public Builder setIntentUri(Uri intentUri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                    intentUri == null ? null : intentUri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(mValues));
        }
    }
}
