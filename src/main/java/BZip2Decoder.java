/**
 * Decompresses a bzip2-format bit stream from a byte array into a caller-supplied buffer.
 * decompress resets one shared BZip2State under its lock and calls readBlock. For each block,
 * readBlock reads the header, symbol map, selectors and code lengths, and builds Huffman tables
 * with createDecodeTables. It then decodes move-to-front and run symbols into HuffmanCodec.tt,
 * links tt for the inverse BWT, and calls unRle to write bytes out. All bit input goes through
 * readBits, which refills bitBuffer a byte at a time.
 */
final class BZip2Decoder {

    /**
     * Returns the next n bits, most significant first, as a non-negative int, topping up bitBuffer
     * with whole bytes until at least n unread bits are held.
     */
    private static final int readBits(int n, BZip2State s) {
        while (s.bitCount < n) {
            // The 0xff mask stops sign extension of the byte, and bytesRead counts every byte
            // taken from input.
            s.bitBuffer = s.bitBuffer << 8 | s.input[s.inputPos] & 0xff;
            s.bitCount += 8;
            s.inputPos++;
            s.bytesRead++;
        }

        // The unread bits sit just below bitCount, and older bits above them are masked away.
        // Example: bitBuffer 0b1011, bitCount 4, n 3 gives (0b1011 >> 1) & 7 = 5 and leaves
        // bitCount at 1.
        int result = s.bitBuffer >> s.bitCount - n & (1 << n) - 1;
        s.bitCount -= n;
        return result;
    }

    // undoes the final run-length stage into the output buffer
    private static final void unRle(BZip2State s) {
        // Works on local copies of the state fields and stores them all back at the end, so the
        // state records where the pending run and the walk through tt stopped when output ran out.
        byte runByte = s.runByte;
        int runCount = s.runCount;
        int pos = s.nblockUsed;
        int curByte = s.curByte;
        // Each tt entry holds a byte in its low 8 bits and the index of the next entry above them,
        // so following tPos yields the block in output order.
        int tt[] = HuffmanCodec.tt;
        int tPos = s.tPos;
        byte output[] = s.output;
        int outIndex = s.outIndex;
        int outLeft = s.outLeft;
        int startLeft = outLeft;
        // curByte is always one fetch ahead of what has been written, so the block's last byte is
        // written only after a further fetch has taken pos to blockSize + 1.
        int end = s.blockSize + 1;

        outer:
        while (true) {
            // First drains a run left pending: it writes copies of runByte while output space
            // remains. If space runs out, the rest of the count stays in runCount and the method
            // exits; writing the last copy leaves this block to decode more.
            emitRun: {
                if (runCount > 0) {
                    while (outLeft != 0) {
                        if (runCount != 1) {
                            output[outIndex] = runByte;
                            runCount--;
                            outIndex++;
                            outLeft--;
                            continue;
                        }
                        if (outLeft == 0) {
                            runCount = 1;
                            break;
                        }

                        output[outIndex] = runByte;
                        outIndex++;
                        outLeft--;
                        break emitRun;
                    }
                    break;
                }
            }

            // single starts true so the next byte is first tried as a lone byte; it stays false
            // only when the fetched byte equals curByte, which sends the next pass into the run
            // branch.
            boolean single = true;

            while (true) {
                // Reached only after two equal bytes, so this looks at up to two more. A third or
                // fourth equal byte raises the count, and after four equal bytes the next byte is
                // a repeat count. The byte after that becomes curByte, and continue outer lets
                // emitRun write the run.
                if (!single) {
                    // a repeated byte starts a run of at least two
                    runCount = 2;
                    int tmp = tt[tPos];
                    byte b1 = (byte) (tmp & 0xff);
                    tPos = tmp >> 8;
                    // Every fetch advances pos; if the block ends mid-run, the count reached so
                    // far is kept and curByte is left as it was.
                    if (++pos != end) {
                        if (b1 != curByte) {
                            curByte = b1;
                        } else {
                            runCount = 3;
                            int tmp2 = tt[tPos];
                            byte b2 = (byte) (tmp2 & 0xff);
                            tPos = tmp2 >> 8;
                            if (++pos != end) {
                                if (b2 != curByte) {
                                    curByte = b2;
                                } else {
                                    int tmp3 = tt[tPos];
                                    byte b3 = (byte) (tmp3 & 0xff);
                                    int next = tmp3 >> 8;
                                    pos++;
                                    // Four equal bytes followed by a count byte of 5 give runCount
                                    // 9.
                                    runCount = (b3 & 0xff) + 4;
                                    int tmp4 = tt[next];
                                    // One more byte is fetched after the count byte to keep
                                    // curByte one ahead, which is why pos advances twice here.
                                    curByte = (byte) (tmp4 & 0xff);
                                    tPos = tmp4 >> 8;
                                    pos++;
                                }
                            }
                        }
                    }
                    continue outer;
                }
                single = false;

                // Nothing is left to fetch and every byte is written; runCount 0 is what readBlock
                // tests to move on to the next block.
                if (pos == end) {
                    runCount = 0;
                    break;
                }

                runByte = (byte) curByte;
                int tmp = tt[tPos];
                byte b1 = (byte) (tmp & 0xff);
                tPos = tmp >> 8;
                pos++;
                // A different next byte means runByte stands alone. It is written now, or, if
                // output is full, it is kept as a one-byte pending run for the emitRun stage.
                if (b1 != curByte) {
                    curByte = b1;
                    if (outLeft == 0) {
                        runCount = 1;
                        break;
                    }

                    output[outIndex] = runByte;
                    outIndex++;
                    outLeft--;
                    single = true;
                } else if (pos == end) {
                    if (outLeft == 0) {
                        runCount = 1;
                        break;
                    }

                    output[outIndex] = runByte;
                    outIndex++;
                    outLeft--;
                    single = true;
                }
            }
            break;
        }

        int previousTotal = s.totalOut;
        // totalOut grows by the number of bytes written in this call.
        s.totalOut += startLeft - outLeft;
        s.runByte = runByte;
        s.runCount = runCount;
        s.nblockUsed = pos;
        s.curByte = curByte;
        HuffmanCodec.tt = tt;
        s.tPos = tPos;
        s.output = output;
        s.outIndex = outIndex;
        s.outLeft = outLeft;
    }

