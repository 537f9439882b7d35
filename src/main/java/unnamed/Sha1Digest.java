/*
 * Generates repeatable bytes from a seed using an inline SHA-1 compression. The seed is absorbed
 * into 64-byte blocks, and each 20-byte output block comes from writing a running 64-bit counter
 * into the message words and compressing again. workBuffer slots 0–79 hold the message schedule,
 * slot 81 the byte offset inside the current block, and 82–86 the five chaining words; blockBuffer
 * keeps a copy of the chaining words and room for a spare block. state is 0 before any seed, 1
 * once seeded and 2 after output has begun. The same seed and length always give the same bytes,
 * because nothing else feeds in.
 */
package unnamed;

/**
 * SHA-1 based pseudo-random generator that derives bytes from a seed.
 */
class Sha1Digest {
    /**
     * Shift and mask tables, indexed by the byte offset within a word (0–3), that nextBytes uses
     * to splice the counter and padding bit into a partly filled word.
     */
    private static final int[] byteShiftHigh = {0, 40, 48, 56};
    private static final int[] byteShiftLow = {0, 8, 16, 24};
    private static final int[] bitShiftLeft = {0, 24, 16, 8};
    /**
     * Entry k is the single bit just after k bytes of a word, i.e. 1 << (31 - 8k).
     */
    private static final int[] prefixMask = {Integer.MIN_VALUE, 8388608, 32768, 128};
    private static final int[] suffixMask = {-1, 16777215, 65535, 255};
    /**
     * Counter placed into each output block and incremented after every block, so successive
     * blocks differ.
     */
    private transient long bitCount;
    private transient int[] blockBuffer;
    private transient byte[] outBuffer;
    /**
     * Index of the next unused byte in outBuffer; 20 means empty.
     */
    private transient int outPos;
    private transient int state;

    private transient int[] workBuffer = new int[87];
    /**
     * Total seed bytes absorbed; nextBytes turns it into the length field.
     */
    private transient long byteCount;

    private Sha1Digest() {
        // The chaining words get their start values before any seed is absorbed.
        this.workBuffer[82] = 1732584193;
        this.workBuffer[83] = -271733879;
        this.workBuffer[84] = -1732584194;
        this.workBuffer[85] = 271733878;
        this.workBuffer[86] = -1009589776;
        this.byteCount = 0;
        this.blockBuffer = new int[37];
        this.outBuffer = new byte[20];
        this.outPos = this.outBuffer.length;
        this.bitCount = 0;
        this.state = 0;
    }

    /**
     * Expands the 16 message words in 0–15 into slots 16–79, runs four 20-round groups with their
     * own constants and mixing functions, and adds the result into the chaining words 82–86.
     */
    private static void transform(int[] work) {
        int word;
        int A = work[82];
        int B = work[83];
        int C = work[84];
        int D = work[85];
        int E = work[86];
        for (int i = 16; i < 80; i++) {
            work[i] = ((work[i - 3] ^ work[i - 8]) ^ work[i - 14]) ^ work[i - 16];
            work[i] = (work[i] << 1) | (work[i] >>> 31);
        }
        int t = 0;
        while (t < 20) {
            int temp = E + work[t] + 1518500249 + ((A << 5) | (A >>> 27)) + ((B & C) | (~B & D));
            E = D;
            D = C;
            word = (B << 30) | (B >>> 2);
            B = A;
            A = temp;
            t++;
            C = word;
        }
        int t2 = t;
        while (t2 < 40) {
            int temp2 = E + work[t2] + 1859775393 + ((A << 5) | (A >>> 27)) + ((B ^ C) ^ D);
            E = D;
            D = C;
            word = (B << 30) | (B >>> 2);
            B = A;
            A = temp2;
            t2++;
            C = word;
        }
        int t3 = t2;
        while (t3 < 60) {
            int temp3 = E + work[t3] + -1894007588 + ((A << 5) | (A >>> 27)) + ((B & C) | (B & D) | (C & D));
            E = D;
            D = C;
            word = (B << 30) | (B >>> 2);
            B = A;
            A = temp3;
            t3++;
            C = word;
        }
        for (int t4 = t3; t4 < 80; t4++) {
            int temp4 = E + work[t4] + -899497514 + ((A << 5) | (A >>> 27)) + ((B ^ C) ^ D);
            E = D;
            D = C;
            word = (B << 30) | (B >>> 2);
            B = A;
            A = temp4;
            C = word;
        }
        int A2 = work[82] + A;
        work[82] = A2;
        work[83] = work[83] + B;
        work[84] = work[84] + C;
        work[85] = work[85] + D;
        work[86] = work[86] + E;
    }

