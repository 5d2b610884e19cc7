/*
 * Holds one shared set of dongle properties behind an instance created lazily by getInstance();
 * other code fills it through the setters and reads it through the getters. Most accessors store
 * or return a field unchanged. A few do more: setModelName cuts at the first NUL, getSystemId
 * packs four fields into one number, and the build-time pair mutates a single Date. toString
 * renders every field, including those with no getter, under labels that differ from the field
 * names.
 */
package com.torroza.tv.dongle.dvb.sdk.utils;

import java.util.Arrays;
import java.util.Date;

/**
 * Process-wide store of the properties reported by the connected dongle. Fields keep their initial
 * values until a setter runs, and TvTime reads the customer (getDongleCustomer()) to
 * choose its zone.
 */
public class DongleStatus {

	/**
	 * This default is not null, so getModelName returns it rather than null until setModelName
	 * replaces it.
	 */
	private String modelName = "TC711CXD";
	/**
	 * Unlike modelName, these start as null, and toString prints "null" for any field here that
	 * has not yet been set.
	 */
	private String tunerType;
	private String searchType;
	private String region = "EU";

	/**
	 * Set by the first getInstance() call and returned by every later call; no code here clears
	 * it.
	 */
	private static DongleStatus sharedInstance;

	/**
	 * These are raw values as the setters receive them, and none is range-checked. getSystemId
	 * uses only the low 8 bits of dongleCustomer, dongleHwVersion, dongleCasType and
	 * dongleCustomerVariation.
	 */
	private int dongleTunerType;
	private int dongleCustomer;
	private int dongleCustomerVariation;
	private int dongleHwVersion;
	/**
	 * Stored and returned as the same array reference with no copy, so a write to the array by any
	 * holder shows up here and in toString.
	 */
	private byte[] dongleSwVersion;
	private int dongleLoaderVersion;
	private int dongleCasType;
	private int dongleSecLoaderVersion;
	private int dongleChipId;
	private long dongleSerialId;
	private int dongleUsbProtocolVersion;
	private int dongleSvnRevision;
	private String dongleVscId;

	private boolean isChannelList = false;
	private boolean isDasMode = false;
	private int dongleNetworkId = 0;

	/**
	 * The variant starts as "F" and the three network strings start as "", so their getters return
	 * non-null values unless a setter is given null.
	 */
	private String dongleUsbProtocolVariant = "F";
	private String networkDongleMac = "";
	private String networkDongleIp = "";
	private String networkConnectedClientAddress = "";

	/**
	 * Both codes start at 0 and are stored as given; this class attaches no meaning to any value.
	 */
	private int networkConnectionStatus = 0;
	private int networkDefaultChannelList = 0;

	private boolean networkDongle = false;
	private boolean tcpStreaming = false;

	/**
	 * These capability values start at 0 and are stored as given, with no bit or range checks.
	 */
	private int newWayCBW = 0;
	private int dongleSupportManualMultiCastScan = 0;
	private int clearFtaStream = 0;

	/**
	 * Every feature switch starts false and changes only through its own setter; none is derived
	 * from another field.
	 */
	private boolean isPvrEnabled = false;
	private boolean isSatNtpListEnabled = false;
	private boolean isSatSetupEnabled = false;
	private boolean isZapperMode = false;
	private boolean isAdvertEnabled = false;
	private boolean isAdbAllow = false;
	private boolean isOtaEnabled = false;
	private boolean isDcssStaticEnabled = false;
	private boolean isDongleUpdateDevEnabled = false;
	private boolean isManualTpInputEnabled = false;

	private final Date dongle_BuildTime = new Date();
	/**
	 * Kept as a separate int; nothing in this class applies it to the build-time Date.
	 */
	private int dongleBuildTimeZone;

	/**
	 * synchronized so that two threads making the first call at the same moment cannot each build
	 * an instance; after that the method only returns the stored one.
	 */
	public static synchronized DongleStatus getInstance() {
		if (sharedInstance == null)
			sharedInstance = new DongleStatus();
		return sharedInstance;
	}

	public final String getModelName() {
		return modelName;
	}

