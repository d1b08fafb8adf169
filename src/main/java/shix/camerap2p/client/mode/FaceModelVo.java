package shix.camerap2p.client.mode;

/**
 * A face (user) in the camera's face library: cmd 163 name[i] and id[i].
 */
public class FaceModelVo {

    private String name;
    /**
     * Sent with the name in the delete-face and list-samples commands (cmd 162, 165).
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
