/*
 * Builds the JSON request that asks the camera to take a file, either a single face image or a
 * whole face library. Both share one helper and differ only in the command number.
 */
package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the camera to accept a file upload.
 */
public class UploadFileRequestModel {

    /**
     * Carries only the name and size; the bytes follow after the camera replies, started by
     * UploadFileModel at an offset.
     */
    private static String request(int cmd, String fileName, int fileSize, String user, String pwd)
            throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("user", user);
        o.put("pwd", pwd);
        o.put("file_name", fileName);
        o.put("file_size", fileSize);
        return o.toString();
    }

    /** A face image (YUV420SP); reply 207. */
    public static String toJsonString(String fileName, int fileSize, String user, String pwd)
            throws JSONException {
        return request(207, fileName, fileSize, user, pwd);
    }

    /** The face library archive; reply 209. */
    public static String toJsonStringForFace(String fileName, int fileSize, String user, String pwd)
            throws JSONException {
        return request(209, fileName, fileSize, user, pwd);
    }
}