	/**
	 * Decodes the bytes with the platform default charset. A null array throws
	 * NullPointerException before the field is assigned.
	 */
	public final void setModelName(final byte[] modelName) {
		this.modelName = new String(modelName);

		// strip everything from the first NUL character on
		final int nullPos = this.modelName.indexOf(0);
		// For example, the bytes of "ABC" followed by two zero bytes give "ABC". With no zero byte
		// the decoded text is kept whole, and a leading zero byte leaves an empty name.
		if (nullPos >= 0) {
			this.modelName = this.modelName.substring(0, nullPos);
		}
	}

	public final String getTunerType() {
		return tunerType;
	}
	public final void setTunerType(final String tunerType) {
		this.tunerType = tunerType;
	}
	public final void setDongleTunerType(final int dongleTunerType) {
		this.dongleTunerType = dongleTunerType;
	}
	public final int getDongleCustomer() {
		return dongleCustomer;
	}
	/**
	 * TvTime uses the default zone instead of UTC, and compensates the dongle time, only when this
	 * value is 0xa1 or 0xa3.
	 */
	public final void setDongleCustomer(final int dongleCustomer) {
		this.dongleCustomer = dongleCustomer;
	}
	public final int getDongleCustomerVariation() {
		return dongleCustomerVariation;
	}
	public final void setDongleCustomerVariation(final int dongleCustomerVariation) {
		this.dongleCustomerVariation = dongleCustomerVariation;
	}
	public final int getDongleHwVersion() {
		return dongleHwVersion;
	}
	public final void setDongleHwVersion(final int dongleHwVersion) {
		this.dongleHwVersion = dongleHwVersion;
	}
	public final byte[] getDongleSwVersion() {
		return dongleSwVersion;
	}
	public final void setDongleSwVersion(final byte[] dongleSwVersion) {
		this.dongleSwVersion = dongleSwVersion;
	}

	public final void setDongleLoaderVersion(final int dongleLoaderVersion) {
		this.dongleLoaderVersion = dongleLoaderVersion;
	}
	public final int getDongleCasType() {
		return dongleCasType;
	}
	public final void setDongleCasType(final int dongleCasType) {
		this.dongleCasType = dongleCasType;
	}
	public final int getDongleSecLoaderVersion() {
		return dongleSecLoaderVersion;
	}
	public final void setDongleSecLoaderVersion(final int dongleSecLoaderVersion) {
		this.dongleSecLoaderVersion = dongleSecLoaderVersion;
	}
	public final int getDongleChipId() {
		return dongleChipId;
	}
	public final void setDongleChipId(final int dongleChipId) {
		this.dongleChipId = dongleChipId;
	}
	public final long getDongleSerialId() {
		return dongleSerialId;
	}
	public final void setDongleSerialId(final long dongleSerialId) {
		this.dongleSerialId = dongleSerialId;
	}
	public final int getDongleUsbProtocolVersion() {
		return dongleUsbProtocolVersion;
	}
	public final void setDongleUsbProtocolVersion(final int dongleUsbProtocolVersion) {
		this.dongleUsbProtocolVersion = dongleUsbProtocolVersion;
	}
	public final int getDongleSvnRevision() {
		return dongleSvnRevision;
	}
	public final void setDongleSvnRevision(final int dongleSvnRevision) {
		this.dongleSvnRevision = dongleSvnRevision;
	}
	/**
	 * Returns the internal Date, not a copy, so changing it changes this object's build time.
	 * Before the build time is set it holds the construction time.
	 */
	public final Date getDongleBuildTime() {
		return dongle_BuildTime;
	}
	/**
	 * Updates the Date held since construction rather than replacing it, so a Date obtained
	 * earlier from getDongleBuildTime() sees the new time.
	 */
	public final void setDongleBuildTime(final long time) {
		this.dongle_BuildTime.setTime(time);
	}
	public final int getDongleBuildTimeZone() {
		return dongleBuildTimeZone;
	}
	public final void setDongleBuildTimeZone(final int dongleBuildTimeZone) {
		this.dongleBuildTimeZone = dongleBuildTimeZone;
	}
	public final String getDongleVscId() {
		return dongleVscId;
	}
	public final void setDongleVscId(final String dongleVscId) {
		this.dongleVscId = dongleVscId;
	}
	/**
	 * Packs one byte from each field into 32 bits: customer in bits 24-31, hardware version in
	 * 16-23, CAS type in 8-15 and variation in 0-7. The 0xFF masks drop higher bits, so 0x1FF
	 * counts as 0xFF. The long cast before the first shift keeps a customer byte of 0x80 or more
	 * positive. Example: customer 0x90, hardware 0x01, CAS 0x02 and variation 0x03 give
	 * 0x90010203, which is 2415985155; as an int this would be negative.
	 */
	public final long getSystemId() {
		return ((long) (dongleCustomer & 0xFF) << 24) | ((dongleHwVersion & 0xFF) << 16) | ((dongleCasType & 0xFF) << 8)
				| (dongleCustomerVariation & 0xFF);
	}
	public final String getDongleUsbProtocolVariant() {
		return dongleUsbProtocolVariant;
	}
	public final void setDongleUsbProtocolVariant(final String dongleUsbProtocolVariant) {
		this.dongleUsbProtocolVariant = dongleUsbProtocolVariant;
	}
	public final String getNetworkDongleMac() {
		return networkDongleMac;
	}

