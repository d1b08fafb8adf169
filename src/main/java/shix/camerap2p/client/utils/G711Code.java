package shix.camerap2p.client.utils;

/**
 * ITU-T G.711 A-law: 16-bit PCM samples to 8-bit codes and back.
 */
public class G711Code {
    // Upper end of each of the 8 segments, for 13-bit magnitudes.
    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static int linearToAlaw(int pcm) {
        int mask;
        // Drops three bits, taking 16-bit PCM to the 13-bit range that SEG_END covers.
        pcm = pcm >> 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            // One's complement rather than negation keeps the lowest input in range: -4096 becomes
            // 4095.
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > SEG_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            // Magnitudes past the last segment clip to the largest code.
            return 0x7F ^ mask;
        }
        int aval = seg << 4;
        // Segments 0 and 1 share a step of 2, and each later one doubles it. Example: 100 is in
        // segment 2, giving 0x20 | 9 = 0x29, then 0xFC after the mask.
        aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
        return aval ^ mask;
    }

    private static int alawToLinear(int aval) {
        // Undoes the 0x55 inversion; after it, bit 7 set means a positive sample.
        aval ^= 0x55;
        int t = (aval & 0x0F) << 4;
        int seg = (aval & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            // 0x108 is the segment offset plus half a step, like the 8 above, so the result is the
            // middle of its interval.
            t += 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
        }
        return (aval & 0x80) != 0 ? t : -t;
    }

    // Encodes count samples of pcm into alaw.
    public static void G711aEncoder(short[] pcm, byte[] alaw, int count) {
        for (int i = 0; i < count; i++) {
            alaw[i] = (byte) linearToAlaw(pcm[i]);
        }
    }

    // Decodes count codes of alaw into pcm.
    public static void G711aDecoder(short[] pcm, byte[] alaw, int count) {
        for (int i = 0; i < count; i++) {
            // Masked because a Java byte is signed and would otherwise sign-extend.
            pcm[i] = (short) alawToLinear(alaw[i] & 0xFF);
        }
    }
}
