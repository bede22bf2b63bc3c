/*
 * Encodes and decodes bytes with a prefix code built from a per-byte table of code lengths. The
 * constructor gives each byte value with a nonzero length a left-aligned code in codes, using
 * before[] to track the next free code for each length. It also builds trie, a flat binary trie
 * whose leaves hold ~symbol. encodeBits packs the codes into a byte array starting from each
 * byte's top bit, and decodeBits walks trie one bit at a time in the same order until it has
 * produced the requested number of symbols. Static helpers wrap a checksum, replace substrings and
 * create an audio renderer registered in a slot.
 */
import java.awt.Component;

final class HuffmanCodec {

    /**
     * Code length in bits per byte value, 0 meaning no code; this is the constructor's array
     * itself.
     */
    private byte[] codeLengths;
    /**
     * Each symbol's code, held in the top codeLength bits of the int.
     */
    private int[]  codes;
    /**
     * At a node, bit 0 moves to node + 1 and bit 1 to trie[node]; a negative entry at the reached
     * node is a leaf holding ~symbol.
     */
    private int[]  trie;

    /**
     * Decodes length symbols from source[sourceOffset..] into destination[destinationOffset..] and
     * returns the source bytes consumed, or 0 when length equals emptyLength.
     */
    final int decodeBits(int emptyLength, byte[] destination, int length, int sourceOffset, int destinationOffset, byte[] source) {
        try {
            decodeTotal++;
            if (length == emptyLength) return 0;
            int node  = 0;
            // length now marks the end index in destination
            length += destinationOffset;
            int sourceIndex  = sourceOffset;
            while (true) {
                byte value = source[sourceIndex];
                int info;
                // ~value <= -1 means value >= 0, i.e. the top bit is clear, which selects node +
                // 1.
                if (~value <= -1) node++;
                else node = trie[node];
                // A leaf yields the symbol ~info, and the walk restarts at the root for the next
                // code.
                if ((info = trie[node]) < 0) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                // The remaining seven bits repeat the same step for masks 64 down to 1; ~info > -1
                // means info < 0, i.e. a leaf.
                if ((value & 64) == 0) node++;
                else node = trie[node];
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if (~(value & 32) != -1) node = trie[node];
                else node++;
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if ((value & 16) == 0) node++;
                else node = trie[node];
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if (~(value & 8) != -1) node = trie[node];
                else node++;
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if ((value & 4) == 0) node++;
                else node = trie[node];
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if (~(value & 2) != -1) node = trie[node];
                else node++;
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                if (~(value & 1) != -1) node = trie[node];
                else node++;
                if (~(info = trie[node]) > -1) {
                    destination[destinationOffset++] = (byte) (~info);
                    if (length <= destinationOffset) break;
                    node = 0;
                }
                sourceIndex++;
            }
            // The byte where decoding stopped counts as consumed even if partly used, e.g.
            // stopping inside the third byte returns 3.
            return 1 + sourceIndex - sourceOffset;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "l.C(" + emptyLength + ',' + (destination != null ? "{...}" : "null") + ','
                    + length + ',' + sourceOffset + ',' + destinationOffset + ','
                    + (source != null ? "{...}" : "null") + ')');
        }
    }

    HuffmanCodec(byte[] data) {
        try {
            int length = data.length;
            codes = new int[length];
            codeLengths = data;
            trie = new int[8];
            // before[n] is the next free code of length n, left-aligned.
            int[] before = new int[33];
            int trieIndex  = 0;
            int symbol = 0;
            for (; ~length < ~symbol; symbol++) {
                byte codeLength;
                if ((codeLength = codeLengths[symbol]) != 0) {
                    // current is the code's last bit, 1 << (32 - codeLength); e.g. length 3 gives
                    // bit 29.
                    int current = 1 << 32 + -codeLength;
                    int position = before[codeLength];
                    codes[symbol] = position;
                    // If that bit is already set in position, the next code of this length is the
                    // next free code one length shorter.
                    if((position & current) != 0) current = before[-1 + codeLength];
                    else {
                        // Otherwise any shorter length whose next code is this same position must
                        // move past it. If its last bit is clear, that bit is set; if it is
                        // already set, the length takes the next code of the length below it and
                        // the walk stops.
                        for (int j = -1 + codeLength; ~j <= -2; j--) {
                            int val = before[j];
                            if (~val != ~position) break;
                            int m = 1 << -j + 32;
                            if (~(m & val) != -1) {
                                before[j] = before[j - 1];
                                break;
                            }
                            before[j] = AudioBuffer.orBits(m, val);
                        }
                        current = position | current;
                    }
                    before[codeLength] = current;
                    // Longer lengths whose next code equals position now start at current, so no
                    // later code begins with this one.
                    for (int bitPosition = codeLength - -1; bitPosition <= 32; bitPosition++)
                        if (~before[bitPosition] == ~position) before[bitPosition] = current;
                    int node = 0;
                    // Walks or creates the trie path for the code's first n bits. A 0 bit takes
                    // the next slot, and a 1 bit follows trie[node], which is assigned trieIndex
                    // when still 0.
                    for (int shift = 0; ~shift > ~codeLength; shift++) {
                        // shift position from 0 to n-1
                        int mask = Integer.MIN_VALUE >>> shift;
                        if ((position & mask) == 0) node++;
                        else {
                            if (~trie[node] == -1) trie[node] = trieIndex;
                            node = trie[node];
                        }
                        // Doubles the trie whenever node reaches its length.
                        if (~node <= ~trie.length) {
                            int[] grown = new int[2 * trie.length];
                            for (int count = 0; trie.length > count; count++) grown[count] = trie[count];
                            trie = grown;
                        }
                        mask >>>= 1;
                    }
                    // trieIndex stays one past the highest node used, and is where the next new
                    // 1-branch is placed.
                    if (trieIndex <= node) trieIndex = node - -1;
                    // The leaf is stored as ~symbol, which is always negative, so decode can tell
                    // it apart from child indices.
                    trie[node] = ~symbol;
                }
            }
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "l.<init>(" + (data != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Writes the code of each byte in src[srcOffset..srcOffset+srcLen) into dst from byte
     * dstOffset on, top bit first, and returns the dst bytes touched, with a partial last byte
     * counted.
     */
    final int encodeBits(byte[] src, int srcLen, int dstOffset, byte[] dst, int srcOffset, int check) {
        try {
            encodeTotal++;
            int currentByte = 0;
            srcLen += srcOffset;
            int dstBitOffset = dstOffset << -761922237; // 3
            // throws ArithmeticException when (-37 - check) / 62 is zero
            int guard = 19 / ((-37 - check) / 62);
            for (; srcLen > srcOffset; srcOffset++) {
                int unsignedByte = 255 & src[srcOffset];
                int code = codes[unsignedByte];
                byte codeLen;
                if ((codeLen = codeLengths[unsignedByte]) == 0)
                    throw new RuntimeException("No codeword for data value " + unsignedByte);
                int dstByteOffset = dstBitOffset >> -1532381629; // 3
                int bitPos = dstBitOffset & 7;
                // -bitPos >> 31 is all ones when bitPos > 0 and 0 at a byte boundary, so the
                // partial byte is kept mid-byte and cleared otherwise.
                currentByte &= -bitPos >> -641156033; // 31
                dstBitOffset += codeLen;
                // lastByteOffset is the byte holding the code's final bit; e.g. bitPos 6 and
                // codeLen 5 give (6 - 1 + 5) >> 3 = 1, so the code spills into the next byte.
                int lastByteOffset = dstByteOffset + (-1 + bitPos + codeLen >> 1526487331); // 3
                // The first byte ORs in the code's top bits shifted right by bitPos. Each further
                // byte takes the next 8 bits, up to five bytes for a 32-bit code that starts
                // mid-byte.
                currentByte = AudioBuffer.orBits(currentByte, code >>> 24 + bitPos);
                dst[dstByteOffset] = (byte) currentByte;
                if (~dstByteOffset > ~lastByteOffset) {
                    dstByteOffset++;
                    currentByte = code >>> 16 + bitPos;
                    dst[dstByteOffset] = (byte) currentByte;
                    if (lastByteOffset > dstByteOffset) {
                        dstByteOffset++;
                        currentByte = code >>> 8 + bitPos;
                        dst[dstByteOffset] = (byte) currentByte;
                        if (~lastByteOffset < ~dstByteOffset) {
                            dstByteOffset++;
                            currentByte = code >>> bitPos;
                            dst[dstByteOffset] = (byte) currentByte;
                            if (~lastByteOffset < ~dstByteOffset) {
                                dstByteOffset++;
                                // The fifth byte gets the low bits left after bitPos bits were
                                // consumed in the first byte.
                                currentByte = code << 8 - bitPos;
                                dst[dstByteOffset] = (byte) currentByte;
                            }
                        }
                    }
                }
            }
            int left = -dstOffset;
            dstBitOffset += 7;
            // (dstBitOffset + 7) >> 3 rounds the end bit up to a whole byte, and dstOffset is
            // subtracted; e.g. dstOffset 2 and 13 bits written end at bit 29, giving 4 - 2 = 2.
            return left + (dstBitOffset >> 247598147); // 3
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "l.A(" + (src != null ? "{...}" : "null") + ',' + srcLen + ','
                    + dstOffset + ',' + (dst != null ? "{...}" : "null") + ',' + srcOffset + ',' + check + ')');
        }
    }

    /**
     * Returns -102 when flag is set; otherwise the result of TextEncoder.crc32 over
     * data[0..length).
     */
    static final int checksum(int length, boolean flag, byte[] data) {
        try {
            bitCounter++;
            if (flag) return -102;
            return TextEncoder.crc32(data, 0, length, -114);
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "l.D(" + length + ',' + flag + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }

    static int encodeTotal;
    static int createCount;

    static int decodeTotal;
    static String[] prompts  = {"Enter number of items to offer and press enter"};
    static String[] labels;
    static String[] textBuffers = new String[100];
    static int[][] grid;
    static int[] table;
    static int[] values;

    /**
     * Searching resumes just after each inserted to, so text inside a replacement is never matched
     * again; e.g. from a, to aa on ab gives aab and stops.
     */
    static final String replaceAll(byte check, String from, String to, String s) {
        // throws ArithmeticException when (-37 - check) / 40 is zero
        int guard = -5 % ((-37 - check) / 40);
        encodeCount++;
        int index = s.indexOf(from);
        while (true) {
            if (-1 == index) return s;
            s = String.valueOf(s.substring(0, index)) + to + s.substring(index + from.length());

            index = s.indexOf(from, index - -to.length());
        }
    }

    /**
     * Creates an audio renderer for slot 0 or 1, throwing IllegalStateException when
     * AudioConfig.sampleRate is 0 and IllegalArgumentException for other slots. It returns null
     * when disabled. Otherwise it first tries the class named AudioOutput by reflection. On any
     * Throwable it falls back to WidgetSlot, and if that fails too it returns a plain,
     * unregistered AudioBuffer.
     */
    static final AudioBuffer createRenderer(int slot, int size, Component component, GameContext context, boolean disabled) {
        try {
            createCount++;
            if (AudioConfig.sampleRate == 0) throw new IllegalStateException();
            if (slot >= 0 && slot < 2) {
                // ~size > -257 means size < 256, so smaller sizes are raised to 256.
                if (~size > -257) size = 256;
                try {
                    if (disabled) return null;
                    AudioBuffer renderer = (AudioBuffer) Class.forName("AudioOutput").newInstance();
                    renderer.bufferedSamples = size;
                    // 512 samples once TileMap.stereo is true, 256 otherwise.
                    renderer.samples = new int[!TileMap.stereo ? 256 * 1 : 256 * 2];
                    renderer.attach(component);
                    // Rounds size down to a multiple of 1024 and adds 1024, capped at 16384; e.g.
                    // 3000 gives 3072.
                    renderer.capacity = (size & ~0x3ff) + 1024;
                    if (renderer.capacity > 16384) renderer.capacity = 16384;
                    renderer.setLimit(renderer.capacity);
                    // The loader thread is created only once, and only when threadPriority is positive.
                    if (~TextureRenderer.threadPriority < -1 && PacketBuffer.owner == null) {
                        PacketBuffer.owner = new ContentLoader();
                        PacketBuffer.owner.owner = context;
                        context.startThread((byte) -116, PacketBuffer.owner, TextureRenderer.threadPriority);
                    }
                    if (PacketBuffer.owner != null) {
                        // An occupied slot throws here. The Throwable catch then tries the
                        // fallback, where the same check throws again, so the caller gets an
                        // unregistered AudioBuffer.
                        if (PacketBuffer.owner.slots[slot] != null)
                            throw new IllegalArgumentException();
                        PacketBuffer.owner.slots[slot] = renderer;
                    }
                    return renderer;
                } catch (Throwable primaryError) {
                    try {
                        AudioBuffer renderer = new WidgetSlot(context, slot);
                        renderer.samples = new int[TileMap.stereo ? 256 * 2 : 256];
                        renderer.bufferedSamples = size;
                        renderer.attach(component);
                        // The fallback uses capacity 16384 whatever size is.
                        renderer.capacity = 16384;
                        renderer.setLimit(renderer.capacity);
                        if (~TextureRenderer.threadPriority < -1 && PacketBuffer.owner == null) {
                            PacketBuffer.owner = new ContentLoader();
                            PacketBuffer.owner.owner = context;
                            context.startThread((byte) 76, PacketBuffer.owner, TextureRenderer.threadPriority);
                        }
                        if (PacketBuffer.owner != null) {
                            if (PacketBuffer.owner.slots[slot] != null)
                                throw new IllegalArgumentException();
                            PacketBuffer.owner.slots[slot] = renderer;
                        }
                        return renderer;
                    } catch (Throwable fallbackError) {
                        return new AudioBuffer();
                    }
                }
            } else throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, "l.B(" + slot + ',' + size + ',' + (component != null ? "{...}" : "null") + ','
                    + (context != null ? "{...}" : "null") + ',' + disabled + ')');
        }
    }

    static int bitCounter = 0;
    static int[] tt;
    static int encodeCount;

}
