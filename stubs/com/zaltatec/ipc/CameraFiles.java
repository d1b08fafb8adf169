// Stand-in, part of ShadowJniClient (the camera's P2P native library): the camera's storage. SD card
// (109/110), alarm sounds (216-218), face library and faces (161-167, 214), uploads (207-210, 215/216 then
// pPPPSendFileData) and downloads (211 alarm log, 212 alarm picture, 213 face sample), which go back
// through BridgeService.CallBack_AlarmNotify(did, chunk, len, flag, 0) in chunks, flag 0 on the last one.
// State lives in the camera's object from cameras.json ("sounds", "faces", "alarms", replies 101/109/214).
package com.zaltatec.ipc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

@DoNotInstrument
class CameraFiles {
    static final int CHUNK = 512;

    /** An upload opened by 208 (face image), 210 (face library) or 216 (alarm sound). */
    private static class Upload {
        final String cmd, name;
        final int size, id;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String cmd, String name, int size, int id) {
            this.cmd = cmd;
            this.name = name;
            this.size = size;
            this.id = id;
        }
    }

    // did -> the open upload; written on the app's sending threads.
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    // did -> file name -> the bytes received.
    private static final Map<String, Map<String, byte[]>> files = new ConcurrentHashMap<>();

    /** Answers cmd if it is about storage (reply, then any file data); false if it is not. */
    static boolean answer(String did, JSONObject cam, String cmd, JSONObject req) throws Exception {
        JSONObject replies = cam.getJSONObject("replies");
        JSONObject out = new JSONObject();
        byte[] download = null;
        switch (cmd) {
            case "110": // format: the card is empty
                JSONObject sd = replies.getJSONObject("109");
                sd.put("free", sd.getInt("total"));
                cam.remove("records");
                cam.remove("alarms");
                break;
            case "208":
                out.put("id", nextId(cam.getJSONArray("faces"), 1));
                uploads.put(did, new Upload(cmd, req.getString("file_name"), req.getInt("file_size"), out.getInt("id")));
                break;
            case "210":
            case "216":
                uploads.put(did, new Upload(cmd, req.getString("file_name"), req.getInt("file_size"), 0));
                break;
            case "211":
                download = log(cam, req);
                break;
            case "212":
                download = picture(cam, req);
                break;
            case "213":
                download = sample(did, cam, req.getString("sample_name"));
                download = download == null ? new byte[0] : download;
                break;
            case "214":
                out = replies.has("214") ? new JSONObject(replies.getJSONObject("214").toString()) : out.put("result", -1);
                break;
            case "167": // the library is deleted; the faces stay
                replies.remove("214");
                replies.getJSONObject("101").put("face_verify", "none");
                break;
            case "217":
                list(out, cam.getJSONArray("sounds"), "type");
                break;
            case "218":
                out.put("result", remove(cam.getJSONArray("sounds"), "name", req.getString("name"), "type", 1) ? 0 : -1);
                break;
            case "163":
                list(out, cam.getJSONArray("faces"), "id");
                break;
            case "161":
                out.put("result", name(did, cam, req) ? 0 : -2);
                break;
            case "162":
                out.put("result", remove(cam.getJSONArray("faces"), "id", req.getInt("id"), "name", req.getString("name")) ? 0 : -1);
                break;
            case "165":
                JSONObject face = find(cam.getJSONArray("faces"), "id", req.getInt("id"));
                list(out, face == null ? new JSONArray() : face.getJSONArray("samples"), "id");
                break;
            case "166":
                face = find(cam.getJSONArray("faces"), "name", req.getString("name"));
                out.put("result", face != null && remove(face.getJSONArray("samples"), "id", req.getInt("sample_id"),
                        "name", req.getString("sample_name")) ? 0 : -1);
                break;
            default:
                return false;
        }
        if (download != null) {
            out.put("fileSize", download.length);
        }
        ShadowJniClient.reply(did, out.put("cmd", Integer.parseInt(cmd)).put("result", out.optInt("result")));
        for (int pos = 0; download != null && pos < download.length; pos += CHUNK) {
            int len = Math.min(CHUNK, download.length - pos);
            byte[] chunk = new byte[len];
            System.arraycopy(download, pos, chunk, 0, len);
            ShadowJniClient.call("CallBack_AlarmNotify", new Class<?>[]{String.class, byte[].class, int.class, int.class, int.class},
                    did, chunk, len, pos + len < download.length ? 1 : 0, 0);
        }
        return true;
    }

    /** pPPPSendFileData: appends to the open upload (-1 without one); the last byte completes the file. */
    static int receive(final String did, byte[] buf, int len) {
        final Upload u = uploads.get(did);
        if (u == null) {
            return -1;
        }
        synchronized (u) {
            u.data.write(buf, 0, Math.max(0, Math.min(len, u.size - u.data.size())));
            if (u.data.size() >= u.size && uploads.remove(did, u)) {
                files.computeIfAbsent(did, k -> new ConcurrentHashMap<>()).put(u.name, u.data.toByteArray());
                ShadowJniClient.post(() -> stored(did, ShadowJniClient.cameras().get(did), u));
            }
        }
        return len;
    }

    /** A completed upload: a sound joins the list, a library is installed, a face image waits for its name (161). */
    private static void stored(String did, JSONObject cam, Upload u) throws Exception {
        JSONObject replies = cam.getJSONObject("replies");
        if (u.cmd.equals("216")) {
            JSONArray sounds = cam.getJSONArray("sounds");
            remove(sounds, "name", u.name, "type", 1);
            sounds.put(new JSONObject().put("name", u.name).put("type", 1));
        } else if (u.cmd.equals("210")) {
            String hardware = replies.getJSONObject("101").optString("hardware");
            replies.put("214", new JSONObject().put("version_string", "hardware:" + hardware + "#" + ShadowJniClient.settings().getString("library")));
            replies.getJSONObject("101").put("face_verify", "work");
        } else {
            cam.getJSONObject("images").put(String.valueOf(u.id), u.name);
        }
    }

    /** 161: the uploaded image with that id becomes a face with one sample; false if the name is taken. */
    private static boolean name(String did, JSONObject cam, JSONObject req) throws Exception {
        JSONArray faces = cam.getJSONArray("faces");
        if (find(faces, "name", req.getString("name")) != null) {
            return false;
        }
        int id = req.getInt("id");
        JSONObject sample = new JSONObject().put("name", id + "_1.jpg").put("id", id * 10 + 1)
                .put("image", cam.getJSONObject("images").optString(String.valueOf(id)))
                .put("width", req.getInt("width")).put("height", req.getInt("height"));
        faces.put(new JSONObject().put("name", req.getString("name")).put("id", id).put("samples", new JSONArray().put(sample)));
        return true;
    }

    /** A sample's picture (PNG): the grey of its uploaded YUV image, or a frame for a sample from cameras.json; null if none. */
    static byte[] sample(String did, JSONObject cam, String name) throws Exception {
        JSONObject s = null;
        JSONArray faces = cam.getJSONArray("faces");
        for (int i = 0; i < faces.length() && s == null; i++) {
            s = find(faces.getJSONObject(i).getJSONArray("samples"), "name", name);
        }
        if (s == null) {
            return null;
        }
        byte[] yuv = files.getOrDefault(did, new ConcurrentHashMap<>()).get(s.optString("image"));
        int w = s.optInt("width"), h = s.optInt("height");
        if (yuv == null || w <= 0 || h <= 0 || yuv.length < w * h) {
            return png(ShadowJniClient.W, ShadowJniClient.H, ShadowJniClient.frame(s.getInt("id")));
        }
        return png(w, h, yuv);
    }

    /**
     * The alarm events: "alarms" in cameras.json, day relative to today -> "HHmmss_eventType_type"
     * (type 1: with a picture), as time (ShadowJniClient.TIME) -> {eventType, type, picture name}.
     */
    static Map<String, String[]> events(JSONObject cam) throws Exception {
        Map<String, String[]> events = new TreeMap<>();
        for (Map.Entry<String, String> e : ShadowJniClient.dated(cam.optJSONObject("alarms")).entrySet()) {
            String[] p = e.getKey().split("_");
            events.put(e.getValue(), new String[]{p[2], p[3], p[0] + "_" + p[1] + ".jpg"});
        }
        return events;
    }

    /** 211: the day's log.txt, a line "eventType,type,name" per event, oldest first. */
    private static byte[] log(JSONObject cam, JSONObject req) throws Exception {
        StringBuilder text = new StringBuilder();
        String day = day(req);
        for (Map.Entry<String, String[]> e : events(cam).entrySet()) {
            if (e.getKey().startsWith(day)) {
                String[] v = e.getValue();
                text.append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append('\n');
            }
        }
        return text.toString().getBytes("UTF-8");
    }

    /** 212: the picture of the day's event with that name (a frame as PNG); none for an event without one. */
    private static byte[] picture(JSONObject cam, JSONObject req) throws Exception {
        for (Map.Entry<String, String[]> e : events(cam).entrySet()) {
            String[] v = e.getValue();
            if (e.getKey().startsWith(day(req)) && v[2].equals(req.getString("name")) && v[1].equals("1")) {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat(ShadowJniClient.TIME).parse(e.getKey()));
                return png(ShadowJniClient.W, ShadowJniClient.H, ShadowJniClient.frame(c.get(Calendar.SECOND) + 60 * c.get(Calendar.MINUTE)));
            }
        }
        return new byte[0];
    }

    private static String day(JSONObject req) throws Exception {
        return String.format("%04d-%02d-%02d", req.getInt("year"), req.getInt("month"), req.getInt("day"));
    }

    /** An 8-bit grey PNG of the first w*h bytes, uncompressed (so a picture is a few KB). */
    private static byte[] png(int w, int h, byte[] grey) throws Exception {
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.NO_COMPRESSION));
        for (int y = 0; y < h; y++) {
            z.write(0);
            z.write(grey, y * w, w);
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Puts count, name[i] and key[i] of the list's entries into out. */
    private static void list(JSONObject out, JSONArray list, String key) throws Exception {
        out.put("count", list.length());
        for (int i = 0; i < list.length(); i++) {
            out.put("name[" + i + "]", list.getJSONObject(i).get("name")).put(key + "[" + i + "]", list.getJSONObject(i).get(key));
        }
    }

    private static JSONObject find(JSONArray list, String key, Object value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(value).equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Removes the entries whose key and key2 have those values; false if none had. */
    private static boolean remove(JSONArray list, String key, Object value, String key2, Object value2) throws Exception {
        boolean found = false;
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject o = list.getJSONObject(i);
            if (String.valueOf(value).equals(o.optString(key)) && String.valueOf(value2).equals(o.optString(key2))) {
                list.remove(i);
                found = true;
            }
        }
        return found;
    }

    private static int nextId(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
        }
        return id;
    }

    /** What the camera received under that file name, or null. */
    static byte[] uploaded(String did, String name) {
        Map<String, byte[]> m = files.get(did);
        return m == null ? null : m.get(name);
    }

    /** The session ends: an open upload is dropped (did null: all of them). */
    static void close(String did) {
        if (did == null) {
            uploads.clear();
        } else {
            uploads.remove(did);
        }
    }

    static void clear() {
        uploads.clear();
        files.clear();
    }
}
