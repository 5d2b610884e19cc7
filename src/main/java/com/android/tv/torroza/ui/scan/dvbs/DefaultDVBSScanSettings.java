/*
 * Writes preset DVB-S2 tuner settings into an INI file in the app cache directory, and picks a
 * default satellite key from a satellite map. setDefaultDVBS2AutoScan fills the single
 * "tunerMode1" section for one of three recognised codes. getDefaultSatellite turns the customer's
 * default satellite, from TunerUtils, into a key of the given map, using the small index and value
 * lookup helpers below. Map positions throughout follow the map's own iteration order.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.TunerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;

public class DefaultDVBSScanSettings {
    /**
     * Opens the INI at the path shared with SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2 and
     * rewrites only "Mode/tunerMode" and section "tunerMode1", so other sections already in the
     * file survive the store. Any code other than 184, 152 or 131 matches no case: the file may be
     * created empty but nothing is written. I/O errors are printed and swallowed, so callers get
     * no signal of failure.
     */
    public static void setDefaultDVBS2AutoScan(int tunerMode) {
        File dstPathDir1 = new File(TiViConConnectApp.getTiViConConnectApp_instance().getCacheDir().getPath() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);
        Ini dstIni1;
        try {
            // createNewFile returns false without throwing when the file already exists, so this
            // only guarantees that the Ini constructor below has a file to load.
            dstPathDir1.createNewFile();
            switch (tunerMode) {
                case 184:
                    dstIni1 = new Ini(dstPathDir1);
                    // A tunerMode of 1 tells readers of the file that only the "tunerMode1"
                    // section is in use.
                    dstIni1.put("Mode", "tunerMode", 1);
                    dstIni1.put("tunerMode1", "SatName", "Intelsat 34 56.0W");
                    dstIni1.put("tunerMode1", "LNB1", 5150);
                    dstIni1.put("tunerMode1", "LNB2", 0);
                    dstIni1.put("tunerMode1", "centerFreq", 0);
                    dstIni1.put("tunerMode1", "unicableSAT", 0);
                    dstIni1.put("tunerMode1", "bandFreq", 0);
                    dstIni1.put("tunerMode1", "diseqc11", 0);
                    dstIni1.put("tunerMode1", "diseqc12", 0);
                    dstIni1.put("tunerMode1", "usals1", 0);
                    dstIni1.put("tunerMode1", "usals2", 0);
                    dstIni1.put("tunerMode1", "usals3", 0);
                    dstIni1.put("tunerMode1", "usals4", 0);
                    dstIni1.put("tunerMode1", "polarity", "POL_ON");
                    dstIni1.put("tunerMode1", "signalKhz", "22KHZ_AUTO");
                    dstIni1.put("tunerMode1", "satPos", "WEST");
                    dstIni1.put("tunerMode1", "satLongitude", 560);
                    dstIni1.put("tunerMode1", "srInKhz", 0);
                    dstIni1.put("tunerMode1", "freqInKhz", 0);
                    dstIni1.put("tunerMode1", "searchRange", 0);
                    dstIni1.put("tunerMode1", "orderBy", 0);
                    dstIni1.put("tunerMode1", "networkScan", false);
                    dstIni1.store();
                    break;
                case 152:
                    dstIni1 = new Ini(dstPathDir1);
                    dstIni1.put("Mode", "tunerMode", 1);
                    dstIni1.put("tunerMode1", "SatName", "SES-8 95.0E");
                    dstIni1.put("tunerMode1", "LNB1", 9750);
                    dstIni1.put("tunerMode1", "LNB2", 10600);
                    dstIni1.put("tunerMode1", "centerFreq", 11700);
                    dstIni1.put("tunerMode1", "unicableSAT", 0);
                    dstIni1.put("tunerMode1", "bandFreq", 0);
                    dstIni1.put("tunerMode1", "diseqc11", 0);
                    dstIni1.put("tunerMode1", "diseqc12", 0);
                    dstIni1.put("tunerMode1", "usals1", 0);
                    dstIni1.put("tunerMode1", "usals2", 0);
                    dstIni1.put("tunerMode1", "usals3", 0);
                    dstIni1.put("tunerMode1", "usals4", 0);
                    dstIni1.put("tunerMode1", "polarity", "POL_ON");
                    dstIni1.put("tunerMode1", "signalKhz", "22KHZ_AUTO");
                    dstIni1.put("tunerMode1", "satPos", "EAST");
                    dstIni1.put("tunerMode1", "satLongitude", 950);
                    dstIni1.put("tunerMode1", "srInKhz", 0);
                    dstIni1.put("tunerMode1", "freqInKhz", 0);
                    dstIni1.put("tunerMode1", "searchRange", 0);
                    dstIni1.put("tunerMode1", "orderBy", 0);
                    dstIni1.put("tunerMode1", "networkScan", true);
                    dstIni1.store();
                    break;
                case 131:
                    dstIni1 = new Ini(dstPathDir1);
                    dstIni1.put("Mode", "tunerMode", 1);
                    dstIni1.put("tunerMode1", "SatName", "SES-7 108.2E");
                    dstIni1.put("tunerMode1", "LNB1", 9750);
                    dstIni1.put("tunerMode1", "LNB2", 10600);
                    dstIni1.put("tunerMode1", "centerFreq", 11700);
                    dstIni1.put("tunerMode1", "unicableSAT", 0);
                    dstIni1.put("tunerMode1", "bandFreq", 0);
                    dstIni1.put("tunerMode1", "diseqc11", 0);
                    dstIni1.put("tunerMode1", "diseqc12", 0);
                    dstIni1.put("tunerMode1", "usals1", 0);
                    dstIni1.put("tunerMode1", "usals2", 0);
                    dstIni1.put("tunerMode1", "usals3", 0);
                    dstIni1.put("tunerMode1", "usals4", 0);
                    dstIni1.put("tunerMode1", "polarity", "POL_ON");
                    dstIni1.put("tunerMode1", "signalKhz", "22KHZ_OFF");
                    dstIni1.put("tunerMode1", "satPos", "EAST");
                    dstIni1.put("tunerMode1", "satLongitude", 1082);
                    dstIni1.put("tunerMode1", "srInKhz", 0);
                    dstIni1.put("tunerMode1", "freqInKhz", 0);
                    dstIni1.put("tunerMode1", "searchRange", 0);
                    dstIni1.put("tunerMode1", "orderBy", 0);
                    dstIni1.put("tunerMode1", "networkScan", false);
                    dstIni1.store();
                    break;
            }
        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Copies the keys into a list so a position can be indexed. For a map with keys A, B and C,
     * pos 1 gives "B", and pos -1 or 3 gives null instead of throwing.
     */
    private static String getSatListKeyByIndex(Map<String, String> satList, int pos) {
        List<String> keys = new ArrayList<>(satList.keySet());
        if (pos >= 0 && pos < keys.size())
            return keys.get(pos);
        else
            return null;
    }

    /**
     * Generic form of the index lookup above. A null result marks an out-of-range position, which
     * includes any position in an empty map.
     */
    private static <K, V> K getKeyFromIndex(Map<K, V> map, int pos) {
        List<K> keys = new ArrayList<>(map.keySet());
        if (pos >= 0 && pos < keys.size())
            return keys.get(pos);
        else
            return null;
    }

    /**
     * Linear scan that returns the first key, in iteration order, whose value equals the given
     * one, or null when none matches. The comparison calls equals on the entry's value, not on the
     * argument.
     */
    private static <K, V> K getKeyFromValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> e : map.entrySet())
            if (e.getValue().equals(value)) return e.getKey();
        return null;
    }

    /**
     * count and backlineup_count select how the customer's default satellite is mapped to a key.
     * With backlineup_count of 1, the key whose value matches is used. Otherwise the result is a
     * position derived from the match. An empty map yields null, because the final fallback to
     * index 0 also fails.
     */
    public static String getDefaultSatellite(Map<String, String> ids, int count, int backlineup_count) {
        String data = TunerUtils.getDefaultSatellite(DongleSessionInfo.getInstance().getDongleCustomerId());
        String default_sat = "";

        if (backlineup_count == 1) {
            // Example: ids {A=a, B=b, C=c} with data "b" gives "B". If data matches no value, the
            // next line falls back to the first key "A".
            default_sat = getKeyFromValue(ids, data);
            if (default_sat == null) {
                default_sat = getKeyFromIndex(ids, 0);
            }
        } else {
            int c = 0;
            int pos = -1;
            // pos ends at the last matching position, or stays -1 when nothing matches, which
            // makes sat_position 0.
            for (Map.Entry e : ids.entrySet()) {
                if (e.getValue().equals(data))
                    pos = c;
                ++c;
            }

            // Worked case: four entries, match at index 1, so sat_position is 2 and count is 4.
            // backlineup_count 3 fails 3 <= 2 and picks index 2. backlineup_count 2 passes 2 <= 2
            // and picks index 0.
            int sat_position = pos + 1;
            if (sat_position >= count)
                default_sat = getKeyFromIndex(ids, backlineup_count - 2);
            else if (backlineup_count <= sat_position)
                default_sat = getKeyFromIndex(ids, backlineup_count - 2);
            else
                default_sat = getKeyFromIndex(ids, backlineup_count - 1);
        }

        // Catches out-of-range positions from the branches above, for example backlineup_count 0
        // giving index -2.
        if (default_sat == null) {
            default_sat = getKeyFromIndex(ids, 0);
        }

        return default_sat;
    }

    /**
     * Maps a "side/longitude" satellite position string to an LNB frequency label. Only the two
     * listed positions give "5150". A null or any other input, including the named case label,
     * gives "9750/10600".
     */
    public static String getSatLNBType(String satPos) {
        if (satPos == null)
            return "9750/10600";

        switch (satPos) {
            case "EAST/685":
            case "WEST/560":
                return "5150";
            case "TKSat1 87.2W":
            default:
                return "9750/10600";
        }
    }
}
