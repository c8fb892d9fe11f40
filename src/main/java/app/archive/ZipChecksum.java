package app.archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Zip file crc checksum codes
 *
 */
final class ZipChecksum {
    /**
     * Compute a zip checksum.
     *
     * @return the CRC of the zip file's central directory.
     * @throws IOException if the file cannot be read or is not a zip file
     */
    static long computeZipCrc(File sourceFile) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(sourceFile, "r");
        try {
            return crcOfRange(raf, findCentralDirectory(raf));
        } finally {
            raf.close();
        }
    }

    /**
     * Holds the offset and length of a zip file's central directory.
     */
    static class CentralDirectoryInfo {
        long offset;
        long size;
    }

    /**
     * Locates the "End Of Central Directory" (EOCD) record and returns
     * the start offset and length of the central directory.
     *
     * @throws ZipException if the EOCD record signature cannot be found
     */
    static CentralDirectoryInfo findCentralDirectory(RandomAccessFile raf) throws IOException {
        long scanOffset = raf.length() - 22;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }
        // EOCD signature 0x06054b50, byte-swapped to match the big-endian readInt()
        final int headerMagic = Integer.reverseBytes(0x06054b50);
        // Scan back, looking for the End Of Central Directory field. If the zip file doesn't
        // have an overall comment (unrelated to any per-entry comments), we'll hit the EOCD
        // on the first try.
        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }
        while (true) {
            raf.seek(scanOffset);
            if (raf.readInt() == headerMagic) {
                break;
            }
            if (--scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }
        // Read the End Of Central Directory; the signature bytes have already been read.
        // Skip the disk numbers and entry counts, then pull out the size and offset.
        CentralDirectoryInfo info = new CentralDirectoryInfo();
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        info.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        info.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return info;
    }

    static long crcOfRange(RandomAccessFile rfile, CentralDirectoryInfo directory) throws IOException {
        CRC32 crc = new CRC32();
        long count = directory.size;
        boolean done = false;
        rfile.seek(directory.offset);
        int len = (int) Math.min(16384, count);
        byte[] buf = new byte[16384];
        while (!done) {
            int chunkLen = rfile.read(buf, 0, len);
            if (chunkLen == -1) {
                done = true;
            } else {
                crc.update(buf, 0, chunkLen);
                count -= chunkLen;
                if (count == 0) {
                    done = true;
                } else {
                    len = (int) Math.min(16384, count);
                }
            }
        }
        return crc.getValue();
    }

}
