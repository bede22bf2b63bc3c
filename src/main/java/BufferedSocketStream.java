/*
 * Sends outgoing bytes through a 5000-byte circular queue that a background loop drains, and reads
 * incoming bytes straight from the socket's input stream. queueBytes appends under this object's
 * lock and calls notify. run waits on the same monitor, takes a snapshot of both positions and
 * writes the pending span outside the lock. writePos is advanced only by queueBytes and readPos
 * only by run. close sets closed before shutting the streams, so later writes and reads return
 * early, then sets stopped and notifies so run returns. Static helpers count set bits, group the
 * digits of an amount, and squeeze a stack trace into one line.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;

final class BufferedSocketStream extends PacketStream implements Runnable {

    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Starts true in the constructor and is cleared only once both streams are obtained; close
     * sets it again so run returns at its next check.
     */
    private boolean stopped;
    private boolean closed;
    /**
     * Circular send buffer; bytes from readPos up to writePos are still unsent, and writePos equal
     * to readPos means empty.
     */
    private byte[] queue;
    private int writePos;
    private int readPos;
    /**
     * One-byte scratch array reused by readByte so each call does not allocate.
     */
    private byte singleByte[];

    /**
     * Copies length bytes from data[offset..] into the queue one at a time, then wakes run.
     * Runtime exceptions are rethrown through ExceptionWrapper.wrap with the arguments listed,
     * arrays shown only as {...} or null.
     */
    final void queueBytes(int length, int check, int offset, byte[] data) throws IOException {
        try {
            writeCount++;
            if (closed) return;
            // The buffer is allocated on the first write. close sets it to null again, but
            // the closed check above stops later writes before they reach this point.
            if (queue == null) queue = new byte[5000];
            synchronized (this) {
                if (check <= 70) formatAmount(true, 63);
                for (int index = 0; ~index > ~length; index++)
                {
                    queue[writePos] = data[index + offset];
                    // writePos - -1 is writePos + 1, so the position wraps from 4999 back to 0.
                    writePos = (writePos - -1) % 5000;
                    // Overflow is reached when writePos hits readPos + 4900 modulo 5000, leaving a
                    // 100-byte margin; e.g. readPos 200 gives the limit 100. Bytes copied before
                    // the throw stay queued.
                    if (~((4900 + readPos) % 5000) == ~writePos)
                        throw new IOException("buffer overflow");
                }
                // notify must be called while holding the lock, which the synchronized block
                // provides.
                this.notify();
            }
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.D(" + length + ',' + check + ',' + offset + ','
                    + (data != null ? "{...}" : "null") + ')');
        }
    }

    public final void run() {
        try {
            runCount++;
            while (true) {
                if (stopped) return;
                int length = 0;
                synchronized (this) {
                    // Waits only while the queue is empty. After an interrupt or a wake with
                    // nothing queued, length stays 0 and the loop just repeats.
                    if (writePos == readPos) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    if (stopped) return;
                    // ~readPos >= ~writePos means readPos <= writePos, so the pending bytes are
                    // contiguous and all go out. Otherwise they wrap and only the tail up to index
                    // 5000 is sent now, the rest on the next pass; e.g. readPos 4800 and writePos
                    // 300 send 200, then 300.
                    if (~readPos >= ~writePos) {
                        length = writePos - readPos;
                    } else {
                        length = 5000 - readPos;
                    }
                }
                // ~length < -1 means length > 0.
                if (~length < -1) {
                    try {
                        // The write happens outside the lock so a slow socket does not block
                        // queueBytes. Only this thread changes readPos.
                        outputStream.write(queue, readPos, length);
                    } catch (IOException ioerror) {
                        // The failure is recorded in the inherited hasError and errorMessage
                        // fields; readPos still advances below, so the failed span is dropped, not
                        // retried.
                        hasError     = true;
                        errorMessage = "Twriter:" + ioerror;
                    }
                    readPos = (readPos + length) % 5000;
                    try {
                        // Flushes only once the queue has drained.
                        if (~writePos == ~readPos) outputStream.flush();
                    } catch (IOException ex) {
                        errorMessage = "Twriter:" + ex;
                        hasError     = true;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.run()");
        }
    }

    /**
     * Returns 17 without touching the stream unless check is 5000; otherwise the stream's
     * available count, or 0 once closed.
     */
    final int available(int check) throws IOException {
        try {
            if (check != 5000) return 17;
            availableCount++;
            return (closed ? 0 : 1) != 0 ? inputStream.available() : 0;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.H(" + check + ')');
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked, storing into
     * data[offset..offset+length). A read of 0 or less, which includes -1 at end of stream, throws
     * IOException "EOF". Returns without reading when closed differs from expectedClosed.
     */
    final void readFully(boolean expectedClosed, int offset, byte[] data, int length) throws IOException {
        try {
            readCalls++;
            if (closed != expectedClosed) return;
            int count;
            // ~total > ~length means total < length.
            for (int total = 0; ~total > ~length; total += count) {
                if ((count
                        = inputStream.read(data, offset + total, length - total))
                    <= 0)
                    throw new IOException("EOF");
            }
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.A(" + expectedClosed + ',' + offset + ','
                    + (data != null ? "{...}" : "null") + ',' + length + ')');
        }
    }

    /**
     * Returns the byte as 0..255, e.g. byte -1 gives 255, or 0 once closed.
     */
    final int readByte(int check) throws IOException {
        try {
            // throws ArithmeticException when (check - 6) / 52 is zero
            int guard = -67 % ((check - 6) / 52);
            readCount++;
            if ((closed ? 0 : 1) != 1) return 0;
            readFully(false, 0, singleByte, 1);
            return singleByte[0] & 255;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.F(" + check + ')');
        }
    }

    static int mode = 0;

    /**
     * Counts set bits by adding neighbouring fields in parallel: pairs, then nibbles, bytes, and
     * finally all four byte sums. E.g. x = 0b1011 gives 3 and x = -1 gives 32. Any check other
     * than 9453 also sets mode to -15.
     */
    static final int bitCount(int check, int x) {
        try {
            x = ((x >>> 1) & 0x55555555) + (x & 0x55555555);
            bitCounter++;
            if (check != 9453) mode = -15;
            x = ((x >>> 2) & 0x33333333) + (x & 0x33333333);
            // Each nibble sum is at most 8 and fits in 4 bits, so the mask drops only the leaked
            // neighbouring nibble.
            x = ((x >>> 4) + x) & 0xf0f0f0f;
            x += x >>> 8;
            x += x >>> 16;
            // The total is at most 32, so the low byte holds it; the upper bytes carry partial
            // sums and are masked off.
            return x & 0xff;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.C(" + check + ',' + x + ')');
        }
    }

    static int    formatCount;

    static final String formatAmount(boolean flag, int amount) {
        try {
            formatCount++;
            String amountStr = String.valueOf(amount);
            // ~k < -1 means k > 0. k walks leftward in steps of 3 so an inserted comma never
            // shifts a position still to be handled; e.g. 1234567 becomes 1,234,567.
            for (int k = amountStr.length() - 3; ~k < -1; k -= 3)
                amountStr = String.valueOf(amountStr.substring(0, k)) + "," + amountStr.substring(k);
            // Lengths are counted with commas: more than 8 characters (1,000,000 and up) keeps the
            // text before the last 8, e.g. 12,345,678 gives 12 million; more than 4 (1,000 and up)
            // keeps the text before the last 4, e.g. 12,345 gives 12K. The full value follows in
            // parentheses.
            if (amountStr.length() > 8) amountStr                    = "@gre@" + amountStr.substring(0, amountStr.length() - 8) + " million @whi@(" + amountStr + ")";
            else if (amountStr.length() > 4)
                amountStr = "@cya@" + amountStr.substring(0, amountStr.length() - 4) + "K @whi@(" + amountStr + ")";
            if (flag) bitCount(-98, -96);

            return amountStr;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.E(" + flag + ',' + amount + ')');
        }
    }

    /**
     * Fields are set before the socket is touched; stopped is cleared only after both streams are
     * obtained, just before this Runnable is passed to canvas.startThread.
     */
    BufferedSocketStream(Socket socket, Canvas canvas) throws IOException {
        stopped     = true;
        closed      = false;
        writePos    = 0;
        readPos     = 0;
        singleByte = new byte[1];
        try {
            this.socket         = socket;
            this.inputStream    = socket.getInputStream();
            this.outputStream   = socket.getOutputStream();
            this.stopped        = false;
            canvas.startThread(-74, this);
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.<init>(" + (socket != null ? "{...}" : "null") + ','
                    + (canvas != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Calls the superclass close first, then sets closed so the stream methods return early, then
     * closes the input, output and socket in that order. An IOException from one of these only
     * prints a message and skips the closes after it. stopped is then set and run is notified so
     * its wait ends.
     */
    final void close(byte check) {
        try {
            disposeCount++;
            super.close(check);
            closed = true;
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (socket != null) socket.close();
            } catch (IOException ioerror) {
                System.out.println("Error closing stream");
            }
            stopped    = true;
            synchronized (this) {
                this.notify();
            }
            queue = null;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "ka.B(" + check + ')');
        }
    }

    static int    availableCount;
    static int    bitCounter;
    static int    readCount;
    static int    disposeCount;
    static int[]  table;
    static int    readCalls;

    /**
     * Produces one line: the wrapper's description when t is a WrappedException (whose original is
     * traced instead), then each stack frame as name plus line number, then the first trace line.
     */
    static final String stackTraceToString(byte mode, Throwable t) throws IOException {

        errorCount++;
        String prefix = "";
        if (t instanceof WrappedException) {
            WrappedException wrapper = (WrappedException) t;
            prefix = wrapper.description + " | ";
            t      = wrapper.original;
        }
        StringWriter sw  = new StringWriter();
        PrintWriter  pw  = new PrintWriter(sw);
        t.printStackTrace(pw);
        if (mode >= -65) formatAmount(true, -46);
        pw.close();
        String               trace = sw.toString();
        BufferedReader       br    = new BufferedReader(new StringReader(trace));
        String               text  = br.readLine();
        while (true) {
            String line;
            line = br.readLine();
            if (line == null) break;
            // For a frame such as "\tat Foo.bar(Foo.java:12)", the text before '(' is trimmed and
            // cut after its last space or tab, giving Foo.bar.
            int m = line.indexOf('(');
            int n = line.indexOf(')', m + 1);
            String simpleName = m == -1 ? line : line.substring(0, m);
            simpleName = simpleName.trim();
            simpleName = simpleName.substring(simpleName.lastIndexOf(' ') + 1);
            simpleName = simpleName.substring(simpleName.lastIndexOf('\t') + 1);
            prefix += simpleName;
            // ~m != 0 and ~n != 0 mean both parentheses were found.
            if (~m != 0 && ~n != 0) {
                int javaIndex = line.indexOf(".java:", m);
                // ~javaIndex <= -1 means javaIndex >= 0; starting at javaIndex + 5 keeps the
                // colon, so the frame above adds :12.
                if (~javaIndex <= -1) prefix += line.substring(javaIndex + 5, n);
            }
            prefix += ' ';
        }
        prefix += "| " + text;
        return prefix;
    }

    static int runCount;
    static int errorCount;
    static         StreamHandler indexStream;
    static int writeCount;
}
