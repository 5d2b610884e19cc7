package com.torroza.tv.dongle.dvb.sdk.utils;

/** An item that the CAS screens' card presenters show: a mail, a subscription or an event status. */
public class CardModel {

    /** Which CAS list a card belongs to. */
    public enum Type {
        CAS_MAIL_BOX,
        CAS_SUBSCRIPTION_STATUS,
        CAS_EVENT_STATUS
    }
}
