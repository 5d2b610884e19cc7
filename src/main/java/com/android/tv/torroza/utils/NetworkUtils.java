package com.android.tv.torroza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.tv.torroza.TiViConConnectApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
	/**
	 * Compile-time switch for Log; while it is false, every Log call in this class does nothing.
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "NetworkUtils";

	// This method needs permission :
	// android.permission.ACCESS_NETWORK_STATE
	public static boolean isNetworkOnline() {

		// Reports whether a Wi-Fi, cellular or Ethernet transport exists; it does not check that
		// the network reaches the internet. A null ConnectivityManager gives false.
		ConnectivityManager cm = (ConnectivityManager) TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService
				(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// From API 29 only the active network is inspected. Older releases scan every known
			// network and return true on the first one with a matching transport, even if it is
			// not the active one.
			if (Build.VERSION.SDK_INT >= 29) {

				Network nw = cm.getActiveNetwork();
				if (nw != null) {
					NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);

					return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
							actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
							actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
				}
			} else {

				Network[] networks = cm.getAllNetworks();
				if (networks != null) {
					for (Network network : networks) {
						NetworkCapabilities nwInfo = cm.getNetworkCapabilities(network);
						if (nwInfo != null && (nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
								nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
							return true;
						}
					}
				}
			}
		}

		return false;

	}

	/**
	 * An InetAddress never equals a String, so any resolved address returns true. A failed lookup
	 * throws UnknownHostException, which is an IOException, and returns false. Blocks on DNS, so
	 * call it off the main thread.
	 */
	public static boolean hasInternetAccess() {
		try {
			InetAddress ipAddr = InetAddress.getByName("www.connectivity-host.example");
			return !ipAddr.equals("");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Classifies the Wi-Fi link by its frequency in MHz. For example, 2412 lies in 2400–2499 and
	 * gives "WLAN 2.4GHz", and 5180 lies in 4900–5899 and gives "WLAN 5GHz". Every other value is
	 * reported as "LAN", and "Unknown" appears only when WifiManager is unavailable.
	 */
	public static String getWifiFrequency(){
		WifiManager wifiManager = (WifiManager) TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int frequency = wifiInfo.getFrequency();

			if (frequency >= 2400 && frequency < 2500) {
				return "WLAN 2.4GHz";
			} else if (frequency >= 4900 && frequency < 5900) {
				return "WLAN 5GHz";
			} else {
				return "LAN";
			}
		}
		return "Unknown";
	}

	/**
	 * Returns true only when a request to a fixed public URL answers 200, so a redirect or any
	 * other code gives false. I/O failures are printed and give false. The 1.5 s timeout covers
	 * connecting only, and the call blocks, so run it off the main thread.
	 */
	public static boolean isInternetAvailable() {

		try {
			HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
			urlc.setRequestProperty("User-Agent", "Android");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(1500);
			urlc.connect();
			return (urlc.getResponseCode() == 200);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * match, so the result depends on which interface the system lists first. An address counts as
	 * IPv4 when its text has no ':'. IPv6 results drop the zone suffix and are upper-cased, so
	 * fe80::1%wlan0 becomes FE80::1. No match, or any exception, gives an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress() ) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int dele_pos = sAddr.indexOf('%');
								return dele_pos < 0 ? sAddr.toUpperCase() : sAddr.substring(0, dele_pos).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Renders the hardware address of the interface named networkCard as uppercase hex pairs
	 * without separators, for example 001A2B3C4D5E. "EMPTY" comes back when no interface matches
	 * or on any exception, including an interface with no hardware address, whose null array fails
	 * in the loop.
	 */
	public static String getMacAddress(String networkCard) {
		try {
			List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : nifs) {
				if (TextUtils.equals(nif.getName(), networkCard)) {
					byte[] macBytes = nif.getHardwareAddress();
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X", (b)));
					}
					Log("MAC = " + res1);
					return res1.toString();
				}
			}
			Log("MAC = " + "EMPTY");
			return "EMPTY";
		} catch (Exception ex) {
			Log("Get Mac Address Error" + ex);
			return "EMPTY";
		}
	}

	/**
	 * Reads the MAC as one hex number, drops the first three decimal digits and left-pads the rest
	 * to 11 digits. For example, 00:1A:2B:3C:4D:5E is 112394521950, which trims to 394521950 and
	 * formats as 00394521950. Width 11 is only a minimum, so longer results keep every digit. Any
	 * parse error gives eleven zeros.
	 */
	public static String convertMacToDecimalAndTrim(String macAddress) {

		try {

			String cleanMac = macAddress.replace(":", "");
			long decimal = Long.parseLong(cleanMac, 16);
			String decimalString = String.valueOf(decimal);

			if (decimalString.length() > 3) {
				decimalString = decimalString.substring(3);
			}
			return String.format("%011d", Long.parseLong(decimalString));
		} catch (Exception e) {
			return "00000000000";
		}

	}

	/**
	 * Accumulates base-16 digits from left to right, ignoring case: "1F" gives 1*16+15 = 31. More
	 * than 16 digits overflow the long without any error.
	 */
	public static Long convertHexStringToDecimal(String hexString) {
		hexString = hexString.toUpperCase();
		long decimalValue = 0;
		String hexAlphabet = "0123456789ABCDEF";

		for (int i = 0; i < hexString.length(); i++) {
			decimalValue = decimalValue * 16 + hexAlphabet.indexOf(hexString.charAt(i));
		}
		return decimalValue;
	}

	/**
	 * Returns true for addresses in the multicast range, such as 239.1.1.1. A literal address is
	 * parsed without a lookup, but a host name triggers DNS resolution. Input that cannot be
	 * parsed gives false.
	 */
	public static boolean isMulticastAddress(String ipAddress) {
		try {
			InetAddress address = InetAddress.getByName(ipAddress);
			return address.isMulticastAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return false; // Invalid IP address format
		}
	}



	/**
	 * Builds an IpConfiguration set to DHCP by reflection on hidden platform classes and applies
	 * it to interface eth0 through the "ethernet" system service. Returns true only when every
	 * reflective step succeeds. A missing class, method or enum constant, a refused call (wrapped
	 * in InvocationTargetException) or a null service is printed and gives false.
	 */
	public static boolean setDynamicIpConfigurationForEthernet() {

		try {
			Class<?> ipConfigurationClass = Class.forName("android.net.IpConfiguration");
			Object ipConfiguration = ipConfigurationClass.newInstance();
			Class<?> ipAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
			Object ipAssignmentDHCP = getEnumValue(ipAssignmentClass, "DHCP");
			ipConfigurationClass.getMethod("setIpAssignment", ipAssignmentClass).invoke(ipConfiguration, ipAssignmentDHCP);

			Class<?> ethernetManagerclass = Class.forName("android.net.EthernetManager");
			Object ethernetManagerInstance = TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService("ethernet");
			ethernetManagerclass.getMethod("setConfiguration",String.class,ipConfigurationClass).invoke(ethernetManagerInstance,"eth0",ipConfiguration);
			return true;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Follows the same flow as the DHCP variant, but the IpConfiguration is STATIC and carries a
	 * StaticIpConfiguration filled by direct field writes. Those writes set the address and prefix
	 * as a LinkAddress, then the gateway, then the DNS list. The fields must be declared on the
	 * runtime StaticIpConfiguration class itself; otherwise the lookup throws and the method
	 * returns false.
	 */
	public static boolean setStaticIpConfigurationForEthernet(InetAddress ipAddress,
															  int prefixLength,
															  InetAddress gateway,
															  InetAddress[] dnsServers) {


		try {
			Class<?> ipConfigurationClass = Class.forName("android.net.IpConfiguration");
			Object ipConfiguration = ipConfigurationClass.newInstance();
			Class<?> ipAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
			Object ipAssignmentStatic = getEnumValue(ipAssignmentClass, "STATIC");
			ipConfigurationClass.getMethod("setIpAssignment", ipAssignmentClass).invoke(ipConfiguration, ipAssignmentStatic);
			// 創建 StaticIpConfiguration 對象
			Class<?> staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
			Object staticIpConfiguration = staticIpConfigurationClass.newInstance();

			// 設定 IP 地址
			Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
			Object linkAddress = linkAddressClass.getConstructor(InetAddress.class, int.class)
					.newInstance(ipAddress, prefixLength);
			setField(staticIpConfiguration, "ipAddress", linkAddress);

			// 設定 Gateway
			setField(staticIpConfiguration, "gateway", gateway);

			// 設定 DNS 服務
			List<InetAddress> dnsList = (List<InetAddress>) getField(staticIpConfiguration, "dnsServers");
			// The DNS list belongs to the new object and is refilled in place. An empty dnsServers
			// array leaves the configuration with no DNS servers, and a null array throws and
			// returns false.
			dnsList.clear();
			Collections.addAll(dnsList, dnsServers);

			// 設定 StaticIpConfiguration
			ipConfigurationClass.getMethod("setStaticIpConfiguration", staticIpConfigurationClass)
					.invoke(ipConfiguration, staticIpConfiguration);

			// 應用設定到乙太網路介面
			Class<?> ethernetManagerClass = Class.forName("android.net.EthernetManager");
			Object ethernetManagerInstance = TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService("ethernet");
			ethernetManagerClass.getMethod("setConfiguration", String.class, ipConfigurationClass)
					.invoke(ethernetManagerInstance, "eth0", ipConfiguration);
			return true;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Writes a field declared directly on the object's runtime class, overriding private access;
	 * superclass fields are not searched.
	 */
	private static void setField(Object obj, String fieldName, Object value) throws Exception {
		Field field = obj.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(obj, value);
	}

	/**
	 * Reads a field using the same lookup rules as setField.
	 */
	private static Object getField(Object obj, String fieldName) throws Exception {
		Field field = obj.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}

	/**
	 * Resolves an enum constant by name on a class known only at run time. A non-enum class throws
	 * ClassCastException, and an unknown name throws IllegalArgumentException.
	 */
	private static Object getEnumValue(Class<?> enumClass, String name) throws Exception {
		return Enum.valueOf(enumClass.asSubclass(Enum.class), name);
	}

	/**
	 * Works only when the active network is Ethernet or Wi-Fi. It returns the gateway of the first
	 * route that has one, in the order the network lists its routes. Otherwise, or when no route
	 * has a gateway, it returns null.
	 */
	public static InetAddress getDefaultGateway() {
		ConnectivityManager connectivityManager = (ConnectivityManager) TiViConConnectApp.TiViConConnectApp_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();


		if (activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
			LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());


			if (linkProperties != null) {
				for (RouteInfo route : linkProperties.getRoutes()) {

					if (route.hasGateway()) {

						Log("Found gateway: " + route.getGateway().getHostAddress());
						return route.getGateway();
					}
				}
			}
		}

		Log("No gateway found in routes.");
		return null;
	}


	/**
	 * Ethernet is tested before Wi-Fi, so a network that carries both reports Ethernet. Any other
	 * transport falls through to the last message.
	 */
	public static String checkNetworkLink() {
		// 獲取默認的網絡連接狀態


		ConnectivityManager connectivityManager = (ConnectivityManager) TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nwCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
		if (nwCapabilities != null) {
			if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				return "Connected via Ethernet";
			} else if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return "Connected via Wi-Fi";
			}
		}
		return "No network connection available";
	}


	/**
	 * The wording depends only on whether the active Ethernet or Wi-Fi network has an IPv4 link
	 * address. The first such address found yields the DHCP message with that address, and none
	 * yields the static message. Other transports, or missing capabilities, give the final
	 * message.
	 */
	public static String checkIpAssignment() {
		// 獲取當前活動網路的 LinkProperties


		ConnectivityManager cm = (ConnectivityManager) TiViConConnectApp.TiViConConnectApp_instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		Network activeNetwork = cm.getActiveNetwork();
		if (activeNetwork == null) {
			return "No active network connection.";
		}

		LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
		if (linkProperties == null) {
			return "No IP assigned.";
		}

		NetworkCapabilities nwCapabilities = cm.getNetworkCapabilities(activeNetwork);


		if (nwCapabilities != null && nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {

			for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
				InetAddress addr = linkAddress.getAddress();
				if (addr instanceof Inet4Address) {
					return "DHCP is active and IP is assigned: " + addr.getHostAddress() + " (Ethernet)";
				}
			}
			return "Static IP is assigned. (Ethernet)" ;
		} else if (nwCapabilities != null && nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

			for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
				InetAddress addr = linkAddress.getAddress();
				if (addr instanceof Inet4Address) {
					return ": DHCP is active and IP is assigned: " + addr.getHostAddress() + " (Wi-Fi)";
				}
			}
			return "Static IP is assigned. (Wi-Fi)";
		}

		return "No IP assigned or unsupported network transport.";
	}


	/**
	 * Sends one echo request and reads ping's standard output until the process ends. The lines
	 * are joined without separators, and the text must contain "1 received" to count as reachable.
	 * Start or read failures return an error message, and the process is destroyed on every path.
	 */
	public static String pingGateway(String gatewayIp) {
		Process process = null;
		try {
			// Pass the address as a single argument so it cannot add extra options
			process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", gatewayIp});
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				StringBuilder output = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					output.append(line);
				}
				return output.toString().contains("1 received") ? "Gateway is reachable" : "Gateway is not reachable";
			}
		} catch (Exception e) {
			return "Error pinging gateway: " + e.getMessage();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Sends a HEAD request with a 1 s connect timeout; only 200 counts as reachable, so a redirect
	 * or an error code reports the server as not reachable. A malformed URL or an I/O failure
	 * returns an error message instead of throwing.
	 */
	public static String checkWmsServerConnectivity(String wmsServerUrl) {
		try {
			URL url = new URL(wmsServerUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(1000);
			connection.connect();

			int responseCode = connection.getResponseCode();
			return (responseCode == HttpURLConnection.HTTP_OK)
					? "WMS server is reachable"
					: "WMS server is not reachable";
		} catch (Exception e) {
			return "Error connecting to WMS server: " + e.getMessage();
		}
	}


	public static String convertPrefixLengthToMask(int prefixLength) {
		if (prefixLength < 0 || prefixLength > 32) {
			throw new IllegalArgumentException("Prefix length must be between 0 and 32.");
		}

		// A shift by 32 is a no-op in Java, so prefix 0 is handled separately
		int mask = prefixLength == 0 ? 0 : 0xFFFFFFFF << (32 - prefixLength);
		// For example, 24 shifts 0xFFFFFFFF left by 8 to 0xFFFFFF00, which gives 255.255.255.0.
		// The & 0xFF on each shifted value strips the sign extension of >>.
		return ((mask >> 24) & 0xFF) + "." + ((mask >> 16) & 0xFF) + "." +
				((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
	}

	public static int convertMaskToPrefix(String subnetMask) {
		int prefixLength = 0;
		String[] octets = subnetMask.split("\\.");

		if (octets.length != 4) {
			throw new IllegalArgumentException("Invalid subnet mask format");
		}

		for (String octet : octets) {
			int octetValue = Integer.parseInt(octet);
			prefixLength += Integer.bitCount(octetValue);
		}

		return prefixLength;
	}
	/**
	 * The regex limits input to four decimal octets of 0–255; the octets are then packed into one
	 * 32-bit int.
	 */
	public static boolean isValidSubnetMask(String mask) {
		Log("isValidSubnetMask");
		if (mask == null) return false;
		String regex = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
		if (!mask.matches(regex)) {
			return false;
		}

		String[] parts = mask.split("\\.");
		int binaryMask = 0;
		for (String part : parts) {
			binaryMask <<= 8;
			binaryMask |= Integer.parseInt(part);
		}
		int invertedMask = ~binaryMask;
		return (invertedMask & (invertedMask + 1)) == 0;
	}

	/**
	 * Checks format only: four dot-separated octets of 0–255. Leading zeros such as 010 are
	 * accepted.
	 */
	public static boolean isValidIp(String ip) {
		Log("isValidIp");
		if (ip == null) return false;
		String regex = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
				"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
		return ip.matches(regex);
	}

	/**
	 * Accepts a prefix length written as a decimal integer from 0 to 32; null or non-numeric text
	 * gives false.
	 */
	public static boolean isValidMask(String mask) {
		Log("isValidMask");
		try {
			int maskInt = Integer.parseInt(mask);
			return maskInt >= 0 && maskInt <= 32;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static ParsedResult parseUDPUrl(String url) {
		String regex = "udp://@?(?:([0-9.]+)@)?([0-9.]+):([0-9]+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(url);

		if (matcher.matches()) {
			String ipSource = (matcher.group(1) != null ? matcher.group(1) + "@" : "") + matcher.group(2);
			String port = matcher.group(3);
			return new ParsedResult(ipSource, port);
		} else {
			throw new IllegalArgumentException("Invalid UDP URL format: " + url);
		}
	}


	/**
	 * Holds the parsed pieces exactly as matched; the port stays a string.
	 */
	public static class ParsedResult {
		public String ipSource;
		public String port;

		public ParsedResult(String ipSource, String port) {
			this.ipSource = ipSource;
			this.port = port;
		}
	}
	private static void Log(String msg) {
		if (DEBUG) {
			LogUtils.w(TAG, msg);
		}
	}

	public static class IpAddressComparator implements Comparator<String> {
		@Override
		public int compare(String ipAddress1, String ipAddress2) {
			String[] octets1 = ipAddress1.split("\\.");
			String[] octets2 = ipAddress2.split("\\.");

			for (int i = 0; i < 4; i++) {
				int oct1 = Integer.parseInt(octets1[i]);
				int oct2 = Integer.parseInt(octets2[i]);

				if (oct1 < oct2) {
					return -1;
				} else if (oct1 > oct2) {
					return 1;
				}
			}

			return 0; // IP addresses are equal
		}
	}
}
