/*
 * Holds a camera's faces for a RecyclerView. clearData and addData post their change to the main
 * looper, so the list changes only on the main thread, and neither starts a redraw. A row tap
 * passes the face to OnItemClickListener. The delete button records the face in pending and opens
 * the delete dialog; deleteData later removes that face and resets pending.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import shix.camerap2p.client.dialogs.DialogForDelete;
import shix.camerap2p.client.mode.FaceModelVo;

/**
 * The faces of a camera (FaceManageActivity). A row tap opens the face; its delete button asks
 * through DialogForDelete and keeps the face as the pending delete, which deleteData removes once
 * the camera confirms.
 */
public class FaceListAdapter extends RecyclerView.Adapter<FaceListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(FaceModelVo vo);
    }

    private final Context context;
    // clearData/addData come from the bridge thread: they are applied on the main thread, in order,
    // before the screen's redraw message.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FaceModelVo> items = new ArrayList<FaceModelVo>();
    private OnItemClickListener listener;
    /**
     * The face whose delete was last asked for; a second delete tap before deleteData replaces it.
     */
    private FaceModelVo pending;

    public FaceListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        // Posted rather than run at once. The main looper runs posts in order, so a clear queued
        // before several addData calls still runs before them.
        main.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
            }
        });
    }

    public void addData(final FaceModelVo vo) {
        main.post(new Runnable() {
            @Override
            public void run() {
                items.add(vo);
            }
        });
    }

    public void deleteData() {
        // Removes by equals, first match only; with pending null, nothing is removed unless the
        // list holds a null. This runs on the caller's thread and starts no redraw.
        items.remove(pending);
        pending = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_face_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // vo is captured at bind, so both listeners act on the face that was bound to this row.
        final FaceModelVo vo = items.get(position);
        holder.name.setText(vo.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(vo);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pending = vo;
                DialogForDelete.getInstance().showDialog(context, vo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_face_name);
            delete = view.findViewById(R.id.btn_face_delete);
        }
    }
}
