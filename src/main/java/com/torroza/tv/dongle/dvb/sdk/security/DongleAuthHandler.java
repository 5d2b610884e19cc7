/*
 * Runs the host side of dongle authentication as a state machine. createRequest either replays
 * credentials saved in shared preferences (state 5) or asks for a nonce (state 2). Each
 * handleResponse checks one reply, drives SecureNativeModule through the matching step and returns
 * a Bundle with result (0 or -1), securePacket and sometimes isFinish. init must run first,
 * because both methods use the static prefs it sets, and all instances share them.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;
import com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

final class DongleAuthHandler extends SecurityStep {

 	/**
 	 * 1 not started, 2 nonce requested, 3 signature sent, 4 AKH confirmation sent, 5 authenticated
 	 * or replaying saved keys; handleResponse throws in state 1.
 	 */
 	private int state = 1;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	private static Context appContext;

	/**
	 * Prefers device-protected storage, which stays readable before the user unlocks; uses the
	 * given context if none is returned.
	 */
	public  static void init(Context context) {
		appContext = context;

		Context deviceProtectedContext = ContextCompat.createDeviceProtectedStorageContext(context);
		prefs = (deviceProtectedContext != null ? deviceProtectedContext : appContext).getSharedPreferences("SecurityStorage", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	public DongleAuthHandler () { super.ready = false; }

	public final boolean isFinished() { 
		return this.state == 5; 
	}

	/**
	 * With VALID set, the saved Base64 values are loaded into the native module and the AKH
	 * confirmation goes out at once, skipping the handshake. Otherwise the handshake starts with a
	 * nonce request.
	 */
	public final byte[] createRequest() {
		byte[] msg = null;
		// check valid flag in shared preference 
		if(prefs.getBoolean("VALID", false) == true){
			// get DONGLEID, AKH info in shared preference 
			String encodedDongleID = prefs.getString("DONGLEID","");
			String encodedAKH = prefs.getString("AKH","");
			String encodedDHSK = prefs.getString("DHSK","");

			// get byte type DONGLEID, AKH
			byte[] dongleID = Base64.decode(encodedDongleID, Base64.DEFAULT);
			byte[] akh = Base64.decode(encodedAKH, Base64.DEFAULT);
			byte[] dhsk = Base64.decode(encodedDHSK, Base64.DEFAULT);

			// store security info in library
			ByteUtils.toText(dongleID);
			ByteUtils.toText(akh);

			SecureNativeModule.setDongleID(dongleID);
			SecureNativeModule.setAKH(akh);
			SecureNativeModule.setDHSK(dhsk);
			msg = SecureNativeModule.msgCreateAuthReqCnfAkhPacket();
			this.state = 5;
		}
		else{
			msg = SecureNativeModule.msgCreateAuthReqNoncePacket(); // AUTH_REQ nonce packet
			this.state = 2;
		}
		return msg;
	}

	/**
	 * Every failed check returns only result -1 and leaves state unchanged, so the caller decides
	 * whether to retry or restart.
	 */
	public final Bundle handleResponse(byte[] packet) {

		Bundle bundle = new Bundle();
		byte[] response = null;
		switch(this.state) {
			case 2: 
				if( packet.length < 1 || packet[0] != 0x01) { // AUTH_NONCE_CNF ID 
					bundle.putInt("result",-1);
					return bundle;
				}

				int count = packet.length;
				int auth_result = -1;
				Date mydate = new Date();


				// Needs all 43 bytes and a declared payload length of 38: a 32-byte nonce at 5–36,
				// a 2-byte day count at 37–38 and 4 milliseconds bytes at 39–42. If either check
				// fails, auth_result stays -1 and the reply is rejected below.
				if( packet.length >= 43 && ByteUtils.toLong(Arrays.copyOfRange(packet, 1, 5)) == 38) { // NONCE_CNF payload length
					auth_result = SecureNativeModule.hostSetNonce(Arrays.copyOfRange(packet, 5, 37));

					ByteUtils.toText(Arrays.copyOfRange(packet, 37, 39));
					ByteUtils.toText(Arrays.copyOfRange(packet, 39, 43));

					long days_diff = ByteUtils.toLong(Arrays.copyOfRange(packet, 37, 39));
					long ms_diff = ByteUtils.toLong(Arrays.copyOfRange(packet, 39, 43));
					// days_diff is a Modified Julian Date (40587 = 1970/1/1); convert to epoch milliseconds
					long base_time = ((days_diff-40587)*24*60*60*1000)+ms_diff+1000; 
					// Example: day 40588 with 0 ms gives 86,400,000 + 1,000 = 86,401,000 ms, one
					// day and one second past the epoch.
					mydate.setTime(base_time);
					int mydate_offset = mydate.getTimezoneOffset();

					Date current_time = Calendar.getInstance().getTime();

					long current_time_ms = current_time.getTime();

					long dongle_time_ms = mydate.getTime();

					TvTime.updateDongleTime (base_time);
				}

				if(auth_result != 0) {
					bundle.putInt("result", -1);
					return bundle;
				}
				auth_result = SecureNativeModule.hostGenerateRandomYNComputeDHPH(); // generate Yn and compute DHph

				auth_result = SecureNativeModule.hostCreateSignatureB();
				if(auth_result != 0) {
					bundle.putInt("result", -1);
					return bundle;
				}

				response = SecureNativeModule.msgCreateAuthReqDHSigCertPacket();
				this.state = 3;
				break;

			case 3:
				// Only -1 counts as failure here, whereas the next check rejects any nonzero
				// value.
				auth_result = SecureNativeModule.hostCheckNParseParams(packet);
				if(auth_result == -1) {
					bundle.putInt("result", -1);
					return bundle;
				}

				auth_result = SecureNativeModule.hostCheckDhpdNComputeDhsk();
				if(auth_result != 0) {
					bundle.putInt("result", -1);
					return bundle;
				}

				SecureNativeModule.hostComputeAuthKey();
				response = SecureNativeModule.msgCreateAuthReqCnfAkhPacket();
				this.state = 4;
				break;
			case 4:
				if(packet.length < 6 || packet[0] != 0x05) {
					bundle.putInt("result",-1);
					return bundle;
				}
				// result 값 저장해서 result 값에 따라 정상/비정상 판단
				if(packet[5] == 1) // ok - AUTH_OK result 값
				{
					this.state = 5;

					int key_size = 0; 
					byte [] dongleID = SecureNativeModule.getDongleID();
					byte [] akh = SecureNativeModule.getAKH();
					byte [] dhsk = SecureNativeModule.getDHSK();

					// Encode the byte array into the string as Base64
					String encodeddongleID = Base64.encodeToString(dongleID, Base64.DEFAULT);
					String encodedakh = Base64.encodeToString(akh, Base64.DEFAULT);
					String encodeddhsk = Base64.encodeToString(dhsk, Base64.DEFAULT);
					key_size = akh.length;


					ByteUtils.toText(dongleID);
					ByteUtils.toText(akh);
					ByteUtils.hexDump(dhsk, 32);

					// These are the values createRequest decodes next time. VALID is written
					// alongside them, and commit stores them synchronously.
					prefsEditor.putString("DONGLEID",encodeddongleID);
					prefsEditor.putString("AKH",encodedakh);
					prefsEditor.putString("DHSK",encodeddhsk);
					prefsEditor.putBoolean("VALID",true);
					prefsEditor.commit();

				} else{ 
					// A rejection still ends with result 0, isFinish true and no securePacket. In
					// state 1, handleResponse throws until createRequest runs again.
					this.state = 1;
				}
				bundle.putBoolean("isFinish", true);
				break;

			case 5: 
				if(packet.length < 6 || packet[0] != 0x05) {
					bundle.putInt("result",-1);
					return bundle;
				}

				// result 값 저장해서 result 값에 따라 정상/비정상 판단
				if(packet[5] == 1) // ok - AUTH_OK result 값
				{
					this.state = 5;
					bundle.putBoolean("isFinish", true);
				}else{
					// The saved keys were refused, so VALID is cleared and a full handshake
					// restarts with a nonce request.
					prefsEditor.putBoolean("VALID",false);
					prefsEditor.commit();

					response = SecureNativeModule.msgCreateAuthReqNoncePacket();
					this.state = 2;
				}
				break;

			default:
				throw new IllegalStateException("Unexpected value: " + this.state);
		}

		bundle.putInt("result", 0);
		bundle.putByteArray("securePacket", response);

		return bundle;
	}
}
