/*
 * Modulation and transport modes used when tuning, each with a numeric code that restarts at 0 for
 * each family (QAM, satellite PSK, IP transport).
 */
package com.torroza.tv.dongle.dvb.sdk.messages.tuner;

public enum TunerMode {
    QAM_16(0),
    QAM_32(1),
    QAM_64(2),
    QAM_128(3),
    QAM_256(4),
    S2_QPSK(0),
    S2_8PSK(1),
    S2_16APSK(2),
    S2_32APSK(3),
    RTP(0),
    UDP(1);

    private final int tunerMode;

    TunerMode(int value) {
        this.tunerMode = value;
    }

    /**
     * Looks up by declaration position, not by code: fromValue(9) returns RTP, whose code is 0,
     * and any value outside 0–10 throws IllegalArgumentException.
     */
    public static TunerMode fromValue(int value) throws IllegalArgumentException {
        try {
            return TunerMode.values()[value];
        } catch(ArrayIndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Unknown enum value :"+ value);
        }
    }

    public final int getTunerMode() {
        return this.tunerMode;
    }
}
