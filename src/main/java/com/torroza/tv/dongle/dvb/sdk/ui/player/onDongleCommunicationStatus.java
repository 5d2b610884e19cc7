/*
 * Holds a single-thread executor, an empty list of files and a 32-byte buffer, each created once
 * in the constructor, and a started flag that begins false.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.player;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class onDongleCommunicationStatus {
    private final ExecutorService executor;
    private final List<File> files;
    private final byte[] buffer;
    private boolean started;

    public onDongleCommunicationStatus() {
        this.executor = Executors.newSingleThreadExecutor();
        this.files = new ArrayList();
        this.buffer = new byte[32];
    }
}
