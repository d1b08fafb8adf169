/*
 * Runs the app's start path under Robolectric: the splash screen with its privacy dialog, the main
 * screen's tabs and back-key popup, the AddCamera duplicate check, and saved cameras loading at a
 * later start and coming online. Static state survives between tests, so setUp empties the camera
 * list and clears App.isOut. main builds each main screen, starts the services its create asked
 * for, and keeps the controller in mains. tearDown uses that list to unregister camera-list
 * fragments from BridgeService and destroy the screens. waitFor steps both the main Looper and the
 * camera client's looper while polling.
 */
package shix.camerap2p.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.ShadowJniClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.StyleCommon;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import shix.camerap2p.client.App;
import shix.camerap2p.client.fragment.FragmentAlarm;
import shix.camerap2p.client.fragment.FragmentCameraList;
import shix.camerap2p.client.fragment.FragmentNext;
import shix.camerap2p.client.fragment.FragmentPicture;
import shix.camerap2p.client.fragment.FragmentVideo;

// Start path: splash with privacy dialog, main screen tabs and popup, saved cameras connecting.
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Application app;
    /**
     * Every main screen built by main, closed in tearDown.
     */
    private final List<ActivityController<NUIIPCMainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemValue.arrayList.clear();
        // The exit test sets this flag, so it is cleared before each test.
        App.isOut = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<NUIIPCMainActivity> c : mains) {
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentCameraList) {
                    // Each camera-list fragment is removed from BridgeService's listeners before
                    // its screen is destroyed.
                    BridgeService.removeIpcClientInterface((FragmentCameraList) f);
                }
            }
            c.pause().stop().destroy();
        }
        ShadowJniClient.reset();
    }

    // The app's own threads run in real time: let them, the main Looper and the stand-in run until cond holds.
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // Checks the condition every 50 ms of real time and fails once 10 s have passed. Between
        // checks it runs both loopers' pending work.
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowJniClient.getLooper()).idle();
        }
    }

    // A later start (privacy answered): no dialog; returns the intent of the screen it opens after loading.
    private Intent laterStart() throws InterruptedException {
        // Any new dialog would replace this one as the latest, so comparing identities shows that
        // no dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue("no dialog", ShadowDialog.getLatestDialog() == before);
        return waitForMainScreen(start);
    }

    private Intent waitForMainScreen(StartActivity start) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda stores the Intent it takes, because reading the queue also empties it.
        waitFor("main screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NUIIPCMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Once it has opened the main screen, the splash screen finishes itself.
        assertTrue(start.isFinishing());
        return next[0];
    }

    private NUIIPCMainActivity main(Intent intent) throws Exception {
        // Only created here, so the services started by onCreate can be brought up before start.
        ActivityController<NUIIPCMainActivity> c = Robolectric.buildActivity(NUIIPCMainActivity.class, intent).create();
        mains.add(c);
        // The foreground BridgeService that onCreate started comes up (as on a phone) before the camera
        // list's connect thread, 100 ms after the screen shows, calls the cameras.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Builds each started service by the class named in its intent, then creates it and
            // delivers its start command.
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        }
        // The screen is also marked as the top resumed activity.
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Empties the queue of started activities, so later checks see only the screens the tests
        // open.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request it may have started is not followed
        }
        return c.get();
    }

    @Test
    public void firstStartAsksPrivacyOnceThenOpensMainScreen() throws Exception {
        // Nothing opens while the dialog waits for its answer.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 1.3 s of real time and an idle main Looper pass, and still no activity has been started.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing lets the main screen ask for its permissions.
        assertNotNull(shadowOf(main(waitForMainScreen(start))).getLastRequestedPermission());

        // Next start, same preferences: no dialog, straight to the main screen.
        laterStart();
    }

    @Test
    public void mainScreenTabsSwitchAndBackPopupLeavesOrExits() throws Exception {
        NUIIPCMainActivity main = main(new Intent(app, NUIIPCMainActivity.class));
        int[] tabs = {R.id.main_layout_vidicon, R.id.main_layout_alarm, R.id.main_layout_pic,
                R.id.main_layout_vid, R.id.main_layout_about};
        int[] texts = {R.id.main_tv_vidicon, R.id.main_tv_alarm, R.id.main_tv_picture,
                R.id.main_tv_vid, R.id.main_tv_about};
        Class<?>[] kinds = {FragmentCameraList.class, FragmentAlarm.class, FragmentPicture.class,
                FragmentVideo.class, FragmentNext.class};
        // Color of a selected tab's label, compared below against each label.
        int press = app.getColor(StyleCommon.Color_Menu_Press);
        // Each tab once (added), then back to the first one (shown again).
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(tabs[tab]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 5; i++) {
                Fragment shown = null;
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (kinds[i].isInstance(f)) {
                        shown = f;
                    }
                }
                // The touched tab's fragment exists and is visible. Any other fragment is either
                // not added yet or hidden.
                assertTrue("tab " + tab + ": " + kinds[i].getSimpleName(), i == tab
                        ? shown != null && shown.isVisible() : shown == null || shown.isHidden());
                // Only the selected tab's label has the press color.
                assertEquals(i == tab, ((TextView) main.findViewById(texts[i])).getCurrentTextColor() == press);
            }
        }

        // Back shows the popup; its first button sends the app to the background.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_more_about).performClick();
        // The task goes to the background and the popup closes, but the screen does not finish.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());

        // Back again; exit finishes the main screen and ends the process.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The same popup instance is shown again by the second back press.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_zhuxiao).performClick();
        assertTrue(main.isFinishing());
        assertTrue(App.isOut);
        // Exiting sets App.isOut and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Rules under the start: declining the privacy notice keeps the main screen from asking for
    // permissions; AddCamera refuses a did that is already listed (exact, case-sensitive match).
    @Test
    public void declineSkipsPermissionsAndAddCameraRefusesListedDid() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Declining still opens the main screen; it just asks for no permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_disagree).performClick();
        assertNull(shadowOf(main(waitForMainScreen(start))).getLastRequestedPermission());

        // Emptied so that only the cameras AddCamera adds are counted.
        SystemValue.arrayList.clear();
        assertTrue(start.AddCamera("Hallway", "ZLTC-020915-MPWAD", "admin", "hall4521"));
        // The same id is refused, even with a different name and password.
        assertFalse(start.AddCamera("Other", "ZLTC-020915-MPWAD", "admin", "x"));
        // The same id in lower case is not a match, so it is added as a second camera.
        assertTrue(start.AddCamera("Other", "zltc-020915-mpwad", "admin", "x"));
        assertEquals(2, SystemValue.arrayList.size());
        assertEquals("Hallway", SystemValue.arrayList.get(0).getName());
    }

    @Test
    public void savedCamerasLoadAtNextStartAndConnect() throws Exception {
        DataBaseHelper helper = DataBaseHelper.getInstance(app);
        // Two cameras are stored in the database before the start, in this order.
        helper.createCamera("Garden 4G", "ZLTC-018734-BKXRE", "admin", "gx7Rt2q");
        helper.createCamera("Hallway", "ZLTC-020915-MPWAD", "admin", "hall4521");
        // Marks privacy as answered, so laterStart meets no dialog.
        SharedPreferenceUtil.saveHasShowPrivacy(true);

        Intent next = laterStart();
        // The splash screen loads the stored cameras into the list in the order they were stored,
        // with all four fields intact.
        assertEquals(2, SystemValue.arrayList.size());
        CameraParamsBean garden = SystemValue.arrayList.get(0), hall = SystemValue.arrayList.get(1);
        assertEquals("Garden 4G/ZLTC-018734-BKXRE/admin/gx7Rt2q", garden.getName() + "/" + garden.getDid()
                + "/" + garden.getUser() + "/" + garden.getPwd());
        assertEquals("ZLTC-020915-MPWAD", hall.getDid());
        main(next);
        // Both cameras reach status 2 once the main screen's connect step has called them.
        waitFor("both online", () -> garden.getStatus() == 2 && hall.getStatus() == 2);
    }
}
