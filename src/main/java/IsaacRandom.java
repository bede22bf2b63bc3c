/**
 * Implements the ISAAC pseudo-random generator. The constructor copies the seed into output and
 * calls mixState, which scrambles eight golden-ratio words, folds the seed and then its own
 * results into seedState, produces the first batch with regenerate and sets cursor to 256.
 * nextValue hands out output from index 255 down to 0 and calls regenerate for a new batch of 256
 * when it runs out. accumulator, carry and counter carry over between batches, and output holds
 * the seed only until mixState's regenerate call overwrites it. pauseThread and nextPowerOfTwo are
 * separate static helpers.
 */
final class IsaacRandom {
    /**
     * Seed words during construction, then each batch of 256 results, read back to front by
     * nextValue.
     */
    private int[] output;
    /**
     * The 256-word internal state that regenerate both reads and rewrites.
     */
    private int[] seedState;
    /**
     * Position of the last result handed out; nextValue decrements it before reading and refills
     * when it was already 0.
     */
    private int cursor;
    /**
     * Running word that regenerate shifts, xors and adds into on every step.
     */
    private int accumulator;
    /**
     * The latest result, fed into the next step; each regenerate call first adds counter to it.
     */
    private int carry;
    /**
     * Counts regenerate calls; its pre-incremented value goes into carry.
     */
    private int counter;
    /**
     * Holds one prompt string; pauseThread clears it to null when given a check of 2 or less.
     */
    static String[] stakePrompts;
    /**
     * Call counters raised by mixState, regenerate, nextValue, nextPowerOfTwo and pauseThread in
     * that order.
     */
    static int mixCount;
    static int refillCount;
    static int nextCount;
    static int bitCount;
    static int sleepCount;

