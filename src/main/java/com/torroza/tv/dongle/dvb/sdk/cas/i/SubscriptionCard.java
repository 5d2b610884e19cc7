/*
 * Holds one subscription entry as five strings, set only by the five-argument constructor and read
 * through getters; the fields are private and never reassigned after construction.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.i;

import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

public final class SubscriptionCard extends CardModel {
    private String subscriptionCode;
    private String subscriptionName;
    private String startDay;
    private String endDay;
    private String entitle;

    /**
     * Argument order puts the name before the code, unlike the field order.
     */
    public SubscriptionCard(String subscriptionName, String subscriptionCode, String startDay, String endDay, String entitle) {
        this.subscriptionName = subscriptionName;
        this.subscriptionCode = subscriptionCode;
        this.startDay = startDay;
        this.endDay = endDay;
        this.entitle = entitle;
    }
    /**
     * Leaves every field null.
     */
    public SubscriptionCard(){

    }
    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getStartDay() {
        return startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public String getEntitle() {
        return entitle;
    }
}
