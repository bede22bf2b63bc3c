import java.io.EOFException;
import java.io.IOException;

/**
 * A random-access view of a DiskFile with a read buffer (a window of the file) and an optional
 * write buffer. A write buffer size of 0 writes straight through to the file. Writes update any
 * part of the read window they overlap, so buffered reads never see stale bytes.
 */
final class StreamHandler {

    /**
     * The overall loading percent, stored by GameFrame.downloadContent for the loading bar.
     */
    static int protocol;

    private final DiskFile file;
    private long position;
    /** Length of the file on disk, not counting unflushed writes. */
    private long fileLength;

    private final byte[] readBuffer;
    private long readBufferPos = -1L;
    private int readBufferLen;

    private final byte[] writeBuffer;
    private long writeBufferPos = -1L;
    private int writeBufferLen;

    StreamHandler(DiskFile file, int readBufferSize, int writeBufferSize) throws IOException {
        try {
            this.file = file;
            this.fileLength = file.length((byte)127);
            this.readBuffer = new byte[readBufferSize];
            this.writeBuffer = writeBufferSize > 0 ? new byte[writeBufferSize] : null;
            this.position = 0L;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "StreamHandler.<init>(" + readBufferSize + ',' + writeBufferSize + ')');
        }
    }

    /**
     * The length of the file including bytes still held in the write buffer.
     */
    final long length(byte check) throws IOException {
        if (writeBufferLen > 0 && writeBufferPos + writeBufferLen > fileLength)
            return writeBufferPos + writeBufferLen;
        return fileLength;
    }

    final void seek(long pos, boolean check) throws IOException {
        if (pos < 0L)
            throw new IOException("Invalid seek to " + pos);
        position = pos;
    }

    /**
     * Reads exactly len bytes at the current position into buf from off, and advances the
     * position. Throws EOFException if the file ends first. Does nothing unless check is -1.
     */
    final void read(int len, int check, int off, byte[] buf) throws IOException {
        if (check != -1)
            return;
        if (off < 0 || len < 0 || off + len > buf.length)
            throw new ArrayIndexOutOfBoundsException(off + len - buf.length);
        while (len > 0) {
            if (readBufferLen > 0 && position >= readBufferPos && position < readBufferPos + readBufferLen) {
                int start = (int) (position - readBufferPos);
                int n = Math.min(len, readBufferLen - start);
                System.arraycopy(readBuffer, start, buf, off, n);
                position += n;
                off += n;
                len -= n;
                continue;
            }
            flush();
            if (len >= readBuffer.length) {
                // Too big for the window: read straight into the caller's array.
                int n = fill(position, buf, off, len);
                position += n;
                off += n;
                len -= n;
                if (len > 0)
                    throw new EOFException();
                return;
            }
            readBufferPos = position;
            readBufferLen = fill(position, readBuffer, 0, readBuffer.length);
            if (readBufferLen == 0) {
                readBufferPos = -1L;
                throw new EOFException();
            }
        }
    }

    /**
     * Writes len bytes of buf from off at the current position and advances the position.
     */
    final void write(byte[] buf, byte check, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len > buf.length)
            throw new ArrayIndexOutOfBoundsException(off + len - buf.length);
        if (len == 0)
            return;
        updateReadBuffer(position, buf, off, len);
        if (writeBuffer != null && writeBufferLen > 0
                && (position != writeBufferPos + writeBufferLen || writeBufferLen + len > writeBuffer.length))
            flush();
        if (writeBuffer != null && len <= writeBuffer.length) {
            if (writeBufferLen == 0)
                writeBufferPos = position;
            System.arraycopy(buf, off, writeBuffer, writeBufferLen, len);
            writeBufferLen += len;
        } else {
            writeThrough(position, buf, off, len);
        }
        position += len;
    }

    /**
     * Writes any bytes held in the write buffer to the file.
     */
    final void flush() throws IOException {
        if (writeBufferLen == 0)
            return;
        int n = writeBufferLen;
        writeBufferLen = 0;
        writeThrough(writeBufferPos, writeBuffer, 0, n);
        writeBufferPos = -1L;
    }

    private void writeThrough(long pos, byte[] buf, int off, int len) throws IOException {
        try {
            file.seek(pos, -1);
            file.write(off, buf, 0, len);
        } catch (IOException e) {
            // A failed write may have changed the file: forget what is known about it.
            fileLength = file.length((byte)127);
            readBufferLen = 0;
            readBufferPos = -1L;
            throw e;
        }
        if (pos + len > fileLength)
            fileLength = pos + len;
    }

    /**
     * Reads from pos until len bytes are read or the file ends, and returns the count.
     */
    private int fill(long pos, byte[] buf, int off, int len) throws IOException {
        file.seek(pos, -1);
        int total = 0;
        while (total < len) {
            int n = file.read(buf, 0, len - total, off + total);
            if (n <= 0)
                break;
            total += n;
        }
        return total;
    }

    /**
     * Copies the part of a write that falls inside the read window into it.
     */
    private void updateReadBuffer(long pos, byte[] buf, int off, int len) {
        if (readBufferLen == 0)
            return;
        long start = Math.max(pos, readBufferPos);
        long end = Math.min(pos + len, readBufferPos + readBufferLen);
        if (start < end)
            System.arraycopy(buf, off + (int) (start - pos), readBuffer, (int) (start - readBufferPos), (int) (end - start));
    }
}
