/*
 * Handles a long press on a photobook page by asking the adapter's OnStartDragListener to start
 * dragging the holder stored in the long-press listener. A drag is requested only when the event's
 * masked action is ACTION_DOWN and the stored position is above 1, so this path never drags the
 * spine or the front cover.
 */
package adapters;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

public class AdapterPhotobookPageGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final AdapterPhotobookPageLongPressListener longPressListener;

    public AdapterPhotobookPageGestureListener(AdapterPhotobookPageLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        Log.i("Log Tag", "Longpress detected");

        // Masking removes the pointer index bits, so the comparison works for multi-touch events
        // too.
        final int action = MotionEventCompat.getActionMasked(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                if (longPressListener.position > 1) {
                    longPressListener.page.startDragListener.onStartDrag(longPressListener.holder);
                }
                break;
        }

    }
}
