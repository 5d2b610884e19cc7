/*
 * Runnable that sends a channel-info data request built from tuneToDVBsTp and tuneChannelDVBT,
 * passing tuneToDVBsTp again as the second sendAndReceive argument.
 */
package com.torroza.tv.dongle.dvb.sdk;

final class onDongleGetIntegerData$3$2 implements Runnable {
	private onDongleGetIntegerData$3 parent;	
    onDongleGetIntegerData$3$2(onDongleGetIntegerData$3 p){
        parent = p;
    }
	@Override 
	public final void run() {			
		parent.outer.switchChannelDown.sendAndReceive(parent.outer.TorrozaDongleInit.buildChannelInfoDataRequest(parent.outer.tuneToDVBsTp, parent.outer.tuneChannelDVBT), parent.outer.tuneToDVBsTp);
	}	
}
