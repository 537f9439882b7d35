/*
 * Expands a byte seed into any number of repeatable bytes using the SHA-1 compression function.
 * generateBytes makes a fresh instance and calls setSeed, which packs the seed into a 64-byte
 * block held as sixteen big-endian words. It then calls fillBytes, which appends a block counter,
 * padding and length, compresses the block, and emits the five chaining words as 20 bytes per
 * counter value. The int array state holds the message schedule in 0..79, the byte offset within
 * the block in 81 and the chaining words in 82..86. words holds saved chaining words and scratch
 * copies for a second block.
 */
package unnamed;

// SHA-1 based pseudo random generator; produces the same bytes for the same seed.
class Sha1Prng2 {
    /**
     * Indexed by how many bytes of a word are already used (0..3); each entry is the single bit
     * just after those bytes, and index 0 is the top bit.
     */
    private static final int[] padBits = {Integer.MIN_VALUE, 8388608, 32768, 128};
    private static final int[] shiftLong = {0, 40, 48, 56};
    private static final int[] shiftInt = {0, 8, 16, 24};
    private static final int[] shiftIntReverse = {0, 24, 16, 8};
    /**
     * Masks that keep the low 32, 24, 16 and 8 bits, matched to the same index.
     */
    private static final int[] lowMasks = {-1, 16777215, 65535, 255};
    private transient int[] state;
    private transient long byteCount;
    private transient int[] words;
    private transient byte[] buffer;
    /**
     * Next unread index in buffer; 20 means the buffer is spent and the next request computes a
     * new block.
     */
    private transient int bufferPos;
    /**
     * Despite its name, this goes up once per output block and is mixed in as a 64-bit counter, so
     * successive blocks differ.
     */
    private transient long bitCount;
    /**
     * 0 before seeding, 1 after setSeed, and 2 once output has started.
     */
    private transient int phase;

    private Sha1Prng2() {
        this.state = new int[87];
        this.state[82] = 1732584193;
        this.state[83] = -271733879;
        this.state[84] = -1732584194;
        this.state[85] = 271733878;
        this.state[86] = -1009589776;
        this.byteCount = 0;
        this.words = new int[37];
        this.buffer = new byte[20];
        this.bufferPos = 20;
        this.bitCount = 0;
        this.phase = 0;
    }

    /**
     * Expands state[0..15] into the 80-word schedule, overwriting 16..79. It then runs four stages
     * of 20 rounds that differ only in their boolean mix and added constant, and adds the result
     * into the chaining words. Words 0..15 are left unchanged, and fillBytes relies on that when
     * it reuses them for the next counter.
     */
    private static void processBlock(int[] state) {
        int A = state[82];
        int B = state[83];
        int C = state[84];
        int D = state[85];
        int E = state[86];
        for (int I = 16; I < 80; ++I) {
            int temp = state[I - 3] ^ state[I - 8] ^ state[I - 14] ^ state[I - 16];
            state[I] = temp >>> 31 | temp << 1;
        }
        int I = 0;
        while (I < 20) {
            int temp = A << 5 | A >>> 27;
            temp = temp + (B & C | ~B & D) + E + state[I] + 1518500249;
            E = D;
            D = C;
            C = B >>> 2 | B << 30;
            B = A;
            A = temp;
            ++I;
        }
        while (I < 40) {
            int temp = A << 5 | A >>> 27;
            temp = temp + (B ^ C ^ D) + E + state[I] + 1859775393;
            E = D;
            D = C;
            C = B >>> 2 | B << 30;
            B = A;
            A = temp;
            ++I;
        }
        while (I < 60) {
            int temp = A << 5 | A >>> 27;
            temp = temp + (B & C | B & D | C & D) + E + state[I] - 1894007588;
            E = D;
            D = C;
            C = B >>> 2 | B << 30;
            B = A;
            A = temp;
            ++I;
        }
        while (I < 80) {
            int temp = A << 5 | A >>> 27;
            temp = temp + (B ^ C ^ D) + E + state[I] - 899497514;
            E = D;
            D = C;
            C = B >>> 2 | B << 30;
            B = A;
            A = temp;
            ++I;
        }
        state[82] += A;
        state[83] += B;
        state[84] += C;
        state[85] += D;
        state[86] += E;
    }

    private static void absorb(int[] state, byte[] in, int inOff, int inLen) {
        // inLen is the index of the last byte, inclusive. From offset 0, a 16-byte seed (0..15)
        // sets state[81] to 16, fills state[0..3] with four whole words and leaves no tail.
        int bufferOffset = state[81];
        int index = bufferOffset >> 2;
        int rem = bufferOffset & 3;
        state[81] = (bufferOffset + inLen - inOff + 1) & 63;
        // Finishes a partly filled word first, placing each byte below the bytes already in it.
        if (rem != 0) {
            while (inOff <= inLen && rem < 4) {
                state[index] |= (in[inOff] & 255) << ((3 - rem) << 3);
                ++rem;
                ++inOff;
            }
            // A sixteenth full word completes the block, which is compressed before the index
            // wraps to 0.
            if (rem == 4 && ++index == 16) {
                processBlock(state);
                index = 0;
            }
            if (inOff > inLen) {
                return;
            }
        }
        int N = (inLen - inOff + 1) >> 2;
        for (int I = 0; I < N; ++I) {
            state[index] = (in[inOff] & 255) << 24 | (in[inOff + 1] & 255) << 16 | (in[inOff + 2] & 255) << 8
                    | in[inOff + 3] & 255;
            inOff += 4;
            if (++index >= 16) {
                processBlock(state);
                index = 0;
            }
        }
        // One to three leftover bytes go into the high end of the next word, and the rest of that
        // word is zero.
        rem = inLen - inOff + 1;
        if (rem != 0) {
            int bits = (in[inOff] & 255) << 24;
            if (rem != 1) {
                bits |= (in[inOff + 1] & 255) << 16;
                if (rem != 2) {
                    bits |= (in[inOff + 2] & 255) << 8;
                }
            }
            state[index] = bits;
        }
    }

