package object.p2pipcam.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Appends the frames it is given, as they come (raw), to a file on its own thread until
 * stopThread.
 */
public class TakeVideoThread extends Thread {

    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
    private final String path;
    private volatile boolean running = true;

    public TakeVideoThread(String path) {
        this.path = path;
    }

    // type, width and height describe the frame; the file keeps the bytes only.
    public void addVideo(byte[] data, int type, int width, int height) {
        // The queue is unbounded, so offer never blocks or drops; the array is queued as given, so
        // the caller should not reuse it.
        frames.offer(data);
    }

    public void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        // Append mode: a file already at path is extended, not overwritten.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            while (running) {
                // The timed poll lets the loop see running turn false; frames still queued at that
                // point are not written.
                byte[] frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    out.write(frame);
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
