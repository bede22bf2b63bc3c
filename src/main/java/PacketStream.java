/*
 * Frames outgoing packets in one BitBuffer and parses incoming ones, with the opcode byte
 * enciphered by the IsaacRandom pair from initCiphers. startPacket opens a packet after two
 * reserved length slots at position, finishPacket enciphers the opcode, writes the length and
 * moves position past the packet, and flushBuffer or flushOutput hand the finished bytes to
 * queueBytes and reset the buffer. On input, readFrame calls readPacket, which parses a one- or
 * two-byte length and waits across calls until the whole body is available, and decodeOpcode
 * strips the incoming cipher. readPacket and startPacket store I/O failures in hasError and
 * errorMessage, and the next flushBuffer call throws them. The static block builds a Windows-1252
 * table and a CRC-32 table, and the static ints are call counters.
 */
import java.io.IOException;

class PacketStream {

    /**
     * Calls to flushBuffer since bytes were last queued, compared there with minCalls.
     */
    private int flushCount = 0;

    /**
     * A recorded error discards the pending bytes and is thrown once; hasError is cleared so the
     * next call works again. A minCalls of 0 never returns early.
     */
    final void flushBuffer(int minCalls, int check) throws IOException {
        try {
            flushCallCount++;
            if (true == hasError) {
                position = 0;
                buffer.position = 3;
                hasError = false;
                throw new IOException(errorMessage);
            }
            // flushCount keeps growing while nothing is buffered, since it is zeroed only when
            // bytes are queued.
            flushCount++;
            if (minCalls > flushCount) {
                return;
            }
            if (position > 0) {
                flushCount = 0;
                // Check 72 is above queueBytes' cutoff of 70, so the call goes past its early
                // return.
                queueBytes(position, 72, 0, buffer.buffer);
            }
            // The callers shown pass -58 and -84, which leave flushThreshold as it is.
            if (check <= -27) {
                ;
            } else {
                flushThreshold = -65;
            }
            // The buffer is reset even when there was nothing to send; buffer.position goes back
            // to 3 as in the constructor.
            position = 0;
            buffer.position = 3;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.S(").append(minCalls).append(',').append(check).append(')').toString());
        }
    }

    /**
     * Offset in buffer.buffer where the open packet begins; everything before it is finished
     * packets waiting to be flushed. finishPacket moves it forward and each completed flushBuffer
     * sets it back to 0.
     */
    private int position = 0;

    /**
     * Only a check of -1 installs the ciphers. Both come from the same seed, so they start in the
     * same state.
     */
    final void initCiphers(int[] seed, int check) {
        try {
            if (check == -1) {
                ;
            } else {
                return;
            }
            // inCipher serves decodeOpcode on received opcodes and outCipher serves finishPacket
            // on sent ones.
            inCipher = new IsaacRandom(seed);
            initCount++;
            outCipher = new IsaacRandom(seed);
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, new StringBuffer("j.K(").append(seed != null ? "{...}" : "null").append(',').append(check).append(')').toString());
        }
    }

