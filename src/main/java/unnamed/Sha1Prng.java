/*
 * Produces a deterministic byte stream from a seed with a hand-written SHA-1 compression over one
 * int array. generate creates an instance, feeds the seed through setSeed and drains the requested
 * bytes through fillBytes, which throws unless a seed was set first. The workspace holds the
 * pending block, schedule, byte count and hash state. savedState keeps the pre-padding hash state,
 * a possible second padded block and a parking area. outBuffer caches the last 20-byte output so a
 * later fillBytes continues from its unused bytes.
 */
package unnamed;

/**
 * SHA-1 based pseudo-random byte generator: the seed is hashed once, then every
 * output block hashes the seed state together with a running counter.
 */
class Sha1Prng {

    /**
     * These tables are indexed by the seed's byte count mod 4 and let the 64-bit counter and
     * padding bit start right after a seed that ends mid-word.
     */
    private static final int[] BYTE_SHIFTS = {0, 8, 16, 24};
    private static final int[] HIGH_SHIFTS = {0, 40, 48, 56};
    private static final int[] KEEP_MASKS = {-1, 16777215, 65535, 255};
    private static final int[] PAD_BITS = {Integer.MIN_VALUE, 8388608, 32768, 128};
    private static final int[] REVERSE_BYTE_SHIFTS = {0, 24, 16, 8};
    private transient long counter;
    private transient byte[] outBuffer;
    private transient int outOffset;
    /**
     * 0 before any seed, 1 after setSeed, 2 once bytes have been drawn; padding happens only on
     * the step from 1 to 2.
     */
    private transient int phase;
    private transient int[] savedState;
    private transient long totalBytes;
    // 0..79: message schedule, 81: byte count in the current block, 82..86: hash state
    private transient int[] workspace;

    /**
     * rounds is the output length in bytes; e.g. 32 takes all 20 bytes of the first block and 12
     * of the second.
     */
    public static byte[] generate(byte[] seed, int rounds) {
        Sha1Prng prng = new Sha1Prng();
        prng.setSeed(seed);
        byte[] output = new byte[rounds];
        prng.fillBytes(output);
        return output;
    }

    private Sha1Prng() {
        this.workspace = new int[87];
        this.workspace[82] = 1732584193;
        this.workspace[83] = -271733879;
        this.workspace[84] = -1732584194;
        this.workspace[85] = 271733878;
        this.workspace[86] = -1009589776;
        this.totalBytes = 0;
        this.savedState = new int[37];
        this.outBuffer = new byte[20];
        // An offset of 20 marks outBuffer as used up, so the first request computes a fresh block.
        this.outOffset = 20;
        this.counter = 0;
        this.phase = 0;
    }

    private void updateDigest(byte[] x) {
        updateBlock(this.workspace, x, 0, x.length - 1);
        this.totalBytes += (long) x.length;
    }

    private void setSeed(byte[] x) {
        if (x == null) {
            throw new NullPointerException("seed == null");
        }
        // Reseeding after output restores the unpadded hash state, so the new seed extends the
        // earlier seed's digest.
        if (this.phase == 2) {
            System.arraycopy(this.savedState, 0, this.workspace, 82, 5);
        }
        this.phase = 1;
        // An empty seed still moves phase to 1, so fillBytes accepts it.
        if (x.length != 0) {
            updateDigest(x);
        }
    }

