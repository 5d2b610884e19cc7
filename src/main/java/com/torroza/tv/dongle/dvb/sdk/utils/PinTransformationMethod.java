package com.torroza.tv.dongle.dvb.sdk.utils;

/** Masks the CAS PIN as it is typed (the PIN entry, change-PIN and maturity-rating screens). */
public class PinTransformationMethod extends android.text.method.PasswordTransformationMethod {
}
