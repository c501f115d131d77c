/*
 * Collects and checks a delivery contact: name, family name, address, state, city, postal code and
 * mobile. onViewCreated binds the custom inputs, sets their hints and input types, and wires the
 * state and city fields to open a FragmentSelectState picker instead of taking typed text;
 * setState writes both values into those fields. On save, validateInput checks the fields in a
 * fixed order and stops at the first failure, marking it with the error style and message. Once
 * every check passes, the mobile number is stored in preferences and the values are copied into a
 * Contact object.
 */
package fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomEditText;

import handlers.HandlerLoading;

import models.Contact;

public class FragmentPersonalInfo extends Fragment {

    public TextView errorText;
    public CustomEditText nameInput;
    public CustomEditText familyInput;
    public CustomEditText addressInput;
    public CustomEditText stateInput;
    public CustomEditText cityInput;
    public CustomEditText postalCodeInput;
    public CustomEditText mobileInput;

    public Button saveButton;

    public FragmentPersonalInfo() { }

    /**
     * Margins are given in dp and converted to pixels with rounding: at density 2.0, a left value
     * of 8 becomes (int)(16 + 0.5) = 16 px. Padding changes only when some value is non-zero, so
     * every call in validateInput, which passes four zeros, changes only the background and hint
     * colour.
     */
    public final void setEditTextStyle(EditText editText, int resBackground, int resHintColor, int left, int top
            , int right, int bottom) {
        editText.setBackgroundResource(resBackground);
        editText.setHintTextColor(G.context.getResources().getColor(resHintColor));
        if(left != 0 || top != 0 || right != 0 || bottom != 0) {
            float scale = getResources().getDisplayMetrics().density;
            int leftPx = (int) (left * scale + 0.5f);
            int topPx = (int) (top * scale + 0.5f);
            int rightPx = (int) (right * scale + 0.5f);
            int bottomPx = (int) (bottom * scale + 0.5f);
            editText.setPadding(leftPx, topPx, rightPx, bottomPx);
        }
    }

    /**
     * Marks the field required and single-line; an androidRes of -1 keeps the existing input type,
     * and any other value is passed to setInputType as an InputType flag set.
     */
    public final void setEditText(CustomEditText customEditText, String hint, int androidRes) {
        customEditText.setHint(hint);
        customEditText.isRequired(true);
        customEditText.getEditText().setSingleLine(true);
        if(androidRes != -1) customEditText.getEditText().setInputType(androidRes);
    }

