package com.torroza.tv.dongle.dvb.sdk;

/**
 * Mixes raw-byte and string callbacks, and every implementer must supply all four.
 */
public interface DongleConnectionCallback {
	void onDongleCommunicationStatus(byte[] command);
	void onDongleCommunicationStatusHelpText(String s);
	void onDongleGetIntegerData(byte[] byteContent, byte[] errordata);
	void onGetChannelListXml(byte[] command);
}
