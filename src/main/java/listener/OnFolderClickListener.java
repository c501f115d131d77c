/*
 * Callback interface whose implementers receive the FolderPicker of the folder that was clicked.
 */
package listener;

import models.FolderPicker;

public interface OnFolderClickListener {
    void onFolderClick(FolderPicker column);
}
