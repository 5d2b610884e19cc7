package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;
import com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils;

import java.util.regex.Pattern;

/**
 * Builds the command packets sent to the dongle.
 */
public final class CommandPackets {

    /** Connection state, used to pick the length byte of the USB command blocks. */
    private final DongleStatus communicationStatus = DongleStatus.getInstance();

    private byte[] emptyBytes = {};

    private byte[] reserved = new byte[4];

    private byte[] defaultFlags = {-128};

    private byte[] listFlags = {0};

    private byte[] extInfoFlags = {16};

    private byte[] bouquetBytes = {};

    /** Dongle reboot (cmd 108; reply read 2). */
    public static byte[] buildRebootCommand() {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]);
    }

    /** Tuner set, F6 APIX 01 (cmd 110 / standby 118; reply read 2). */
    public static byte[] buildTunerSetCommand(TunerType tunerType, TunerMode tunerMode, int value1, int value2, int value3) {
        return ByteUtils.concat(
                new byte[0],
                new byte[] {
                        (byte) 0xF6, 0x41, 0x50, 0x49, 0x58, 0x01,
                        (byte) tunerType.getTunerType(), (byte) tunerMode.getTunerMode(),
                        (byte) value1, (byte) (value2 >> 8), (byte) value2,
                        (byte) (value3 >> 16), (byte) (value3 >> 8), (byte) value3,
                        0, 0
                });
    }

    /**
     * IPTV channel, F6 APIX 01 07 (reply read 2).
     * The text is split into four parts, each parsed as an integer and
     * written as one byte.
     */
    public static byte[] buildIptvChannelCommand(int packetType, String text, int value) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        String[] parts = text.split(Pattern.quote(""));
        byte[] command = ByteUtils.concat(
                new byte[0],
                new byte[] {
                        (byte) 0xF6, 0x41, 0x50, 0x49, 0x58, 0x01, 0x07, (byte) packetType,
                        (byte) Integer.parseInt(parts[0]),
                        (byte) Integer.parseInt(parts[1]),
                        (byte) Integer.parseInt(parts[2]),
                        (byte) Integer.parseInt(parts[3]),
                        (byte) (value >> 8), (byte) value,
                        0, 0
                });
        ByteUtils.toHex(command);
        boolean flagAfter = FeatureGates.packetDebugLogEnabled;
        return command;
    }

    /** DVB-S2 tune, F6 APIX 01 04 (cmd 125; reply read 2). */
    public static byte[] buildDvbs2TuneCommand(String option1, String option2, String option3,
                                       int value1, int value2, int value3) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        byte[] prefix = new byte[0];
        byte[] data = new byte[16];
        data[0] = (byte) 0xF6;
        data[1] = 0x41;
        data[2] = 0x50;
        data[3] = 0x49;
        data[4] = 0x58;
        data[5] = 0x01;
        data[6] = 0x04;
        // The first option selects bits 4 and 5, the second bits 6 and 7 of byte 6.
        if (option1.equals("")) {
            data[6] = ByteUtils.setBit(data[6], 4, false);
            data[6] = ByteUtils.setBit(data[6], 5, false);
        } else if ("".equals(option1)) {
            data[6] = ByteUtils.setBit(data[6], 4, true);
            data[6] = ByteUtils.setBit(data[6], 5, false);
        } else if ("".equals(option1)) {
            data[6] = ByteUtils.setBit(data[6], 4, false);
            data[6] = ByteUtils.setBit(data[6], 5, true);
        } else if ("".equals(option1)) {
            data[6] = ByteUtils.setBit(data[6], 4, true);
            data[6] = ByteUtils.setBit(data[6], 5, true);
        }
        if (option2.equals("")) {
            data[6] = ByteUtils.setBit(data[6], 6, false);
            data[6] = ByteUtils.setBit(data[6], 7, false);
        } else if ("".equals(option2)) {
            data[6] = ByteUtils.setBit(data[6], 6, true);
            data[6] = ByteUtils.setBit(data[6], 7, false);
        } else if ("".equals(option2)) {
            data[6] = ByteUtils.setBit(data[6], 6, false);
            data[6] = ByteUtils.setBit(data[6], 7, true);
        }
        data[7] = (byte) (value1 >> 8);
        data[8] = (byte) value1;
        // The third option selects bit 7 of byte 7.
        if (option3.equals("")) {
            data[7] = ByteUtils.setBit(data[7], 7, false);
        } else if ("".equals(option3)) {
            data[7] = ByteUtils.setBit(data[7], 7, true);
        }
        data[9] = (byte) (value2 >> 8);
        data[10] = (byte) value2;
        data[11] = (byte) (value3 >> 16);
        data[12] = (byte) (value3 >> 8);
        data[13] = (byte) value3;
        data[14] = 0;
        data[15] = 0;
        byte[] statusMessage = ByteUtils.concat(prefix, data);
        ByteUtils.toText(statusMessage);
        boolean flagAfter = FeatureGates.packetDebugLogEnabled;
        return statusMessage;
    }

    /** Tuner status poll (cmd 112; reply read 17). */
    public static byte[] buildTunerStatusRequest() {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]);
    }

    /** Channel down (cmd 86; reply read 4). */
    public static byte[] buildChannelDownCommand() {
        return buildEmpty((byte) 0x10, 0, 0);
    }

    /** Channel up (cmd 87; reply read 4). */
    public static byte[] buildChannelUpCommand() {
        return buildEmpty((byte) 0x00, 0, 0);
    }

    /** Zap by program index (cmd 802; reply read 4). */
    public static byte[] buildZapByProgramIndex(int value) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return buildEmpty((byte) 0x02, value, 0);
    }

    /** Zap by service id (cmd 807; reply read 4). */
    public static byte[] buildZapByServiceId(int value) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return buildEmpty((byte) 0x03, value, 0);
    }

    /** Zap by program index and PID (cmd 808; reply read 4). */
    public static byte[] buildZapByProgramIndexAndPid(int value, int value2) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return buildEmpty((byte) 0x04, value, value2);
    }

    /** Zap by service id and PID (cmd 809; reply read 4). */
    public static byte[] buildZapByServiceIdAndPid(int value, int value2) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return buildEmpty((byte) 0x05, value, value2);
    }

    private static byte[] buildEmpty(byte type, int value, int value2) {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]
        );
    }

    /** Tuner mode (cmd 128; reply read 2). */
    public static byte[] buildTunerModeCommand(TunerType tunerType) {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]
        );
    }

    /** LNB, F6 APIX 07 (cmd 126; reply read 2). */
    public static byte[] buildLnbCommand(int value, int value2, int value3, int value4, int value5) {
        byte[] record = ByteUtils.concat(
                new byte[0],
                new byte[] {
                        (byte) 0xF6, 0x41, 0x50, 0x49, 0x58,
                        0x07,
                        (byte) (value >> 8), (byte) value,
                        (byte) (value2 >> 8), (byte) value2,
                        (byte) (value3 >> 8), (byte) value3,
                        (byte) value4,
                        (byte) (value5 >> 8), (byte) value5,
                        0
                });
        ByteUtils.toText(record);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return record;
    }

    /** DiSEqC, F6 APIX 08 (cmd 127; reply read 2). */
    public static byte[] buildDiseqcCommand(int value, int value2, int value3, int value4, int value5, int value6) {
        byte[] record = ByteUtils.concat(
                new byte[0],
                new byte[] {
                        (byte) 0xF6, 0x41, 0x50, 0x49, 0x58, 0x08,
                        (byte) value, (byte) value2,
                        (byte) (value3 >> 8), (byte) value3,
                        (byte) (value4 >> 8), (byte) value4,
                        (byte) (value5 >> 8), (byte) value5,
                        (byte) (value6 >> 8), (byte) value6
                });
        ByteUtils.toText(record);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return record;
    }

    /** Satellite, F6 APIX 09 (cmd 132; reply read 2). */
    public static byte[] buildSatelliteCommand(String option1, String option2, String option3, int value) {
        byte[] prefix = new byte[0];
        byte[] data = new byte[16];
        data[0] = (byte) 0xF6;
        data[1] = 0x41;
        data[2] = 0x50;
        data[3] = 0x49;
        data[4] = 0x58;
        data[5] = 0x09;
        data[6] = (byte) (value >> 8);
        data[7] = (byte) value;
        // The third option selects bit 7 of byte 6.
        if (option3.equals("")) {
            data[6] = ByteUtils.setBit(data[6], 7, false);
        } else if (option3.equals("")) {
            data[6] = ByteUtils.setBit(data[6], 7, true);
        }
        data[8] = 0x04;
        // The first option selects bits 4 and 5, the second bits 6 and 7 of byte 8.
        if (option1.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 4, false);
            data[8] = ByteUtils.setBit(data[8], 5, false);
        } else if (option1.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 4, true);
            data[8] = ByteUtils.setBit(data[8], 5, false);
        } else if (option1.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 4, false);
            data[8] = ByteUtils.setBit(data[8], 5, true);
        } else if (option1.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 4, true);
            data[8] = ByteUtils.setBit(data[8], 5, true);
        }
        if (option2.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 6, false);
            data[8] = ByteUtils.setBit(data[8], 7, false);
        } else if (option2.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 6, true);
            data[8] = ByteUtils.setBit(data[8], 7, false);
        } else if (option2.equals("")) {
            data[8] = ByteUtils.setBit(data[8], 6, false);
            data[8] = ByteUtils.setBit(data[8], 7, true);
        }
        byte[] message = ByteUtils.concat(prefix, data);
        ByteUtils.toText(message);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return message;
    }

    /** Start scan, F6 APIX 10 (cmd 111; reply read 2). */
    public static byte[] buildScanStartCommand(int value, boolean enabled, int value2, int value3, int value4) {
        boolean flag = FeatureGates.packetDebugLogEnabled;
        byte[] prefix = new byte[0];
        byte[] data = new byte[16];
        data[0] = (byte) 0xF6;
        data[1] = 0x41;
        data[2] = 0x50;
        data[3] = 0x49;
        data[4] = 0x58;
        data[5] = 0x10;
        data[6] = (byte) value;
        // Byte 7: bit 0 enabled, bits 1-2 value3, bits 3-5 value2, bits 6-7 value4.
        data[7] = 0;
        if (enabled) {
            data[7] = 1;
        }
        data[7] |= (value3 & 3) << 1;
        data[7] = (byte) (data[7] | (value2 & 7) << 3);
        data[7] = (byte) (data[7] | (value4 & 3) << 6);
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[11] = 0;
        data[12] = 0;
        data[13] = 0;
        data[14] = 0;
        data[15] = 0;
        byte[] message = ByteUtils.concat(prefix, data);
        ByteUtils.toText(message);
        boolean flagAfter = FeatureGates.packetDebugLogEnabled;
        return message;
    }

    /** Scan list length (cmd 113; reply read 6, or 4 before protocol 2). */
    public final byte[] buildScanListLengthRequest() {
        byte[] data = new byte[15];
        // USB command block wrapper signature
        data[0] = 'U';
        data[1] = 'S';
        data[2] = 'B';
        data[3] = 'C';
        data[4] = (byte) 0xA0;
        data[5] = (byte) 0xCB;
        data[6] = 0x03;
        data[7] = 0x37;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        if (communicationStatus.getDongleUsbProtocolVersion() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return ByteUtils.concat(data, new byte[0]);
    }

    /** Connect info / network handshake (reply read 12). */
    public static byte[] buildConnectInfoRequest() {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]
        );
    }

    /** Channel list length (cmd 101; reply read 8, or 6 before protocol 2). */
    public final byte[] buildChannelListLengthRequest() {
        byte[] data = new byte[15];
        // USB command block wrapper signature
        data[0] = 'U';
        data[1] = 'S';
        data[2] = 'B';
        data[3] = 'C';
        data[4] = (byte) 0xA0;
        data[5] = (byte) 0xCB;
        data[6] = 0x03;
        data[7] = 0x37;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        if (communicationStatus.getDongleUsbProtocolVersion() == 2) {
            data[11] = 8;
        } else {
            data[11] = 6;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return ByteUtils.concat(data, new byte[0]);
    }

    /** Channel list data of the given length (cmd 102). */
    public static byte[] buildChannelListDataRequest(int i) {
        return ByteUtils.concat(
                new byte[0],
                new byte[0]
        );
    }

    /** Bouquet list length (cmd 121; reply read 8, or 6). */
    public static byte[] buildBouquetListLengthRequest() {
        return ByteUtils.concat(new byte[0], new byte[0]);
    }

    /** Bouquet list data of the given length (cmd 122). */
    public static byte[] buildBouquetListDataRequest(int i) {
        return ByteUtils.concat(new byte[0], new byte[0]);
    }

    /** EPG length for a program index (cmd 105; reply read 6, or 4 before protocol 2). */
    public final byte[] buildEpgLengthRequest(int i) {
        byte[] data = new byte[15];
        // USB command block wrapper signature
        data[0] = 'U';
        data[1] = 'S';
        data[2] = 'B';
        data[3] = 'C';
        data[4] = (byte) 0xA0;
        data[5] = (byte) 0xCB;
        data[6] = 0x03;
        data[7] = 0x37;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        if (communicationStatus.getDongleUsbProtocolVersion() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return ByteUtils.concat(data, new byte[0]);
    }

    /** EPG data (length, program index) (cmd 106). */
    public static byte[] buildEpgDataRequest(int i, int i1) {
        return ByteUtils.concat(new byte[0], new byte[0]);
    }

    /** Channel info length for a program index (cmd 103; reply read 6, or 4 before protocol 2). */
    public final byte[] buildChannelInfoLengthRequest(int i) {
        byte[] data = new byte[15];
        // USB command block wrapper signature
        data[0] = 'U';
        data[1] = 'S';
        data[2] = 'B';
        data[3] = 'C';
        data[4] = (byte) 0xA0;
        data[5] = (byte) 0xCB;
        data[6] = 0x03;
        data[7] = 0x37;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        if (communicationStatus.getDongleUsbProtocolVersion() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return ByteUtils.concat(data, new byte[0]);
    }

    /** Channel info data (length, program index) (cmd 104). */
    public static byte[] buildChannelInfoDataRequest(int i, int i1) {
        return ByteUtils.concat(new byte[0], new byte[0]);
    }

    /** EPG event description length (event id, program index) (cmd 119; reply read 6). */
    public static byte[] buildEpgDescLengthRequest(int i, int i1) {
        byte[] data = ByteUtils.concat(
                new byte[0],
                new byte[0]);
        ByteUtils.toText(data);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return data;
    }

    /** EPG event description data (length, event id, program index) (cmd 120). */
    public static byte[] buildEpgDescDataRequest(int i, int i1, int i2) {
        byte[] data = ByteUtils.concat(
                new byte[0],
                new byte[0]);
        ByteUtils.toText(data);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return data;
    }

    /** Dongle reboot with factory reset (cmd 109; reply read 2). */
    public static byte[] buildFactoryResetRebootCommand() {
        byte[] data = ByteUtils.concat(
                new byte[0],
                new byte[0]);
        ByteUtils.toText(data);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return data;
    }

    /** Customer variation (cmd 806; reply read 7). */
    public static byte[] buildCustomerVariationRequest() {
        byte[] data = ByteUtils.concat(
                new byte[0],
                new byte[0]);
        ByteUtils.toText(data);
        boolean flag = FeatureGates.packetDebugLogEnabled;
        return data;
    }
}
