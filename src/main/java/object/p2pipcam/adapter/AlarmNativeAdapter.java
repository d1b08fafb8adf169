/*
 * Shows the camera's alarm log in a RecyclerView. addAll swaps in a private copy of the entries.
 * Each bind builds the row text from the event kind and the entry name, and loads the entry's
 * picture from phone storage when the entry says it is there. Taps go to an optional
 * OnCheckListener with the entry and the row's current position.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import shix.camerap2p.client.enums.AlarmTypes;
import shix.camerap2p.client.mode.AlarmLogVo;
import shix.camerap2p.client.utils.Constant;

/**
 * The camera's alarm log rows: event kind and picture name, with the picture once it is on the
 * phone. A tap reports the row. Keeps its own copy of the entries it is given.
 */
public class AlarmNativeAdapter extends RecyclerView.Adapter<AlarmNativeAdapter.Holder> {

    public interface OnCheckListener {
        void onCheck(AlarmLogVo vo, int position);
    }

    private final Context context;
    /**
     * The camera id; it is part of the file name of every picture this adapter reads.
     */
    private final String did;
    private final List<AlarmLogVo> list = new ArrayList<AlarmLogVo>();
    private OnCheckListener listener;

    public AlarmNativeAdapter(Context context, String did) {
        this.context = context;
        this.did = did;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    // Replaces the rows shown.
    public void addAll(List<AlarmLogVo> vos) {
        // The entries are copied before the old rows are cleared, so later changes to the caller's
        // list do not reach the adapter.
        List<AlarmLogVo> copy = new ArrayList<AlarmLogVo>(vos);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_alarm_native, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AlarmLogVo vo = list.get(position);
        holder.name.setText(context.getString(kind(vo.getEventType())) + "  " + vo.getName());
        // The picture is decoded from disk on every bind, at FACE_SAMPLE_PATH + did + "_" + name.
        // With did "A1" and name "p.jpg" the file name ends in "A1_p.jpg".
        // BitmapFactory.decodeFile gives null for a missing or unreadable file, and that null
        // leads to the placeholder below.
        Bitmap picture = vo.isExists() ? BitmapFactory.decodeFile(Constant.FACE_SAMPLE_PATH + did + "_" + vo.getName()) : null;
        if (picture != null) {
            holder.picture.setImageBitmap(picture);
        } else {
            // The placeholder follows the entry type: type 0 gets the no-picture image, any other
            // type the picture image.
            holder.picture.setImageResource(vo.getType() == 0 ? R.drawable.alarm_log_no_pic : R.drawable.alarm_log_pic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it follows any shifts since the bind,
                    // while vo is the entry captured when the row was bound.
                    listener.onCheck(vo, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Codes 5 and 3 are tested before the HUMAN_DETECT type, so those two codes keep their texts
     * whatever code that type has. Any code that matches none of the three gets the motion text.
     */
    private static int kind(int eventType) {
        if (eventType == 5) {
            return R.string.alarm_event_stranger;
        } else if (eventType == 3) {
            return R.string.alarm_event_detect;
        } else if (eventType == AlarmTypes.HUMAN_DETECT.getType()) {
            return R.string.alarm_event_pd;
        }
        return R.string.alarm_event_move;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;

        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_alarm_picture);
            name = view.findViewById(R.id.tv_alarm_name);
        }
    }
}
