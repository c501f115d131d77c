/*
 * Inflates a two-button row with edit and delete text views and reports their clicks through
 * ButtonClickListener. initViews installs both click handlers once, and they read the listener
 * field only at click time. addListener therefore just stores the reference, and the delete and
 * edit texts call onDeleteButtonClickListener and onEditButtonClickListener respectively.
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

public class CustomTwoButton extends LinearLayout {

    /**
     * Starts null, so clicks before addListener are ignored; passing null later silences both
     * buttons again.
     */
    public ButtonClickListener listener;

    public TextView editText, deleteText;


    public CustomTwoButton(Context context) {
        super(context);
        initViews(context);
    }

    public CustomTwoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomTwoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTwoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }


    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this LinearLayout, so findViewById on this view reaches
        // txtEdit and txtDelete right after inflation.
        inflater.inflate(R.layout.view_custom_two_button, this, true);

        editText = (TextView) findViewById(R.id.txtEdit);
        deleteText = (TextView) findViewById(R.id.txtDelete);


        // Clicks are forwarded to listener whenever one has been set, even after
        // construction.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDeleteButtonClickListener();
                }
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onEditButtonClickListener();
                }
            }
        });


    }


    /**
     * Replaces any earlier listener; the next click on either text goes to the new one.
     */
    public void addListener(final ButtonClickListener listener) {
        this.listener = listener;
    }


    public interface ButtonClickListener {

        void onDeleteButtonClickListener();

        void onEditButtonClickListener();

    }

}
