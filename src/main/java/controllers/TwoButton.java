/*
 * Inflates view_two_button into itself on every construction path and keeps the two text views it
 * finds there. Clicks on them reach a single ButtonClickListener only once addListener has been
 * called; until then taps do nothing. The getters return those same views, so the owner can set
 * their text or style.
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

/**
 * A row with a left and a right text view inflated from its own layout, reporting clicks through
 * ButtonClickListener. The owner sets the two texts.
 */
public class TwoButton extends LinearLayout {

    /**
     * Kept for reference only; the click handlers call the listener captured in addListener, not
     * this field.
     */
    public ButtonClickListener listener;

    public TextView leftText, rightText;


    public TwoButton(Context context) {
        super(context);
        initViews(context);
    }

    public TwoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TwoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TwoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }


    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children are added to this LinearLayout, which is
        // why findViewById on this view finds them next.
        inflater.inflate(R.layout.view_two_button, this, true);

        leftText = (TextView) findViewById(R.id.txtLeft);
        rightText = (TextView) findViewById(R.id.txtRight);

    }

    public TextView getTxtLeft() {
        return leftText;
    }

    public TextView getTxtRight() {
        return rightText;
    }

    /**
     * Stores the listener and wires both text views to it. A later call replaces the listener.
     */
    public void addListener(final ButtonClickListener listener) {
        this.listener = listener;

        // Each call sets fresh click listeners on both views, replacing the earlier ones instead
        // of adding to them, so only the latest listener is called.
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onLeftButtonClickListener();
            }
        });

        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onRightButtonClickListener();
            }
        });
    }


    public interface ButtonClickListener {

        void onLeftButtonClickListener();

        void onRightButtonClickListener();

    }

}
