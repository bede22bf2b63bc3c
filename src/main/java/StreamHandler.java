/*
 * Gives a DiskFile a current position, a cached length and one read window. read serves bytes from
 * the window while the position lies inside it, and reloads the window at the position when it
 * does not. Requests at least as large as the window go straight into the caller's array. write
 * goes directly to the file, copies any overlapping bytes into the window and raises the cached
 * length. seek only moves the position, so no I/O happens until the next read or write.
 */
import java.io.EOFException;
import java.io.IOException;

/**
 * A random-access view of a DiskFile with a read buffer (a window of the file). Writes go
 * straight to the file and update any part of the read window they overlap, so buffered reads
 * never see stale bytes.
 */
final class StreamHandler {

    /**
     * The overall loading percent, stored by GameFrame.downloadContent for the loading bar.
     */
    static int loadingPercent;

    private final DiskFile file;
    private long position;
    private long fileLength;

    private final byte[] readBuffer;
    /**
     * -1 together with a length of 0 means the window holds nothing, so the next read refills it.
     */
    private long readBufferPos = -1L;
    private int readBufferLen;

    /**
     * Every caller passes a write buffer size of 0: writes are not buffered.
     */
    StreamHandler(DiskFile file, int readBufferSize, int writeBufferSize) throws IOException {
        try {
            this.file = file;
            this.fileLength = file.length((byte)127);
            this.readBuffer = new byte[readBufferSize];
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "StreamHandler.<init>(" + readBufferSize + ',' + writeBufferSize + ')');
        }
    }

    final long length(byte check) throws IOException {
        // This returns the cached length, read once at construction and raised by writes.
        return fileLength;
    }

    final void seek(long pos, boolean check) throws IOException {
        position = pos;
    }

    /**
     * Reads exactly len bytes at the current position into buf from off, and advances the
     * position. Throws EOFException if the file ends first. Does nothing unless check is -1.
     */
    final void read(int len, int check, int off, byte[] buf) throws IOException {
        if (check != -1)
            return;
        while (len > 0) {
            // For example, with the window at 1000 holding 512 bytes, position 1100 and len 600:
            // 412 bytes come from the window, then the loop refills at 1512 for the remaining 188.
            if (readBufferLen > 0 && position >= readBufferPos && position < readBufferPos + readBufferLen) {
                int start = (int) (position - readBufferPos);
                int n = Math.min(len, readBufferLen - start);
                System.arraycopy(readBuffer, start, buf, off, n);
                position += n;
                off += n;
                len -= n;
                continue;
            }
            if (len >= readBuffer.length) {
                // Too big for the window: read straight into the caller's array.
                int n = fill(position, buf, off, len);
                position += n;
                if (n < len)
                    throw new EOFException();
                return;
            }
            readBufferPos = position;
            readBufferLen = fill(position, readBuffer, 0, readBuffer.length);
            // A refill of zero bytes means the file ends at position, so the window is emptied and
            // the read fails. A partial refill is used first, and the failure comes on the next
            // pass.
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
        // This is the overlap of position to position + len with the window. With an empty window,
        // end is at most -1, which is below start, so nothing is copied.
        long start = Math.max(position, readBufferPos);
        long end = Math.min(position + len, readBufferPos + readBufferLen);
        if (start < end)
            System.arraycopy(buf, off + (int) (start - position), readBuffer, (int) (start - readBufferPos), (int) (end - start));
        try {
            file.seek(position, -1);
            file.write(off, buf, 0, len);
        } catch (IOException e) {
            // A failed write may have changed the file: forget what is known about it.
            fileLength = file.length((byte)127);
            readBufferLen = 0;
            readBufferPos = -1L;
            throw e;
        }
        position += len;
        // Writing past the end grows the cached length, so later reads and length calls see the
        // new bytes.
        if (position > fileLength)
            fileLength = position;
    }

    /**
     * Reads from pos until len bytes are read or the file ends, and returns the count.
     */
    private int fill(long pos, byte[] buf, int off, int len) throws IOException {
        file.seek(pos, -1);
        int total = 0;
        while (total < len) {
            int n = file.read(buf, 0, len - total, off + total);
            // A return of 0 or less is treated as end of file, so fill may return fewer than len
            // bytes.
            if (n <= 0)
                break;
            total += n;
        }
        return total;
    }
}
