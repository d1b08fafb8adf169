package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.CameraParamsBean;
import shix.camerap2p.client.utils.Constant;

/**
 * The Video tab's rows: one camera each, with its count of phone videos (mode 1) or its
 * connection status for the SD-card recordings (mode 2). Keeps its own copy of the cameras it is
 * given.
 */
public class VideoActivityAdapter extends BaseAdapter {

    private final Context context;
    private final List<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
    /**
     * Starts on phone videos. setMode does not notify, so the rows change at their next redraw.
     */
    private int mode = 1;
    // Set when the remote recordings summary has been read; the rows do not depend on it.
    private boolean over;

    public VideoActivityAdapter(Context context, List<CameraParamsBean> beans) {
        this.context = context;
        // Copies beans. Later changes to the caller's list show only after addAll.
        list.addAll(beans);
    }

    // Replaces the rows shown.
    public void addAll(List<CameraParamsBean> beans) {
        list.clear();
        list.addAll(beans);
        notifyDataSetChanged();
    }

    // 1 phone videos, 2 recordings on the camera.
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the camera.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_camera, parent, false);
        }
        // Any mode other than 1 shows the status text, which Constant.getIpcStatus turns into a
        // string resource id. In mode 1, getSum both picks the plural form and is the number
        // shown.
        CameraParamsBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_media_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.item_media_did)).setText(bean.getDid());
        ((TextView) convertView.findViewById(R.id.item_media_info)).setText(mode == 1
                ? context.getResources().getQuantityString(R.plurals.media_video_count, bean.getSum(), bean.getSum())
                : context.getString(Constant.getIpcStatus(bean.getStatus())));
        return convertView;
    }
}
