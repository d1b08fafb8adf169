// Stand-in for the camera's P2P native library (libzaltatec), used by the tests and the start runner:
// a Robolectric shadow of JniClient whose simulated cameras come from stubs/cameras.json. Like JNI, it
// calls the BridgeService callbacks by name on the context it was given, on a thread of its own.
// Live and playback video are small plain YUV420 frames (a moving bar) at a fixed rate of the Android
// clock: under Robolectric the test clock, so idling the main Looper for a while lets the frames due
// through (at most the last 10 after a jump, as a lagging link drops the older ones). Tests may raise an
// alarm and fail an upload frame.
// The camera's storage (SD card, sounds, faces, uploads and downloads) is in CameraFiles.
package com.zaltatec.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

// Not instrumented itself, though it lies in the instrumented package com.zaltatec.ipc.
@DoNotInstrument
@Implements(JniClient.class)
public class ShadowJniClient {
    // PPPPMsgNotify(did, 0, status) values
    static final int CONNECTING = 0, ONLINE = 2, INVALID_ID = 5, DEVICE_OFFLINE = 6, WRONG_PASSWORD = 8;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    // Frames: W x H YUV420; live every 100 ms, playback 5 per second of recording (every 200 ms).
    static final int W = 64, H = 48, LIVE_MS = 100, PLAYBACK_MS = 200;

    // Touched only on the library thread, except by reset().
    private static JSONObject settings;
    private static Map<String, JSONObject> cameras;
    private static final Set<String> sessions = new HashSet<>();
    // Streams: did -> {next frame, start (uptime ms), ...}; a new array per start, so that the timer of a
    // replaced stream stops. live: did -> {next, start}.
    private static final Map<String, long[]> live = new HashMap<>();
    // playback: did -> {next, start, recording time sent from (epoch s, -1: camera not sending), bytes
    // received}; present from startPlayBack to stopPlayBack. pPPPCheckReadBuffer reads it on app threads.
    private static final Map<String, long[]> playback = new ConcurrentHashMap<>();
    private static final Map<String, OutputStream> recorders = new HashMap<>();
    // did -> push tokens registered on the camera.
    private static final Map<String, Set<String>> registered = new ConcurrentHashMap<>();
    // Cameras whose next upload frame fails (failNextSend).
    private static final Set<String> failing = ConcurrentHashMap.newKeySet();
    private static volatile Object context;
    private static HandlerThread thread;
    private static Handler handler;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void free() {
        post(() -> {
            sessions.clear();
            live.clear();
            playback.clear();
            CameraFiles.close(null);
        });
    }

    @Implementation
    protected static void setCallBackContext(Context ctx) {
        context = ctx;
    }

    @Implementation
    protected static int startP2p(final String uid, final String user, final String pwd, String p2pCallback) {
        post(() -> {
            JSONObject cam = cameras().get(uid);
            int status;
            if (cam == null) {
                status = INVALID_ID;
            } else if (!cam.getBoolean("online")) {
                status = DEVICE_OFFLINE;
            } else if (!cam.getString("user").equals(user) || !cam.getString("password").equals(pwd)) {
                status = WRONG_PASSWORD;
            } else {
                status = ONLINE;
                sessions.add(uid);
            }
            status(uid, CONNECTING);
            status(uid, status);
        });
        return 0;
    }

    @Implementation
    protected static int stopP2p(final String uid) {
        post(() -> {
            sessions.remove(uid);
            live.remove(uid);
            playback.remove(uid);
            CameraFiles.close(uid);
        });
        return 0;
    }

    @Implementation
    protected static int startPPPPLiveStream(final String uid, int streamId, int channel) {
        post(() -> {
            if (sessions.contains(uid)) {
                long[] stream = {0, SystemClock.uptimeMillis()};
                live.put(uid, stream);
                stream(live, uid, stream, LIVE_MS, n -> {
                    byte[] f = frame(n);
                    call("VideoData", new Class<?>[]{String.class, byte[].class, int.class, int.class, int.class, int.class, int.class, int.class},
                            uid, f, 0, f.length, W, H, (int) (n * LIVE_MS), (int) n);
                });
            }
        });
        return 0;
    }

