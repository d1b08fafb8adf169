/*
 * Parses the audio switches and volumes from a reply's JSON text into four ints that the settings
 * screen reads and changes through the getters and setters.
 */
package shix.camerap2p.client.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio part of the cmd 127 reply: input/output on (1) or off (0) and their volumes (0-100).
 * "enbale" is the protocol's spelling.
 */
public class VideoAudioModel {

    private int audio_input_enbale;
    private int audio_output_enbale;
    private int audio_input_volume;
    private int audio_output_volume;

    /**
     * Reads with optInt, so a missing or non-numeric key becomes 0, which reads as off or silent.
     * Only text that is not a JSON object makes it throw.
     */
    public static VideoAudioModel jsonToModel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        VideoAudioModel m = new VideoAudioModel();
        m.audio_input_enbale = o.optInt("audio_input_enbale");
        m.audio_output_enbale = o.optInt("audio_output_enbale");
        m.audio_input_volume = o.optInt("audio_input_volume");
        m.audio_output_volume = o.optInt("audio_output_volume");
        return m;
    }

    public int getAudio_input_enbale() {
        return audio_input_enbale;
    }

    public void setAudio_input_enbale(int audio_input_enbale) {
        this.audio_input_enbale = audio_input_enbale;
    }

    public int getAudio_output_enbale() {
        return audio_output_enbale;
    }

    public void setAudio_output_enbale(int audio_output_enbale) {
        this.audio_output_enbale = audio_output_enbale;
    }

    /**
     * Holds whatever the reply or a setter gave. Nothing clamps it to 0-100, so a caller setting
     * it must keep to that range.
     */
    public int getAudio_input_volume() {
        return audio_input_volume;
    }

    public void setAudio_input_volume(int audio_input_volume) {
        this.audio_input_volume = audio_input_volume;
    }

    public int getAudio_output_volume() {
        return audio_output_volume;
    }

    public void setAudio_output_volume(int audio_output_volume) {
        this.audio_output_volume = audio_output_volume;
    }
}
