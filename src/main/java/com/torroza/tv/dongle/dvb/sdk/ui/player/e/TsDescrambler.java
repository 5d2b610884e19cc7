package com.torroza.tv.dongle.dvb.sdk.ui.player.e;

import com.torroza.tv.dongle.dvb.sdk.security.SacKeyingHandler;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Descrambles the dongle's transport stream with the content key (CCK) and IV (CIV) of the secure
 * channel: the payload of each scrambled 188-byte TS packet is AES-128-CBC with the IV restarted
 * per packet, and the last payload bytes that do not fill a 16-byte block are sent in clear.
 * <p>
 * A recording keeps the stream as it came from the dongle, after a 32-byte header that holds
 * CCK and CIV encrypted with a recording key string (see encryptKeyHeader(String,
 * byte[]) and decryptKeyHeader(String, byte[])).
 */
public final class TsDescrambler {
    private static final int TS_PACKET_SIZE = 188;
    private static final int KEY_SIZE = 16;

    private byte[] cck;
    private byte[] civ;
    private SecretKeySpec key;
    private Cipher cipher;

    /**
     * Starts with the keys of the last secure-channel keying; none yet leaves the stream as it is.
     */
    public TsDescrambler() {
        setKeys(SacKeyingHandler.cck, SacKeyingHandler.civ);
        try {
            initCipher();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    private void setKeys(byte[] cck, byte[] civ) {
        this.cck = cck == null ? null : Arrays.copyOf(cck, KEY_SIZE);
        this.civ = civ == null ? null : Arrays.copyOf(civ, KEY_SIZE);
        this.key = null;
    }

    /**
     * Takes CCK and CIV (16 bytes each, in that order), as returned by getKeyMaterial().
     * initCipher() must run afterwards.
     */
    public final void setKeyMaterial(byte[] keyMaterial) {
        setKeys(Arrays.copyOfRange(keyMaterial, 0, KEY_SIZE),
                Arrays.copyOfRange(keyMaterial, KEY_SIZE, 2 * KEY_SIZE));
    }

    /**
     * Prepares the cipher for the keys set.
     */
    public final void initCipher() throws GeneralSecurityException {
        if (cck == null || civ == null) {
            key = null;
            return;
        }
        cipher = Cipher.getInstance("AES/CBC/NoPadding");
        key = new SecretKeySpec(cck, "AES");
    }

    /**
     * CCK followed by CIV, 32 bytes.
     */
    public final byte[] getKeyMaterial() {
        if (cck == null || civ == null) {
            throw new IllegalStateException("No content key yet");
        }
        byte[] keyMaterial = new byte[2 * KEY_SIZE];
        System.arraycopy(cck, 0, keyMaterial, 0, KEY_SIZE);
        System.arraycopy(civ, 0, keyMaterial, KEY_SIZE, KEY_SIZE);
        return keyMaterial;
    }

    /**
     * Returns a copy of data with every scrambled TS packet descrambled and marked clear. Bytes
     * that are not a whole packet starting with the sync byte are copied as they are.
     */
    public final byte[] descramble(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length);
        if (key == null) {
            return out;
        }
        try {
            for (int p = 0; p + TS_PACKET_SIZE <= out.length; p += TS_PACKET_SIZE) {
                if (out[p] != 0x47) {
                    continue;
                }
                int scrambling = (out[p + 3] >> 6) & 0x03;
                int adaptation = (out[p + 3] >> 4) & 0x03;
                if (scrambling < 2 || (adaptation & 0x01) == 0) {
                    continue;
                }
                int payload = p + 4;
                if ((adaptation & 0x02) != 0) {
                    payload += 1 + (out[p + 4] & 0xFF);
                }
                int length = (p + TS_PACKET_SIZE - payload) / KEY_SIZE * KEY_SIZE;
                if (length > 0) {
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(civ));
                    cipher.doFinal(out, payload, length, out, payload);
                }
                out[p + 3] &= 0x3F;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return out;
    }

    private static SecretKeySpec recordingKey(String recordingKey) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(recordingKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, KEY_SIZE), "AES");
    }

    /**
     * Encrypts the 32 bytes of CCK and CIV with the recording key string, for a recording header.
     */
    public static byte[] encryptKeyHeader(String recordingKey, byte[] keyMaterial) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, recordingKey(recordingKey));
        return c.doFinal(keyMaterial);
    }

    /**
     * Decrypts a recording header back to the 32 bytes of CCK and CIV.
     */
    public static byte[] decryptKeyHeader(String recordingKey, byte[] header) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, recordingKey(recordingKey));
        return c.doFinal(header, 0, 2 * KEY_SIZE);
    }
}
