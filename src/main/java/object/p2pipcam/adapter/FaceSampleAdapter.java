/*
 * Shows the samples of one face in a ListView. addAll replaces the rows. getView fills each row
 * with the sample's name and its picture read from FACE_SAMPLE_PATH + name, falling back to a
 * default image when the file cannot be decoded. The row's delete button passes the sample and its
 * position to OnItemClickListener.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import shix.camerap2p.client.mode.FaceSampleVo;
import shix.camerap2p.client.utils.Constant;

/**
 * The samples of one face (FaceSampleActivity): each row shows the downloaded picture
 * (Constant.FACE_SAMPLE_PATH + name, a placeholder until it is there) and a delete button.
 */
public class FaceSampleAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(FaceSampleVo vo, int position);
    }

    private final LayoutInflater inflater;
    private final List<FaceSampleVo> items = new ArrayList<FaceSampleVo>();
    private OnItemClickListener listener;

    public FaceSampleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Replaces the rows: the screen passes its own list again after a delete.
    public void addAll(List<FaceSampleVo> list) {
        // Cleared before adding, so passing the screen's updated list shows exactly that list; the
        // adapter keeps its own copy of the entries.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views. Every text, image and listener below is set again,
        // so nothing from the previous sample is left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_face_sample, parent, false);
        }
        final FaceSampleVo vo = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_face_sample_name)).setText(vo.getName());
        ImageView image = convertView.findViewById(R.id.iv_face_sample);
        // Read from storage at every bind. decodeFile returns null when the file is missing or is
        // not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(Constant.FACE_SAMPLE_PATH + vo.getName());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.face_sample_default);
        }
        // The listener is replaced on each bind and captures this bind's position and sample, so a
        // tap reports the row as it was last drawn.
        convertView.findViewById(R.id.btn_face_sample_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(vo, position);
                }
            }
        });
        return convertView;
    }
}
