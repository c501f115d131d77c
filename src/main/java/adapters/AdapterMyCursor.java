/*
 * Supplies spinner rows from a list of strings, putting each string in the txtCount view of
 * adapter_spinner. getView reuses convertView when one is passed in. BaseAdapter's default
 * getDropDownView calls getView, so dropdown rows look the same.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.axprint.app.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterMyCursor extends BaseAdapter implements SpinnerAdapter {

    public Activity activity;
    public List<String> items;

    public AdapterMyCursor(Activity activity, ArrayList<String> items)
    {
        this.activity = activity;
        this.items = items;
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when the list has no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.adapter_spinner, null);
        }

        TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);
        txtCount.setText(items.get(position));
        return convertView;
    }
}