	public final void setNetworkDongleMac(final String networkDongleMac) {
		this.networkDongleMac = networkDongleMac;
	}

	public final String getNetworkDongleIp() {
		return networkDongleIp;
	}

	public final void setNetworkDongleIp(final String networkDongleIp) {
		this.networkDongleIp = networkDongleIp;
	}

	public final void setDongleNetworkId(final int dongleNetworkId) {
		this.dongleNetworkId = dongleNetworkId;
	}

	public final int getNetworkConnectionStatus() {
		return networkConnectionStatus;
	}

	public final void setNetworkConnectionStatus(final int networkConnectionStatus) {
		this.networkConnectionStatus = networkConnectionStatus;
	}

	public final int getNetworkDefaultChannelList() {
		return networkDefaultChannelList;
	}

	public final void setNetworkDefaultChannelList(final int networkDefaultChannelList) {
		this.networkDefaultChannelList = networkDefaultChannelList;
	}

	public final String getNetworkConnectedClientAddress() {
		return networkConnectedClientAddress;
	}

	public final void setNetworkConnectedClientAddress(final String networkConnectedClientAddress) {
		this.networkConnectedClientAddress = networkConnectedClientAddress;
	}

	public final boolean isNetworkDongle() {
		return networkDongle;
	}

	public final void setNetworkDongle(final boolean networkDongle) {
		this.networkDongle = networkDongle;
	}

	public final boolean isTcpStreaming() {
		return tcpStreaming;
	}

	public final void setTcpStreaming(final boolean tcpStreaming) {
		this.tcpStreaming = tcpStreaming;
	}

	public final int getNewWayCBW() {
		return newWayCBW;
	}

	public final void setNewWayCBW(final int newWayCBW) {
		this.newWayCBW = newWayCBW;
	}

	public final int getManualMultiCastScanSupport() {
		return dongleSupportManualMultiCastScan;
	}

	public final void setManualMultiCastScanSupport(final int dongleSupportManualMultiCastScan) {
		this.dongleSupportManualMultiCastScan = dongleSupportManualMultiCastScan;
	}

	public final int getClearFtaStream() {
		return clearFtaStream;
	}

	public final void setClearFtaStream(final int clearFtaStream) {
		this.clearFtaStream = clearFtaStream;
	}

	public final boolean isPvrEnabled() {
		return isPvrEnabled;
	}

	public final void setPvrEnabled(final boolean PvrEnabled) {
		isPvrEnabled = PvrEnabled;
	}

	public final boolean isSatNtpListEnabled() {
		return isSatNtpListEnabled;
	}

	public final void setSatNtpListEnabled(final boolean SATNTPListEnabled) {
		isSatNtpListEnabled = SATNTPListEnabled;
	}

	public final boolean isSatSetupEnabled() {
		return isSatSetupEnabled;
	}

	public final void setSatSetupEnabled(final boolean satSetupEnabled) {
		isSatSetupEnabled = satSetupEnabled;
	}

	public final boolean isZapperMode() {
		return isZapperMode;
	}

	public final void setZapperMode(final boolean zapperMode) {
		isZapperMode = zapperMode;
	}

	public final boolean isAdvertEnabled() {
		return isAdvertEnabled;
	}

	public final void setAdvertEnabled(final boolean advertEnabled) {
		isAdvertEnabled = advertEnabled;
	}

