/*
 * Collects a delivery contact, a national code and an optional discount coupon, then opens the
 * final order screen with them. Creating the view loads the contact list, and that request's
 * callback then loads the profile, so the two requests always run in that order. Each request is
 * started through ActionTask, which reads the shared action field and enqueues the matching
 * Retrofit call on the UI thread; the responses update the views. The address and profile dialogs
 * report back through the two listener methods, which set selectedContact and profile, and the
 * save button checks both before building the finalize payload.
 */
package fragments;

import activities.ActivityMain;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Contact;
import models.Discount;
import models.Profile;
import models.ShoppingCartFinalize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both dialog listener interfaces so that the address and profile dialogs, shown with
 * this fragment as their target, can hand back their results.
 */
public class FragmentOrderDetail extends Fragment implements FragmentAddressList.OnSelectDataListener, FragmentProfileEdit.OnSaveDataListener {

    /**
     * View fields are bound in onViewCreated and stay null until then, so the network callbacks
     * that write to them rely on the view existing.
     */
    public TextView txtAddress, discountMessage, nationalCodeError;
    public ImageView imgEdit, imgCheckedDiscount;
    public LinearLayout layDiscount;
    public FrameLayout layNationalCode;
    public Switch switchDiscount;
    public CustomEditText edtDiscountCode;
    public Button btnSaveOrder, btnEditAddress, btnCheckDiscount, btnEditNationalCode;

    /**
     * Holds the contacts from the last load; getAllContacts appends to it, so every caller clears
     * it first to avoid duplicates. The same list is passed to the address dialog.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    public Contact selectedContact;
    /**
     * Replaced by the getProfile response or by the profile edit dialog; the save handler reads
     * its national code.
     */
    public Profile profile = new Profile();

    /**
     * Chooses which request the next ActionTask runs. The task reads it when its runnable runs,
     * not when the task is created, so it is set immediately before each execute.
     */
    public String action = "";

