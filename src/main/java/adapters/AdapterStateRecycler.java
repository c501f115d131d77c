/*
 * Shows a list of strings in a RecyclerView using a layout chosen by the caller, and reports row
 * taps to OnItemSelectListener by position. Only when that layout is R.layout.adapter_spinner does
 * the holder find its text view and does binding set text and a click handler. Rows in any other
 * layout are inflated but left unbound. notifyAdapter swaps in a new list and redraws every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axprint.app.R;

import java.util.ArrayList;

public class AdapterStateRecycler extends RecyclerView.Adapter<AdapterStateRecycler.ViewHolder> {
    public ArrayList<String> titles;
    public int layoutId;
    /**
     * Holds only the view from the latest onCreateViewHolder call; each call overwrites it.
     */
    public View inflatedView;
    public OnItemSelectListener listener;

    public interface OnItemSelectListener {
        void setOnItemSelectListener(int position);
    }

    public AdapterStateRecycler(Context context, ArrayList<String> titles, int layoutId, OnItemSelectListener listener) {
        this.titles = titles;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // ViewHolder is an inner class, so it reads the adapter's layoutId; for other layouts
            // txtTitle stays null.
            if (layoutId == R.layout.adapter_spinner) {
                txtTitle = (TextView) itemView.findViewById(R.id.txtCount);
            }

        }
    }

    @Override
    public AdapterStateRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutId == R.layout.adapter_spinner) {
            // Passing false lets the RecyclerView attach the row itself while still using parent's
            // layout params.
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_spinner, parent, false);
        } else {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(inflatedView, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (layoutId == R.layout.adapter_spinner) {
            // Any exception while binding, such as an index past the list's end, is printed and
            // the row is left as it was.
            try {
                holder.txtTitle.setText(titles.get(position));

                // A new handler is set on each bind, so a recycled row reports the position it was
                // last bound to rather than an older one.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs later, when the row is tapped, so the try block above does not
                        // cover it.
                        listener.setOnItemSelectListener(position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }

    /**
     * notifyDataSetChanged makes the RecyclerView call getItemCount again and rebind every visible
     * row against the new list.
     */
    public void notifyAdapter(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }
}
