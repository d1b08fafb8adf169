/*
 * Robolectric tests that drive the main screen's camera list through the add and edit form, row
 * buttons, edit mode, sharing and push registration, with BridgeService and ShadowJniClient
 * answering the camera sessions. setUp builds the main activity, starts the service it requested,
 * and finds the FragmentCameraList and its ListView. tearDown destroys the activity and resets the
 * static state the tests share: SystemValue.arrayList, PUSH_TOKEN and ShadowJniClient. The app's
 * threads run in real time, so each test polls with waitFor until its condition holds. It then
 * checks the stored table, the beans in SystemValue.arrayList and the visible rows against each
 * other.
 */
package shix.camerap2p.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.ShadowJniClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import push.PushService;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import shix.camerap2p.client.activity.AddCameraActivity;
import shix.camerap2p.client.activity.NUIIPCMainActivity;

// Camera list jobs (FragmentCameraList in the main screen) against the camera stand-in (stubs/cameras.json).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraListTest {
    /**
     * Device ids whose behaviour comes from ShadowJniClient's data. With the passwords used here,
     * HALL and GARDEN reach status 2 and GARAGE ends at status 6. HALL with a wrong password ends
     * at status 8.
     */
    static final String GARDEN = "ZLTC-018734-BKXRE", HALL = "ZLTC-020915-MPWAD", GARAGE = "ZLTC-031442-TRFCN",
            NEW = "ZLTC-047206-QZHVL";

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    /**
     * Filled by setUp from the activity's fragments. tearDown also uses it to unregister the
     * fragment from BridgeService.
     */
    private FragmentCameraList list;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives a test. A leftover bean would shift the positions that
        // status(pos) and row(pos) read.
        SystemValue.arrayList.clear();
        // With no token, push registration only starts once the push test calls
        // PushService.start(). That test first asserts an empty token list.
        com.heart.base.utils.Constant.PUSH_TOKEN = "";
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the fragment's view exists for the lookups
        // below.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).setup();
        // The service the main screen started, created as the system would.
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records startService. The service is built here with the recorded
        // intent and started with flags 0 and startId 1.
        Robolectric.buildService(BridgeService.class, service).create().startCommand(0, 1);
        // If no FragmentCameraList is attached, list stays null and the findViewById call below
        // throws.
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCameraList) {
                list = (FragmentCameraList) f;
            }
        }
        listView = (ListView) list.getView().findViewById(R.id.listviewCamera);
    }

    @After
    public void tearDown() {
        // The activity goes first, then the fragment is removed as a BridgeService listener so a
        // later test's callbacks do not reach it.
        main.pause().stop().destroy();
        BridgeService.removeIpcClientInterface(list);
        // Clears the camera sessions and push tokens held statically between tests.
        ShadowJniClient.reset();
        SystemValue.arrayList.clear();
        com.heart.base.utils.Constant.PUSH_TOKEN = "";
    }

    @Test
    public void addCameraShowsStoresConnectsAndReadsCapabilities() throws Exception {
        // The Add button starts AddCameraActivity. That recorded intent is handed to add(), so the
        // form opens exactly as the list asked.
        list.getView().findViewById(R.id.buttonAdd).performClick();
        add(shadowOf(main.get()).getNextStartedActivity(), GARDEN, "admin", "gx7Rt2q", "Garden 4G");
        // Two conditions, because the ICCID from the 4G lookup and the database insert finish on
        // different threads.
        waitFor(() -> SharedPreferenceUtil.getIpcIccId(GARDEN).equals("89860421187340012345")
                && "Garden 4G,ZLTC-018734-BKXRE,admin,gx7Rt2q;".equals(stored()));
        CameraParamsBean bean = SystemValue.arrayList.get(0);
        // Status 2 is online; the row's status text is checked against that below.
        assertEquals(2, bean.getStatus());
        assertEquals("ZT3A0187340001", bean.getUdid());          // reply 101
        assertTrue(bean.isEnable_4g() && bean.isHasFaceVerify());  // reply 102
        assertEquals("g711a", bean.getAudio_dec());
        View row = row(0);
        assertEquals("Garden 4G", text(row, R.id.item_cam_name));
        assertEquals(app.getString(R.string.camera_status_online), text(row, R.id.item_cam_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_cam_4g).getVisibility());
        // With one camera in the list, the empty-list add prompt is hidden. The delete test checks
        // it shows again.
        assertEquals(View.GONE, list.getView().findViewById(R.id.layoutAdd).getVisibility());
    }

    // A wrong password and an unknown id each end the session with their own status and row text.
    @Test
    public void wrongPasswordAndUnknownIdShowTheirStatus() throws Exception {
        add(null, HALL, "admin", "nope", "Hallway");
        add(null, "ZLTC-999999-NOONE", "admin", "admin", "Nobody");
        // Statuses follow the order of adding: HALL at position 0 and the unknown id at position
        // 1.
        waitFor(() -> status(0) == 8 && status(1) == 5);
        assertEquals(app.getString(R.string.camera_status_wrong_pwd), text(row(0), R.id.item_cam_status));
        assertEquals(app.getString(R.string.camera_status_unknown_id), text(row(1), R.id.item_cam_status));
    }

    @Test
    public void editCameraUpdatesRowAndDatabase() throws Exception {
        add(null, HALL, "admin", "hall4521", "Hallway");
        // Waits for the stored row so the edit has a row to update.
        waitFor(() -> status(0) == 2 && stored().startsWith("Hallway,"));
        row(0).findViewById(R.id.item_cam_edit).performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        // The edit intent carries camera_option 2. The form opened with it comes prefilled with
        // the camera's id.
        assertEquals(2, edit.getIntExtra("camera_option", 0));
        AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class, edit).setup().get();
        assertEquals(HALL, ((EditText) form.findViewById(R.id.add_did)).getText().toString());
        ((EditText) form.findViewById(R.id.add_name)).setText("Front hall");
        form.findViewById(R.id.add_save).performClick();
        // Only the name changes and the table still holds one row, so the edit updates the row in
        // place rather than inserting.
        waitFor(() -> "Front hall,ZLTC-020915-MPWAD,admin,hall4521;".equals(stored()));
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Front hall", text(row(0), R.id.item_cam_name));
    }

    // The push service's token registers the online cameras, then each camera that comes online later;
    // a row's Delete removes the camera's registration, its stored row and the row.
    @Test
    public void pushTokenRegistersCamerasAndDeleteRemovesRowStoredCameraAndPush() throws Exception {
        add(null, HALL, "admin", "hall4521", "Hallway");
        add(null, GARDEN, "admin", "gx7Rt2q", "Garden 4G");
        // split drops trailing empty strings, so "a;b;" gives 2, one per stored row.
        waitFor(() -> status(0) == 2 && status(1) == 2 && stored().split(";").length == 2);
        assertTrue(ShadowJniClient.pushTokens(HALL).isEmpty()); // no token yet
        String token = PushService.start();
        waitFor(() -> ShadowJniClient.pushTokens(HALL).contains(token) && ShadowJniClient.pushTokens(GARDEN).contains(token));
        // Added after the token exists, to check that a camera coming online later is registered
        // too.
        add(null, NEW, "admin", "admin", "IPcam New");
        waitFor(() -> ShadowJniClient.pushTokens(NEW).contains(token));
        // Each pass deletes row 0. The order HALL, GARDEN, NEW must therefore match the list
        // order.
        for (String did : new String[]{HALL, GARDEN, NEW}) {
            row(0).findViewById(R.id.item_cam_delete).performClick();
            // Delete first opens a confirm dialog; nothing is removed until its OK is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
            waitFor(() -> ShadowJniClient.pushTokens(did).isEmpty());
        }
        assertEquals("", stored());
        assertEquals(0, listView.getAdapter().getCount());
        assertTrue(SystemValue.arrayList.isEmpty());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.layoutAdd).getVisibility());
    }

    // Edit mode: Select all, Invert (none), Garden's check, Invert (the other two); Delete removes those two.
    @Test
    public void editModeDeletesTheCheckedCameras() throws Exception {
        add(null, HALL, "admin", "hall4521", "Hallway");
        add(null, GARDEN, "admin", "gx7Rt2q", "Garden 4G");
        add(null, GARAGE, "admin", "garage88", "Garage");
        waitFor(() -> stored().split(";").length == 3);
        // Edit, then Select all, then Invert leaves nothing checked.
        for (int id : new int[]{R.id.main_edit, R.id.main_selectall, R.id.main_selectreverse}) {
            list.getView().findViewById(id).performClick();
        }
        // Row 1 is Garden. Checking it and inverting leaves Hallway and Garage checked, and those
        // two are deleted.
        row(1).findViewById(R.id.item_cam_check).performClick();
        list.getView().findViewById(R.id.main_selectreverse).performClick();
        list.getView().findViewById(R.id.main_delete_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Also waits for the progress dialog to close, so the adapter count below is final.
        waitFor(() -> "Garden 4G,ZLTC-018734-BKXRE,admin,gx7Rt2q;".equals(stored()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Garden 4G", text(row(0), R.id.item_cam_name));
        assertEquals(GARDEN, SystemValue.arrayList.get(0).getDid());
    }

    @Test
    public void tapOfflineRowReconnects() throws Exception {
        add(null, GARAGE, "admin", "garage88", "Garage");
        waitFor(() -> status(0) == 6);
        // The tap restarts the session at once: status 0 and the connecting text are checked
        // before any idling.
        shadowOf(listView).performItemClick(0);
        assertEquals(0, status(0));
        assertEquals(app.getString(R.string.camera_status_connecting),
                text(listView.getAdapter().getView(0, null, listView), R.id.item_cam_status));
        waitFor(() -> status(0) == 6); // the stand-in reported again: a new StartPPPP
    }

    @Test
    public void shareWritesQrCodeAndOpensChooser() throws Exception {
        add(null, HALL, "admin", "hall4521", "Hallway");
        row(0).findViewById(R.id.item_cam_share).performClick();
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share writes its QR picture under LDDDD/pic on external storage. Exactly one file
        // must be there.
        File[] files = new File(Environment.getExternalStorageDirectory(), "LDDDD/pic").listFiles();
        assertEquals(1, files.length);
        // The stream is a content URI from the app's provider, not a file path.
        assertEquals("content://licon.camerap2p.client.provider/external/LDDDD/pic/" + files[0].getName(), uri.toString());
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // Needs GraphicsMode NATIVE, so the decoded bitmap has real pixels for ZXing to read.
        Bitmap qr = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(HALL, text);
    }

    // Left and opened again: the camera coming online is handled by the new list only, not also by the old one.
    @Test
    public void listOfALeftScreenNoLongerHearsTheCameras() throws Exception {
        add(null, HALL, "admin", "hall4521", "Hallway");
        waitFor(() -> status(0) == 2);
        // The old list's fragment is destroyed but stays registered with BridgeService; only a new
        // list should react.
        main.pause().stop().destroy();
        Online online = new Online();
        // Registered before the new screen opens, so the post made when HALL comes online is
        // caught.
        EventBus.getDefault().register(online);
        try {
            main = Robolectric.buildActivity(NUIIPCMainActivity.class).setup();
            waitFor(() -> !online.beans.isEmpty());
        } finally {
            // Unregistered in finally, so the subscriber cannot collect posts in later tests, even
            // after a timeout.
            EventBus.getDefault().unregister(online);
        }
        // One post means only the new list handled the camera; two would mean the old list still
        // heard it.
        assertEquals(1, online.beans.size());
    }

    // Each list posts the camera that came online.
    public static class Online {
        /**
         * EventBus calls the subscriber on the posting thread while the test thread reads the
         * list, hence a concurrent list.
         */
        final List<CameraParamsBean> beans = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(CameraParamsBean bean) {
            beans.add(bean);
        }
    }

    // Fills AddCameraActivity's form (add mode unless the intent says otherwise) and saves.
    private void add(Intent intent, String did, String user, String pwd, String name) {
        // A null intent means a plain add intent. Otherwise the given intent, such as the edit
        // one, decides the mode.
        AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class,
                intent != null ? intent : new Intent(app, AddCameraActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.add_did)).setText(did);
        ((EditText) form.findViewById(R.id.add_user)).setText(user);
        ((EditText) form.findViewById(R.id.add_pwd)).setText(pwd);
        ((EditText) form.findViewById(R.id.add_name)).setText(name);
        form.findViewById(R.id.add_save).performClick();
        // A finishing form shows the save was accepted; a rejected form stays open.
        assertTrue(form.isFinishing());
        shadowOf(Looper.getMainLooper()).idle(); // delivers the camera-info broadcast
    }

    // The app's own threads (stand-in, database insert, EventBus) run in real time.
    private void waitFor(BooleanSupplier done) throws Exception {
        // A 10-second deadline with 50 ms sleeps allows about 200 rounds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            // Main looper, then the JNI client's looper, then main again. Work the JNI thread
            // posts to the main thread is therefore delivered in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowJniClient.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline passes without the condition.
            assertFalse("timed out", System.currentTimeMillis() > end);
        }
    }

    private int status(int pos) {
        // Returns -99 for a bean not added yet, so waitFor keeps polling instead of throwing
        // IndexOutOfBoundsException.
        return pos < SystemValue.arrayList.size() ? SystemValue.arrayList.get(pos).getStatus() : -99;
    }

    private View row(int pos) {
        // Idling lays out the adapter's latest data first. getChildAt then takes a visible index,
        // so the first visible position is subtracted.
        shadowOf(Looper.getMainLooper()).idle();
        return listView.getChildAt(pos - listView.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The cameras table as name,did,user,pwd; rows.
    private String stored() {
        StringBuilder sb = new StringBuilder();
        // Reads columns 1 to 4 as name, did, user and pwd; try-with-resources closes the cursor.
        // An empty table gives "".
        try (Cursor c = DataBaseHelper.getInstance(app).fetchAllCameras()) {
            while (c.moveToNext()) {
                sb.append(c.getString(1)).append(',').append(c.getString(2)).append(',')
                        .append(c.getString(3)).append(',').append(c.getString(4)).append(';');
            }
        }
        return sb.toString();
    }
}
