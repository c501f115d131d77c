/*
 * Lets the user add a new delivery address or edit an existing one, sends it to the server, and
 * then returns to the previous screen. onCreate reads the arguments written by newInstance into
 * contact and editAddress, and onViewCreated uses that flag to either prefill the fields or give
 * them hints. Tapping save checks the name with G.isTextPersian, runs validateForm, stores
 * "postContact" or "putContact" in action and starts SaveContactTask, which goes back to the UI
 * thread to call createContact or updateContact. On success both requests save the mobile number
 * in preferences and, one second later, refresh either the hosting ActivityAddressesList or the
 * FragmentOrderDetail tagged FRAGMENT_ORDER_DETAIL before popping the back stack.
 */
package fragments;

import activities.ActivityAddressesList;
import activities.ActivityMain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.axprint.app.R;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import controllers.CustomActionBar;
import controllers.CustomEditText;
import controllers.CustomNavigationBar;

import dialogs.DialogLoading;

import models.Contact;
import models.ContactResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddressAdd extends Fragment {

    public CustomEditText edtName, edtFamily, edtAddress, edtState, edtCity, edtPostalCode, edtMobile, edtPhone;
    /**
     * The txt labels are shown only in edit mode, where prefilled text takes the place of the
     * hints; txtError shows the message of the first field that fails validateForm.
     */
    public TextView txtName, txtAddress, txtState, txtCity, txtPostalCode, txtMobile, txtPhone, txtError;
    public Button btnSave;

    /**
     * Contact passed in the arguments; in edit mode its values prefill the form and its id is
     * reused by updateContact.
     */
    public Contact contact;
    /**
     * Chooses between the edit and add screen and between the put and post request; it stays false
     * unless IS_EDIT is present and true.
     */
    public boolean editAddress = false;
    /**
     * Set by the save click just before SaveContactTask runs; the task compares it with
     * "postContact" and "putContact", and any other value makes the task do nothing.
     */
    public String action;

    /**
     * Stores only the contact under "CONTACT", so the fragment opens in add mode.
     */
    public static FragmentAddressAdd newInstance(Contact contact) {
        FragmentAddressAdd f = new FragmentAddressAdd();
        Bundle b = new Bundle();
        b.putSerializable("CONTACT", contact);
        f.setArguments(b);
        return f;
    }

    /**
     * The boolean is autoboxed to a Boolean and stored as a Serializable, which is why onCreate
     * reads it back with getSerializable and a cast.
     */
    public static FragmentAddressAdd newInstance(Contact contact, boolean isEdit) {
        FragmentAddressAdd f = new FragmentAddressAdd();
        Bundle b = new Bundle();
        b.putSerializable("CONTACT", contact);
        b.putSerializable("IS_EDIT", isEdit);//set the is edit for edit or add form
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built with the plain constructor; then contact
        // stays null and the form opens in add mode.
        if (getArguments() != null) {
            contact = (Contact) getArguments().getSerializable("CONTACT");
            // IS_EDIT is absent when created through newInstance(Contact)
            Boolean isEdit = (Boolean) getArguments().getSerializable("IS_EDIT");
            if (isEdit != null) {
                editAddress = isEdit;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_add, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        edtName = (CustomEditText) view.findViewById(R.id.edtName);
        edtFamily = (CustomEditText) view.findViewById(R.id.edtFamily);
        edtAddress = (CustomEditText) view.findViewById(R.id.edtAddress);
        edtState = (CustomEditText) view.findViewById(R.id.edtState);
        edtCity = (CustomEditText) view.findViewById(R.id.edtCity);
        edtPostalCode = (CustomEditText) view.findViewById(R.id.edtPostalCode);
        edtMobile = (CustomEditText) view.findViewById(R.id.edtMobile);
        edtPhone = (CustomEditText) view.findViewById(R.id.edtPhone);

        txtName = (TextView) view.findViewById(R.id.txtName);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtState = (TextView) view.findViewById(R.id.txtState);
        txtCity = (TextView) view.findViewById(R.id.txtCity);
        txtPostalCode = (TextView) view.findViewById(R.id.txtPostalCode);
        txtMobile = (TextView) view.findViewById(R.id.txtMobile);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        txtError = (TextView) view.findViewById(R.id.txtError);

        btnSave = (Button) view.findViewById(R.id.btnSave);

        // These caps match validateForm, which needs exactly 10 postal-code digits and exactly 11
        // mobile digits; the phone field only needs at least 2 of its 11 allowed characters.
        G.setEditTextMaxLength(edtPostalCode.getEditText(), 10);
        G.setEditTextMaxLength(edtPhone.getEditText(), 11);
        G.setEditTextMaxLength(edtMobile.getEditText(), 11);

        // The state and city fields are set up the same way in both modes, before the edit branch
        // writes values into them.
        setupStateAndCityFields(view);


        // This branch calls contact's getters, so it needs a non-null contact; only the
        // two-argument newInstance with true leads here.
        if (editAddress) {
            CustomActionBar.notifyTitle(R.string.actionbar_address_edit);

            // The whole stored name goes into edtName, and saving appends " " plus the family
            // field; so if the family field is left empty, a name "ab" is sent back as "ab ".
            edtName.setText(contact.getName());
            edtAddress.setText(contact.getLine1());
            setState(contact.getState(), contact.getCity());
            edtPostalCode.setText(contact.getPoCode());
            edtMobile.setText(contact.getMobile());
            edtPhone.setText(contact.getPhone());

            txtName.setVisibility(View.VISIBLE);
            txtAddress.setVisibility(View.VISIBLE);
            txtState.setVisibility(View.VISIBLE);
            txtCity.setVisibility(View.VISIBLE);
            txtPostalCode.setVisibility(View.VISIBLE);
            txtMobile.setVisibility(View.VISIBLE);
            txtPhone.setVisibility(View.VISIBLE);

            btnSave.setText(R.string.edit);
        } else {
            CustomActionBar.notifyTitle(R.string.actionbar_address_add);
            // In add mode each field gets a hint, the required flag and single-line input; postal
            // code, mobile and phone also get TYPE_CLASS_NUMBER, while text fields pass -1.
            setupField(edtName, getString(R.string.hint_name_and_family), -1);
            setupField(edtFamily, getString(R.string.hint_family), -1);
            setupField(edtAddress, getString(R.string.hint_address), -1);
            setupField(edtPostalCode, getString(R.string.hint_postal_code), InputType.TYPE_CLASS_NUMBER);
            setupField(edtMobile, getString(R.string.hint_mobile), InputType.TYPE_CLASS_NUMBER);
            setupField(edtPhone, getString(R.string.hint_phone_number), InputType.TYPE_CLASS_NUMBER);

            txtName.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            txtState.setVisibility(View.GONE);
            txtCity.setVisibility(View.GONE);
            txtPostalCode.setVisibility(View.GONE);
            txtMobile.setVisibility(View.GONE);
            txtPhone.setVisibility(View.GONE);

            btnSave.setText(R.string.save);
        }

        // The save listener is attached only after both modes have filled or prepared every field
        // it reads.
        setListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // System.gc only asks the runtime to collect; it does not guarantee that a collection
        // happens.
        System.gc();
    }

    public final void setupField(CustomEditText customEditText, String hint, int inputTypeNumber) {
        customEditText.setHint(hint);
        customEditText.isRequired(true);
        customEditText.getEditText().setSingleLine(true);

        // -1 keeps the default input type
        if (!(inputTypeNumber == -1))
            customEditText.getEditText().setInputType(inputTypeNumber);
    }

    /**
     * State and city cannot be typed into: the wrapper is disabled, and the inner EditText's touch
     * listener eats every event and opens FragmentSelectState instead. Both fields open the same
     * screen under the same tag, and their text is later written through setState.
     */
    public final void setupStateAndCityFields(View view) {
        edtState.setHint(getString(R.string.hint_state));
        edtState.isRequired(true);
        edtState.setEnabled(false);

        edtState.getEditText().setSingleLine(true);

        edtState.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP opens one selection screen per tap, rather than one
                // each for down and move events.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    G.selectFragment(new FragmentSelectState(), "FRAGMENT_SELECT_STATE");
                }
                // Returning true for every event consumes the whole gesture, so the EditText never
                // handles the touch itself.
                return true;
            }
        });

        edtCity.setHint(getString(R.string.hint_city));
        edtCity.isRequired(true);
        edtCity.setEnabled(false);

        edtCity.getEditText().setSingleLine(true);

        edtCity.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    G.selectFragment(new FragmentSelectState(), "FRAGMENT_SELECT_STATE");
                }
                return true;
            }
        });
    }

    /**
     * Writes both values in one call; in edit mode it copies the stored state and city into the
     * read-only fields.
     */
    public void setState(String state, String city) {
        edtState.setText(state);
        edtCity.setText(city);
    }

    /**
     * A single click listener dispatches on the view id; it is attached only to btnSave, so the
     * cast and the switch only ever see that button.
     */
    private void setListener() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button btn = (Button) view;

                switch (btn.getId()) {
                    case R.id.btnSave:

                        // The name text must pass G.isTextPersian before any validation runs; if
                        // it fails, only the address_persian_error toast is shown and nothing is
                        // sent.
                        if (G.isTextPersian(edtName.getEditText().getText().toString()))
                            try {
                                // validateForm stops at the first bad field. action is assigned
                                // before execute, so doInBackground reads the value for this
                                // click.
                                if (validateForm()) {
                                    if (editAddress) {
                                        action = "putContact";
                                        SaveContactTask saveContactTask = new SaveContactTask();
                                        saveContactTask.execute();
                                    } else {
                                        action = "postContact";
                                        SaveContactTask saveContactTask = new SaveContactTask();
                                        saveContactTask.execute();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while validating or starting the task is only
                                // printed, and the form stays open.
                                e.printStackTrace();
                            }
                        else
                            Toast.makeText(G.context, getResources().getString(R.string.address_persian_error), Toast.LENGTH_SHORT).show();

                        break;

                }
            }
        };

        btnSave.setOnClickListener(clickListener);
    }

    /**
     * create address request
     */
    public final void createContact() {
        // The waiting dialog opens before the request; every response path later either updates
        // the dialog and dismisses it after a delay, or dismisses it at once.
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);

        // A new Contact with no id is built from the current field text; updateContact, in
        // contrast, copies the id.
        final Contact contact = new Contact();

        // Name and family are joined with a space, so "ab" and "cd" are sent as "ab cd".
        contact.setName(edtName.getEditText().getText().toString() + " " + edtFamily.getEditText().getText().toString());
        contact.setLine1(edtAddress.getEditText().getText().toString());
        // Line2 is always sent empty; state and city come from the read-only fields that setState
        // fills.
        contact.setLine2("");
        contact.setCity(edtCity.getEditText().getText().toString());
        contact.setState(edtState.getEditText().getText().toString());
        contact.setPoCode(edtPostalCode.getEditText().getText().toString());
        contact.setMobile(edtMobile.getEditText().getText().toString());
        contact.setPhone(edtPhone.getEditText().getText().toString());

        // The relative path carries both AUTHID and ASPSESSID as query parameters; updateContact
        // sends only AUTHID.
        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        Call<ContactResponse> call = service.postContact(
                "user/contacts" + "?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(),
                contact);

        // enqueue runs the call in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and dialogs directly.
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, final Response<ContactResponse> response) {

                // A 2xx response still has to report status 1 in its body; any other status shows
                // the server's message and keeps the form open.
                if (response.isSuccessful()) {

                    ContactResponse contactResponse = response.body();

                    if (contactResponse.getStatus() == 1) {

                        contactResponse.getValue();

                        try {

                            DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_success_add_address), R.drawable.ic_success);

                            DialogLoading.dialogDismissWithDelay(1000);

                            // The mobile number is saved under "phone_number" in preferences after
                            // the server accepts the address.
                            G.preferences.edit().putString("phone_number", edtMobile.getEditText().getText().toString()).apply();


                            // The one-second delay matches dialogDismissWithDelay(1000), so the
                            // refresh and back navigation happen after the success dialog closes.
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may be detached during that second; getActivity
                                    // is then null and nothing is refreshed or popped.
                                    if (getActivity() == null) return;
                                    // G.currentClassName chooses what to refresh: the hosting
                                    // ActivityAddressesList, or else a FragmentOrderDetail found
                                    // under the tag FRAGMENT_ORDER_DETAIL in the same fragment
                                    // manager.
                                    if(G.currentClassName.equals("ActivityAddressesList")) {
                                        ActivityAddressesList activityAddressesList = (ActivityAddressesList) getActivity();
                                        activityAddressesList.refresh();
                                    } else {
                                        FragmentOrderDetail fragmentOrderDetail = (FragmentOrderDetail) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
                                        fragmentOrderDetail.refresh();
                                    }
                                    // Popping the back stack removes this form and shows the
                                    // refreshed screen underneath.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }, 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Here the server answered with a status other than 1, so the dialog
                        // closes at once, without a success or error icon.
                        DialogLoading.dialogDismiss();
                        Toast.makeText(G.context, contactResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // For non-2xx responses the dialog closes, and only 401 gets further handling;
                    // any other code leaves the user on the form without a message.
                    DialogLoading.dialogDismiss();

                    // On 401 a token-error toast is shown, and ActivityMain is started with
                    // FRAGMENT set to FRAGMENT_WALK_THROUGH before the current activity finishes.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(G.currentActivity, ActivityMain.class);
                        i.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        // With FLAG_ACTIVITY_CLEAR_TOP, if ActivityMain is already in the task,
                        // the activities above it are removed instead of a new copy being stacked.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(i);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {

                // onFailure covers network errors and exceptions while building or reading the
                // response, so no HTTP code is available here.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {

                    // The error text and icon show for one second, and the throwable's message is
                    // also shown as a long toast.
                    DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_add_address), R.drawable.ic_amaze);

                    DialogLoading.dialogDismissWithDelay(1000);

                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * edit address request
     */
    public final void updateContact() {

        // Same flow as createContact, except that it edits an existing contact through putContact.
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);

        final Contact contact = new Contact();

        // The id comes from the contact passed in the arguments, so edit mode needs it non-null;
        // it is sent both in the URL and in the body.
        contact.setId(this.contact.getId());
        contact.setName(edtName.getEditText().getText().toString() + " " + edtFamily.getEditText().getText().toString());
        contact.setLine1(edtAddress.getEditText().getText().toString());
        contact.setLine2("");
        contact.setCity(edtCity.getEditText().getText().toString());
        contact.setState(edtState.getEditText().getText().toString());
        contact.setPoCode(edtPostalCode.getEditText().getText().toString());
        contact.setMobile(edtMobile.getEditText().getText().toString());
        contact.setPhone(edtPhone.getEditText().getText().toString());

        Log.i("Log Tag", "======================================= edtPostalCode : " + edtPostalCode.getEditText().getText().toString());

        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        // The id and AUTHID go in the query string; no session id is added here.
        Call<ContactResponse> call = service.putContact("user/contacts/edit?id=" + contact.getId() + "&AUTHID=" + AppConfig.getAuthId(), contact);

        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {

                // Unlike createContact, the body's status is not checked: any 2xx response is
                // treated as a successful edit.
                if (response.isSuccessful()) {


                    try {

                        DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_success_edit_address), R.drawable.ic_success);

                        DialogLoading.dialogDismissWithDelay(1000);

                        G.preferences.edit().putString("phone_number", edtMobile.getEditText().getText().toString()).apply();

                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same guard as in createContact: nothing runs if the fragment
                                // lost its activity during the delay.
                                if (getActivity() == null) return;
                                if(G.currentClassName.equals("ActivityAddressesList")) {
                                    ActivityAddressesList activityAddressesList = (ActivityAddressesList) getActivity();
                                    activityAddressesList.refresh();
                                } else {
                                    FragmentOrderDetail fragmentOrderDetail = (FragmentOrderDetail) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
                                    fragmentOrderDetail.refresh();
                                }
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }, 1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    DialogLoading.dialogDismiss();

                    // A 401 sends the user back to ActivityMain's walk-through, the same way
                    // createContact does.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(G.currentActivity, ActivityMain.class);
                        i.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(i);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {

                    // The edit-specific error text replaces the waiting message before the delayed
                    // dismissal.
                    DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_edit_address), R.drawable.ic_amaze);

                    DialogLoading.dialogDismissWithDelay(1000);

                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order: name, address, state, city, postal code, mobile, phone.
     * The first failure turns that field red, shows its message in txtError, focuses it and
     * returns false; fields already checked are reset to gray. Later fields are left as they were,
     * so a field marked red earlier stays red until a run reaches it. For example, the name "a"
     * has length 1 and stops the check right away.
     */
    public final boolean validateForm() {

        // The name needs at least 2 characters; the family field is not checked.
        if (edtName.getEditText().getText().length() < 2) {
            styleEditText(edtName.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_name);
            edtName.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtName.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // The address needs at least 10 characters; for example, a 9-character line is rejected.
        if (edtAddress.getEditText().getText().length() < 10) {
            styleEditText(edtAddress.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_address);
            edtAddress.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtAddress.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // State and city are only set through the selection screen, but each still needs at least
        // 2 characters, so an empty field fails here.
        if (edtState.getEditText().getText().length() < 2) {
            styleEditText(edtState.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_state);
            edtState.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtState.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        if (edtCity.getEditText().getText().length() < 2) {
            styleEditText(edtCity.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_city);
            edtCity.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtCity.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Unless the city equals the R.string.order_detail_tehran text, the postal code must be
        // exactly 10 characters; for that city the code may be left empty.
        if (!edtCity.getEditText().getText().toString().equals(getString(R.string.order_detail_tehran))) {
            if (edtPostalCode.getEditText().getText().length() != 10) {
                styleEditText(edtPostalCode.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(R.string.error_invalid_postal_code);
                edtPostalCode.getEditText().requestFocus();
                return false;
            } else {
                styleEditText(edtPostalCode.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
            }
        } else {
            // This step also changes the form: an empty postal code becomes "0", and createContact
            // or updateContact then sends that text.
            if (edtPostalCode.getEditText().getText().toString().equals(""))
                edtPostalCode.getEditText().setText("0");
        }

        // Mobile must be exactly 11 characters, which with the 11-character cap means the field is
        // full.
        if (edtMobile.getEditText().getText().length() != 11) {
            styleEditText(edtMobile.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_mobile);
            edtMobile.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtMobile.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        // Phone only needs at least 2 characters, so any of lengths 2 to 11 passes.
        if (edtPhone.getEditText().getText().length() < 2) {
            styleEditText(edtPhone.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.error_invalid_phone_number);
            edtPhone.getEditText().requestFocus();
            return false;
        } else {
            styleEditText(edtPhone.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        return true;
    }

    /**
     * Sets the background and hint colour; the four paddings are given in dp and turned into
     * pixels with rounding. For example, 8 dp at density 2.75 gives (int)(22.0 + 0.5) = 22 px.
     * When all four are zero, the padding is left as it is, which is the case for every call in
     * validateForm.
     */
    public final void styleEditText(EditText editText, int styleDrawableId, int colorHintId, int px1, int px2, int px3, int px4) {
        editText.setBackgroundResource(styleDrawableId);
        editText.setHintTextColor(G.context.getResources().getColor(colorHintId));

        if (!(px1 == 0) || !(px2 == 0) || !(px3 == 0) || !(px4 == 0)) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            editText.setPadding((int) (px1 * dm.density + 0.5f), (int) (px2 * dm.density + 0.5f), (int) (px3 * dm.density + 0.5f), (int) (px4 * dm.density + 0.5f));
        }
    }


    /**
     * An inner, non-static task that reads the fragment's action field. Its background step only
     * posts work to the UI thread, and the network call itself runs asynchronously through
     * Retrofit's enqueue.
     */
    public class SaveContactTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voids) {

            // createContact and updateContact show dialogs and read views, so they are posted to
            // the UI thread through G.currentActivity, which must be non-null at this point.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (action.equals("postContact")) {
                        createContact();
                    } else if (action.equals("putContact")) {
                        updateContact();
                    }

                }
            });

            // The method returns as soon as the work is posted; there is no result, so
            // onPostExecute receives null.
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

}
