package helpers.itemTouchHelper;

/**
 * Implemented by a view holder that shows when it is being dragged.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * The row was picked up for dragging.
     */
    void onItemSelected();

    /**
     * The row was released; undo what onItemSelected changed.
     */
    void onItemClear();
}
