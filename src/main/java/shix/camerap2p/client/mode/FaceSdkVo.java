/*
 * Holds three text fields of the face library's info, each null until its setter is called.
 */
package shix.camerap2p.client.mode;

/**
 * The camera's face library info, from the cmd 214 "version_string".
 */
public class FaceSdkVo {

    private String hardware;
    private String version;
    private String factory;

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /**
     * Null until setVersion has been called.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }
}
