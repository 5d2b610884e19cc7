package com.android.tv.torroza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tivicon.tv2smart.mobile";
  public static final String BUILD_TYPE = "release_sampleFTA";
  public static final String FLAVOR = "fta";
  public static final int VERSION_CODE = 202412270;
  public static final String VERSION_NAME = "3.M20241227.0-rev-ab445e7a1";
  public static final Boolean DEBUG_SAMPLE_BUILD = false;
  public static final Boolean ENABLE_ACCESSIBILITY_LAUNCHER = true;
  public static final Boolean ENABLE_ATV_SUPPORT = false;
  public static final Boolean ENABLE_BOTH_SUPPORT = false;
  public static final Boolean ENABLE_BUILD_CH_LOGO = false;
  public static final Boolean ENABLE_CLOSE_PLAYER_INACTIVITY = true;
  public static final Boolean ENABLE_FAVORITE_CHANNELS = true;
  public static final Boolean ENABLE_HOME_CHANNEL_LAUNCHER = true;
  public static final Boolean ENABLE_MENU_EPG_GRID = true;
  public static final Boolean ENABLE_MENU_HOME = true;
  public static final Boolean ENABLE_MENU_RADIO = true;
  public static final Boolean ENABLE_PLAYBACK_GUIDE = true;
  public static final Boolean ENABLE_SEARCH_ORB = true;
  public static final Boolean ENABLE_STOP_PLAYER_ON_NAVIGATION = false;
  public static final Boolean ENABLE_WELCOME_GUIDE = true;
  public static final Boolean RELEASE_BUILD = true;
  public static final Boolean RELEASE_SAMPLE_BUILD = false;
  public static final Boolean SECURE_ENABLE = false;
  public static final Boolean sendUsageStatistics = true;
  public static final Boolean useCommandsFeature = false;
  public static final Boolean useCustomizationService = true;
  public static final Boolean useLogcatLogging = true;
  public static final Boolean useMessageFeature = false;
  public static final Boolean useOnLineOffLineStatus = true;
  public static final Boolean useRevokeList = false;
  public static final String URL_BASE = "https://api.vendor.example";
}
