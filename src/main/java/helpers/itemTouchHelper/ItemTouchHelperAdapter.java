package helpers.itemTouchHelper;

/**
 * Implemented by an adapter whose rows can be dragged to a new place or swiped away.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called each time a dragged row passes over another one. Returns true when the move was
     * applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when a row was swiped away.
     */
    void onItemDismiss(int position);
}
