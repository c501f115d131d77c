/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter for the photobook page grid.
 * getMovementFlags lets only inner positions start a drag. onMove refuses targets outside the
 * inner range and otherwise hands both positions to the adapter. The selection and clear callbacks
 * tell an ItemTouchHelperViewHolder when a drag starts and ends. The fixed range is recomputed
 * from the current item count at every call.
 */
package helpers.itemTouchHelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag support for AdapterPhotobookPage. Only the inner pages move: position 0 (spine), 1 (front
 * cover), size-2 (back cover) and size-1 (add-page tile) stay where they are, so pages are dragged
 * within 2..size-3. A long press starts the drag; rows cannot be swiped.
 */
public class AdapterPhotobookPageItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public final ItemTouchHelperAdapter adapter;

    public AdapterPhotobookPageItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * The pages lie in a grid, so they move in all four directions. Fixed rows get no flags.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Example with 8 items: positions 2 to 5 drag, while 0, 1, 6 and 7 get no flags. During a
        // layout change getAdapterPosition can be NO_POSITION (-1), which also counts as fixed.
        if (!isInnerPage(viewHolder.getAdapterPosition(), recyclerView.getAdapter().getItemCount()))
            return makeMovementFlags(0, 0);
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * A page is never dropped onto a fixed row.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (!isInnerPage(target.getAdapterPosition(), recyclerView.getAdapter().getItemCount()))
            return false;
        // The adapter's answer decides whether ItemTouchHelper treats the move as done and keeps
        // tracking from the new position.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On ACTION_STATE_IDLE the holder argument is null, and the end of a drag is reported
        // through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super resets the drag's view translation before the holder undoes its own drag look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }

    private static boolean isInnerPage(int position, int size) {
        // A list of fewer than five items has no inner page: with size 4 the range is 2..1.
        return position >= 2 && position <= size - 3;
    }
}
