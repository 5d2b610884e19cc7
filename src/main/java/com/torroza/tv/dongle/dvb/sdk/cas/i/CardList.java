/*
 * Wraps a SubscriptionCard list: setCards stores the given reference and getCards returns that
 * same list.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import java.util.List;

final class CardList{

    private final int count;
    private List<SubscriptionCard> cards;

    CardList(){
        count=0;
    }

    public void setCards(List<SubscriptionCard> cards) {
        this.cards = cards;
    }

    public List<SubscriptionCard> getCards() {
        return cards;
    }
}
