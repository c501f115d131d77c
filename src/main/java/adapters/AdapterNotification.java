/*
 * Binds notification rows for the adapter_notification layout only. Each row shows the
 * notification content and its date, converted from a millisecond string by PandaStudioCalendar.
 * The last row gets extra bottom padding. notifyAdapter swaps the whole list, and getItems hands
 * back the list currently held.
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

import libraries.PandaStudioCalendar;

import models.Notification;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.ViewHolder> {

    public ArrayList<Notification> items;
    public int layoutId;
    public View layoutView;
    public Context context;

    public interface ButtonClickListener {
        void onRemoveButtonClickListener(int position);
    }

    public AdapterNotification(Context context, ArrayList<Notification> items, int layoutId, ButtonClickListener removeListener) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the held list itself, so changes made through it affect the adapter.
     */
    public ArrayList<Notification> getItems() {
        return items;
    }

    public void notifyAdapter(ArrayList<Notification> notificationList) {
        this.items = notificationList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(layoutId == R.layout.adapter_notification)
        {
            try {
                Notification notification = items.get(position);

                // date must be a numeric millisecond string. A non-numeric value throws before the
                // content is set and is caught below, leaving the row as it was.
                holder.txtDate.setText(PandaStudioCalendar.getShamsiDateFromMilliSeconds(Long.parseLong(notification.date), "yyyy/MM/dd HH:mm:ss"));

                holder.txtContent.setText(notification.content);

                // Only the final position receives padding: with 5 items, position 4.
                if (position == items.size() - 1)
                {
                    // getDimension returns pixels as a float, and the cast truncates the doubled
                    // value. Example: 48.5 px × 2 = 97.
                    int extraPixel = (int)(context.getResources().getDimension(R.dimen.edt_height) * 2);
                    holder.itemView.setPadding(0, 0, 0, extraPixel);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With any other layoutId no view is inflated, and the holder gets whatever layoutView
        // already held.
        if(layoutId == R.layout.adapter_notification)
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification, parent, false);
        return new ViewHolder(layoutView, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtDate;
        public TextView txtContent;

        public ViewHolder(final View itemView, final int viewType) {
            super(itemView);
            // Lookups are gated by the same layoutId check as binding.
            if(layoutId == R.layout.adapter_notification)
            {
                txtDate = itemView.findViewById(R.id.txtDate);
                txtContent = itemView.findViewById(R.id.txtContent);
            }
        }
    }
}
