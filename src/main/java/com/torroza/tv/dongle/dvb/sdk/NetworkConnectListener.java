package com.torroza.tv.dongle.dvb.sdk;

/**
 * Result of opening a network dongle: TorrozaDongleInit.initNetworkDongleCommunication calls
 * onSuccess when the TCP connect and handshake succeed, otherwise onFail.
 */
public interface NetworkConnectListener {
	void onSuccess();
	void onFail();
}