    @Implementation
    protected static int stopPPPPLiveStream(final String uid) {
        post(() -> live.remove(uid));
        return 0;
    }

    /** Opens the playback channel; the camera sends a recording after a 118 or 120 command. */
    @Implementation
    protected static int startPlayBack(final String uid, String strRecordFileName, int offset) {
        post(() -> {
            if (!playback.containsKey(uid)) {
                playback.put(uid, new long[]{0, 0, -1, 0});
            }
        });
        return 0;
    }

    /** Closes the playback channel; the library then reports the exit (also when none was open). */
    @Implementation
    protected static int stopPlayBack(final String uid) {
        post(() -> {
            playback.remove(uid);
            call("CallBack_VideoExit", new Class<?>[]{String.class}, uid);
        });
        return 0;
    }

    /** Bytes received so far on the open playback channel, -1 without one (any channel number). */
    @Implementation
    protected static int pPPPCheckReadBuffer(String did, int channel) {
        long[] state = playback.get(did);
        return state == null ? -1 : (int) state[3];
    }

    /** The picture shown: the current playback frame as RGB_565, little-endian, grey. */
    @Implementation
    protected static void takePic(final String did) {
        post(() -> {
            long[] state = playback.get(did);
            byte[] yuv = frame(state == null ? 0 : state[0]);
            byte[] rgb = new byte[W * H * 2];
            for (int i = 0; i < W * H; i++) {
                int y = yuv[i] & 0xff;
                int p = (y >> 3) << 11 | (y >> 2) << 5 | y >> 3;
                rgb[2 * i] = (byte) p;
                rgb[2 * i + 1] = (byte) (p >> 8);
            }
            call("CallBack_TakePic", new Class<?>[]{String.class, byte[].class, int.class, int.class}, did, rgb, W, H);
        });
    }

    /** Frames go through the callbacks, not to the surface. */
    @Implementation
    protected static void setSurface(Surface surface) {
    }

    /** Start: the playback frames that follow are written raw to strFile until the stop. */
    @Implementation
    protected static void playBackRecord(final String uid, final String strFile, final boolean bIsStart) {
        post(() -> {
            OutputStream old = recorders.remove(uid);
            if (old != null) {
                old.close();
            }
            if (bIsStart) {
                new File(strFile).getParentFile().mkdirs();
                recorders.put(uid, new FileOutputStream(strFile));
            }
        });
    }

    /** Upload data (after 208/210/216 opened an upload): stored in order; -1 without an open upload. */
    @Implementation
    protected static int pPPPSendFileData(String did, byte[] sendBuffer, int sendLength, int nType, int nWriteRecordFilePosition) {
        return failing.remove(did) ? -1 : CameraFiles.receive(did, sendBuffer, sendLength);
    }

    /** Bytes waiting to be sent: none, uploads are taken at once. */
    @Implementation
    protected static int pPPPCheckWriteBuffer(String did, int channel) {
        return 0;
    }

    @Implementation
    protected static int transferMessage(final String uid, String strMsg, int strMsgSize) {
        final String msg = strMsgSize > 0 && strMsgSize < strMsg.length() ? strMsg.substring(0, strMsgSize) : strMsg;
        post(() -> {
            if (sessions.contains(uid)) {
                answer(uid, cameras().get(uid), new JSONObject(msg));
            }
        });
        return 0;
    }

    @Implementation
    protected static void startSearch() {
        post(() -> {
            for (JSONObject cam : cameras().values()) {
                if (cam.optBoolean("lan")) {
                    call("SearchResult", new Class<?>[]{int.class, String.class, String.class, String.class, String.class, int.class},
                            cam.getInt("type"), cam.getString("mac"), cam.getString("name"), cam.getString("id"), "127.0.0.1", cam.getInt("port"));
                }
            }
        });
    }

    @Implementation
    protected static void stopSearch() {
    }

    /** Tests and tries only: the camera did raises an alarm (1 motion, 2 GPIO). */
    public static void raiseAlarm(final String did, final int type) {
        post(() -> call("CallBack_AlarmNotify", new Class<?>[]{String.class, int.class}, did, type));
    }

