/*
 * A RecyclerView adapter that shows a list of color swatches, treating each item as a Background
 * model. Binding paints a swatch with the model's color string and shows the check mark when the
 * model is flagged as selected. A tap schedules a rebind of every row and then hands the model to
 * the listener. The adapter never changes selection flags itself, so the mark follows whatever the
 * listener sets on the models.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.axprint.app.R;

import java.util.ArrayList;

import models.Background;

public class AdapterProductBackground<T> extends RecyclerView.Adapter<AdapterProductBackground<T>.ViewHolder> {

    public ArrayList<T> items;
    public int layoutId;
    public View itemView;
    public final OnItemClickListener listener;

    public AdapterProductBackground(Context context, ArrayList<T> items, int layoutId, OnItemClickListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layHolder;
        public ImageView img;
        public ImageView imgSelected;

        public ViewHolder(View view, int viewType) {

            super(view);

            if (layoutId == R.layout.adapter_product_background) {
                layHolder = view.findViewById(R.id.layHolder);
                img = view.findViewById(R.id.img);
                imgSelected = view.findViewById(R.id.imgSelected);
            }
        }
    }

    /**
     * Receives the tapped model itself rather than its position.
     */
    public interface OnItemClickListener {
        void onItemClick(Background item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void notifyAdapter(ArrayList<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if (layoutId == R.layout.adapter_product_background) {

            try {

                // The cast is unchecked against T, so an item that is not a Background throws here
                // and is caught below.
                final Background model = (Background) items.get(i);

                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name, and
                // throws on anything else; the catch below handles that.
                viewHolder.img.setBackgroundColor(Color.parseColor(model.getColor()));

                if (model.isSelected()) {
                    viewHolder.imgSelected.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.imgSelected.setVisibility(View.GONE);
                }

                viewHolder.layHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rebind takes place on the next layout pass, after the listener below
                        // has run, so flag changes the listener makes show up in every row.
                        notifyItemRangeChanged(0, items.size());
                        listener.onItemClick(model);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A row is inflated only for the background layout; for any other layoutId, itemView keeps
        // whatever was last inflated.
        if (layoutId == R.layout.adapter_product_background)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_background, parent, false);

        return new ViewHolder(itemView, viewType);
    }
}
