/*
 * Expands a seed into a deterministic byte sequence with the SHA-1 compression function.
 * generateSeededBytes makes a fresh instance, setSeed feeds the seed into the digest state through
 * update, and fillBytes pads that state once, then hashes it with a running 64-bit counter and
 * copies out 20 bytes per counter value. The digest array holds all hash state: words 0–15 are the
 * current 64-byte block, 16–79 the expanded schedule, 81 the byte offset within the block and
 * 82–86 the five chaining words. seedCode marks the phase: 0 unseeded, 1 seeded, 2 output started.
 */
package com.mitara.notes.utils;

class Sha1PrngRandom {
    private static final int[] byteOffsets = new int[]{0, 8, 16, 24};
    /**
     * Holds the latest 20 output bytes; index is the next unread position, and 20 means the buffer
     * is empty.
     */
    private transient byte[] bytes;
    private transient long counter;
    private transient int[] digest;
    private transient int index;
    private transient long lengthInBits;
    private transient int seedCode;
    /**
     * Scratch space: 0–4 save the chaining words from before padding, 5–20 form an overflow block
     * for the counter and length, and 21–36 keep a copy of block words 0–15.
     */
    private transient int[] words;
    private static final int[] wordOffsets = new int[]{0, 40, 48, 56};
    private static final int[] tailOffsets = new int[]{0, 24, 16, 8};
    /**
     * These tables are indexed by the seed byte offset mod 4. masks keep the low 4, 3, 2 or 1
     * bytes of a word, each endFlags entry sets the top bit of one byte position, and the offset
     * tables shift the counter to line up with those positions.
     */
    private static final int[] masks = new int[]{-1, 16777215, 65535, 255};
    private static final int[] endFlags = new int[]{Integer.MIN_VALUE, 8388608, 32768, 128};

    private Sha1PrngRandom() {
        digest = new int[87];
        digest[82] = 1732584193;
        digest[83] = -271733879;
        digest[84] = -1732584194;
        digest[85] = 271733878;
        digest[86] = -1009589776;
        lengthInBits = 0;
        words = new int[37];
        bytes = new byte[20];
        index = 20;
        counter = 0;
        seedCode = 0;
    }

    /**
     * Expands words 0–15 into 80 words by rotating the XOR of four earlier words left by one. It
     * then runs four groups of 20 rounds with different mixing functions and adds the result into
     * chaining words 82–86; words 0–15 are left unchanged.
     */
    private static void block(final int[] state) {
        int i = state[82];
        int j = state[83];
        int k = state[84];
        int m = state[85];
        int n = state[86];
        // load & expand 
        for (int t = 16; t < 80; t++) {
            int prev = t - 3;
            int w = state[prev] ^ state[(t - 8)] ^ state[(t - 14)] ^ state[(t - 16)];
            state[t] = (w << 1 | w >>> 31);
        }
        // round
        for (int t = 0; t < 20; t++) {
            int temp = (i >>> 27 | i << 5) + (j & k | (j ^ 0xffffffff) & m) + n + state[t] + 1518500249;
            int rotated = j << 30 | j >>> 2;
            j = i;
            i = temp;
            n = m;
            m = k;
            k = rotated;
        }
        for (int t = 20; t < 40; t++) {
            int temp = (i >>> 27 | i << 5) + (j ^ k ^ m) + n + state[t] + 1859775393;
            int rotated = j << 30 | j >>> 2;
            j = i;
            i = temp;
            n = m;
            m = k;
            k = rotated;
        }
        for (int t = 40; t < 60; t++) {
            int temp = (i >>> 27 | i << 5) + (j & k | j & m | k & m) + n + state[t] + -1894007588;
            int rotated = j << 30 | j >>> 2;
            j = i;
            i = temp;
            n = m;
            m = k;
            k = rotated;
        }
        for (int t = 60; t < 80; t++) {
            int temp = (i >>> 27 | i << 5) + (j ^ k ^ m) + n + state[t] + -899497514;
            int rotated = j << 30 | j >>> 2;
            j = i;
            i = temp;
            n = m;
            m = k;
            k = rotated;
        }
        state[82] += i;
        state[83] += j;
        state[84] += k;
        state[85] += m;
        state[86] += n;
    }

    /**
     * Appends input[from..to] big-endian at byte offset state[81]. It first completes a partly
     * filled word, then packs whole words, compressing each time word 16 is reached, and puts 1–3
     * leftover bytes at the top of the next word. Example: offset 6 and 3 bytes fill the low two
     * bytes of word 1, put the third byte at the top of word 2 and set the offset to 9.
     */
    private static void update(final int[] state, final byte[] input,
            int from, final int to) {
        final int i = state[81];
        int j = i >> 2;
        int k = i & 0x3;
        state[81] = ((i + to - from + 1) & 0x3F);
        if (k != 0) {
            while (from <= to && k < 4) {
                state[j] |= (input[from] & 0xFF) << (3 - k++ << 3);
                from++;
            }
            if (k == 4) {
                if (++j == 16) {
                    block(state);
                    j = 0;
                }
            }
            if (from > to) {
                return;
            }
        }
        k = to - from + 1 >> 2;
        for (int m = 0; m < k; m++) {
            state[j] = (input[from] & 0xFF) << 24
                    | (input[(from + 1)] & 0xFF) << 16
                    | (input[(from + 2)] & 0xFF) << 8
                    | input[(from + 3)] & 0xFF;
            from += 4;
            if (++j >= 16) {
                block(state);
                j = 0;
            }
        }
        k = to - from + 1;
        if (k != 0) {
            int m = (input[from] & 0xFF) << 24;
            if (k != 1) {
                m |= (input[(from + 1)] & 0xFF) << 16;
                if (k != 2) {
                    m |= (input[(from + 2)] & 0xFF) << 8;
                }
            }
            state[j] = m;
        }
    }

