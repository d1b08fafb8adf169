// Stand-in for the camera's P2P native library (libzaltatec), used by the tests and the start runner:
// a Robolectric shadow of JniClient whose simulated cameras come from stubs/cameras.json. Like JNI, it
// calls the BridgeService callbacks by name on the context it was given, on a thread of its own.
package com.zaltatec.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// Not instrumented itself, though it lies in the instrumented package com.zaltatec.ipc.
@DoNotInstrument
@Implements(JniClient.class)
public class ShadowJniClient {
    // PPPPMsgNotify(did, 0, status) values
    static final int CONNECTING = 0, ONLINE = 2, INVALID_ID = 5, DEVICE_OFFLINE = 6, WRONG_PASSWORD = 8;

    // Touched only on the library thread, except by reset().
    private static JSONObject settings;
    private static Map<String, JSONObject> cameras;
    private static final Set<String> sessions = new HashSet<>();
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
        post(() -> sessions.clear());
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
        post(() -> sessions.remove(uid));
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
    }

    /**
     * A request that carries the camera's user and pwd gets the reply object stored for its cmd, with "cmd"
     * and "result":0. A cmd listed in "sets" that carries more fields is a set: they are kept in the object
     * of the cmd it names (so that the next get returns them) and the reply is only cmd and result.
     */
    private static void answer(String did, JSONObject cam, JSONObject req) throws Exception {
        String cmd = req.getString("cmd");
        if (req.has("pwd") && !(cam.getString("user").equals(req.optString("user"))
                && cam.getString("password").equals(req.getString("pwd")))) {
            reply(did, new JSONObject().put("cmd", 100).put("result", -3));
            return;
        }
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
        reply(did, out.put("cmd", Integer.parseInt(cmd)).put("result", 0));
        JSONArray reconnect = settings.getJSONArray("reconnect");
        for (int i = 0; i < reconnect.length(); i++) {
            if (reconnect.getString(i).equals(cmd)) {
                status(did, CONNECTING);
                status(did, ONLINE);
            }
        }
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

    private static void reply(String did, JSONObject json) throws Exception {
        String s = json.toString();
        call("CallBackTransferMessage", new Class<?>[]{String.class, String.class, int.class}, did, s, s.length());
    }

    private static void status(String did, int status) throws Exception {
        call("PPPPMsgNotify", new Class<?>[]{String.class, int.class, int.class}, did, 0, status);
    }

    /** Calls the named callback on the context, as JNI does (private ones too). Without a context it is dropped. */
    private static void call(String name, Class<?>[] types, Object... args) throws Exception {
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

    /** cameras.json: the common reply table, then each camera's own replies over it. */
    private static Map<String, JSONObject> cameras() throws Exception {
        if (cameras == null) {
            InputStream in = ShadowJniClient.class.getClassLoader().getResourceAsStream("cameras.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            settings = new JSONObject(bytes.toString("UTF-8"));
            cameras = new HashMap<>();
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
                cameras.put(cam.getString("id"), cam);
            }
        }
        return cameras;
    }

    private interface Task {
        void run() throws Exception;
    }

    /** Runs the task on the library thread, never inside the caller's call. */
    private static void post(final Task task) {
        handler().post(() -> {
            try {
                task.run();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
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
