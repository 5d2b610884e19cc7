/*
 * Holds the five text values of one event card, set once through the full constructor and read
 * back unchanged through accessors named after each field.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.e;

import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

/**
 * Text of one event card, shown as given. There are no setters, and the no-argument constructor
 * leaves every field null.
 */
public final class EventCard extends CardModel {
    private String eventName;
    private String startDate;
    private String endDate;
    private String minLeft;
    private String creditLeft;

    /**
     * Arguments are stored by position, and the parameter endday fills endDate; all five are
     * strings, so swapped arguments compile unnoticed.
     */
    public EventCard(String eventName, String startDate, String endday,
                          String minLeft, String creditLeft) {
        this.eventName = eventName;
        this.startDate = startDate;
        this.endDate = endday;
        this.minLeft = minLeft;
        this.creditLeft = creditLeft;
    }

    public EventCard() {

    }

    public final String eventName() {
        return eventName;
    }

    public final String startDate() {
        return startDate;
    }

    public final String endDate() {
        return endDate;
    }

    public final String minLeft() {
        return minLeft;
    }

    public final String creditLeft() {
        return creditLeft;
    }


}
