/*
 * Shows a bottom sheet where the user edits a profile, starting from a Profile passed in through
 * newInstance, and sends the edited values to the server. onCreate reads that profile and takes
 * the target fragment as the listener. onViewCreated binds the views, sets input limits and the
 * gender list, then calls fillFields. Tapping save runs isInputValid, which tidies the birth date
 * and checks the fields in a fixed order, stopping at the first failure. Only if every check
 * passes does ProfileSaveTask run sendProfile on the UI thread; that method copies the fields into
 * the shared profile and sends the putProfile request.
 */
package fragments;

import activities.ActivityMain;

import adapters.AdapterMyCursor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import controllers.CustomEditText;
import controllers.SpinnerTextView;

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.Arrays;

import libraries.PandaStudioCalendar;

import models.Profile;
import models.ProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfileEdit extends BottomSheetDialogFragment {
    public CustomEditText nameInput;
    public CustomEditText familyInput;
    public CustomEditText yearInput;
    public CustomEditText monthInput;
    public CustomEditText dayInput;
    public CustomEditText mobileInput;
    public CustomEditText phoneInput;
    public CustomEditText nationalCodeInput;
    public SpinnerTextView genderSpinner;
    public Button saveButton;
    public TextView errorText;

    /**
     * Names the operation that ProfileSaveTask should run. The click handler sets it to
     * "putProfile" just before starting the task, and the task does nothing for any other value.
     */
    public String action = "";
    /**
     * Holds the profile being edited. onCreate replaces it with the serialized argument when
     * arguments exist, and sendProfile writes the form values into it before it is sent and passed
     * to the listener.
     */
    public Profile profile = new Profile();
    /**
     * Comes from getTargetFragment in onCreate and is called only after the server reports
     * success.
     */
    public OnSaveDataListener saveDataListener;

    public FragmentProfileEdit() {
        // Required empty public constructor
    }

    /**
     * Runs no work on its background thread. doInBackground only posts sendProfile back to the UI
     * thread, because sendProfile reads views and shows dialogs.
     */
    public class ProfileSaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "putProfile" triggers a request, so a task started while action is
                    // still "" sends nothing.
                    if (action.equals("putProfile"))
                        sendProfile();
                }

            });

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
        }
    }

    /**
     * Stores the profile under the "PROFILE" key, which onCreate reads back, so Profile must be
     * Serializable.
     */
    public static FragmentProfileEdit newInstance(Profile profile) {
        FragmentProfileEdit fragment = new FragmentProfileEdit();
        Bundle args = new Bundle();
        args.putSerializable("PROFILE", profile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the background, the hint colour and optionally the padding of a field; the padding
     * values are in dp. Every call in this file passes four zeros, so padding is left unchanged
     * and only the background and hint colour switch between the error style and the normal style.
     */
    public final void applyFieldStyle(EditText field, int bgRes, int color, int pLeft, int pTop, int pRight, int pBottom) {
        field.setBackgroundResource(bgRes);
        field.setHintTextColor(G.context.getResources().getColor(color));
        if (pLeft != 0 || pTop != 0 || pRight != 0 || pBottom != 0) {
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels by rounding to the nearest pixel, for example 5 dp at density
            // 1.5 gives 5*1.5+0.5 = 8.0, so 8 px.
            field.setPadding(
                    (int) (pLeft * scale + 0.5f),
                    (int) (pTop * scale + 0.5f),
                    (int) (pRight * scale + 0.5f),
                    (int) (pBottom * scale + 0.5f)
            );
        }
    }

    /**
     * Pads and clamps the date parts in place before isInputValid checks their lengths. For
     * example, month "5" becomes "05" and month "13" becomes "12". An empty month or day becomes
     * "0", which then fails the two-digit check.
     */
    public final void normalizeBirthDate() {
        // Complete a short year with the current Shamsi century
        if (yearInput.getEditText().getText().toString().length() <= 2) {
            // Prefixes the year with the first two characters of the current Shamsi date string.
            // An empty year therefore becomes just those two characters and later fails the
            // four-digit check, while a three-digit year is left as it is and also fails.
            yearInput.getEditText().setText(PandaStudioCalendar.getCurrentShamsidate().substring(0, 2)
                    + yearInput.getEditText().getText().toString());
        }
        // Fix 2-digit month
        if (monthInput.getEditText().getText().toString().length() <= 1) {
            monthInput.getEditText().setText("0" + monthInput.getEditText().getText().toString());
        }
        // Clamp month
        if (Integer.parseInt(monthInput.getEditText().getText().toString()) > 12) {
            monthInput.getEditText().setText("12");
        }
        // Fix 2-digit day
        if (dayInput.getEditText().getText().toString().length() <= 1) {
            dayInput.getEditText().setText("0" + dayInput.getEditText().getText().toString());
        }
        // Clamp day
        if (Integer.parseInt(dayInput.getEditText().getText().toString()) > 31) {
            dayInput.getEditText().setText("31");
        }
    }

    /**
     * Copies the profile into the form. It must run after the gender adapter is set, so the
     * spinner has a second item to select.
     */
    public final void fillFields() {
        nameInput.setText(profile.getName());
        familyInput.setText(profile.getFamily());

        // 9370 = no birthday set
        if (profile.getbDateYear() == 9370) {
            yearInput.setText("");
            monthInput.setText("");
            dayInput.setText("");
        } else {
            yearInput.setText(profile.getbDateYear() + "");
            monthInput.setText(profile.getbDateMonth() + "");
            dayInput.setText(profile.getbDateDay() + "");
        }

        // Gender 1 selects the second list entry. Any other value keeps the spinner's default
        // position, which sendProfile maps back to 0.
        if (profile.getGender() == 1) {
            genderSpinner.setSelection(1);
        }

        mobileInput.setText(profile.getMobile());
        phoneInput.setText(profile.getPhone());
        nationalCodeInput.setText(profile.getNationalCode());

        // Ensure numeric input type for validated fields
        yearInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        monthInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        dayInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        nationalCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Shows the loading dialog, fills profile from the form and sends it. It assumes isInputValid
     * has just passed, because it parses the date fields as integers without further checks.
     */
    public final void sendProfile() {
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);

        // The user id comes from the stored "user_id" preference and falls back to 0 when that key
        // is missing.
        profile.setUserId(G.preferences.getInt("user_id", 0));
        profile.setName(nameInput.getEditText().getText().toString());
        profile.setFamily(familyInput.getEditText().getText().toString());

        // Spinner position 0, the first list entry, maps to gender 0, and every other position
        // maps to 1, which mirrors fillFields.
        if (genderSpinner.getSelectedItemPosition() == 0) {
            profile.setGender(0);
        } else {
            profile.setGender(1);
        }

        profile.setMobile(mobileInput.getEditText().getText().toString());
        profile.setPhone(phoneInput.getEditText().getText().toString());
        profile.setbDateYear(Integer.parseInt(yearInput.getEditText().getText().toString()));
        profile.setbDateMonth(Integer.parseInt(monthInput.getEditText().getText().toString()));
        profile.setbDateDay(Integer.parseInt(dayInput.getEditText().getText().toString()));
        profile.setNationalCode(nationalCodeInput.getEditText().getText().toString());

        ApiNewWebService api = ApiClient.createService(ApiNewWebService.class);
        // Sends the auth id and session id in the query string of the "user/profile" path, and the
        // profile as the request body.
        api.putProfile("user/profile?AUTHID=" + AppConfig.getAuthId() +
                "&ASPSESSID=" + AppConfig.getSessionId(), profile).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // When the body reports success the sheet is dismissed and the listener receives
                // the locally edited profile. A refusal leaves the sheet open.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        DialogLoading.updateDialog(G.context.getResources().getString(
                                R.string.dialog_loading_success_edit_profile), R.drawable.ic_success);
                        saveDataListener.onSaveDataSubmit(profile);
                        dismiss();
                    } else {
                        DialogLoading.updateDialog(G.context.getResources().getString(
                                R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                    }
                    // Runs on both branches of a successful HTTP response, so the dialog closes
                    // one second after showing either the success message or the refusal message.
                    DialogLoading.dialogDismissWithDelay(1000);
                } else {
                    // A 401 shows a token error, restarts ActivityMain on the walk-through
                    // fragment with CLEAR_TOP and finishes the current activity. Execution then
                    // still falls through to the error dialog below, which is why that update is
                    // wrapped in a try block.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                    try {
                        DialogLoading.updateDialog(G.context.getResources().getString(
                                R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                        DialogLoading.dialogDismissWithDelay(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.updateDialog(G.context.getResources().getString(
                        R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                DialogLoading.dialogDismissWithDelay(1000);
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks the fields in the order name, family, birth date, mobile, phone and national code. It
     * marks the first failing field in red, focuses it, shows errorText and returns false. Each
     * field that passes gets its normal style back, so a field fixed since the last attempt loses
     * its red look.
     */
    public final boolean isInputValid() {
        // Name: min 2 chars
        if (nameInput.getEditText().getText().length() < 2) {
            applyFieldStyle(nameInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_name);
            nameInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(nameInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Family: min 2 chars
        if (familyInput.getEditText().getText().length() < 2) {
            applyFieldStyle(familyInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_family);
            familyInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(familyInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Normalize birth date components
        normalizeBirthDate();

        // Year: exactly 4 digits
        if (yearInput.getEditText().getText().length() != 4) {
            applyFieldStyle(yearInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            yearInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(yearInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Month: exactly 2 digits
        if (monthInput.getEditText().getText().length() != 2) {
            applyFieldStyle(monthInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            monthInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(monthInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Day: exactly 2 digits
        if (dayInput.getEditText().getText().length() != 2) {
            applyFieldStyle(dayInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            dayInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(dayInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Mobile: exactly 11 digits
        if (mobileInput.getEditText().getText().length() != 11) {
            applyFieldStyle(mobileInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_mobile);
            mobileInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(mobileInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Phone: min 2 chars
        if (phoneInput.getEditText().getText().length() < 2) {
            applyFieldStyle(phoneInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_phone_number);
            phoneInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(phoneInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // National code: valid national code
        if (!validateNationalCode(nationalCodeInput.getEditText().getText().toString())) {
            applyFieldStyle(nationalCodeInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            nationalCodeInput.getEditText().requestFocus();
            return false;
        } else {
            applyFieldStyle(nationalCodeInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the default empty Profile is kept.
        if (getArguments() != null) {
            profile = (Profile) getArguments().getSerializable("PROFILE");
        }

        try {
            // A target fragment that does not implement OnSaveDataListener fails here, when the
            // sheet is created. Casting a null target gives null, so in that case no exception is
            // thrown.
            saveDataListener = (OnSaveDataListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records this sheet's tag when its view is created.
        G.currentFragmentTag = getTag();

        LinearLayout layEdit = view.findViewById(R.id.layEdit);

        nameInput = view.findViewById(R.id.edtName);
        familyInput = view.findViewById(R.id.edtFamily);

        yearInput = view.findViewById(R.id.edtY);
        monthInput = view.findViewById(R.id.edtM);
        dayInput = view.findViewById(R.id.edtD);

        genderSpinner = view.findViewById(R.id.spnSex);

        mobileInput = view.findViewById(R.id.edtMobile);
        phoneInput = view.findViewById(R.id.edtPhone);
        nationalCodeInput = view.findViewById(R.id.edtNationalCode);

        saveButton = view.findViewById(R.id.btnSave);
        errorText = view.findViewById(R.id.txtError);

        // Set max lengths
        G.setEditTextMaxLength(mobileInput.getEditText(), 11);
        G.setEditTextMaxLength(phoneInput.getEditText(), 11);
        G.setEditTextMaxLength(nationalCodeInput.getEditText(), 10);
        G.setEditTextMaxLength(yearInput.getEditText(), 4);
        G.setEditTextMaxLength(monthInput.getEditText(), 2);
        G.setEditTextMaxLength(dayInput.getEditText(), 2);

        // Gender spinner
        ArrayList<String> genderList = new ArrayList<>();
        genderList.add(getString(R.string.male));
        genderList.add(getString(R.string.female));
        AdapterMyCursor genderAdapter = new AdapterMyCursor(getActivity(), genderList);
        genderSpinner.setAdapter(genderAdapter);

        // Fill initial values
        fillFields();

        // Button click
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from validation or from starting the task, such as parseInt on an
                // unexpected date value, is caught and printed, and the sheet stays open.
                if (((Button) v).getId() == R.id.btnSave) {
                    try {
                        if (isInputValid()) {
                            action = "putProfile";
                            new ProfileSaveTask().execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        saveButton.setOnClickListener(onButtonClick);
    }

    /**
     * Validate a national code (کد ملی).
     * Rules: exactly 10 characters, not a repeated-digit code, and a
     * matching weighted-modulo check digit.
     */
    public boolean validateNationalCode(String nationalCode) {
        // Repeated-digit codes rejected as fake
        String[] fakeCodes = {
            "0000000000", "1111111111", "2222222222", "3333333333", "4444444444",
            "5555555555", "6666666666", "7777777777", "8888888888", "9999999999"
        };

        // A blank or all-space value gets the "empty" message rather than the length message.
        if (nationalCode.trim().isEmpty()) {
            errorText.setText(R.string.error_empty_nationalCode);
            return false;
        }

        if (nationalCode.length() != 10) {
            errorText.setText(R.string.error_length_nationalCode);
            return false;
        }

        // This list is needed because every repeated-digit code passes the checksum below. For
        // digit d the sum is 54*d, whose remainder mod 11 works out to a check digit equal to d;
        // for example 1111111111 gives 54, remainder 10, and 11-10 = 1.
        if (Arrays.asList(fakeCodes).contains(nationalCode)) {
            errorText.setText(R.string.error_fake_nationalCode);
            return false;
        }

        // Weights the first nine digits from 10 down to 2. For 0012345679 the sum is
        // 8+14+18+20+20+18+14 = 112.
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += Character.getNumericValue(nationalCode.charAt(i)) * (10 - i);
        }

        // A remainder below 2 is used as the check digit directly, and a remainder of 2 or more is
        // subtracted from 11. For 112 the remainder is 2, so the check digit is 9, which matches
        // the last digit of 0012345679.
        int checkDigit = sum % 11;
        if (checkDigit >= 2) {
            checkDigit = 11 - checkDigit;
        }

        if (Character.getNumericValue(nationalCode.charAt(9)) != checkDigit) {
            errorText.setText(R.string.error_fake_nationalCode);
            return false;
        }

        return true;
    }

    /**
     * Implemented by the target fragment, which receives the edited profile after the server
     * confirms the save.
     */
    public interface OnSaveDataListener {
        void onSaveDataSubmit(Profile p);
    }
}
