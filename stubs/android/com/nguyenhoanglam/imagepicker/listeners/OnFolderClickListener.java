// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener,
// written from this app's calls.
package com.nguyenhoanglam.imagepicker.listeners;

import com.nguyenhoanglam.imagepicker.model.Folder;

/**
 * Told when a folder of the folder grid is tapped.
 */
public interface OnFolderClickListener {

    void onFolderClick(Folder folder);
}
