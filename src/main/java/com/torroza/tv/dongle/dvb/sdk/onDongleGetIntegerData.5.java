package com.torroza.tv.dongle.dvb.sdk;
import android.app.Service;
import android.os.Bundle;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Map;

public class onDongleGetIntegerData extends Service {

    private final byte[] onGetScanResultXml = new byte[4];
    
    
    
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus
    = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
	
	
	final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus onUpgradeStatusHelpText
    = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus();
	
	// Last CAS text received from the dongle.
	String getMediaPlayerVersion;
	
	
	private com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml setProductionMode;
	
	private static FileInputStream  onGetChannelExtInfoXml;

	com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;
	
	
	boolean onDongleCommunicationStatus_3 = false;
	boolean tuneIPTVChannelLoop = false;

	// Reads a pending CAS event from the dongle and forwards it as view messages or callbacks.
	static void access$27800(onDongleGetIntegerData data) {
		if (onGetBouquetListXml.onGetBouquetListXml
				&& com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
			com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onGetCASEvent");
		}
		// Mode 2 uses an 8-byte header with a 4-byte length at bytes 4 to 7. Every other mode uses
		// a 6-byte header with a 2-byte length at bytes 4 and 5.
		int headerLength = data.onUpgradeStatus.onGetScanResultXml() == 2 ? 8 : 6;
		Bundle header = data.switchChannelDown.c_(data.onUpgradeStatusHelpText.TorroZaDongleInitListener(1, 0), headerLength);
		if (header.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
			byte[] headerData = header.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
			// Payload length: four bytes in mode 2, otherwise two bytes.
			byte[] lengthBytes = new byte[4];
			// The length bytes are copied in header order into the top slots of the array. Outside
			// mode 2, the two unused high slots are zeroed so the 4-byte conversion sees only the
			// 2-byte field.
			if (data.onUpgradeStatus.onGetScanResultXml() == 2) {
				lengthBytes[3] = headerData[7];
				lengthBytes[2] = headerData[6];
				lengthBytes[1] = headerData[5];
				lengthBytes[0] = headerData[4];
			} else {
				lengthBytes[3] = headerData[5];
				lengthBytes[2] = headerData[4];
				lengthBytes[1] = 0;
				lengthBytes[0] = 0;
			}
			int eventLength = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(lengthBytes);
			byte casType = headerData[2];
			byte casParam = headerData[3];
			// A zero or negative length means there is no payload. In that case header byte 3
			// carries the event code, handled in the else branch below.
			if (eventLength > 0) {
				Bundle event = data.switchChannelDown.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus.onDongleCommunicationStatusHelpText(1,
						eventLength), eventLength);
				if (event.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
					byte[] eventData = event.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
					// The payload is indexed at least up to byte 3, or byte 6 for kind 16 in mode
					// 2. The payload read returns eventLength bytes, so shorter events would fail
					// here.
					byte eventKind = eventData[1];
					String text = "";
					if (eventKind == 1) {
						if (casType == 1) {
							// Java bytes are signed, so -2 and -1 here are the wire values 0xFE
							// and 0xFF.
							switch (eventData[3]) {
								case -2:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 2, casParam, "");
									break;
								case -1:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
									break;
								case 0:
								case 11: {
									String mmiText = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
											eventData).trim();
									data.getMediaPlayerVersion = mmiText;
									data.tuneIPTVChannelLoop = false;
									// Texts containing "USBS" are still stored as the last CAS
									// text, but they are not shown on the video view.
									if (!mmiText.contains("USBS")) {
										data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
									}
									break;
								}
								case 1:
									data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
											eventData).trim();
									// The text is always stored and always sent as an MMI
									// callback. It is shown on the view only when the status is
									// neither 152 nor 184.
									if (data.onUpgradeStatus.onDongleCommunicationStatusHelpText() != 152
											&& data.onUpgradeStatus.onDongleCommunicationStatusHelpText() != 184) {
										String mmiText = data.getMediaPlayerVersion;
										data.tuneIPTVChannelLoop = false;
										if (!mmiText.contains("USBS")) {
											data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
										}
									}
									data.TorroZaDongleInitListener("CMD_CB_CAS_MMI_TEXT", data.getMediaPlayerVersion);
									break;
								case 2:
								case 3:
								case 4: {
									// The assignment inside the argument runs before the callback,
									// so the field is already updated when the view message below
									// reads it.
									data.TorroZaDongleInitListener("CMD_CB_CAS_MMI_TEXT",
											data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
													eventData).trim());
									String mmiText = data.getMediaPlayerVersion;
									data.tuneIPTVChannelLoop = false;
									if (!mmiText.contains("USBS")) {
										data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
									}
									break;
								}
								case 5:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Wrong CA PIN");
									break;
								case 6:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Modify successfully");
									break;
								case 7:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Incorrect old PIN");
									break;
								case 8:
									data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "CA PIN has been changed");
									break;
								default:
									break;
							}
						} else if (casType == 2) {
							// Only codes 17 and 18 are handled. Any other code falls through to
							// the final flag reset without a message.
							byte code = eventData[3];
							if (code == 17 || code == 18) {
								String mmiText = data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
										eventData).trim();
								data.tuneIPTVChannelLoop = false;
								data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 906, 0, 0, mmiText);
							}
						} else if (casType == 3) {
							switch (eventData[3]) {
								case 32:
								case 33:
								case 34:
								case 48:
								case 49:
								case 50:
									break;
								default:
									data.tuneIPTVChannelLoop = false;
									// This early return skips the reset at the end of the method,
									// so the flag is cleared here instead.
									return;
							}
							String mmiText = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
									eventData).trim();
							data.getMediaPlayerVersion = mmiText;
							data.tuneIPTVChannelLoop = false;
							if (!mmiText.contains("USBS")) {
								data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 2, 0, mmiText);
							}
						} else if (casType == 4) {
							if (eventData[3] == 64) {
								// The payload from byte 4 is parsed twice, so the view and the
								// fingerprint action each get their own result.
								data.onDongleCommunicationStatusHelpText("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 907,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
												4)));
								data.onDongleCommunicationStatusHelpText("ACTION_CAS_FINGERPRINT_TEXT", 907,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
												4)));
							}
						} else if (casType == 6) {
							if (eventData[3] == 0) {
								data.onDongleCommunicationStatusHelpText("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 218,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.onGetChannelInfoXml(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
												4)));
							}
						} else if (casType == 8) {
							// The text is stored before the switch, so unhandled codes also
							// overwrite the last CAS text.
							data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(eventData.length,
									eventData).trim();
							// The signed values -128 through -122 are the wire values 0x80 through
							// 0x86.
							switch (eventData[3]) {
								case -128:
									data.onGetChannelListXml("CMD_CB_CAS_IMCL_TRANSMODE_ID", "2", data.getMediaPlayerVersion);
									break;
								case -127:
									if (onGetBouquetListXml.onGetBouquetListXml
											&& com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
										com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MMI-IMCL] force tune");
									}
									data.onGetChannelListXml("CMD_CB_CAS_IMCL_FORCE_TUNE", "", data.getMediaPlayerVersion);
									break;
								case -126:
									data.onDongleCommunicationStatusHelpText("CMD_CB_CAS_IMCL_FORCE_REBOOT", 0, "");
									break;
								case -125:
									data.onDongleCommunicationStatusHelpText("CMD_CB_CAS_IMCL_STB_PIN_RESET", 0, "");
									break;
								case -124:
									data.onDongleCommunicationStatusHelpText("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 214,
											(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.TorroZaDongleInitListener(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
													4)));
									break;
								case -123:
									for (Map.Entry<String, String> entry : com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.onGetChannelExtInfoXml(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
											4)).entrySet()) {
										// If several keys contain "message", the last one iterated
										// wins. If none do, the callback gets an empty string.
										if (entry.getKey().contains("message")) {
											text = String.valueOf(entry.getValue());
										}
									}
									data.onDongleCommunicationStatusHelpText("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY", 0, text);
									break;
								case -122:
									data.onDongleCommunicationStatusHelpText("CMD_CB_CAS_CG_FORCE_TUNE", 0,
											com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(eventData,
													4));
									break;
								default:
									break;
							}
						}
					} else if (eventKind == 6) {
						// Parental rating level
						byte level = eventData[2];
						// Any level other than 1, 2, 4 or 8 leaves the text empty, so only "Client
						// Level: " is shown.
						if (level == 1) {
							text = "G - General audience";
						} else if (level == 2) {
							text = "PG - Parental Guidance";
						} else if (level == 4) {
							text = "A - Over 18";
						} else if (level == 8) {
							text = "X - Erotic";
						}
						data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0,
								"Client Level: ".concat(text));
					} else if (eventKind == 16) {
						byte[] valueBytes = new byte[4];
						if (data.onUpgradeStatus.onGetScanResultXml() == 2) {
							valueBytes[3] = eventData[6];
							valueBytes[2] = eventData[5];
							valueBytes[1] = eventData[4];
							valueBytes[0] = eventData[3];
						} else {
							valueBytes[3] = eventData[4];
							valueBytes[2] = eventData[3];
							valueBytes[1] = 0;
							valueBytes[0] = 0;
						}
						com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(valueBytes);
						byte status = eventData[2];
						data.onGetChannelListXml(203, status, 0, 0L);
					}
				}
			} else {
				byte code = headerData[3];
				// Code -1 sends the same message three times, with sub-values 1, 2 and 4.
				if (code == -1) {
					data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
					data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 2, casParam, "");
					data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 4, casParam, "");
				} else if (code == -2) {
					data.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
				} else if (code == -123) {
					data.onDongleCommunicationStatusHelpText("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE", 0, "hide");
				}
			}
		}
		// The flag is reset on every path that reaches this line, including a failed header or
		// payload read.
		data.tuneIPTVChannelLoop = false;
	}
    

}