    /**
     * Packs data[ofs..last] big-endian into the words, starting at the byte offset held in w[81],
     * and compresses each time 16 words fill. For example, at offset 6 with 5 bytes: word 1 gets
     * two bytes, word 2 gets the other three left-aligned, and w[81] becomes 11.
     */
    private static void updateBlock(int[] w, byte[] data, int ofs, int last) {
        int oofs = w[81];
        int widx = oofs >> 2;
        int boff = oofs & 3;
        // The new offset is stored up front, modulo 64, because the branches below return early.
        w[81] = ((oofs + (last - ofs)) + 1) & 63;
        if (boff != 0) {
            while (ofs <= last && boff < 4) {
                w[widx] = w[widx] | ((data[ofs] & 255) << ((3 - boff) << 3));
                boff++;
                ofs++;
            }
            if (boff == 4) {
                widx++;
                if (widx == 16) {
                    transform(w);
                    widx = 0;
                }
            }
            if (ofs > last) {
                return;
            }
        }
        int nwords = (last - ofs) + 1;
        int nwords2 = nwords >> 2;
        for (int i = 0; i < nwords2; i++) {
            w[widx] = ((data[ofs] & 255) << 24) | ((data[ofs + 1] & 255) << 16) | ((data[ofs + 2] & 255) << 8) | (data[ofs + 3] & 255);
            ofs += 4;
            widx++;
            if (widx >= 16) {
                transform(w);
                widx = 0;
            }
        }
        // One to three leftover bytes go left-aligned into a fresh word; the next call ORs more
        // bytes into that word.
        int nwords3 = (last - ofs) + 1;
        if (nwords3 != 0) {
            int word = (data[ofs] & 255) << 24;
            if (nwords3 != 1) {
                word |= (data[ofs + 1] & 255) << 16;
                if (nwords3 != 2) {
                    word |= (data[ofs + 2] & 255) << 8;
                }
            }
            w[widx] = word;
        }
    }

    /**
     * Builds a new generator for each call, so output depends only on seed and length; a zero
     * length returns an empty array.
     */
    public static byte[] digest(byte[] seed, int length) {
        Sha1Digest sha1adapter = new Sha1Digest();
        sha1adapter.setSeed(seed);
        byte[] bytes = new byte[length];
        sha1adapter.nextBytes(bytes);
        return bytes;
    }

    private void update(byte[] data) {
        updateBlock(this.workBuffer, data, 0, data.length - 1);
        this.byteCount += (long) data.length;
    }

    private void setSeed(byte[] seed) {
        if (seed == null) {
            throw new NullPointerException("seed == null");
        }
        // After output has started, the saved chaining words are restored before more seed is
        // absorbed.
        if (this.state == 2) {
            System.arraycopy(this.blockBuffer, 0, this.workBuffer, 82, 5);
        }
        this.state = 1;
        if (seed.length != 0) {
            update(seed);
        }
    }

