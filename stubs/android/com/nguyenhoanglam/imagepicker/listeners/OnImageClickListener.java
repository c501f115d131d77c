// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener,
// written from this app's calls.
package com.nguyenhoanglam.imagepicker.listeners;

import android.view.View;

/**
 * Told when the image at position of a picker grid is tapped.
 */
public interface OnImageClickListener {

    void onClick(View view, int position);
}
