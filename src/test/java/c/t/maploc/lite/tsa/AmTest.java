/*
 * Checks what am.a returns for input bytes and a key. The test expects gzip data encrypted with
 * AES/CBC/PKCS5Padding under that key and the IV held in a_2's static IV field, behind a two-byte
 * little-endian length. It also expects an empty array for empty input or an unusable key.
 */
package c.t.maploc.lite.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AmTest {
    /**
     * 16 ASCII characters, so a 16-byte AES-128 key.
     */
    private static final String KEY = "0123456789abcdef";

    @Test
    public void packsGzippedEncryptedBytesBehindALittleEndianLength() throws Exception {
        // incompressible, so the length needs both header bytes
        byte[] input = new byte[1000];
        new Random(1).nextBytes(input);
        byte[] packed = am.a(input, KEY);

        // Low byte first: a 300-byte payload would read 0x2C, then 0x01.
        int length = (packed[0] & 0xFF) | (packed[1] & 0xFF) << 8;
        assertEquals(packed.length - 2, length);

        // The IV is read from the static field by reflection, so decryption uses the same vector.
        Field iv = a_2.class.getDeclaredField("IV");
        iv.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec((byte[]) iv.get(null)));
        // Decrypts exactly length bytes after the two-byte header, and padding errors would throw
        // here.
        byte[] gzipped = cipher.doFinal(packed, 2, length);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            assertArrayEquals(input, in.readAllBytes());
        }
    }

    @Test
    public void emptyInputOrBadKeyGivesAnEmptyArray() {
        assertEquals(0, am.a(new byte[0], KEY).length);
        // A 9-byte key is not a valid AES key length, so this result must be empty too.
        assertEquals(0, am.a("data".getBytes(StandardCharsets.UTF_8), "short key").length);
    }
}
