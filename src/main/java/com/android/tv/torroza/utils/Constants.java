/*
 * Holds menu title strings as public, non-final static fields. None is initialised here, so each
 * reads as null until other code assigns it, and any code may overwrite it later.
 */
package com.android.tv.torroza.utils;

public class Constants {

    public static String MENU_TITLE_APPLICATIONS;
    public static String MENU_TITLE_RECORDINGS;
    public static String MENU_TITLE_EPG;
    public static String MENU_TITLE_TV;
    public static String MENU_TITLE_RADIO;
    public static String MENU_TITLE_VOD;
    public static String MENU_TITLE_VOD_PREMIUM;
    public static String MENU_TITLE_SETTINGS;
    public static String MENU_TITLE_NEWS;
    public static String MENU_TITLE_POWER;
    public static String MENU_TITLE_HOME;
    public static String MENU_TITLE_SEARCH;


}