    /**
     * Builds canonical Huffman decode tables from per-symbol code lengths. All three arrays need
     * at least 23 entries, and lengths must stay within 0 to 21 so base[length + 1] stays in
     * range.
     */
    private static final void createDecodeTables(int lim[], int base[], int perm[], byte length[], int minLength, int maxLength, int alphaSize) {
        // perm lists symbols ordered by code length, then by symbol value within each length.
        int pp = 0;

        for (int i = minLength; i <= maxLength; i++) {
            for (int j = 0; j < alphaSize; j++)
                if (length[j] == i) {
                    perm[pp] = j;
                    pp++;
                }

        }

        // base first counts symbols per length, shifted one slot up; the prefix sum then makes
        // base[i] the number of symbols with codes shorter than i.
        for (int i = 0; i < 23; i++)
            base[i] = 0;

        for (int i = 0; i < alphaSize; i++) {
            base[length[i] + 1]++;
        }

        for (int i = 1; i < 23; i++)
            base[i] += base[i - 1];

        for (int i = 0; i < 23; i++)
            lim[i] = 0;

        int vec = 0;

        // lim[i] becomes the largest code value of length i. vec is the first code of the next
        // length, doubled because that length has one more bit.
        for (int i = minLength; i <= maxLength; i++) {
            int tmp = vec + (base[i + 1] - base[i]);
            lim[i] = tmp - 1;
            vec = tmp << 1;
        }

        // base turns into the offset that maps a code of each length into perm. Example: lengths
        // A:1, B:2, C:2 give perm {A,B,C}, lim[1]=0, lim[2]=3 and base[2]=1, so code 11 (3)
        // decodes as perm[3-1] = C.
        for (int i = minLength + 1; i <= maxLength; i++)
            base[i] = (lim[i - 1] + 1 << 1) - base[i];

    }

