package shix.camerap2p.client.mode;

/**
 * A face sample: its file name on the camera and its id (cmd 165 name[i] and id[i]).
 */
public class FaceSampleVo {

    private String name;
    /**
     * Sent as "sample_id", with name as "sample_name", to delete a sample (cmd 166).
     */
    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
