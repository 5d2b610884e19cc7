/*
 * Supplies the scan screens with tuner option tables and with satellite and transponder lookups
 * for the connected dongle. Satellite and transponder lists come from XML strings returned by the
 * dongle SDK. They are parsed into two static insertion-ordered maps that the getters then read,
 * so loadSatListFromDongle must run before the satellite getters return anything but null or -1,
 * and loadTPListFromDongle must run before getTPList returns a map. When the session's
 * satellite/transponder list flag is off, or nothing was loaded, getSatList and
 * getDefaultSatellite fall back to built-in tables chosen by an integer delivery type code. Static
 * maps filled once at class load pair display labels with tuner values, and the tuner-type checks
 * compare the session's tuner type string.
 */
package com.android.tv.torroza.ui.scan;

import android.content.Context;
import android.util.Log;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.LinkedHashMap;
import java.util.Map;

public class TunerUtils {
    private static final String TAG = "TunerUtils";
    private static final boolean DEBUG = false;
    /**
     * Captured once when the class loads, and used by the tuner-type checks. The load and list
     * methods call DongleSessionInfo.getInstance() afresh on each call instead.
     */
    private static final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    /**
     * Public, mutable and shared by every caller. They are filled in the static block below, and
     * being LinkedHashMaps, anyone iterating them gets exactly the insertion order written there.
     */
    public static Map<Integer, String> qamListJ83AC = new LinkedHashMap<>();
    public static Map<Integer, String> qamListJ83B = new LinkedHashMap<>();
    public static Map<String, Integer> srList = new LinkedHashMap<>();
    public static Map<String, Integer> srListJ83B = new LinkedHashMap<>();
    public static Map<Integer, String> freqChListHaiti = new LinkedHashMap<>();
    public static Map<Integer, String> freqChListEU = new LinkedHashMap<>();
    public static Map<Integer, String> freqChListJ83B = new LinkedHashMap<>();
    public static Map<Integer, String> freqChListUSA = new LinkedHashMap<>();
    public static Map<Integer, String> freqChListAustralia = new LinkedHashMap<>();
    public static Map<Integer, String> bwList = new LinkedHashMap<>();
    public static Map<String, String> dvbs2PortList = new LinkedHashMap<>();
    public static Map<String, String> dvbs2LNBPowerList = new LinkedHashMap<>();
    public static Map<String, String> dvbs2OptionKhz = new LinkedHashMap<>();
    public static Map<String, String> dvbs2LnbTypeList = new LinkedHashMap<>();
    public static Map<String, Integer> dvbs2FrequencyList = new LinkedHashMap<>();
    public static Map<String, Integer> dvbs2SymbolrateList = new LinkedHashMap<>();
    public static Map<String, String> dvbs2PolarityList = new LinkedHashMap<>();
    public static Map<String, Integer> searchRangeList = new LinkedHashMap<>();
    public static Map<String, Integer> orderByList = new LinkedHashMap<>();
    public static Map<String, Integer> sortModeList = new LinkedHashMap<>();
    public static Map<String, String> modulationList = new LinkedHashMap<>();
    /**
     * An empty string means no default was found. buildSatListFromXml sets it to a position string
     * such as "EAST/192" when a sat element's idx equals the default attribute of sat_List.
     */
    private static String defSatellitePos = "";
    /**
     * Keyed by the display string built in buildSatListFromXml (name, a space, the position with
     * one decimal digit, and the direction letter). Every satellite getter looks entries up by
     * that display key.
     */
    private static final Map<String, Satellite> satellites = new LinkedHashMap<>();
    /**
     * Keyed by transponder idx. Because each load clears it first, it only holds the transponders
     * of the most recent loadTPListFromDongle call.
     */
    private static final Map<Integer, Transponder> transponders = new LinkedHashMap<>();