	public final boolean isAdbAllowed() {
		return isAdbAllow;
	}

	public final void setAdbAllowed(final boolean adbAllow) {
		isAdbAllow = adbAllow;
	}

	public final boolean isOtaEnabled() {
		return isOtaEnabled;
	}

	public final void setOtaEnabled(final boolean otaEnabled) {
		isOtaEnabled = otaEnabled;
	}

	public final boolean isDcssStaticEnabled() {
		return isDcssStaticEnabled;
	}

	public final void setDcssStaticEnabled(final boolean dcssStaticEnabled) {
		isDcssStaticEnabled = dcssStaticEnabled;
	}

	public final boolean isDongleUpdateDevEnabled() {
		return isDongleUpdateDevEnabled;
	}

	public final void setDongleUpdateDevEnabled(final boolean dongleUpdateDevEnabled) {
		isDongleUpdateDevEnabled = dongleUpdateDevEnabled;
	}

	public final boolean isManualTpInputEnabled() {
		return isManualTpInputEnabled;
	}

	public final void setManualTpInputEnabled(final boolean manualTpInputEnabled) {
		isManualTpInputEnabled = manualTpInputEnabled;
	}

	@Override
	public String toString() {
		// The output starts with "CurrentSession{" and uses labels such as mModelName and
		// dongle_customer instead of the field names, so log searches must use these labels.
		// Arrays.toString prints the software version as signed decimal bytes, or "null" before it
		// is set. The build time prints through Date.toString in the JVM default zone.
		return "CurrentSession{" +
				"dongle_BuildTime=" + dongle_BuildTime +
				", mModelName='" + modelName + '\'' +
				", mTunerType='" + tunerType + '\'' +
				", mSearchType='" + searchType + '\'' +
				", mRegion='" + region + '\'' +
				", dongle_tunerType=" + dongleTunerType +
				", dongle_customer=" + dongleCustomer +
				", dongle_hwVersion=" + dongleHwVersion +
				", dongle_customerVariation=" + dongleCustomerVariation +
				", dongle_swVersion=" + Arrays.toString(dongleSwVersion) +
				", dongle_loaderVersion=" + dongleLoaderVersion +
				", dongle_casType=" + dongleCasType +
				", dongle_secLoaderVersion=" + dongleSecLoaderVersion +
				", dongle_chipId=" + dongleChipId +
				", dongle_serialId=" + dongleSerialId +
				", dongle_usbProtocolVersion=" + dongleUsbProtocolVersion +
				", dongle_SVNRevision=" + dongleSvnRevision +
				", dongle_BuildTimeZone=" + dongleBuildTimeZone +
				", dongle_VSCId='" + dongleVscId + '\'' +
				", isChannelList=" + isChannelList +
				", isDasMode=" + isDasMode +
				", dongle_networkId=" + dongleNetworkId +
				", dongle_usbProtocolVariant='" + dongleUsbProtocolVariant + '\'' +
				", networkDongleMac='" + networkDongleMac + '\'' +
				", networkDongleIp='" + networkDongleIp + '\'' +
				", networkConnectedClientAddress='" + networkConnectedClientAddress + '\'' +
				", networkConnectionStatus=" + networkConnectionStatus +
				", networkDefaultChannelList=" + networkDefaultChannelList +
				", networkDongle=" + networkDongle +
				", tcpStreaming=" + tcpStreaming +
				", newWayCBW=" + newWayCBW +
				", dongleSupportManualMultiCastScan=" + dongleSupportManualMultiCastScan +
				", clearFTAStream=" + clearFtaStream +
				", isPVREnabled=" + isPvrEnabled +
				", isSATNTPListEnabled=" + isSatNtpListEnabled +
				", isSATSetupEnabled=" + isSatSetupEnabled +
				", isZapperMode=" + isZapperMode +
				", isAdvertEnabled=" + isAdvertEnabled +
				", isAdbAllow=" + isAdbAllow +
				", isOTAEnabled=" + isOtaEnabled +
				", isdCSSStaticEnabled=" + isDcssStaticEnabled +
				", isDongleUpdateDevEnabled=" + isDongleUpdateDevEnabled +
				", isManualTPInputEnabled=" + isManualTpInputEnabled +
				'}';
	}
}
