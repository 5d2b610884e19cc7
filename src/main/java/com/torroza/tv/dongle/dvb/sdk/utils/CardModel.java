package com.torroza.tv.dongle.dvb.sdk.utils;

public class CardModel {
    public static class Type {}
}