    public FragmentOrderDetail() {
        super();
        // Starts non-null; it becomes null when the contacts load finds no address or answers an
        // error, so the save handler stops at the no-address message.
        selectedContact = new Contact();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records this fragment's tag and refreshes the action bar so the bar reflects this
        // screen.
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyActionBar();

        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
        layDiscount = (LinearLayout) view.findViewById(R.id.layDiscount);
        layNationalCode = (FrameLayout) view.findViewById(R.id.layNationalCode);
        switchDiscount = (Switch) view.findViewById(R.id.switchDiscount);
        discountMessage = (TextView) view.findViewById(R.id.txtDiscountMessage);
        edtDiscountCode = (CustomEditText) view.findViewById(R.id.edtDiscountCode);
        btnCheckDiscount = (Button) view.findViewById(R.id.btnCheckDiscount);
        imgCheckedDiscount = (ImageView) view.findViewById(R.id.imgChecked);
        ImageView imgEditPresentDelivery = (ImageView) view.findViewById(R.id.imgEditPresentDelivery);
        ImageView imgEditPostDelivery = (ImageView) view.findViewById(R.id.imgEditPostDelivery);
        LinearLayout linearEmpty = (LinearLayout) view.findViewById(R.id.linearEmpty);
        btnSaveOrder = (Button) view.findViewById(R.id.btnSaveOrder);
        btnEditAddress = (Button) view.findViewById(R.id.btnEditAddress);
        btnEditNationalCode = (Button) view.findViewById(R.id.btnEditNationalCode);
        TextView txtCompanyAddress = (TextView) view.findViewById(R.id.txtAxprintAddress);
        nationalCodeError = (TextView) view.findViewById(R.id.txtErrorNationalCode);

        // Same sequence as refresh(): clear the list, then load contacts, which in turn loads the
        // profile.
        contacts.clear();
        action = "getAllContacts";
        new ActionTask().execute();

        // The coupon is optional, so the field is not marked required.
        edtDiscountCode.isRequired(false);
        edtDiscountCode.getEditText().setGravity(Gravity.CENTER);

        Button.OnClickListener onClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnEditAddress:
                        // The fragment found under the tag "FRAGMENT_ORDER_DETAIL" becomes the
                        // dialog's target, so this fragment must have been added under that tag
                        // for the address choice to come back here.
                        FragmentAddressList addressList = FragmentAddressList.newInstance(contacts);
                        addressList.setTargetFragment(getActivity().getSupportFragmentManager().
                                findFragmentByTag("FRAGMENT_ORDER_DETAIL"), 0);
                        addressList.show(getActivity().getSupportFragmentManager(), "FRAGMENT_ADDRESSES_LIST");
                        break;
                    case R.id.btnEditNationalCode:
                        // Request code 1 with the current profile; the edited profile comes back
                        // through onSaveDataSubmit.
                        FragmentProfileEdit profileEdit = FragmentProfileEdit.newInstance(profile);
                        profileEdit.setTargetFragment(getActivity().getSupportFragmentManager().
                                findFragmentByTag("FRAGMENT_ORDER_DETAIL"), 1);
                        profileEdit.show(getActivity().getSupportFragmentManager(), "FRAGMENT_PROFILE_EDIT");
                        break;
                    case R.id.btnCheckDiscount:
                        action = "CheckDiscountCoupon";
                        new ActionTask().execute();
                        break;
                    case R.id.btnSaveOrder:

                        // Checks run in order and only the first failure is shown. For example, a
                        // contact with line1 set but blank phone and mobile gets the phone error,
                        // and the line check is never reached.
                        if (profile.getNationalCode().equals("")) {
                            Toast.makeText(G.context, getResources().getString(R.string.order_detail_error_nationalCode), Toast.LENGTH_SHORT).show();
                        } else if (selectedContact == null) {
                            Toast.makeText(G.context, getResources().getString(R.string.order_detail_error_no_address), Toast.LENGTH_SHORT).show();
                        } else if (selectedContact.getPhone().trim().equals("") && selectedContact.getMobile().trim().equals("")) {
                            Toast.makeText(G.context, getResources().getString(R.string.order_detail_error_phone), Toast.LENGTH_SHORT).show();
                        } else if (selectedContact.getLine1().trim().equals("") && selectedContact.getLine2().trim().equals("")) {
                            Toast.makeText(G.context, getResources().getString(R.string.order_detail_error_line), Toast.LENGTH_SHORT).show();
                        } else {

                            // The coupon is copied untrimmed from the field, whereas
                            // checkDiscountCoupon trims it; when the switch is off the field has
                            // been cleared, so an empty string is sent.
                            ShoppingCartFinalize shoppingCartFinalize = new ShoppingCartFinalize();
                            shoppingCartFinalize.setAppPlatform("android");
                            shoppingCartFinalize.setAppVersion(AppConfig.getVersionName());
                            shoppingCartFinalize.setContactId(selectedContact.getId());
                            shoppingCartFinalize.setDiscountCoupon(edtDiscountCode.getEditText().getText().toString());

                            // Adds the next screen on top of layHolder and puts it on the back
                            // stack, so pressing back returns to this screen with its state.
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    add(R.id.layHolder, FragmentFinalOrder.newInstance(shoppingCartFinalize), "FRAGMENT_FINAL_ORDER").
                                    addToBackStack("FRAGMENT_FINAL_ORDER").commit();
                        }
                        break;
                }
            }
        };

        btnSaveOrder.setOnClickListener(onClickListener);
        btnEditAddress.setOnClickListener(onClickListener);
        btnCheckDiscount.setOnClickListener(onClickListener);
        btnEditNationalCode.setOnClickListener(onClickListener);

        switchDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off also clears the code, the message and the validated icon,
                // so a coupon checked earlier is not sent with the order.
                if (switchDiscount.isChecked())
                    layDiscount.setVisibility(View.VISIBLE);
                else {
                    layDiscount.setVisibility(View.GONE);
                    discountMessage.setText("");
                    edtDiscountCode.setText("");
                    imgCheckedDiscount.setVisibility(View.GONE);
                    btnCheckDiscount.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public void onSelectDataSubmit(Contact contact) {
        // A contact picked in the address dialog goes through the same display path as the first
        // loaded contact.
        setAddress(contact);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 555 and RESULT_OK is handled; the contact is read from
        // the "SELECTED_CONTACT" extra.
        if ((requestCode == 555) && (resultCode == Activity.RESULT_OK)) {
            Contact selectedContact = (Contact) data.getSerializableExtra("SELECTED_CONTACT");
            setAddress(selectedContact);
        }
    }

    /**
     * selectedContact is assigned before any check, so even an incomplete contact becomes the
     * selection and the save checks decide whether it is usable. If contact is null, the field is
     * already null when getLine1 throws, so the catch shows a toast and saving then stops at the
     * no-address message.
     */
    public void setAddress(Contact contact) {

        try {
            selectedContact = contact;
            // Here only line1 is tested, untrimmed, while saving tests trimmed line1 and line2.
            // For example, with line1 "" and line2 "x" the placeholder text is shown, yet the save
            // checks pass.
            if (contact.getLine1().equals("") || (contact.getPhone().equals("") && contact.getMobile().equals(""))) {
                txtAddress.setText(R.string.address_valid);
                txtAddress.setTextColor(getResources().getColor(R.color.colorTextGray));
            } else {
                txtAddress.setText(contact.getLine1());
                txtAddress.setTextColor(getResources().getColor(R.color.colorTextBlue));
                imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), R.string.error_null_address, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public reload that repeats the initial load sequence: contacts first, then the profile.
     */
    public void refresh() {
        contacts.clear();
        action = "getAllContacts";
        new ActionTask().execute();
    }

    @Override
    public void onSaveDataSubmit(Profile profile) {
        // Stores the edited profile so the save check reads the new national code, then updates
        // the national code message.
        this.profile = profile;
        validateNationalCode(profile);
    }

    /**
     * doInBackground only posts the chosen call to the UI thread; the network work itself runs
     * through Retrofit's enqueue, and the views are updated in its callbacks.
     */
    public class ActionTask extends AsyncTask<Void, Void, Void> {

        public ActionTask() {
        }

        @Override
        public Void doInBackground(final Void... voids) {
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any other action value does nothing, and then no callback dismisses the
                    // loading dialog.
                    if (action.equals("CheckDiscountCoupon"))
                        checkDiscountCoupon();
                    else if (action.equals("getAllContacts"))
                        getAllContacts();
                    else if (action.equals("getProfile"))
                        getProfile();
                }
            });

            return null;
        }

        @Override
        public void onPreExecute() {
            // The profile load is chained from the contacts callback, which has already dismissed
            // the dialog, so it runs without one; the getProfile callbacks never dismiss it
            // either.
            if (!action.equals("getProfile"))
                DialogLoading.showDialog("", 0);
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Sends the auth and session headers, selects the first contact returned, and then starts the
     * profile load. A 401 sends the user back to the walkthrough; other HTTP errors clear the
     * selection but still load the profile.
     */
    public void getAllContacts() {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        Call<ArrayList<Contact>> call = ApiClient.createService(ApiNewWebService.class).getAllContacts(headers);

        call.enqueue(new Callback<ArrayList<Contact>>() {

            @Override
            public void onResponse(Call<ArrayList<Contact>> call, Response<ArrayList<Contact>> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    // Appends to the list, so a caller that does not clear it first gets duplicate
                    // entries.
                    contacts.addAll(response.body());

                    // An empty list leaves no selection, and the arrow icon replaces the edit icon
                    // to point at adding an address.
                    if (contacts.size() > 0) {
                        setAddress(contacts.get(0));
                    } else {
                        selectedContact = null;
                        txtAddress.setText(R.string.order_detail_error_no_address);
                        txtAddress.setTextColor(G.context.getResources().getColor(R.color.colorTextGray));
                        imgEdit.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_arrow_left));
                    }
                    // The profile is requested only after the contacts have answered, so the two
                    // requests never overlap.
                    action = "getProfile";
                    new ActionTask().execute();
                } else {
                    selectedContact = null;
                    // A 401 shows the token error, then opens ActivityMain on the walkthrough with
                    // CLEAR_TOP and finishes the current activity; the profile is not loaded.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity,
                                ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    } else {
                        action = "getProfile";
                        new ActionTask().execute();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Contact>> call, Throwable t) {
                // On a transport failure the profile is not requested, and selectedContact keeps
                // its previous value, which may still be the empty Contact from the constructor.
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Loads the profile with the same auth headers; on success it replaces the profile field and
     * updates the national code message.
     */
    public void getProfile() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        Call<Profile> call = ApiClient.createService(ApiNewWebService.class).getProfile(headers);
        call.enqueue(new Callback<Profile>() {

            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {

                if (response.isSuccessful()) {
                    profile = response.body();
                    validateNationalCode(profile);
                } else {
                    // Only a 401 is handled here; other HTTP errors are ignored and the previous
                    // profile stays in place.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity,
                                ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // No dialog is dismissed here because the profile load runs without one.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An empty code shows the red error and makes the layout visible. A non-empty code changes the
     * message only if the layout is already visible. So if the edit dialog returns a filled code
     * after an empty one, the red error turns into the green success text; a code that was present
     * from the start leaves the layout as the layout file sets it.
     */
    public final void validateNationalCode(Profile profile) {
        if (profile.getNationalCode().equals("")) {
            nationalCodeError.setText(R.string.order_detail_error_nationalCode);
            nationalCodeError.setTextColor(G.context.getResources().getColor(R.color.colorTextRed));
            layNationalCode.setVisibility(View.VISIBLE);
        } else {
            if (layNationalCode.getVisibility() == View.VISIBLE) {
                nationalCodeError.setText(R.string.order_detail_success_nationalCode);
                nationalCodeError.setTextColor(G.context.getResources().getColor(R.color.colorTextGreen));
            }
        }
    }

    /**
     * The trimmed coupon is sent as the "couponCode" header together with the auth headers, and
     * the result is shown under the field.
     */
    public final void checkDiscountCoupon() {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("couponCode", edtDiscountCode.getEditText().getText().toString().trim());
        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        Call<Discount> call = ApiClient.createService(ApiNewWebService.class).checkDiscountCoupon(headers);

        call.enqueue(new Callback<Discount>() {
            @Override
            public void onResponse(Call<Discount> call, Response<Discount> response) {
                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {
                    Discount discount = response.body();
                    // A valid coupon hides the check button and shows the tick icon, so it cannot
                    // be checked again until the switch is turned off; an invalid one keeps the
                    // button so another code can be tried.
                    if (discount.isValid()) {
                        discountMessage.setTextColor(G.context.getResources().getColor(R.color.colorTextGreen));
                        btnCheckDiscount.setVisibility(View.GONE);
                        imgCheckedDiscount.setVisibility(View.VISIBLE);
                    } else {
                        discountMessage.setTextColor(G.context.getResources().getColor(R.color.colorTextRed));
                        btnCheckDiscount.setVisibility(View.VISIBLE);
                        imgCheckedDiscount.setVisibility(View.GONE);
                    }
                    // The server's message is shown in both cases; only its colour depends on
                    // validity.
                    discountMessage.setText(discount.getMessage());
                } else {
                    // Same 401 handling as the other requests; other HTTP errors leave the message
                    // unchanged.
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity,
                                ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Discount> call, Throwable t) {
                // The failure path also dismisses the loading dialog shown in onPreExecute, so the
                // screen does not stay blocked.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
