/*
 * Wraps a RandomAccessFile with a tracked position and a maximum length. Callers seek, then read
 * or write; a write that would pass maxLength is refused with an EOFException. close releases the
 * handle, and finalize closes it when a caller didn't. Several methods take a check argument that,
 * off its expected value, changes position or drops the handle.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DiskFile {

    /**
     * The current file position.
     */
    private long position;
    private RandomAccessFile raf;
    /**
     * Long.MAX_VALUE when constructed with -1.
     */
    private long maxLength;

    /**
     * Opens file in the given RandomAccessFile mode ("rw" creates it if missing). A maxLength of
     * -1 means no limit.
     */
    DiskFile(File file, String mode, long maxLength) throws IOException {
        if (maxLength == -1L)
            maxLength = Long.MAX_VALUE;
        this.file = file;
        this.maxLength = maxLength;
        this.raf = new RandomAccessFile(file, mode);
        this.position = 0L;
    }

    public final void close(int check) throws IOException {
        try {
            if (raf != null) {
                raf.close();
                raf = null;
            }
            // Any check other than 1594 also sets position to -128 after closing.
            if (check == 1594)
                return;
            position = -128L;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * If the handle is still open at collection, prints a warning and closes with 1594 so position
     * is left as it was.
     */
    protected final void finalize() throws Throwable {
        try {
            if (raf == null)
                return;
            System.out.println("Warning! fileondisk "
                    + file + " not closed correctly using close(). Auto-closing instead. ");
            close(1594);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * Attempts to read the specified number of bytes from the file into the byte array.
     * Returns the actual number of bytes read from the file, or if an attempt to read past the end
     * of the file was made, -1 is returned.
     *
     * @param mustBeMinOrMore The position only advances when more bytes than this were read.
     */
    public final int read(byte dst[], int mustBeMinOrMore, int length, int offset) throws IOException {
        try {
            // raf.read returns -1 at end of file, so with mustBeMinOrMore 0 or more the position
            // stays put.
            int count = raf.read(dst, offset, length);
            if (count > mustBeMinOrMore)
                position += count;
            return count;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * Seeks the requested file position in the file.
     *
     * @param position Desired file position in the file.
     * @param check    Must be -1, otherwise the underlying file is dropped.
     */
    public final void seek(long position, int check) throws IOException {
        try {
            raf.seek(position);
            // Any check other than -1 nulls raf after seeking, so later reads, writes and length
            // calls throw NullPointerException.
            if (check != -1)
                raf = null;
            this.position = position;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    public final long length(byte check) throws IOException {
        try {
            // A check below 118 sets position to -80 before the length is returned.
            if (check < 118)
                position = -80L;
            return raf.length();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * Writes data to the file.
     * Should be used with a seek call, like any other read operation.
     *
     * @param offset         Offset of the data in the source array.
     * @param source         Byte array containing the data to write.
     * @param expectedFilled If not zero, the position is reset after writing.
     */
    public final void write(int offset, byte source[], int expectedFilled, int length) throws IOException {
        try {
            // ~a < ~b holds exactly when a > b, so this fires when the write would end past
            // maxLength. Example: maxLength 100, position 90, length 20 fires, writes one byte at
            // offset 100 and throws EOFException without writing the data.
            if (~(position + length) < ~maxLength) {
                raf.seek(maxLength);
                raf.write(1);
                throw new EOFException();
            }
            raf.write(source, offset, length);
            position += length;
            // The reset value is -6.
            if (expectedFilled != 0)
                position = -6L;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * The file object this file is wrapping.
     */
    private File file;

    /**
     * Returns null for any check below 22.
     */
    public final File getFile(byte check) {
        try {
            if (check < 22)
                return null;
            return file;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }
}
