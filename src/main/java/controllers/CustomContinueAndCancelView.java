/*
 * Inflates a two-item layout holding a continue and a cancel text view and routes their clicks to
 * a caller-supplied ButtonClickListener. Every constructor runs initViews, so both public TextView
 * fields are filled before a caller can reach the object. addListener can then be called at any
 * time to attach the two callbacks.
 */
package controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axprint.app.R;

public class CustomContinueAndCancelView extends LinearLayout {

    public TextView continueText,cancelText;


    public CustomContinueAndCancelView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomContinueAndCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomContinueAndCancelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomContinueAndCancelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }



    /**
     * Inflation uses attachToRoot true, so the layout's views become children of this LinearLayout
     * and findViewById on this view can find them. The two lookups must therefore come after the
     * inflate.
     */
    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_custom_continue_and_cancel, this, true);


        continueText= (TextView) findViewById(R.id.txtContinue);
        cancelText= (TextView) findViewById(R.id.txtCancel);

    }



    /**
     * A null listener returns early and leaves any earlier handlers in place. Otherwise each call
     * replaces both click handlers, since setOnClickListener keeps only the last one set.
     */
    public void addListener(final ButtonClickListener listener) {
        if (listener == null)
            return;

        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onCancelButtonClickListener();
            }
        });

        continueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onContinueButtonClickListener();
            }
        });

    }



    public interface ButtonClickListener {

        void onCancelButtonClickListener();

        void onContinueButtonClickListener();
    }

}
