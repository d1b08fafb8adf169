/*
 * Lists scanned Wi-Fi networks in a RecyclerView, one SSID per row, using the platform's one-line
 * row layout. setResults replaces the rows, and a tap reports the row position to an optional
 * OnItemClickLister.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home networks of the camera setup screen, one SSID a row; a tap reports the row.
 */
public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.Holder> {

    public interface OnItemClickLister {
        void onItemClick(int pos);
    }

    private final Context context;
    private final List<ScanResult> results = new ArrayList<ScanResult>();
    private OnItemClickLister lister;

    public WifiAdapter(Context context) {
        this.context = context;
    }

    public void setLister(OnItemClickLister lister) {
        this.lister = lister;
    }

    public void setResults(List<ScanResult> list) {
        // Cleared before adding, so each new scan replaces the previous one; the adapter keeps its
        // own list.
        results.clear();
        results.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(results.get(position).SSID);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lister != null) {
                    // The position is read at tap time, so it matches the row's place in results
                    // after any change since the bind.
                    lister.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            // text1 is the TextView id inside android.R.layout.simple_list_item_1, the layout
            // inflated above.
            text = view.findViewById(android.R.id.text1);
        }
    }
}