    public static byte[] generateBytes(byte[] seed, int length) {
        Sha1Prng2 prng = new Sha1Prng2();
        prng.setSeed(seed);
        byte[] out = new byte[length];
        prng.fillBytes(out);
        return out;
    }

    private void updateBytes(byte[] seed) {
        // Subtracting one matches absorb's inclusive end index; byteCount later feeds the length
        // field.
        absorb(this.state, seed, 0, seed.length - 1);
        this.byteCount += seed.length;
    }

    private void setSeed(byte[] seed) {
        if (seed == null) {
            throw new NullPointerException("seed == null");
        } else {
            // Once output has begun, the chaining words have moved on, so the ones saved when
            // output started are restored before more seed is absorbed.
            if (this.phase == 2) {
                System.arraycopy(this.words, 0, this.state, 82, 5);
            }
            this.phase = 1;
            // An empty seed still moves to phase 1 without absorbing anything.
            if (seed.length != 0) {
                this.updateBytes(seed);
            }
        }
    }

    protected synchronized void fillBytes(byte[] result) {
        if (result == null) {
            throw new NullPointerException("bytes == null");
        } else {
            // n is (offset + 7) >> 2, or 0 for an empty block: offset 16 gives 5 and offset 5
            // gives 3.
            int n = this.state[81] == 0 ? 0 : (this.state[81] + 7 >> 2);
            if (this.phase == 0) {
                throw new IllegalStateException("No seed supplied!");
            } else {
                // On the first request after seeding, this saves the chaining words for setSeed
                // and clears words n+3..17. It then stores the total length in the last two words
                // of the block, or in the second-block scratch copy when the offset is 48 or more.
                if (this.phase == 1) {
                    System.arraycopy(this.state, 82, this.words, 0, 5);
                    for (int i = n + 3; i < 18; ++i) {
                        this.state[i] = 0;
                    }
                    // Counts the seed bits plus the 64-bit counter: a 16-byte seed gives 16*8 + 64
                    // = 192.
                    long t = (this.byteCount << 3) + 64L;
                    if (this.state[81] < 48) {
                        this.state[14] = (int) (t >>> 32);
                        this.state[15] = (int) (t & -1L);
                    } else {
                        this.words[19] = (int) (t >>> 32);
                        this.words[20] = (int) (t & -1L);
                    }
                    this.bufferPos = 20;
                }
                this.phase = 2;
                if (result.length == 0) {
                    return;
                }
                // Bytes left in buffer from an earlier request are handed out first.
                int bytesLen = 20 - this.bufferPos < result.length - 0
                        ? 20 - this.bufferPos : result.length - 0;
                int start = 0;
                if (bytesLen > 0) {
                    System.arraycopy(this.buffer, this.bufferPos, result, start, bytesLen);
                    this.bufferPos += bytesLen;
                    start += bytesLen;
                }
                if (start < result.length) {
                    // On a word boundary, the counter fills two whole words and the pad bit starts
                    // the third. Otherwise the counter is split across the partial word and the
                    // next two, shifted to sit right after the seed bytes, with the pad bit
                    // following it.
                    int shift = this.state[81] & 3;
                    do {
                        if (shift == 0) {
                            this.state[n] = (int) (this.bitCount >>> 32);
                            this.state[n + 1] = (int) (this.bitCount & -1L);
                            this.state[n + 2] = padBits[0];
                        } else {
                            this.state[n] |= (int) ((this.bitCount >>> shiftLong[shift]) & lowMasks[shift]);
                            this.state[n + 1] = (int) ((this.bitCount >>> shiftInt[shift]) & -1L);
                            this.state[n + 2] = (int) ((this.bitCount << shiftIntReverse[shift]) | padBits[shift]);
                        }
                        // Above 48, the tail spills past word 15, so words 16 and 17 start a
                        // second block built in words[5..20], where the length was stored. The
                        // seed words are stashed in words[21..36] and restored afterwards, so the
                        // next counter value starts from the same message.
                        if (this.state[81] > 48) {
                            this.words[5] = this.state[16];
                            this.words[6] = this.state[17];
                        }
                        processBlock(this.state);
                        if (this.state[81] > 48) {
                            System.arraycopy(this.state, 0, this.words, 21, 16);
                            System.arraycopy(this.words, 5, this.state, 0, 16);
                            processBlock(this.state);
                            System.arraycopy(this.words, 21, this.state, 0, 16);
                        }
                        // The chaining words are never reset, so each block also depends on every
                        // earlier block.
                        ++this.bitCount;
                        int bufIndex = 0;
                        for (int i = 0; i < 5; ++i) {
                            int value = this.state[i + 82];
                            this.buffer[bufIndex] = (byte) (value >>> 24);
                            this.buffer[bufIndex + 1] = (byte) (value >>> 16);
                            this.buffer[bufIndex + 2] = (byte) (value >>> 8);
                            this.buffer[bufIndex + 3] = (byte) value;
                            bufIndex += 4;
                        }
                        this.bufferPos = 0;
                        // A 16-byte request takes 16 of the first 20 bytes and leaves bufferPos at
                        // 16.
                        bytesLen = 20 < result.length - start ? 20 : result.length - start;
                        if (bytesLen > 0) {
                            System.arraycopy(this.buffer, 0, result, start, bytesLen);
                            start += bytesLen;
                            this.bufferPos += bytesLen;
                        }
                    } while (start < result.length);

                }
            }
        }
    }
}
