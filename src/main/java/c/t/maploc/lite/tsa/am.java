package c.t.maploc.lite.tsa;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public final class am {
	
    private final static byte[] a = new byte[0];
    
    private static byte[] a(byte[] ori) {
    	byte[] c = null;
    	try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(ori.length);
	        GZIPOutputStream gzip = null;
	        c = null;
			gzip = new GZIPOutputStream(bos);
			gzip.write(ori);
			gzip.close();
			c = bos.toByteArray();
			bos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return c;
    }
    
	public static byte[] a(byte[] bytes, String pwd) {
		byte[] result = null;
		if (bytes == null || bytes.length == 0) {
			return a;
		}
		byte[] tmpBytes = a(bytes);
		byte[] tmpBytes2 = a_2.a(tmpBytes, pwd);
		if (tmpBytes2 == null || tmpBytes2.length == 0) {
			return a;
		}
		result = new byte[tmpBytes2.length + 2];
		int len = tmpBytes2.length;
		byte[] headBytes = new byte[2];
		for (int i = 0; i < headBytes.length; i++) {
			headBytes[i] = (Integer.valueOf(len & 0xff)).byteValue();
			len = len >> 8;
		}// end for
		System.arraycopy(headBytes, 0, result, 0, 2);
		System.arraycopy(tmpBytes2, 0, result, 2, tmpBytes2.length);
		return result;
	}
}
