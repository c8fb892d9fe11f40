/*
 * Gzips a byte array, encrypts it with a_2.a, and puts two little-endian length bytes in front of
 * the ciphertext. Null or empty input, or an empty encryption result, gives an empty array.
 */
package c.t.maploc.lite.tsa;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public final class am {
	
    private final static byte[] EMPTY = new byte[0];
    
    /**
     * Returns null if gzip fails, and a_2 turns null into an empty array, so a then returns EMPTY.
     */
    private static byte[] compress(byte[] ori) {
    	byte[] compressed = null;
    	try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(ori.length);
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(ori);
			gzip.close();
			compressed = bos.toByteArray();
			bos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return compressed;
    }
    
	public static byte[] a(byte[] bytes, String pwd) {
		if (bytes == null || bytes.length == 0) {
			return EMPTY;
		}
		byte[] compressed = compress(bytes);
		byte[] encrypted = a_2.a(compressed, pwd);
		if (encrypted == null || encrypted.length == 0) {
			return EMPTY;
		}
		byte[] result = new byte[encrypted.length + 2];
		int len = encrypted.length;
		byte[] headBytes = new byte[2];
		// Keeps only the low 16 bits of the length. For 300 bytes (0x012C) the header is 0x2C,
		// 0x01, and lengths of 65536 or more wrap.
		for (int i = 0; i < headBytes.length; i++) {
			headBytes[i] = (byte) (len & 0xff);
			len = len >> 8;
		}// end for
		System.arraycopy(headBytes, 0, result, 0, 2);
		System.arraycopy(encrypted, 0, result, 2, encrypted.length);
		return result;
	}
}
