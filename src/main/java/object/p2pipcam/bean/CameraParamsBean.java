/*
 * Holds one camera's values as plain mutable fields, each with a setter and some with a getter.
 * Nothing is validated or synchronized, so a value read before its setter runs is the Java
 * default: null, 0 or false. One object is read and changed by reference, so every holder of that
 * same instance sees an update at once.
 */
package object.p2pipcam.bean;

/**
 * A saved camera and what it reported about itself: credentials, link status and mode, the
 * cmd 101 parameters and the cmd 102 capabilities. The shared list is SystemValue.arrayList.
 */
public class CameraParamsBean {

    /**
     * The key for this camera. DataBaseHelper updates and deletes the saved row by did, and video
     * file names start with it, so changing it here without updateCamera leaves the database row
     * under the old did.
     */
    private String did;
    private String name;
    private String user;
    /**
     * Stored as the caller gives it, with no encoding; DataBaseHelper writes the same string to
     * its pwd column.
     */
    private String pwd;
    private int status;
    private int mode;
    private boolean authority;
    private boolean firstSavePic;
    private boolean registeredPush;
    private String hardware;
    private long firmware;
    private String udid;
    private boolean useDefaultAudio;
    private boolean face_verify_enable;
    private boolean enable_4g;
    private boolean video_pd_enable;
    private boolean hasFaceVerify;
    private boolean needUploadFace;
    private boolean md_track_enable;
    /**
     * Kept apart from supportG711a. The two are separate fields, so setting one never changes the
     * other, and the caller must keep them consistent.
     */
    private String audio_dec;
    private boolean supportG711a;
    private boolean supportSoundLight;
    private boolean solarenergy_enable;
    /**
     * sum and sum_pic are counts set by the caller. Nothing here recounts files, so a count stays
     * as last set until the caller sets it again after files are added or deleted.
     */
    private int sum;
    private int sum_pic;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAuthority(boolean authority) {
        this.authority = authority;
    }

    public void setFirstSavePic(boolean firstSavePic) {
        this.firstSavePic = firstSavePic;
    }

    public void setRegisteredPush(boolean registeredPush) {
        this.registeredPush = registeredPush;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setFirmware(long firmware) {
        this.firmware = firmware;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public boolean isUseDefaultAudio() {
        return useDefaultAudio;
    }

    public void setUseDefaultAudio(boolean useDefaultAudio) {
        this.useDefaultAudio = useDefaultAudio;
    }

    public void setFace_verify_enable(boolean face_verify_enable) {
        this.face_verify_enable = face_verify_enable;
    }

    public boolean isEnable_4g() {
        return enable_4g;
    }

    public void setEnable_4g(boolean enable_4g) {
        this.enable_4g = enable_4g;
    }

    public boolean isVideo_pd_enable() {
        return video_pd_enable;
    }

    public void setVideo_pd_enable(boolean video_pd_enable) {
        this.video_pd_enable = video_pd_enable;
    }

    public boolean isHasFaceVerify() {
        return hasFaceVerify;
    }

    public void setHasFaceVerify(boolean hasFaceVerify) {
        this.hasFaceVerify = hasFaceVerify;
    }

    public void setNeedUploadFace(boolean needUploadFace) {
        this.needUploadFace = needUploadFace;
    }

    public boolean isMd_track_enable() {
        return md_track_enable;
    }

    public void setMd_track_enable(boolean md_track_enable) {
        this.md_track_enable = md_track_enable;
    }

    public String getAudio_dec() {
        return audio_dec;
    }

    public void setAudio_dec(String audio_dec) {
        this.audio_dec = audio_dec;
    }

    public boolean isSupportG711a() {
        return supportG711a;
    }

    public void setSupportG711a(boolean supportG711a) {
        this.supportG711a = supportG711a;
    }

    public void setSupportSoundLight(boolean supportSoundLight) {
        this.supportSoundLight = supportSoundLight;
    }

    public void setSolarenergy_enable(boolean solarenergy_enable) {
        this.solarenergy_enable = solarenergy_enable;
    }

    /** Number of this camera's videos on the phone (Video tab). */
    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    /** Number of this camera's snapshots on the phone (Picture tab). */
    public int getSum_pic() {
        return sum_pic;
    }

    public void setSum_pic(int sum_pic) {
        this.sum_pic = sum_pic;
    }
}
