/*
 * Reads a tar stream one 512-byte header at a time and limits each entry's reads to the size its
 * header gives. remaining counts the entry's unread bytes, and padding counts the fill up to the
 * next block boundary. getNextEntry skips both before reading a header, so a caller may read an
 * entry partly, or not at all, before moving on.
 */
package app.ui;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar archive: getNextEntry moves to the next entry, and reading then gives that entry's
 * data only.
 */
public class ArchiveInputStream extends FilterInputStream {
    public static final int BLOCK = 512;

    public long remaining;
    public long padding;

    public ArchiveInputStream(InputStream in) {
        super(in);
    }

    /**
     * Skips what is left of the current entry and reads the next header; null at the end.
     */
    public ArchiveEntry getNextEntry() throws IOException {
        skipFully(remaining + padding);
        remaining = padding = 0;
        byte[] header = new byte[BLOCK];
        // A short final block or an all-zero block both end the archive with null.
        if (!readBlock(header) || isZero(header)) {
            return null;
        }
        String name = field(header, 0, 100);
        String prefix = field(header, 345, 155);
        if (!prefix.isEmpty()) {
            name = prefix + "/" + name;
        }
        String size = field(header, 124, 12).trim();
        // The size is octal text, so "1274" gives 700; a field with non-octal characters throws
        // NumberFormatException.
        long length = size.isEmpty() ? 0 : Long.parseLong(size, 8);
        // Type flag '5' or a trailing slash marks a directory, whose data size is taken as 0.
        boolean directory = header[156] == '5' || name.endsWith("/");
        remaining = directory ? 0 : length;
        // For 700 bytes the padding is (512 - 188) % 512 = 324, ending the entry at 1024; a size
        // of 1024 or 0 gives 0.
        padding = (BLOCK - remaining % BLOCK) % BLOCK;
        return new ArchiveEntry(name, remaining, directory);
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // The request is capped at remaining, so a read never runs into the padding or the next
        // header.
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    /**
     * Loops because one read may return fewer bytes than asked; returns false when the stream ends
     * before the block is full.
     */
    public boolean readBlock(byte[] block) throws IOException {
        int read = 0;
        while (read < block.length) {
            int n = in.read(block, read, block.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    /**
     * skip may return 0 without the stream having ended, so a one-byte read tells the two cases
     * apart, and a truncated archive throws EOFException.
     */
    public void skipFully(long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            count -= n;
        }
    }

    public static boolean isZero(byte[] block) {
        for (byte b : block) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A NUL-terminated text field of the header.
     */
    public static String field(byte[] header, int offset, int length) {
        // Stops at the first NUL or at the field's end, so a field that fills all its bytes needs
        // no terminator.
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
