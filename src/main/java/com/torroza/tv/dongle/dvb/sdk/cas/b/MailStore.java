/*
 * Holds the current list of mail items. setItems stores the given list by reference and does not
 * copy it.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.b;

import java.util.List;

final class MailStore {
    private final int firstPosition = 0;
    private List<MailItem> items;

    public void setItems(List<MailItem> items) {
		this.items = items;
    }

    public List<MailItem> getItems() {
        return items;
    }
}
