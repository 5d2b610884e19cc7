/*
 * Stand-in for com.google.android.exoplayer:extension-rtmp (no registry serves it). RTMP playback
 * needs the native librtmp library, which no served package provides, so RTMP is NOT available in
 * this build: the DataSource made here fails on open() with an IOException saying so. The player
 * then reports a playback (source) error, which the app's own player error handling deals with.
 * Only what the app's callers use: the no-argument constructor and createDataSource().
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    public RtmpDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return new UnavailableRtmpDataSource();
    }

    /** A DataSource for rtmp:// URIs that cannot be opened, since there is no RTMP support. */
    private static final class UnavailableRtmpDataSource extends BaseDataSource {
        private Uri uri;

        UnavailableRtmpDataSource() {
            super(/* isNetwork= */ true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            throw new DataSourceException(
                    "RTMP is not available: this build has no RTMP support (native librtmp missing); cannot open "
                            + dataSpec.uri,
                    PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            throw new IOException("RTMP is not available: the data source was never opened");
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            uri = null;
        }
    }
}
