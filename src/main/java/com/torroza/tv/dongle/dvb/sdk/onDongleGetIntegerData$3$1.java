/*
 * Runnable that sends a channel-info length request for parent.outer.tuneChannelDVBT through
 * switchChannelDown.
 */
package com.torroza.tv.dongle.dvb.sdk;

final class onDongleGetIntegerData$3$1 implements Runnable {
	private onDongleGetIntegerData$3 parent;	
    onDongleGetIntegerData$3$1(onDongleGetIntegerData$3 p){
        parent = p;
    }
	@Override 
	public final void run() {			
		// Dongles reporting USB protocol version 2 get 6 as the second sendAndReceive argument,
		// and every other version gets 4.
		if (parent.outer.deviceStatus.getDongleUsbProtocolVersion() == 2) {
			parent.outer.switchChannelDown.sendAndReceive(parent.outer.TorrozaDongleInit.buildChannelInfoLengthRequest(parent.outer.tuneChannelDVBT), 6);
		} else {
			parent.outer.switchChannelDown.sendAndReceive(parent.outer.TorrozaDongleInit.buildChannelInfoLengthRequest(parent.outer.tuneChannelDVBT), 4);
		} 
	}
}
