package com.torroza.tv.dongle.dvb.sdk;

import android.os.Build;
import android.os.Bundle;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

public class TorrozaDongleInit {

	private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
	///////////////////////////////////////////////////////////////////////////////

	private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText onGetSignalStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
	
	private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;

	public String getAboutDongleInfo() {

		String aboutDongleInfoXmlString = "<dongle_Info></dongle_Info>";

		if (onGetChannelBouquetListXml != null) {
			String dongleHwType = onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText() + "." + onGetChannelBouquetListXml.onGetChannelBouquetListXml() + "." + onGetChannelBouquetListXml.onGetChannelInfoXml() + "." + onGetChannelBouquetListXml.onDongleGetIntegerData() + "." + onGetChannelBouquetListXml.onGetBouquetListXml();
			String dongleSwVersion = onGetChannelBouquetListXml.onGetChannelEpgXml() != null ? onGetChannelBouquetListXml.onGetChannelEpgXml()[0] + "." + onGetChannelBouquetListXml.onGetChannelEpgXml()[1] + "." + onGetChannelBouquetListXml.onGetChannelEpgXml()[2] + "." + onGetChannelBouquetListXml.onGetChannelEpgXml()[3] + "." + onGetChannelBouquetListXml.onSwitchChannel() : "Unknown";
			// Time zone offset is in minutes; a non-whole hour is shown as ".5".
			String dongleSwBuildDate = onGetChannelBouquetListXml.onGetSignalStatus().toGMTString() + (onGetChannelBouquetListXml.onDongleUpgradeStatus() % 60 == 0 ? String.format(" in GMT%c%d", (onGetChannelBouquetListXml.onDongleUpgradeStatus() < 0 ? '-' : '+'), onGetChannelBouquetListXml.onDongleUpgradeStatus() / 60) : (String.format(" in GMT%c%d.5", (onGetChannelBouquetListXml.onDongleUpgradeStatus() < 0 ? '-' : '+'), (onGetChannelBouquetListXml.onDongleUpgradeStatus() / 60))));
			String dongleSerialNumber = String.format("", onGetChannelBouquetListXml.onGetAboutDongleXml());
			String dongleUsbProtocolVersion = String.format("", onGetChannelBouquetListXml.onGetScanResultXml());
			String dongleUsbProtocolVariant = onGetChannelBouquetListXml.getInstance();
			String dongleModelName = onGetChannelBouquetListXml.TorroZaDongleInitListener();
			String dongleChipId = String.valueOf(onGetChannelBouquetListXml.onGetChannelExtInfoXml()) + "" + String.valueOf(onGetChannelBouquetListXml.TorrozaDongleInit());

			aboutDongleInfoXmlString = "<dongle_Info>\n" + "<about dongleModelName=\"" + dongleModelName + "\" dongleHwType=\"" + dongleHwType + "\" dongleSwVersion=\"" + dongleSwVersion + "\" dongleSwBuildDate=\"" + dongleSwBuildDate + "\" dongleSerialNumber=\"" + dongleSerialNumber + "\" dongleChipId=\"" + dongleChipId + "\" dongleUsbProtocol=\"" + dongleUsbProtocolVersion + "\" dongleUsbProtocolVariant=\"" + dongleUsbProtocolVariant + "\" dongleTunerType=\"" + onGetChannelBouquetListXml.onGetChannelListXml() + "\" dongleMacAddress=\"" + onGetChannelBouquetListXml.onUpgradeStatus() + "\" dongleIpAddress=\"" + onGetChannelBouquetListXml.onDongleUpgradeStatusHelpText() + "\" dongleConnectStatus=\"" + onGetChannelBouquetListXml.initUsbDongleCommunication() + "\" dongleConnectedClientAddress=\"" + onGetChannelBouquetListXml.initNetworkDongleCommunication() +"\" dongleBuildInChList=\"" + onGetChannelBouquetListXml.isServicesRunning() + "\" dongleIsNetwork=\"" + onGetChannelInfoXml.onGetChannelListXml(onGetChannelBouquetListXml.getPackageName()) + "\" dongleSupportManualMultiCastScan=\"" + onGetChannelBouquetListXml.restartServices() + "\" dongleClearFTAStream=\"" + onGetChannelBouquetListXml.ReConnectToNetworkDongle() + "\" dongleIsSATNTPListEnabled=\"" + (onGetChannelBouquetListXml.startUpdateDongleFromFile() ? 1 : 0) + "\" dongleIsPVREnabled=\"" + (onGetChannelBouquetListXml.startOTAFirmware() ? 1 : 0) + "\" dongleIsSATSetupEnabled=\"" + (onGetChannelBouquetListXml.getBouquetListXml() ? 1 : 0) + "\" dongleTcpStreaming=\"" + onGetChannelInfoXml.onGetChannelListXml(onGetChannelBouquetListXml.setCustomObjectListener()) + "\" dongleIsZapperMode=\"" + onGetChannelInfoXml.onGetChannelListXml(onGetChannelBouquetListXml.startGetOTAFirmwareInfo()) + "\" dongleEnableAdvert=\"" + onGetChannelInfoXml.onGetChannelListXml(onGetChannelBouquetListXml.getChannelListXml()) + "\" dongleAdbAllow=\"" + onGetChannelInfoXml.onGetChannelListXml(onGetChannelBouquetListXml.stopOTAFirmware()) +"\" dongleIsOTAEnabled=\"" + (onGetChannelBouquetListXml.sendOTAModeNVersions() ? 1 : 0) +"\" dongleIsdCSSStaticEnable=\"" + (onGetChannelBouquetListXml.getChannelBouquetListXml() ? 1 : 0) +"\" dongleIsDongleUpdateDevEnabled=\"" + (onGetChannelBouquetListXml.startAutomaticDVBTScan() ? 1 : 0) +"\" dongleIsManualTPInputEnabled=\"" + (onGetChannelBouquetListXml.getChannelInfoXml() ? 1 : 0)  + "\" tiviconSdkVersion=\"20241227-rev-44c927f\"" + " tiviconSdkId=\"4" + "\" androidHwModel=\"" + Build.MODEL + "\" androidSwVersion=\"" + Build.FINGERPRINT + "\" />\n" + "</dongle_Info>";
		}

		return aboutDongleInfoXmlString;
	}