    /**
     * Needs inCipher set by initCiphers. The result is (encoded - next value) mod 256; for example,
     * encoded 5 with value 10 gives 251.
     */
    final int decodeOpcode(int check, int encoded) {
        try {
            if (check > -13) {
                decodeOpcode(57, -102);
            }
            paramCount++;
            // The & 0xff applies to the whole sum, keeping the result in 0..255 even when the
            // cipher value exceeds encoded.
            return -inCipher.nextValue(false) + encoded & 0xff;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.J(").append(check).append(',').append(encoded).append(')').toString());
        }
    }

    /**
     * Each static int here and further on is a counter raised once per call of a single method.
     */
    static int receiveCount;
    static int sendCount;
    static int packetCount;
    static int initCount;
    static int flushCallCount;
    static int paramCount;
    static int readByteCount;
    static int shortCount;
    static int frameCount;
    static int timeoutCheckCount;

    // Writes the length header of the current packet; lengths of 160 or more take two bytes.
    final void finishPacket(boolean check) {
        try {
            if (check) {
                flushThreshold = -31;
            }
            // Enciphering happens before the length is written; with no outCipher the opcode is
            // left as written.
            if (outCipher != null) {
                int opcode = 0xff & this.buffer.buffer[position + 2];

                this.buffer.buffer[position + 2] = (byte) (opcode + outCipher.nextValue(check));
            }
            headerCount++;
            // size counts the opcode and body, the bytes after the two length slots.
            int size = buffer.position - position + -2;

            // ~size <= -161 is size >= 160. The first byte then carries size / 256 + 160 and the
            // second the low byte; for example size 300 gives 161 and 44, which readPacket turns
            // back into (161 - 160) * 256 + 44.
            if (~size <= -161) {
                buffer.buffer[position] = (byte) (size / 256 + 160);
                buffer.buffer[1 + position] = (byte) BitUtils.bitwiseAnd(255, size);
                if (client.controlFlag != 0) {
                    buffer.buffer[position] = (byte) size;
                    buffer.position--;
                    buffer.buffer[1 + position] = this.buffer.buffer[buffer.position];
                }
            } else {
                // A short length needs one byte, so the packet's last byte is moved into the spare
                // second slot and the end pulled back by one. For example opcode op with body b1
                // b2 has size 3 and goes out as 3, b2, op, b1; readPacket stores b2 at data[2] and
                // reads op, b1 into data[0..1]. With size 1 the slot receives the opcode itself.
                buffer.buffer[position] = (byte) size;
                buffer.position--;
                buffer.buffer[1 + position] = this.buffer.buffer[buffer.position];
            }
            // -10001 <= ~flushThreshold means flushThreshold <= 10000. The statistics are indexed
            // by the byte now at position + 2, which is the enciphered opcode when outCipher is
            // set, and the size added includes the length header.
            if (-10001 <= ~flushThreshold) {
                int opcode = 0xff & this.buffer.buffer[position - -2];

                ImageFeed.packetCounts[opcode]++;
                DownloadTask.packetSizes[opcode] += buffer.position - position;
            }
            // The next packet starts right after this one.
            position = buffer.position;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.I(").append(check).append(')').toString());
        }
    }

    static int blitCount;
    static int headerCount;
    static int skipCount;
    private int flushThreshold = 5000;

    int available(int check) throws IOException {
        try {
            checkCount++;
            // readPacket passes 5000, which leaves timeoutCounter untouched.
            if (check != 5000) {
                timeoutCounter = -93;
            }
            return 0;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.H(").append(check).append(')').toString());
        }
    }
    static int chunkCount;
    static int longCount;
    /**
     * Set when a read or automatic flush fails, with errorMessage holding the reason; flushBuffer
     * clears it and throws, and readFrame clears it for any check other than 1.
     */
    boolean hasError;
    static int resetCount;
    static int byteCount;
    static int flushOutputCount;

    private final void readChunk(byte[] data, int length, int mode) throws IOException {
        try {
            // The divisor (mode + 48) / 41 is zero for modes -88 to -8, which throws
            // ArithmeticException; readPacket passes -101 and -89, both giving -1.
            int guard = 11 % ((mode - -48) / 41);
            chunkCount++;
            // The bytes go to the start of data, offset 0.
            readFully(false, 0, data, length);
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.U(").append(data != null ? "{...}" : "null").append(',').append(length).append(',').append(mode).append(')').toString());
        }
    }

    int readByte(int check) throws IOException {
        try {
            readByteCount++;
            // Throws unless check <= -46 or check >= 58. readUnsignedByte passes 67 ^ -35, which is
            // -98.
            int guard = 77 % ((6 - check) / 52);
            return 0;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.F(").append(check).append(')').toString());
        }
    }

    final boolean hasBufferedData(int check) {
        try {
            frameCount++;
            // position is above 0 only while finished packets wait for a flush.
            if (position > 0) {
                return true;
            }
            // Reached only when nothing is buffered. It throws unless check <= -90 or check >= 36.
            int guard = -76 / ((-27 - check) / 63);
            return false;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.N(").append(check).append(')').toString());
        }
    }

    final long readLong(byte check) throws IOException {
        try {
            longCount++;
            long first = readShort(124);
            long second = readShort(122);
            long third = readShort(88);
            if (check <= 44) {
                crcTable = null;
            }
            // The four shorts form a big-endian 64-bit value; for example shorts 0, 0, 1, 2 give
            // 65538. The first three are longs before shifting, so no high bits are lost.
            return (first << 48) + (second << 32) + (third << 16) + readShort(76);
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.O(").append(check).append(')').toString());
        }
    }

    static char[] cp1252Chars;
    String errorMessage;
    static int[] crcTable;

    /**
     * Calls to readPacket since the last complete packet, compared there with timeoutCounter.
     */
    private int retryCount = 0;

    static {
        int i = 0;

        // Windows-1252 characters for the bytes 0x80 to 0x9f
        cp1252Chars = new char[32];
        // Indexes 1, 13, 15, 16 and 29 stay '\0', matching bytes 0x81, 0x8d, 0x8f, 0x90 and 0x9d,
        // which Windows-1252 leaves undefined.
        cp1252Chars[0] = '\u20ac';
        cp1252Chars[2] = '\u201a';
        cp1252Chars[3] = '\u0192';
        cp1252Chars[4] = '\u201e';
        cp1252Chars[5] = '\u2026';
        cp1252Chars[6] = '\u2020';
        cp1252Chars[7] = '\u2021';
        cp1252Chars[8] = '\u02c6';
        cp1252Chars[9] = '\u2030';
        cp1252Chars[10] = '\u0160';
        cp1252Chars[11] = '\u2039';
        cp1252Chars[12] = '\u0152';
        cp1252Chars[14] = '\u017d';
        cp1252Chars[17] = '\u2018';
        cp1252Chars[18] = '\u2019';
        cp1252Chars[19] = '\u201c';
        cp1252Chars[20] = '\u201d';
        cp1252Chars[21] = '\u2022';
        cp1252Chars[22] = '\u2013';
        cp1252Chars[23] = '\u2014';
        cp1252Chars[24] = '\u02dc';
        cp1252Chars[25] = '\u2122';
        cp1252Chars[26] = '\u0161';
        cp1252Chars[27] = '\u203a';
        cp1252Chars[28] = '\u0153';
        cp1252Chars[30] = '\u017e';
        cp1252Chars[31] = '\u0178';
        // CRC-32 lookup table
        crcTable = new int[256];
        // -257 < ~i is i < 256, one entry per byte value; each entry runs eight shift steps,
        // XORing in 0xEDB88320, the reflected CRC-32 polynomial written as a signed int, whenever
        // the low bit is set.
        while (-257 < ~i) {
            int crc = i;

            for (int bit = 0; -9 < ~bit; bit++) {
                if (1 == (crc & 1)) {
                    crc = crc >>> 1 ^ -306674912;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[i] = crc;
            i++;
        }
    }
    /**
     * Number of readPacket calls allowed without a complete packet; 0 or less turns the time-out
     * off, and each time-out doubles it.
     */
    int timeoutCounter = 0;
    private IsaacRandom outCipher;
    /**
     * Length of an incoming packet whose header has been read but whose body has not; 0 means the
     * next read starts with a header.
     */
    private int pendingLength = 0;

    final void flushOutput(byte check) throws IOException {
        try {
            flushOutputCount++;
            // Closes the open packet first. flushBuffer with minCalls 0 then always writes it out.
            finishPacket(false);
            if (check != 81) {
                flushThreshold = -79;
            }
            flushBuffer(0, -58);
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.P(").append(check).append(')').toString());
        }
    }

    private final int readPacket(int mode, byte[] data) {
        try {
            packetCount++;
            try {
                retryCount++;
                // Any mode other than -21915 returns -8 without reading; readFrame always passes
                // -21915.
                if (mode != -21915) {
                    return -8;
                }
                // ~timeoutCounter < -1 means timeoutCounter > 0. Past the limit the counter
                // doubles, so with 3 the fourth call without a packet times out and the next
                // time-out waits until retryCount passes 6, since retryCount is not reset here.
                if (~timeoutCounter < -1 && timeoutCounter < retryCount) {
                    timeoutCounter = timeoutCounter + timeoutCounter;
                    errorMessage = "time-out";
                    hasError = true;
                    return 0;
                }
                // A header is read only when two bytes are ready, even if the length turns out to
                // take one; pendingLength persists, so a body that arrives later is picked up on a
                // later call.
                if (-1 == ~pendingLength && available(5000) >= 2) {
                    pendingLength = readByte(101);
                    if (~pendingLength <= -161) {
                        pendingLength = (pendingLength - 160) * 256 + readByte(-53);
                    }
                }
                // The body is read only once all of it is available; otherwise the call falls
                // through and returns 0, meaning nothing complete yet.
                if (pendingLength > 0 && available(5000) >= pendingLength) {
                    if (~pendingLength > -161) {
                        // Short packets arrive with their last byte first, as finishPacket moved
                        // it into the second length slot; it goes to the end of data and the rest
                        // fills from the start.
                        data[pendingLength - 1] = (byte) readByte(-52);
                        if (~pendingLength < -2) {
                            readChunk(data, pendingLength + -1, -101);
                            if (client.controlFlag != 0) {
                                readChunk(data, pendingLength, -89);
                            }
                        }
                    } else {
                        readChunk(data, pendingLength, -89);
                    }
                    int length = pendingLength;
                    pendingLength = 0;
                    retryCount = 0;
                    return length;
                }
            } catch (IOException ex) {
                // A read failure becomes a stored error and a 0 return; the next flushBuffer call
                // reports it.
                hasError = true;
                errorMessage = ex.getMessage();
            }
            return 0;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.R(").append(mode).append(',').append(data != null ? "{...}" : "null").append(')').toString());
        }
    }

    private final int readShort(int check) throws IOException {
        try {
            // Below 62 nothing is read and -50 comes back; readLong passes 124, 122, 88 and 76, so
            // all four read. The first byte is the high one, giving 0..65535 for bytes in 0..255.
            if (check >= 62) {
                shortCount++;
                return readUnsignedByte((byte) -35) * 256 - -readUnsignedByte((byte) -35);
            }
            return -50;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.Q(").append(check).append(')').toString());
        }
    }

    /**
     * Outgoing bytes; buffer.position is the write point inside the open packet, while position
     * marks where that packet begins.
     */
    BitBuffer buffer;
    private final int readUnsignedByte(byte mode) throws IOException {
        try {
            // Any mode other than -35 returns -111 without reading.
            if (mode == -35) {
                byteCount++;

                return readByte(67 ^ mode);
            }
            return -111;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.L(").append(mode).append(')').toString());
        }
    }

    void readFully(boolean flag, int offset, byte[] data, int length) throws IOException {
        try {
            sendCount++;
            if (flag) {
                readFrame(null, 31);
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.A(").append(flag).append(',').append(offset).append(',').append(data != null ? "{...}" : "null").append(',').append(length).append(')').toString());
        }
    }

    final void startPacket(int opcode, int mode) {
        try {
            timeoutCheckCount++;
            // ~position < ~limit is position > limit: finished packets are flushed before a new
            // one once they pass four fifths of flushThreshold, over 4000 bytes at the default
            // 5000. A failure is stored rather than thrown, and the new packet then starts at
            // whatever position remains.
            if (~position < ~(flushThreshold * 4 / 5)) {
                try {
                    flushBuffer(0, -84);
                } catch (IOException ioexception) {
                    hasError = true;
                    errorMessage = ioexception.getMessage();
                }
            }
            // Starts the next packet with the opcode after the two length slots.
            buffer.position = 2 + position;
            buffer.writeByte(opcode, -1);
            if (mode == 48) {
                return;
            }
            flushThreshold = -110;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.T(").append(opcode).append(',').append(mode).append(')').toString());
        }
    }

    final int readFrame(BitBuffer frame, int check) {
        try {
            // Any check other than 1 clears a stored error first. frame must be non-null; its
            // buffer receives the packet and the return is the packet length, or 0 when none is
            // complete.
            if (check != 1) {
                hasError = false;
            }

            frame.position = 0;
            receiveCount++;

            return readPacket(-21915, frame.buffer);
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.M(").append(frame != null ? "{...}" : "null").append(',').append(check).append(')').toString());
        }
    }

    // Fills a scanline with shade colours from the palette; the width is passed as a negative count.
    static final void fillScanline(int mode, int width, int colour, int[] dst, int texStep, int dstPos, int[] src, int texPos) {
        int controlFlag = client.controlFlag;

        try {
            blitCount++;
            // width is a negative pixel count; 0 or more draws nothing.
            if (width >= 0) {
                return;
            }
            // Each palette colour covers four pixels, so texStep is scaled by 4 and src is indexed
            // by bits 8 to 15 of texPos.
            colour = src[texPos >> 8 & 0xff];
            texStep <<= 2;
            texPos += texStep;
            // blocks counts 16-pixel groups up toward 0 and the tail holds the remainder; for
            // example width -37 gives blocks -2 and tail 5, so 32 pixels are drawn unrolled and 5
            // in the tail loop.
            int blocks = width / 16;
            boolean checkBlocks;
            if (mode <= 94) {
                crcTable = null;
                if (controlFlag != 0) {
                    checkBlocks = false;
                } else {
                    checkBlocks = true;
                }
            } else {
                checkBlocks = true;
            }
            for (;;) {
                if (checkBlocks) {
                    // Once every full block is drawn, the tail loop writes the remaining pixels
                    // and returns, fetching a new colour after each fourth.
                    if (blocks >= 0) {
                        int tail = -(width % 16);
                        int index = 0;
                        boolean checkIndex;
                        if (controlFlag != 0) {
                            checkIndex = false;
                        } else {
                            checkIndex = true;
                        }
                        for (;;) {
                            if (checkIndex) {
                                if (tail <= index) {
                                    return;
                                }
                                checkIndex = false;
                            } else {
                                dst[dstPos++] = colour;
                                if ((index & 3) == 3) {
                                    colour = src[0xff & texPos >> 8];
                                    texPos += texStep;
                                }
                                index++;
                                checkIndex = true;
                            }
                        }
                    }
                    checkBlocks = false;
                } else {
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    colour = src[(texPos & 0xff8d) >> 8];
                    texPos += texStep;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    colour = src[(texPos & 0xffaa) >> 8];
                    dst[dstPos++] = colour;
                    texPos += texStep;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    colour = src[texPos >> 8 & 0xff];
                    texPos += texStep;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    dst[dstPos++] = colour;
                    colour = src[texPos >> 8 & 0xff];
                    texPos += texStep;
                    blocks++;
                    checkBlocks = true;
                }
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.V(").append(mode).append(',').append(width).append(',').append(colour).append(',').append(dst != null ? "{...}" : "null").append(',').append(texStep).append(',').append(dstPos).append(',').append(src != null ? "{...}" : "null").append(',').append(texPos).append(')').toString());
        }
    }

    void queueBytes(int length, int check, int offset, byte[] data) throws IOException {
        try {
            // flushBuffer passes 72, past this cutoff, and here the call only counts.
            if (check <= 70) {
                return;
            }
            skipCount++;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.D(").append(length).append(',').append(check).append(',').append(offset).append(',').append(data != null ? "{...}" : "null").append(')').toString());
        }
    }

    static int checkCount;
    private IsaacRandom inCipher;

    void close(byte check) {
        try {
            resetCount++;
            // initCiphers ignores every check but -1, so the call with -26 leaves both ciphers in
            // place.
            if (check != -119) {
                initCiphers(null, -26);
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.B(").append(check).append(')').toString());
        }
    }

    public PacketStream() {
        try {
            flushCount = 0;
            flushThreshold = 5000;
            pendingLength = 0;
            hasError = false;
            timeoutCounter = 0;
            retryCount = 0;
            errorMessage = "";
            // The buffer is created with the default threshold of 5000 and starts at position 3,
            // the same state flushBuffer restores.
            buffer = new BitBuffer(flushThreshold);
            buffer.position = 3;
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, (new StringBuffer()).append("j.<init>(").append(')').toString());
        }
    }
}
