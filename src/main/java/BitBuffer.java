/**
 * Reads values of any bit width from a PacketBuffer's bytes. mark sets the bit cursor bitPos from
 * the byte position, readBits consumes bits from there, gotoNextByte rounds the cursor up to a
 * whole byte position, and getBitPosition reports it. The static fields count calls.
 */
final class BitBuffer extends PacketBuffer {

    BitBuffer(int length) {
        super(length);
    }

    final void mark(byte check) {
        try {
            markCount++;
            // The bit cursor starts at the current byte boundary; a check at or below -43 returns
            // before labels is cleared.
            bitPos = position * 8;
            if (check <= -43)
                return;
            labels = null;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "db.A(" + check + ')');
        }
    }

    final void gotoNextByte(byte check) {
        try {
            alignCount++;
            if (check != -125)
                return;
            // Only check -125 sets position, rounding the bit cursor up: bitPos 17 gives byte 3.
            position = (7 + bitPos) / 8;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "db.D(" + check + ')');
        }
    }

    /**
     * Returns the bit cursor; any check other than 8 first advances it through readBits(113, 93).
     */
    final int getBitPosition(byte check) {
        try {
            if (check != 8)
                readBits(113, 93);
            readCount++;
            return bitPos;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "db.B(" + check + ')');
        }
    }

    /**
     * Reads count bits, most significant first, from bitPos. Whole bytes are masked and shifted
     * into place, and the last partial byte is shifted right to drop unread bits. Example: bitPos
     * 6, count 4 takes the current byte masked by bitMasks[2] and shifted left 2, then the next
     * byte shifted right 6 and masked by bitMasks[2].
     */
    final int readBits(int count, int check) {
        int fake = client.fake;
        try {
            bitCount++;
            int bytePos = bitPos >> -880586941;
            // bitOffset is the number of unread bits left in the current byte, 8 when the cursor
            // is on a byte boundary.
            int bitOffset = 8 - (bitPos & 7);
            bitPos += count;
            int value = 0;
            boolean testFirst = fake == 0;
            while (true) {
                if (testFirst) {
                    // the remaining bits fit in the current byte
                    if (count <= bitOffset) {
                        // Unless check is -1138, gotoNextByte(28) is called, which only raises
                        // alignCount because 28 is not -125.
                        if (check != -1138)
                            gotoNextByte((byte) 28);
                        if (count == bitOffset) {
                            value += ContentLoader.bitMasks[bitOffset] & buffer[bytePos];
                            if (fake == 0)
                                return value;
                        }
                        value += buffer[bytePos] >> bitOffset - count & ContentLoader.bitMasks[count];
                        return value;
                    }
                }
                value += (ContentLoader.bitMasks[bitOffset] & buffer[bytePos++]) << count - bitOffset;
                count -= bitOffset;
                bitOffset = 8;
                testFirst = true;
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper
                    .wrap(
                            runtimeexception,
                            ("db.C(" + count + ',' + check + ')'));
        }
    }

    private int bitPos;
    // tracking variables
    static String[] labels;
    static int bitCount;
    static int alignCount;
    static int extraCount;
    static int readCount;
    static int markCount;
}
