package object.p2pipcam.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A video file on the phone, named "<did>!<video>". Serializable: FragmentVideo passes an array
 * of them in an Intent.
 */
public class MovieInfo implements Serializable {

    /**
     * Every field is a String or a Date, both Serializable, which lets an array of these travel in
     * an Intent.
     */
    private String displayName;
    private String path;
    private Date date;
    private String camerName;
    private String videoName;
    /**
     * Kept as text, not as a number of bytes.
     */
    private String size;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The camera's did (the part of the file name before "!"). */
    public String getCamerName() {
        return camerName;
    }

    public void setCamerName(String camerName) {
        this.camerName = camerName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
