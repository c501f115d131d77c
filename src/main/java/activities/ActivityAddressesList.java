/*
 * Shows the user's saved contacts from the web service in a list, and lets them add one, edit one,
 * delete one after confirming, or pick one to return to the calling activity. Loading and deleting
 * both go through ContactActionTask. The caller first sets the static action string, then starts
 * the task, and the task runs getAllContacts or deleteContact on the UI thread. getAllContacts
 * appends the server list to contacts and rebuilds the adapter through setupRecycler. A confirmed
 * delete records pendingDeletePosition, and a status of 1 from the server triggers a fresh load.
 * The shared state is contacts, selectedPosition, pendingDeletePosition and action, and each
 * reload must clear contacts first.
 */
package activities;

import adapters.AdapterSelectAddressRecycler;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogLoading;
import dialogs.DialogWarning;

import fragments.FragmentAddressAdd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Contact;
import models.ContactRemoveResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAddressesList extends ActivityEnhanced
{
    public FrameLayout holderLayout;
    public RecyclerView recyclerView;
    public Button addAddressButton;
    public Button selectAddressButton;
    public TextView noAddressText;

    public AdapterSelectAddressRecycler adapter;
    /**
     * Backing list handed to the adapter, so its indices are the row positions that
     * selectedPosition, pendingDeletePosition and the edit callback use; it is only filled by
     * addAll, so it must be emptied before each fetch.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * Index into contacts of the row to return when the select button is pressed; setupRecycler
     * resets it to 0, so without a tap the first contact is returned.
     */
    public int selectedPosition;
    /**
     * Set when a delete icon is tapped and read later by deleteContact after the user confirms, so
     * it must still index the same contact at that point.
     */
    public int pendingDeletePosition;
    /**
     * Static, so every instance shares it; ContactActionTask reads it only when its runnable runs,
     * not when the task is created, so it must be assigned before execute().
     */
    public static String action = "";
    public DialogWarning warningDialog;

    /**
     * Clears first because getAllContacts appends the response; without the clear, a reload of 3
     * contacts would show 6 rows.
     */
    public void refresh()
    {
        contacts.clear();
        action = "getAllContacts";
        new ContactActionTask().execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_addresses);

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        // find components
        holderLayout = findViewById(R.id.layHolder);
        recyclerView = findViewById(R.id.recyclerView);
        addAddressButton = findViewById(R.id.btnAddAddress);
        selectAddressButton = findViewById(R.id.btnSelectAddress);
        noAddressText = findViewById(R.id.txtNoAddress);

        // set custom font
        G.overrideFonts(G.context, holderLayout, "iran_sans");

        // load addresses
        contacts.clear();
        action = "getAllContacts";
        new ContactActionTask().execute();

        // set on buttons click listener
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(((Button) v).getId())
                {
                    case R.id.btnAddAddress:
                    {
                        FragmentAddressAdd fragmentAddressAdd = new FragmentAddressAdd();
                        G.selectFragment(fragmentAddressAdd, "FRAGMENT_ADDRESS_ADD");

                        break;
                    }
                    case R.id.btnSelectAddress:
                    {
                        // return selected contact
                        if(contacts.isEmpty())
                            break;
                        Intent intentBack = new Intent();
                        // The cast is checked at run time and throws ClassCastException unless
                        // Contact implements Serializable.
                        intentBack.putExtra("SELECTED_CONTACT", (Serializable) contacts.get(selectedPosition));
                        // The result must be set before finishing so the caller receives RESULT_OK
                        // with the SELECTED_CONTACT extra.
                        setResult(RESULT_OK, intentBack);
                        G.currentActivity.finish();

                        break;
                    }
                }
            }
        };
        addAddressButton.setOnClickListener(onClickListener);
        selectAddressButton.setOnClickListener(onClickListener);
    }

    public void getAllContacts()
    {
        // Every branch of both callbacks below dismisses this dialog.
        DialogLoading.showDialog("", 0);
        final Map<String, String> queries = new HashMap<>();
        queries.put("AUTHID", AppConfig.getAuthId());
        queries.put("ASPSESSID", AppConfig.getSessionId());
        ApiClient.createService(ApiNewWebService.class).getAllContacts(queries).enqueue(new Callback<ArrayList<Contact>>()
        {
            @Override
            public void onResponse(Call<ArrayList<Contact>> call, Response<ArrayList<Contact>> response)
            {
                if(response.isSuccessful())
                {
                    DialogLoading.dialogDismiss();

                    // A non-empty body shows the list and rebuilds the adapter; an empty one shows
                    // the empty-state text and leaves contacts empty, so the select button stays
                    // inert.
                    if(response.body().size() > 0)
                    {
                        recyclerView.setVisibility(android.view.View.VISIBLE);
                        noAddressText.setVisibility(android.view.View.GONE);

                        contacts.addAll(response.body());
                        setupRecycler();
                    }
                    else
                    {
                        recyclerView.setVisibility(android.view.View.GONE);
                        noAddressText.setVisibility(android.view.View.VISIBLE);
                    }
                }
                else
                {
                    DialogLoading.dialogDismiss();
                    recyclerView.setVisibility(android.view.View.GONE);
                    noAddressText.setVisibility(android.view.View.VISIBLE);

                    // HTTP 401 opens ActivityMain with the FRAGMENT extra set to
                    // FRAGMENT_WALK_THROUGH and FLAG_ACTIVITY_CLEAR_TOP, then finishes the current
                    // activity.
                    if(response.code() == 401)
                    {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intentLogin = new Intent(G.currentActivity, ActivityMain.class);
                        intentLogin.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intentLogin);
                        G.currentActivity.finish();
                    }
                }
            }

            // Network or conversion failures only dismiss the dialog and toast the message; the
            // list and empty-state visibility keep their previous state.
            @Override
            public void onFailure(Call<ArrayList<Contact>> call, Throwable t)
            {
                //Error
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new adapter over the shared contacts list on each load; any exception is printed
     * and the list is left as it was.
     */
    public final void setupRecycler()
    {
        try
        {
            selectedPosition = 0;
            adapter = new AdapterSelectAddressRecycler(ActivityAddressesList.this, contacts
                    , R.layout.adapter_select_address, new AdapterSelectAddressRecycler.OnItemSelectListener()
            {
                @Override
                public void onEditButtonClickListener(int position)
                {
                    // The edit screen is added over the list inside layHolder and put on the back
                    // stack, so Back returns to this list.
                    FragmentAddressAdd fragmentAddressAdd = FragmentAddressAdd.newInstance(contacts.get(position), true);
                    ActivityAddressesList.this.getSupportFragmentManager().beginTransaction().add(R.id.layHolder, fragmentAddressAdd, "FRAGMENT_ADDRESS_ADD").addToBackStack("FRAGMENT_ADDRESS_ADD").commit();
                }

                @Override
                public void onDeleteButtonClickListener(int position)
                {
                    // The position is stored in a field because the confirm button's listener runs
                    // later, after this method has returned.
                    pendingDeletePosition = position;
                    warningDialog = new DialogWarning(G.currentActivity
                            , new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            warningDialog.cancelDialog();

                            // The action is set before the task starts because the task reads it
                            // when its runnable runs.
                            action = "deleteContact";
                            new ContactActionTask().execute();
                        }
                    }
                            , new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            warningDialog.cancelDialog();
                        }
                    });

                    // Touching outside does not dismiss the dialog; only its two buttons close it.
                    warningDialog.setCanceledOnTouchOutside(false);
                    warningDialog.setWarningText(getString(R.string.dialog_warning_delete_remove_address));
                    warningDialog.setBtnOkText(getString(R.string.dialog_warning_delete_photo_yes));
                    warningDialog.setBtnCancelText(getString(R.string.dialog_warning_delete_photo_no));

                    warningDialog.show();
                }

                @Override
                public void setOnItemSelectListener(int position)
                {
                    setSelectedAddress(contacts.get(position));
                    // Recording the index here is what makes the select button return this contact
                    // rather than the first one.
                    selectedPosition = position;
                }

            }, true, true);

            // set adapter to recycler
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityAddressesList.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteContact()
    {
        DialogLoading.showDialog(getString(R.string.dialog_loading_waitnig_remove_address), 0);

        // The request path is built by concatenation; for example, a contact id of 42 gives
        // user/contacts/remove?id=42&AUTHID=…&ASPSESSID=… with the two stored session values
        // appended.
        ApiClient.createService(ApiNewWebService.class)
                .deleteContact("user/contacts/remove?id=" + contacts.get(pendingDeletePosition).getId() + "&AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId()).enqueue(new Callback<ContactRemoveResponse>()
        {
            @Override
            public void onResponse(Call<ContactRemoveResponse> call, Response<ContactRemoveResponse> response)
            {
                if(response.isSuccessful())
                {
                    ContactRemoveResponse contactRemoveResponse = response.body();

                    try
                    {
                        DialogLoading.dialogDismiss();
                        // Only status 1 counts as removed, and it is followed by a full reload.
                        // Any other status shows the error text and icon, and the dialog closes
                        // after 1000 ms.
                        if(contactRemoveResponse.getStatus() == 1)
                        {
                            DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_success_remove_address), R.drawable.ic_success);
                            DialogLoading.dialogDismiss();

                            // reload addresses
                            contacts.clear();
                            action = "getAllContacts";
                            new ContactActionTask().execute();
                        }
                        else
                        {
                            DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_remove_address), R.drawable.ic_amaze);
                            DialogLoading.dialogDismissWithDelay(1000);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A 401 is handled the same way as in getAllContacts; other HTTP errors show
                    // the removal error message.
                    if(response.code() == 401)
                    {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intentLogin = new Intent(G.currentActivity, ActivityMain.class);
                        intentLogin.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intentLogin);
                        G.currentActivity.finish();
                    }
                    else
                    {
                        DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_error_remove_address), R.drawable.ic_amaze);
                        DialogLoading.dialogDismissWithDelay(1000);
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactRemoveResponse> call, Throwable t)
            {
                //Error
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                // The try block means an exception while dismissing or toasting is printed instead
                // of propagating out of the callback.
                try
                {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does no background work itself: doInBackground only posts a runnable to the UI thread, and
     * the Retrofit calls it triggers are enqueued asynchronously.
     */
    public class ContactActionTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Void doInBackground(Void... params)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The choice follows the value of action when this runs; a value other than
                    // the two names does nothing.
                    if(action.equals("getAllContacts"))
                        getAllContacts();
                    else if(action.equals("deleteContact"))
                        deleteContact();
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
        }
    }
}