    protected synchronized void fillBytes(byte[] x) {
        int wx;
        int startOffset;
        if (x == null) {
            throw new NullPointerException("bytes == null");
        }
        int todo;
        int startBit;
        if (this.workspace[81] == 0) {
            wx = 0;
        } else {
            // wx is the word where the counter goes; for a 20-byte seed it is (20 + 7) >> 2 = 6.
            wx = this.workspace[81] + 7 >> 2;
        }
        if (this.phase == 0) {
            throw new IllegalStateException("No seed supplied!");
        }
        if (this.phase == 1) {
            // Padding runs once: the unpadded state is saved, words from wx+3 to 17 are cleared,
            // and the bit length is seed bits plus 64 counter bits, e.g. 20 bytes give 160 + 64 =
            // 224.
            System.arraycopy(this.workspace, 82, this.savedState, 0, 5);
            for (startOffset = wx + 3; startOffset < 18; startOffset++) {
                this.workspace[startOffset] = 0;
            }
            long totalBits = (this.totalBytes << 3) + 64;
            // Below 48 bytes the length fits in words 14 and 15 of this block; otherwise it is
            // stored in savedState[19] and [20], the end of a second block held in
            // savedState[5..20].
            if (this.workspace[81] < 48) {
                this.workspace[14] = (int) (totalBits >>> 32);
                this.workspace[15] = (int) (totalBits & -1);
            } else {
                this.savedState[19] = (int) (totalBits >>> 32);
                this.savedState[20] = (int) (totalBits & -1);
            }
            this.outOffset = 20;
        }
        this.phase = 2;
        if (x.length == 0) {
            return;
        }
        int count = 0;
        if (20 - this.outOffset < x.length - 0) {
            todo = 20 - this.outOffset;
        } else {
            todo = x.length - 0;
        }
        if (todo > 0) {
            System.arraycopy(this.outBuffer, this.outOffset, x, 0, todo);
            this.outOffset += todo;
            count = 0 + todo;
        }
        if (count >= x.length) {
            return;
        }
        startBit = this.workspace[81] & 3;
        while (true) {
            if (startBit == 0) {
                this.workspace[wx] = (int) (this.counter >>> 32);
                this.workspace[wx + 1] = (int) (this.counter & -1);
                this.workspace[wx + 2] = PAD_BITS[0];
            } else {
                this.workspace[wx] = this.workspace[wx] | ((int) (this.counter >>> HIGH_SHIFTS[startBit] & ((long) KEEP_MASKS[startBit])));
                this.workspace[wx + 1] = (int) ((this.counter >>> BYTE_SHIFTS[startBit]) & -1);
                this.workspace[wx + 2] = (int) ((this.counter << REVERSE_BYTE_SHIFTS[startBit]) | ((long) PAD_BITS[startBit]));
            }
            // Words 16 and 17 hold counter and padding spilling into the second block, and
            // transform overwrites them with the schedule, so they are copied out first.
            if (this.workspace[81] > 48) {
                this.savedState[5] = this.workspace[16];
                this.savedState[6] = this.workspace[17];
            }
            transform(this.workspace);
            // The second block is hashed while the first block's words are parked in
            // savedState[21..36] and put back, so the next counter reuses the same seed block.
            if (this.workspace[81] > 48) {
                System.arraycopy(this.workspace, 0, this.savedState, 21, 16);
                System.arraycopy(this.savedState, 5, this.workspace, 0, 16);
                transform(this.workspace);
                System.arraycopy(this.savedState, 21, this.workspace, 0, 16);
            }
            // The hash state is never reset, so each block depends on every earlier block as well
            // as on its own counter.
            this.counter++;
            int outIndex = 0;
            for (int i = 0; i < 5; i++) {
                int word = this.workspace[i + 82];
                this.outBuffer[outIndex] = (byte) (word >>> 24);
                this.outBuffer[outIndex + 1] = (byte) (word >>> 16);
                this.outBuffer[outIndex + 2] = (byte) (word >>> 8);
                this.outBuffer[outIndex + 3] = (byte) word;
                outIndex += 4;
            }
            // outOffset counts the bytes of this block already handed out, leaving the rest for
            // the next call.
            this.outOffset = 0;
            if (20 < x.length - count) {
                todo = 20;
            } else {
                todo = x.length - count;
            }
            if (todo > 0) {
                System.arraycopy(this.outBuffer, 0, x, count, todo);
                count += todo;
                this.outOffset += todo;
            }
            if (count >= x.length) {
                return;
            }
        }
    }