    /**
     * Parses the dongle's satellite XML into the satellites map and defSatellitePos. It first
     * reads the default index from sat_List, then builds one Satellite per sat element. Any
     * exception stops parsing, and the entries added before it are kept.
     */
    private static void buildSatListFromXml(String xmlData) {

        // Both pieces of state are reset before parsing, so a reload replaces the old list instead
        // of merging into it, and a failed parse leaves no stale default.
        satellites.clear();
        defSatellitePos = "";
        try {
            // Create a DocumentBuilder
            javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Convert the XML data string to a Document object
            org.w3c.dom.Document document = builder.parse(new org.xml.sax.InputSource(new java.io.StringReader(xmlData)));

            // Normalize the document
            document.getDocumentElement().normalize();
            // Stays -1 when no sat_List element exists or its default attribute is empty, which
            // the equality check further down relies on.
            int defaultIndex = -1;

            // Get the list of <sat_List> elements
            org.w3c.dom.NodeList satListNodes = document.getElementsByTagName("sat_List");
            // Every sat_List element overwrites defaultIndex, so with several of them the last one
            // decides. A later element with an empty default resets it to -1.
            for (int i = 0; i < satListNodes.getLength(); i++) {
                org.w3c.dom.Node node = satListNodes.item(i);
                if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    org.w3c.dom.Element element = (org.w3c.dom.Element) node;
                    String defIdx = element.getAttribute("default");
                    defaultIndex = defIdx.equals("") ? -1 : Integer.parseInt(defIdx);
                }
            }

            // Get the list of <sat> elements
            org.w3c.dom.NodeList satNodeList = document.getElementsByTagName("sat");
            for (int i = 0; i < satNodeList.getLength(); i++) {
                org.w3c.dom.Node node = satNodeList.item(i);
                if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    org.w3c.dom.Element element = (org.w3c.dom.Element) node;
                    String name = element.getAttribute("name");
                    // pos is an integer printed with one decimal digit. For name "X", pos 192 and
                    // dir "E", the key is "X 19.2E" and the value is "EAST/192". A missing or
                    // non-numeric pos throws and ends the whole parse.
                    int pos = Integer.parseInt(element.getAttribute("pos"));
                    String dir = element.getAttribute("dir");
                    String key = name + " " + pos / 10 + "." + pos % 10 + dir;
                    // Only the exact direction "E" gives EAST. Any other dir, including an empty
                    // attribute, is stored as WEST.
                    String value = (dir.equals("E") ? "EAST/" : "WEST/") + pos;
                    int idx = Integer.parseInt(element.getAttribute("idx"));

                    // This check runs before the USER_DEF1 filter. The default can therefore name
                    // a satellite whose entry is never added to the map, and the position string
                    // is still remembered.
                    if (defaultIndex == idx) {
                        defSatellitePos = value;
                    }

                    // Satellites named USER_DEF1 are left out of the map, although they still take
                    // part in the default-index match above.
                    if (!name.equals("USER_DEF1")) {
                        String[] values = element.getAttribute("lnbType").split("/");
                        // The three-part lnbType attribute is collapsed. "9750/10600/11700"
                        // becomes "9750/10600", and "9750/0/0" becomes "9750", because a second
                        // part of "0" keeps only the first part. The results match the keys of
                        // dvbs2LnbTypeList.
                        String lnbTypeValue = values[1].equals("0") ? values[0] : values[0] + "/" + values[1];

                        Satellite satellite = new Satellite(
                                Integer.parseInt(element.getAttribute("idx")),
                                element.getAttribute("name"),
                                value,
                                lnbTypeValue,
                                element.getAttribute("lnbPower"),
                                element.getAttribute("lnb22KhzMode"),
                                element.getAttribute("diseqcType"),
                                Integer.parseInt(element.getAttribute("diseqcPort")),
                                Integer.parseInt(element.getAttribute("keyTP"))
                        );
                        // A duplicate display key replaces the earlier Satellite. Because this is
                        // a LinkedHashMap, the key keeps its original place in the iteration
                        // order.
                        satellites.put(key, satellite);
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors, a missing numeric attribute or a short lnbType end the loop here. The
            // exception is only printed and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Parses transponder XML into the transponders map, one Transponder per tp element. Each entry
     * is keyed by its idx attribute.
     */
    private static void buildTPListFromXml(String xmlData) {

        // Cleared first so the map reflects only this satellite's list, even when the parse below
        // fails partway.
        transponders.clear();

        try {
            // Create a DocumentBuilder
            javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Convert the XML data string to a Document object
            org.w3c.dom.Document document = builder.parse(new org.xml.sax.InputSource(new java.io.StringReader(xmlData)));

            // Normalize the document
            document.getDocumentElement().normalize();

            // Get the list of <tp> elements
            org.w3c.dom.NodeList tpNodeList = document.getElementsByTagName("tp");
            for (int i = 0; i < tpNodeList.getLength(); i++) {
                org.w3c.dom.Node node = tpNodeList.item(i);
                if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    org.w3c.dom.Element element = (org.w3c.dom.Element) node;

                    Transponder transponder = new Transponder(
                            Integer.parseInt(element.getAttribute("idx")),
                            Integer.parseInt(element.getAttribute("freq")),
                            element.getAttribute("pol"),
                            Integer.parseInt(element.getAttribute("symb")),
                            Integer.parseInt(element.getAttribute("satIdx"))
                    );
                    // A repeated idx replaces the earlier transponder while keeping its first
                    // position in the iteration order.
                    transponders.put(transponder.getIdx(), transponder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching the satellites map when the session flag is off. It returns
     * true whenever the XML was fetched and handed to the parser, even when parsing failed and the
     * map stayed empty.
     */
    public static boolean loadSatListFromDongle(Context context) {
        if (!DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            return false;
        }

        buildSatListFromXml(TorrozaDongleInit.getInstance(context).getSatelliteListXmlString());
        return true;
    }

    /**
     * satelliteIndex is passed straight to the SDK. Callers can get it from getSatIndex, which
     * returns -1 when the satellite is unknown.
     */
    public static boolean loadTPListFromDongle(Context context, int satelliteIndex) {
        if (!DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            return false;
        }

        buildTPListFromXml(TorrozaDongleInit.getInstance(context).getTransponderListXmlString(satelliteIndex));
        return true;
    }

    /**
     * The lookup is by the display key used in the satellites map, not by a position value like
     * "EAST/192". It returns null when nothing is loaded or the key is absent.
     */
    public static String getSatLNBType(String satKey) {
        if (satellites.isEmpty()) return null;

        Satellite satellite = satellites.get(satKey);
        if (satellite != null) {
            return satellite.getLnbType();
        } else {
            Log("Satellite not found for: " + satKey);
            return null;
        }
    }

    public static int getSatIndex(String satKey) {
        // Log is a no-op while DEBUG is false, so these traces cost only the string concatenation.
        Log("getSatIndex: " + satKey);
        if (satellites.isEmpty()) return -1;

        Satellite satellite = satellites.get(satKey);
        if (satellite != null) {
            return satellite.getIdx();
        } else {
            Log("Satellite not found for: " + satKey);
            return -1;
        }
    }

    /**
     * Despite the parameter name, satPos must be a display key such as "X 19.2E", since satellites
     * is keyed that way. The method returns -1 when the map is empty or the key is missing.
     */
    public static int getSatKeyTP(String satPos) {
        if (satellites.isEmpty()) return -1;
        Satellite satellite = satellites.get(satPos);
        if (satellite != null) {
            return satellite.getKeyTP();
        } else {
            Log("Satellite not found for: " + satPos);
            return -1;
        }
    }

    /**
     * Same lookup rule as getSatKeyTP: the key must be a display key, and the method returns null
     * on an empty map or an unknown key.
     */
    public static String getSatLNBPower(String satPos) {
        if (satellites.isEmpty()) return null;
        Satellite satellite = satellites.get(satPos);
        if (satellite != null) {
            return satellite.getLnbPower();
        } else {
            Log("Satellite not found for: " + satPos);
            return null;
        }
    }

    /**
     * Returns the raw lnb22KhzMode attribute text as parsed, with no mapping through
     * dvbs2OptionKhz.
     */
    public static String getSatLNB22Khz(String satPos) {
        if (satellites.isEmpty()) return null;
        Satellite satellite = satellites.get(satPos);
        if (satellite != null) {
            return satellite.getLnb22KhzMode();
        } else {
            Log("Satellite not found for: " + satPos);
            return null;
        }
    }

    /**
     * Moves one entry to the head of a LinkedHashMap by rebuilding it, because LinkedHashMap has
     * no reorder operation. The map is emptied and refilled in place, so the caller's reference
     * sees the new order. A null or absent key leaves the map unchanged, and any other Map type
     * throws IllegalArgumentException.
     */
    private static void moveKeyToFront(Map<String, String> map, String key) {
        if (map instanceof LinkedHashMap) {
            if (map.containsKey(key)) {
                String value = map.remove(key);
                LinkedHashMap<String, String> tempMap = new LinkedHashMap<>();
                tempMap.put(key, value);
                tempMap.putAll(map);
                map.clear();
                // putAll into the cleared map copies tempMap's order, so the moved key lands first
                // and the rest keep their relative order.
                map.putAll(tempMap); // Update the original map with the new order
            }
        } else {
            throw new IllegalArgumentException("This method only supports LinkedHashMap");
        }
    }

    /**
     * Returns display label to position string ("EAST/192" form), in display order. It uses the
     * dongle-loaded list when enabled and non-empty, and otherwise uses a built-in list chosen by
     * deliveryType.
     */
    public static Map<String, String> getSatList(int deliveryType) {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled() && !satellites.isEmpty()) {
            Map<String, String> pos_sat = new LinkedHashMap<>();
            for (Map.Entry<String, Satellite> entry : satellites.entrySet()) {
                // The map is copied, so the reordering below never changes the order of the shared
                // satellites map.
                pos_sat.put(entry.getKey(), entry.getValue().getPos());
            }
            // Each move pushes a key in front of the previous one, so the final order is the
            // reverse of the call order. The result is WEST/1230, WEST/560, EAST/192, EAST/130,
            // then the remaining satellites in XML order. A position missing from the list gives a
            // null key, and that move does nothing.
            if (deliveryType == 184) {
                String east130 = findSatelliteKeyWithPos("EAST/130");
                moveKeyToFront(pos_sat, east130);
                String east192 = findSatelliteKeyWithPos("EAST/192");
                moveKeyToFront(pos_sat, east192);
                String west560 = findSatelliteKeyWithPos("WEST/560");
                moveKeyToFront(pos_sat, west560);
                String west1230 = findSatelliteKeyWithPos("WEST/1230");
                moveKeyToFront(pos_sat, west1230);
            }
            return pos_sat;
        }
        // Built-in satellite list per delivery type code
        Map<String, String> sat_pos = new LinkedHashMap<>();
        // Codes 141 and 177 share one entry. Any code not listed, including one whose dongle list
        // failed to load, gets the default seven-entry list.
        switch (deliveryType) {
            case 187:
                sat_pos.put("Lebanon 0.1 E", "EAST/1");
                break;
            case 96:
                sat_pos.put("Badr 26.0E", "EAST/260");
                break;
            case 137:
                sat_pos.put("Hellas 39.0E", "EAST/390");
                sat_pos.put("Turksat 3/4 42.0E", "EAST/420");
                break;
            case 141:
            case 177:
                sat_pos.put("Turksat 3/4 42.0E", "EAST/420");
                break;
            case 131:
                sat_pos.put("SES-7 108.2E", "EAST/1082");
                break;
            case 80:
                sat_pos.put("Astra 5.0E", "EAST/50");
                sat_pos.put("HotBird 13.0E", "EAST/130");
                sat_pos.put("Astra 19.2E", "EAST/192");
                sat_pos.put("Intelsat 68.5E", "EAST/685");
                break;
            case 183:
                sat_pos.put("Vinasat 1 Ku 132.0E", "EAST/1320");
                break;
            case 179:
                sat_pos.put("Amazonas 235 Ku 61.0W", "WEST/610");
                break;
            case 82:
                sat_pos.put("QAF1R KU 2.8E", "EAST/28");
                sat_pos.put("HELLAS 3/4 39.0E", "EAST/390");
                break;
            case 201:
                sat_pos.put("Intelsat 19 166.0E", "EAST/1660");
                sat_pos.put("HotBird 13.0E", "EAST/130");
                sat_pos.put("Astra 19.2E", "EAST/192");
                break;
            case 203:
                sat_pos.put("TKSat1 87.2W", "WEST/872");
                sat_pos.put("Astra1 19.2E", "EAST/192");
                break;//proteus
            case 204:
                sat_pos.put("Astra1 19.2E", "EAST/192");
                sat_pos.put("Astra2 28.2E", "EAST/282");
                sat_pos.put("Astra3 23.5E", "EAST/235");
                sat_pos.put("Astra4 5.0E", "EAST/50");
                sat_pos.put("MonacoSat 52.0E", "EAST/520");
                sat_pos.put("YahSat1 52.5E", "EAST/525");
                sat_pos.put("NSS-12 57.0E", "EAST/570");
                break;
            case 152:
                sat_pos.put("SES-8 95.0E", "EAST/950");
                break;
            case 178:
                sat_pos.put("Astra 28.2E", "EAST/282");
                break;
            case 184:
                sat_pos.put("Intelsat 34 56.0W", "WEST/560");
                sat_pos.put("HotBird 13.0E", "EAST/130");
                sat_pos.put("Astra 19.2E", "EAST/192");
                break;
            default:
                sat_pos.put("HotBird 13.0E", "EAST/130");
                sat_pos.put("Eutelsat 16.0E", "EAST/160");
                sat_pos.put("Astra 19.2E", "EAST/192");
                sat_pos.put("Astra 23.5E", "EAST/235");
                sat_pos.put("Turksat 3/4 42.0E", "EAST/420");
                sat_pos.put("Thor 0.8W", "WEST/008");
                sat_pos.put("Intelsat 34 56.0W", "WEST/560");
                break;
        }
        return sat_pos;
    }

    /**
     * Returns a position string, not a display key. The dongle's default is used only when the
     * flag is on, satellites were loaded and a default matched. Otherwise the value depends on
     * deliveryType, and unlisted codes get "EAST/192".
     */
    public static String getDefaultSatellite(int deliveryType) {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled() && !satellites.isEmpty() && !defSatellitePos.equals("")) {
            return defSatellitePos;
        } else {
            switch (deliveryType) {
                case 201:
                    return "EAST/1660";
                case 203:
                    return "WEST/872";
                case 184:
                    return "WEST/1230";
                default:
                    return "EAST/192";
            }
        }
    }

    /**
     * Linear scan that returns the first display key, in insertion order, whose position equals
     * pos. It returns null when none matches, which moveKeyToFront and getHomeSatList both
     * tolerate.
     */
    private static String findSatelliteKeyWithPos(String pos) {
        for (Map.Entry<String, Satellite> entry : satellites.entrySet()) {
            if (entry.getValue().getPos().equals(pos)) {
                return entry.getKey();
            }
        }
        return null; // Return null if no matching pos value is found
    }

    /**
     * Returns null when the flag is off or no satellites were loaded. For code 184 it lists only
     * those of four fixed positions found in the loaded list, in the order WEST/1230, WEST/560,
     * EAST/192, EAST/130. Every other code gets one fixed entry, whose key is not checked against
     * the loaded list.
     */
    public static Map<String, String> getHomeSatList(int deliveryType) {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled() && !satellites.isEmpty()) {
            Map<String, String> homeSatPos = new LinkedHashMap<>();
            switch (deliveryType) {
                case 184:
                    String satelliteW1230 = findSatelliteKeyWithPos("WEST/1230");
                    if (satelliteW1230 != null) {
                        homeSatPos.put(satelliteW1230, "WEST/1230");
                    }
                    String satelliteW560 = findSatelliteKeyWithPos("WEST/560");
                    if (satelliteW560 != null) {
                        homeSatPos.put(satelliteW560, "WEST/560");
                    }
                    String satelliteE192 = findSatelliteKeyWithPos("EAST/192");
                    if (satelliteE192 != null) {
                        homeSatPos.put(satelliteE192, "EAST/192");
                    }
                    String satelliteE130 = findSatelliteKeyWithPos("EAST/130");
                    if (satelliteE130 != null) {
                        homeSatPos.put(satelliteE130, "EAST/130");
                    }
                    break;
                default:
                    homeSatPos.put("Astra 19.2E", "EAST/192");
                    break;
            }
            return homeSatPos;
        }
        return null;
    }

    /**
     * Builds a label to transponder idx map from the loaded transponders. It returns null unless
     * the flag is on and both satellites and transponders are non-empty. The switch has only a
     * default branch, so deliveryType does not change the result.
     */
    public static Map<String, Integer> getTPList(int deliveryType) {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled() && !satellites.isEmpty() && !transponders.isEmpty()) {
            Map<String, Integer> tpList = new LinkedHashMap<>();
            switch (deliveryType) {
                default:
                    for (Map.Entry<Integer, Transponder> entry : transponders.entrySet()) {
                        // The label joins frequency, polarity and symbol rate with slashes. For
                        // example, 11747, "H" and 27500 give "11747/H/27500". Two transponders
                        // with the same three values collapse into one label that points to the
                        // later idx.
                        String freq_pol_symb = entry.getValue().getFreqInMhz() + "/" + entry.getValue().getPolarity() + "/" + entry.getValue().getSymbInKhz();
                        tpList.put(freq_pol_symb, entry.getKey());
                    }
                    break;
            }
            return tpList;
        }
        return null;
    }

    /**
     * True for the plain terrestrial type and also for its 6M variant, so isDVBT6MTunerType is a
     * narrower subset of this check.
     */
    public static boolean isDVBTTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_T") || mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_T_6M");
    }

    public static boolean isDVBT6MTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_T_6M");
    }

