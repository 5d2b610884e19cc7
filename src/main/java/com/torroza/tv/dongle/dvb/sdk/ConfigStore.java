package com.torroza.tv.dongle.dvb.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Single process-wide key/value map. Only getInstance is synchronized; put and get take no lock.
 * An absent key returns null.
 */
public final class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private final Map<String, Object> values;

    private ConfigStore() {
        this.values = new HashMap<String, Object>();
    }

    public static synchronized ConfigStore getInstance() {
        return INSTANCE;
    }

    public final void put(String key, Object value) {
        this.values.put(key, value);
    }

    public final Object get(String key) {
        return this.values.get(key);
    }
}