    /**
     * Sleeps the current thread for sleepTime milliseconds. An interruption ends the sleep early
     * and is swallowed, and then stakePrompts is left alone; sleepCount rises either way. A
     * negative sleepTime makes Thread.sleep throw IllegalArgumentException, which is wrapped and
     * rethrown.
     */
    static final void pauseThread(int check, long sleepTime) {
        try {
            try {
                Thread.sleep(sleepTime);
                if (check <= 2) {
                    stakePrompts = null;
                }
            } catch (InterruptedException interruptedexception) {
            }
            sleepCount++;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.D(")).append(check).append(',').append(sleepTime).append(')').toString());
        }
    }

    /**
     * After construction cursor is 256, so the first call returns output[255] and the 256th
     * returns output[0]; the next call regenerates and starts again at 255. A true flag first sets
     * accumulator to 4, which changes every later batch.
     */
    final int nextValue(boolean flag) {
        try {
            if (flag) {
                accumulator = 4;
            }
            if (cursor-- == 0) {
                regenerate(3);
                cursor = 255;
            }
            nextCount++;
            return output[cursor];
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.B(")).append(flag).append(')').toString());
        }
    }

    /**
     * Key setup for the generator. A false flag sets carry to -88 before the passes; the
     * constructor passes true.
     */
    private final void mixState(boolean flag) {
        int clientFlag = client.flag;
        try {
            mixCount++;
            // golden ratio seeds
            int h = -1640531527;
            int g = -1640531527;
            int f = -1640531527;
            int e = -1640531527;
            int d = -1640531527;
            int c = -1640531527;
            int b = -1640531527;
            int a = -1640531527;
            int round = 0;
            // When client.flag is 0 these paired-flag loops behave as ordinary for loops;
            // otherwise the body runs once before the first bound test.
            boolean checkRound = clientFlag == 0;
            while (true) {
                if (checkRound) {
                    if (round >= 4) {
                        break;
                    }
                    checkRound = false;
                } else {
                    // Each word is xored with a shifted copy of the next, alternating left and
                    // right shifts of 11, 2, 8, 16, 10, 4, 8 and 9, and each result is added on
                    // into later words.
                    a ^= b << 11;
                    d += a;
                    b += c;
                    b ^= c >>> 2;
                    e += b;
                    c += d;
                    c ^= d << 8;
                    f += c;
                    d += e;
                    d ^= e >>> 16;
                    g += d;
                    e += f;
                    e ^= f << 10;
                    h += e;
                    f += g;
                    f ^= g >>> 4;
                    a += f;
                    g += h;
                    g ^= h << 8;
                    b += g;
                    h += a;
                    h ^= a >>> 9;
                    c += h;
                    a += b;
                    round++;
                    checkRound = true;
                }
            }
            if (!flag) {
                carry = -88;
            }
            // first pass mixes the seed into the state
            int index = 0;
            boolean checkIndex = clientFlag == 0;
            while (true) {
                if (checkIndex) {
                    if (index >= 256) {
                        break;
                    }
                    checkIndex = false;
                } else {
                    h += output[index + 7];
                    a += output[index];
                    f += output[index + 5];
                    b += output[index + 1];
                    c += output[index + 2];
                    d += output[index + 3];
                    g += output[index + 6];
                    e += output[index + 4];
                    a ^= b << 11;
                    d += a;
                    b += c;
                    b ^= c >>> 2;
                    e += b;
                    c += d;
                    c ^= d << 8;
                    f += c;
                    d += e;
                    d ^= e >>> 16;
                    g += d;
                    e += f;
                    e ^= f << 10;
                    h += e;
                    f += g;
                    f ^= g >>> 4;
                    a += f;
                    g += h;
                    g ^= h << 8;
                    b += g;
                    h += a;
                    h ^= a >>> 9;
                    a += b;
                    c += h;
                    seedState[index] = a;
                    seedState[index + 1] = b;
                    seedState[index + 2] = c;
                    seedState[index + 3] = d;
                    seedState[index + 4] = e;
                    seedState[index + 5] = f;
                    seedState[index + 6] = g;
                    seedState[index + 7] = h;
                    index += 8;
                    checkIndex = true;
                }
            }
            // second pass mixes the state with itself
            index = 0;
            checkIndex = clientFlag == 0;
            while (true) {
                if (checkIndex) {
                    if (index >= 256) {
                        // The state is complete, so the first batch is produced and cursor is set
                        // to 256 so nextValue begins at output[255].
                        regenerate(3);
                        cursor = 256;
                        return;
                    }
                    checkIndex = false;
                } else {
                    e += seedState[index + 4];
                    b += seedState[index + 1];
                    d += seedState[index + 3];
                    h += seedState[index + 7];
                    f += seedState[index + 5];
                    a += seedState[index];
                    c += seedState[index + 2];
                    g += seedState[index + 6];
                    a ^= b << 11;
                    d += a;
                    b += c;
                    b ^= c >>> 2;
                    e += b;
                    c += d;
                    c ^= d << 8;
                    f += c;
                    d += e;
                    d ^= e >>> 16;
                    g += d;
                    e += f;
                    e ^= f << 10;
                    h += e;
                    f += g;
                    f ^= g >>> 4;
                    a += f;
                    g += h;
                    g ^= h << 8;
                    b += g;
                    h += a;
                    h ^= a >>> 9;
                    a += b;
                    c += h;
                    seedState[index] = a;
                    seedState[index + 1] = b;
                    seedState[index + 2] = c;
                    seedState[index + 3] = d;
                    seedState[index + 4] = e;
                    seedState[index + 5] = f;
                    seedState[index + 6] = g;
                    seedState[index + 7] = h;
                    index += 8;
                    checkIndex = true;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.C(")).append(flag).append(')').toString());
        }
    }

    /**
     * Rounds value up to a power of two by copying its top set bit into every lower bit. Java keeps
     * the low five bits of a shift count, so the shifts are 1, 2, 4, 8 and 16. For example, 100
     * gives 128, 128 stays 128 and 0 gives 0. Above 2^30 the result overflows to
     * Integer.MIN_VALUE. Any magic other than 1115148808 returns 52.
     */
    static final int nextPowerOfTwo(int magic, int value) {
        try {
            bitCount++;
            // Subtracting 1 first keeps an exact power of two from doubling: 128 becomes 127,
            // whose bits are already filled, and the increment brings it back to 128.
            value--;
            if (1115148808 != magic) {
                return 52;
            }
            value |= value >>> 2126652385;
            value |= value >>> 1070132994;
            value |= value >>> -769164284;
            value |= value >>> 1115148808;
            value |= value >>> -1171357616;
            value++;
            return value;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.A(")).append(magic).append(',').append(value).append(')').toString());
        }
    }

    /**
     * Fills output with the next 256 results. counter rises once per call and is added to carry
     * first, so the batches differ even from a repeating state. Only check == 3 produces results;
     * other values just advance counter and carry.
     */
    private final void regenerate(int check) {
        int flag = client.flag;
        try {
            refillCount++;
            carry += ++counter;
            if (check != 3) {
                return;
            }
            int index = 0;
            boolean checkIndex = flag == 0;
            while (true) {
                if (checkIndex) {
                    if (index >= 256) {
                        return;
                    }
                    checkIndex = false;
                } else {
                    int previous = seedState[index];
                    // The shift applied to accumulator cycles with index & 3: left 13, right 6,
                    // left 2, right 16.
                    int mode = index & 3;
                    shift: {
                        if (mode == 0) {
                            accumulator ^= accumulator << 13;
                            // When client.flag is not 0 the later tests still fail because mode
                            // does not change, so exactly one shift runs either way.
                            if (flag == 0) {
                                break shift;
                            }
                        }
                        if (mode == 1) {
                            accumulator ^= accumulator >>> 6;
                            if (flag == 0) {
                                break shift;
                            }
                        }
                        if (mode == 2) {
                            accumulator ^= accumulator << 2;
                            if (flag == 0) {
                                break shift;
                            }
                        }
                        if (mode == 3) {
                            accumulator ^= accumulator >>> 16;
                        }
                    }
                    // Adds the state word half the array away, wrapping at 256.
                    accumulator += seedState[index + 128 & 0xff];
                    int value;
                    // (previous & 1020) >> 2 is bits 2-9 of the old word, an index from 0 to 255;
                    // previous 1020 gives 255.
                    seedState[index] = value = accumulator + seedState[BitUtils.bitwiseAnd(previous, 1020) >> 2] + carry;
                    // Bits 10-17 of the new word pick the state word for the result, which also
                    // becomes carry for the next step.
                    output[index] = carry = previous + seedState[BitUtils.bitwiseAnd(255, value >> 8 >> 2)];
                    index++;
                    checkIndex = true;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.E(")).append(check).append(')').toString());
        }
    }

    /**
     * Copies up to 256 seed words into output, leaves the rest zero, then runs the key setup. A
     * longer seed throws ArrayIndexOutOfBoundsException and a null seed throws
     * NullPointerException; both are rethrown through ExceptionWrapper.wrap.
     */
    IsaacRandom(int[] seed) {
        int flag = client.flag;
        try {
            this.output = new int[256];
            this.seedState = new int[256];
            int i = 0;
            boolean checkIndex = flag == 0;
            while (true) {
                if (checkIndex) {
                    if (seed.length <= i) {
                        mixState(true);
                        return;
                    }
                    checkIndex = false;
                } else {
                    output[i] = seed[i];
                    i++;
                    checkIndex = true;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer("jb.<init>(")).append(seed != null ? "{...}" : "null").append(')').toString());
        }
    }

    static {
        stakePrompts = (new String[] { "Enter number of items to stake and press enter" });
        refillCount = 0;
        mixCount = 0;
        bitCount = 0;
        sleepCount = 0;
        nextCount = 0;
    }
}
