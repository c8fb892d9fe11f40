/*
 * Checks ZipChecksum.computeZipCrc against a CRC32 the test computes itself over the central
 * directory. It uses archives written by ZipOutputStream, one without and one with an archive
 * comment. It also checks that input which is not an archive throws ZipException.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipChecksumTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes two small entries, one inside a directory, and an optional archive comment, which
     * ZipOutputStream places after the end record.
     */
    private File zip(String comment) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : new String[] {"a.txt", "dir/b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("contents of " + name).getBytes("UTF-8"));
                out.closeEntry();
            }
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return file;
    }

    /** The CRC32 of the central directory, located from the first central-directory header. */
    private static long expectedCrc(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        int start = 0;
        // Scans forward for the first central-directory header signature, read little-endian as
        // ZIP stores it.
        while (ByteBuffer.wrap(bytes, start, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() != 0x02014b50) {
            start++;
        }
        int end = start;
        // From there, the end-of-central-directory signature marks where the hashed range stops.
        // The range covers every central header but not the end record or the comment.
        while (ByteBuffer.wrap(bytes, end, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() != 0x06054b50) {
            end++;
        }
        CRC32 crc = new CRC32();
        crc.update(bytes, start, end - start);
        return crc.getValue();
    }

    @Test
    public void crcOfTheCentralDirectory() throws Exception {
        File plain = zip(null);
        assertEquals(expectedCrc(plain), ZipChecksum.computeZipCrc(plain));
        // The comment adds bytes after the end record, so that record no longer fills the last 22
        // bytes of the file.
        File commented = zip("an archive comment that pushes the record back");
        assertEquals(expectedCrc(commented), ZipChecksum.computeZipCrc(commented));
    }

    @Test
    public void notAZipThrows() throws Exception {
        File text = folder.newFile();
        // 100 zero bytes contain no ZIP signature at all.
        Files.write(text.toPath(), new byte[100]);
        assertThrows(ZipException.class, () -> ZipChecksum.computeZipCrc(text));
        File tiny = folder.newFile();
        // 21 bytes is one short of the 22-byte minimum end-of-central-directory record.
        Files.write(tiny.toPath(), new byte[21]);
        assertThrows(ZipException.class, () -> ZipChecksum.computeZipCrc(tiny));
    }
}
