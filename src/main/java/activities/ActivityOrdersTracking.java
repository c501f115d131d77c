/*
 * Lists the user's invoices. onCreate sets pendingAction to "getUserInvoices" and runs
 * LoadInvoicesTask, which calls loadInvoices from the UI thread. The Retrofit callback then fills
 * the list through showInvoices, switches to the empty layout, toasts the server message, or, on a
 * 401, sends the user back to ActivityMain's walk-through fragment.
 */
package activities;

import adapters.AdapterOrderTracking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Invoice;
import models.InvoiceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityOrdersTracking extends ActivityEnhanced {

    /**
     * Only "getUserInvoices" triggers a request; it must be set before LoadInvoicesTask executes,
     * since the task reads it on the UI thread.
     */
    public String pendingAction;

    public LinearLayout holderLayout;

    public RecyclerView ordersList;

    public AdapterOrderTracking trackingAdapter;

    /**
     * Sends the stored auth id and session id as headers and handles the invoice response. A body
     * status of 1 counts as success.
     */
    public final void loadInvoices () {

        final Map<String, String> headers = new HashMap<>();

        headers.put("AUTHID", AppConfig.getAuthId());
        headers.put("ASPSESSID", AppConfig.getSessionId());

        ApiNewWebService client = ApiClient.createService(ApiNewWebService.class);

        Call<InvoiceResponse> call = client.getUserInvoices(headers);

        call.enqueue(new Callback<InvoiceResponse>() {

            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {

                if (response.isSuccessful()) {

                    InvoiceResponse invoiceResponse = response.body();

                    // Any other status shows the body's message and leaves the list and empty
                    // views unchanged.
                    if (invoiceResponse.getStatus() == 1) {

                        ArrayList<Invoice> values = invoiceResponse.getValue();

                        // An empty list switches in the empty layout, as the offers screen does.
                        if (values.size() > 0) {

                            showInvoices(values);

                        } else {
                            // The views are found again by id because onCreate keeps contentLayout
                            // and emptyLayout only in local variables.
                            findViewById(R.id.layContent).setVisibility(View.GONE);
                            findViewById(R.id.layEmpty).setVisibility(View.VISIBLE);
                        }

                    } else {

                        Toast.makeText(G.context, invoiceResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                } else {

                    // Only 401 is handled; other error codes end with no feedback to the user.
                    if (response.code() == 401) {

                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                // An exception while showing the failure toast is printed rather than thrown from
                // the callback.
                try {

                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        });
    }

    /**
     * Wraps the invoices in a new AdapterOrderTracking whose click listener is empty, so taps do
     * nothing, and lays them out vertically. Any exception is printed and swallowed.
     */
    public final void showInvoices (final ArrayList<Invoice> invoices) {

        try {

            trackingAdapter = new AdapterOrderTracking<>(invoices, R.layout.adapter_order_tracking, new AdapterOrderTracking.OnItemClickListener() {

                @Override
                public void onItemClick(Invoice invoice) {

                }
            });

            ordersList.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            ordersList.setLayoutManager(layoutManager);
            ordersList.setItemAnimator(new DefaultItemAnimator());
            ordersList.setAdapter(trackingAdapter);

        } catch (Exception exception) {

            exception.printStackTrace();

        }
    }

    /**
     * doInBackground does no background work; it only posts a Runnable to the UI thread, and the
     * network call itself runs asynchronously through Retrofit's enqueue.
     */
    public class LoadInvoicesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Any other pendingAction value posts a Runnable that does nothing.
                    if (pendingAction.equals("getUserInvoices")) {

                        loadInvoices();

                    }
                }
            });

            return null;

        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders_tracking);

        /*

            Implement the action bar

         */

        CustomActionBar.notifyActionBar();

        /*

            Find the views in the layout

         */

        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layContent);
        ordersList = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.layEmpty);

        /*

            Configure the custom fonts

         */

        G.overrideFonts(G.context, holderLayout, "iran_sans");

        // Set before execute so the task's Runnable finds the matching action.
        pendingAction = "getUserInvoices";

        LoadInvoicesTask loadInvoicesTask = new LoadInvoicesTask();
        loadInvoicesTask.execute();

    }
}
