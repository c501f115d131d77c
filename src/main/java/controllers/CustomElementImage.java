/*
 * Inflates the layout for one image element and keeps references to its parts: a holder frame, an
 * image button, two error icons and a loading indicator. Each constructor calls initViews, so the
 * fields, and the getters that return them, are filled as soon as the object exists. Callers then
 * change visibility, images or layout through those references.
 */
package controllers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.axprint.app.R;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressLint("NewApi")
public class CustomElementImage extends FrameLayout {


    /**
     * Filled from the inflated layout; getImageView returns this ImageButton, not a plain
     * ImageView.
     */
    public ImageButton imageButton;

    public FrameLayout layoutHolder;

    /**
     * Returned by getImageErrorSize and getImageErrorCrop respectively, so each icon can be shown
     * or hidden on its own.
     */
    public ImageView errorSizeIcon,errorCropIcon;

    public AVLoadingIndicatorView loadingIndicator;


    public CustomElementImage(Context context) {
        super(context);
        initViews(context);
    }

    public CustomElementImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomElementImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomElementImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }


    /**
     * Inflation attaches the layout to this FrameLayout, which is why findViewById on this view
     * finds the inflated children right after it.
     */
    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_element_image, this, true);

        layoutHolder= (FrameLayout) findViewById(R.id.layHolder);

        imageButton= (ImageButton) findViewById(R.id.img);


        errorSizeIcon= (ImageView) findViewById(R.id.imgErrorSize);

        errorCropIcon= (ImageView) findViewById(R.id.imgErrorCrop);


        loadingIndicator= (AVLoadingIndicatorView) findViewById(R.id.loading);

    }


    public FrameLayout getFrameLayout() {
        return layoutHolder;
    }

    public ImageButton getImageView() {
        return imageButton;
    }

    public AVLoadingIndicatorView getLoading() {
        return loadingIndicator;
    }

    public ImageView getImageErrorSize() {
        return errorSizeIcon;
    }

    public ImageView getImageErrorCrop() {
        return errorCropIcon;
    }
}