    /**
     * State and city are disabled and cannot be typed in. Their touch listeners return true for
     * every event, consuming them, and only a finger lift opens the picker.
     */
    public final void setStateAndCity(View view) {
        stateInput.setHint(getString(R.string.hint_state));
        stateInput.isRequired(true);
        stateInput.setEnabled(false);
        stateInput.getEditText().setSingleLine(true);
        stateInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The picker is added on top of R.id.layHolder rather than replacing it, and
                    // goes on the back stack so that Back returns to this form with its inputs
                    // intact.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layHolder, new FragmentSelectState(), "FRAGMENT_SELECT_STATE")
                            .addToBackStack("FRAGMENT_SELECT_STATE")
                            .commit();
                }
                return true;
            }
        });

        cityInput.setHint(getString(R.string.hint_city));
        cityInput.isRequired(true);
        cityInput.setEnabled(false);
        cityInput.getEditText().setSingleLine(true);
        cityInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // City opens the same state picker under the same tag, so both fields are
                    // filled through one selection flow.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layHolder, new FragmentSelectState(), "FRAGMENT_SELECT_STATE")
                            .addToBackStack("FRAGMENT_SELECT_STATE")
                            .commit();
                }
                return true;
            }
        });
    }

    /**
     * Sets both fields at once; the text is shown as given, and the length rules apply only when
     * validateInput runs.
     */
    public void setState(String strState, String strCity) {
        stateInput.setText(strState);
        cityInput.setText(strCity);
    }

    /**
     * Checks run in form order: name, family, state and city need at least 2 characters, the
     * address at least 10, the postal code exactly 10 and the mobile exactly 11. Each field that
     * passes has its normal style restored before the next is checked. On the first failure the
     * method styles that field, shows its message, focuses it and returns false, so fields further
     * down keep whatever style they had.
     */
    public final boolean validateInput() {
        boolean status = true;

        // A two-character name such as "Al" passes; a one-character name fails here, and no later
        // field is checked.
        if(nameInput.getEditText().getText().length() < 2) {
            setEditTextStyle(nameInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_name);
            nameInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(nameInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        if(familyInput.getEditText().getText().length() < 2) {
            setEditTextStyle(familyInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_family);
            familyInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(familyInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        if(addressInput.getEditText().getText().length() < 10) {
            setEditTextStyle(addressInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_address);
            addressInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(addressInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        if(stateInput.getEditText().getText().length() < 2) {
            setEditTextStyle(stateInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_state);
            stateInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(stateInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        if(cityInput.getEditText().getText().length() < 2) {
            setEditTextStyle(cityInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_city);
            cityInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(cityInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        // The length must match exactly, so both 9 and 11 digits are rejected; the numeric input
        // type set in onViewCreated limits the keyboard but not the length.
        if(postalCodeInput.getEditText().getText().length() != 10) {
            setEditTextStyle(postalCodeInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_postal_code);
            postalCodeInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(postalCodeInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        if(mobileInput.getEditText().getText().length() != 11) {
            setEditTextStyle(mobileInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0,0,0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_mobile);
            mobileInput.getEditText().requestFocus();
            return false;
        }

        else setEditTextStyle(mobileInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0,0,0);

        return status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_add, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();

        CustomActionBar.notifyActionBar();

        nameInput = view.findViewById(R.id.edtName);
        familyInput = view.findViewById(R.id.edtFamily);
        addressInput = view.findViewById(R.id.edtAddress);
        stateInput = view.findViewById(R.id.edtState);
        cityInput = view.findViewById(R.id.edtCity);
        postalCodeInput = view.findViewById(R.id.edtPostalCode);
        mobileInput = view.findViewById(R.id.edtMobile);
        errorText = view.findViewById(R.id.txtError);
        saveButton = view.findViewById(R.id.btnSave);

        setEditText(nameInput, getString(R.string.hint_name), -1);
        setEditText(familyInput, getString(R.string.hint_family), -1);
        setEditText(addressInput, getString(R.string.hint_address), -1);
        setStateAndCity(view);
        setEditText(postalCodeInput, getString(R.string.hint_postal_code), InputType.TYPE_CLASS_NUMBER);
        setEditText(mobileInput, getString(R.string.hint_mobile), InputType.TYPE_CLASS_NUMBER);

        // Created with the holder layout and bottom gravity; the instance is not kept in a field.
        new HandlerLoading(getActivity(), view.findViewById(R.id.layHolder)
                , Gravity.BOTTOM);

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Any exception during validation or copying is caught and printed, so a failed
                // save leaves the form on screen without crashing.
                if(((Button) view).getId() == R.id.btnSave) {
                  try {
                      if (validateInput()) {
                          // The mobile number is saved to preferences under "phone_number" before
                          // the Contact is built, so it persists even if a later setter throws.
                          G.preferences.edit().putString("phone_number", mobileInput.getEditText().getText().toString()).apply();

                          Contact contactData = new Contact();
                          // First and family name are joined with a single space into one name
                          // value.
                          contactData.setName(nameInput.getEditText().getText().toString() + " "+ familyInput.getEditText().getText().toString());
                          contactData.setLine1(addressInput.getEditText().getText().toString());
                          contactData.setState(stateInput.getEditText().getText().toString());
                          contactData.setCity(cityInput.getEditText().getText().toString());
                          contactData.setPoCode(postalCodeInput.getEditText().getText().toString());
                          contactData.setMobile(mobileInput.getEditText().getText().toString());
                      }
                  }

                  catch (Exception e) {
                      e.printStackTrace();
                  }
                }
            }
        };

        saveButton.setOnClickListener(onClickListener);
    }
}
