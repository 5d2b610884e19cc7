package com.torroza.tv.dongle.dvb.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Single process-wide key/value map: the holder through which the communication service hands
 * large XML (channel list, channel info, scan result) to TorrozaDongleInit instead of the intent.
 * Only the instance getter getInstance() is synchronized; put
 * and get take no lock. An absent key returns
 * null.
 */
public final class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> values;

    private DataHolder() {
        this.values = new HashMap<String, Object>();
    }

    public static synchronized DataHolder getInstance() {
        return INSTANCE;
    }

    public final void put(String key, Object value) {
        this.values.put(key, value);
    }

    public final Object get(String key) {
        return this.values.get(key);
    }
}