    /** Tests and tries only: the next upload frame sent to the camera did fails (-1), as on a bad link. */
    public static void failNextSend(String did) {
        failing.add(did);
    }

    /** The push tokens registered on the camera did (112, removed by 113). */
    public static Set<String> pushTokens(String did) {
        return new HashSet<>(tokens(did));
    }

    /** What the camera did received as the file name (an upload: sound, face image, face library), or null. */
    public static byte[] uploaded(String did, String name) {
        return CameraFiles.uploaded(did, name);
    }

    /** The picture a 213 download of the camera did's face sample gives (PNG), or null for an unknown sample. */
    public static byte[] sample(String did, String name) throws Exception {
        return CameraFiles.sample(did, cameras().get(did), name);
    }

    /** The library thread's Looper, for tests to wait on (shadowOf(looper).idle()). */
    public static Looper getLooper() {
        return handler().getLooper();
    }

    /** Between tests: stops the thread and forgets the context, the sessions and what the cameras were told. */
    public static synchronized void reset() {
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
        context = null;
        settings = null;
        cameras = null;
        sessions.clear();
        live.clear();
        playback.clear();
        for (OutputStream out : recorders.values()) {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recorders.clear();
        registered.clear();
        failing.clear();
        CameraFiles.clear();
    }

    /**
     * A request that carries the camera's user and pwd gets a reply with "cmd" and "result":0: push
     * registration (112/113), record days and files (115/116), playback (118-120) and factory reset (105)
     * are worked out here, storage in CameraFiles, any other cmd answers from the stored replies (see stored()).
     */
    private static void answer(String did, JSONObject cam, JSONObject req) throws Exception {
        String cmd = req.getString("cmd");
        if (req.has("pwd") && !(cam.getString("user").equals(req.optString("user"))
                && cam.getString("password").equals(req.getString("pwd")))) {
            reply(did, new JSONObject().put("cmd", 100).put("result", -3));
            return;
        }
        if (CameraFiles.answer(did, cam, cmd, req)) {
            return;
        }
        JSONObject out = new JSONObject();
        switch (cmd) {
            case "112":
                tokens(did).add(req.getString("token"));
                break;
            case "113":
                tokens(did).remove(req.getString("token"));
                break;
            case "115":
                out = recordDays(cam, req.optInt("type"));
                break;
            case "116":
                out = recordFiles(cam, req.getString("starttime"), req.getString("endtime"));
                break;
            case "118":
            case "120":
                send(did, new SimpleDateFormat(TIME).parse(req.getString("time")).getTime() / 1000);
                break;
            case "119":
                send(did, -1);
                break;
            case "105": // settings as in cameras.json; the SD card's files stay
                JSONObject fresh = load().get(did);
                fresh.remove("records");
                fresh.remove("alarms");
                fresh.putOpt("records", cam.opt("records")).putOpt("alarms", cam.opt("alarms"));
                cameras.put(did, fresh);
                break;
            default:
                out = stored(cam, cmd, req);
        }
        reply(did, out.put("cmd", Integer.parseInt(cmd)).put("result", 0));
        JSONArray reconnect = settings.getJSONArray("reconnect");
        for (int i = 0; i < reconnect.length(); i++) {
            if (reconnect.getString(i).equals(cmd)) {
                status(did, CONNECTING);
                status(did, ONLINE);
            }
        }
    }

    /** A get: a copy of the stored object for cmd. A set (see "sets") with fields: they are stored, the reply is empty. */
    private static JSONObject stored(JSONObject cam, String cmd, JSONObject req) throws Exception {
        JSONObject fields = new JSONObject();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("cmd") && !k.equals("user") && !k.equals("pwd")) {
                fields.put(k, req.get(k));
            }
        }
        JSONObject replies = cam.getJSONObject("replies");
        String target = settings.getJSONObject("sets").optString(cmd, null);
        JSONObject out = new JSONObject();
        if (target != null && fields.length() > 0) {
            JSONObject state = entry(replies, target, req);
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String k = it.next();
                state.put(k, fields.get(k));
            }
        } else if (replies.has(cmd)) {
            out = new JSONObject(entry(replies, cmd, req).toString());
        }
        return out;
    }

    /** The stored object for cmd; for a cmd listed in "keys", the one under the value of the request's key field. */
    private static JSONObject entry(JSONObject replies, String cmd, JSONObject req) throws Exception {
        if (!replies.has(cmd)) {
            replies.put(cmd, new JSONObject());
        }
        JSONObject o = replies.getJSONObject(cmd);
        String key = settings.getJSONObject("keys").optString(cmd, null);
        if (key == null) {
            return o;
        }
        String k = req.optString(key);
        if (!o.has(k)) {
            o.put(k, new JSONObject());
        }
        return o.getJSONObject(k);
    }

    static void reply(String did, JSONObject json) throws Exception {
        String s = json.toString();
        call("CallBackTransferMessage", new Class<?>[]{String.class, String.class, int.class}, did, s, s.length());
    }

    private static void status(String did, int status) throws Exception {
        call("PPPPMsgNotify", new Class<?>[]{String.class, int.class, int.class}, did, 0, status);
    }

    /** Calls the named callback on the context, as JNI does (private ones too). Without a context it is dropped. */
    static void call(String name, Class<?>[] types, Object... args) throws Exception {
        Object target = context;
        if (target == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Set<String> tokens(String did) {
        return registered.computeIfAbsent(did, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * Entries by day, as in cameras.json: day relative to today (0 today, -1 yesterday) -> "HHmmss_..."; gives
     * "yyyyMMdd_HHmmss_..." -> its time (TIME).
     */
    static Map<String, String> dated(JSONObject days) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        for (Iterator<String> it = days == null ? null : days.keys(); it != null && it.hasNext(); ) {
            String day = it.next();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            String date = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            JSONArray list = days.getJSONArray(day);
            for (int i = 0; i < list.length(); i++) {
                String name = date + "_" + list.getString(i);
                entries.put(name, new SimpleDateFormat(TIME).format(new SimpleDateFormat("yyyyMMdd_HHmmss").parse(name)));
            }
        }
        return entries;
    }

    /**
     * The camera's recordings, file name -> start time (TIME). "records" in cameras.json: by day (dated())
     * "HHmmss_seconds_channel_kind" (kind m = alarm); the file name is "yyyyMMdd_" + that + ".mp4", as
     * PlayBackActivity parses it.
     */
    private static Map<String, String> records(JSONObject cam) throws Exception {
        Map<String, String> files = new TreeMap<>();
        for (Map.Entry<String, String> e : dated(cam.optJSONObject("records")).entrySet()) {
            files.put(e.getKey() + ".mp4", e.getValue());
        }
        return files;
    }

    /** 115: the days ("yyyy-MM-dd") with recordings (type 0) or with alarms: alarm recordings or log events (type 1). */
    private static JSONObject recordDays(JSONObject cam, int type) throws Exception {
        Set<String> days = new TreeSet<>();
        for (Map.Entry<String, String> file : records(cam).entrySet()) {
            if (type == 0 || file.getKey().endsWith("_m.mp4")) {
                days.add(file.getValue().substring(0, 10));
            }
        }
        if (type == 1) {
            for (String time : CameraFiles.events(cam).keySet()) {
                days.add(time.substring(0, 10));
            }
        }
        JSONObject out = new JSONObject().put("count", days.size());
        int i = 0;
        for (String day : days) {
            out.put("date[" + i++ + "]", day);
        }
        return out;
    }

    /** 116: the files that start between starttime and endtime. */
    private static JSONObject recordFiles(JSONObject cam, String start, String end) throws Exception {
        JSONObject out = new JSONObject();
        int i = 0;
        for (Map.Entry<String, String> file : records(cam).entrySet()) {
            if (file.getValue().compareTo(start) >= 0 && file.getValue().compareTo(end) <= 0) {
                out.put("name[" + i++ + "]", file.getKey());
            }
        }
        return out.put("count", i);
    }

    /** On the open playback channel the camera sends the recording from time (epoch s) on, or stops (-1). */
    private static void send(final String did, long time) {
        long[] old = playback.get(did);
        if (old == null) {
            return;
        }
        final long[] state = {0, SystemClock.uptimeMillis(), time, old[3]};
        playback.put(did, state);
        if (time >= 0) {
            stream(playback, did, state, PLAYBACK_MS, n -> {
                int t = (int) (state[2] + n * PLAYBACK_MS / 1000);
                byte[] f = frame(n);
                state[3] += f.length;
                OutputStream recorder = recorders.get(did);
                if (recorder != null) {
                    recorder.write(f);
                }
                call("CallBack_PlaybackVideoData", new Class<?>[]{String.class, byte[].class, int.class, int.class, int.class, int.class, int.class, int.class},
                        did, f, 0, f.length, W, H, t, 0);
                if (n * PLAYBACK_MS % 1000 == 0) {
                    call("CallBack_PlaybackTime", new Class<?>[]{String.class, int.class}, did, t);
                }
            });
        }
    }

    private interface Frame {
        void send(long n) throws Exception;
    }

    /** Frame n of a stream is due periodMs * (n + 1) after its start; sent while streams holds it and the session is up. */
    private static void stream(final Map<String, long[]> streams, final String did, final long[] state, final long periodMs, final Frame frame) {
        later(Math.max(0, state[1] + (state[0] + 1) * periodMs - SystemClock.uptimeMillis()), () -> {
            if (streams.get(did) != state || !sessions.contains(did)) {
                return;
            }
            long due = (SystemClock.uptimeMillis() - state[1]) / periodMs;
            long n = Math.max(state[0], due - 10);
            state[0] = due;
            stream(streams, did, state, periodMs, frame);
            for (; n < due; n++) {
                frame.send(n);
            }
        });
    }

    /** Frame n: a W x H YUV420 picture, dark grey with a white bar 8 pixels wide that moves 4 pixels a frame. */
    static byte[] frame(long n) {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) 60);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        int x0 = (int) (n * 4 % W);
        for (int y = 0; y < H; y++) {
            Arrays.fill(f, y * W + x0, y * W + Math.min(x0 + 8, W), (byte) 235);
        }
        return f;
    }

    static Map<String, JSONObject> cameras() throws Exception {
        if (cameras == null) {
            cameras = load();
        }
        return cameras;
    }

    static JSONObject settings() throws Exception {
        cameras();
        return settings;
    }

    /**
     * cameras.json read afresh: each camera gets the common replies with its own over them, and the common
     * sounds and no faces unless it has its own.
     */
    private static Map<String, JSONObject> load() throws Exception {
        InputStream in = ShadowJniClient.class.getClassLoader().getResourceAsStream("cameras.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        settings = new JSONObject(bytes.toString("UTF-8"));
        Map<String, JSONObject> all = new HashMap<>();
        JSONArray list = settings.getJSONArray("cameras");
        for (int i = 0; i < list.length(); i++) {
            JSONObject cam = list.getJSONObject(i);
            JSONObject replies = new JSONObject(settings.getJSONObject("replies").toString());
            JSONObject own = cam.getJSONObject("replies");
            for (Iterator<String> it = own.keys(); it.hasNext(); ) {
                String k = it.next();
                replies.put(k, own.get(k));
            }
            cam.put("replies", replies);
            if (!cam.has("sounds")) {
                cam.put("sounds", new JSONArray(settings.getJSONArray("sounds").toString()));
            }
            if (!cam.has("faces")) {
                cam.put("faces", new JSONArray());
            }
            cam.put("images", new JSONObject());
            all.put(cam.getString("id"), cam);
        }
        return all;
    }

    interface Task {
        void run() throws Exception;
    }

    /** Runs the task on the library thread, never inside the caller's call. */
    static void post(Task task) {
        later(0, task);
    }

    private static void later(long delayMs, final Task task) {
        handler().postDelayed(() -> {
            try {
                task.run();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, delayMs);
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            thread = new HandlerThread("zaltatec");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
