/*
 * Lets an adapter or holder ask the code that owns the ItemTouchHelper to begin a drag for a given
 * view holder.
 */
package helpers.itemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a row, usually by handing it to ItemTouchHelper.startDrag.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
