package shix.camerap2p.client;

import android.app.Application;

import com.heart.base.utils.SharedPreferenceUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Application: a shared worker pool for background jobs and the exit flag.
 */
public class App extends Application {
    /**
     * A cached pool: it creates threads as needed, reuses idle ones and has no cap.
     */
    public static Executor executor = Executors.newCachedThreadPool();
    // Set when the user exits from the main screen's popup.
    public static boolean isOut = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so every screen can use SharedPreferenceUtil.
        SharedPreferenceUtil.initSharedPreferences(this);
    }
}
