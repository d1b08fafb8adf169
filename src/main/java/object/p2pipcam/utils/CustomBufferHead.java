package object.p2pipcam.utils;

/**
 * Header of a queued chunk: a start code marking its kind and the count of valid bytes.
 */
public class CustomBufferHead {
    /**
     * Marks the chunk's kind; this class defines no values for it.
     */
    public int startcode;
    public int length;
}
