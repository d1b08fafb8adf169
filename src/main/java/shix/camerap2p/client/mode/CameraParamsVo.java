/*
 * Takes a snapshot of a CameraParamsBean's identity, login and feature flags when constructed, so
 * it can travel as a serialized intent extra. Later reassignments on the bean do not reach it, and
 * it has no setters.
 */
package shix.camerap2p.client.mode;

import java.io.Serializable;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * The copy of a camera's bean that the screens get as the "camera_param_bean" extra.
 */
public class CameraParamsVo implements Serializable {

    /**
     * Serializable needs every field to be serializable; all of these are Strings or booleans, so
     * new fields should keep to such types.
     */
    private String did;
    private String user;
    private String pwd;
    private String udid;
    private String audio_dec;
    private boolean supportG711a;
    private boolean md_track_enable;
    private boolean useDefaultAudio;
    private boolean hasFaceVerify;
    private boolean video_pd_enable;

    /**
     * Copies the bean field by field; a null bean throws NullPointerException at the first getter.
     */
    public CameraParamsVo(CameraParamsBean bean) {
        did = bean.getDid();
        user = bean.getUser();
        pwd = bean.getPwd();
        udid = bean.getUdid();
        audio_dec = bean.getAudio_dec();
        supportG711a = bean.isSupportG711a();
        md_track_enable = bean.isMd_track_enable();
        useDefaultAudio = bean.isUseDefaultAudio();
        hasFaceVerify = bean.isHasFaceVerify();
        video_pd_enable = bean.isVideo_pd_enable();
    }

    public String getDid() {
        return did;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUdid() {
        return udid;
    }

    public String getAudio_dec() {
        return audio_dec;
    }

    public boolean isSupportG711a() {
        return supportG711a;
    }

    public boolean isMd_track_enable() {
        return md_track_enable;
    }

    public boolean isUseDefaultAudio() {
        return useDefaultAudio;
    }

    public boolean isHasFaceVerify() {
        return hasFaceVerify;
    }

    public boolean isVideo_pd_enable() {
        return video_pd_enable;
    }
}
