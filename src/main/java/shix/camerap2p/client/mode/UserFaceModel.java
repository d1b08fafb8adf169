package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import licon.camerap2p.client.R;

/**
 * Commands of the camera's face library. The overloads differ only in their parameter types and
 * order; each comment gives the job and the reply cmd.
 */
public class UserFaceModel {

    /** Camera result code to message; a code not listed gets the general failure text. */
    public static final Map<Integer, Integer> responseCode = new HashMap<Integer, Integer>() {
        // Never returns null, so the result unboxes to an int resource id without a check.
        // getOrDefault and containsKey still see only the listed codes.
        @Override
        public Integer get(Object code) {
            Integer res = super.get(code);
            return res != null ? res : R.string.face_result_fail;
        }
    };

    /**
     * Every face command carries cmd, user and pwd. Callers chain put, which returns the same
     * object.
     */
    private static JSONObject command(int cmd, String user, String pwd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("user", user);
        o.put("pwd", pwd);
        return o;
    }

    /** Lists the faces; reply 163 with count, name[i], id[i]. */
    public static String toJsonString(String user, String pwd) throws JSONException {
        return command(163, user, pwd).toString();
    }

    /** Deletes a face with all its samples; reply 162. */
    public static String toJsonString(String faceName, int faceId, String user, String pwd)
            throws JSONException {
        // 162 and 165 send the same fields. Only the cmd and the parameter order tell them apart.
        return command(162, user, pwd).put("name", faceName).put("id", faceId).toString();
    }

    /** Lists a face's samples; reply 165 with count, name[i], id[i]. */
    public static String toJsonString(int faceId, String faceName, String user, String pwd)
            throws JSONException {
        // Here the int comes first. Swapping faceName and faceId selects the delete overload (162)
        // instead.
        return command(165, user, pwd).put("name", faceName).put("id", faceId).toString();
    }

    /** Deletes one sample of a face; reply 166. */
    public static String toJsonString(int sampleId, String faceName, String sampleName,
                                      String user, String pwd) throws JSONException {
        return command(166, user, pwd).put("name", faceName).put("sample_id", sampleId)
                .put("sample_name", sampleName).toString();
    }

    /** Downloads a sample's file; reply 213 with fileSize, then the file. */
    public static String toJsonString(String sampleName, String user, String pwd)
            throws JSONException {
        return command(213, user, pwd).put("sample_name", sampleName).toString();
    }

    /** Names the face just uploaded (faceId from reply 208, size of its YUV image); reply 161. */
    public static String toJsonString(String name, int width, int height, int faceId,
                                      String user, String pwd) throws JSONException {
        return command(161, user, pwd).put("name", name).put("width", width)
                .put("height", height).put("id", faceId).toString();
    }

    /** Deletes the whole face library; reply 167. */
    public static String delete2JsonString(String user, String pwd) throws JSONException {
        return command(167, user, pwd).toString();
    }
}
