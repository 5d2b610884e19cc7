/*
 * Callbacks through which the SDK reports communication, upgrade and firmware status text, XML
 * results for dongle info, channels, scans, EPG and bouquets, and also signal status, channel
 * switches and integer data.
 */
package com.torroza.tv.dongle.dvb.sdk;

public interface TorroZaDongleInitListener {
	
	 /**
	  * This method is overloaded with a byte[] form further down, so passing a bare null does not
	  * compile and needs a cast to pick one.
	  */
	 void onDongleCommunicationStatusHelpText(String strValue);
	 void onDongleCommunicationStatus(String strValue);
	 void onUpgradeStatusHelpText(String strValue);
	 void onDongleUpgradeStatusHelpText(String strValue);
	 void onDongleUpgradeStatus(String strValue);
	 void onUpgradeStatus(final String GetFWSucc1, final String GetFWProg2);
	 void onDongleCommunicationStatusHelpText(byte[] strValue);
	 void onGetAboutDongleXml(String strValue);
	 void onGetChannelListXml(String strValue);
	 void onGetScanResultXml(String timestamp, String strValue);
	 void onGetSignalStatus(String strValue);
	 void onGetChannelInfoXml(String strValue);
	 void onSwitchChannel(String strValue);
	 void onGetChannelExtInfoXml(String strValue);
	 void onGetChannelEpgXml(String strValue);
	 void onGetBouquetListXml(String strValue);
	 void onGetChannelBouquetListXml(String strValue);
	 void onDongleGetIntegerData(final String getString, final int getData, final String GetTimeStamp);
}
