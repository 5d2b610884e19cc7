package com.torroza.tv.dongle.dvb.sdk.utils;

public class Log {
}
