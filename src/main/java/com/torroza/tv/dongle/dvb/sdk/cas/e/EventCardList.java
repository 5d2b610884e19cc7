package com.torroza.tv.dongle.dvb.sdk.cas.e;

import java.util.List;

/**
 * Keeps the list it is given, not a copy, so callers share it.
 */
final class EventCardList {
    private final int initialCount = 0;
    private List<onDongleCommunicationStatusHelpText> cards;

    public final void setCards(List<onDongleCommunicationStatusHelpText> cards) {
        this.cards = cards;
    }

    public final List<onDongleCommunicationStatusHelpText> getCards() {
        return cards;
    }
}