    private static final void readBlock(BZip2State s) {
        int selMinLen = 0;
        int limit[] = null;
        int base[] = null;
        int perm[] = null;
        // blockSize100k is fixed at 1, so tt has 100000 entries; it is allocated once and reused
        // by later calls, and a block must not decode to more symbols than that.
        s.blockSize100k = 1;
        if (HuffmanCodec.tt == null)
            HuffmanCodec.tt = new int[s.blockSize100k * 100000];
        boolean readNextBlock = true;

        // One pass per block; a new pass starts only while the previous block was written out
        // completely.
        do {
            if (!readNextBlock)
                break;
            // A first byte of 23 ends decoding; otherwise nine more header bytes and one bit are
            // read and ignored.
            byte start = readByte(s);
            if (start == 23)
                return;
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readByte(s);
            start = readBit(s);
            // origPtr is built from three bytes, most significant first: bytes 1, 2, 3 give 66051.
            s.origPtr = 0;
            start = readByte(s);
            s.origPtr = s.origPtr << 8 | start & 0xff;
            start = readByte(s);
            s.origPtr = s.origPtr << 8 | start & 0xff;
            start = readByte(s);
            s.origPtr = s.origPtr << 8 | start & 0xff;
            // The symbol map has two levels: 16 bits mark which groups of 16 byte values occur,
            // then each marked group gives 16 bits for its members. inUse is cleared first because
            // only set bits are written.
            for (int i = 0; i < 16; i++) {
                if (readBit(s) == 1)
                    s.inUseGroups[i] = true;
                else
                    s.inUseGroups[i] = false;
            }

            for (int i = 0; i < 256; i++)
                s.inUse[i] = false;

            for (int i = 0; i < 16; i++)
                if (s.inUseGroups[i]) {
                    for (int j = 0; j < 16; j++) {
                        if (readBit(s) == 1)
                            s.inUse[i * 16 + j] = true;
                    }

                }

            // buildSymbolMap packs the used byte values so MTF entries map back to bytes. The
            // alphabet is symbols 0 and 1 for runs, then one symbol per MTF position after the
            // front, then the end-of-block symbol nInUse + 1.
            buildSymbolMap(s);
            int alphaSize = s.nInUse + 2;
            // pos below has 6 slots, so nGroups must be at most 6.
            int nGroups = readBits(3, s);
            int nSelectors = readBits(15, s);

            // Each selector is in unary: count 1 bits up to a 0, so bits 110 give 2.
            for (int i = 0; i < nSelectors; i++) {
                int j = 0;
                for (; readBit(s) != 0; j++) ;
                s.selectorMtf[i] = (byte) j;
            }

            // Undoes move-to-front on the selectors. pos starts as 0 to nGroups-1, and each value
            // v takes the group at position v, moves it to the front and records it; pos {0,1,2}
            // with v=2 gives group 2 and pos {2,0,1}.
            byte pos[] = new byte[6];
            byte tmp;
            for (tmp = 0; tmp < nGroups; tmp++)
                pos[tmp] = tmp;

            for (int i = 0; i < nSelectors; i++) {
                byte v = s.selectorMtf[i];
                tmp = pos[v];
                for (; v > 0; v--)
                    pos[v] = pos[v - 1];

                pos[0] = tmp;
                s.selectors[i] = tmp;
            }

            // Code lengths are delta-coded from a 5-bit start value carried across symbols: bit 0
            // ends the symbol, 10 adds one and 11 subtracts one. Start 5 and bits 10 10 0 give 7.
            for (int t = 0; t < nGroups; t++) {
                int v = readBits(5, s);
                for (int i = 0; i < alphaSize; i++) {
                    do {
                        byte tmpSet;
                        if ((tmpSet = readBit(s)) == 0)
                            break;
                        tmpSet = readBit(s);
                        if (tmpSet == 0)
                            v++;
                        else
                            v--;
                    } while (true);
                    s.codeLengths[t][i] = (byte) v;
                }

            }

            // The minimum and maximum lengths bound each table, and minLens lets decoding read
            // minLen bits at once.
            for (int t = 0; t < nGroups; t++) {
                byte minLen = 32;
                byte maxLen = 0;
                for (int i = 0; i < alphaSize; i++) {
                    if (s.codeLengths[t][i] > maxLen)
                        maxLen = s.codeLengths[t][i];
                    if (s.codeLengths[t][i] < minLen)
                        minLen = s.codeLengths[t][i];
                }

                createDecodeTables(s.limit[t], s.base[t], s.perm[t], s.codeLengths[t], minLen, maxLen, alphaSize);
                s.minLens[t] = minLen;
            }

            // eob is the highest symbol. groupNo starts at -1 so that the first switch below
            // selects selectors[0].
            int eob = s.nInUse + 1;
            int groupNo = -1;
            int groupPos = 0;
            for (int i = 0; i <= 255; i++)
                s.charCounts[i] = 0;

            // Places the 256 byte values as 16 lists of 16 at the top of the 4096-entry mtfArray,
            // list 0 starting at 3840; the free space below lets list 0 grow downward as entries
            // move to the front.
            int kk = 4095;
            for (int ii = 15; ii >= 0; ii--) {
                for (int jj = 15; jj >= 0; jj--) {
                    s.mtfArray[kk] = (byte) (ii * 16 + jj);
                    kk--;
                }

                s.mtfBase[ii] = kk + 1;
            }

            int nOut = 0;
            // Every 50 symbols the active tables change to the next selector's group; this step is
            // repeated before each symbol read below.
            if (groupPos == 0) {
                groupNo++;
                groupPos = 50;
                byte gSel = s.selectors[groupNo];
                selMinLen = s.minLens[gSel];
                limit = s.limit[gSel];
                perm = s.perm[gSel];
                base = s.base[gSel];
            }
            groupPos--;
            // Huffman decoding starts with selMinLen bits and adds one bit at a time while the
            // value exceeds lim for its length; perm[zvec - base[zn]] is then the symbol.
            int zn = selMinLen;
            int zvec;
            byte zj = 0;
            for (zvec = readBits(zn, s); zvec > limit[zn]; zvec = zvec << 1 | zj) {
                zn++;
                zj = readBit(s);
            }

            int nextSym = perm[zvec - base[zn]];
            do {
                if (nextSym == eob)
                    break;
                // A sequence of symbols 0 and 1 gives a run length in bijective base 2: 0 adds nn
                // and 1 adds 2·nn, with nn doubling. With n starting at -1 and the final n++,
                // sequence 0 gives 1, sequence 1 gives 2 and sequence 1,0 gives 4.
                if (nextSym == 0 || nextSym == 1) {
                    int n = -1;
                    int nn = 1;
                    byte uc;
                    do {
                        if (nextSym == 0)
                            n += nn;
                        else if (nextSym == 1)
                            n += 2 * nn;
                        nn *= 2;
                        if (groupPos == 0) {
                            groupNo++;
                            groupPos = 50;
                            byte gSel = s.selectors[groupNo];
                            selMinLen = s.minLens[gSel];
                            limit = s.limit[gSel];
                            perm = s.perm[gSel];
                            base = s.base[gSel];
                        }
                        groupPos--;
                        zn = selMinLen;
                        for (zvec = readBits(zn, s); zvec > limit[zn]; zvec = zvec << 1 | zj) {
                            zn++;
                            zj = readBit(s);
                        }

                        nextSym = perm[zvec - base[zn]];
                        continue;
                    } while (nextSym == 0 || nextSym == 1);
                    n++;
                    // The repeated byte is the front of list 0, mapped through seqToUnseq; the MTF
                    // order does not change for runs.
                    uc = s.seqToUnseq[s.mtfArray[s.mtfBase[0]] & 0xff];
                    s.charCounts[uc & 0xff] += n;
                    for (; n > 0; n--) {
                        HuffmanCodec.tt[nOut] = uc & 0xff;
                        nOut++;
                    }

                } else {
                    // Other symbols name MTF position j = nextSym - 1. Within list 0, the entries
                    // before j shift up one, four at a time and then singly, and uc goes to the
                    // front.
                    int j = nextSym - 1;
                    byte uc;
                    if (j < 16) {
                        int pp = s.mtfBase[0];
                        uc = s.mtfArray[pp + j];
                        for (; j > 3; j -= 4) {
                            int k1 = pp + j;
                            s.mtfArray[k1] = s.mtfArray[k1 - 1];
                            s.mtfArray[k1 - 1] = s.mtfArray[k1 - 2];
                            s.mtfArray[k1 - 2] = s.mtfArray[k1 - 3];
                            s.mtfArray[k1 - 3] = s.mtfArray[k1 - 4];
                        }

                        for (; j > 0; j--)
                            s.mtfArray[pp + j] = s.mtfArray[(pp + j) - 1];

                        s.mtfArray[pp] = uc;
                    } else {
                        int lno = j / 16;
                        int off = j % 16;
                        int ii = s.mtfBase[lno] + off;
                        uc = s.mtfArray[ii];
                        for (; ii > s.mtfBase[lno]; ii--)
                            s.mtfArray[ii] = s.mtfArray[ii - 1];

                        s.mtfBase[lno]++;
                        for (; lno > 0; lno--) {
                            s.mtfBase[lno]--;
                            s.mtfArray[s.mtfBase[lno]] = s.mtfArray[(s.mtfBase[lno - 1] + 16) - 1];
                        }

                        s.mtfBase[0]--;
                        s.mtfArray[s.mtfBase[0]] = uc;
                        // When list 0's front reaches index 0 there is no room below, so all 256
                        // entries are copied back to the top of the array in order and the list
                        // starts are reset.
                        if (s.mtfBase[0] == 0) {
                            int ik = 4095;
                            for (int ij = 15; ij >= 0; ij--) {
                                for (int kj = 15; kj >= 0; kj--) {
                                    s.mtfArray[ik] = s.mtfArray[s.mtfBase[ij] + kj];
                                    ik--;
                                }

                                s.mtfBase[ij] = ik + 1;
                            }

                        }
                    }
                    // tt gets the real byte value in its low 8 bits, and charCounts counts every
                    // byte for the inverse BWT.
                    s.charCounts[s.seqToUnseq[uc & 0xff] & 0xff]++;
                    HuffmanCodec.tt[nOut] = s.seqToUnseq[uc & 0xff] & 0xff;
                    nOut++;
                    if (groupPos == 0) {
                        groupNo++;
                        groupPos = 50;
                        byte gSel = s.selectors[groupNo];
                        selMinLen = s.minLens[gSel];
                        limit = s.limit[gSel];
                        perm = s.perm[gSel];
                        base = s.base[gSel];
                    }
                    groupPos--;
                    int zn_2 = selMinLen;
                    int zvec_2;
                    byte zj_2 = 0;
                    for (zvec_2 = readBits(zn_2, s); zvec_2 > limit[zn_2]; zvec_2 = zvec_2 << 1 | zj_2) {
                        zn_2++;
                        zj_2 = readBit(s);
                    }

                    nextSym = perm[zvec_2 - base[zn_2]];
                }
            } while (true);
            // After end of block, cumCounts[c] becomes the number of block bytes smaller than c,
            // the first tt slot for byte c in sorted order.
            s.runCount = 0;
            s.runByte = 0;
            s.cumCounts[0] = 0;
            for (int i = 1; i <= 256; i++)
                s.cumCounts[i] = s.charCounts[i - 1];

            for (int i = 1; i <= 256; i++)
                s.cumCounts[i] += s.cumCounts[i - 1];

            // Writes each position i into the upper bits of its byte's next sorted slot, keeping
            // that slot's own low byte. For block "ba", 'b' at 0 links slot 1 to 0 and 'a' at 1
            // links slot 0 to 1.
            for (int i = 0; i < nOut; i++) {
                byte ch = (byte) (HuffmanCodec.tt[i] & 0xff);
                HuffmanCodec.tt[s.cumCounts[ch & 0xff]] |= i << 8;
                s.cumCounts[ch & 0xff]++;
            }

            // The walk starts at origPtr. The first fetch fills curByte and counts as one used
            // entry, which makes nblockUsed 1 before unRle continues the chain.
            s.tPos = HuffmanCodec.tt[s.origPtr] >> 8;
            s.nblockUsed = 0;
            s.tPos = HuffmanCodec.tt[s.tPos];
            s.curByte = (byte) (s.tPos & 0xff);
            s.tPos >>= 8;
            s.nblockUsed++;
            s.blockSize = nOut;
            unRle(s);
            // A new block is read only if this one was fully written with no run pending;
            // otherwise the output filled and decoding stops.
            if (s.nblockUsed == s.blockSize + 1 && s.runCount == 0)
                readNextBlock = true;
            else
                readNextBlock = false;
        } while (true);
    }

