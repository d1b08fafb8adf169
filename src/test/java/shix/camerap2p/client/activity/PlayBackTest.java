/*
 * Runs the Videos and Pictures tabs of the main screen under Robolectric with three cameras
 * loaded, and follows what they open: remote playback with its ruler, calendar, snapshot and
 * recording, the local picture list, and local video playback. setUp builds the main screen and
 * the BridgeService it starts, then waits until the two online rows and the offline row reach
 * their statuses. Each test reaches a screen through tab, open and show. show records every
 * controller in screens, so tearDown can close those screens before the main screen and the
 * service. Time-dependent checks go through waitFor, and run counts its polls to let the stream
 * play for a while.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Cameras.brightest;
import static licon.camerap2p.client.Cameras.load;
import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import licon.camerap2p.client.R;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.view.MyLiveViewGLMonitor;
import shix.camerap2p.client.fragment.FragmentPicture;
import shix.camerap2p.client.fragment.FragmentVideo;
import shix.camerap2p.client.other.AllVideoCheckActivity;
import shix.camerap2p.client.utils.Constant;

// The Videos and Pictures tabs of the main screen and what they open: playback of a camera's
// recordings (stand-in: cameras.json "records"), pictures and videos stored on the phone.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackTest {
    /**
     * Camera ids in the order setUp loads them, so GARDEN is row 0, NEW row 1 and GARAGE row 2 of
     * every camera list.
     */
    static final String GARDEN = "ZLTC-018734-BKXRE", NEW = "ZLTC-047206-QZHVL", GARAGE = "ZLTC-031442-TRFCN";

    private Application app;
    private File storage;
    /**
     * Built in setUp in steps, because the service it starts has to be built between create and
     * start; destroyed after every opened screen.
     */
    private ActivityController<NUIIPCMainActivity> main;
    /**
     * Built from the intent the main screen's create started, then destroyed in tearDown after
     * that screen.
     */
    private ServiceController<BridgeService> service;
    /**
     * Every screen opened through show, so tearDown can close it. A test that closes a screen
     * itself removes it from this list first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone with its storage mounted and the storage permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
        BridgeService.setIpcamClientInterface(null); // camera lists of earlier tests
        // SystemValue.arrayList is static and outlives a test, so it is emptied before the three
        // cameras are loaded.
        SystemValue.arrayList.clear();
        load("Garden 4G", GARDEN, "gx7Rt2q"); // row 0: recordings today and on earlier days
        load("IPcam New", NEW, "admin"); // row 1: a recording yesterday only
        load("Garage", GARAGE, "garage88"); // row 2: offline
        // Only created here, so the started-service intent can be read and that service built
        // before the screen starts and resumes.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // Blocks until rows 0 and 1 show status 2 and row 2 status 6, the same values the Videos
        // tab rows are checked against.
        waitFor(() -> status(0) == 2 && status(1) == 2 && status(2) == 6);
        // Empties the queue of started activities, so a later getNextStartedActivity returns only
        // the screen that a test's tap opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request the main screen may have started is not followed
        }
    }

    @After
    public void tearDown() {
        // Closes every screen still listed, pausing and stopping each one before it is destroyed.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        main.pause().stop().destroy();
        service.destroy();
        // Reset only after the screens and service are gone, so nothing is left that could still
        // call into it.
        ShadowJniClient.reset();
    }

    @Test
    public void videosTabPlaysTodaysRecordingsOfAnOnlineCamera() throws Exception {
        // Each row of the tab's list is one camera, with its status in the info text.
        ListView list = tab(R.id.main_layout_vid, FragmentVideo.class);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(app.getString(Constant.getIpcStatus(2)), info(list, 0));
        assertEquals(app.getString(Constant.getIpcStatus(6)), info(list, 2));
        // Row 2 is the offline camera: tapping it only shows a toast, and no activity is started.
        shadowOf(list).performItemClick(2);
        assertEquals(app.getString(R.string.remote_video_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // SD card checked (109), today's files listed (116), the first one (from 00:00:10) played.
        PlayBackActivity play = open(list, 0, GARDEN);
        MyLiveViewGLMonitor monitor = play.findViewById(R.id.mvg_monitor);
        waitFor(() -> brightest(monitor) > 200); // the white bar of the stand-in's frames
        assertEquals(View.GONE, play.findViewById(R.id.layout_connect_prompt).getVisibility());
        run(3);
        // A drag of 0 s reads the time without moving the ruler. After about 3 s of play from
        // 00:00:10, the time must still lie inside the first file, which ends at 00:10:10.
        String shown = drag(play, 0);
        // The times are zero-padded HH:MM:SS strings, so string order is time order.
        assertTrue(shown, shown.compareTo("00:00:11") >= 0 && shown.compareTo("00:10:10") < 0);
    }

    // The ruler seeks inside a recording, else to 10 s into the next one; with none after it, a toast.
    @Test
    public void draggingTheRulerSeeksToTheNextRecording() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        waitFor(() -> brightest(play.findViewById(R.id.mvg_monitor)) > 200);
        String shown = drag(play, 700); // past the first file (00:00:10, 600 s), before 00:15:00
        // While the ruler is held, the label shows the dragged position itself, which falls in the
        // gap between the two files.
        assertTrue(shown, shown.compareTo("00:10:10") > 0 && shown.compareTo("00:15:00") < 0);
        run(3);
        // After the release the screen jumps 10 s into the next file, to 00:15:10. About 3 s of
        // play then puts the time at 00:15:12 or later, and well before 00:17:00.
        shown = drag(play, 0);
        assertTrue(shown, shown.compareTo("00:15:12") >= 0 && shown.compareTo("00:17:00") < 0);

        // An hour on lies past the last recording, so the release finds nothing to seek to.
        drag(play, 3600);
        assertEquals(app.getString(R.string.current_has_no_video), ShadowToast.getTextOfLatestToast());
    }

    // No recording today: a toast; the calendar marks the record days, an unmarked day is refused,
    // a marked one plays.
    @Test
    public void calendarPicksARecordDayWhenTodayHasNone() throws Exception {
        // Row 1 has a recording from yesterday only, so the screen's query for today comes back
        // empty.
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 1, NEW);
        String none = app.getString(R.string.device_has_no_record);
        waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));

        play.findViewById(R.id.ib_calendar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // When yesterday falls in the previous month, the dialog is moved back one month so that
        // yesterday's cell is shown.
        if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            dialog.findViewById(R.id.btn_cal_prev).performClick();
        }
        // If y > 2, other is 1; otherwise it is y + 2. For example, y = 1 gives 3, y = 2 gives 4
        // and y = 17 gives 1. Today is y + 1, or day 1 of the next month, which is not on the
        // shown page.
        int y = yesterday.get(Calendar.DAY_OF_MONTH), other = y > 2 ? 1 : y + 2; // neither today nor yesterday
        TextView marked = day(dialog, y), plain = day(dialog, other);
        // Record days are drawn in bold, and other days are not.
        assertTrue(marked.getTypeface() != null && marked.getTypeface().isBold());
        assertFalse(plain.getTypeface() != null && plain.getTypeface().isBold());
        // A day without recordings leaves the dialog open and shows a toast.
        plain.performClick();
        assertEquals(app.getString(R.string.current_has_no_video), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        marked.performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> brightest(play.findViewById(R.id.mvg_monitor)) > 200);
        run(2);
        assertTrue(drag(play, 0).startsWith("12:0")); // yesterday's file starts at 12:00:00
    }

    @Test
    public void snapshotIsSavedAndStored() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        waitFor(() -> brightest(play.findViewById(R.id.mvg_monitor)) > 200);
        // Snapshot of the frame now on the monitor, saved as a file and as a row in the database.
        play.findViewById(R.id.ptz_takepic).performClick();
        String ok = app.getString(R.string.ptz_takepic_ok);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        List<String> pictures = pictures(GARDEN);
        assertEquals(1, pictures.size());
        File file = new File(pictures.get(0));
        // Files go under LDCamera/pic on the external storage, and the name ends in the camera's
        // id.
        assertEquals(new File(storage, "LDCamera/pic"), file.getParentFile());
        assertTrue(file.getName(), file.getName().endsWith("_=" + GARDEN + "!1_.jpg"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The decoded picture is as wide as the camera's frames, which are 64 pixels across.
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    // Recording the playback to a file on the phone (stand-in: the raw frames received).
    @Test
    public void playbackRecordedToThePhone() throws Exception {
        ShadowStatFs.registerStats(storage, 100000, 50000, 50000); // 200 MB free
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        waitFor(() -> brightest(play.findViewById(R.id.mvg_monitor)) > 200);
        View record = play.findViewById(R.id.ptz_takevideo), recording = play.findViewById(R.id.tv_taking_video);
        File dir = new File(Constant.VIDEO_PATH);
        // The folder's contents are listed before recording, so only the file this test makes is
        // counted afterwards.
        List<File> before = files(dir);
        record.performClick();
        assertEquals(View.VISIBLE, recording.getVisibility());
        assertEquals(1, SystemValue.checkSDStatu); // the Videos tab is to look at the phone's videos again
        run(2);
        record.performClick();
        assertEquals(View.GONE, recording.getVisibility());
        // Drains the camera client's looper, so frames still queued are written before the folder
        // is read.
        shadowOf(ShadowJniClient.getLooper()).idle();
        List<File> made = files(dir);
        made.removeAll(before);
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().startsWith(GARDEN + "!"));
        // 64 × 48 pixels at 1.5 bytes each is 4608 bytes per frame, so five frames come to 23040
        // bytes.
        assertTrue(made.get(0).length() >= 5 * 64 * 48 * 3 / 2); // a second's frames at least
    }

    // A tap on the picture hides the top bar and the ruler; another shows them.
    @Test
    public void tapTogglesControls() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        View monitor = play.findViewById(R.id.mvg_monitor);
        // The first tap sets both bars to GONE and the second sets them back to VISIBLE.
        for (int shown : new int[]{View.GONE, View.VISIBLE}) {
            // A down and an up at the same point, 10 ms apart, count as one tap.
            monitor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            monitor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
            assertEquals(shown, play.findViewById(R.id.lin_play_back_option).getVisibility());
            assertEquals(shown, play.findViewById(R.id.lin_video_rule_parent).getVisibility());
        }
    }

    @Test
    public void backStopsPlaybackAndCloses() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        waitFor(() -> brightest(play.findViewById(R.id.mvg_monitor)) > 200);
        // True means the screen handled the back key itself.
        assertTrue(play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(play::isFinishing); // the library's exit callback closes it
    }

    // Pictures tab: cameras with pictures and their count; stored rows whose file is gone are dropped.
    @Test
    public void picturesTabListsStoredPictures() throws Exception {
        DataBaseHelper helper = DataBaseHelper.getInstance(app);
        File dir = new File(storage, "LDCamera/pic");
        dir.mkdirs();
        // Three picture rows are stored, but only files 1 and 2 are written, so row 3 points at a
        // missing file.
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "2024-01-05_10_3" + i + "_=" + GARDEN + "!1_.jpg");
            if (i < 3) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    // A small valid JPEG is enough for the list to load the file.
                    Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            helper.createVideoOrPic(GARDEN, f.getAbsolutePath(), "picture", "2024-01-05_10_3" + i);
        }
        ListView list = tab(R.id.main_layout_pic, FragmentPicture.class);
        // One camera row whose info reads "2 pictures", since the row without a file is not
        // counted.
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1
                && info(list, 0).equals("2 pictures"));
        // The row for the missing file is gone from the database too, not only from the list.
        assertEquals(2, pictures(GARDEN).size());

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalPictureListActivity.class.getName(), intent.getComponent().getClassName());
        // The picture list is opened for the tapped camera's id.
        assertEquals(GARDEN, intent.getStringExtra("cameraid"));
        ListView pictures = show(Robolectric.buildActivity(LocalPictureListActivity.class, intent)).findViewById(R.id.hub_list);
        assertEquals(2, pictures.getCount());
    }

    // Videos tab, phone sub-tab: cameras with videos on the phone; a camera's list; a video plays.
    @Test
    public void phoneVideosOpenAndPlay() throws Exception {
        File video = new File(storage, "LDCamera/video/" + Constant.getDateTime(GARDEN) + ".mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough for the phone-video list to pick it up.
        new FileOutputStream(video).close();
        tab(R.id.main_layout_vid, FragmentVideo.class);
        FragmentVideo fragment = fragment(FragmentVideo.class);
        waitFor(() -> SystemValue.checkSDStatu == 0); // the storage scan is over
        // Switches the tab from the camera's recordings to the videos stored on the phone.
        fragment.getView().findViewById(R.id.picture_phone).performClick();
        ListView list = fragment.getView().findViewById(R.id.listviewCamera);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals("1 video", info(list, 0));

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AllVideoCheckActivity.class.getName(), intent.getComponent().getClassName());
        ListView videos = show(Robolectric.buildActivity(AllVideoCheckActivity.class, intent)).findViewById(R.id.hub_list);
        assertEquals(1, videos.getCount());
        shadowOf(videos).performItemClick(0);
        intent = shadowOf(app).getNextStartedActivity();
        // The player gets the file's absolute path as the "path" extra and hands it on to its
        // VideoView.
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("path"));
        VideoView view = show(Robolectric.buildActivity(PlayNativeVideoActivity.class, intent)).findViewById(R.id.vv_play_video);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
    }

    // The tab's view made again, as on a return from the back stack, lists the cameras again.
    @Test
    public void videosTabViewIsMadeAgain() throws Exception {
        tab(R.id.main_layout_vid, FragmentVideo.class);
        FragmentVideo f = fragment(FragmentVideo.class);
        // Detaching and then attaching the fragment, each committed at once, destroys its view and
        // makes it again.
        main.get().getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        // The list is read from the new view, because the old list belongs to the view that was
        // destroyed.
        ListView list = f.getView().findViewById(R.id.listviewCamera);
        waitFor(() -> list.getChildCount() == 3);
    }

    // The camera stops sending after a seek: the screen starts the recording again.
    @Test
    public void stalledPlaybackIsStartedAgain() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        View monitor = play.findViewById(R.id.mvg_monitor);
        waitFor(() -> brightest(monitor) > 200);
        // Drains pending camera messages, so the seek below starts from a settled stream.
        shadowOf(ShadowJniClient.getLooper()).idle();
        drag(play, 0);
        // Sends GARDEN the command that stops file playback, so frames stop arriving after the
        // seek.
        JniClient.transferMessage(GARDEN, CommonUtil.SHIX_StopVideoFiles("admin", "gx7Rt2q"), 0);
        run(5);
        // Takes a frame after the stall; a different frame later shows that playback was started
        // again.
        Bitmap still = drawn(monitor);
        waitFor(() -> !drawn(monitor).sameAs(still));
    }

    // Back from the background the recording plays on; once the screen is closed, a later reply
    // (no recordings of another camera) does not reach it.
    @Test
    public void playbackGoesOnAfterTheBackgroundAndEndsWithItsScreen() throws Exception {
        PlayBackActivity play = open(tab(R.id.main_layout_vid, FragmentVideo.class), 0, GARDEN);
        View monitor = play.findViewById(R.id.mvg_monitor);
        waitFor(() -> brightest(monitor) > 200);
        // Taken out of screens, because this test destroys the screen itself further down.
        ActivityController<?> c = screens.remove(0);
        c.pause().stop();
        run(1);
        // Being stopped does not finish the screen.
        assertFalse(play.isFinishing());
        Bitmap still = drawn(monitor);
        c.restart().resume();
        waitFor(() -> !drawn(monitor).sameAs(still));

        assertTrue(play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(play::isFinishing);
        c.pause().stop().destroy();
        // Sends a file-list query for NEW over a day with no recordings; its reply is what must
        // not produce a toast.
        JniClient.transferMessage(NEW, CommonUtil.SHIX_GetVideoFiles("admin", "admin", "2000-01-01 00:00:00", "2000-01-01 23:59:59"), 0);
        run(1);
        // Had the closed screen still been listening, this reply would have shown the "no record"
        // toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.device_has_no_record)));
    }

    /**
     * Status of the camera in that row of the shared camera list.
     */
    private static int status(int row) {
        return SystemValue.arrayList.get(row).getStatus();
    }

    // Touches a tab of the main screen; returns the camera list of the fragment it shows.
    private ListView tab(int id, Class<? extends Fragment> kind) {
        // An ACTION_DOWN alone switches the tab; idling the main Looper then runs the fragment
        // transaction.
        main.get().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(kind).getView().findViewById(R.id.listviewCamera);
    }

    /**
     * Returns the first fragment of that class held by the main screen, or fails the test with the
     * class's name.
     */
    private <F extends Fragment> F fragment(Class<F> kind) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError(kind.getSimpleName());
    }

    // Taps a row of the Videos tab (remote recordings); opens the playback screen it starts.
    private PlayBackActivity open(ListView list, int row, String did) {
        // The Intent is taken from the application's queue, so it must be the first activity
        // started since the queue was last emptied.
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(did, intent.getStringExtra("cameraid"));
        return show(Robolectric.buildActivity(PlayBackActivity.class, intent));
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen returned is on
     * screen.
     */
    private <T extends Activity> T show(ActivityController<T> c) {
        screens.add(c);
        return c.setup().get();
    }

    /**
     * Draws the view into a new bitmap of its size, so two calls can be compared with sameAs.
     */
    private static Bitmap drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * getChildAt counts only the rows that are laid out, so the row must be visible.
     */
    private static String info(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_media_info)).getText().toString();
    }

    /**
     * listFiles gives null when the folder does not exist, which becomes an empty list. The list
     * is mutable so removeAll can work on it.
     */
    private static List<File> files(File dir) {
        File[] all = dir.listFiles();
        return all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all));
    }

    private List<String> pictures(String did) {
        List<String> paths = new ArrayList<>();
        // Reads the filepath of every picture row stored for the camera; try-with-resources closes
        // the cursor.
        try (Cursor c = DataBaseHelper.getInstance(app).queryAllPicture(did)) {
            while (c.moveToNext()) {
                paths.add(c.getString(c.getColumnIndex("filepath")));
            }
        }
        return paths;
    }

    // Drags the time ruler (two hours across) on by seconds; returns the time it shows while held.
    // The release lets the screen seek there.
    private static String drag(PlayBackActivity play, int seconds) {
        View ruler = play.findViewById(R.id.vrv_rule);
        // The ruler spans 7200 s, so moving left by seconds × width / 7200 moves the time forward.
        // For a width of 720, 700 s puts to at 360 − 70 = 290.
        float x = ruler.getWidth() / 2f, to = x - seconds * ruler.getWidth() / 7200f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        // Read while the finger is still down, before the release makes the screen seek.
        String shown = ((TextView) play.findViewById(R.id.tv_current_time)).getText().toString();
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
        return shown;
    }

    /**
     * Finds the cell in the calendar grid whose text is the day number; fails if no cell matches.
     */
    private static TextView day(Dialog dialog, int day) {
        ViewGroup days = dialog.findViewById(R.id.lin_cal_days);
        for (int r = 1; r < days.getChildCount(); r++) { // row 0: week day names
            ViewGroup row = (ViewGroup) days.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView cell = (TextView) row.getChildAt(i);
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("day " + day);
    }

    // Lets the stream run for about that many seconds of the Android clock.
    private static void run(int seconds) throws InterruptedException {
        // The counter sits in an array so the lambda can change it. waitFor's 20 checks per second
        // make seconds × 20 ticks about that many seconds.
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] > seconds * 20);
    }
}
