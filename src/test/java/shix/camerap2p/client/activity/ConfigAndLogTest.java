/*
 * Drives the camera client's screens end to end under Robolectric and checks their views, toasts,
 * the in-memory camera list and the camera database. Each test starts the main activity and the
 * BridgeService it asks for, walks through the main screen's tabs to a hotspot setup, QR, feedback
 * or alarm-log screen, and waits with waitFor for replies that come from the JNI looper or other
 * threads. setUp clears static state that outlives a test (the bridge listener, the alarm log
 * list, SystemValue.arrayList) and puts the phone on the "Home" network. The helpers share main,
 * service and screens, so startMain must run before tab, addCamera or openLog. tearDown destroys
 * every screen opened through open, then the main activity and the service.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;
import com.zaltatec.ipc.ShadowJniClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import licon.camerap2p.client.Cameras;
import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import shix.camerap2p.client.mode.AlarmModel;
import shix.camerap2p.client.utils.Constant;

// Camera Wi-Fi setup (hotspot, QR code), the camera's alarm log, and feedback, opened through the
// main screen's hubs against the camera stand-in (stubs/cameras.json).
@RunWith(RobolectricTestRunner.class)
public class ConfigAndLogTest {
    /**
     * NEW is the camera found by hotspot setup, and its last segment ends the hotspot name scanned
     * in hotspotSetup; HALL is a plain camera, and GARDEN is the one openLog expects to report
     * face verification.
     */
    static final String NEW = "ZLTC-047206-QZHVL", HALL = "ZLTC-020915-MPWAD", GARDEN = "ZLTC-018734-BKXRE";

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;
    /**
     * Holds every activity built by open so tearDown can destroy it; a test that destroys a screen
     * itself removes it from here first, so it is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Read when JUnit builds the instance, before any test body runs, so tearDown can restore the
     * path that eventPictureIsDownloadedShownAndShared overwrites.
     */
    private final String facePath = Constant.FACE_SAMPLE_PATH;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted storage and the storage grants let the app write into the face path, where
        // log.txt and the downloaded pictures go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(Constant.FACE_SAMPLE_PATH).mkdirs(); // as StartActivity makes it
        // These are static and survive between tests in one process, so a listener or camera left
        // by the previous test would otherwise receive this test's replies.
        BridgeService.setIpcamClientInterface(null);
        BridgeService.alarmLogVos.clear();
        SystemValue.arrayList.clear();
        // Both the QR form and the hotspot setup prefill the SSID from the current connection,
        // which is why they expect "Home".
        wifi("Home");
    }

    @After
    public void tearDown() {
        // The path is restored before the screens are destroyed, so the next test starts from the
        // process-wide value again.
        Constant.FACE_SAMPLE_PATH = facePath;
        // Child screens go first, then main, then the service the main screen started.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
        SystemValue.arrayList.clear();
    }

    @Test
    public void hotspotSetupSendsHomeWifiAndSavesTheCameraFound() throws Exception {
        // "homepass1" has nine characters, so it passes the eight-character check and the setup is
        // actually sent.
        DevicesConfigActivity config = hotspotSetup("homepass1"); // LAN search -> P2P -> 114 -> online again
        waitFor(() -> text(config, R.id.tv_result_config).equals(app.getString(R.string.text_ap_config_success)));
        assertTrue(config.findViewById(R.id.btn_ap_conn_finish).isEnabled());
        // The camera found is added to the in-memory list as well as to the database.
        CameraParamsBean bean = SystemValue.arrayList.get(0);
        assertEquals(NEW, bean.getDid());
        // Status 2 is the same value openLog waits for before a camera counts as online.
        assertEquals(2, bean.getStatus());
        // The row reads as name,did,user,pwd (see stored); the name and the admin/admin login come
        // from the app, not from the test.
        assertEquals("IPcam New,ZLTC-047206-QZHVL,admin,admin;", stored());
        click(config, R.id.btn_ap_conn_finish);
        assertTrue(config.isFinishing());
    }

    // A password under 8 characters is refused and nothing is sent; the countdown then ends in failure.
    @Test
    public void hotspotSetupWithShortPasswordFailsWhenTheTimeRunsOut() throws Exception {
        // "short" has five characters, below the limit the comment above gives.
        DevicesConfigActivity config = hotspotSetup("short");
        waitFor(() -> app.getString(R.string.text_wifi_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        // The result line stays empty until the countdown ends.
        assertEquals("", text(config, R.id.tv_result_config));
        // This advances the main looper's clock by 60 s without real waiting, which is what lets
        // the countdown reach its failure branch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.text_ap_config_failed), text(config, R.id.tv_result_config));
        assertTrue(config.findViewById(R.id.btn_ap_conn_finish).isEnabled());
        assertTrue(SystemValue.arrayList.isEmpty());
        // Neither the list nor the database gains a row.
        assertEquals("", stored());
    }

    // A saved camera already online gets the setup from the search thread: a short password is refused
    // there too, and each later online report asks again instead of counting as success.
    @Test
    public void shortPasswordForAnOnlineCameraIsRefusedAndNeverSucceeds() throws Exception {
        // Saving the camera first makes it connected, so its online reports reach the setup screen
        // through the search thread.
        Cameras.load("IPcam New", NEW, "admin"); // the main screen connects it
        DevicesConfigActivity config = hotspotSetup("short");
        waitFor(() -> app.getString(R.string.text_wifi_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        // Two rounds show that the refusal repeats on every report, not just the first one.
        for (int i = 0; i < 2; i++) {
            // The count is taken before the report so the wait below looks for exactly one new
            // toast.
            int toasts = ShadowToast.shownToastCount();
            JniClient.startP2p(NEW, "admin", "admin", ""); // online again
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals("", text(config, R.id.tv_result_config));
        }
    }

    // With no camera answering, the search repeats while the screen is up and ends once it is gone.
    @Test
    public void searchWithoutAnswerEndsWithTheScreen() throws Exception {
        // An atomic counter, because the listener is called from the JNI looper thread, not the
        // test thread.
        AtomicInteger rounds = new AtomicInteger();
        BridgeService.AddCameraInterface counter = (type, mac, name, did, ip, port) -> rounds.incrementAndGet();
        // While this looper is paused, search answers queue up, so none reaches the screen's own
        // listener before the counter replaces it below.
        shadowOf(ShadowJniClient.getLooper()).pause(); // the answers go to the counter, not to the screen
        hotspotSetup("homepass1");
        BridgeService.setAddCameraInterface(counter);
        shadowOf(ShadowJniClient.getLooper()).unPause();
        waitFor(() -> rounds.get() == 1);
        // Removed from screens before it is destroyed, so tearDown does not destroy it again.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // Installed again after the destroy, so the counter is the listener whatever the screen
        // does to it while closing.
        BridgeService.setAddCameraInterface(counter);
        Thread.sleep(7000); // three rounds of 2.3 s
        // If the search kept running after the screen closed, the 7 s would add about three rounds
        // to the one already counted.
        assertTrue(rounds.get() <= 2);
    }

    // A reply that comes after the setup screen is gone no longer saves the camera.
    @Test
    public void replyAfterTheSetupScreenIsGoneSavesNothing() throws Exception {
        // With "short" the camera is found but no setup is sent, so the screen is still waiting
        // for a 114 reply when it closes.
        hotspotSetup("short"); // the camera is found, nothing is sent
        waitFor(() -> app.getString(R.string.text_wifi_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        screens.remove(screens.size() - 1).pause().stop().destroy();
        String ok = "{\"cmd\":114,\"result\":0}";
        // The reply is handed straight to the service callback, the same entry the JNI layer would
        // use.
        service.get().CallBackTransferMessage(NEW, ok, ok.length());
        // The late 114 reply writes nothing to the database and adds nothing to the list.
        assertEquals("", stored());
        assertTrue(SystemValue.arrayList.isEmpty());
    }

    @Test
    public void qrCodeCarriesThePhonesWifiAndThePassword() throws Exception {
        WifiConfigActivity qr = open(addCamera(R.id.add_by_qr), WifiConfigActivity.class);
        assertEquals("Home", text(qr, R.id.et_wifi_ssid)); // the network the phone is on
        EditText pwd = qr.findViewById(R.id.et_wifi_pwd);
        pwd.setText("abc12345");
        // The eye button drops the password mask, so the typed text is shown.
        click(qr, R.id.iv_pwd_visible);
        assertFalse(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        click(qr, R.id.btn_confirm);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.sv_qrcode).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.lin_wifi_config_conn).getVisibility());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_wifi_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The code's payload joins SSID and password with colons and ends with a fixed "7:" field;
        // it is read back by decoding the shown bitmap with ZXing.
        assertEquals("Home:abc12345:7:", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText());
        click(qr, R.id.tv_wifi_rebuild); // back to the form; an empty name is refused
        assertEquals(View.VISIBLE, qr.findViewById(R.id.lin_wifi_config_conn).getVisibility());
        ((EditText) qr.findViewById(R.id.et_wifi_ssid)).setText(" ");
        click(qr, R.id.btn_confirm);
        assertEquals(app.getString(R.string.tip_error_input), ShadowToast.getTextOfLatestToast());
        // The QR area goes back to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, qr.findViewById(R.id.sv_qrcode).getVisibility());
    }

    @Test
    public void feedbackRowOpensTheFormThatSendsAndCloses() {
        // No saved cameras are needed to reach the about tab.
        startMain();
        tab(R.id.main_layout_about).findViewById(R.id.next_feedback).performClick();
        FeedbackActivity feedback = open(shadowOf(app).getNextStartedActivity(), FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Works well");
        click(feedback, R.id.btn_confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, for 2 s
        assertFalse(feedback.isFinishing());
        // The 2 s of the loading dialog pass on the main looper's clock, and then the success
        // toast shows and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    // A plain camera: today's log is pulled from the camera and its motion events listed.
    @Test
    public void alarmTabOpensTodaysLogOfAnOnlineCamera() throws Exception {
        // openLog waits until the camera is online before tapping its row, so the screen's first
        // request gets an answer.
        NativeLogActivity log = openLog("Hallway", HALL, "hall4521");
        // %tF formats today as year-month-day, the form the date label uses.
        assertEquals(String.format("%tF", Calendar.getInstance()), text(log, R.id.tv_select_date));
        RecyclerView rows = log.findViewById(R.id.rcv_alarm);
        waitFor(() -> rows.getAdapter().getItemCount() == 2); // the stranger event is not shown
        assertEquals(View.GONE, log.findViewById(R.id.lin_alarm_mode).getVisibility());
        String motion = app.getString(R.string.alarm_event_move);
        // Both rows start with the motion label, so the stranger event from the same log is
        // filtered out of this camera's list.
        assertTrue(row(rows, 0).startsWith(motion) && row(rows, 1).startsWith(motion)); // latest first
        // The pulled log is also written to log.txt in the face path.
        assertTrue(new File(Constant.FACE_SAMPLE_PATH + "log.txt").length() > 0);
    }

    // The camera's alarm days are marked; picking one pulls that day's log.
    @Test
    public void calendarMarksAlarmDaysAndPicksAnotherDay() throws Exception {
        NativeLogActivity log = openLog("Hallway", HALL, "hall4521");
        RecyclerView rows = log.findViewById(R.id.rcv_alarm);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // An offset of -2 days stays a valid pick when the calendar has to turn back to the
        // previous month (see pickDay).
        Calendar day = pickDay(log, -2); // only a marked day is taken
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(String.format("%tF", day), text(log, R.id.tv_select_date));
        // The loading dialog shown while that day's log was fetched is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Tapping an event downloads its picture and shows it; share offers it to other apps.
    @Test
    public void eventPictureIsDownloadedShownAndShared() throws Exception {
        // Each test has its own storage, while the app sets the path once per process: the
        // FileProvider shares only files of this test's storage.
        Constant.FACE_SAMPLE_PATH = Environment.getExternalStorageDirectory() + "/LDCamera/face/";
        // The new folder must exist before the download writes the picture into it.
        new File(Constant.FACE_SAMPLE_PATH).mkdirs();
        NativeLogActivity log = openLog("Hallway", HALL, "hall4521");
        RecyclerView rows = log.findViewById(R.id.rcv_alarm);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Idling lets RecyclerView bind its view holders before the test reads or clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick(); // the latest has no picture
        assertEquals(app.getString(R.string.no_pic_for_event), ShadowToast.getTextOfLatestToast());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A row reads as the motion label followed by the picture's name, so the name is what
        // remains after cutting the label's length and trimming.
        String name = row(rows, 1).substring(app.getString(R.string.alarm_event_move).length()).trim();
        // The download is saved in the face path as the camera id, an underscore, then the picture
        // name.
        File picture = new File(Constant.FACE_SAMPLE_PATH + HALL + "_" + name);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_share) != null);
        assertTrue(picture.length() > 0);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_alarm_iamge_dailog);
        waitFor(() -> image.getDrawable() != null); // Glide decodes the downloaded picture
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap(), file = BitmapFactory.decodeFile(picture.getPath());
        // Cross-multiplying compares aspect ratios without division: a 640x360 file shown at
        // 320x180 gives 640*180 = 360*320 = 115200.
        assertEquals(file.getWidth() * shown.getHeight(), file.getHeight() * shown.getWidth()); // fitted, not cropped
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser intent wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI, because the picture is shared through the FileProvider and not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(HALL + "_" + name));
    }

    // A face camera lists strangers first; the motion button switches the list; a day without a log says so.
    @Test
    public void filterButtonsOfAFaceCameraAndADayWithoutLog() throws Exception {
        NativeLogActivity log = openLog("Garden 4G", GARDEN, "gx7Rt2q");
        RecyclerView rows = log.findViewById(R.id.rcv_alarm);
        // For a face camera the list opens on strangers, and it holds one row.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, log.findViewById(R.id.btn_alarm_stranger).getVisibility());
        assertTrue(row(rows, 0).startsWith(app.getString(R.string.alarm_event_stranger)));
        click(log, R.id.btn_alarm_detect);
        // Switching to motion happens at once on the loaded log; no new request is awaited.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(row(rows, 0).startsWith(app.getString(R.string.alarm_event_move)));
        // Yesterday has an alarm recording but no log, so the camera answers with no alarms.
        pickDay(log, -1); // an alarm recording, no log
        waitFor(() -> app.getString(R.string.has_no_alarm).equals(ShadowToast.getTextOfLatestToast()));
    }

    // Once the log screen is closed, a later answer (a day without a log) does not reach it.
    @Test
    public void closedLogScreenTakesNoMoreReplies() throws Exception {
        NativeLogActivity log = openLog("Hallway", HALL, "hall4521");
        RecyclerView rows = log.findViewById(R.id.rcv_alarm);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Index 0 is the log screen, the only one this test built through open.
        screens.remove(0).pause().stop().destroy();
        // Asks the camera directly for a day's log, so an answer is produced after the screen is
        // gone.
        JniClient.transferMessage(HALL, AlarmModel.toJsonStringForDownloadFile(2000, 1, 1, "admin", "hall4521"), 0);
        // The JNI looper is idled first to produce the reply, then the main looper to deliver
        // anything posted from it.
        shadowOf(ShadowJniClient.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(app.getString(R.string.has_no_alarm)));
    }

    // The main screen with these saved cameras (name, id, password), all of them online.
    private void startMain(String... cameras) {
        // The arguments come in triples of name, id and password, so their count must be a
        // multiple of three.
        for (int i = 0; i < cameras.length; i += 3) {
            CameraParamsBean bean = new CameraParamsBean();
            bean.setName(cameras[i]);
            bean.setDid(cameras[i + 1]);
            bean.setUser("admin");
            bean.setPwd(cameras[i + 2]);
            bean.setMode(-1);
            SystemValue.arrayList.add(bean);
        }
        // Creating the main screen starts BridgeService, and the next line builds the service from
        // that very intent.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // Draining the queue leaves it empty, so each later getNextStartedActivity returns the
        // screen the test's own click started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // a permission request the main screen may start is not followed
        }
    }

    // Main screen -> add camera -> one of its buttons; the intent that button starts.
    private Intent addCamera(int button) {
        startMain();
        tab(R.id.main_layout_vidicon).findViewById(R.id.buttonAdd).performClick();
        AddCameraActivity add = open(shadowOf(app).getNextStartedActivity(), AddCameraActivity.class);
        click(add, button);
        return shadowOf(app).getNextStartedActivity();
    }

    // Main screen -> alarm tab -> the camera's row, once it is online and its 101/102 replies are read.
    private NativeLogActivity openLog(String name, String did, String pwd) throws Exception {
        startMain(name, did, pwd);
        CameraParamsBean bean = SystemValue.arrayList.get(0);
        // Status 2, the default-audio flag and the face flag arrive in separate replies, and the
        // face flag must be true only for GARDEN.
        waitFor(() -> bean.getStatus() == 2 && bean.isUseDefaultAudio() && bean.isHasFaceVerify() == did.equals(GARDEN));
        // The first row of the alarm tab's list is the first saved camera.
        shadowOf((ListView) tab(R.id.main_layout_alarm).findViewById(R.id.hub_list)).performItemClick(0);
        return open(shadowOf(app).getNextStartedActivity(), NativeLogActivity.class);
    }

    private View tab(int id) {
        // The tab reacts to a touch-down, not a click; idling lets the tab's content be attached
        // before it is returned.
        main.get().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(com.heart.base.R.id.content);
    }

    private <A extends Activity> A open(Intent intent, Class<A> kind) {
        // Fails here when navigation went to another screen, instead of with a cast error later.
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in order.
        ActivityController<A> c = Robolectric.buildActivity(kind, intent).setup();
        screens.add(c);
        return c.get();
    }

    private void wifi(String ssid) {
        // The SSID set here is what the app reads as the phone's current network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    // Add camera -> hotspot setup: home Wi-Fi from the scan, the phone joins the camera's hotspot, connect.
    private DevicesConfigActivity hotspotSetup(String pwd) {
        // The scan holds the home network, the camera's hotspot and one with an empty SSID; the
        // list keeps only the first.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("IPcam***QZHVL", "02:00:00:00:00:02", "", -30, 2412),
                ShadowScanResult.newInstance("", "02:00:00:00:00:03", "", -70, 2412)));
        DevicesConfigActivity config = open(addCamera(R.id.add_by_ap), DevicesConfigActivity.class);
        click(config, R.id.btn_ap_next);
        RecyclerView list = config.findViewById(R.id.rcv_ap_wifi);
        assertEquals(1, list.getAdapter().getItemCount()); // neither the camera's hotspot nor a hidden SSID
        assertEquals("Home", text(config, R.id.et_wifi_ssid));
        ((EditText) config.findViewById(R.id.et_wifi_pwd)).setText(pwd);
        click(config, R.id.btn_ap_get_wifi);
        View connect = config.findViewById(R.id.btn_ap_conn);
        // Connect stays disabled while the phone is still on the home network.
        assertFalse(connect.isEnabled());
        // The phone is switched to the camera's hotspot, and the connectivity broadcast makes the
        // screen check the network again.
        wifi("IPcam***QZHVL");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isEnabled());
        // Pressing connect starts the LAN search that later reaches the camera.
        click(config, R.id.btn_ap_conn);
        return config;
    }

    // Opens the log's calendar and taps the day offset days from today.
    private static Calendar pickDay(Activity log, int offset) {
        // The day is built from today's date; offsets are counted in days, so an offset can cross
        // into the previous month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        click(log, R.id.tv_select_date);
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Only one step back is handled, so an offset must stay within today's month or the one
        // before.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(R.id.btn_cal_prev).performClick();
        }
        ViewGroup days = calendar.findViewById(R.id.lin_cal_days);
        // Child 0 of the day grid is skipped; from child 1 on, cells are matched by their
        // day-number text.
        for (int r = 1; r < days.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) days.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (((TextView) row.getChildAt(c)).getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                    row.getChildAt(c).performClick();
                    return day;
                }
            }
        }
        // Reached only when no cell shows the wanted number, which fails the test and names the
        // date.
        throw new AssertionError("no day " + day.getTime());
    }

    private static String row(RecyclerView rows, int position) {
        // Idling first makes sure the holder at that position is bound.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_alarm_name)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs what the click posted to the main looper before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The saved cameras as "name,did,user,pwd;" rows.
    private String stored() {
        StringBuilder sb = new StringBuilder();
        // Columns 1 to 4 are name, id, user and password; column 0 is skipped, and
        // try-with-resources closes the cursor.
        try (android.database.Cursor c = DataBaseHelper.getInstance(app).fetchAllCameras()) {
            while (c.moveToNext()) {
                sb.append(c.getString(1)).append(',').append(c.getString(2)).append(',')
                        .append(c.getString(3)).append(',').append(c.getString(4)).append(';');
            }
        }
        // Gives an empty string when no camera is saved, which is what the failure tests compare
        // against.
        return sb.toString();
    }
}
