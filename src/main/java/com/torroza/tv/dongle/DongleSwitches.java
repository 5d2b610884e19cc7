package com.torroza.tv.dongle;

/**
 * Compile-time switches for the dongle callbacks.
 * onGetChannelListXml also gates the SDK's debug logging.
 */

public final class DongleSwitches {
	/**
	 * SDK debug output prints only when this and FeatureGates.onGetBouquetListXml are both
	 * true, so false keeps it silent.
	 */
	public static final Boolean onGetChannelListXml = false;
	public static final Boolean onDongleGetIntegerData = true;
	public static final Boolean onDongleCommunicationStatusHelpText = true;
	public static final Boolean onDongleCommunicationStatus = true;
	public static final Boolean onGetChannelEpgXml = false;
	public static final Boolean onGetBouquetListXml = false;
	public static final Boolean onGetChannelBouquetListXml = false;
	public static final Boolean TorroZaDongleInitListener = true;
}
