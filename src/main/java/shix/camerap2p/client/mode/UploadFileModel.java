package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts an accepted upload at offset; the data then goes over P2P channel 6.
 */
public class UploadFileModel {

    /**
     * offset is the byte position the data starts from, and 0 sends the whole file. file_size is
     * the full file, not what remains.
     */
    private static String start(int cmd, String fileName, int fileSize, int offset, String user,
                                String pwd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("user", user);
        o.put("pwd", pwd);
        o.put("file_name", fileName);
        o.put("file_size", fileSize);
        o.put("offset", offset);
        return o.toString();
    }

    /** A face image; reply 208 with the new face's "id". */
    public static String toJsonString(String fileName, int fileSize, int offset, String user,
                                      String pwd) throws JSONException {
        // Sent after the camera accepts the 207 request for the same file name and size.
        return start(208, fileName, fileSize, offset, user, pwd);
    }

    /** The face library archive; reply 210. */
    public static String toJsonStringForFace(String fileName, int fileSize, int offset,
                                             String user, String pwd) throws JSONException {
        return start(210, fileName, fileSize, offset, user, pwd);
    }
}
