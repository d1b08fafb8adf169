/*
 * Lists cameras on the Picture tab in a ListView, from a private copy of the cameras given. Each
 * row shows name and did. Its info line shows the counting text until setOver(true), then the
 * camera's saved picture count.
 */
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

/**
 * The Picture tab's rows: one camera each with its saved snapshot count, shown once the counting
 * is over. Keeps its own copy of the cameras it is given.
 */
public class PictureActivityAdapter extends BaseAdapter {

    private final Context context;
    private final List<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
    /**
     * False until setOver(true); while it is false, every row shows the counting text.
     */
    private boolean over;

    public PictureActivityAdapter(Context context, List<CameraParamsBean> beans) {
        this.context = context;
        list.addAll(beans);
    }

    // Replaces the rows shown.
    public void addAll(List<CameraParamsBean> beans) {
        list.clear();
        list.addAll(beans);
        notifyDataSetChanged();
    }

    public void setOver(boolean over) {
        // Starts no redraw, so the new flag shows on the next notifyDataSetChanged, for example
        // through addAll.
        this.over = over;
    }

    // The picture list has one mode only.
    public int getMode() {
        return 0;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_camera, parent, false);
        }
        // Below, getSum_pic is passed twice: once to choose the plural form and once as the format
        // argument. A count of 1 thus gets the quantity form for 1 with the number 1 in it.
        CameraParamsBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_media_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.item_media_did)).setText(bean.getDid());
        ((TextView) convertView.findViewById(R.id.item_media_info)).setText(over
                ? context.getResources().getQuantityString(R.plurals.media_picture_count, bean.getSum_pic(), bean.getSum_pic())
                : context.getString(R.string.media_counting));
        return convertView;
    }
}
