/*
 * Robolectric tests of what BridgeService passes on: alarms into the alarm-log table and a
 * notification, JSON replies to the common listener, and link statuses to client listeners. setUp
 * stores one camera both in the database and in SystemValue.arrayList. It then creates the main
 * screen, builds the service from the intent that screen started, and waits until the camera's
 * status is 2. Each test triggers events through ShadowJniClient, JniClient or the service itself.
 * It reads the outcome from the database, NotificationManager, toasts or listener lists. tearDown
 * destroys the screen and service and resets ShadowJniClient, so state does not carry into the
 * next test.
 */
package com.zaltatec.ipc;

import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.DataBaseHelper;
import shix.camerap2p.client.activity.AlarmLogActivity;
import shix.camerap2p.client.activity.NUIIPCMainActivity;

// The service's relays (alarms, JSON replies, link statuses) with the main screen up and the saved cameras online.
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {
    /**
     * HALL is saved in setUp; LAN never is, and is used to check that an unsaved camera's alarm is
     * dropped.
     */
    static final String HALL = "ZLTC-020915-MPWAD", LAN = "ZLTC-047206-QZHVL";

    private Application app;
    private DataBaseHelper helper;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BridgeService.setIpcamClientInterface(null); // camera lists of earlier tests
        // The list is static and outlives tests, so it is emptied before the single bean is added.
        SystemValue.arrayList.clear();
        helper = DataBaseHelper.getInstance(app);
        // The database row and the list bean carry the same name, did, user and password.
        helper.createCamera("Hallway", HALL, "admin", "hall4521");
        CameraParamsBean bean = new CameraParamsBean(); // as StartActivity loads it
        bean.setName("Hallway");
        bean.setDid(HALL);
        bean.setUser("admin");
        bean.setPwd("hall4521");
        bean.setMode(-1);
        SystemValue.arrayList.add(bean);
        // The main screen starts the service, created as the phone would; the camera list connects.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        // The service is built from the intent the main screen started, then given its start
        // command with flags 0 and start id 1.
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // waitFor pumps both loopers for up to 10 s until the camera reports status 2.
        waitFor(() -> bean.getStatus() == 2);
        // The list's queries on connect are answered before any test installs its listener.
        shadowOf(ShadowJniClient.getLooper()).idle(); // the list's queries on connect are answered
    }

    @After
    public void tearDown() {
        // Screen first, then service, then the shadow reset.
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
    }

    @Test
    public void motionAlarmIsLoggedNotifiedAndOpensItsLog() throws Exception {
        // Type 1 is the motion alarm, as the stored content shows.
        ShadowJniClient.raiseAlarm(HALL, 1);
        waitFor(() -> alarms(HALL).size() == 1);
        String[] row = alarms(HALL).get(0);
        // row[0] is the content column and row[1] the time.
        assertEquals(app.getString(R.string.alerm_motion_alarm), row[0]);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1514);
        assertNotNull(n);
        // The notification's content intent must open AlarmLogActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlarmLogActivity.class.getName(), open.getComponent().getClassName());
        AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, open).setup().get();
        ListView list = log.findViewById(R.id.hub_list);
        // Lets the log list fill its rows from posted main-looper work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getChildCount());
        // The list row shows the same content and time that the database holds.
        assertEquals(row[0], ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(row[1], ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        // The log title is the saved camera's name.
        assertEquals("Hallway", ((TextView) log.findViewById(R.id.hub_title)).getText().toString());
    }

    @Test
    public void alarmOfUnsavedCameraOrUnknownTypeStoresNothing() throws Exception {
        ShadowJniClient.raiseAlarm(LAN, 1); // a camera on the stand-in, not saved
        ShadowJniClient.raiseAlarm(HALL, 3); // a saved camera, a type that is only logged
        // No waitFor here, because the expected result is that nothing was stored. Draining the
        // ShadowJniClient looper is enough for both alarms to be handled.
        shadowOf(ShadowJniClient.getLooper()).idle();
        assertEquals(0, alarms(LAN).size());
        assertEquals(0, alarms(HALL).size());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1514));
    }

    @Test
    public void wrongPasswordReplyShowsToastAndIsNotForwarded() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        BridgeService.setSHIXCOMMONInterface((did, data) -> got.add(data));
        // The wrong-password request goes first. When the good reply arrives, the bad one has
        // already been handled, so its absence from got is meaningful.
        JniClient.transferMessage(HALL, CommonUtil.SHIX_getCameraParms("admin", "wrong"), 0);
        JniClient.transferMessage(HALL, CommonUtil.SHIX_getCameraParms("admin", "hall4521"), 0);
        waitFor(() -> !got.isEmpty()); // the camera answers in order: the wrong one was handled first
        assertEquals(1, got.size());
        // Passing the reply as the assertion message shows it on failure.
        assertTrue(got.get(0), got.get(0).contains("\"cmd\":101"));
        // The wrong password shows only the toast and never reaches the listener.
        assertEquals(app.getString(R.string.pppp_status_connect_log_errer), ShadowToast.getTextOfLatestToast());
    }

    // A message that is not JSON (no brace, or a closing one first) reaches the listener as it came.
    @Test
    public void messageThatIsNotJsonIsForwardedAsItCame() {
        List<String> got = new CopyOnWriteArrayList<>();
        BridgeService.setSHIXCOMMONInterface((did, data) -> got.add(data));
        // Called directly on the service, so delivery is synchronous and needs no wait; the third
        // argument is each string's length.
        service.get().CallBackTransferMessage(HALL, "busy", 4);
        service.get().CallBackTransferMessage(HALL, "end} {", 6);
        // Both strings arrive unchanged and in order.
        assertEquals("[busy, end} {]", got.toString());
    }

    @Test
    public void addedClientListenerGetsStatusesUntilRemoved() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Only BSMsgNotifyData records anything; the other callbacks are left empty.
        BridgeService.IpcamClientInterface listener = new BridgeService.IpcamClientInterface() {
            public void BSMsgNotifyData(String did, int type, int param) {
                got.add(did + " " + type + " " + param);
            }

            public void callBackUserParams(String did, String u1, String p1, String u2, String p2, String u3, String p3) {
            }

            public void BSSnapshotNotify(String did, byte[] imgBuf, int len) {
            }

            public void callBackConnectLook(String did, int connectCount, int lookCount) {
            }
        };
        CameraParamsBean bean = SystemValue.arrayList.get(0);
        BridgeService.addIpcamClientInterface(listener);
        // Reconnecting with a wrong password gives type 0 with status 0, then status 8.
        JniClient.startP2p(HALL, "admin", "wrong", ""); // the camera list gets it too
        waitFor(() -> bean.getStatus() == 8);
        assertEquals("[" + HALL + " 0 0, " + HALL + " 0 8]", got.toString());

        // After removal, the reconnect to status 2 adds nothing, so the count stays 2.
        BridgeService.removeIpcClientInterface(listener);
        JniClient.startP2p(HALL, "admin", "hall4521", "");
        waitFor(() -> bean.getStatus() == 2);
        assertEquals(2, got.size());
    }

    // The stored alarm log of a camera: {content, time}, newest first.
    private List<String[]> alarms(String did) {
        List<String[]> rows = new ArrayList<>();
        // Reads the columns by name; the cursor is closed before returning.
        Cursor c = helper.queryAllAlarmLog(did);
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(c.getColumnIndexOrThrow("content")), c.getString(c.getColumnIndexOrThrow("time"))});
        }
        c.close();
        return rows;
    }
}
