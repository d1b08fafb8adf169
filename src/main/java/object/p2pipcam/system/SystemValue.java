package object.p2pipcam.system;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * State shared by the whole app.
 */
public class SystemValue {
    // The saved cameras, in the order the list shows them.
    public static ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();
    // True while BridgeService runs.
    public static boolean ISRUN = false;
    /**
     * Every field here is static and never saved, so each returns to its initializer when the
     * process restarts; for example, checkSDStatu is 0 again.
     */
    public static boolean isStartRun = false;
    // 1 = the video tab rescans the phone's recordings on its next resume.
    public static int checkSDStatu = 0;
    public static int TAG_CAMERLIST = 0;
    // Row, user and password of the camera whose settings were opened last.
    public static int position = 0;
    public static String doorBellAdmin;
    public static String doorBellPass;
    // Storage permission asked once per process (picture tab, video tab).
    public static boolean hasRequestPermission = false;
    public static boolean hasRequestPermissionVideo = false;
}
