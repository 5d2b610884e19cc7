/*
 * Performs one SAC keying exchange. createRequest builds the keying request and moves to state 2.
 * The single handleResponse then checks for reply ID 0x0B, has the native module parse it and
 * derive CIV and CCK for the dongle's CAS type, and answers with a sync confirmation.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

import android.os.Bundle;

import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

public final class SacKeyingHandler extends SecurityStep {
	private int state = 1;
	/**
	 * Public, static and shared by all instances; null until a keying reply succeeds, then
	 * replaced by each success.
	 */
	public static byte[] cck = null;
	public static byte[] civ = null;

	private static final DongleStatus helper = DongleStatus.getInstance();

	public SacKeyingHandler () { super.ready = false; }

	public final boolean isDone() { return this.state == 3; }

	public final byte[] createRequest() {
		byte[] msg = SecureNativeModule.msgCreateCCSACKeyingReqPacket();
		this.state = 2;
		return msg;
	}

	public final Bundle handleResponse(byte[] packet) {
		Bundle bundle = new Bundle();
		byte[] response = null;

		switch(this.state) {
			case 2: 
				if(packet.length < 1 || packet[0] != 0x0B) { // CC_SAC_KEYING_CNF ID 
					bundle.putInt("result",-1);
					return bundle;
				}

				/* Host's turn */
				if(SecureNativeModule.hostParseCCSacKeyingCnf(packet) != 0) {
					bundle.putInt("result",-1);
					return bundle;
				}

				SecureNativeModule.hostDeriveCIVnCCK(helper.getDongleCasType());

				cck = SecureNativeModule.hostGetCCK();
				civ = SecureNativeModule.hostGetCIV();

				response = SecureNativeModule.msgCreateCCSACSyncCnfPacket(1);
				bundle.putBoolean("isFinish", true);

				this.state = 3;
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + this.state);
		}
		bundle.putInt("result", 0);
		bundle.putByteArray("securePacket", response);
		return bundle;
	}

}
