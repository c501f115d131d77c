/*
 * Shows a checkout summary for a shopping-cart finalize request that arrives serialized in the
 * fragment arguments. Once the view exists, a background task hands control back to the UI thread,
 * which posts the request to the server. A status-1 answer stores the cart and fills the price,
 * shipping, discount and total views, and the Pay button then passes that cart to the payment
 * fragment. A 401 returns the user to the main activity's walk-through, and other failures show
 * toasts. The network callback writes into view fields, so those views must be bound before the
 * request starts, as onViewCreated does.
 */
package fragments;

import activities.ActivityMain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import helpers.NumberSepratorHelper;

import java.util.ArrayList;

import libraries.ConnectionDetector;

import models.Order;
import models.OrderRow;
import models.PaymentResponse;
import models.ShoppingCart;
import models.ShoppingCartFinalize;
import models.ShoppingCartResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFinalOrder extends Fragment {

    /**
     * Starts as an empty request so a fragment created without arguments still has one to send;
     * onCreate replaces it from the arguments.
     */
    private ShoppingCartFinalize finalizeRequest = new ShoppingCartFinalize();
    /**
     * Selects which request FinalizeTask starts, and must be set before the task runs; only
     * "postFinalize" is acted on.
     */
    private String PAGE;
    private ShoppingCart cart;
    private Order order;
    private ArrayList<OrderRow> orderRows = new ArrayList<>();
    private PaymentResponse response = new PaymentResponse();
    private TextView priceView;
    private TextView postView;
    private TextView discountView;
    private TextView finalPriceView;
    private LinearLayout discountLayout;
    private Button payButton;

    /**
     * The bundle key written here must match the one read in onCreate, or the fragment sends the
     * empty default request.
     */
    public static FragmentFinalOrder newInstance(ShoppingCartFinalize finalizeRequest) {

        FragmentFinalOrder fragment = new FragmentFinalOrder();
        Bundle args = new Bundle();
        args.putSerializable("SHOPPING_CART_FINALIZE", finalizeRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the default request from the field initializer is kept.
        if (getArguments() != null) {
            finalizeRequest = (ShoppingCartFinalize) getArguments().getSerializable("SHOPPING_CART_FINALIZE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_final_order, container, false);
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records this fragment's tag as the current one before the action bar is told to refresh.
        G.currentFragmentTag = this.getTag();
        CustomActionBar.notifyActionBar();

        // Bound before the task runs because the response callback writes the amounts into these
        // views.
        priceView = (TextView) view.findViewById(R.id.txtPrice);
        postView = (TextView) view.findViewById(R.id.txtPost);
        discountView = (TextView) view.findViewById(R.id.txtDiscount);
        finalPriceView = (TextView) view.findViewById(R.id.txtFinalPrice);
        discountLayout = (LinearLayout) view.findViewById(R.id.layDiscount);
        payButton = (Button) view.findViewById(R.id.btnPay);

        PAGE = "postFinalize";
        // The finalize request is sent on each view creation, so returning to this screen fetches
        // the cart again.
        new FinalizeTask().execute();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast holds because this listener is registered only on payButton.
                Button clickedButton = (Button) view;
                switch (clickedButton.getId()) {
                    case R.id.btnPay: {

                        // cart is assigned only in submitFinalize after a status-1 response, so
                        // until then Pay does nothing. Its total is handed to the payment
                        // fragment as a string.
                        if (cart != null) G.selectFragment(R.id.layHolder, FragmentPayment.newInstance(cart.getId(), cart.getOwnerId(), String.valueOf(cart.getTotal())), "FRAGMENT_PAYMENT", false);
                    }
                }
            }
        };

        payButton.setOnClickListener(onClickListener);
    }

    private void submitFinalize() {

        // When offline, no request is made and the connection dialog is shown instead, so cart
        // stays null and Pay stays inert.
        if (ConnectionDetector.isConnectingToInternet()) {

            // The loading dialog is dismissed in both onResponse and onFailure, so it closes
            // whether the call succeeds or fails.
            DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);
            ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
            // The auth id travels as a query parameter on the relative path, with the request
            // object as the body.
            Call<ShoppingCartResponse> call = service.postFinalize("shoppingcart/finalize?AUTHID=" + AppConfig.getAuthId(), finalizeRequest);
            call.enqueue(new Callback<ShoppingCartResponse>() {
                @Override
                public void onResponse(Call<ShoppingCartResponse> call, Response<ShoppingCartResponse> response) {

                    DialogLoading.dialogDismiss();
                    if (response.isSuccessful()) {

                        final ShoppingCartResponse shoppingCartResponse = response.body();
                        if (shoppingCartResponse.getStatus() == 1) {

                            // cart, order and orderRows are replaced together from the same
                            // response.
                            cart = shoppingCartResponse.getValue();
                            order = cart.getOrders();
                            orderRows = order.getOrderDetails();
                            priceView.setText(formatPrice(cart.getTotalProductFee()));
                            postView.setText(formatPrice(cart.getTotalShipping()));
                            // A discount of 0 hides the whole discount row; any other amount, such
                            // as 3000, is formatted and shown.
                            if (cart.getTotalDiscount() != 0){
                                discountView.setText(formatPrice(cart.getTotalDiscount()));
                            }else {
                                discountLayout.setVisibility(View.GONE);
                            }
                            finalPriceView.setText(formatPrice(cart.getTotal()));
                        } else {
                            // For any status other than 1, the server's message is shown, and the
                            // amount views keep their layout defaults.
                            Toast.makeText(G.context, shoppingCartResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Token rejected: send the user back to the walk-through
                        if (response.code() == 401){

                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            // CLEAR_TOP and the finish call below close the current activity, so
                            // Back does not lead to this checkout again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShoppingCartResponse> call, Throwable t) {

                    DialogLoading.dialogDismiss();
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    // An exception while showing the toast is only printed, so the failure
                    // callback itself does not throw.
                    try {
                        Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            DialogConnection.show();
        }
    }

    private String formatPrice(long price) {

        // Values of a single character, such as 0 to 9, skip the separator helper: 5 becomes "5"
        // plus the toman string, while 12500 becomes seprate(12500) plus the same unit. Negative
        // values like -5 have length 2 and go through the helper. The unit is read through
        // G.context, as the answer may come after this fragment was left.
        return String.valueOf(price).length() > 1 ? NumberSepratorHelper.seprate(price) + " " + G.context.getString(R.string.toman) : String.valueOf(price) + " " + G.context.getString(R.string.toman);
    }


    /**
     * The worker thread does no network work: it only posts a runnable to the UI thread, where
     * submitFinalize queues the asynchronous call, and the pre and post hooks are empty.
     */
    public class FinalizeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The request itself is started on the UI thread
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (PAGE.equals("postFinalize")) {
                        submitFinalize();
                    }
                }
            });

            // Returns at once after posting, so onPostExecute can run before the request has been
            // sent or answered.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


}
