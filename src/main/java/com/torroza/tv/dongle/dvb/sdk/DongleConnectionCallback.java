/*
 * Receives dongle byte data, status strings, command responses with error bytes, and CSW bytes.
 */
package com.torroza.tv.dongle.dvb.sdk;

public interface DongleConnectionCallback {
	void onDataReceived(byte[] command);
	void onStatusMessage(String s);
	void onCommandResponse(byte[] byteContent, byte[] errordata);
	void onCswReceived(byte[] command);
}
