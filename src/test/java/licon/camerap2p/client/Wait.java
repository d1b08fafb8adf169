package licon.camerap2p.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatec.ipc.ShadowJniClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// The app's threads and the camera stand-in run in real time: the tests wait for them, up to 10 s.
public final class Wait {
    private Wait() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Deadline 10 000 ms from now. It is checked at the top of each pass, so a condition that
        // never holds fails with "timed out" after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        do { // idle first: the stand-in's thread may be halfway through a callback
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(ShadowJniClient.getLooper()).idle();
            // Moves the main looper's clock 50 ms each pass, so delayed posts come due as well as
            // ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!done.getAsBoolean());
    }
}
