package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.onGetBouquetListXml;
import com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus;
import com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData;

import java.util.regex.Pattern;

/**
 * Builds the command packets sent to the dongle.
 */
public final class DongleCommandMessages {

    /** Connection state, used to pick the length byte of the USB command blocks. */
    private final onDongleCommunicationStatus communicationStatus = onDongleCommunicationStatus.onDongleCommunicationStatus();

    private byte[] emptyBytes = {};

    private byte[] reserved = new byte[4];

    private byte[] defaultFlags = {-128};

    private byte[] listFlags = {0};

    private byte[] extInfoFlags = {16};

    private byte[] bouquetBytes = {};

    public static byte[] emptyMessage() {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
    }

    public static byte[] tunerMessage(TunerType tunerType, TunerMode tunerMode, int value1, int value2, int value3) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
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
     * The text is split into four parts, each parsed as an integer and
     * written as one byte.
     */
    public static byte[] channelMessage(int packetType, String text, int value) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        String[] parts = text.split(Pattern.quote(""));
        byte[] command = onDongleGetIntegerData.TorroZaDongleInitListener(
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
        onDongleGetIntegerData.onDongleGetIntegerData(command);
        boolean flagAfter = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return command;
    }

    public static byte[] statusMessage(String option1, String option2, String option3,
                                       int value1, int value2, int value3) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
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
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 4, false);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 5, false);
        } else if ("".equals(option1)) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 4, true);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 5, false);
        } else if ("".equals(option1)) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 4, false);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 5, true);
        } else if ("".equals(option1)) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 4, true);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 5, true);
        }
        if (option2.equals("")) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 6, false);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 7, false);
        } else if ("".equals(option2)) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 6, true);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 7, false);
        } else if ("".equals(option2)) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 6, false);
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 7, true);
        }
        data[7] = (byte) (value1 >> 8);
        data[8] = (byte) value1;
        // The third option selects bit 7 of byte 7.
        if (option3.equals("")) {
            data[7] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[7], 7, false);
        } else if ("".equals(option3)) {
            data[7] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[7], 7, true);
        }
        data[9] = (byte) (value2 >> 8);
        data[10] = (byte) value2;
        data[11] = (byte) (value3 >> 16);
        data[12] = (byte) (value3 >> 8);
        data[13] = (byte) value3;
        data[14] = 0;
        data[15] = 0;
        byte[] statusMessage = onDongleGetIntegerData.TorroZaDongleInitListener(prefix, data);
        onDongleGetIntegerData.TorroZaDongleInitListener(statusMessage);
        boolean flagAfter = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return statusMessage;
    }

    public static byte[] emptyStatusMessage() {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
    }

    public static byte[] defaultMessage() {
        return buildEmpty((byte) 0x10, 0, 0);
    }

    public static byte[] zeroMessage() {
        return buildEmpty((byte) 0x00, 0, 0);
    }

    public static byte[] typeTwoMessage(int value) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return buildEmpty((byte) 0x02, value, 0);
    }

    public static byte[] typeThreeMessage(int value) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return buildEmpty((byte) 0x03, value, 0);
    }

    public static byte[] typeFourMessage(int value, int value2) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return buildEmpty((byte) 0x04, value, value2);
    }

    public static byte[] typeFiveMessage(int value, int value2) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return buildEmpty((byte) 0x05, value, value2);
    }

    private static byte[] buildEmpty(byte type, int value, int value2) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]
        );
    }

    public static byte[] emptyTunerMessage(TunerType tunerType) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]
        );
    }

    public static byte[] typeSevenMessage(int value, int value2, int value3, int value4, int value5) {
        byte[] record = onDongleGetIntegerData.TorroZaDongleInitListener(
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
        onDongleGetIntegerData.TorroZaDongleInitListener(record);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return record;
    }

    public static byte[] typeEightMessage(int value, int value2, int value3, int value4, int value5, int value6) {
        byte[] record = onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[] {
                        (byte) 0xF6, 0x41, 0x50, 0x49, 0x58, 0x08,
                        (byte) value, (byte) value2,
                        (byte) (value3 >> 8), (byte) value3,
                        (byte) (value4 >> 8), (byte) value4,
                        (byte) (value5 >> 8), (byte) value5,
                        (byte) (value6 >> 8), (byte) value6
                });
        onDongleGetIntegerData.TorroZaDongleInitListener(record);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return record;
    }

    public static byte[] typeNineMessage(String option1, String option2, String option3, int value) {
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
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 7, false);
        } else if (option3.equals("")) {
            data[6] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[6], 7, true);
        }
        data[8] = 0x04;
        // The first option selects bits 4 and 5, the second bits 6 and 7 of byte 8.
        if (option1.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 4, false);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 5, false);
        } else if (option1.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 4, true);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 5, false);
        } else if (option1.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 4, false);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 5, true);
        } else if (option1.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 4, true);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 5, true);
        }
        if (option2.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 6, false);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 7, false);
        } else if (option2.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 6, true);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 7, false);
        } else if (option2.equals("")) {
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 6, false);
            data[8] = onDongleGetIntegerData.onDongleCommunicationStatusHelpText(data[8], 7, true);
        }
        byte[] message = onDongleGetIntegerData.TorroZaDongleInitListener(prefix, data);
        onDongleGetIntegerData.TorroZaDongleInitListener(message);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return message;
    }

    public static byte[] typeSixteenMessage(int value, boolean enabled, int value2, int value3, int value4) {
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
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
        byte[] message = onDongleGetIntegerData.TorroZaDongleInitListener(prefix, data);
        onDongleGetIntegerData.TorroZaDongleInitListener(message);
        boolean flagAfter = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return message;
    }

    public final byte[] scanMessage() {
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
        if (communicationStatus.onGetScanResultXml() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return onDongleGetIntegerData.TorroZaDongleInitListener(data, new byte[0]);
    }

    public static byte[] epgMessage() {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]
        );
    }

    public final byte[] channelInfoMessage() {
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
        if (communicationStatus.onGetScanResultXml() == 2) {
            data[11] = 8;
        } else {
            data[11] = 6;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return onDongleGetIntegerData.TorroZaDongleInitListener(data, new byte[0]);
    }

    public static byte[] emptyDataMessage(int i) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]
        );
    }

    public static byte[] bouquetEmptyMessage() {
        return onDongleGetIntegerData.TorroZaDongleInitListener(new byte[0], new byte[0]);
    }

    public static byte[] emptyStatusMessage(int i) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(new byte[0], new byte[0]);
    }

    public final byte[] scanListMessage(int i) {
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
        if (communicationStatus.onGetScanResultXml() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return onDongleGetIntegerData.TorroZaDongleInitListener(data, new byte[0]);
    }

    public static byte[] emptyStatusMessage(int i, int i1) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(new byte[0], new byte[0]);
    }

    public final byte[] channelInfoMessage(int i) {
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
        if (communicationStatus.onGetScanResultXml() == 2) {
            data[11] = 6;
        } else {
            data[11] = 4;
        }
        data[12] = (byte) 0x80;
        data[13] = 0x00;
        data[14] = 16;
        return onDongleGetIntegerData.TorroZaDongleInitListener(data, new byte[0]);
    }

    public static byte[] emptyDataMessage(int i, int i1) {
        return onDongleGetIntegerData.TorroZaDongleInitListener(new byte[0], new byte[0]);
    }

    public static byte[] emptyCommandMessage(int i, int i1) {
        byte[] data = onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
        onDongleGetIntegerData.TorroZaDongleInitListener(data);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return data;
    }

    public static byte[] statusMessage(int i, int i1, int i2) {
        byte[] data = onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
        onDongleGetIntegerData.TorroZaDongleInitListener(data);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return data;
    }

    public static byte[] bouquetMessage() {
        byte[] data = onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
        onDongleGetIntegerData.TorroZaDongleInitListener(data);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return data;
    }

    public static byte[] extInfoMessage() {
        byte[] data = onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[0],
                new byte[0]);
        onDongleGetIntegerData.TorroZaDongleInitListener(data);
        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        return data;
    }
}
