/*
 * Tuner delivery systems whose codes equal their declaration positions, plus a mapping from
 * type-name strings to those codes.
 */
package com.torroza.tv.dongle.dvb.sdk.messages.tuner;

public enum TunerType {
    DVBCAC(0),
    DVBCB(1),
    DVBTT(2),
    DVBT2(3),
    DVBS2(4),
    RESERVED(5),
    ISDBT(6),
    IPTV(7);

    private final int tunerType;

    TunerType(int value) {
        this.tunerType = value;
    }

    /**
     * Because codes match positions, fromValue(n) returns the constant whose code is n; anything
     * outside 0–7 throws IllegalArgumentException.
     */
    public static TunerType fromValue(int value) throws IllegalArgumentException {
        try {
            return TunerType.values()[value];
        } catch(ArrayIndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Unknown enum value :"+ value);
        }
    }

    public final int getTunerType() {
        return this.tunerType;
    }

    /**
     * Several names share one code, e.g. TYPE_DVB_ISDBT yields DVBTT's 2, not ISDBT's 6. Unmatched
     * strings return 0, DVBCAC's code. A null type throws NullPointerException from the string
     * switch.
     */
    public static int getTunerTypeFromString(String type) {
        int result = 0;
        switch (type) {
            case "TYPE_DVB_T": // terrestrial
            case "TYPE_DVB_ISDBT": // ISDB-T
            case "TYPE_DVB_ATSC_VSB8": // ATSC VSB-8
                result = TunerType.DVBTT.getTunerType();
                break;
            case "TYPE_DVB_C_ANNEX_AC": // DVB-C Annex AC (cable)
                result = TunerType.DVBCAC.getTunerType();
                break;
            case "TYPE_DVB_C_ANNEX_B": // DVB-C Annex B (cable)
            case "TYPE_DVB_ATSC_J83": // ATSC J83 Annex-B
                result = TunerType.DVBCB.getTunerType();
                break;
            case "TYPE_DVB_S": // satellite
                result = TunerType.DVBS2.getTunerType();
                break;
        }
        return result;
    }
}