    /**
     * Expands words 0..15 into an 80-word schedule by XOR and rotate-left by one, runs four groups
     * of 20 rounds (choose, parity, majority, parity) and adds the result into state words 82..86.
     */
    private static void transform(int[] x) {
        int a = x[82];
        int b = x[83];
        int c = x[84];
        int d = x[85];
        int e = x[86];
        for (int j = 16; j < 80; j++) {
            int t = ((x[j - 3] ^ x[j - 8]) ^ x[j - 14]) ^ x[j - 16];
            x[j] = (t << 1) | (t >>> 31);
        }
        int round = 0;
        while (round < 20) {
            int temp = ((((a << 5) | (a >>> 27)) + ((b & c) | (~b & d))) + x[round]) + e;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            round++;
            b = a;
            a = temp + 1518500249;
        }
        while (round < 40) {
            int temp2 = ((((a << 5) | (a >>> 27)) + (b ^ (c ^ d))) + x[round]) + e;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            round++;
            b = a;
            a = temp2 + 1859775393;
        }
        while (round < 60) {
            int temp3 = ((((a << 5) | (a >>> 27)) + ((((b & c) | (b & d)) | (c & d)))) + x[round]) + e;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            round++;
            b = a;
            a = temp3 - 1894007588;
        }
        while (round < 80) {
            int temp4 = ((((a << 5) | (a >>> 27)) + (b ^ (c ^ d))) + x[round]) + e;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            round++;
            b = a;
            a = temp4 - 899497514;
        }
        x[82] = x[82] + a;
        x[83] = x[83] + b;
        x[84] = x[84] + c;
        x[85] = x[85] + d;
        x[86] = x[86] + e;
    }

    private static void updateBlock(int[] x, byte[] input, int start, int end) {
        // wi and wb come from the old count before word 81 is advanced mod 64; e.g. count 2 plus 5
        // bytes gives 7, with 2 bytes finishing word 0 and 3 landing in word 1.
        int wi = x[81] >> 2;
        int wb = x[81] & 3;
        x[81] = (((x[81] + end) - start) + 1) & 63;
        int offset = start;
        // The partial word is completed with OR, which relies on its low bytes being zero, as the
        // tail writes below leave them.
        if (wb != 0) {
            int wb2 = wb;
            while (offset <= end && wb2 < 4) {
                x[wi] = x[wi] | ((input[offset] & 255) << ((3 - wb2) << 3));
                wb2++;
                offset++;
            }
            if (wb2 == 4) {
                wi++;
                if (wi == 16) {
                    transform(x);
                    wi = 0;
                }
            }
            if (offset > end) {
                return;
            }
        }
        int count = (end - offset) + 1;
        int wi2 = wi;
        // Whole words are packed big-endian, and each time 16 words fill the block is hashed and
        // restarts at word 0.
        for (int i = 0; i < count >> 2; i++) {
            x[wi2] = ((((input[offset] & 255) << 24) | ((input[offset + 1] & 255) << 16)) | ((input[offset + 2] & 255) << 8)) | (input[offset + 3] & 255);
            offset += 4;
            wi2++;
            if (wi2 >= 16) {
                transform(x);
                wi2 = 0;
            }
        }
        count = (end - offset) + 1;
        // The last 1 to 3 bytes are assigned into the high end of the next word, clearing its
        // remaining bits.
        switch (count) {
            case 0:
                return;
            case 1:
                x[wi2] = (input[offset] & 255) << 24;
                return;
            default:
                int t = ((input[offset] & 255) << 24) | ((input[offset + 1] & 255) << 16);
                if (count == 2) {
                    x[wi2] = t;
                    return;
                } else {
                    x[wi2] = t | ((input[offset + 2] & 255) << 8);
                    return;
                }
        }
    }
}