    /**
     * Also counts the ATSC J83 tuner type as cable, besides the two DVB-C annex types.
     */
    public static boolean isDVBCTunerType() {
        return isDVBCAnnexACTunerType() || isDVBCAnnexBTunerType() || isATSCJ83TunerType();
    }

    public static boolean isDVBCAnnexACTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_C_ANNEX_AC");
    }

    public static boolean isDVBCAnnexBTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_C_ANNEX_B");
    }

    public static boolean isDVBSTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_S");
    }

    public static boolean isISDBTTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_ISDBT");
    }

    public static boolean isATSCJ83TunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_ATSC_J83");
    }

    public static boolean isATSCVSB8TunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_ATSC_VSB8");
    }

    public static boolean isATSCComboTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_ATSC_COMBO");
    }

    public static boolean isIPTVTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_DVB_IPTV");
    }

    public static boolean isOTTTunerType() {
        return mDongleSessionInfo.getDongleTunerType().equals("TYPE_OTT");
    }

    /**
     * True when either field matches. Note that the channel-type value is "IPTV", while the
     * tuner-type value compared here is "TYPE_IPTV", not the dongle's "TYPE_DVB_IPTV".
     */
    public static boolean isIPTVChType(ChannelCard mChannelCard) {
        return mChannelCard.getChannelType().equals("IPTV") || mChannelCard.getTunerType().equals("TYPE_IPTV");
    }

    public static boolean isOTTChType(ChannelCard mChannelCard) {
        return mChannelCard.getTunerType().equals("TYPE_OTT") || mChannelCard.getChannelType().equals("OTT");
    }

    /**
     * Substring match, so any tuner type containing "DVB" counts, for example "TYPE_DVB_ATSC_J83"
     * or "TYPE_DVB_IPTV".
     */
    public static boolean isDVBChType(ChannelCard mChannelCard) {
        return mChannelCard.getTunerType().contains("DVB");
    }

    /**
     * Picks the LCN, or the channel number when the LCN prints as "0". For ATSC tuners and ISDBT
     * tuners it then splits that number into major and minor parts, and it omits the minor part
     * when it is zero.
     */
    public static String getCurrentChannelNumber(ChannelCard mChannelCard) {
        String channelNumber = String.valueOf(mChannelCard.getLcn()).equals("0") ? String.valueOf(mChannelCard.getChannelNumber()) : String.valueOf(mChannelCard.getLcn());
        if (isATSCJ83TunerType() || isATSCVSB8TunerType()) {
            // ATSC packs the minor number in the last three digits. For example, 5001 becomes
            // "5-1", 7000 becomes "7" and 12003 becomes "12-3".
            int decimalNbr = Integer.parseInt(channelNumber);
            int majorNum = decimalNbr / 1000;
            int minorNum = decimalNbr % 1000;
            channelNumber = minorNum == 0 ? String.valueOf(majorNum) : String.valueOf(majorNum + "-" + minorNum);
        } else if (isISDBTTunerType()) {
            // ISDBT uses only the last two digits as the minor number. For example, 1502 becomes
            // "15-2" and 2100 becomes "21".
            int decimalNbr = Integer.parseInt(channelNumber);
            int majorNum = decimalNbr / 100;
            int minorNum = decimalNbr % 100;
            channelNumber = minorNum == 0 ? String.valueOf(majorNum) : String.valueOf(majorNum + "-" + minorNum);
        }
        return channelNumber;
    }

    static {
        // Runs once when the class loads. The string-resource entries below need the application
        // instance to exist by then, and the dCSS flag is read only at this moment. Keys here are
        // list indexes, and values are QAM labels.
        qamListJ83AC.put(0, "16");
        qamListJ83AC.put(1, "32");
        qamListJ83AC.put(2, "64");
        qamListJ83AC.put(3, "128");
        qamListJ83AC.put(4, "256");

        qamListJ83B.put(0, "64");
        qamListJ83B.put(1, "256");

        // Label to integer, with the label being the same digits. Iteration follows this insertion
        // order, not numeric order.
        srList.put("3000", 3000);
        srList.put("5000", 5000);
        srList.put("6875", 6875);
        srList.put("6900", 6900);
        srList.put("6952", 6952);
        srList.put("7019", 7019);

        // Each map pairs an integer frequency key with a channel label string. Looking up a
        // frequency that is not listed returns null.
        freqChListHaiti.put(479000, "15");
        freqChListHaiti.put(503000, "19");
        freqChListHaiti.put(551000, "27");
        freqChListHaiti.put(563000, "29");
        freqChListHaiti.put(659000, "45");
        freqChListHaiti.put(671000, "47");
        freqChListHaiti.put(683000, "49");
        freqChListHaiti.put(695000, "51");
        freqChListHaiti.put(707000, "53");

        // This first entry is inserted ahead of the rest, so iterating freqChListEU does not go in
        // ascending frequency order, and "S28" comes first.
        freqChListEU.put(362000, "S28");
        freqChListEU.put(177500, "1");
        freqChListEU.put(184500, "2");
        freqChListEU.put(188000, "3");
        freqChListEU.put(191500, "4");
        freqChListEU.put(195000, "5");
        freqChListEU.put(198500, "6");
        freqChListEU.put(202000, "7");
        freqChListEU.put(205500, "8");
        freqChListEU.put(209000, "9");
        freqChListEU.put(212500, "10");
        freqChListEU.put(216000, "11");
        freqChListEU.put(219500, "12");
        freqChListEU.put(223000, "13");
        freqChListEU.put(226500, "14");
        freqChListEU.put(228000, "15");
        freqChListEU.put(282000, "16");
        freqChListEU.put(330000, "17");
        freqChListEU.put(474000, "21");
        freqChListEU.put(482000, "22");
        freqChListEU.put(490000, "23");
        freqChListEU.put(498000, "24");
        freqChListEU.put(506000, "25");
        freqChListEU.put(514000, "26");
        freqChListEU.put(522000, "27");
        freqChListEU.put(530000, "28");
        freqChListEU.put(538000, "29");
        freqChListEU.put(546000, "30");
        freqChListEU.put(554000, "31");
        freqChListEU.put(562000, "32");
        freqChListEU.put(570000, "33");
        freqChListEU.put(578000, "34");
        freqChListEU.put(586000, "35");
        freqChListEU.put(594000, "36");
        freqChListEU.put(602000, "37");
        freqChListEU.put(610000, "38");
        freqChListEU.put(618000, "39");
        freqChListEU.put(626000, "40");
        freqChListEU.put(634000, "41");
        freqChListEU.put(642000, "42");
        freqChListEU.put(650000, "43");
        freqChListEU.put(658000, "44");
        freqChListEU.put(666000, "45");
        freqChListEU.put(674000, "46");
        freqChListEU.put(682000, "47");
        freqChListEU.put(690000, "48");
        freqChListEU.put(698000, "49");
        freqChListEU.put(706000, "50");
        freqChListEU.put(714000, "51");
        freqChListEU.put(722000, "52");
        freqChListEU.put(730000, "53");
        freqChListEU.put(738000, "54");
        freqChListEU.put(746000, "55");
        freqChListEU.put(754000, "56");
        freqChListEU.put(762000, "57");
        freqChListEU.put(770000, "58");
        freqChListEU.put(778000, "59");
        freqChListEU.put(786000, "60");
        freqChListEU.put(794000, "61");
        freqChListEU.put(802000, "62");
        freqChListEU.put(810000, "63");
        freqChListEU.put(818000, "64");
        freqChListEU.put(826000, "65");
        freqChListEU.put(834000, "66");
        freqChListEU.put(842000, "67");
        freqChListEU.put(850000, "68");
        freqChListEU.put(858000, "69");

        // Frequencies ascend here but labels do not, for example "6", then "95" to "99", then
        // "14". Code that sorts by label would reorder the list.
        freqChListJ83B.put(57000, "2");
        freqChListJ83B.put(63000, "3");
        freqChListJ83B.put(69000, "4");
        freqChListJ83B.put(79000, "5");
        freqChListJ83B.put(85000, "6");
        freqChListJ83B.put(93000, "95");
        freqChListJ83B.put(99000, "96");
        freqChListJ83B.put(105000, "97");
        freqChListJ83B.put(111000, "98");
        freqChListJ83B.put(117000, "99");
        freqChListJ83B.put(123000, "14");
        freqChListJ83B.put(129000, "15");
        freqChListJ83B.put(135000, "16");
        freqChListJ83B.put(141000, "17");
        freqChListJ83B.put(147000, "18");
        freqChListJ83B.put(153000, "19");
        freqChListJ83B.put(159000, "20");
        freqChListJ83B.put(165000, "21");
        freqChListJ83B.put(171000, "22");
        freqChListJ83B.put(177000, "7");
        freqChListJ83B.put(183000, "8");
        freqChListJ83B.put(189000, "9");
        freqChListJ83B.put(195000, "10");
        freqChListJ83B.put(201000, "11");
        freqChListJ83B.put(207000, "12");
        freqChListJ83B.put(213000, "13");
        freqChListJ83B.put(219000, "23");
        freqChListJ83B.put(225000, "24");
        freqChListJ83B.put(231000, "25");
        freqChListJ83B.put(237000, "26");
        freqChListJ83B.put(243000, "27");
        freqChListJ83B.put(249000, "28");
        freqChListJ83B.put(255000, "29");
        freqChListJ83B.put(261000, "30");
        freqChListJ83B.put(267000, "31");
        freqChListJ83B.put(273000, "32");
        freqChListJ83B.put(279000, "33");
        freqChListJ83B.put(285000, "34");
        freqChListJ83B.put(291000, "35");
        freqChListJ83B.put(297000, "36");
        freqChListJ83B.put(309000, "38");
        freqChListJ83B.put(315000, "39");
        freqChListJ83B.put(321000, "40");
        freqChListJ83B.put(327000, "41");
        freqChListJ83B.put(333000, "42");
        freqChListJ83B.put(339000, "43");
        freqChListJ83B.put(345000, "44");
        freqChListJ83B.put(351000, "45");
        freqChListJ83B.put(357000, "46");
        freqChListJ83B.put(363000, "47");
        freqChListJ83B.put(369000, "48");
        freqChListJ83B.put(375000, "49");
        freqChListJ83B.put(381000, "50");
        freqChListJ83B.put(387000, "51");
        freqChListJ83B.put(393000, "52");
        freqChListJ83B.put(399000, "53");
        freqChListJ83B.put(405000, "54");
        freqChListJ83B.put(411000, "55");
        freqChListJ83B.put(417000, "56");
        freqChListJ83B.put(423000, "57");
        freqChListJ83B.put(429000, "58");
        freqChListJ83B.put(435000, "59");
        freqChListJ83B.put(441000, "60");
        freqChListJ83B.put(447000, "61");
        freqChListJ83B.put(453000, "62");
        freqChListJ83B.put(459000, "63");
        freqChListJ83B.put(465000, "64");
        freqChListJ83B.put(471000, "65");
        freqChListJ83B.put(477000, "66");
        freqChListJ83B.put(483000, "67");
        freqChListJ83B.put(489000, "68");
        freqChListJ83B.put(495000, "69");
        freqChListJ83B.put(501000, "70");
        freqChListJ83B.put(507000, "71");
        freqChListJ83B.put(513000, "72");
        freqChListJ83B.put(519000, "73");
        freqChListJ83B.put(525000, "74");
        freqChListJ83B.put(531000, "75");
        freqChListJ83B.put(537000, "76");
        freqChListJ83B.put(543000, "77");
        freqChListJ83B.put(555000, "79");
        freqChListJ83B.put(561000, "80");
        freqChListJ83B.put(567000, "81");
        freqChListJ83B.put(573000, "82");
        freqChListJ83B.put(579000, "83");
        freqChListJ83B.put(585000, "84");
        freqChListJ83B.put(591000, "85");
        freqChListJ83B.put(597000, "86");
        freqChListJ83B.put(603000, "87");
        freqChListJ83B.put(609000, "88");
        freqChListJ83B.put(615000, "89");
        freqChListJ83B.put(621000, "90");
        freqChListJ83B.put(627000, "91");
        freqChListJ83B.put(633000, "92");
        freqChListJ83B.put(639000, "93");
        freqChListJ83B.put(645000, "94");
        freqChListJ83B.put(651000, "100");
        freqChListJ83B.put(657000, "101");
        freqChListJ83B.put(663000, "102");
        freqChListJ83B.put(669000, "103");
        freqChListJ83B.put(675000, "104");
        freqChListJ83B.put(681000, "105");
        freqChListJ83B.put(687000, "106");
        freqChListJ83B.put(693000, "107");
        freqChListJ83B.put(699000, "108");
        freqChListJ83B.put(705000, "109");
        freqChListJ83B.put(711000, "110");
        freqChListJ83B.put(717000, "111");
        freqChListJ83B.put(723000, "112");
        freqChListJ83B.put(729000, "113");
        freqChListJ83B.put(735000, "114");
        freqChListJ83B.put(741000, "115");
        freqChListJ83B.put(747000, "116");
        freqChListJ83B.put(753000, "117");
        freqChListJ83B.put(759000, "118");
        freqChListJ83B.put(765000, "119");
        freqChListJ83B.put(771000, "120");
        freqChListJ83B.put(777000, "121");
        freqChListJ83B.put(783000, "122");
        freqChListJ83B.put(789000, "123");
        freqChListJ83B.put(795000, "124");
        freqChListJ83B.put(801000, "125");
        freqChListJ83B.put(807000, "126");
        freqChListJ83B.put(813000, "127");
        freqChListJ83B.put(819000, "128");
        freqChListJ83B.put(825000, "129");
        freqChListJ83B.put(831000, "130");
        freqChListJ83B.put(837000, "131");
        freqChListJ83B.put(843000, "132");
        freqChListJ83B.put(849000, "133");
        freqChListJ83B.put(855000, "134");
        freqChListJ83B.put(861000, "135");
        freqChListJ83B.put(867000, "136");
        freqChListJ83B.put(873000, "137");
        freqChListJ83B.put(879000, "138");
        freqChListJ83B.put(885000, "139");
        freqChListJ83B.put(891000, "140");
        freqChListJ83B.put(897000, "141");
        freqChListJ83B.put(903000, "142");
        freqChListJ83B.put(909000, "143");
        freqChListJ83B.put(915000, "144");
        freqChListJ83B.put(921000, "145");
        freqChListJ83B.put(927000, "146");
        freqChListJ83B.put(933000, "147");
        freqChListJ83B.put(939000, "148");
        freqChListJ83B.put(945000, "149");
        freqChListJ83B.put(951000, "150");
        freqChListJ83B.put(957000, "151");
        freqChListJ83B.put(963000, "152");
        freqChListJ83B.put(969000, "153");
        freqChListJ83B.put(975000, "154");
        freqChListJ83B.put(981000, "155");
        freqChListJ83B.put(987000, "156");
        freqChListJ83B.put(993000, "157");
        freqChListJ83B.put(999000, "158");

        freqChListUSA.put(57000, "2");
        freqChListUSA.put(63000, "3");
        freqChListUSA.put(69000, "4");
        freqChListUSA.put(79000, "5");
        freqChListUSA.put(85000, "6");
        freqChListUSA.put(177000, "7");
        freqChListUSA.put(183000, "8");
        freqChListUSA.put(189000, "9");
        freqChListUSA.put(195000, "10");
        freqChListUSA.put(201000, "11");
        freqChListUSA.put(207000, "12");
        freqChListUSA.put(213000, "13");
        freqChListUSA.put(473000, "14");
        freqChListUSA.put(479000, "15");
        freqChListUSA.put(485000, "16");
        freqChListUSA.put(491000, "17");
        freqChListUSA.put(497000, "18");
        freqChListUSA.put(503000, "19");
        freqChListUSA.put(509000, "20");
        freqChListUSA.put(515000, "21");
        freqChListUSA.put(521000, "22");
        freqChListUSA.put(527000, "23");
        freqChListUSA.put(533000, "24");
        freqChListUSA.put(539000, "25");
        freqChListUSA.put(545000, "26");
        freqChListUSA.put(551000, "27");
        freqChListUSA.put(557000, "28");
        freqChListUSA.put(563000, "29");
        freqChListUSA.put(569000, "30");
        freqChListUSA.put(575000, "31");
        freqChListUSA.put(581000, "32");
        freqChListUSA.put(587000, "33");
        freqChListUSA.put(593000, "34");
        freqChListUSA.put(599000, "35");
        freqChListUSA.put(605000, "36");
        freqChListUSA.put(611000, "37");
        freqChListUSA.put(617000, "38");
        freqChListUSA.put(623000, "39");
        freqChListUSA.put(629000, "40");
        freqChListUSA.put(635000, "41");
        freqChListUSA.put(641000, "42");
        freqChListUSA.put(647000, "43");
        freqChListUSA.put(653000, "44");
        freqChListUSA.put(659000, "45");
        freqChListUSA.put(665000, "46");
        freqChListUSA.put(671000, "47");
        freqChListUSA.put(677000, "48");
        freqChListUSA.put(683000, "49");
        freqChListUSA.put(689000, "50");
        freqChListUSA.put(695000, "51");
        freqChListUSA.put(701000, "52");
        freqChListUSA.put(707000, "53");
        freqChListUSA.put(713000, "54");
        freqChListUSA.put(719000, "55");
        freqChListUSA.put(725000, "56");
        freqChListUSA.put(731000, "57");
        freqChListUSA.put(737000, "58");
        freqChListUSA.put(743000, "59");
        freqChListUSA.put(749000, "60");
        freqChListUSA.put(755000, "61");
        freqChListUSA.put(761000, "62");
        freqChListUSA.put(767000, "63");
        freqChListUSA.put(773000, "64");
        freqChListUSA.put(779000, "65");
        freqChListUSA.put(785000, "66");
        freqChListUSA.put(791000, "67");
        freqChListUSA.put(797000, "68");
        freqChListUSA.put(803000, "69");

        // Labels are strings because of entries such as "9a", so they cannot be parsed as
        // integers.
        freqChListAustralia.put(177500, "6");
        freqChListAustralia.put(184500, "7");
        freqChListAustralia.put(191500, "8");
        freqChListAustralia.put(198500, "9");
        freqChListAustralia.put(205500, "9a");
        freqChListAustralia.put(212500, "10");
        freqChListAustralia.put(219500, "11");
        freqChListAustralia.put(226500, "12");
        freqChListAustralia.put(529500, "28");
        freqChListAustralia.put(536500, "29");
        freqChListAustralia.put(543500, "30");
        freqChListAustralia.put(550500, "31");
        freqChListAustralia.put(557500, "32");
        freqChListAustralia.put(564500, "33");
        freqChListAustralia.put(571500, "34");
        freqChListAustralia.put(578500, "35");
        freqChListAustralia.put(585500, "36");
        freqChListAustralia.put(592500, "37");
        freqChListAustralia.put(599500, "38");
        freqChListAustralia.put(606500, "39");
        freqChListAustralia.put(613500, "40");
        freqChListAustralia.put(620500, "41");
        freqChListAustralia.put(627500, "42");
        freqChListAustralia.put(634500, "43");
        freqChListAustralia.put(641500, "44");
        freqChListAustralia.put(648500, "45");
        freqChListAustralia.put(655500, "46");
        freqChListAustralia.put(662500, "47");
        freqChListAustralia.put(669500, "48");
        freqChListAustralia.put(676500, "49");
        freqChListAustralia.put(683500, "50");
        freqChListAustralia.put(690500, "51");
        freqChListAustralia.put(697500, "52");
        freqChListAustralia.put(704500, "53");
        freqChListAustralia.put(711500, "54");
        freqChListAustralia.put(718500, "55");
        freqChListAustralia.put(725500, "56");
        freqChListAustralia.put(732500, "57");
        freqChListAustralia.put(739500, "58");
        freqChListAustralia.put(746500, "59");
        freqChListAustralia.put(753500, "60");
        freqChListAustralia.put(760500, "61");
        freqChListAustralia.put(767500, "62");
        freqChListAustralia.put(774500, "63");
        freqChListAustralia.put(781500, "64");
        freqChListAustralia.put(788500, "65");
        freqChListAustralia.put(795500, "66");
        freqChListAustralia.put(802500, "67");
        freqChListAustralia.put(809500, "68");
        freqChListAustralia.put(816500, "69");

        // Integer key to bandwidth label. Key 1 maps to the decimal label "1.712", and the other
        // keys equal their labels.
        bwList.put(1, "1.712");
        bwList.put(5, "5");
        bwList.put(6, "6");
        bwList.put(7, "7");
        bwList.put(8, "8");

        // Second symbol-rate table used alongside srList, with the same label-equals-value
        // pattern.
        srListJ83B.put("5056", 5056);
        srListJ83B.put("5360", 5360);
        // Keys are localized strings and values are indexes. If two resources translate to the
        // same text, the later put overwrites the first and the map loses an entry.
        searchRangeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_search_ch_type_1), 0);
        searchRangeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_search_ch_type_2), 1);
        searchRangeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_search_ch_type_3), 2);
        orderByList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_order_ch_1), 0);
        orderByList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_order_ch_2), 1);
        sortModeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_sort_ch_mode_1), 0);
        sortModeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_sort_ch_mode_2), 1);
        sortModeList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_sort_ch_mode_3), 2);

        // Keyed by the same tuner type strings that isDVBCAnnexACTunerType and
        // isDVBCAnnexBTunerType compare, mapped to localized descriptions.
        modulationList.put("TYPE_DVB_C_ANNEX_AC", TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_cable_tuner_type_fragment_desc_annex_ac));
        modulationList.put("TYPE_DVB_C_ANNEX_B", TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_cable_tuner_type_fragment_desc_annex_b));

        // Localized port labels map to port numbers "1" through "5" stored as strings.
        dvbs2PortList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_dvbs2_port_list_1), "1");
        dvbs2PortList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_dvbs2_port_list_2), "2");
        dvbs2PortList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_dvbs2_port_list_3), "3");
        dvbs2PortList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_dvbs2_port_list_4), "4");
        dvbs2PortList.put(TiViConConnectApp.getTiViConConnectApp_instance().getString(R.string.string_app_dvbs2_port_list_5), "5");

        // Display label to the value string it stands for. "On" and "Off" sit beside the polarity
        // labels "H" and "V".
        dvbs2LNBPowerList.put("On", "POL_ON");
        dvbs2LNBPowerList.put("H", "POL_H");
        dvbs2LNBPowerList.put("V", "POL_V");
        dvbs2LNBPowerList.put("Off", "POL_OFF");

        // Display label to 22 kHz mode value, in the order Auto, On, Off.
        dvbs2OptionKhz.put("Auto", "22KHZ_AUTO");
        dvbs2OptionKhz.put("On", "22KHZ_ON");
        dvbs2OptionKhz.put("Off", "22KHZ_OFF");

        // Display label to three-part LNB value. Single-oscillator entries carry "/0/0", which
        // buildSatListFromXml strips so a loaded satellite's lnbType equals one of these keys.
        dvbs2LnbTypeList.put("5150", "5150/0/0");
        dvbs2LnbTypeList.put("9750/10600", "9750/10600/11700");
        dvbs2LnbTypeList.put("9750/10750", "9750/10750/11700");
        // Added only when the session flag is set at class load. Later changes to the flag do not
        // add or remove it, and its position falls between the dual and single entries.
        if (DongleSessionInfo.getInstance().isdCSSStaticEnabled())
            dvbs2LnbTypeList.put("dCSS", "0/0/56405");
        dvbs2LnbTypeList.put("9750", "9750/0/0");
        dvbs2LnbTypeList.put("10000", "10000/0/0");
        dvbs2LnbTypeList.put("10750", "10750/0/0");
        dvbs2LnbTypeList.put("11300", "11300/0/0");
        dvbs2LnbTypeList.put("11475", "11475/0/0");

        // Kept in this order, with 27500 first and not sorted, for callers that iterate the map.
        dvbs2SymbolrateList.put("27500", 27500);
        dvbs2SymbolrateList.put("22000", 22000);
        dvbs2SymbolrateList.put("30000", 30000);
        dvbs2SymbolrateList.put("26000", 26000);
        dvbs2SymbolrateList.put("29700", 29700);
        dvbs2SymbolrateList.put("5000", 5000);

        // Only H and V are offered here, unlike dvbs2LNBPowerList, which also has On and Off.
        dvbs2PolarityList.put("H", "POL_H");
        dvbs2PolarityList.put("V", "POL_V");
    }

    /**
     * One sat element from the dongle XML. pos holds the "EAST/192"-style position and lnbType the
     * collapsed form. Instances live in the shared satellites map, so setters change what every
     * getter sees.
     */
    public static class Satellite {
        private int idx;
        private String name;
        private String pos;
        private String lnbType;
        private String lnbPower;
        private String lnb22KhzMode;
        private String diseqcType;
        private int diseqcPort;
        private int keyTP;

        public Satellite(int idx, String name, String pos, String lnbType, String lnbPower, String lnb22KhzMode, String diseqcType, int diseqcPort, int keyTP) {
            this.idx = idx;
            this.name = name;
            this.pos = pos;
            this.lnbType = lnbType;
            this.lnbPower = lnbPower;
            this.lnb22KhzMode = lnb22KhzMode;
            this.diseqcType = diseqcType;
            this.diseqcPort = diseqcPort;
            this.keyTP = keyTP;
        }

        // Getters and setters
        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getLnbType() {
            return lnbType;
        }

        public void setLnbType(String lnbType) {
            this.lnbType = lnbType;
        }

        public String getLnbPower() {
            return lnbPower;
        }

        public void setLnbPower(String lnbPower) {
            this.lnbPower = lnbPower;
        }

        public String getLnb22KhzMode() {
            return lnb22KhzMode;
        }

        public void setLnb22KhzMode(String lnb22KhzMode) {
            this.lnb22KhzMode = lnb22KhzMode;
        }

        public String getDiseqcType() {
            return diseqcType;
        }

        public void setDiseqcType(String diseqcType) {
            this.diseqcType = diseqcType;
        }

        public int getDiseqcPort() {
            return diseqcPort;
        }

        public void setDiseqcPort(int diseqcPort) {
            this.diseqcPort = diseqcPort;
        }

        public int getKeyTP() {
            return keyTP;
        }

        public void setKeyTP(int keyTP) {
            this.keyTP = keyTP;
        }
    }

    /**
     * One tp element from the dongle XML, stored with its integers as parsed. getTPList builds its
     * labels from frequency, polarity and symbol rate, and its values from idx. Instances live in
     * the shared transponders map.
     */
    public static class Transponder {
        private int idx;
        private int freqInMhz;
        private String polarity;
        private int symbInKhz;
        private int satIdx;

        public Transponder(int idx, int freqInMhz, String polarity, int symbInKhz, int satIdx) {
            this.idx = idx;
            this.freqInMhz = freqInMhz;
            this.polarity = polarity;
            this.symbInKhz = symbInKhz;
            this.satIdx = satIdx;
        }

        // Getters and setters
        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public int getFreqInMhz() {
            return freqInMhz;
        }

        public void setFreqInMhz(int freqInMhz) {
            this.freqInMhz = freqInMhz;
        }

        public String getPolarity() {
            return polarity;
        }

        public void setPolarity(String polarity) {
            this.polarity = polarity;
        }

        public int getSymbInKhz() {
            return symbInKhz;
        }

        public void setSymbInKhz(int symbInKhz) {
            this.symbInKhz = symbInKhz;
        }

        public int getSatIdx() {
            return satIdx;
        }

        public void setSatIdx(int idx) {
            this.satIdx = idx;
        }
    }

    /**
     * Sends message to Log.e under TAG only when DEBUG is true. With DEBUG false, every call in
     * this class logs nothing.
     */
    private static void Log(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

}
