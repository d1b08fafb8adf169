/*
 * Robolectric tests of the motion, face, face-detection and recording-schedule screens, opened
 * through the camera row's settings button and SettingActivity's hub list. setUp loads two
 * cameras, starts the main screen and BridgeService, and waits until row 0 reports G711a support
 * and row 1 has status 2. Each test waits until the screen has shown the camera's schedule, then
 * edits switches, spinners, popups or time dialogs. It then taps save, cancel or back. After that
 * it reads the camera's stored values with Cameras.ask, which sends a get request and waits for
 * the reply with the same cmd. tearDown destroys the screen and service and resets
 * ShadowJniClient.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Cameras.ask;
import static licon.camerap2p.client.Cameras.load;
import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;
import com.zaltatec.ipc.ShadowJniClient;

import org.json.JSONObject;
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


import licon.camerap2p.client.R;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

// Alarm and recording-schedule settings, opened as the app does: camera row settings -> SettingActivity entry.
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
    /**
     * The order matches the load calls in setUp, so GARDEN is row 0 and HALL is row 1.
     */
    static final String GARDEN = "ZLTC-018734-BKXRE", HALL = "ZLTC-020915-MPWAD";
    /**
     * These are the positions in SettingActivity's hub list that open passes to performItemClick.
     */
    static final int MOTION = 0, FACE = 1, FACE_PD = 2, RECORD = 3; // SettingActivity entries

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Drops client listeners and list beans left from earlier tests.
        BridgeService.setIpcamClientInterface(null);
        SystemValue.arrayList.clear();
        load("Garden 4G", GARDEN, "gx7Rt2q"); // row 0: G711a sounds, human tracking
        load("Hallway", HALL, "hall4521"); // row 1: plain
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // The G711a flag on row 0 comes from its replies, and status 2 on row 1 is the connected
        // state the other tests use.
        waitFor(() -> SystemValue.arrayList.get(0).isSupportG711a() && SystemValue.arrayList.get(1).getStatus() == 2);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
    }

    @Test
    public void motionAlarmShowsSoundListAndCameraSettings() throws Exception {
        Activity a = open(0, MOTION);
        waitFor(() -> loaded(a));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading dialog closed
        Spinner sounds = a.findViewById(R.id.spin_audio_type);
        assertEquals(2, sounds.getCount());
        assertEquals("mine", sounds.getItemAtPosition(1)); // names without extension
        assertEquals(1, sounds.getSelectedItemPosition()); // the camera's "mine.alaw"
        // Row 0 shows the default-sound row and human tracking.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_use_default).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_human_track).getVisibility());
        // "Times played" shows the camera's stored 2.
        assertEquals("2", text(a, R.id.tv_play_time));
        a.findViewById(R.id.alerm_ok).performClick(); // "times played" untouched stays the camera's
        assertEquals(2, ask(GARDEN, CommonUtil.getAlarmParms("admin", "gx7Rt2q", "motion_detect")).getInt("audio_out_times"));
        assertEquals(app.getString(R.string.ipc_alarm_le_3), text(a, R.id.tv_alarm_type)); // level 2
        // The camera's end hour is shown as 23, and the second-day label stays hidden.
        assertEquals("23", text(a, R.id.tv_end_hour));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_second_day).getVisibility());
    }

    @Test
    public void motionAlarmSaveSendsEditsAndCloses() throws Exception {
        Activity a = open(1, MOTION);
        waitFor(() -> loaded(a));
        // Row 1 hides both the tracking row and the sound list.
        assertEquals(View.GONE, a.findViewById(R.id.layout_human_track).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_use_default).getVisibility()); // no sound list
        a.findViewById(R.id.img_alarm_type_dr).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Picking sensitive_5 closes the popup, shows ipc_alarm_le_1, and is saved as level 4.
        pop.getContentView().findViewById(R.id.sensitive_5).performClick();
        assertFalse(pop.isShowing());
        assertEquals(app.getString(R.string.ipc_alarm_le_1), text(a, R.id.tv_alarm_type));
        // With the end still at 23:59, a 22:00 start stays within one day.
        setTime(a, R.id.lin_start_time, 22, 0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_second_day).getVisibility()); // 22:00-23:59
        setTime(a, R.id.lin_end_time, 6, 30);
        assertEquals("06", text(a, R.id.tv_end_hour));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_second_day).getVisibility()); // ends next day
        a.findViewById(R.id.sv_push2).performClick(); // record: on -> off
        ((Spinner) a.findViewById(R.id.spinner_audio_play_times)).setSelection(3);
        waitFor(() -> text(a, R.id.tv_play_time).equals("4"));
        a.findViewById(R.id.alerm_ok).performClick();
        // This screen finishes on save without waiting for a camera reply.
        assertTrue(a.isFinishing());
        JSONObject cam = ask(HALL, CommonUtil.getAlarmParms("admin", "hall4521", "motion_detect"));
        assertEquals(4, cam.getInt("level"));
        assertEquals(22, cam.getInt("start_hour"));
        assertEquals(6, cam.getInt("stop_hour"));
        assertEquals(30, cam.getInt("stop_min"));
        assertEquals(0, cam.getInt("record"));
        assertEquals(4, cam.getInt("audio_out_times"));
        // The enable flag keeps the camera's 1 through the save.
        assertEquals(1, cam.getInt("enable"));
        assertEquals("motion_detect", cam.getString("alarm_type"));
    }

    @Test
    public void faceAlarmClosesWhenCameraConfirmsSave() throws Exception {
        Activity a = open(0, FACE);
        waitFor(() -> loaded(a));
        // Row 0's face schedule runs from 08 to 20.
        assertEquals("20", text(a, R.id.tv_end_hour));
        assertEquals("08", text(a, R.id.tv_start_hour));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_audio_type).getVisibility());
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinner_audio_type)).getSelectedItemPosition()); // "ring"
        assertEquals("3", text(a, R.id.tv_audio_play_times));
        a.findViewById(R.id.sv_open_all).performClick(); // enable: off -> on
        a.findViewById(R.id.sv_record).performClick(); // record: off -> on
        a.findViewById(R.id.tv_audio_save).performClick();
        // The face screen stays open until the camera's reply arrives; waitFor delivers it.
        assertFalse(a.isFinishing()); // waits for the camera's 108
        waitFor(a::isFinishing);
        JSONObject cam = ask(GARDEN, CommonUtil.getAlarmParms("admin", "gx7Rt2q", "face_verify"));
        assertEquals(1, cam.getInt("enable"));
        assertEquals(1, cam.getInt("record"));
        assertEquals(1, cam.getInt("msg_push"));
        assertEquals("ring", cam.getString("audio_out_file"));
        assertEquals(3, cam.getInt("audio_out_times")); // untouched
    }

    @Test
    public void faceDetectionSwitchesMapToFramesAndTracking() throws Exception {
        Activity a = open(0, FACE_PD);
        waitFor(() -> loaded(a));
        // On this screen the sv_open_fmq switch sets drawrect and sv_msg_push sets track.
        a.findViewById(R.id.sv_open_fmq).performClick(); // frames: on -> off
        a.findViewById(R.id.sv_msg_push).performClick(); // tracking: on -> off
        a.findViewById(R.id.tv_audio_save).performClick();
        assertTrue(a.isFinishing());
        JSONObject cam = ask(GARDEN, CommonUtil.getAlarmParms("admin", "gx7Rt2q", "video_pd"));
        assertEquals(0, cam.getInt("drawrect"));
        assertEquals(0, cam.getInt("track"));
        // msg_push stays 1 even though sv_msg_push was tapped.
        assertEquals(1, cam.getInt("msg_push"));
        assertEquals(1, cam.getInt("enable"));
        assertEquals("video_pd", cam.getString("alarm_type"));
    }

    @Test
    public void recordScheduleLoadsAndSaves() throws Exception {
        Activity a = open(1, RECORD);
        waitFor(() -> loaded(a));
        // The same loading-dialog check as on the motion screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading dialog closed
        setTime(a, R.id.lin_start_time, 8, 15);
        assertEquals("15", text(a, R.id.tv_start_minute));
        a.findViewById(R.id.sv_push2).performClick(); // chno: off -> on
        a.findViewById(R.id.alerm_ok).performClick();
        assertTrue(a.isFinishing());
        JSONObject cam = ask(HALL, CommonUtil.SHIX_GetVideoRecordParms("admin", "hall4521"));
        assertEquals(1, cam.getInt("chno"));
        assertEquals(8, cam.getInt("start_hour"));
        assertEquals(15, cam.getInt("start_min"));
        assertEquals(1, cam.getInt("enable"));
        // cover was not touched and reads back as 1.
        assertEquals(1, cam.getInt("cover"));
    }

    @Test
    public void screensWithoutCameraParamsSendNothing() throws Exception {
        // The intent carries only the did, with no camera parameters.
        Intent noParams = new Intent().putExtra("cameraid", HALL);
        // Without parameters, the motion screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(SettingAlarmActivity.class, noParams).setup().get().isFinishing());
        Robolectric.buildActivity(SettingAlarmFaceActivity.class, noParams).setup().get().findViewById(R.id.tv_audio_save).performClick();
        Robolectric.buildActivity(SettingAlarmFacepdActivity.class, noParams).setup().get().findViewById(R.id.tv_audio_save).performClick();
        Activity record = Robolectric.buildActivity(SettingVideoRecordActivity.class, noParams).setup().get();
        record.findViewById(R.id.alerm_ok).performClick();
        assertTrue(record.isFinishing());
        // The record schedule's start hour is still 0 after the save tap.
        assertEquals(0, ask(HALL, CommonUtil.SHIX_GetVideoRecordParms("admin", "hall4521")).getInt("start_hour"));
    }

    @Test
    public void cancelAndBackCloseWithoutSending() throws Exception {
        // Each row gives the entry to open, a switch to flip, and the button that closes without
        // saving.
        int[][] screens = {{MOTION, R.id.sv_push0, R.id.alerm_cancel}, {FACE, R.id.sv_open_all, R.id.tv_back},
                {FACE_PD, R.id.sv_open_all, R.id.tv_back}, {RECORD, R.id.sv_push0, R.id.alerm_cancel}};
        for (int[] s : screens) {
            Activity a = open(1, s[0]);
            waitFor(() -> loaded(a));
            a.findViewById(s[1]).performClick();
            a.findViewById(s[2]).performClick();
            assertTrue(a.isFinishing());
        }
        // The stored enable flags still hold 1, 0, 1 and 1, so none of the four screens sent its
        // flipped switch.
        assertEquals(1, ask(HALL, CommonUtil.getAlarmParms("admin", "hall4521", "motion_detect")).getInt("enable"));
        assertEquals(0, ask(HALL, CommonUtil.getAlarmParms("admin", "hall4521", "face_verify")).getInt("enable"));
        assertEquals(1, ask(HALL, CommonUtil.getAlarmParms("admin", "hall4521", "video_pd")).getInt("enable"));
        assertEquals(1, ask(HALL, CommonUtil.SHIX_GetVideoRecordParms("admin", "hall4521")).getInt("enable"));
    }

    @Test
    public void alarmScreensAskWithTheirOwnCamerasPassword() throws Exception {
        for (int entry : new int[]{MOTION, FACE, FACE_PD}) {
            Activity garden = open(0, entry);
            waitFor(() -> loaded(garden));
            // A second tap, on Hallway's settings, before Garden's covered the list; back to Garden's.
            ((ListView) main.get().findViewById(R.id.listviewCamera)).getChildAt(1).findViewById(R.id.item_cam_setting).performClick();
            // Discards the intent from the second tap, so it is not mistaken for a later screen.
            shadowOf(app).getNextStartedActivity();
            // The Garden screen is rebuilt from its own intent; reaching loaded shows that it
            // asked with Garden's password.
            Activity a = Robolectric.buildActivity(garden.getClass(), garden.getIntent()).setup().get();
            waitFor(() -> loaded(a));
        }
    }

    @Test
    public void closedScreensTakeNoMoreReplies() throws Exception {
        for (int entry : new int[]{MOTION, FACE, FACE_PD}) {
            Activity a = open(0, entry);
            // A second instance of the same screen is created and destroyed.
            Robolectric.buildActivity(a.getClass(), a.getIntent()).setup().pause().stop().destroy();
            String sounds = "{\"cmd\":217,\"result\":0,\"count\":0}"; // a late reply to the closed screen's request
            // The test passes only if handing this reply to closed screens throws nothing.
            service.get().CallBackTransferMessage(GARDEN, sounds, sounds.length());
        }
        Activity a = open(1, RECORD);
        waitFor(() -> loaded(a));
        // The screen is destroyed while its views remain readable for the final check.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        // A request carrying start_hour 5 is sent, then a get whose reply would refresh the screen
        // if it were still listening.
        JniClient.transferMessage(HALL, "{\"cmd\":122,\"user\":\"admin\",\"pwd\":\"hall4521\",\"start_hour\":5}", 0);
        JniClient.transferMessage(HALL, CommonUtil.SHIX_GetVideoRecordParms("admin", "hall4521"), 0);
        shadowOf(ShadowJniClient.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen still shows its old 00.
        assertEquals("00", text(a, R.id.tv_start_hour));
    }

    // Camera row's settings button, then the hub's entry; returns the screen the hub starts.
    private Activity open(int row, int entry) throws Exception {
        ListView list = main.get().findViewById(R.id.listviewCamera);
        list.getChildAt(row).findViewById(R.id.item_cam_setting).performClick();
        // The settings button starts SettingActivity; its intent is taken and built here.
        Intent setting = shadowOf(app).getNextStartedActivity();
        ListView hub = Robolectric.buildActivity(SettingActivity.class, setting).setup().get().findViewById(R.id.hub_list);
        shadowOf(hub).performItemClick(entry);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The hub's target class is resolved from the started intent's component name.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // Taps a time row and sets the time in the dialog it opens.
    private static void setTime(Activity a, int row, int hour, int minute) {
        a.findViewById(row).performClick();
        // The latest dialog is the time picker that the row opened.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that writes the chosen time into the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The camera's schedule is shown (every stored end hour is later than 00).
    private static boolean loaded(Activity a) {
        return !text(a, R.id.tv_end_hour).equals("00");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
