package com.torroza.tv.dongle.dvb.sdk.ui.player.e;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Plays an encrypted recording through a pipe: a thread reads the file after its 32-byte key
 * header, descrambles it and writes it into the pipe whose read end the player opens.
 */
public final class onDongleCommunicationStatusHelpText {
    private static final int HEADER_SIZE = 32;
    private static final int CHUNK_SIZE = 188 * 256;

    private ParcelFileDescriptor readSide;
    private Thread thread;
    private volatile boolean stopped;

    public onDongleCommunicationStatusHelpText() {
    }

    /**
     * Opens filePath, takes the content key from its header with the recording key, and returns
     * the read end of the pipe with the descrambled stream.
     */
    public final FileDescriptor openRecording(String filePath, String recordingKey) throws IOException {
        final InputStream in = new FileInputStream(filePath);
        final TsDescrambler descrambler = new TsDescrambler();
        byte[] header = new byte[HEADER_SIZE];
        try {
            if (in.read(header) < HEADER_SIZE) {
                throw new IOException("Recording header is shorter than " + HEADER_SIZE + " bytes");
            }
            descrambler.setKeyMaterial(TsDescrambler.decryptKeyHeader(recordingKey, header));
            descrambler.initCipher();
        } catch (GeneralSecurityException | IOException e) {
            in.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        readSide = pipe[0];
        final OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        stopped = false;
        thread = new Thread(() -> {
            byte[] buffer = new byte[CHUNK_SIZE];
            try {
                int n;
                while (!stopped && (n = in.read(buffer)) > 0) {
                    byte[] chunk = n == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, n);
                    out.write(descrambler.descramble(chunk), 0, n);
                }
            } catch (IOException e) {
                // the player closed the pipe
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }, "RecordingPipe");
        thread.start();
        return readSide.getFileDescriptor();
    }

    /**
     * Stops the copy thread and closes the pipe.
     */
    public final void stop() {
        stopped = true;
        if (readSide != null) {
            try {
                readSide.close();
            } catch (IOException ignored) {
            }
            readSide = null;
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
