/*
 * Compares the SDK's packet builders byte for byte with hand-built expectations, without any USB
 * connection. Some builders read the USB protocol version from the shared DongleStatus store. The
 * test saves that version when its instance is created, and the @After writes it back.
 */
package com.torroza.tv.dongle.dvb.sdk.messages;

import static org.junit.Assert.assertArrayEquals;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The command packets: a 15-byte USB command block ('USBC', tag A0 CB 03 37, big-endian data length, direction
 * 0x80 = dongle to host, LUN 0, block length 16) and a 16-byte command ('APIX' after the group byte).
 */
@RunWith(RobolectricTestRunner.class)
public class CommandEncodingTest {
    private final DongleStatus dongle = DongleStatus.getInstance();
    private final int protocolBefore = dongle.getDongleUsbProtocolVersion();

    @After
    public void restoreProtocol() {
        dongle.setDongleUsbProtocolVersion(protocolBefore);
    }

    /**
     * Only the low byte of the data length is set, so this helper fits lengths up to 255.
     */
    private static byte[] block(int dataLength, int direction) {
        return new byte[]{'U', 'S', 'B', 'C', (byte) 0xA0, (byte) 0xCB, 0x03, 0x37,
                0, 0, 0, (byte) dataLength, (byte) direction, 0, 16};
    }

    /** The last 16 bytes: the command after the (here hidden) command block. */
    private static byte[] command(byte[] packet) {
        return Arrays.copyOfRange(packet, packet.length - 16, packet.length);
    }

    @Test
    public void lengthRequestsAskForTwoMoreBytesFromUsbProtocol2On() {
        CommandPackets builder = new CommandPackets();
        dongle.setDongleUsbProtocolVersion(2);
        // Protocol 2 asks for 8 data bytes and protocol 1 for 6.
        assertArrayEquals(block(8, 0x80), builder.buildChannelListLengthRequest());
        dongle.setDongleUsbProtocolVersion(1);
        assertArrayEquals(block(6, 0x80), builder.buildChannelListLengthRequest());
    }

    @Test
    public void statusRequestIsACommandBlockAndAnF8ApixCommand() {
        dongle.setDongleUsbProtocolVersion(2);
        byte[] expected = new byte[31];
        System.arraycopy(block(8, 0x80), 0, expected, 0, 15);
        // The 31 bytes are the command block, then F8 'APIX' and the bytes 0, 1, 0; the rest of
        // the 16-byte command stays zero.
        System.arraycopy(new byte[]{(byte) 0xF8, 'A', 'P', 'I', 'X', 0, 1, 0}, 0, expected, 15, 8);
        assertArrayEquals(expected, new com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages().buildCasLengthRequest(1, 0));
    }

    @Test
    public void tunerSetCarriesTypeModeAndBigEndianValues() {
        // After the type and mode bytes, the three values take 1, 2 and 3 bytes big-endian: 12,
        // then 34 56, then 78 9A BC.
        byte[] packet = CommandPackets.buildTunerSetCommand(
                TunerType.DVBCB, TunerMode.QAM_256, 0x12, 0x3456, 0x789ABC);
        assertArrayEquals(new byte[]{(byte) 0xF6, 'A', 'P', 'I', 'X', 0x01, 1, 4,
                0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, 0, 0}, command(packet));
    }

    @Test
    public void scanStartPacksItsOptionsIntoByte7() {
        // byte 6 the first argument; byte 7: bit 0 the flag, bits 1-2 the 4th, bits 3-5 the 3rd, bits 6-7 the 5th
        byte[] packet = CommandPackets.buildScanStartCommand(2, true, 5, 2, 3);
        // Worked value: 1 | 4 | 40 | 192 = 237, which is 0xED.
        assertArrayEquals(new byte[]{(byte) 0xF6, 'A', 'P', 'I', 'X', 0x10, 2,
                (byte) (1 | 2 << 1 | 5 << 3 | 3 << 6), 0, 0, 0, 0, 0, 0, 0, 0}, command(packet));
    }

    @Test
    public void firmwareBlockSendsHeaderAndTheFirstLengthBytes() {
        byte[] packet = onDongleGetIntegerData.buildFirmwareBlock(3, 9, new byte[]{1, 2, 3, 4, 5}, 4);
        byte[] expected = new byte[27];
        // Block length 12 is the 8-byte header plus the 4 data bytes asked for, and the direction
        // byte is 0.
        System.arraycopy(block(8 + 4, 0x00), 0, expected, 0, 15);
        // The header carries 3 and 9 as 16-bit values and 4 as a 32-bit value, all big-endian,
        // followed by only the first 4 of the 5 data bytes.
        System.arraycopy(new byte[]{0, 3, 0, 9, 0, 0, 0, 4, 1, 2, 3, 4}, 0, expected, 15, 12);
        assertArrayEquals(expected, packet);
    }
}
