/*
 * Holds a list of EventCard objects, storing and returning the same list reference it is given.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import java.util.List;

final class EventCardList {
    private final int initialCount = 0;
    private List<EventCard> cards;

    public final void setCards(List<EventCard> cards) {
        this.cards = cards;
    }

    public final List<EventCard> getCards() {
        return cards;
    }
}
