/*
 * Encrypts a byte array with AES in CBC mode and PKCS5 padding, using the password's UTF-8 bytes
 * as the key and a fixed IV. Null or empty input, or any failure, gives the shared empty array.
 */
package c.t.maploc.lite.tsa;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a_2 {
    /**
     * Sixteen bytes, the AES block size that a CBC IV must match.
     */
    private final static byte[] IV = { 0x54, 0x65, 0x6E, 0x63, 0x65, 0x6E, 0x74, 0x4C, 0x6F, 0x63, 0x61, 0x74,
            0x69, 0x6F, 0x6E, 0x31 };

    private static byte[] EMPTY = new byte[0];

    public static byte[] a(byte[] sourceData, String password) {
        return encrypt(sourceData, password);
    }

    /**
     * 使用AES加密算法将字节数组加密
     *
     * @param sourceData
     *            源数据
     * @param password
     *            密钥
     * @return 加密后的字节数据
     */
    private static byte[] encrypt(byte[] sourceData, String password) {
        byte[] result = null;
        if (sourceData == null || sourceData.length == 0) {
            return EMPTY;
        }
        try {
            SecretKeySpec secret = new SecretKeySpec(password.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec iv = new IvParameterSpec(IV);

            cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
            result = cipher.doFinal(sourceData);
        } catch (Throwable e) {
            result = EMPTY;
    	}
        return result;
    }
}
