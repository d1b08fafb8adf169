package object.p2pipcam.utils;

/**
 * One queued chunk: its header and its bytes.
 */
public class CustomBufferData {
    public CustomBufferHead head;
    /**
     * May be longer than the chunk; head.length gives the count of valid bytes.
     */
    public byte[] data;
}
