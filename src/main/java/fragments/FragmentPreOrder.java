/*
 * Shows the photos picked in the host ActivityEnhanced as a list of ImageItems. The user can crop
 * each one, delete it or choose its paper type, and then add the whole list to the shopping cart.
 * setImageItems builds the list and picks one of four recycler adapters by G.requestCode. Every
 * adapter shares the same imageItems list, and crop results come back into it through
 * setImageCropedParams. On submit, the static action string tells ActionTask which request to run:
 * addRows, sendPostProductRequest or oldProduct. Each of those builds orderRows, switches action
 * to "addRow" and runs ActionTask again, so sendAddRowRequest is always the last step. A 401 reply
 * sends the user to ActivityMain's walk-through, and a successful addRow opens ActivityMain's
 * basket.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;
import activities.ActivityOrder;

import adapters.AdapterPreOrderChassisRecycler;
import adapters.AdapterPreOrderImageRecycler;
import adapters.AdapterPreOrderMagnetRecycler;
import adapters.AdapterPreOrderPoloraidRecycler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

import dialogs.DialogLoading;
import dialogs.DialogWarning;

import helpers.PersianNumericConvertor;

import java.util.ArrayList;

import models.ImageItem;
import models.MobileElement;
import models.MobileProduct;
import models.MobileProductPage;
import models.OldProduct;
import models.OldProductResponse;
import models.OrderRow;
import models.Photo;
import models.ShoppingCartAddRowResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPreOrder extends Fragment {

    public RecyclerView recyclerView;
    public TextView countView;
    public Button addToBasketButton;
    public DialogWarning warningDialog;
    public AdapterPreOrderImageRecycler imageAdapter;
    public AdapterPreOrderChassisRecycler chassisAdapter;
    public AdapterPreOrderMagnetRecycler magnetAdapter;
    public AdapterPreOrderPoloraidRecycler poloraidAdapter;
    /**
     * The list that the active adapter displays and that setImageCropedParams updates.
     * setImageItems also hands it to the host activity. Positions passed by adapter callbacks
     * index straight into it, so removing items shifts the positions of later items.
     */
    public ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Set again on each add-to-basket click by the crop check. The loop only writes it when the
     * list has items, so an empty list keeps the value from the previous click.
     */
    public boolean canSubmit = true;
    /**
     * Filled by addRows or by the product callbacks, and sent by sendAddRowRequest. Every outcome
     * of that request clears it: success, a non-1 status, an HTTP error and a network failure.
     */
    public ArrayList<OrderRow> orderRows = new ArrayList<>();
    /**
     * Static, so every instance shares it. The click handler sets it to one of three starting
     * actions, and each of them overwrites it with "addRow". ActionTask reads it only when its
     * runnable runs, not when the task is created.
     */
    public static String action = "";

    /**
     * Stores the request code in the arguments under "REQUEST_CODE". The list itself is built from
     * G.requestCode in setImageItems.
     */
    public static FragmentPreOrder newInstance(int request_code) {

        Bundle args = new Bundle();
        //add arguments to bundle.

        args.putInt("REQUEST_CODE", request_code);

        FragmentPreOrder fragment = new FragmentPreOrder();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("REQUEST_CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_order, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        System.gc();
    }

    /**
     * Runs once the layout exists. It records this fragment's tag in G, sets the action bar title,
     * binds the views, builds the list and its adapter, and then wires the submit button and the
     * back key.
     */
    @Override
    public void onViewCreated(View mainView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);
        G.currentFragmentTag = getTag();

        CustomActionBar.notifyTitle(R.string.actionbar_order_preview);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
        countView = (TextView)mainView.findViewById(R.id.txtCount);
        addToBasketButton = (Button)mainView.findViewById(R.id.btnAddToBasket);
        imageItems.clear();
        // Must come before the count text below, which reads imageItems.size(). It also creates
        // and attaches the adapter that matches the request code.
        setImageItems();
        // Appends the count to whatever text the layout gave txtCount. For example, three photos
        // add a space and "3" in Persian digits. The delete handlers later replace the whole text
        // with the pre_order_selected_images string instead.
        countView.setText(countView.getText() + " " + PersianNumericConvertor.engToPersian(String.valueOf(imageItems.size()), getActivity()));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast holds only because this listener is registered on btnAddToBasket alone.
                Button btn = (Button)v;
                switch (btn.getId()){
                    case R.id.btnAddToBasket: {
                        try {
                            // Stops at the first uncropped item, shows the crop error and blocks
                            // submission. For example, with items [cropped, uncropped, cropped]
                            // the loop breaks at i = 1, canSubmit becomes false and no request
                            // starts.
                            for (int i = 0; i < imageItems.size(); i++) {
                                if (imageItems.get(i).isCropped()) {
                                    canSubmit = true;
                                } else {
                                    Toast.makeText(G.context, R.string.pre_order_error_crop, Toast.LENGTH_SHORT).show();
                                    canSubmit = false;
                                    break;
                                }
                            }

                            if (canSubmit){
                                // The button is disabled so the chain of requests starts only
                                // once. It is re-enabled in the catch below and in the failure
                                // branches of the requests.
                                addToBasketButton.setEnabled(false);
                                // Print orders go straight to cart rows built from the photo ids.
                                // Polaroid orders first create products on the server. Every other
                                // G.action, including chassis and magnet, goes through the
                                // OldProduct request.
                                if (G.action == G.ACTION_PRINT) {
                                    action = "addPrintToBasket";
                                } else if (G.action == G.ACTION_POLORAID){
                                    action = "saveProductNew";
                                } else {
                                    action = "oldProduct";
                                }

                                // The loading dialog is dismissed on the product path and when a
                                // request fails.
                                DialogLoading.showDialog("", 0);
                                // execute() returns at once and the request runs later on the UI
                                // thread. An exception inside the request is therefore not caught
                                // by the catch below.
                                new ActionTask().execute();
                            }
                        } catch (Exception e){
                            // Re-enables the button so the user can try again if building the
                            // request throws before it is queued.
                            addToBasketButton.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                    break;

                }
            }
        };
        addToBasketButton.setOnClickListener(onClickListener);

        // The root view has to be focusable and focused to receive the back key through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes every event that is not ACTION_DOWN, whatever the key, so the back
                // handling below runs once per press.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {return true;}

                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    // setImageCropedParams sets G.editPreOrders, so after any crop the user must
                    // confirm before the chosen photos are cleared and the screen is popped.
                    if (G.editPreOrders) {
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityEnhanced.clearPhotoItems();
                                warningDialog.cancelDialog();
                                // The pop happens before the flag is reset, so the flag stays true
                                // until the fragment has left the back stack.
                                getFragmentManager().popBackStackImmediate();
                                G.editPreOrders = false;
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                            }
                        });

                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(G.context.getString(R.string.order_back_from_preordeer));
                        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    } else {
                        // With no crops yet, the screen leaves at once and also clears the host's
                        // photo list.
                        ActivityEnhanced.clearPhotoItems();
                        getFragmentManager().popBackStackImmediate();
                    }
                    // Returning true stops the activity from also handling this back press.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creates the adapter for request codes 10–17 over the shared imageItems and attaches it to
     * the recycler as a vertical list. Exceptions are only printed. For example, if the host is
     * not an ActivityOrder the cast fails and no adapter is set.
     */
    public final void setupImageAdapter(){
        try {
            imageAdapter = new AdapterPreOrderImageRecycler((ActivityOrder) getActivity(), imageItems, R.layout.adapter_pre_order_image, new AdapterPreOrderImageRecycler.OnItemClickListener() {
                @Override
                public void setOnItemCropClickListener(int position) {
                    // Opens FragmentCrop for this item on top of R.id.layHolder and adds it to the
                    // back stack as CROP_FRAGMENT. setImageCropedParams takes the same position to
                    // write the crop back. commitAllowingStateLoss lets the transaction go through
                    // even after the activity has saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, FragmentCrop.newInstance(imageItems.get(position), position), "CROP_FRAGMENT").addToBackStack("CROP_FRAGMENT").commitAllowingStateLoss();
                }

                @Override
                public void setOnItemDeleteClickListener(int position) {
                    // The last item is never simply removed. With two items, deleting one leaves
                    // one and shows "1" in Persian digits. Deleting that one clears the list,
                    // shows a plain "0" and warns the user with a toast.
                    if (imageItems.size() > 1) {
                        imageItems.remove(position);
                        imageAdapter.notifyAdapter(imageItems);
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + PersianNumericConvertor.engToPersian(String.valueOf(imageItems.size()), getActivity()));
                    } else {
                        imageItems.clear();
                        imageAdapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + "0");
                        Toast.makeText(getActivity(), getString(R.string.pre_order_last_item_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void setOnItemMateClickListener(int position) {
                    // The mate choice always stores paper type 1 for this adapter.
                    imageItems.get(position).setPaperType(1);
                }

                @Override
                public void setOnItemShinyClickListener(int position) {
                    // The shiny choice depends on print size: 6 stores paper type 3, and any other
                    // size stores 2.
                    if (imageItems.get(position).getPrintSize() == 6){
                        imageItems.get(position).setPaperType(3);
                    } else {
                        imageItems.get(position).setPaperType(2);
                    }
                }
            });

            // Tells the RecyclerView that changes to the adapter's contents do not change the
            // recycler's own size.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(imageAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as setupImageAdapter, used for request codes 18–27. Both delete branches refresh
     * with notifyDataSetChanged, and the paper type codes differ.
     */
    public final void setupChassisAdapter(){
        try {
            chassisAdapter = new AdapterPreOrderChassisRecycler((ActivityOrder) getActivity(), imageItems, R.layout.adapter_pre_order_chassis, new AdapterPreOrderChassisRecycler.OnItemClickListener() {
                @Override
                public void setOnItemCropClickListener(int position) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, FragmentCrop.newInstance(imageItems.get(position), position), "CROP_FRAGMENT").addToBackStack("CROP_FRAGMENT").commitAllowingStateLoss();
                }

                @Override
                public void setOnItemDeleteClickListener(int position) {
                    if (imageItems.size() > 1) {
                        imageItems.remove(position);
                        chassisAdapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + PersianNumericConvertor.engToPersian(String.valueOf(imageItems.size()), getActivity()));
                    } else {
                        imageItems.clear();
                        chassisAdapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + "0");
                        Toast.makeText(getActivity(), getString(R.string.pre_order_last_item_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void setOnItemMateClickListener(int position) {
                    // The mate choice stores paper type 4 for chassis items.
                    imageItems.get(position).setPaperType(4);
                }

                @Override
                public void setOnItemShinyClickListener(int position) {
                    // Print sizes 1, 4 and 5 store paper type 5 when shiny is chosen, and any
                    // other size stores 6.
                    if(imageItems.get(position).getPrintSize() == 1 ||
                            imageItems.get(position).getPrintSize() == 5 ||
                            imageItems.get(position).getPrintSize() == 4){
                        imageItems.get(position).setPaperType(5);
                    } else {
                        imageItems.get(position).setPaperType(6);
                    }
                }
            });

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(chassisAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for request codes 28–33. Its mate and shiny callbacks are empty, so these buttons
     * leave each item's paper type as it was.
     */
    public final void setupMagnetAdapter(){
        try {
            magnetAdapter = new AdapterPreOrderMagnetRecycler((ActivityOrder) getActivity(), imageItems, R.layout.adapter_pre_order_magnet, new AdapterPreOrderMagnetRecycler.OnItemClickListener() {
                @Override
                public void setOnItemCropClickListener(int position) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, FragmentCrop.newInstance(imageItems.get(position), position), "CROP_FRAGMENT").addToBackStack("CROP_FRAGMENT").commitAllowingStateLoss();
                }

                @Override
                public void setOnItemDeleteClickListener(int position) {
                    if (imageItems.size() > 1) {
                        imageItems.remove(position);
                        magnetAdapter.notifyAdapter(imageItems);
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + PersianNumericConvertor.engToPersian(String.valueOf(imageItems.size()), getActivity()));
                    } else {
                        imageItems.clear();
                        magnetAdapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + "0");
                        Toast.makeText(getActivity(), getString(R.string.pre_order_last_item_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void setOnItemMateClickListener(int position) {
                }

                @Override
                public void setOnItemShinyClickListener(int position) {
                }
            });

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(magnetAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for request code 34. setImageItems also uses it for every code outside 10–33. Only
     * the shiny callback changes an item, always to paper type 2.
     */
    public final void setupPoloraidAdapter(){
        try {
            poloraidAdapter = new AdapterPreOrderPoloraidRecycler((ActivityOrder) getActivity(), imageItems, R.layout.adapter_pre_order_poloraid, new AdapterPreOrderPoloraidRecycler.OnItemClickListener() {
                @Override
                public void setOnItemCropClickListener(int position) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, FragmentCrop.newInstance(imageItems.get(position), position), "CROP_FRAGMENT").addToBackStack("CROP_FRAGMENT").commitAllowingStateLoss();
                }

                @Override
                public void setOnItemDeleteClickListener(int position) {
                    if (imageItems.size() > 1) {
                        imageItems.remove(position);
                        poloraidAdapter.notifyAdapter(imageItems);
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + PersianNumericConvertor.engToPersian(String.valueOf(imageItems.size()), getActivity()));
                    } else {
                        imageItems.clear();
                        poloraidAdapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.pre_order_selected_images) + " " + "0");
                        Toast.makeText(getActivity(), getString(R.string.pre_order_last_item_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void setOnItemShinyClickListener(int position) {
                    imageItems.get(position).setPaperType(2);
                }

                @Override
                public void setOnItemMateClickListener(int position) {
                }
            });

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(poloraidAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per item with quantity 1, row id 0 and the photo id as item id. Rows are
     * appended to orderRows, which is cleared once the addRow request ends.
     */
    public final void addRows(){
        OrderRow orderRow;
        for(int i = 0; i < imageItems.size(); i++){
            orderRow = new OrderRow();

            orderRow.setOrderRowId(0);
            // The service id comes from the item's print size, paper type and product type name.
            // This means the paper choices made in the adapters decide which service each row is
            // billed under.
            orderRow.setServiceId(ImageItem.getImageSizeId(imageItems.get(i).getPrintSize(), imageItems.get(i).getPaperType(), imageItems.get(i).getProductType().name()));
            orderRow.setQtty(1);
            // On the print path the photo id itself is the item id. The other paths use ids
            // returned by the server instead.
            orderRow.setItemId(imageItems.get(i).getId());
            // The crop rectangle is the one written by setImageCropedParams, after negative x and
            // y were clamped to 0.
            orderRow.setX(imageItems.get(i).getX());
            orderRow.setY(imageItems.get(i).getY());
            orderRow.setW(imageItems.get(i).getW());
            orderRow.setH(imageItems.get(i).getH());
            orderRow.setThumbnailUrl("");

            orderRows.add(orderRow);
        }

        ((ActivityEnhanced)getActivity()).getPhotoItems().clear();
        // Chains the cart request through ActionTask. The loading dialog shown on click stays up
        // until sendAddRowRequest's outcome.
        action = "addRow";
        new ActionTask().execute();
    }

    /**
     * Posts orderRows to shoppingcart/addRow, with the auth and session ids in the query string.
     * Retrofit delivers the callbacks on the main thread, so they can touch the button and the
     * dialog directly.
     */
    public final void sendAddRowRequest(){
        ApiClient.createService(ApiNewWebService.class)
                .addRow("shoppingcart/addRow?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), orderRows)
                .enqueue(new Callback<ShoppingCartAddRowResponse>() {
                    @Override
                    public void onResponse(Call<ShoppingCartAddRowResponse> call, Response<ShoppingCartAddRowResponse> response) {
                        if (response.isSuccessful()){
                            ShoppingCartAddRowResponse shoppingCartAddRowResponse = response.body();

                            // Status 1 means the rows were added. Any other status shows the
                            // server's message and clears orderRows.
                            if (shoppingCartAddRowResponse.getStatus() == 1){
                                orderRows.clear();
                                // Starts ActivityMain on its basket fragment and finishes the
                                // current activity. This branch does not dismiss the loading
                                // dialog.
                                Intent openMainActivity = new Intent(G.currentActivity, ActivityMain.class);
                                openMainActivity.putExtra("FRAGMENT", "FRAGMENT_BASKET");
                                G.currentActivity.startActivity(openMainActivity);
                                G.currentActivity.finish();
                            } else {
                                DialogLoading.dialogDismiss();
                                orderRows.clear();
                                addToBasketButton.setEnabled(true);
                                Toast.makeText(G.context, shoppingCartAddRowResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any HTTP error first restores the screen so the user can retry.
                            DialogLoading.dialogDismiss();
                            orderRows.clear();
                            addToBasketButton.setEnabled(true);
                            // A 401 also shows the token error and goes back to ActivityMain's
                            // walk-through, with FLAG_ACTIVITY_CLEAR_TOP.
                            if (response.code() == 401){
                                Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                                Intent openMainActivity = new Intent(G.currentActivity, ActivityMain.class);
                                openMainActivity.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                G.currentActivity.startActivity(openMainActivity);
                                G.currentActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ShoppingCartAddRowResponse> call, Throwable t) {
                        Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                        // Restores the screen and shows the throwable's message. Any exception
                        // thrown while doing so is only printed.
                        try {
                            DialogLoading.dialogDismiss();
                            orderRows.clear();
                            addToBasketButton.setEnabled(true);
                            Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Creates one server product per item, each with a single page (page 1, template 1) holding
     * two elements. Element 0 is the photo with its crop rectangle and rotation. Element 1 is a
     * text box at the origin, sized from the item's text size, in black 16-point type. The server
     * answers with a list of product ids.
     */
    public final void sendPostProductRequest(){
        ArrayList<MobileProduct> list =new ArrayList<>();
        MobileProduct mobileProduct;
        for (int i = 0; i < imageItems.size(); i++){
            mobileProduct = new MobileProduct();

            MobileProductPage mobileProductPage = new MobileProductPage();
            ArrayList<MobileProductPage> pages = new ArrayList<>();
            MobileElement mobileElement = new MobileElement();
            MobileElement textElement = new MobileElement();
            ArrayList<MobileElement> mobileElements = new ArrayList<>();

            mobileElement.setPageId(1);
            mobileElement.setElementId(0);
            mobileElement.setX(imageItems.get(i).getX());
            mobileElement.setY(imageItems.get(i).getY());
            mobileElement.setW(imageItems.get(i).getW());
            mobileElement.setH(imageItems.get(i).getH());
            mobileElement.setPhotoId(imageItems.get(i).getId());
            mobileElement.setRotate(imageItems.get(i).getRotate());
            mobileElement.setText("");

            textElement.setPageId(1);
            textElement.setElementId(1);
            textElement.setX(0.0f);
            textElement.setY(0.0f);
            textElement.setW(imageItems.get(i).getTextWidth());
            textElement.setH(imageItems.get(i).getTextHeight());
            textElement.setPhotoId(0);
            textElement.setFontSize(16.0f);
            textElement.setFontColor("#000000");
            textElement.setText(imageItems.get(i).getText());

            mobileElements.add(mobileElement);
            mobileElements.add(textElement);

            mobileProductPage.setPageId(1);
            mobileProductPage.setTemplateId(1);
            mobileProductPage.setThumbnailUrl("www.printshop.example");
            mobileProductPage.setElements(mobileElements);

            pages.add(mobileProductPage);

            // G.getServiceId() is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException here, before any request is sent.
            mobileProduct.setServiceId(Integer.valueOf(G.getServiceId()));
            mobileProduct.setName(this.getResources().getString(R.string.product_polaroid_default_name_pre));
            mobileProduct.setMobileProductPages(pages);

            list.add(mobileProduct);
        }

        ApiClient.createService(ApiNewWebService.class)
                .postProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), list)
                .enqueue(new Callback<ArrayList<Integer>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Integer>> call, Response<ArrayList<Integer>> response) {
                        if (response.isSuccessful()){
                            try {
                                OrderRow orderRow;
                                for (int i = 0; i < imageItems.size(); i++) {
                                    orderRow = new OrderRow();

                                    orderRow.setOrderRowId(0);
                                    orderRow.setServiceId(ImageItem.getImageSizeId(imageItems.get(i).getPrintSize(), imageItems.get(i).getPaperType(), imageItems.get(i).getProductType().name()));
                                    orderRow.setQtty(1);
                                    // Ids are matched to items by index. For response [a, b], item
                                    // 0 gets a and item 1 gets b. A shorter list throws inside the
                                    // loop, and the catch below only prints it.
                                    orderRow.setItemId(response.body().get(i));
                                    orderRow.setX(imageItems.get(i).getX());
                                    orderRow.setY(imageItems.get(i).getY());
                                    orderRow.setW(imageItems.get(i).getW());
                                    orderRow.setH(imageItems.get(i).getH());
                                    orderRow.setThumbnailUrl("");

                                    orderRows.add(orderRow);
                                }
                                // This path dismisses the loading dialog before chaining, so no
                                // loading dialog is shown while the addRow request runs.
                                DialogLoading.dialogDismiss();
                                ((ActivityEnhanced)getActivity()).getPhotoItems().clear();
                                action = "addRow";
                                new ActionTask().execute();

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            DialogLoading.dialogDismiss();
                            // Only non-401 errors re-enable the button. A 401 leaves the screen
                            // and opens the walk-through instead.
                            if (response.code() != 401){
                                addToBasketButton.setEnabled(true);
                            } else {
                                Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                                Intent openMainActivity = new Intent(G.currentActivity, ActivityMain.class);
                                openMainActivity.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                G.currentActivity.startActivity(openMainActivity);
                                G.currentActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Integer>> call, Throwable t) {
                        Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                        DialogLoading.dialogDismiss();
                        addToBasketButton.setEnabled(true);
                        Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Sends one OldProduct per item (service id, photo id and crop rectangle) to OldProduct. On
     * status 1, the returned value list supplies one product id per item, read by index, and the
     * chain moves on to addRow. Any other status shows the server's message and re-enables the
     * button.
     */
    public void oldProduct(){
        ArrayList<OldProduct> products = new ArrayList<>();
        OldProduct product;
        for (int i = 0; i < imageItems.size(); i++){
            product = new OldProduct();
            product.setServiceId(ImageItem.getImageSizeId(imageItems.get(i).getPrintSize(), imageItems.get(i).getPaperType(), imageItems.get(i).getProductType().name()));
            product.setPhotoId(imageItems.get(i).getId());
            product.setX(imageItems.get(i).getX());
            product.setY(imageItems.get(i).getY());
            product.setW(imageItems.get(i).getW());
            product.setH(imageItems.get(i).getH());

            products.add(product);
        }

        ApiClient.createService(ApiNewWebService.class)
                .oldProduct("OldProduct?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), products)
                .enqueue(new Callback<OldProductResponse>() {
                    @Override
                    public void onResponse(Call<OldProductResponse> call, Response<OldProductResponse> response) {
                        if ((response.isSuccessful())){
                            OldProductResponse oldProductResponse = response.body();

                            if (oldProductResponse.getStatus() == 1) {
                                // The ids must be in the same order as imageItems, since item i
                                // takes productId.get(i).
                                ArrayList<Integer> productId = oldProductResponse.getValue();
                                for (int i = 0; i < imageItems.size(); i++){
                                    OrderRow orderRow = new OrderRow();
                                    orderRow.setOrderRowId(0);
                                    orderRow.setServiceId(ImageItem.getImageSizeId(imageItems.get(i).getPrintSize(), imageItems.get(i).getPaperType(), imageItems.get(i).getProductType().name()));
                                    orderRow.setQtty(1);
                                    orderRow.setItemId(productId.get(i));
                                    orderRow.setX(imageItems.get(i).getX());
                                    orderRow.setY(imageItems.get(i).getY());
                                    orderRow.setW(imageItems.get(i).getW());
                                    orderRow.setH(imageItems.get(i).getH());
                                    orderRow.setThumbnailUrl("");

                                    orderRows.add(orderRow);
                                }
                                ((ActivityEnhanced)getActivity()).getPhotoItems().clear();
                                action = "addRow";
                                new ActionTask().execute();
                            }  else {
                                DialogLoading.dialogDismiss();
                                addToBasketButton.setEnabled(true);
                                Toast.makeText(G.context, oldProductResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            DialogLoading.dialogDismiss();
                            addToBasketButton.setEnabled(true);
                            if (response.code() == 401){
                                Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                                Intent openMainActivity = new Intent(G.currentActivity, ActivityMain.class);
                                openMainActivity.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                G.currentActivity.startActivity(openMainActivity);
                                G.currentActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OldProductResponse> call, Throwable t) {
                        Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                        DialogLoading.dialogDismiss();
                        addToBasketButton.setEnabled(true);
                        // A network failure shows the fixed error_login_failed text instead of the
                        // throwable's message.
                        Toast.makeText(getActivity(), getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
                    }
                });

    }

    // Runs the request selected by the static action on the UI thread.
    public class ActionTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {

            // The background thread only posts the dispatch to G.currentActivity's UI thread and
            // returns at once. The request methods therefore run on the main thread, where they
            // update views and queue Retrofit calls. An action string matching none of the four
            // cases does nothing.
            G.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (action.equals("addPrintToBasket")) {
                        addRows();
                    } else if (action.equals("saveProductNew")){
                        sendPostProductRequest();
                    } else if (action.equals("oldProduct")){
                        oldProduct();
                    } else if (action.equals("addRow")){
                        sendAddRowRequest();
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void success) {
        }
    }

    /**
     * Rebuilds imageItems from the host's Photo list and picks the adapter. Product types by
     * G.requestCode: 10–17 Image, 18–27 Chassis, 28–33 Magnet, 34 Poloraid, 35–40 PhotoBook, 41–42
     * Calendar, anything else stays Frame. For example, code 20 gives Chassis items in the chassis
     * adapter.
     */
    public void setImageItems(){
        imageItems.clear();
        ArrayList<Photo> photoArrayList = ((ActivityEnhanced)getActivity()).getPhotoItems();
        ImageItem.ProductType productType = ImageItem.ProductType.Frame;

        if (G.requestCode >= 10 && G.requestCode <= 17) {
            productType = ImageItem.ProductType.Image;
        } else if (G.requestCode >= 18 && G.requestCode <= 27) {
            productType = ImageItem.ProductType.Chassis;
        } else if (G.requestCode >= 28 && G.requestCode <= 33){
            productType = ImageItem.ProductType.Magnet;
        } else if (G.requestCode == 34){
            productType = ImageItem.ProductType.Poloraid;
        } else if (G.requestCode >= 35 && G.requestCode <= 40){
            productType = ImageItem.ProductType.PhotoBook;
        } else if (G.requestCode >= 41 && G.requestCode <= 42){
            productType = ImageItem.ProductType.Calendar;
        }

        for (int i = 0; i < photoArrayList.size(); i++){
            ImageItem currentItem = new ImageItem(G.currentActivity);
            // The id, width and height come as strings and are parsed here. A non-numeric value
            // throws NumberFormatException, and nothing in this method catches it.
            currentItem.setId(Integer.valueOf(photoArrayList.get(i).getId()));
            currentItem.setImagePath(photoArrayList.get(i).getPrevUrl());
            currentItem.setOriginalWidth(Integer.parseInt(photoArrayList.get(i).getWidth()));
            currentItem.setOriginalHeight(Integer.parseInt(photoArrayList.get(i).getHeight()));
            // setPrintSizeAndAspectRatio returns the item to keep. The product type is set on that
            // returned item afterwards.
            currentItem = ActivityEnhanced.setPrintSizeAndAspectRatio(currentItem, G.requestCode);
            currentItem.setProductType(productType);
            imageItems.add(currentItem);
        }

        ((ActivityEnhanced)getActivity()).setImageItems(imageItems);

        // Only the first three ranges have their own adapters. Code 34 and every other code,
        // including the PhotoBook and Calendar ranges, fall to the poloraid adapter.
        if (G.requestCode >= 10 && G.requestCode <= 17) {
            setupImageAdapter();
        } else if (G.requestCode >= 18 && G.requestCode <= 27) {
            setupChassisAdapter();
        } else if (G.requestCode >= 28 && G.requestCode <= 33) {
            setupMagnetAdapter();
        } else {
            setupPoloraidAdapter();
        }
    }

    /**
     * Writes a crop result into the item at position. Marking it cropped is what lets the
     * add-to-basket check pass for it, and G.editPreOrders makes the back key ask for
     * confirmation. For example, x = -3.5 and y = 12 are stored as 0 and 12. Width and height are
     * stored as given.
     */
    public void setImageCropedParams(int position, Bitmap bitmap, float x, float y, float w, float h, int r) {
        G.editPreOrders = true;
        G.currentFragmentTag = "FRAGMENT_PRE_ORDER";

        if (x < 0){
            x = 0;
        }

        if (y < 0){
            y = 0;
        }

        imageItems.get(position).setIsCropped(true);
        imageItems.get(position).setCroppedBitmap(bitmap);
        imageItems.get(position).setRotate(r);
        imageItems.get(position).setX(x);
        imageItems.get(position).setY(y);
        imageItems.get(position).setW(w);
        imageItems.get(position).setH(h);

        // The adapter to refresh is chosen by G.action, not by the request code that picked the
        // adapter. If no branch matches, the list is not redrawn.
        if (G.action == G.ACTION_PRINT){
            imageAdapter.notifyDataSetChanged();
        } else if (G.action == G.ACTION_CHASIS) {
            chassisAdapter.notifyDataSetChanged();
        } else if (G.action == G.ACTION_MAGNET){
            magnetAdapter.notifyDataSetChanged();
        } else if (G.action == G.ACTION_POLORAID){
            poloraidAdapter.notifyDataSetChanged();
        }
    }
}
