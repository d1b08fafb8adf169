/*
 * Tests the per-camera settings screens: video and audio, alarm sounds, device information and SD
 * card. setUp saves two cameras, starts the main screen and BridgeService, waits until the first
 * has reported its udid and the second is online, and installs a microphone source that feeds
 * constant samples. Each test reaches a screen through open (the row's settings button, then the
 * matching SettingActivity entry, then whatever activity that entry starts), acts on it, and
 * checks views, toasts, or the camera's state read back through ask and ShadowJniClient.uploaded.
 * The hub field is overwritten on every open, so it always refers to the latest hub.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Cameras.ask;
import static licon.camerap2p.client.Cameras.load;
import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import licon.camerap2p.client.R;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import shix.camerap2p.client.utils.Constant;

// Video/audio, alarm sounds, device information and SD card screens, opened as the app does:
// camera row settings -> SettingActivity entry. The microphone gives a constant 1000 (A-law 0xFA, PCM E8 03).
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Rows in the main list follow the load order in setUp: GARDEN is row 0 and HALL is row 1.
     */
    static final String GARDEN = "ZLTC-018734-BKXRE", HALL = "ZLTC-020915-MPWAD";
    /**
     * The order matters: grant-result arrays passed with MIC line up with it, so the second entry
     * is the write-storage permission.
     */
    static final String[] MIC = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;
    /**
     * Set by open to the hub that started the current screen; rebootAndResets checks that it
     * finishes too.
     */
    private Activity hub;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state from an earlier test would otherwise keep old cameras or listeners.
        BridgeService.setIpcamClientInterface(null);
        SystemValue.arrayList.clear();
        load("Garden 4G", GARDEN, "gx7Rt2q"); // row 0: G711a sounds, serial number
        load("Hallway", HALL, "hall4521"); // row 1: PCM sounds (no audio_dec)
        // Creating the main screen starts BridgeService, whose intent the next line takes.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // Both rows must be answered before any settings screen is opened, or the screens would
        // wait on replies that have not arrived yet.
        waitFor(() -> SystemValue.arrayList.get(0).getUdid() != null && SystemValue.arrayList.get(1).getStatus() == 2);
        // The source covers both read paths, short and byte, so either way the app records, it
        // gets the same constant signal.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                // Every sample in the requested range becomes 1000.
                Arrays.fill(a, off, off + n, (short) 1000);
                return pause(n);
            }

            @Override
            public int readInByteArray(byte[] a, int off, int n, boolean blocking) {
                for (int i = 0; i < n; i++) {
                    // Even positions get the low byte and odd ones the high byte, so each pair is
                    // one 1000 sample in little-endian order.
                    a[off + i] = (byte) (i % 2 == 0 ? 0xE8 : 0x03);
                }
                return pause(n);
            }
        });
    }

    @After
    public void tearDown() {
        // The main screen goes first, then the service it started, and then the shadow JNI state
        // is cleared for the next test.
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
    }

    @Test
    public void videoAudioShowsCameraSettings() throws Exception {
        Activity a = open(0, R.string.setting_audio).get();
        // The output volume showing 60 is the sign that the camera's parameters have been applied.
        waitFor(() -> text(a, R.id.tv_output_value).equals("60"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RadioButton) a.findViewById(R.id.rb1)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.rb1_2)).isChecked());
        Spinner sub = a.findViewById(R.id.spinner_sub);
        // The sub stream offers two resolutions.
        assertEquals(2, sub.getCount());
        assertEquals("640X360", sub.getSelectedItem());
        assertEquals("80", text(a, R.id.tv_input_value));
        assertEquals(80, ((SeekBar) a.findViewById(R.id.sb_input_value)).getProgress());
        // The chosen button of each pair has white text and the other has blue text (0xFF1E88E5).
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.btn_door_in)).getCurrentTextColor()); // indoor chosen
        assertEquals(0xFF1E88E5, ((TextView) a.findViewById(R.id.btn_door_out)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.btn_mic)).getCurrentTextColor()); // microphone chosen
    }

    @Test
    public void videoAudioSaveSendsEditsAndCloses() throws Exception {
        // Row 1 is HALL, whose parameters are then read back and changed.
        Activity a = open(1, R.string.setting_audio).get();
        waitFor(() -> text(a, R.id.tv_output_value).equals("60"));
        a.findViewById(R.id.rb2).performClick(); // main H265, sub stays H264
        ((Spinner) a.findViewById(R.id.spinner_main)).setSelection(1);
        a.findViewById(R.id.sv_input_audio).performClick(); // on -> off
        SeekBar out = a.findViewById(R.id.sb_output_value);
        out.setProgress(30);
        // setProgress from code fires no stop-tracking callback, so that callback is called here
        // by hand.
        shadowOf(out).getOnSeekBarChangeListener().onStopTrackingTouch(out);
        a.findViewById(R.id.btn_door_out).performClick();
        a.findViewById(R.id.btn_line_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK sends all edits in one request and closes the screen.
        a.findViewById(R.id.alerm_ok).performClick();
        assertTrue(a.isFinishing());
        // ask reads the camera's state back with the app's own get-parameters command.
        JSONObject cam = ask(HALL, CommonUtil.SHIX_GetVideoAudioParms("admin", "hall4521"));
        assertEquals("H265", cam.getString("main_code"));
        assertEquals("H264", cam.getString("sub_code"));
        assertEquals("1280X720", cam.getString("main_current_resolution"));
        assertEquals("640X360", cam.getString("sub_current_resolution"));
        assertEquals(0, cam.getInt("audio_input_enbale"));
        assertEquals(1, cam.getInt("audio_output_enbale"));
        assertEquals(30, cam.getInt("audio_output_volume"));
        // The input volume keeps its 80 because only output was changed.
        assertEquals(80, cam.getInt("audio_input_volume"));
        assertEquals(1, cam.getInt("video_outdoor"));
        assertEquals(1, cam.getInt("audio_line_in"));
        // Reopening shows H265 on the main stream and H264 on the sub stream, so the two codecs
        // are stored apart.
        Activity again = open(1, R.string.setting_audio).get(); // each stream shows its own codec
        waitFor(() -> text(again, R.id.tv_output_value).equals("30"));
        assertTrue(((RadioButton) again.findViewById(R.id.rb2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb1_2)).isChecked());
    }

    @Test
    public void alarmSoundsRecordAuditionAndUploadAlaw() throws Exception {
        // Row 0 is GARDEN, whose sounds are stored as A-law.
        Activity a = open(0, R.string.setting_alarm_sounds).get();
        RecyclerView list = a.findViewById(R.id.rcv_audio);
        waitFor(() -> list.getAdapter().getItemCount() == 1); // "mine.alaw"; the built-in "ring" is not listed
        record(a);
        // During playback the button reads Stop, then it returns to Audition when playback ends.
        a.findViewById(R.id.cv_play).performClick();
        assertEquals(app.getString(R.string.stop), text(a, R.id.cv_play));
        waitFor(() -> text(a, R.id.cv_play).equals(app.getString(R.string.audition)));
        EditText name = a.findViewById(R.id.et_audio_name);
        // "nine9999x" breaks the naming rule and is refused with a toast before any upload.
        name.setText("nine9999x");
        a.findViewById(R.id.cv_audio_add).performClick();
        assertEquals(app.getString(R.string.name_not_up_to_standard), ShadowToast.getTextOfLatestToast());
        // " door " is trimmed, since the upload arrives as door.alaw.
        name.setText(" door ");
        a.findViewById(R.id.cv_audio_add).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_add_audio).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_audio_record).getVisibility());
        // After a successful upload the recording file is removed from the face path.
        assertFalse(new File(Constant.FACE_SAMPLE_PATH + "whitelist.alaw").exists());
        byte[] sent = ShadowJniClient.uploaded(GARDEN, "door.alaw");
        assertTrue(sent.length > 0);
        // A constant input encodes to the same byte everywhere, so any other byte would show a
        // wrong conversion.
        for (byte b : sent) {
            assertEquals((byte) 0xFA, b);
        }
    }

    @Test
    public void alarmSoundsPcmCameraPlaysAndUploadsPcm() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack during the test.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Activity a = open(1, R.string.setting_alarm_sounds).get();
        RecyclerView list = a.findViewById(R.id.rcv_audio);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        record(a);
        a.findViewById(R.id.cv_play).performClick();
        waitFor(() -> text(a, R.id.cv_play).equals(app.getString(R.string.audition)));
        assertTrue(played.size() > 0);
        // The first and last bytes match the recorded pairs, so the PCM is played unchanged.
        assertEquals((byte) 0xE8, played.toByteArray()[0]);
        assertEquals((byte) 0x03, played.toByteArray()[played.size() - 1]);
        ((EditText) a.findViewById(R.id.et_audio_name)).setText("bell");
        a.findViewById(R.id.cv_audio_add).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(ShadowJniClient.uploaded(HALL, "bell.pcm"));
    }

    @Test
    public void alarmSoundUploadWithAFailedFrameFails() throws Exception {
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<? extends Activity> c = open(1, R.string.setting_alarm_sounds);
        Activity a = c.get();
        RecyclerView list = a.findViewById(R.id.rcv_audio);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        record(a);
        // The next frame sent to HALL fails, which makes the whole upload fail.
        ShadowJniClient.failNextSend(HALL);
        ((EditText) a.findViewById(R.id.et_audio_name)).setText("bell");
        a.findViewById(R.id.cv_audio_add).performClick();
        waitFor(() -> app.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Waiting past that 500 ms, then idling, shows that a failure toast is not followed by a
        // success one.
        Thread.sleep(800); // a success would come 500 ms after the last frame
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Constant.FACE_SAMPLE_PATH + "whitelist.pcm").exists()); // kept for another try
        c.pause().stop().destroy();
    }

    @Test
    public void okAndFormatWithoutCameraParamsOrReplyDoNotCrash() throws Exception {
        // Only the camera id is given, so the screen starts with no parameters loaded.
        Intent noParams = new Intent().putExtra("cameraid", HALL);
        Activity audio = Robolectric.buildActivity(SettingAudioActivity.class, noParams).setup().get();
        audio.findViewById(R.id.alerm_ok).performClick();
        assertTrue(audio.isFinishing());
        Activity sd = Robolectric.buildActivity(SettingSDCardActivity.class, noParams).setup().get();
        sd.findViewById(R.id.set_sd_format).performClick();
        // Confirming the format with no camera reply must not open the progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); // no format wait
        // After the link drops, the screen opened next never gets parameters, and OK must still
        // close it.
        JniClient.stopP2p(HALL); // the link drops: the camera's parameters never come
        Activity late = open(1, R.string.setting_audio).get();
        late.findViewById(R.id.alerm_ok).performClick();
        assertTrue(late.isFinishing());
    }

    @Test
    public void alarmSoundDeleteAndRecorderPermissions() throws Exception {
        Activity a = open(0, R.string.setting_alarm_sounds).get();
        RecyclerView list = a.findViewById(R.id.rcv_audio);
        // This counts laid-out children, so the row's delete button exists before it is clicked.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_audio_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The camera itself reports one sound after the delete.
        assertEquals(1, ask(GARDEN, "{\"cmd\":217,\"user\":\"admin\",\"pwd\":\"gx7Rt2q\"}").getInt("count"));
        a.findViewById(R.id.lin_add_audio).performClick(); // not granted: asks
        // 1021 is the request code the screen uses for its permissions, and the results below are
        // sent back under it.
        assertEquals(1021, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED, here for write storage, so the record panel stays hidden.
        a.onRequestPermissionsResult(1021, MIC, new int[]{0, -1, 0});
        assertEquals(app.getString(R.string.tip_has_no_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.lin_audio_record).getVisibility());
        // All three granted (0), so the panel opens.
        a.onRequestPermissionsResult(1021, MIC, new int[]{0, 0, 0});
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_audio_record).getVisibility());
    }

    @Test
    public void leavingWhileRecordingStopsTheRecorder() throws Exception {
        ActivityController<? extends Activity> c = open(0, R.string.setting_alarm_sounds);
        shadowOf(app).grantPermissions(MIC);
        c.get().findViewById(R.id.lin_add_audio).performClick();
        // A touch-down on the record button starts recording.
        c.get().findViewById(R.id.cv_record).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        Thread.sleep(100);
        c.pause().stop().destroy();
        // Leaving during a recording leaves no file behind.
        assertFalse(new File(Constant.FACE_SAMPLE_PATH + "whitelist.alaw").exists());
    }

    @Test
    public void deviceInfoShowsIdsAndSerial() throws Exception {
        Activity a = open(0, R.string.setting_device_info).get();
        // The id showing is the sign that the device information has arrived.
        waitFor(() -> text(a, R.id.tv_id).equals(GARDEN));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading closed
        assertEquals("ZT-H3-4G", text(a, R.id.tv_mode));
        assertEquals("2107220910", text(a, R.id.tv_ver));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_ser_no).getVisibility());
        assertEquals("ZT3A0187340001", text(a, R.id.tv_ser_no));
        // HALL reports no serial number, so its serial row is hidden.
        assertEquals(View.GONE, open(1, R.string.setting_device_info).get().findViewById(R.id.rel_ser_no).getVisibility());
    }

    @Test
    public void rebootAndResetsReachCameraAndCloseSettings() throws Exception {
        // after[i] belongs to buttons[i]: a reboot keeps the H265 just set, and both resets bring
        // back H264.
        String[] after = {"H265", "H264", "H264"}; // a reset brings back the camera's first settings
        int[] buttons = {R.id.btn_reboot, R.id.btn_reset, R.id.btn_reset1};
        for (int i = 0; i < buttons.length; i++) {
            // Each round first sets main_code to H265, so a reset has a change to undo.
            ask(HALL, "{\"cmd\":128,\"user\":\"admin\",\"pwd\":\"hall4521\",\"main_code\":\"H265\"}");
            Activity a = open(1, R.string.setting_device_info).get();
            waitFor(() -> text(a, R.id.tv_id).equals(HALL));
            a.findViewById(buttons[i]).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
            // Confirming also closes the hub that opened the screen.
            assertTrue(hub.isFinishing()); // "myback"
            assertEquals(after[i], ask(HALL, CommonUtil.SHIX_GetVideoAudioParms("admin", "hall4521")).getString("main_code"));
        }
    }

    @Test
    public void sdCardShowsSizeAndStatus() throws Exception {
        Activity a = open(0, R.string.setting_sdcard).get();
        // The total showing is the sign that the card's details have arrived.
        waitFor(() -> text(a, R.id.tv_sd_total).equals("7600M"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading closed
        assertEquals("1900M", text(a, R.id.tv_sd_remain));
        // 1900M free of 7600M is 1900/7600 = 25.00 %.
        assertEquals("25.00 %", text(a, R.id.tv_sd_remain_present));
        assertEquals(app.getString(R.string.ipc_sd_status_1), text(a, R.id.tv_state));
    }

    @Test
    public void sdCardFormatWaitsThenShowsEmptyCard() throws Exception {
        Thread[] wait = new Thread[1];
        // AsyncTasks run on a real thread kept in wait, so the test can cut the format wait short.
        ShadowPausedAsyncTask.overrideExecutor(r -> (wait[0] = new Thread(r)).start());
        Activity a = open(1, R.string.setting_sdcard).get();
        waitFor(() -> text(a, R.id.tv_sd_total).equals("7600M"));
        a.findViewById(R.id.set_sd_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        wait[0].interrupt(); // the 20 s are up
        waitFor(() -> text(a, R.id.tv_sd_remain).equals("7600M"));
        assertFalse(progress.isShowing());
        // After the format the free space equals the total, so 7600/7600 gives 100.00 %.
        assertEquals("100.00 %", text(a, R.id.tv_sd_remain_present));
    }

    @Test
    public void cancelBackAndOkClose() throws Exception {
        // Each pair is a hub entry's label and the button that should close that screen.
        int[][] screens = {{R.string.setting_audio, R.id.alerm_cancel}, {R.string.setting_alarm_sounds, R.id.tv_back},
                {R.string.setting_device_info, R.id.alerm_cancel}, {R.string.setting_device_info, R.id.alerm_ok},
                {R.string.setting_sdcard, R.id.back}};
        for (int[] s : screens) {
            Activity a = open(1, s[0]).get();
            a.findViewById(s[1]).performClick();
            assertTrue(a.isFinishing());
        }
    }

    // Camera row's settings button, then the hub's entry with that label; the screen the hub starts.
    private ActivityController<? extends Activity> open(int row, int label) throws Exception {
        ListView list = main.get().findViewById(R.id.listviewCamera);
        // The row's settings button starts SettingActivity with that camera's intent.
        list.getChildAt(row).findViewById(R.id.item_cam_setting).performClick();
        hub = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView entries = hub.findViewById(R.id.hub_list);
        // The loop does not stop at the first match, so every entry with the label is clicked.
        for (int i = 0; i < entries.getCount(); i++) {
            if (app.getString(label).equals(entries.getItemAtPosition(i))) {
                shadowOf(entries).performItemClick(i);
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class is read from the intent the hub started, so open works for every settings
        // screen.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    // Opens the record panel and holds the record button for a second (of the Android clock).
    private void record(Activity a) throws Exception {
        // Granting first makes the add button open the record panel instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(MIC);
        a.findViewById(R.id.lin_add_audio).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_audio_record).getVisibility());
        View rec = a.findViewById(R.id.cv_record);
        rec.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Real time lets the recorder thread read from the microphone, while the idle below moves
        // the main looper's clock.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rec.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are 0; the point (10, 10) is the same for both the press and
        // the release.
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    // The microphone delivers in real time (a little faster).
    private static int pause(int n) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so a caller that checks it still sees the interrupt.
            Thread.currentThread().interrupt();
        }
        return n;
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
