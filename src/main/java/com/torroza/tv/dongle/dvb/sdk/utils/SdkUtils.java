package com.torroza.tv.dongle.dvb.sdk.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaDrm;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/** Static helpers of the SDK: replies to text, addresses, bundles to JSON, and the ADB and HDCP device tests. */
public class SdkUtils {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** The XML in a dongle reply: from its first '<' up to the first NUL. */
    public static String extractXml(byte[] reply) {
        int start = 0;
        while (start < reply.length && reply[start] != '<') {
            start++;
        }
        int end = start;
        while (end < reply.length && reply[end] != 0) {
            end++;
        }
        return new String(reply, start, end - start, StandardCharsets.UTF_8);
    }

    /** Whether xml is well-formed. */
    public static boolean isWellFormedXml(String xml) {
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** ADB test: USB debugging is on. */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /** A flag nibble of the dongle's network info: set when not 0. */
    public static boolean isFlagSet(int nibble) {
        return nibble != 0;
    }

    /** HDCP test: the default display is a secure (HDCP-protected) output. */
    public static boolean isSecureDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return display != null && (display.getFlags() & Display.FLAG_SECURE) != 0;
    }

    /** Whether a multicast address is in the source@group form (IGMPv3). */
    public static boolean isSourceSpecific(String address) {
        return address != null && address.contains("@");
    }

    /** HDCP test: the system's Widevine DRM reports an HDCP level. */
    public static boolean hasWidevineHdcp() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE);
            String level = drm.getPropertyString("hdcpLevel");
            return level != null && level.startsWith("HDCP-") && !level.equals("HDCP-NONE");
        } catch (Exception | UnsatisfiedLinkError e) {
            return false;
        } finally {
            if (drm != null) {
                drm.close();
            }
        }
    }

    /** An OSD font size as the video view uses it. */
    public static int toOsdFontSize(int fontSize) {
        return fontSize;
    }

    /** A stream address without its scheme and leading '@' (udp://@239.0.0.1 gives 239.0.0.1). */
    public static String stripScheme(String address) {
        String plain = address;
        int scheme = plain.indexOf("://");
        if (scheme >= 0) {
            plain = plain.substring(scheme + 3);
        }
        return plain.startsWith("@") ? plain.substring(1) : plain;
    }

    /** The four bytes of a dotted IPv4 address. */
    public static byte[] ipToBytes(String host) {
        String[] parts = host.trim().split("\\.");
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            address[i] = (byte) Integer.parseInt(parts[i]);
        }
        return address;
    }

    /** source@group split into {source, group}; group is null when there is no '@'. */
    public static String[] splitSourceGroup(String address) {
        int at = address.indexOf('@');
        return at < 0 ? new String[]{address, null} : new String[]{address.substring(0, at), address.substring(at + 1)};
    }

    /** A flag as the about XML writes it. */
    public static String toXmlFlag(boolean flag) {
        return flag ? "1" : "0";
    }

    /** A request bundle, for the log. */
    public static String F_(Bundle bundle) {
        return G_(bundle);
    }

    /** A bundle as JSON text (numbers, strings and flags), the form the app turns back into a Bundle. */
    public static String G_(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // a value JSON can't hold is left out
                }
            }
        }
        return json.toString();
    }
}