    public static byte[] generateSeededBytes(final byte[] seed, final int length) {
        final Sha1PrngRandom random = new Sha1PrngRandom();
        random.setSeed(seed);
        final byte[] result = new byte[length];
        random.fillBytes(result);
        return result;
    }

    private void updateDigest(final byte[] input) {
        update(digest, input, 0, input.length - 1);
        lengthInBits += input.length;
    }

    private void setSeed(final byte[] seed) {
        if (seed == null)
            throw new NullPointerException("seed == null");
        // Once output has started, restores the pre-padding chaining words saved in words 0–4, so
        // new seed bytes continue the original hash.
        if (seedCode == 2) {
            System.arraycopy(words, 0, digest, 82, 5);
        }
        seedCode = 1;
        if (seed.length != 0) {
            updateDigest(seed);
        }
    }

    protected synchronized void fillBytes(final byte[] output) {
        int k;
        if (output == null)
            throw new NullPointerException("bytes == null");
        // Index of the word that takes the counter: for 20 seed bytes it is (20 + 7) >> 2 = 6.
        int j = digest[81] == 0 ? 0 : digest[81] + 7 >> 2;

        if (seedCode == 0)
            throw new IllegalStateException("No seed supplied!");
        // Padding runs only on the first call after seeding. The words after the seed are cleared,
        // and the bit length (seed bits plus 64 for the counter) goes into words 14–15, or into
        // the overflow block when the offset is 48 or more. A 20-byte seed gives 20 * 8 + 64 =
        // 224.
        if (seedCode == 1) {
            System.arraycopy(digest, 82, words, 0, 5);
            for (k = j + 3; k < 18; k++) {
                digest[k] = 0;
            }
            long l = (lengthInBits << 3) + 64L;
            if (digest[81] < 48) {
                digest[14] = (int) (l >>> 32);
                digest[15] = (int) (l & 0xFFFFFFFF);
            } else {
                words[19] = (int) (l >>> 32);
                words[20] = (int) (l & 0xFFFFFFFF);
            }
            index = 20;
        }
        seedCode = 2;
        if (output.length == 0) {
            return;
        }
        int i = index;
        if (20 - i < output.length - 0)
            k = 20 - i;
        else
            k = output.length - 0;
        if (k > 0) {
            System.arraycopy(bytes, i, output, 0, k);
            index += k;
            k += 0;
        } else {
            k = 0;
        }
        if (k >= output.length) {
            return;
        }
        int m = digest[81] & 0x3;
        // Each pass writes the counter after the seed, compresses, and copies the five chaining
        // words out big-endian as 20 bytes. The chaining words are never reset, so each block
        // depends on all earlier ones. Example: 30 bytes on a fresh instance take two passes, and
        // the last 10 bytes of the second pass stay buffered.
        do {
            if (m == 0) {
                digest[j] = (int) (counter >>> 32);
                digest[(j + 1)] = (int) (counter & 0xFFFFFFFF);
                digest[(j + 2)] = endFlags[0];
            } else {
                digest[j] |= (int) (counter >>> wordOffsets[m] & masks[m]);
                digest[(j + 1)] = (int) (counter >>> byteOffsets[m] & 0xFFFFFFFF);
                digest[(j + 2)] = (int) (counter << tailOffsets[m] | endFlags[m]);
            }
            // Above offset 48 the counter spills past word 15, so a second block built in words
            // 5–20 is compressed, with block words 0–15 saved and restored around it.
            if (digest[81] > 48) {
                words[5] = digest[16];
                words[6] = digest[17];
            }
            block(digest);
            if (digest[81] > 48) {
                System.arraycopy(digest, 0, words, 21, 16);
                System.arraycopy(words, 5, digest, 0, 16);
                block(digest);
                System.arraycopy(words, 21, digest, 0, 16);
            }
            counter += 1L;
            int offset = 0;
            for (int w = 0; w < 5; w++) {
                int word = digest[(w + 82)];
                bytes[offset] = (byte) (word >>> 24);
                bytes[(offset + 1)] = (byte) (word >>> 16);
                bytes[(offset + 2)] = (byte) (word >>> 8);
                bytes[(offset + 3)] = (byte) word;
                offset += 4;
            }
            index = 0;
            if (20 < output.length - k)
                i = 20;
            else
                i = output.length - k;
            if (i > 0) {
                System.arraycopy(bytes, 0, output, k, i);
                k += i;
                index += i;
            }
        } while (k < output.length);
    }
}
