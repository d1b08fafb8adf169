package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD card state from the cmd 109 reply: total and free MB, status (-1 no card, 0..5).
 */
public class SDCardModel {

    private int total;
    private int free;
    private int sdstatu;

    public static SDCardModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        SDCardModel m = new SDCardModel();
        m.total = o.optInt("total");
        m.free = o.optInt("free");
        // A reply without "status" reads as -1, the same as no card. A missing total or free reads
        // as 0.
        m.sdstatu = o.optInt("status", -1);
        return m;
    }

    public int getTotal() {
        return total;
    }

    public int getFree() {
        return free;
    }

    public int getSdstatu() {
        return sdstatu;
    }
}
