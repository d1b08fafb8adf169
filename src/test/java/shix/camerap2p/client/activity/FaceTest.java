/*
 * Drives the face-library screens under Robolectric along the path a user takes: a camera row's
 * settings button, the hub's face entry, then the face setting, list, capture, naming and sample
 * screens. setUp loads two saved cameras into the static SystemValue.arrayList and builds the main
 * activity together with the BridgeService it starts. It then waits until the camera list's
 * startup requests are answered, so later replies reach the face screens. Each test takes the
 * intent the previous screen started through next(), builds that activity, and polls with waitFor
 * until camera replies show in views, toasts or dialogs. tearDown destroys the activity, then the
 * service, and resets ShadowJniClient.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Cameras.load;
import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.heart.base.utils.SharedPreferenceUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import licon.camerap2p.client.R;
import object.p2pipcam.system.SystemValue;
import phone.ShadowYuvImage;
import shix.camerap2p.client.utils.Constant;

// The face library screens, opened as the app opens them: camera row -> settings -> face library.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class FaceTest {
    /**
     * Camera ids passed to load in setUp and later used as keys for ShadowJniClient.uploaded and
     * SharedPreferenceUtil lookups; GARDEN becomes list row 0 and HALL row 1, in load order.
     */
    static final String GARDEN = "ZLTC-018734-BKXRE", HALL = "ZLTC-020915-MPWAD";

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The client interface and the camera list are static and outlive an activity, so both are
        // cleared first; otherwise cameras from an earlier test would stay in the list and shift
        // the row indexes the tests tap.
        BridgeService.setIpcamClientInterface(null);
        SystemValue.arrayList.clear();
        load("Garden 4G", GARDEN, "gx7Rt2q"); // row 0: face library, faces Ann and Bob
        load("Hallway", HALL, "hall4521"); // row 1: no face library
        // The sample screen writes downloaded pictures under this path, and the sample tests check
        // files such as ann_1.jpg there.
        new File(Constant.FACE_SAMPLE_PATH).mkdirs(); // as StartActivity does
        // Only created here: the service the activity starts can then be taken with
        // getNextStartedService and built before the activity goes on to start and resume.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        // The camera list's own requests (101, 102, 140) are answered before a face screen listens.
        waitFor(() -> SystemValue.arrayList.get(1).isUseDefaultAudio()
                && SharedPreferenceUtil.getIpcIccId(GARDEN) != null);
        waitFor(() -> true);
        // The empty loop consumes every intent started so far, so next() in a test sees only the
        // activities the face screens start.
        while (shadowOf(app).getNextStartedActivity() != null) { // the main screen's permission request
        }
    }

    @After
    public void tearDown() {
        // The activity is torn down before the service it bound to.
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
    }

    @Test
    public void uploadsLibraryToCameraWithout() throws Exception {
        FaceSettingActivity setting = openFaceSetting(1);
        setting.findViewById(R.id.btn_look_face_list).performClick();
        waitFor(() -> confirmShows(R.string.face_up_library));
        click(R.id.btn_confirm_ok);
        // peek leaves the intent queued, so next() on the following line can still take and check
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // library started on the camera
        next(FaceManageActivity.class);
        assertArrayEquals(app.getAssets().open("library/face_mlcs_tar_gz").readAllBytes(),
                ShadowJniClient.uploaded(HALL, "face_mlcs_tar_gz"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.upload_success)));
    }

    @Test
    public void deletesLibrary() throws Exception {
        FaceSettingActivity setting = openFaceSetting(0);
        setting.findViewById(R.id.btn_delete_face_library).performClick();
        click(R.id.btn_confirm_ok);
        waitFor(() -> app.getString(R.string.delete_success_face).equals(ShadowToast.getTextOfLatestToast()));
        setting.findViewById(R.id.btn_look_face_list).performClick(); // the camera has none now
        waitFor(() -> confirmShows(R.string.face_up_library));
    }

    @Test
    public void deletesFace() throws Exception {
        FaceManageActivity manage = openFaceList().get();
        RecyclerView faces = manage.findViewById(R.id.rcv_white_list);
        deleteFace(faces, 1); // Bob
        waitFor(() -> faces.getChildCount() == 1);
        assertEquals("Ann", row(faces, 0));
        assertEquals(app.getString(R.string.delete_success_face), ShadowToast.getTextOfLatestToast());
        deleteFace(faces, 0); // the last one
        waitFor(() -> manage.findViewById(R.id.tv_has_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addsFaceFromFrontCamera() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<FaceManageActivity> manage = openFaceList();
        manage.get().findViewById(R.id.btn_add_face).performClick();
        FaceRecongnitionActivity capture = Robolectric.buildActivity(FaceRecongnitionActivity.class,
                next(FaceRecongnitionActivity.class)).setup().get();
        capture.findViewById(R.id.btn_commit).performClick();
        // 640 × 480 = 307200 luminance bytes plus half as much for chroma gives 460800 bytes.
        shadowOf(capture.mCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // a 640x480 NV21 frame
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // picture uploaded
        Intent named = next(FaceSaveNameActivity.class);
        int w = named.getIntExtra("bitmap_width", 0), h = named.getIntExtra("bitmap_height", 0);
        // The uploaded file must be w × h × 3 / 2 bytes, the same YUV layout as the preview frame
        // but at the size passed to the name screen.
        assertEquals(w * h * 3 / 2, ShadowJniClient.uploaded(GARDEN, capture.filename).length);
        assertEquals(100, ((Bitmap) named.getParcelableExtra("bitmap")).getWidth());

        FaceSaveNameActivity save = Robolectric.buildActivity(FaceSaveNameActivity.class, named).setup().get();
        ((EditText) save.findViewById(R.id.ed_user_name_face)).setText(" Carl ");
        save.findViewById(R.id.btn_submit).performClick();
        waitFor(save::isFinishing);
        // newIntent delivers to the list that is already open instead of building a new one, and
        // that list must reload to three rows.
        manage.newIntent(next(FaceManageActivity.class)); // singleTask: the open list reloads
        RecyclerView faces = manage.get().findViewById(R.id.rcv_white_list);
        waitFor(() -> faces.getChildCount() == 3);
        assertEquals("Carl", row(faces, 2));
    }

    @Test
    public void saveNameRules() throws Exception {
        // The name screen as the capture screen starts it, with the camera's extras.
        Intent named = new Intent(app, FaceSaveNameActivity.class).putExtras(openFaceSetting(0).getIntent())
                .putExtra("face_id", 9);
        FaceSaveNameActivity save = Robolectric.buildActivity(FaceSaveNameActivity.class, named).setup().get();
        EditText name = save.findViewById(R.id.ed_user_name_face);
        name.setText("   ");
        save.findViewById(R.id.btn_submit).performClick();
        name.setText("ABCDEFGHIJKLMNOPQRSTUVWX"); // 24 characters
        save.findViewById(R.id.btn_submit).performClick();
        // Gives any reply to the two submits a chance to arrive before asserting that the screen
        // is still open.
        waitFor(() -> true);
        assertFalse(save.isFinishing()); // neither was sent: the camera would have saved it
        name.setText("Ann"); // already on the camera
        save.findViewById(R.id.btn_submit).performClick();
        waitFor(save::isFinishing);
        assertEquals(app.getString(R.string.face_result_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showsAndDeletesSamples() throws Exception {
        FaceSampleActivity samples = openSamples();
        ListView list = samples.findViewById(R.id.rcv_face_sample);
        File first = new File(Constant.FACE_SAMPLE_PATH + "ann_1.jpg");
        // Ann's pictures are downloaded and shown: the camera's are 64x48, the placeholder 64x64.
        waitFor(() -> list.getChildCount() == 2 && height(list, 0) == 48 && height(list, 1) == 48);
        // The file written to disk must decode to the same 48-pixel height as the shown picture.
        assertEquals(48, BitmapFactory.decodeFile(first.getPath()).getHeight());
        list.getChildAt(0).findViewById(R.id.btn_face_sample_delete).performClick();
        waitFor(() -> list.getCount() == 1);
        assertFalse(first.exists());
        assertEquals("ann_2.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_face_sample_name)).getText().toString());
    }

    @Test
    public void clearsAllSamplesOfFace() throws Exception {
        FaceSampleActivity samples = openSamples();
        waitFor(() -> ((ListView) samples.findViewById(R.id.rcv_face_sample)).getCount() == 2);
        samples.findViewById(R.id.tv_sample_clear).performClick();
        click(R.id.btn_confirm_ok);
        waitFor(samples::isFinishing);
        assertEquals(app.getString(R.string.delete_success_face), ShadowToast.getTextOfLatestToast());
        RecyclerView faces = Robolectric.buildActivity(FaceManageActivity.class, next(FaceManageActivity.class))
                .setup().get().findViewById(R.id.rcv_white_list);
        waitFor(() -> faces.getChildCount() == 1);
        assertEquals("Bob", row(faces, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920: larger than the 480x640 picture
    public void capturesFrameOfLargeScreen() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // The capture screen is built straight from the setting screen's extras, without going
        // through the face list.
        Intent intent = new Intent(app, FaceRecongnitionActivity.class).putExtras(openFaceSetting(0).getIntent());
        FaceRecongnitionActivity capture = Robolectric.buildActivity(FaceRecongnitionActivity.class, intent).setup().get();
        capture.findViewById(R.id.btn_commit).performClick();
        shadowOf(capture.mCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent named = next(FaceSaveNameActivity.class);
        // The frame, 660x960 of the screen's pixels from (210,360), is that part of the picture.
        assertEquals(292, named.getIntExtra("bitmap_width", 0));
        // Height traced: 960 screen pixels × 640 / 1920 = 320 picture pixels.
        assertEquals(320, named.getIntExtra("bitmap_height", 0));
    }

    @Test
    public void faceListIgnoresDownloadItDidNotAskFor() throws Exception {
        openFaceList();
        service.get().CallBack_AlarmNotify(GARDEN, new byte[]{1, 2}, 2, 0, 0); // the last chunk of another's download
    }

    @Test
    public void closingSamplesEndsTheirDownload() throws Exception {
        RecyclerView faces = openFaceList().get().findViewById(R.id.rcv_white_list);
        faces.getChildAt(0).performClick();
        ActivityController<FaceSampleActivity> samples = Robolectric.buildActivity(FaceSampleActivity.class,
                next(FaceSampleActivity.class)).create().start().postCreate(null).resume();
        JniClient.stopP2p(GARDEN); // the link drops after the list: the first picture never comes
        samples.visible();
        // The download thread is running and has already created ann_1.jpg on disk.
        waitFor(() -> downloading() && new File(Constant.FACE_SAMPLE_PATH + "ann_1.jpg").exists());
        samples.pause().stop().destroy();
        waitFor(() -> !downloading());
        assertFalse(new File(Constant.FACE_SAMPLE_PATH + "ann_1.jpg").exists()); // no part of the picture is kept
        // The toast count is recorded before the late reply, so any toast that reply caused would
        // raise it.
        int toasts = ShadowToast.shownToastCount();
        String late = "{\"cmd\":166,\"result\":-1}";
        service.get().CallBackTransferMessage(GARDEN, late, late.length());
        waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount()); // the closed screen no longer listens
    }

    /**
     * Scans every thread in the JVM and returns true while any thread whose class is nested in
     * FaceSampleActivity (name prefix "FaceSampleActivity$") is still alive.
     */
    private static boolean downloading() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(FaceSampleActivity.class.getName() + "$") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    // Camera row -> settings -> the face library entry.
    private FaceSettingActivity openFaceSetting(int camera) {
        ListView cameras = main.get().findViewById(R.id.listviewCamera);
        cameras.getChildAt(camera).findViewById(R.id.item_cam_setting).performClick();
        ListView entries = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get()
                .findViewById(R.id.hub_list);
        // Every hub entry whose text equals the face_setting string is clicked; if none matches,
        // no activity is started and next() below fails.
        for (int i = 0; i < entries.getCount(); i++) {
            if (app.getString(R.string.face_setting).equals(entries.getItemAtPosition(i))) {
                shadowOf(entries).performItemClick(i);
            }
        }
        return Robolectric.buildActivity(FaceSettingActivity.class, next(FaceSettingActivity.class)).setup().get();
    }

    // Job "look" on the Garden camera, whose library is current: its face list with Ann and Bob.
    private ActivityController<FaceManageActivity> openFaceList() throws Exception {
        openFaceSetting(0).findViewById(R.id.btn_look_face_list).performClick();
        // Polls until the list screen has been started, since that start follows the camera's
        // reply to the look request.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<FaceManageActivity> manage = Robolectric.buildActivity(FaceManageActivity.class,
                next(FaceManageActivity.class)).setup();
        RecyclerView faces = manage.get().findViewById(R.id.rcv_white_list);
        waitFor(() -> faces.getChildCount() == 2);
        assertEquals("Ann", row(faces, 0));
        assertEquals("Bob", row(faces, 1));
        assertEquals(View.GONE, manage.get().findViewById(R.id.tv_has_no_data).getVisibility());
        return manage;
    }

    // Ann's samples, opened by a tap on her row.
    private FaceSampleActivity openSamples() throws Exception {
        RecyclerView faces = openFaceList().get().findViewById(R.id.rcv_white_list);
        faces.getChildAt(0).performClick();
        return Robolectric.buildActivity(FaceSampleActivity.class, next(FaceSampleActivity.class)).setup().get();
    }

    private Intent next(Class<?> c) {
        // Consumes the oldest started intent; if nothing was started it is null and getComponent
        // throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_face_name)).getText().toString();
    }

    private static int height(ListView samples, int i) {
        // The drawable's intrinsic height tells a 48-high camera picture apart from the 64-high
        // placeholder.
        return ((ImageView) samples.getChildAt(i).findViewById(R.id.iv_face_sample)).getDrawable().getIntrinsicHeight();
    }

    private static void deleteFace(RecyclerView faces, int i) {
        // Face deletion confirms through a platform AlertDialog's positive button, whereas click()
        // looks up button ids in the app's own confirm dialog.
        faces.getChildAt(i).findViewById(R.id.btn_face_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean confirmShows(int msg) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns false when there is no dialog, it is hidden, or it lacks the message view, so
        // waitFor can poll this before the dialog appears.
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_confirm_msg);
        return text != null && app.getString(msg).equals(text.getText().toString());
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
