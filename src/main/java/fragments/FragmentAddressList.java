/*
 * Shows a bottom sheet that lists the user's contacts as delivery addresses and reports the chosen
 * one back to the target fragment. A list passed to newInstance is read back in onCreate and shown
 * at once. When that list is empty, ContactsLoadTask starts getAllContacts, which fetches the
 * contacts from the web service and fills the same addresses list before building the adapter. A
 * row tap and the select button both hand a Contact to OnSelectDataListener. The add button opens
 * FragmentAddressAdd and closes the sheet.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;

import adapters.AdapterSelectAddressRecycler;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Contact;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddressList extends BottomSheetDialogFragment {

    public Button addAddressButton, selectAddressButton;
    /**
     * Static, so it is shared by every instance; set to "getAllContacts" just before
     * ContactsLoadTask starts, and read inside the task to choose which request to run.
     */
    public static String action = "";

    /**
     * Filled from the arguments in onCreate and appended to by getAllContacts; the adapter is
     * built over this list and selectedIndex indexes into it.
     */
    public ArrayList<Contact> addresses = new ArrayList<>();
    public AdapterSelectAddressRecycler addressAdapter;
    public RecyclerView addressRecycler;
    public TextView noAddressText;
    /**
     * Starts at 0, so pressing select without tapping a row submits the first contact (with three
     * entries, index 0 < 3 picks the first).
     */
    public int selectedIndex;
    /**
     * Taken from the target fragment in onCreate; stays null when no target fragment was set,
     * because casting null succeeds.
     */
    public OnSelectDataListener selectListener;


    /**
     * Stores the list as a Serializable under "ADDRESSES_LIST", the key onCreate reads; a sheet
     * created without these arguments always starts with an empty list and fetches from the
     * network.
     */
    public static FragmentAddressList newInstance(ArrayList<Contact> addresses) {

        // Create an object of the Fragment class to be created for display purpose
        FragmentAddressList B = new FragmentAddressList();

        Bundle dArgs = new Bundle();

        // Managing data in Key value pair
        dArgs.putSerializable("ADDRESSES_LIST", addresses);

        // Setting the arguments
        B.setArguments(dArgs);

        return B;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            // Appends the passed contacts to the field's own list, so they are shown without any
            // request.
            this.addresses.addAll((ArrayList<Contact>)getArguments().getSerializable("ADDRESSES_LIST"));
        }

        try {
            // The host must set a target fragment that implements OnSelectDataListener; a wrong
            // type fails here at creation rather than at the first selection.
            selectListener = (OnSelectDataListener) this.getTargetFragment();
        }  catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setting layout R for the current fragment
        return inflater.inflate(R.layout.fragment_addresses_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();

        addressRecycler = view.findViewById(R.id.recyclerView);
        addAddressButton = view.findViewById(R.id.btnAddAddress);
        selectAddressButton = view.findViewById(R.id.btnSelectAddress);
        noAddressText = view.findViewById(R.id.txtNoAddress);

        // A preloaded list skips the network; an empty one shows the "no address" text until
        // getAllContacts answers.
        if(addresses.size() > 0) {
            setupAdapter();
        } else  {
            addressRecycler.setVisibility(View.GONE);
            noAddressText.setVisibility(View.VISIBLE);
            addresses.clear();
            action = "getAllContacts";
            new ContactsLoadTask().execute();
        }

        View.OnClickListener buttonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One listener serves both buttons and branches on the clicked view's id.
                switch (((Button) v).getId()) {
                    case R.id.btnAddAddress:{
                        G.selectFragment( new FragmentAddressAdd(), "FRAGMENT_ADDRESS_ADD");
                        dismiss();
                        break;
                    }
                    case R.id.btnSelectAddress:{
                        // Guards the lookup: with an empty list (size 0) the button does nothing
                        // and the sheet stays open.
                        if (selectedIndex < addresses.size()) {
                            Contact selectedContact = addresses.get(selectedIndex);
                            selectListener.onSelectDataSubmit(selectedContact);
                            dismiss();
                        }
                        break;
                    }
                }
            }
        };

        addAddressButton.setOnClickListener(buttonsListener);
        selectAddressButton.setOnClickListener(buttonsListener);
    }

    public final void setupAdapter() {
        try {

            // A row tap stores the contact on the host activity (which must be an
            // ActivityEnhanced), records its index and submits it to the listener at once, without
            // dismissing the sheet; the edit and delete callbacks do nothing here.
            addressAdapter = new AdapterSelectAddressRecycler(G.context, addresses, R.layout.adapter_select_address, new AdapterSelectAddressRecycler.OnItemSelectListener() {
                @Override
                public void setOnItemSelectListener(int position) {
                    ActivityEnhanced activity = (ActivityEnhanced) getActivity();
                    activity.setSelectedAddress(addresses.get(position));
                    selectedIndex = position;

                    Contact selectedContact = addresses.get(selectedIndex);
                    selectListener.onSelectDataSubmit(selectedContact);
                }

                @Override
                public void onEditButtonClickListener(int position) {

                }

                @Override
                public void onDeleteButtonClickListener(int position) {

                }
            }, true, false);

            addressRecycler.setHasFixedSize(true);
            // Rows are laid out in a single vertical, non-reversed column.
            LinearLayoutManager llm = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            addressRecycler.setLayoutManager(llm);
            addressRecycler.setItemAnimator(new DefaultItemAnimator());
            addressAdapter.notifyDataSetChanged();
            addressRecycler.setAdapter(addressAdapter);

        } catch (Exception e) {
            // Any failure while building the adapter is only printed, so the sheet shows no list
            // and no message.
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is shown in onPreExecute, but doInBackground only posts getAllContacts to
     * the UI thread and returns, so onPostExecute runs before the reply; the dialog is closed by
     * the Retrofit callbacks instead.
     */
    public class ContactsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Code To Run Before Background Work Begins Here
            DialogLoading.showDialog("", 0);
        }

        @Override
        public Void doInBackground(Void... params) {
            // The request itself is started on the UI thread
            G.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(action.equals("getAllContacts")) {
                    getAllContacts();
                }

            }});

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
        }
    }

    public void getAllContacts() {

        // The service authenticates with the auth id and session id kept by AppConfig.
        Map<String, String> headers = new HashMap<>();
        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, so they can update the views directly.
        ApiClient.createService(ApiNewWebService.class).getAllContacts(headers).enqueue(new Callback<ArrayList<Contact>>() {
            @Override
            public void onFailure(Call<ArrayList<Contact>> call, Throwable t) {
                // On a network failure the dialog is closed and the exception's message is shown
                // as a long toast; the empty text stays visible.
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ArrayList<Contact>> call, Response<ArrayList<Contact>> response) {

                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {
                    // Appends the reply to the list cleared in onViewCreated, then either shows
                    // the recycler with a new adapter or keeps the empty-text view.
                    addresses.addAll(response.body());
                    if (addresses.size() > 0) {
                        addressRecycler.setVisibility(View.VISIBLE);
                        noAddressText.setVisibility(View.GONE);
                        setupAdapter();
                    } else {
                        addressRecycler.setVisibility(View.GONE);
                        noAddressText.setVisibility(View.VISIBLE);
                    }
                } else if (response.code() == 401) {
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }
        });
    }

    /**
     * Implemented by the target fragment to receive the chosen Contact.
     */
    public interface OnSelectDataListener{
        void onSelectDataSubmit(Contact selected);
    }
}
