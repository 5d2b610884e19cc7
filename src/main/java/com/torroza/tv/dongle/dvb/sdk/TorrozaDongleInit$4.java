/*
 * Maps dongle communication status strings to listener calls. The permission-granted string calls
 * TorrozaDongleInit.access$14600 on the owning instance. Two failure strings go to the help-text
 * callback and two go to the status callback. Any other string is dropped, and the three
 * byte-level callbacks do nothing.
 */
package com.torroza.tv.dongle.dvb.sdk;

// Forwards dongle communication status strings to the listener.
final class TorrozaDongleInit$4 implements DongleConnectionCallback {
	private TorrozaDongleInit outer;
	TorrozaDongleInit$4(TorrozaDongleInit mySelf) {
		outer = mySelf;
	}
	
	@Override
	public final void onStatusMessage(String getString) {
		// This logs only when FeatureGates.sdkDebugLogEnabled and DongleSwitches.debugEnabled are
		// both true; the empty first branch covers every other case.
		if (!FeatureGates.sdkDebugLogEnabled || !com.torroza.tv.dongle.DongleSwitches.debugEnabled) {} else { String debugMsg = "onGetData : " + getString;
		com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(debugMsg); }				
		
		// A null status string throws NullPointerException here, before any listener call.
		if (getString.equals("COMMUNICATION_PERMISSION_OK")) {
			TorrozaDongleInit.access$14600(outer);
		} else if (getString.equals("COMMUNICATION_PERMISSION_ERROR")) {
			//Permission denied for the device
			outer.listener.onDongleCommunicationStatusHelpText("COMMUNICATION_PERMISSION_ERROR");			
			 
		} else if (getString.equals("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST")) {				
			outer.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");

		} else if (getString.equals("COMMUNICATION_PERMISSION_DONGLE_OCCUPIED")) {
			outer.listener.onDongleCommunicationStatus("COMMUNICATION_PERMISSION_DONGLE_OCCUPIED");

		} else if (getString.equals("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION")) {
			outer.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
		} 
	}

	// Raw data callbacks are ignored here.

	@Override
	public final void onDataReceived(byte[] command) {
	}

	@Override
	public final void onCommandResponse(byte[] byteContent,
			byte[] errordata) {
		
	}

	@Override
	public final void onCswReceived(byte[] command) {
		
	}
}
