/*
 * Lists the camera's alarm sounds in a RecyclerView, one name per row. addAll replaces the rows.
 * Each row's delete button hands the row index and its AudioBean to an optional
 * OnItemDeleteListener.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.AudioBean;

/**
 * The camera's alarm sounds, one name a row with a delete button that reports the row.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.Holder> {

    public interface OnItemDeleteListener {
        void onItemDelete(int index, AudioBean bean);
    }

    private final Context context;
    private final List<AudioBean> beans = new ArrayList<AudioBean>();
    private OnItemDeleteListener listener;

    public AudioListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    // Replaces the rows with a copy of list.
    public void addAll(List<AudioBean> list) {
        // The old rows are dropped before the new ones are added. The adapter holds its own list,
        // so later changes to the caller's list do not show until addAll runs again.
        beans.clear();
        beans.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_audio_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(beans.get(position).getName());
        // A fresh listener is set on every bind, replacing the one left from the holder's previous
        // row.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than at bind time, so index and bean
                    // match the row as it stands now.
                    int index = holder.getAdapterPosition();
                    listener.onItemDelete(index, beans.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_audio_name);
            delete = view.findViewById(R.id.btn_audio_delete);
        }
    }
}
