/*
 * Fills a grid with one cell per SelectPhotoGridItem, showing the item's bitmap (or a folder icon
 * when it has none) and the last segment of its path. The list is kept by reference, so the count
 * and the cells reflect whatever that list holds each time the grid asks.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axprint.app.R;

import java.util.List;

import models.SelectPhotoGridItem;

public class AdapterSelectPhotoGrid extends BaseAdapter {

    public List<SelectPhotoGridItem> items;

    public LayoutInflater inflater;

    public AdapterSelectPhotoGrid(Context context, List<SelectPhotoGridItem> items) {
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int click) {
        return items.get(click);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as is; only a fresh one is inflated, and with no parent.
        if (convertView == null) convertView = inflater.inflate(R.layout.item_select_image_grid, null);

        TextView textViewName = (TextView) convertView.findViewById(R.id.textView);
        // The text after the last "/" is shown, so "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with
        // no "/" gives lastIndexOf -1, so the whole path is shown.
        textViewName.setText(items.get(position).getPath().substring(items.get(position).getPath().lastIndexOf("/") + 1));

        ImageView imageViewItem = (ImageView) convertView.findViewById(R.id.imageView);

        Bitmap bitmap = items.get(position).getImage();
        // Both branches set the image, so a recycled cell never keeps the previous item's picture.
        if (bitmap != null) {
            imageViewItem.setImageBitmap(bitmap);
        } else {
            imageViewItem.setImageResource(R.drawable.ic_folder);
        }

        return convertView;
    }
}
