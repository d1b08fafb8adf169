/*
 * Groups VideoVo recordings into per-day lists keyed by the caller's day string.
 */
package shix.camerap2p.client.mode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One camera's recordings grouped by day key ("YYYY-MM-DD").
 */
public class RecordMapModel {

    /**
     * LinkedHashMap keeps days in the order of their first addData call, so getKeys returns them
     * in that order.
     */
    private final Map<String, List<VideoVo>> days = new LinkedHashMap<String, List<VideoVo>>();

    public void addData(String day, VideoVo video) {
        List<VideoVo> videos = days.get(day);
        if (videos == null) {
            videos = new ArrayList<VideoVo>();
            days.put(day, videos);
        }
        videos.add(video);
    }

    public Collection<String> getKeys() {
        return days.keySet();
    }

    /**
     * Returns null for a day with no recordings; otherwise it returns the stored list itself, not
     * a copy.
     */
    public List<VideoVo> getVideos(String day) {
        return days.get(day);
    }
}
