package com.torroza.tv.dongle;

/**
 * Compile-time switches for the dongle callbacks.
 * debugEnabled also gates the SDK's debug logging.
 */

public final class DongleSwitches {
	/**
	 * SDK debug output prints only when this and FeatureGates.sdkDebugLogEnabled are both
	 * true, so false keeps it silent.
	 */
	public static final Boolean debugEnabled = false;
	public static final Boolean emulatorCheckEnabled = true;
	public static final Boolean hdcpCheckEnabled = true;
	public static final Boolean rootCheckEnabled = true;
	public static final Boolean secureEnabled = false;
	public static final Boolean hlsRecordingEnabled = false;
	public static final Boolean plainRecordingEnabled = false;
	public static final Boolean adbCheckEnabled = true;
}