    /**
     * First hands out bytes left over in outBuffer, then makes 20-byte blocks until bytes is full;
     * surplus bytes from the last block remain for the next call. For example, 16 bytes from a
     * fresh seed makes one block, copies 16 bytes and leaves outPos at 16.
     */
    protected synchronized void nextBytes(byte[] bytes) {
        int nextOffset;
        int i;
        if (bytes == null) {
            throw new NullPointerException("bytes == null");
        }
        if (this.workBuffer[81] == 0) {
            nextOffset = 0;
        } else {
            nextOffset = (this.workBuffer[81] + 7) >> 2;
        }
        if (this.state == 0) {
            throw new IllegalStateException("No seed supplied!");
        }
        if (this.state == 1) {
            // On the first call after seeding, the chaining words are saved and the words past the
            // counter slots are cleared.
            System.arraycopy(this.workBuffer, 82, this.blockBuffer, 0, 5);
            for (int i3 = nextOffset + 3; i3 < 18; i3++) {
                this.workBuffer[i3] = 0;
            }
            // Length in bits includes the 64-bit counter: a 16-byte seed gives 16 × 8 + 64 = 192.
            long hashBits = (8 * this.byteCount) + 64;
            // From offset 48 on, the length no longer fits in this block, so it goes into the
            // spare block in blockBuffer.
            if (this.workBuffer[81] < 48) {
                this.workBuffer[14] = (int) (hashBits >>> 32);
                this.workBuffer[15] = (int) (-1 & hashBits);
            } else {
                this.blockBuffer[19] = (int) (hashBits >>> 32);
                this.blockBuffer[20] = (int) (-1 & hashBits);
            }
            // Any bytes left from before reseeding are discarded.
            this.outPos = this.outBuffer.length;
        }
        this.state = 2;
        if (bytes.length == 0) {
            return;
        }
        int nextOffset2 = 0;
        if (this.outBuffer.length - this.outPos < bytes.length - 0) {
            i = this.outBuffer.length - this.outPos;
        } else {
            i = bytes.length - 0;
        }
        int remainder = i;
        if (remainder > 0) {
            System.arraycopy(this.outBuffer, this.outPos, bytes, 0, remainder);
            this.outPos += remainder;
            nextOffset2 += remainder;
        }
        if (nextOffset2 >= bytes.length) {
            return;
        }
        do {
            // When the offset is word-aligned the counter and padding bit fill whole words;
            // otherwise they are shifted to follow the bytes already in the word.
            int boff = this.workBuffer[81] & 3;
            if (boff == 0) {
                this.workBuffer[nextOffset] = (int) (this.bitCount >>> 32);
                this.workBuffer[nextOffset + 1] = (int) (-1 & this.bitCount);
                this.workBuffer[nextOffset + 2] = prefixMask[0];
            } else {
                this.workBuffer[nextOffset] = this.workBuffer[nextOffset] | ((int) ((this.bitCount >>> byteShiftHigh[boff]) & ((long) suffixMask[boff])));
                this.workBuffer[nextOffset + 1] = (int) ((this.bitCount >>> byteShiftLow[boff]) & -1);
                this.workBuffer[nextOffset + 2] = (int) ((this.bitCount << bitShiftLeft[boff]) | ((long) prefixMask[boff]));
            }
            // Past offset 48 a second block is needed: it is compressed from the spare copy, and
            // afterwards the first block's words are put back.
            if (this.workBuffer[81] > 48) {
                this.blockBuffer[5] = this.workBuffer[16];
                this.blockBuffer[6] = this.workBuffer[17];
            }
            transform(this.workBuffer);
            if (this.workBuffer[81] > 48) {
                System.arraycopy(this.workBuffer, 0, this.blockBuffer, 21, 16);
                System.arraycopy(this.blockBuffer, 5, this.workBuffer, 0, 16);
                transform(this.workBuffer);
                System.arraycopy(this.blockBuffer, 21, this.workBuffer, 0, 16);
            }
            this.bitCount++;
            int pos = 0;
            for (int k = 0; k < 5; k++) {
                int word = this.workBuffer[k + 82];
                this.outBuffer[pos] = (byte) (word >>> 24);
                this.outBuffer[pos + 1] = (byte) (word >>> 16);
                this.outBuffer[pos + 2] = (byte) (word >>> 8);
                this.outBuffer[pos + 3] = (byte) word;
                pos += 4;
            }
            this.outPos = 0;
            // Each block yields at most 20 bytes, so the loop runs once per 20 bytes still needed.
            if (this.outBuffer.length < bytes.length - nextOffset2) {
                i = this.outBuffer.length;
            } else {
                i = bytes.length - nextOffset2;
            }
            int remainder2 = i;
            if (remainder2 > 0) {
                System.arraycopy(this.outBuffer, 0, bytes, nextOffset2, remainder2);
                nextOffset2 += remainder2;
                this.outPos += remainder2;
            }
        } while (nextOffset2 < bytes.length);
    }
}
