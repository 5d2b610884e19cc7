/*
 * Declares an empty final class with no fields or methods.
 */
package com.torroza.tv.dongle.dvb.sdk.messages;

/**
 * Being final, it cannot be subclassed; only the implicit constructor exists.
 */
public final class TorroZaDongleInitListener {}
