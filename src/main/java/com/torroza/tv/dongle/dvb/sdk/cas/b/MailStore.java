package com.torroza.tv.dongle.dvb.sdk.cas.b;

import java.util.List;

/**
 * Keeps the given list by reference. getItems returns null until setItems is called.
 */
final class MailStore {
    private final int firstPosition = 0;
    private List<onGetChannelListXml> items;

    public void setItems(List<onGetChannelListXml> items) {
		this.items = items;
    }

    public List<onGetChannelListXml> getItems() {
        return items;
    }
}
