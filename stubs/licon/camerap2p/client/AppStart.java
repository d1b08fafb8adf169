// The host's part of starting the app (Robolectric stands in for the phone): launches the launcher activity
// that the manifest names, with the camera and push stand-ins, starts the services and follows the activities that
// the app starts until one stays (the main screen, or a screen that waits for the user), and writes a PNG of
// each screen it reaches to target/start/. Run: mvn -B test -Dtest=AppStart
package licon.camerap2p.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zaltatec.ipc.ShadowJniClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import push.PushService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final long SETTLE_MS = 6000;

    @After
    public void tearDown() {
        ShadowJniClient.reset();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        File out = new File("target/start");
        out.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PushService.start(); // the phone's push service gives the app its token as it starts
        Activity current = null;
        for (int n = 1; next != null; n++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
            startServices(app); // on a phone the service is created right after the activity's onCreate
            current = controller.start().postCreate(null).resume().visible().get();
            next = null;
            for (long end = System.currentTimeMillis() + SETTLE_MS; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50); // the app's own threads run in real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                shadowOf(ShadowJniClient.getLooper()).idle();
                startServices(app);
                next = shadowOf(app).getNextStartedActivity();
            }
            File png = new File(out, n + "-" + current.getClass().getSimpleName() + ".png");
            snapshot(current, png);
            System.out.println("screen " + n + ": " + current.getClass().getName() + " -> " + png);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("stayed on " + current.getClass().getName()
                + (dialog != null && dialog.isShowing() ? ", waiting for the user's answer to a dialog" : ""));
    }

    // Services that the app started (the foreground BridgeService) are created as a phone would.
    private static void startServices(Application app) throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName())
                    .asSubclass(Service.class), i).create().startCommand(0, 1);
        }
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