	/*
	COMMUNICATION METHODS
	 */
	// Sends scanned channels info to the dongle:
	public boolean sendIPTVChListXmlString(String xmlString) {
		
		boolean result = false; 
		if (onDongleUpgradeStatusHelpText != null) {

			byte[] xmlStringBytes = xmlString.getBytes();
			
	    	byte[] messageWrapper = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[] {});
	    	com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(messageWrapper);
	    	boolean listFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

	    	Bundle resBundle = onDongleUpgradeStatusHelpText.i_(messageWrapper, xmlStringBytes);
    		result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
		}
		
		return result;
	}
	
	// Returns the dongle preserved channels info as a String type.
	public String getDVBChListXmlString() {
		
		String dvbChListXml = "<ch_List></ch_List>";
		if (onDongleUpgradeStatusHelpText != null) {

			int bridgeVer = onGetChannelBouquetListXml.onGetScanResultXml();
	
	    	Bundle resBundle = onDongleUpgradeStatusHelpText.c_(onGetSignalStatus.onGetChannelInfoXml(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		// Reply length position depends on the bridge version.
	    		byte[] replyLengthBuf = new byte[4];
	        	if (onGetChannelBouquetListXml.onGetScanResultXml() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[3];
	        		replyLengthBuf[2] = devicesBuf[2];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;
	        	}    	    		
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyLengthBuf);
	
				if (replyLength > 30) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(replyLength); 
					
					resBundle = onDongleUpgradeStatusHelpText.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbChListXml = onGetChannelInfoXml.TorroZaDongleInitListener(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(onGetChannelInfoXml.TorroZaDongleInitListener(dvbChListXml)) {
							
						}
					}
				}
	    	}
		}
		
		return dvbChListXml;
	}
	
	// Returns the dongle preserved channels info version as an int type.
	public int getDVBChListVersionInt() {
		
		int chListVersion = 0;

		if (onDongleUpgradeStatusHelpText != null) {
			int bridgeVer = onGetChannelBouquetListXml.onGetScanResultXml();
			Bundle resBundle = onDongleUpgradeStatusHelpText.c_(onGetSignalStatus.onGetChannelInfoXml(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		byte[] replyLengthBuf = new byte[4], replyVerBuf = new byte[4];
	        	if (onGetChannelBouquetListXml.onGetScanResultXml() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2]; 
	        		replyVerBuf[3] = devicesBuf[7];
	        		replyVerBuf[2] = devicesBuf[6];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[3];
	        		replyLengthBuf[2] = devicesBuf[2];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;      
	        		replyVerBuf[3] = devicesBuf[5];
	        		replyVerBuf[2] = devicesBuf[4];
	        	}
        		replyVerBuf[1] = 0x00;
        		replyVerBuf[0] = 0x00;      		    	        		
	    		com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyLengthBuf);
	    		chListVersion = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyVerBuf);
	    	}
		}
		
		return chListVersion;
	}	
	
	// Returns the dongle bouquet info as a String type.
	public String getBouquetListXmlString() {
		
		String dvbBouquetListXml = "<bouquet_Info></bouquet_Info>";
		if (onDongleUpgradeStatusHelpText != null) {

			int bridgeVer = onGetChannelBouquetListXml.onGetScanResultXml();
	
	    	Bundle resBundle = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onGetChannelBouquetListXml(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		byte[] replyLengthBuf = new byte[4];
	        	if (onGetChannelBouquetListXml.onGetScanResultXml() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[7];
	        		replyLengthBuf[2] = devicesBuf[6];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;
	        	}      	    		
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyLengthBuf);
	
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(replyLength); 
					
					resBundle = onDongleUpgradeStatusHelpText.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbBouquetListXml = onGetChannelInfoXml.TorroZaDongleInitListener(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(onGetChannelInfoXml.TorroZaDongleInitListener(dvbBouquetListXml)) {
							
						}
					}
				}
	    	}
		}
		
		return dvbBouquetListXml;
	}

	// Returns the dongle satellite info as a String type.
	public String getSatelliteListXmlString() {
		
		String dvbSatelliteInfoXml = "";

		if (onDongleUpgradeStatusHelpText != null) {
	    	Bundle resBundle = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[] {}), 8);
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
		
	    		byte[] replyLengthBuf = new byte[4];
	    		replyLengthBuf[3] = devicesBuf[5];
	    		replyLengthBuf[2] = devicesBuf[4];
	    		replyLengthBuf[1] = devicesBuf[3];
	    		replyLengthBuf[0] = devicesBuf[2];
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyLengthBuf);
		
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[] {});
							
					resBundle = onDongleUpgradeStatusHelpText.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbSatelliteInfoXml = onGetChannelInfoXml.TorroZaDongleInitListener(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(onGetChannelInfoXml.TorroZaDongleInitListener(dvbSatelliteInfoXml)) {
													
						}
					}
				}
	    	}
		}
		
		return dvbSatelliteInfoXml;
	}
	
	// Returns the dongle transponder info as a String type.
	public String getTransponderListXmlString(int transponderFreq) {
		
		String dvbTransponderXml = "";

		if (onDongleUpgradeStatusHelpText != null) {
	    	Bundle resBundle = onDongleUpgradeStatusHelpText.c_(
	    			com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
	    					new byte[] {}, 
	    					new byte[] {	// Header:
	    									(byte)0xF6, (byte)'A', (byte)'P', (byte)'I', (byte)'X', (byte)'*', (byte)0000, (byte)0000,
	    									(byte)0000, (byte)0000,
	    									// Frequency, big-endian:
	    									(byte)(transponderFreq >> 24),
	    									(byte)(transponderFreq >> 16),
	    									(byte)(transponderFreq >> 8),
	    									(byte)transponderFreq,
	    									(byte)0000,
	    									(byte)0000,
	    									
	    							}), 8);
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
		
	    		byte[] replyLengthBuf = new byte[4];
	    		replyLengthBuf[3] = devicesBuf[5];
	    		replyLengthBuf[2] = devicesBuf[4];
	    		replyLengthBuf[1] = devicesBuf[3];
	    		replyLengthBuf[0] = devicesBuf[2];
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(replyLengthBuf);
		
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
							new byte[] {}, 
							new byte[] {	// Header:
											(byte)0xF6, (byte)'A', (byte)'P', (byte)'I', (byte)'X', (byte)'+', (byte)0000, (byte)0000,
											(byte)0000, (byte)0000,
											// Frequency, big-endian:
											(byte)(transponderFreq >> 24),
											(byte)(transponderFreq >> 16),
											(byte)(transponderFreq >> 8),
											(byte)transponderFreq,
											(byte)0000,
											(byte)0000,
												
									}); 
							
					resBundle = onDongleUpgradeStatusHelpText.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbTransponderXml = onGetChannelInfoXml.TorroZaDongleInitListener(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(onGetChannelInfoXml.TorroZaDongleInitListener(dvbTransponderXml)) {
													
						}
					}
				}
	    	}
		}
		
		return dvbTransponderXml;
	}

	// Returns the dongle preserved channels info version as an XML string.
	public String getDVBChListVersionXmlString() {
		return "<dvb>\n" + "<chList version=\"" + getDVBChListVersionInt() + "";
	}
}
