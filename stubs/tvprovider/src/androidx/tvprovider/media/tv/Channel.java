/*
 * Stand-in for androidx.tvprovider:tvprovider (no registry serves it), written from the app's callers:
 * only what they use. A channel row of the platform TV provider (android.media.tv.TvContract.Channels)
 * held as ContentValues: built with Channel.Builder for an insert, or read back from a query cursor.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {
    private static final long INVALID_ID = -1;

    private final ContentValues mValues;

    private Channel(ContentValues values) {
        mValues = values;
    }

    /** The row id, or -1 for a channel not read from the provider. */
    public long getId() {
        Long id = mValues.getAsLong(TvContract.Channels._ID);
        return id == null ? INVALID_ID : id;
    }

    public String getDisplayName() {
        return mValues.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    /** The values to insert into (or update in) TvContract.Channels.CONTENT_URI. */
    public ContentValues toContentValues() {
        return new ContentValues(mValues);
    }

    /** A channel holding every column of the cursor's current row. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                default:
                    values.putNull(column);
                    break;
            }
        }
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder() {
        }

        /** One of the TvContract channel types, e.g. TvContractCompat.Channels.TYPE_PREVIEW. */
        public Builder setType(String type) {
            mValues.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        /** The intent the launcher starts when the channel's row is opened. */
        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            mValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(mValues));
        }
    }
}
