/*
 * Adds no behaviour to AppCompatSpinner. The constructors forward their arguments unchanged so the
 * spinner can be built from code or inflated from XML.
 */
package controllers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A drop-down Spinner for short text choices such as gender. Its rows come from the adapter set
 * on it (AdapterMyCursor).
 */
public class SpinnerTextView extends AppCompatSpinner {

    public SpinnerTextView(Context context) {
        super(context);
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
