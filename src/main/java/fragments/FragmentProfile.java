/*
 * Shows the signed-in user's profile from a web service and lets the user edit it and send it
 * back. onViewCreated binds the views, caps input lengths, fills the sex spinner and starts a
 * ProfileTask. The task reads the shared action field and runs getProfile or saveProfile on the UI
 * thread. getProfile fills both the read-only preview and the edit form. The edit button swaps the
 * preview for the form, and the save button runs validateForm, which first normalizes the date
 * fields through padDateFields and ends with validateNationalCode, before starting a save. A 401
 * from either request sends the user to the walk-through screen of ActivityMain.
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
import androidx.fragment.app.Fragment;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomEditText;
import controllers.CustomNavigationBar;
import controllers.SpinnerTextView;

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import libraries.PandaStudioCalendar;

import models.Profile;
import models.ProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references as fields so the Retrofit callbacks and the validators can read and
 * write them after onViewCreated; they are null before that point.
 */
public class FragmentProfile extends Fragment {
    /**
     * Read-only block, made visible after a load or a successful save and hidden when the edit
     * button is pressed.
     */
    public LinearLayout previewLayout;
    public TextView dateText;
    public TextView birthDayText;
    public TextView sexText;
    public TextView mobileText;
    public TextView phoneText;
    public TextView nationalCodeText;
    public Button editButton;
    /**
     * Form block, shown by the edit button and hidden again only after a successful save.
     */
    public LinearLayout editLayout;
    public CustomEditText nameInput;
    public CustomEditText familyInput;
    public CustomEditText yearInput;
    public CustomEditText monthInput;
    public CustomEditText dayInput;
    public CustomEditText mobileInput;
    public CustomEditText phoneInput;
    public CustomEditText nationalCodeInput;
    public SpinnerTextView sexSpinner;
    public Button saveButton;
    /**
     * Shows the first validation message; it is hidden again only after a successful save, not
     * when validation later passes.
     */
    public TextView errorText;
    /**
     * Tells ProfileTask which request to run, "getProfile" or "putProfile"; any other value,
     * including the initial empty string, makes the task do nothing. It is set right before each
     * execute because the task reads it only when its posted runnable runs.
     */
    public String action = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the VM for a garbage collection when the fragment leaves its activity; the VM may
        // ignore the request.
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();
        previewLayout = view.findViewById(R.id.layPreview);
        dateText = view.findViewById(R.id.txtDate);
        birthDayText = view.findViewById(R.id.txtBirthDay);
        sexText = view.findViewById(R.id.txtSex);
        mobileText = view.findViewById(R.id.txtMobile);
        phoneText = view.findViewById(R.id.txtPhone);
        nationalCodeText = view.findViewById(R.id.txtNationalCode);
        editButton = view.findViewById(R.id.btnEdit);
        editLayout = view.findViewById(R.id.layEdit);
        nameInput = view.findViewById(R.id.edtName);
        familyInput = view.findViewById(R.id.edtFamily);
        yearInput = view.findViewById(R.id.edtY);
        monthInput = view.findViewById(R.id.edtM);
        dayInput = view.findViewById(R.id.edtD);
        sexSpinner = view.findViewById(R.id.spnSex);
        mobileInput = view.findViewById(R.id.edtMobile);
        phoneInput = view.findViewById(R.id.edtPhone);
        nationalCodeInput = view.findViewById(R.id.edtNationalCode);
        saveButton = view.findViewById(R.id.btnSave);
        errorText = view.findViewById(R.id.txtError);
        // These caps match the checks in validateForm and validateNationalCode: 11 for mobile, 10
        // for the national code, and 4, 2 and 2 for year, month and day. Phone is capped at 11,
        // but validation only asks for at least 2 chars.
        G.setEditTextMaxLength(mobileInput.getEditText(), 11);
        G.setEditTextMaxLength(phoneInput.getEditText(), 11);
        G.setEditTextMaxLength(nationalCodeInput.getEditText(), 10);
        G.setEditTextMaxLength(yearInput.getEditText(), 4);
        G.setEditTextMaxLength(monthInput.getEditText(), 2);
        G.setEditTextMaxLength(dayInput.getEditText(), 2);
        // Male is added first, so spinner position 0 is male and position 1 is female; getProfile,
        // saveProfile and the preview rebuild all rely on this order.
        ArrayList<String> sexItems = new ArrayList<>();
        sexItems.add(getString(R.string.male));
        sexItems.add(getString(R.string.female));
        AdapterMyCursor sexAdapter = new AdapterMyCursor(getActivity(), sexItems);
        sexSpinner.setAdapter(sexAdapter);
        // The first load starts as soon as the view exists.
        action = "getProfile";
        new ProfileTask().execute();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons and tells them apart by view id; the cast
                // assumes it is only attached to Buttons.
                int id = ((Button) view).getId();
                if (id == R.id.btnEdit) {
                    previewLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    // padDateFields, called inside validateForm, throws NumberFormatException when
                    // a month or day field holds non-digits; this catch then stops the save, so
                    // nothing is sent.
                    try {
                        if (id == R.id.btnSave && validateForm()) {
                            action = "putProfile";
                            new ProfileTask().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        editButton.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);
    }

    public class ProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voids) {
            // The work is posted back to the UI thread, so getProfile and saveProfile can touch
            // views. The network calls stay off the main thread through Retrofit's enqueue, and on
            // Android their callbacks arrive on the main thread.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("getProfile")) {
                        getProfile();
                    } else if (action.equals("putProfile")) {
                        saveProfile();
                    }
                }
            });
            // This returns right after posting, so onPostExecute runs long before the request
            // finishes.
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

    public void getProfile() {
        // The dialog is dismissed in every response and failure path of this request.
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);
        // Credentials go in a form map here, while saveProfile puts the same two values in the
        // query string.
        Map<String, String> form = new HashMap<String, String>();
        form.put("AUTHID", AppConfig.getAuthId());
        form.put("ASPSESSID", AppConfig.getSessionId());
        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        Call<Profile> myCall = service.getProfile(form);
        myCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    Profile profile = response.body();
                    // dateText holds the full name: name and family joined by one space.
                    dateText.setText(profile.getName() + " " + profile.getFamily());
                    // A year of 9370 is shown as "----/--/--" and leaves the three date inputs
                    // empty. Any other year is shown unpadded, so 1370, 5 and 9 give "1370/5/9".
                    if (profile.getbDateYear() == 9370) {
                        birthDayText.setText("----/--/--");
                    } else {
                        birthDayText.setText(profile.getbDateYear() + "/" + profile.getbDateMonth() + "/" + profile.getbDateDay());
                    }
                    // Gender 1 selects the second label and spinner item. Any other value shows
                    // the first label and leaves the spinner at its current position.
                    if (profile.getGender() == 1) {
                        sexText.setText(R.string.profile_sex_1);
                    } else {
                        sexText.setText(R.string.profile_sex_0);
                    }
                    mobileText.setText(profile.getMobile());
                    phoneText.setText(profile.getPhone());
                    nationalCodeText.setText(profile.getNationalCode());
                    previewLayout.setVisibility(View.VISIBLE);
                    nameInput.setText(profile.getName());
                    familyInput.setText(profile.getFamily());
                    if (profile.getbDateYear() == 9370) {
                        yearInput.setText("");
                        monthInput.setText("");
                        dayInput.setText("");
                    } else {
                        // The "" prefix converts each int to a string before it is put in the
                        // field.
                        yearInput.setText("" + profile.getbDateYear());
                        monthInput.setText("" + profile.getbDateMonth());
                        dayInput.setText("" + profile.getbDateDay());
                    }
                    if (profile.getGender() == 1) {
                        sexSpinner.setSelection(1);
                    }
                    mobileInput.setText(profile.getMobile());
                    phoneInput.setText(profile.getPhone());
                    nationalCodeInput.setText(profile.getNationalCode());
                    // Number input types are applied here, after a successful load, and not in
                    // onViewCreated.
                    yearInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    monthInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    dayInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    mobileInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    nationalCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

                } else if (response.code() == 401) {
                    // A 401 shows a token error, clears back to ActivityMain with the walk-through
                    // fragment requested and finishes this activity. Any other non-success code
                    // only closes the dialog.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // Transport or conversion failures log the error, close the dialog and toast the
                // exception message; the preview stays as it was.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void saveProfile() {
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);
        // A new Profile is built from the form. The parseInt calls below rely on validateForm
        // having already padded and length-checked the date fields.
        Profile profile = new Profile();
        // The user id comes from shared preferences, and is 0 when no "user_id" is stored.
        profile.setUserId(G.preferences.getInt("user_id", 0));
        profile.setName(nameInput.getEditText().getText().toString());
        profile.setFamily(familyInput.getEditText().getText().toString());
        // Position 0 maps to gender 0 and any other position to 1, mirroring the mapping used when
        // loading.
        if (sexSpinner.getSelectedItemPosition() == 0) {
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
        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        // AUTHID and ASPSESSID are appended to the relative path as query parameters, not sent as
        // a form as in getProfile.
        Call<ProfileResponse> myCall = service.putProfile("user/profile?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), profile);
        myCall.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // On success the preview is rebuilt from the form fields, not from the server
                // response. A refusal keeps the old preview and the form.
                if (response.isSuccessful()) {
                    // isSuccessful only covers the HTTP status; the body's own success flag
                    // decides the dialog message and whether the preview is rebuilt.
                    if (response.body().isSuccess()) {
                        DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_success_edit_profile), R.drawable.ic_success);
                    } else {
                        DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                    }
                    // The dialog closes after 1000 ms in both cases, leaving time to read the
                    // result.
                    DialogLoading.dialogDismissWithDelay(1000);
                    if (!response.body().isSuccess()) {
                        return;
                    }
                    editLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    dateText.setText(nameInput.getEditText().getText().toString() + " " + familyInput.getEditText().getText().toString());
                    // The birthday is built from the padded fields, for example "1402/03/07",
                    // unlike getProfile, which shows unpadded numbers.
                    birthDayText.setText(yearInput.getEditText().getText().toString() + "/" + monthInput.getEditText().getText().toString() + "/" + dayInput.getEditText().getText().toString());
                    if (sexSpinner.getSelectedItemPosition() == 1) {
                        sexText.setText(R.string.profile_sex_1);
                    } else {
                        sexText.setText(R.string.profile_sex_0);
                    }
                    mobileText.setText(mobileInput.getEditText().getText().toString());
                    phoneText.setText(phoneInput.getEditText().getText().toString());
                    nationalCodeText.setText(nationalCodeInput.getEditText().getText().toString());
                    previewLayout.setVisibility(View.VISIBLE);
                } else {
                    // After a 401 redirect, control still falls through to the error dialog; the
                    // try/catch around that update catches any exception it throws.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                    try {
                        DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                        DialogLoading.dialogDismissWithDelay(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // A failure leaves the form open, so the user can press save again.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_edit_profile), R.drawable.ic_amaze);
                DialogLoading.dialogDismissWithDelay(1000);
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the background and hint color of a field. Padding is given in dp and converted to
     * pixels with rounding: 8 dp at density 2.75 gives (int)(22 + 0.5) = 22 px. All-zero padding
     * skips setPadding and keeps the current padding, and every call in this class passes zeros.
     */
    public final void applyInputStyle(EditText editText, int drawable, int hintColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        editText.setBackgroundResource(drawable);
        editText.setHintTextColor(G.context.getResources().getColor(hintColor));
        if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
            float scaleFactor = getResources().getDisplayMetrics().density;
            editText.setPadding((int) ((float) paddingLeft * scaleFactor + 0.5f), (int) ((float) paddingTop * scaleFactor + 0.5f), (int) ((float) paddingRight * scaleFactor + 0.5f), (int) ((float) paddingBottom * scaleFactor + 0.5f));
        }
    }

    /**
     * Normalizes the three date fields in place before validateForm checks their lengths. Parsing
     * assumes digits, so a non-digit month or day throws NumberFormatException.
     */
    public final void padDateFields(){
        // A year of two chars or fewer gets the first two chars of the current Shamsi date string
        // put in front. If that string starts with "14", "02" becomes "1402". An empty year
        // becomes just two chars and then fails the length-4 check.
        if (yearInput.getEditText().getText().toString().length() <= 2) {
            yearInput.getEditText().setText(PandaStudioCalendar.getCurrentShamsidate().substring(0, 2) + yearInput.getEditText().getText().toString());
        }

        // One char or fewer gets a leading zero, so "3" becomes "03". An empty month becomes "0",
        // which parses but then fails the length-2 check.
        if (monthInput.getEditText().getText().toString().length() <= 1) {
            monthInput.getEditText().setText("0" + monthInput.getEditText().getText().toString());
        }

        // Values above 12 are clamped, so "15" becomes "12"; a month of 0 is not raised.
        if (Integer.parseInt(monthInput.getEditText().getText().toString()) > 12) {
            monthInput.getEditText().setText("12");
        }

        // Day padding follows the month rule, so "7" becomes "07".
        if (dayInput.getEditText().getText().toString().length() <= 1) {
            dayInput.getEditText().setText("0" + dayInput.getEditText().getText().toString());
        }

        // The clamp to 31 ignores the month, so "40" becomes "31" even for a shorter month; a day
        // of 0 passes.
        if (Integer.parseInt(dayInput.getEditText().getText().toString()) > 31) {
            dayInput.getEditText().setText("31");
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure: that field gets the error
     * style and focus, and errorText shows its message. Fields that pass are reset to the normal
     * style; fields after a failure keep the style they had. It returns true only when every check
     * passes.
     */
    public final boolean validateForm() {
        if (nameInput.getEditText().getText().length() < 2) {
            applyInputStyle(nameInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_name);
            nameInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(nameInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }
        if (familyInput.getEditText().getText().length() < 2) {
            applyInputStyle(familyInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_family);
            familyInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(familyInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Padding runs before the length checks, so a short input like "5" can pass as "05".
        padDateFields();

        if (yearInput.getEditText().getText().length() != 4) {
            applyInputStyle(yearInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            yearInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(yearInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        if (monthInput.getEditText().getText().length() != 2) {
            applyInputStyle(monthInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            monthInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(monthInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        if (dayInput.getEditText().getText().length() != 2) {
            applyInputStyle(dayInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid);
            dayInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(dayInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Mobile must be exactly 11 chars, matching its cap; phone needs only 2 or more.
        if (mobileInput.getEditText().getText().length() != 11) {
            applyInputStyle(mobileInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_mobile);
            mobileInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(mobileInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        if (phoneInput.getEditText().getText().length() < 2) {
            applyInputStyle(phoneInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_invalid_phone_number);
            phoneInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(phoneInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // validateNationalCode sets the error message itself
        if (!validateNationalCode(nationalCodeInput.getEditText().getText().toString())) {
            applyInputStyle(nationalCodeInput.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            nationalCodeInput.getEditText().requestFocus();
            return false;
        } else {
            applyInputStyle(nationalCodeInput.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        return true;
    }

    /**
     * Returns true for a 10-char code that is not one digit repeated and whose last digit matches
     * a mod-11 checksum. On each failure it writes the matching message to errorText but leaves
     * the field style and errorText visibility to the caller.
     */
    public boolean validateNationalCode(String nationalCode) {
        String[] invalidCodes = {
                "0000000000", "1111111111", "2222222222", "3333333333",
                "4444444444", "5555555555", "6666666666", "7777777777",
                "8888888888", "9999999999"
        };
        // Whitespace-only input counts as empty, but the later checks use the untrimmed string.
        if (nationalCode.trim().isEmpty()) {
            errorText.setText(R.string.error_empty_nationalCode);
            return false;
        }
        if (nationalCode.length() != 10) {
            errorText.setText(R.string.error_length_nationalCode);
            return false;
        }
        if (Arrays.asList(invalidCodes).contains(nationalCode)) {
            errorText.setText(R.string.error_fake_nationalCode);
            return false;
        }
        int sum = 0;
        // The first nine digits are weighted 10 down to 2. For "1234567891" the products are
        // 10+18+24+28+30+30+28+24+18 = 210. Then 210 % 11 = 1, which is below 2, so the check
        // digit is 1 and matches the last char.
        for (int i = 0; i < 9; i++) {
            sum += Character.getNumericValue(nationalCode.charAt(i)) * (10 - i);
        }
        int remainder = sum % 11;
        int checkDigit = (remainder < 2) ? remainder : (11 - remainder);
        // getNumericValue gives -1 for non-digits and 10 or more for letters, so such a last char
        // never equals a check digit, which is always 0 to 9.
        if (Character.getNumericValue(nationalCode.charAt(9)) == checkDigit) {
            return true;
        } else {
            errorText.setText(R.string.error_fake_nationalCode);
            return false;
        }
    }
}
