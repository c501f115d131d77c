/*
 * Loads the user's shopping cart from the server into a RecyclerView, and lets the user change
 * quantities, remove rows, empty the cart or move on to the order detail screen. Each request is
 * chosen by setting the action field and starting a BasketActionTask, which posts the matching
 * method to the UI thread. That method enqueues a Retrofit call whose callback rebuilds orderRows
 * from the cart in the response. After each successful load the row list starts with a blank
 * OrderRow at index 0, so emptiness checks and counts allow for it. renderBasket rebuilds the
 * adapter and layout manager on each refresh, and updateBasketCount pushes the summed quantity to
 * AppConfig and to the navigation and action bars.
 */
package fragments;

import activities.ActivityMain;

import adapters.AdapterBasketRecycler;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import helpers.NumberSepratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.Order;
import models.OrderRow;
import models.ShoppingCart;
import models.ShoppingCartDeleteResponse;
import models.ShoppingCartResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBasket extends Fragment {

    private RecyclerView recycler;                              //  Recycler View
    private AdapterBasketRecycler adapter;                      //  Adapter
    /**
     * Rebuilt from each successful cart response as a blank OrderRow followed by the order's
     * detail rows. This same list object is passed to the adapter in renderBasket, and the adapter
     * callbacks there change its rows in place.
     */
    private ArrayList<OrderRow> orderRows = new ArrayList<>();   //  Rows, first one is a placeholder
    /**
     * Index into orderRows of the row last tapped. editQtty2 and deleteShoppingCartRow read it to
     * build their request paths, so it must be set before those actions run; it is reset to 0 when
     * the whole cart is deleted.
     */
    private int selectedIndex;                                  //  Selected Row Index
    /**
     * Written in onCountChange before the edit request goes out, and written back into the row
     * when that request fails.
     */
    private int previousQtty;                                   //  Selected Row's Quantity Before The Tap
    /**
     * Last cart returned by the server. renderBasket reads its total product fee, so it must be
     * set before renderBasket runs.
     */
    private ShoppingCart shoppingCart;                          //  Shopping Cart Object
    private Order order;                                        //  Order Object
    /**
     * Scroll state of the layout manager, captured just before a quantity change and restored into
     * the new layout manager that renderBasket installs. It stays null until the first quantity
     * change.
     */
    private Parcelable layoutState;                             //  Layout State

    //  Views
    private Button registerButton;                              //  Register Button
    private TextView totalPriceText;                            //  Total Price
    private ProgressBar totalPriceProgress;                     //  Total Price Progress
    private LinearLayout emptyLayout;                           //  Basket Empty

    /**
     * Selects which request BasketActionTask sends. The posted runnable reads it only when it
     * runs, so it must be assigned before execute() is called; a value that matches no branch
     * sends nothing.
     */
    private String action;                                      //  Action

    //  Create
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the runtime for a garbage collection run; nothing in this fragment depends on its
        // outcome.
        System.gc();
    }

    //  Create View
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_basket, container, false);
    }

    //  Detach
    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    //  View Created
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //  Set Current Fragment Tag
        G.currentFragmentTag = getTag();

        //  Refresh Bars
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        //  Listener
        CustomActionBar.setListener(new CustomActionBar.ButtonClickListener() {
            //  Empty Basket Button Click Listener
            @Override
            public void onEmptyBasketButtonClickListener() {
                // Emptying the cart goes through the same task and action dispatch as every other
                // request.
                action = "deleteShoppingCart";

                new BasketActionTask().execute();
            }
        });

        //  Views
        recycler = view.findViewById(R.id.recyclerView);                            //  Recycler View
        registerButton = view.findViewById(R.id.btnRegisterOrder);                  //  Register Button
        totalPriceText = view.findViewById(R.id.txtTotalPrice);                     //  Total Price
        totalPriceProgress = view.findViewById(R.id.prgTotalPrice);                 //  Total Price Progress
        emptyLayout = view.findViewById(R.id.layEmpty);                             //  Basket Empty

        //  Listener
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is attached only to registerButton.
                Button button = (Button) v;

                // FragmentOrderDetail is added on top of this fragment rather than replacing it,
                // and the back stack entry lets Back return here. commitAllowingStateLoss lets the
                // commit go through even after the activity has saved its state.
                if (button.getId() == R.id.btnRegisterOrder) {      //  Register Button
                    //  Go To Order Detail Fragment
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.layHolder, new FragmentOrderDetail(), "FRAGMENT_ORDER_DETAIL")
                            .addToBackStack("FRAGMENT_ORDER_DETAIL")
                            .commitAllowingStateLoss();
                }
            }
        };

        //  Set Listener
        registerButton.setOnClickListener(buttonListener);

        //  API - Get Shopping Cart
        action = "getShoppingCart";

        // The initial load runs once per view creation. Later list refreshes come from the
        // responses to edit and delete requests.
        new BasketActionTask().execute();
    }

    //  AsyncTask - runs the current action on the UI thread
    class BasketActionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The runnable reads action when it runs, not when the task was created. An assignment
            // made in between therefore changes which method is called.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The four known values map one-to-one to the four request methods; anything
                    // else falls through every branch.
                    if (action.equals("deleteShoppingCart")) {
                        deleteShoppingCart();
                    } else if (action.equals("getShoppingCart")) {
                        getShoppingCart();
                    } else if (action.equals("editQtty")) {
                        editQtty2();
                    } else if (action.equals("deleteShoppingCartRow")) {
                        deleteShoppingCartRow();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    //  API - Delete Shopping Cart
    private void deleteShoppingCart() {

        // Without a connection no request is made and DialogConnection is shown instead. The
        // loading dialog opens only when a request is actually sent.
        if (ConnectionDetector.isConnectingToInternet()) {

            DialogLoading.showDialog("", 0);

            // This path carries both the auth id and the session id as query parameters, while the
            // row edit and row delete paths send only AUTHID.
            ApiClient.createService(ApiNewWebService.class).deleteShoppingCart("orders/shoppingCart?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId()).enqueue(new Callback<ShoppingCartDeleteResponse>() {
                @Override
                public void onResponse(Call<ShoppingCartDeleteResponse> call, Response<ShoppingCartDeleteResponse> response) {

                    DialogLoading.dialogDismiss();

                    if (response.isSuccessful()) {
                        ShoppingCartDeleteResponse shoppingCartResponse = response.body();

                        // Status 1 marks success. Any other status leaves the list untouched and
                        // shows the server's message as a toast.
                        if (shoppingCartResponse.getStatus() == 1) {
                            // Clearing also removes the placeholder row. updateBasketCount then
                            // loops over nothing and sets the count to 0, which hides the
                            // empty-basket button.
                            orderRows.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            selectedIndex = 0;

                            updateBasketCount();

                            //  Refresh Action Bar
                            CustomActionBar.notifyActionBar();

                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(G.context, shoppingCartResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Only 401 is handled. The token error toast is shown, ActivityMain is
                        // restarted with FRAGMENT set to FRAGMENT_WALK_THROUGH and CLEAR_TOP, and
                        // the current activity is finished; other HTTP codes show nothing.
                        if (response.code() == 401) {
                            //  Show Toast
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            //  Go To Walk Through
                            Intent mainIntent = new Intent(G.currentActivity, ActivityMain.class);
                            mainIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(mainIntent);
                            G.currentActivity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShoppingCartDeleteResponse> call, Throwable t) {

                    //  Toast & Log
                    DialogLoading.dialogDismiss();
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    // Network or parsing failures only dismiss the dialog and report the message;
                    // the list on screen is left as it was.
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            DialogConnection.show();
        }
    }

    //  API - Delete Row
    private void deleteShoppingCartRow() {

        if (ConnectionDetector.isConnectingToInternet()) {

            DialogLoading.showDialog("", 0);

            // The row id is read from orderRows at selectedIndex when the request is built. Index
            // 0 is the blank placeholder, so selectedIndex must point at a real row.
            ApiClient.createService(ApiNewWebService.class).deleteShoppingCartRow("shoppingcart/row/" + orderRows.get(selectedIndex).getOrderRowId() + "?AUTHID=" + AppConfig.getAuthId()).enqueue(new Callback<ShoppingCartResponse>() {
                @Override
                public void onResponse(Call<ShoppingCartResponse> call, Response<ShoppingCartResponse> response) {

                    DialogLoading.dialogDismiss();

                    if (response.isSuccessful()) {
                        ShoppingCartResponse shoppingCartResponse = response.body();

                        if (shoppingCartResponse.getStatus() == 1) {
                            // The response carries the whole updated cart, so the list is rebuilt
                            // from it instead of the one row being removed locally.
                            shoppingCart = shoppingCartResponse.getValue();

                            order = shoppingCart.getOrders();

                            orderRows.clear();
                            // The blank OrderRow goes in before the real rows, so the first real
                            // row sits at index 1 in the list the adapter receives.
                            orderRows.add(new OrderRow());
                            orderRows.addAll(order.getOrderDetails());

                            // A size of 1 means only the placeholder is left, so the cart is
                            // empty. Example: deleting one of three items leaves [placeholder,
                            // item, item], size 3, and the list is rendered.
                            if (orderRows.size() > 1) {
                                renderBasket(orderRows);    //  Show
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                            updateBasketCount();
                        } else {
                            Toast.makeText(G.context, shoppingCartResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Nothing changed on the row, so the list is redrawn as it was.
                        if(orderRows.size() > 0) {
                            renderBasket(orderRows);
                        }
                        if (response.code() == 401) {
                            //  Show Toast
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            //  Go To Walk Through
                            Intent mainIntent = new Intent(G.currentActivity, ActivityMain.class);
                            mainIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(mainIntent);
                            G.currentActivity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShoppingCartResponse> call, Throwable t) {

                    //  Toast & Log
                    DialogLoading.dialogDismiss();
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    // Any exception thrown while redrawing or showing the toast is caught and
                    // printed, so this callback cannot crash the app.
                    try {
                        if(orderRows.size() > 0) {
                            renderBasket(orderRows);
                        }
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

    //  API - Edit Quantity
    private void editQtty2() {

        // Unlike the other requests, no loading dialog is shown here. onCountChange has already
        // swapped the total price for a progress bar, and renderBasket swaps them back when the
        // list is redrawn.
        if (ConnectionDetector.isConnectingToInternet()) {

            // The path holds the row id and the quantity that onCountChange already wrote into the
            // row. Example: tapping up on a row with 2 sends 3 for that row's id.
            ApiClient.createService(ApiNewWebService.class).editQtty("shoppingcart/editQtty/" + orderRows.get(selectedIndex).getOrderRowId() + "/" + orderRows.get(selectedIndex).getQtty() + "?AUTHID=" + AppConfig.getAuthId()).enqueue(new Callback<ShoppingCartResponse>() {
                @Override
                public void onResponse(Call<ShoppingCartResponse> call, Response<ShoppingCartResponse> response) {
                    if (response.isSuccessful()) {
                        ShoppingCartResponse shoppingCartResponse = response.body();

                        // On success the server's cart replaces the local rows, so the quantity
                        // shown is the one the server accepted.
                        if (shoppingCartResponse.getStatus() == 1) {
                            shoppingCart = shoppingCartResponse.getValue();

                            order = shoppingCart.getOrders();

                            orderRows.clear();
                            orderRows.add(new OrderRow());
                            orderRows.addAll(order.getOrderDetails());

                            if (orderRows.size() > 1) {
                                renderBasket(orderRows);    //  Show
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                            updateBasketCount();
                        } else {
                            Toast.makeText(G.context, shoppingCartResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On an HTTP error the row gets back the quantity it had before the tap
                        // and the list is redrawn. The guard only checks that the list is not
                        // empty.
                        if(orderRows.size() > 0) {
                            orderRows.get(selectedIndex).setQtty(previousQtty);
                            renderBasket(orderRows);
                        }
                        if (response.code() == 401) {
                            //  Show Toast
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            //  Go To Walk Through
                            Intent mainIntent = new Intent(G.currentActivity, ActivityMain.class);
                            mainIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(mainIntent);
                            G.currentActivity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShoppingCartResponse> call, Throwable t) {
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    //  Toast & Log
                    try {
                        if(orderRows.size() > 0) {
                            // As with an HTTP error, the tapped row gets back its quantity from
                            // before the tap. The redraw also hides the progress bar shown by
                            // onCountChange.
                            orderRows.get(selectedIndex).setQtty(previousQtty);
                            renderBasket(orderRows);
                        }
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

    //  API - Get Shopping Cart
    private void getShoppingCart() {

        if (ConnectionDetector.isConnectingToInternet()) {

            // This is the only request whose loading dialog shows a waiting message; the delete
            // dialogs pass an empty string.
            DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting), 0);

            //  Query Parameters
            Map<String, String> sort = new HashMap<>();
            // AUTHID is the only entry in the parameter map passed to the service.
            sort.put("AUTHID", AppConfig.getAuthId());      //  Auth ID

            ApiClient.createService(ApiNewWebService.class).getShoppingCart(sort).enqueue(new Callback<ShoppingCartResponse>() {
                @Override
                public void onResponse(Call<ShoppingCartResponse> call, Response<ShoppingCartResponse> response) {

                    DialogLoading.dialogDismiss();

                    if (response.isSuccessful()) {
                        ShoppingCartResponse shoppingCartResponse = response.body();

                        if (shoppingCartResponse.getStatus() == 1) {
                            shoppingCart = shoppingCartResponse.getValue();

                            order = shoppingCart.getOrders();

                            orderRows.clear();
                            orderRows.add(new OrderRow());
                            orderRows.addAll(order.getOrderDetails());

                            // The list is rendered only when there is at least one real row after
                            // the placeholder; otherwise just the empty-state layout is shown.
                            if (orderRows.size() > 1) {
                                renderBasket(orderRows);    //  Render
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                            // Called on every success status, including an empty cart, so the bars
                            // follow the rows just fetched.
                            updateBasketCount();
                        } else {
                            Toast.makeText(G.context, shoppingCartResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (response.code() == 401) {
                            //  Show Toast
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            //  Go To Walk Through
                            Intent mainIntent = new Intent(G.currentActivity, ActivityMain.class);
                            mainIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(mainIntent);
                            G.currentActivity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShoppingCartResponse> call, Throwable t) {

                    //  Toast & Log
                    DialogLoading.dialogDismiss();
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    try {
                        // The toast sits in a try block so that an exception while showing it is
                        // printed instead of thrown.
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

    //  Render Basket
    private void renderBasket(final ArrayList<OrderRow> orderRows) {
        //  Set Total Price
        G.basketTotalPrice = shoppingCart.getTotalProductFee();
        // G.basketTotalPrice is shared across the app, so other code sees the total of the last
        // rendered cart. The text is the value passed through NumberSepratorHelper.seprate,
        // followed by a space and the basket_toman string.
        totalPriceText.setText(NumberSepratorHelper.seprate(G.basketTotalPrice) + " " + G.context.getResources().getString(R.string.basket_toman));

        // Showing the total text and hiding the progress bar here ends the waiting state that
        // onCountChange starts.
        emptyLayout.setVisibility(View.GONE);
        totalPriceText.setVisibility(View.VISIBLE);
        totalPriceProgress.setVisibility(View.GONE);

        //  Adapter
        adapter = new AdapterBasketRecycler(getActivity(), orderRows, R.layout.adapter_basket, new AdapterBasketRecycler.ButtonClickListener() {
            @Override
            public void onCountChange(final int position, final int count , int isEmpty) {
                totalPriceText.setVisibility(View.GONE);
                totalPriceProgress.setVisibility(View.VISIBLE);

                selectedIndex = position;
                // The quantity before the tap (type 1 is up, 0 is down), restored if the change fails.
                previousQtty = isEmpty == 1 ? count - 1 : count + 1;

                // The new quantity goes into the row before the request so that editQtty2 can read
                // it. Example: a tap down from 3 gives count 2 and isEmpty 0, so previousQtty is 3
                // and the row shows 2 until the server answers.
                orderRows.get(position).setQtty(count);

                // Captured here so that renderBasket can bring the rebuilt layout manager back to
                // the same scroll position after the response.
                layoutState = recycler.getLayoutManager().onSaveInstanceState();

                action = "editQtty";

                new BasketActionTask().execute();
            }

            @Override
            public void onRemoveButtonClickListener(final int position) {
                if (orderRows.get(position) != null) {
                    selectedIndex = position;

                    // With a single entry in the list the whole cart is deleted; otherwise only
                    // the row at position is deleted on the server, and the response supplies the
                    // new list.
                    if (orderRows.size() == 1) {
                        action = "deleteShoppingCart";

                        new BasketActionTask().execute();
                    } else {
                        action = "deleteShoppingCartRow";

                        new BasketActionTask().execute();
                    }
                }
            }
        });

        //  Set RecyclerView Properties
        recycler.setHasFixedSize(true);
        // Up to 20 row views are kept off screen before they are recycled.
        recycler.setItemViewCacheSize(20);

        //  Drawing Cache
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //  Set Layout Manager
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        //  Set Item Animator
        recycler.setItemAnimator(new DefaultItemAnimator());

        //  Restore State
        recycler.getLayoutManager().onRestoreInstanceState(layoutState);

        //  Set Adapter
        recycler.setAdapter(adapter);
    }

    //  Update Basket Count (row 0 is the placeholder)
    private void updateBasketCount() {
        // Sums quantities rather than rows, starting at index 1 to skip the placeholder. Example:
        // rows [placeholder, qty 2, qty 3] give a count of 5.
        int count = 0;

        for (int i = 1; i < orderRows.size(); i++) {
            count = count + orderRows.get(i).getQtty();
        }

        AppConfig.setBasketCount(count);

        // Refreshed after the count is stored, so the navigation bar reads the new value from
        // AppConfig.
        CustomNavigationBar.notifyNavigationBar();

        //  Check Basket Count
        if (AppConfig.getBasketCount() != 0) {
            // CustomActionBar.layEmptyBasket is a static view, so the empty-basket button follows
            // the count of the last cart shown.
            CustomActionBar.layEmptyBasket.setVisibility(View.VISIBLE);     //  Show Delete All Button
        } else {
            CustomActionBar.layEmptyBasket.setVisibility(View.GONE);        //  Hide Delete All Button
        }
    }
}
