/*
 * Holds one tuner input's satellite settings as public fields and copies them to and from an INI
 * file through ini4j. get(inputNum) reads the global tunerMode from [Mode] and, when it is at
 * least inputNum, fills the fields from the section [tunerMode<inputNum>]. save() writes the
 * fields back to [Mode] and to the section named by tunerInput, keeping the file's other sections.
 * The path lives in a static field set by the constructor, so all instances use the path given to
 * the most recently constructed one.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.ini4j.Ini;
import org.ini4j.Profile;

class SatellitePortConfig {
    private static final String TAG = "SatellitePortConfig";
    private static final boolean DEBUG = false;
    public static String CONFIG_INI_DVB_S2 = "/config_dvbs2.ini";
    /**
     * Static, so each constructor call replaces the path for every existing instance too.
     */
    private static String iniPathname;

    // [Mode]
    public int tunerMode;

    // [tunerMode<tunerInput>]
    public int tunerInput;

    /**
     * Each of these int fields maps to an INI key of the same name in the input's section, in both
     * get and save.
     */
    public int LNB1;
    public int LNB2;
    public int centerFreq;
    public int unicableSAT;
    public int bandFreq;

    // DiSEqC
    public int diseqc11;
    public int diseqc12;

    public int usals1;
    public int usals2;
    public int usals3;
    public int usals4;

    // DVB-S2
    public String lnbPower;
    public String polarity;
    public String signalKhz;
    public String satPos;

    public int satLongitude;
    public int srInKhz;
    public int freqInKhz;

    /**
     * Starts empty, and get overwrites it before its empty check, so a failed get can still change
     * this field.
     */
    public String satName = "";

    /**
     * These defaults hold only until a successful get, which overwrites each of them from the
     * section.
     */
    public int searchRange = 0;
    public int orderBy = 0;
    public int sortMode = 0;

    public boolean networkScan = false;

    /**
     * Stores the path statically; no file is opened until get or save.
     */
    public SatellitePortConfig(String iniPathname) {
        SatellitePortConfig.iniPathname = iniPathname;
    }

    /**
     * Returns true only after the whole section is copied. For example, [Mode] tunerMode=4 with
     * inputNum=2 reads [tunerMode2], while tunerMode=1 with inputNum=2 returns false and leaves
     * every field untouched.
     */
    public boolean get(int inputNum) {
        try {
            File iniFile = new File(iniPathname);

            Ini ini = new Ini();
            // A missing or unreadable file throws here; the handlers below print it and the method
            // returns false.
            ini.load(iniFile);

            Profile.Section section = ini.get("Mode");
            // ini4j converts the stored text to int, so tunerMode acts as the highest input number
            // this file accepts.
            int tunerModeInput = section.get("tunerMode", int.class);

            Log("getInputConfig inputNum: " + inputNum);
            Log("getInputConfig tunerModeInput: " + tunerModeInput);

            if (tunerModeInput >= inputNum) {
                section = ini.get("tunerMode" + inputNum);
                // A missing section for a permitted input counts as not configured.
                if (section == null) {
                    return false;
                }

                satName = section.get("SatName", String.class);

                // An empty satellite name also means the input is not set up, so the remaining
                // keys are not read.
                if (satName.isEmpty()) {
                    return false;
                }

                LNB1 = section.get("LNB1", int.class);
                LNB2 = section.get("LNB2", int.class);
                centerFreq = section.get("centerFreq", int.class);
                unicableSAT = section.get("unicableSAT", int.class);
                bandFreq = section.get("bandFreq", int.class);

                diseqc11 = section.get("diseqc11", int.class);
                diseqc12 = section.get("diseqc12", int.class);

                usals1 = section.get("usals1", int.class);
                usals2 = section.get("usals2", int.class);
                usals3 = section.get("usals3", int.class);
                usals4 = section.get("usals4", int.class);

                polarity = section.get("polarity", String.class);
                lnbPower = section.get("lnbPower", String.class);
                signalKhz = section.get("signalKhz", String.class);
                satPos = section.get("satPos", String.class);
                satLongitude = section.get("satLongitude", int.class);
                srInKhz = section.get("srInKhz", int.class);
                freqInKhz = section.get("freqInKhz", int.class);

                searchRange = section.get("searchRange", int.class);
                orderBy = section.get("orderBy", int.class);
                networkScan = section.get("networkScan", boolean.class);

                // Assigned last, so tunerMode and tunerInput change only when every key was read.
                tunerMode = tunerModeInput;
                tunerInput = inputNum;

                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false; // Failed.
    }

    /**
     * Creates the file if needed, loads its current contents, overwrites [Mode] and the section
     * for tunerInput, then writes everything back. Errors are printed and not reported to the
     * caller. For example, tunerInput=2 rewrites only [tunerMode2].
     */
    public void save() {
        try {
            File iniFile = new File(iniPathname);
            // createNewFile returns false when the file already exists, so the log line appears
            // only on first creation.
            if (iniFile.createNewFile()) {
                Log(CONFIG_INI_DVB_S2 + " file created: " + iniFile.getName());
            }

            // Loading through this constructor keeps the other inputs' sections and binds the file
            // that store() writes to.
            Ini ini = new Ini(iniFile);

            // This value is global. Saving tunerMode=1 makes a later get(2) return false even when
            // [tunerMode2] still exists.
            ini.put("Mode", "tunerMode", tunerMode);

            Log("setLNB: LNB1:" + LNB1 + " LNB2:" + LNB2 + " centerFreq:" + centerFreq + " unicableSAT:" + unicableSAT
                    + " bandFreq:" + bandFreq);

            // The section name comes from tunerInput, so callers must set it before saving.
            String tunerInputMode = "tunerMode" + tunerInput;
            ini.put(tunerInputMode, "SatName", satName);

            ini.put(tunerInputMode, "LNB1", LNB1);
            ini.put(tunerInputMode, "LNB2", LNB2);
            ini.put(tunerInputMode, "centerFreq", centerFreq);
            ini.put(tunerInputMode, "unicableSAT", unicableSAT);
            ini.put(tunerInputMode, "bandFreq", bandFreq);

            Log("setDiseqc: diseqc11:" + diseqc11 + " diseqc12:" + diseqc12 + " usals1:" + usals1
                    + " usals2:" + usals2 + " usals3:" + usals3 + " usals4:" + usals4);

            ini.put(tunerInputMode, "diseqc11", diseqc11);
            ini.put(tunerInputMode, "diseqc12", diseqc12);
            ini.put(tunerInputMode, "usals1", usals1);
            ini.put(tunerInputMode, "usals2", usals2);
            ini.put(tunerInputMode, "usals3", usals3);
            ini.put(tunerInputMode, "usals4", usals4);

            Log("tunerDvbS2Set: lnbPower:" + lnbPower + " signalKhz:" + signalKhz + " satPos:"
                    + satPos + " satLongitude:" + satLongitude + " srInKhz:" + srInKhz + " freqInKhz:"
                    + freqInKhz);

            ini.put(tunerInputMode, "lnbPower", lnbPower);
            ini.put(tunerInputMode, "signalKhz", signalKhz);
            ini.put(tunerInputMode, "satPos", satPos);
            ini.put(tunerInputMode, "satLongitude", satLongitude);
            ini.put(tunerInputMode, "srInKhz", srInKhz);
            ini.put(tunerInputMode, "freqInKhz", freqInKhz);
            ini.put(tunerInputMode, "polarity", polarity);

            ini.put(tunerInputMode, "searchRange", searchRange);
            ini.put(tunerInputMode, "orderBy", orderBy);
            ini.put(tunerInputMode, "networkScan", networkScan);

            // Nothing reaches disk until this call, so an exception in an earlier put leaves the
            // file as it was.
            ini.store();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * DEBUG is a false constant, so these messages are never logged unless it is changed.
     */
    private void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
