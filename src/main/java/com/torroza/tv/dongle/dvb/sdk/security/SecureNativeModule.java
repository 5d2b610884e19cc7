/*
 * Java entry points into the native library secure_module, which builds and parses the packets
 * used by the authentication and SAC keying handlers. Many methods take no arguments and are
 * called after setters or parsers. The handlers therefore rely on the library keeping earlier
 * inputs between calls, and on those calls coming in the handlers' order.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

public class SecureNativeModule extends SecurityStep {

	static {
		// A load failure is only printed. The class still initializes, and any later native call
		// throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("secure_module");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static native void init();	
	public static native void setSystemId(long id);

	public static native void hostGenerateNSHost();
	public static native void hostGenerateSacKey();
	public static native byte[] hostGetCIV();
	public static native byte[] hostGetCCK();
	public static native void setAKH(byte[] value);
	public static native void setDHSK(byte[] value);
	public static native byte[] getDongleID();	
	public static native byte[] getAKH();	
	public static native byte[] getDHSK();	

	public static native void setDongleID(byte[] value);

	public static native int hostSetNonce(byte[] nonce);
	public static native int hostGenerateRandomYNComputeDHPH(); 
	public static native int hostCreateSignatureB(); 
	public static native void hostComputeAuthKey();

	public static native void hostDeriveCIVnCCK(int value);


	public static native int hostCheckNParseParams(byte[] param); 
	public static native int hostCheckDhpdNComputeDhsk(); 
	public static native int hostParseCCDataCnf(byte[] param); 
	public static native int hostParseCCSacKeyingCnf(byte[] param); 

	public static native byte[] msgCreateAuthReqNoncePacket();
	public static native byte[] msgCreateAuthReqCnfAkhPacket();
	public static native byte[] msgCreateAuthReqDHSigCertPacket();
	public static native byte[] msgCreateCCDataReqPacket();
	public static native byte[] msgCreateCCSACKeyingReqPacket();
	public static native byte[] msgCreateCCSACSyncCnfPacket(int value);
	public static native byte[] msgCreateCCSyncReqPacket();


	public static native byte[] ccExtractSacMessage(byte[] param);
	public static native byte[] ccEmbedSacMessage(byte[] param);
	public static native byte[] chunkGetName(byte[] param);

}
