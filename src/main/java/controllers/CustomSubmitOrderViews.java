/*
 * Inflates a pair of text buttons, edit and delete, and forwards their clicks to a
 * ButtonClickListener kept in a field. The handlers are attached once during construction.
 * addListener can be called before or after the views appear, and a null listener makes clicks do
 * nothing.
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

public class CustomSubmitOrderViews extends LinearLayout {

    /**
     * Null until addListener is called. Replacing it redirects later clicks, and setting it to
     * null silences them.
     */
    public ButtonClickListener listener;

    public TextView editText,deleteText;


    public CustomSubmitOrderViews(Context context) {
        super(context);
        initViews(context);
    }

    public CustomSubmitOrderViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomSubmitOrderViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSubmitOrderViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }



    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_custom_submit_order_buttons, this, true);

        editText= (TextView) findViewById(R.id.txtEdit);
        deleteText= (TextView) findViewById(R.id.txtDelete);


        // Clicks are wired here and reported to whichever listener is set when the click happens.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A click on the edit text reports onMateButtonClickListener.
                if (listener!=null) listener.onMateButtonClickListener();
            }
        });

        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A click on the delete text reports onShinyButtonClickListener.
                if (listener!=null) listener.onShinyButtonClickListener();
            }
        });


    }



    /**
     * Only stores the reference; the handlers installed by initViews read it on the next click, so
     * no rebinding is needed.
     */
    public void addListener(final ButtonClickListener listener) {
        this.listener=listener;
    }



    public interface ButtonClickListener {

        void onMateButtonClickListener();

        void onShinyButtonClickListener();
    }

}
