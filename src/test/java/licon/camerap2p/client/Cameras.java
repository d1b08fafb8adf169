package licon.camerap2p.client;

import static licon.camerap2p.client.Wait.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.JniClient;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;

// What the screen tests share: saved cameras, the camera stand-in's replies, and its frames on screen.
public final class Cameras {
    private Cameras() {
    }

    // A saved camera as StartActivity loads it into the list.
    public static void load(String name, String did, String pwd) {
        CameraParamsBean bean = new CameraParamsBean();
        bean.setName(name);
        bean.setDid(did);
        bean.setUser("admin");
        bean.setPwd(pwd);
        // Starts at status 0, before any connection.
        bean.setStatus(0);
        bean.setMode(-1);
        bean.setFirstSavePic(true);
        SystemValue.arrayList.add(bean);
    }

    // What the camera holds now: a get request sent over the app's session, its reply through BridgeService.
    public static JSONObject ask(String did, String request) throws Exception {
        // The request must be JSON with an integer cmd; anything else throws before sending.
        final int cmd = new JSONObject(request).getInt("cmd");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // Matched by DID and cmd, so other traffic on the shared interface is skipped.
        BridgeService.addSHIXCOMMONInterface((d, json) -> {
            try {
                JSONObject o = new JSONObject(json);
                if (d.equals(did) && o.getInt("cmd") == cmd) {
                    reply.set(o);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JniClient.transferMessage(did, request, 0);
        // Blocks until a matching reply arrives.
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    // The brightest grey the view draws.
    public static int brightest(View v) {
        // A view not yet laid out yields 0, since a bitmap cannot have zero width.
        if (v.getWidth() == 0) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int max = 0;
        for (int p : px) {
            // Takes the blue channel of opaque pixels only, which equals the level for grey.
            // Example: 0xFF808080 gives 128; transparent pixels count as 0.
            max = Math.max(max, (p >>> 24) == 0xff ? p & 0xff : 0);
        }
        return max;
    }
}
