package shix.camerap2p.client.eventbusbean;

/**
 * EventBus event: a camera's link status changed (2 online; 3, 5, 6, 7, 8 the session ended).
 */
public class IpcStatusModel {

    private String did;
    /**
     * Stays 0 until setStatus is called; 0 is not among the values listed above.
     */
    private int status;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
