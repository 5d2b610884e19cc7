/*
 * Plays a local MPEG-TS file whose first 32 bytes are a key header, descrambling each chunk before
 * ExoPlayer sees it. open reads that header only the first time, derives key material from it and
 * the given key, starts the cipher and skips to the requested position. read then fills the buffer
 * in bounded chunks and descrambles them in place.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.player;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class MpegTsDataSource implements DataSource {
    private final Uri uri;
    private final String key;
    private FileInputStream inputStream;
    private long bytesRemaining;
    private final TsDescrambler initListener;

    /**
     * Filled on the first open and kept for later opens, which seek past the header instead of
     * reading it again.
     */
    private final byte[] header = new byte[32];
    private boolean headerRead = false;

    public MpegTsDataSource(Uri uri, String key) {
        this.uri = uri;
        this.key = key;
        this.initListener = new TsDescrambler();
    }

    @Override
    public void addTransferListener(@NonNull TransferListener transferListener) {
    }

    @Override
    public long open(@NonNull DataSpec dataSpec) throws IOException {
        inputStream = new FileInputStream(uri.getPath());

        if(!headerRead){
            if (inputStream.read(header) < 32) {
                throw new IOException("Unable to read the first 16 bytes");
            }
            headerRead = true;
        } else {
            // Every open starts after the 32-byte key header, so positions count from the TS
            // data, as on the first open.
            inputStream.getChannel().position(header.length);
        }

        try {
            initListener.setKeyMaterial(TsDescrambler.decryptKeyHeader(key, header));
            initListener.initCipher();
        } catch (Exception e) {
            // Any failure in key or cipher setup is rethrown as an unchecked exception, not as an
            // IOException.
            throw new RuntimeException(e);
        }
        inputStream.skip(dataSpec.position);

        // With no requested length, the size comes from available() after the skip, so for a
        // 1,000,032-byte file opened at position 0 it is 1,000,000.
        long length = inputStream.available();
        if (dataSpec.length != C.LENGTH_UNSET) {
            length = dataSpec.length;
        }
        bytesRemaining = length;

        return length;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        // Each read is capped at 188 * 256 = 48,128 bytes, 256 packets of 188 bytes, and by
        // bytesRemaining, so the value cast to int stays in range.
        int bytesRead = inputStream.read(buffer, offset, (int) Math.min(Math.min(readLength, 188 * 256), bytesRemaining));
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT;
        }

        // The processed bytes overwrite the region just read before ExoPlayer sees them.
        byte[] decrypted = initListener.descramble(Arrays.copyOfRange(buffer, offset, offset + bytesRead));
        System.arraycopy(decrypted, 0, buffer, offset, decrypted.length);

        // Once this reaches zero, the next read reports end of input even if the file holds more
        // bytes.
        bytesRemaining -= bytesRead;

        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
