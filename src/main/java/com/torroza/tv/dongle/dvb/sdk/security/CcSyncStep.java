package com.torroza.tv.dongle.dvb.sdk.security;

import android.os.Bundle;

/**
 * Runs the CC data then CC sync exchange: createRequest() moves 1 to 2, each accepted reply
 * advances, and 4 means synced.
 */
final class CcSyncStep extends SecurityStep{
	private int state = 1;
	public CcSyncStep () { super.ready = false; }

	public final boolean isSynced() { return this.state == 4; }

	public final byte[] createRequest() {
		SecureNativeModule.hostGenerateNSHost();
		byte[] msg = SecureNativeModule.msgCreateCCDataReqPacket();
		this.state = 2;
		return msg;
	}

	public final Bundle q_(byte[] packet) {

		Bundle bundle = new Bundle();
		byte[] response = null;

		switch (this.state) {
			case 2:
				// A rejected reply returns result -1 and leaves the state unchanged.
				if (packet.length < 1 || packet[0] != 7) { // CC_DATA_CNF ID
					bundle.putInt("result", -1);
					return bundle;
				}

				if (SecureNativeModule.hostParseCCDataCnf(packet) != 0) {
					bundle.putInt("result", -1);
					return bundle;
				}

				SecureNativeModule.hostGenerateSacKey();
				response = SecureNativeModule.msgCreateCCSyncReqPacket();

				this.state = 3;
				break;
			case 3:
				if (packet.length < 6 || packet[0] != 9) { // CC_SYNC_CNF ID
					bundle.putInt("result", -1);
					return bundle;
				}
				if (packet[5] == 1) { // sync succeeded
					this.state = 4;
				} else {
					// A failed sync goes back to 1 yet still reports isFinish with result 0; only
					// isSynced() tells success apart.
					this.state = 1;
				}
				bundle.putBoolean("isFinish", true);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + this.state);
		}

		bundle.putInt("result", 0);
		bundle.putByteArray("securePacket", response);

		return bundle;
	}

}