    /**
     * Lists the used byte values in ascending order: inUse set for 'a' and 'z' gives seqToUnseq
     * {'a','z'} and nInUse 2.
     */
    private static final void buildSymbolMap(BZip2State s) {
        s.nInUse = 0;
        for (int i = 0; i < 256; i++)
            if (s.inUse[i]) {
                s.seqToUnseq[s.nInUse] = (byte) i;
                s.nInUse++;
            }

    }

    /**
     * Decodes src from offset into dst, writing at most length bytes, and returns the count
     * written. Holding the lock on state serializes callers, since they all share it and
     * HuffmanCodec.tt.
     */
    static final int decompress(byte dst[], int length, byte src[], int srcLength, int offset) {
        BZip2State s;
        synchronized (state) {
            s = state;
            s.input = src;
            s.inputPos = offset;
            s.output = dst;
            s.outIndex = 0;
            s.outLeft = length;
            s.bitCount = 0;
            s.bitBuffer = 0;
            s.bytesRead = 0;
            s.totalOut = 0;
            readBlock(s);
            // length minus the unused space is the number of bytes written.
            length -= s.outLeft;
            s.input = null;
            s.output = null;
        }
        return length;
    }

    private static final byte readBit(BZip2State s) {
        return (byte) readBits(1, s);
    }

    /**
     * The cast makes values above 127 negative, which is why callers mask with 0xff.
     */
    private static final byte readByte(BZip2State s) {
        return (byte) readBits(8, s);
    }

    /**
     * The one decoder state, whose monitor also serializes decompress.
     */
    private static BZip2State state = new BZip2State();

}
