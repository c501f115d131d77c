/*
 * Wraps an EditText and a star icon, inflated together into this FrameLayout, where the star flags
 * a required field. The required flag, set through isRequired, decides whether the text watcher
 * toggles the star. While the field is required, typing any character hides the star and clearing
 * the field brings it back. The remaining methods pass text, hint, colour and a preset size
 * straight to the inner EditText.
 */
package controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.axprint.app.R;

public class CustomEditText extends FrameLayout {

    public EditText editText;

    public ImageView starIcon;

    /**
     * The text watcher reads this on every change; when it is false, the watcher leaves the star
     * exactly as it is.
     */
    public boolean required;

    public CustomEditText(Context context) {
        super(context);
        initViews(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }


    public final void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_edit_text, this, true);


        editText= (EditText) findViewById(R.id.edt);
        starIcon= (ImageView) findViewById(R.id.imgStar);



        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // the star only marks a required field while it is still empty
                if (required){
                    if (editText.getText().toString().length()>0){
                        starIcon.setVisibility(GONE);
                    }
                    else {
                        starIcon.setVisibility(VISIBLE);
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });





    }

    public EditText getEditText(){
        return editText;
    }

    /**
     * Sets the star from the flag alone, without checking the current text. A field that already
     * holds text therefore shows the star until its next edit.
     */
    public void isRequired(boolean is){
        this.required=is;

        if (is)
            starIcon.setVisibility(VISIBLE);
        else
            starIcon.setVisibility(GONE);
    }

    public void setText(String str){
        editText.setText(str);
    }

    public void setHint(String str){
        editText.setHint(str);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
     * method does not catch it.
     */
    public void setTextColor(String hex){

        editText.setTextColor(Color.parseColor(hex));

    }

    public void setTextColor(int color){
        editText.setTextColor(color);
    }

    /**
     * Maps 1, 2 and 3 to the small, normal and big text-size dimensions. getDimension already
     * returns pixels, hence the pixel unit. Any other number leaves the size unchanged.
     */
    public void setDefTextSize(int num){

        switch (num){
            case 1:
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
            break;
            case 2:
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
            break;
            case 3:
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_big));
            break;
        }

    }

}
