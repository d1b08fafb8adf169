package object.p2pipcam.utils;

import java.util.LinkedList;

/**
 * A first-in first-out queue of chunks, shared by the thread that adds them and the one that
 * plays them.
 */
public class CustomBuffer {

    /**
     * Guarded by this object's lock, since every access goes through the synchronized methods
     * below.
     */
    private final LinkedList<CustomBufferData> list = new LinkedList<CustomBufferData>();

    /**
     * Added at the tail, so RemoveData hands chunks back in the order they were added.
     */
    public synchronized void addData(CustomBufferData data) {
        list.addLast(data);
    }

    // The oldest chunk, or null when the queue is empty.
    public synchronized CustomBufferData RemoveData() {
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized void ClearAll() {
        list.clear();
    }
}
