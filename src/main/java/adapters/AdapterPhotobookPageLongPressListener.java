/*
 * Long-click listener set on inner photobook pages; it holds the adapter, row position and holder
 * for the gesture listener to read. On each long click it builds a new GestureDetector around an
 * AdapterPhotobookPageGestureListener and returns false, so the long click is left unconsumed.
 */
package adapters;

import android.view.GestureDetector;
import android.view.View;

public class AdapterPhotobookPageLongPressListener implements View.OnLongClickListener{

    public final AdapterPhotobookPage page;
    public final int position;
    public final AdapterPhotobookPage.ViewHolder holder;
    public AdapterPhotobookPageLongPressListener(AdapterPhotobookPage page, int position, AdapterPhotobookPage.ViewHolder holder) {
        this.page = page;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        GestureDetector mDetectorCompat = new GestureDetector(new AdapterPhotobookPageGestureListener(this));
        return false;
    }
}
