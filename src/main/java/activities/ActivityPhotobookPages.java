/*
 * Drives the photobook page editor: it loads a photobook's pages, lets the user add, reorder, edit
 * and remove them, then saves the photobook as a product or sends it to the basket. Data lives
 * mostly in shared state on G (the page list, photos, used photo ids, templates, product id and
 * page limits) plus a draft copy in G.preferences. Work runs as a chain in which each step sets
 * the action field and starts a PhotobookLoadTask, whose runnable calls the matching method on the
 * UI thread. A load goes getProduct or getProductTemplate, then getServiceTemplates, then
 * getMobileProductPhotos. A basket order goes postProduct through uploadProduct, then addRow
 * through addRowToBasket. Every page list built here carries a placeholder front cover at index 0
 * and a back cover at the last index, and uploadProduct strips both before sending.
 */
package activities;

import adapters.AdapterPhotobookPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import controllers.CustomActionBar;
import controllers.CustomVerticalTextView;

import dialogs.DialogLoading;
import dialogs.DialogWarning;

import helpers.PandaStudioHelperFile;
import helpers.itemTouchHelper.AdapterPhotobookPageItemTouchHelperCallback;
import helpers.itemTouchHelper.OnStartDragListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import models.MobileElement;
import models.MobileProduct;
import models.MobileProductPage;
import models.MobileTemplate;
import models.OrderRow;
import models.Photo;
import models.ProductTemplate;
import models.ShoppingCartAddRowResponse;
import models.Spine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One screen holds the whole page list; it also acts as the drag starter, handing a held view
 * holder to the ItemTouchHelper built in setupAdapter.
 */
public class ActivityPhotobookPages extends ActivityEnhanced implements OnStartDragListener {

    // control objects
    public LinearLayout holderLayout;
    public ImageView loadingImage;
    public RecyclerView recyclerView;
    public Button addToBasketButton;
    public Button saveProductButton;
    public AdapterPhotobookPage adapter;
    public ItemTouchHelper itemTouchHelper;
    public DialogWarning restoreDialog;
    public DialogWarning backDialog;
    public DialogWarning emptyPageDialog;

    /**
     * Name of the step the next PhotobookLoadTask runs, one of the strings compared in its
     * runnable; an unknown value runs nothing.
     */
    public String action = "";
    /**
     * True after the save button, false after the add-to-basket button; it picks the loading text,
     * whether the empty-page check runs and what uploadProduct does with the returned ids.
     */
    public boolean saving = false;
    public Bitmap thumbnailBitmap;
    /**
     * Static, so it is shared across instances and any class can set it; when true, back asks
     * before discarding, and it is cleared after a successful upload or a confirmed discard.
     */
    public static boolean isPhotobookChanged = false;
    public String productName = "";
    /**
     * Spine text, font colour and maximum length, filled from the product or template, edited by
     * showSpineDialog and stored with the draft by saveDraftSpine.
     */
    public Spine spine = new Spine();
    /**
     * Index of the first unedited page found on an add-to-basket click; 0 means none yet, and
     * index 0 is the front cover, which that click marks edited first.
     */
    public int firstEmptyPosition = 0;

    /**
     * Basket rows built from the ids that uploadProduct gets back; they stay here until
     * addRowToBasket sees status 1, so another add-to-basket click resends them without posting
     * the product again.
     */
    public ArrayList<OrderRow> orderRows = new ArrayList<OrderRow>();

    /**
     * Sends orderRows to the basket. On status 1 it clears the photobook, opens the basket in
     * ActivityMain and closes this screen.
     */
    public final void addRowToBasket() {

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        // The session goes in the path string itself, not as separate query parameters.
        String parameters = "shoppingcart/addRow?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
        Call<ShoppingCartAddRowResponse> call = apiService.addRow(parameters, orderRows);

        call.enqueue(new Callback<ShoppingCartAddRowResponse>() {
            @Override
            public void onResponse(Call<ShoppingCartAddRowResponse> call, Response<ShoppingCartAddRowResponse> response) {

                if (response.isSuccessful()) {

                    ShoppingCartAddRowResponse result = response.body();

                    // Only status 1 counts as accepted; any other status shows the server message
                    // and leaves orderRows and the photobook in place.
                    if (result.getStatus() == 1) {

                        orderRows.clear();

                        // The photobook is in the basket: its page pictures and the shared lists
                        // go, the pictures first while the pages still name them.
                        deleteThumbnailFiles();
                        G.photobookPages.clear();
                        G.photobookPhotos.clear();
                        G.photobookUsedPhotos.clear();
                        G.serviceTemplates.clear();
                        G.productId = 0;
                        G.minPages = 0;
                        G.maxPages = 0;

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_BASKET");
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    } else {

                        Toast.makeText(G.context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // A 401 sends the user to the walkthrough with CLEAR_TOP and closes this
                    // screen; any other error code only ends the call, with nothing shown.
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
            public void onFailure(Call<ShoppingCartAddRowResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    // Dismissing the loading dialog can throw if nothing is showing, so it sits
                    // with the toast inside the catch.
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the local thumbnail file of each page in G.photobookPages and prints the path of
     * each one that exists but cannot be deleted; paths that do not exist are skipped without a
     * message.
     */
    public final void deleteThumbnailFiles() {

        for (int i = 0; i < G.photobookPages.size(); i++) {

            File file = new File(G.photobookPages.get(i).getThumbnailUrl());
            if (file.exists() && !file.delete()) {
                System.out.println("file not Deleted :"
                        + G.photobookPages.get(i).getThumbnailUrl());
            }
        }
    }

    /**
     * Asks for the product name, then starts the post; the saving flag set by the calling button
     * decides whether unedited pages block the post.
     */
    public final void showProductNameDialog() {
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_product_title);

        final ViewGroup viewHolder = (ViewGroup) dialog.findViewById(R.id.layHolder);
        final EditText editText = (EditText) dialog.findViewById(R.id.edtText);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);

        G.overrideFonts(G.context, viewHolder, "iran_sans_b");
        txtMessage.setText(R.string.activity_photobook_page_details_dialog_name);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel hides the soft keyboard through the activity window before closing,
                // leaving productName unchanged.
                switch (((Button) view).getId()) {

                    case R.id.btnCancel:

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;

                    case R.id.btnAccept:

                        // The text is kept even when empty, so an empty entry makes the next
                        // button click open this dialog again.
                        productName = editText.getText().toString();

                        // Saving skips the empty-page check, so a half-finished photobook can
                        // still be stored.
                        if (saving) {

                            action = "postProduct";
                            new PhotobookLoadTask().execute();

                        } else {

                            // Counts every unedited page, covers included; the add-to-basket click
                            // has already marked both covers edited before it opens this dialog.
                            int emptyPageCount = 0;
                            for (MobileProductPage page : G.photobookPages) {
                                if (!page.isUserEdited()) {
                                    emptyPageCount += 1;
                                }
                            }

                            if (emptyPageCount > 0) {
                                Toast.makeText(G.context, R.string.activity_photobook_page_error_emptyPage, Toast.LENGTH_LONG).show();
                            } else {
                                action = "postProduct";
                                new PhotobookLoadTask().execute();
                            }
                        }

                        // The dialog closes in every accept case, also when the empty-page toast
                        // blocks the post.
                        dialog.dismiss();
                        break;
                }
            }
        };

        btnCancel.setOnClickListener(onClickListener);
        btnAccept.setOnClickListener(onClickListener);

        // Back closes only the dialog and eats the key, so the activity's own back handling does
        // not run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Lets the user edit the spine text and shows it on the view passed in by the adapter;
     * accepting stores it with the draft.
     */
    public final void showSpineDialog(final CustomVerticalTextView spineView) {
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_photobook_spine);

        final ViewGroup viewHolder = (ViewGroup) dialog.findViewById(R.id.layHolder);
        final EditText editText = (EditText) dialog.findViewById(R.id.edtText);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);

        G.overrideFonts(G.context, viewHolder, "iran_sans_b");
        txtMessage.setText(R.string.activity_photobook_dialog_spine_hint);

        // An existing spine text is shown for editing; an empty one leaves the hint visible.
        if (!spine.getText().equals("")) {
            editText.setText(spine.getText());
        }

        // Input is limited to the spine's maximum length from the product or template.
        G.setEditTextFilter(editText, true, spine.getMaxLenght());

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both buttons hide the soft keyboard before acting.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                switch (view.getId()) {

                    case R.id.btnCancel:

                        dialog.dismiss();
                        break;

                    case R.id.btnAccept:

                        spine.setText(editText.getText().toString());
                        // The font colour is derived from the background of index 1, the first
                        // page after the front cover, so it contrasts with that page; this needs
                        // at least two pages in the list.
                        spine.setFontColor(ActivityPhotobookPageDetails.getTextColor(G.photobookPages.get(1).backgroundColor));
                        spineView.setText(spine.getText());
                        spineView.setTextColor(Color.parseColor(spine.getFontColor()));
                        // Written straight away so that a restored draft keeps the new spine text.
                        saveDraftSpine();
                        dialog.dismiss();
                        break;
                }
            }
        };

        btnCancel.setOnClickListener(onClickListener);
        btnAccept.setOnClickListener(onClickListener);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the photobook as a single product, updating it when G.productId is set and creating it
     * otherwise; on success it either stores the new id (save) or turns the ids into basket rows
     * and starts addRow (basket).
     */
    public final void uploadProduct() {

        if (saving) {
            DialogLoading.showDialog(getString(R.string.activity_photobook_page_message_waiting_for_saveProduct), 0);
        } else {
            DialogLoading.showDialog(getString(R.string.activity_photobook_page_message_waiting_for_postProduct), 0);
        }

        ArrayList<MobileProduct> products = new ArrayList<MobileProduct>();
        ArrayList<MobileProductPage> pages = new ArrayList<MobileProductPage>();
        MobileProduct product = new MobileProduct();

        // Works on a copy so the shared list keeps its covers; the server gets only the content
        // pages, for example 20 entries in G.photobookPages become 18 sent pages.
        pages.addAll(G.photobookPages);
        pages.remove(pages.size() - 1); // remove back cover
        pages.remove(0); // remove front cover

        product.setProductId(G.productId);
        product.setServiceId(Integer.parseInt(G.getServiceId()));
        product.setName(productName);
        product.setOwnerid(AppConfig.getUserId());
        product.setMinPage(G.minPages);
        product.setMaxPage(G.maxPages);
        product.setSpine(spine);
        product.setMobileProductPages(pages);

        products.add(product);

        Call<ArrayList<Integer>> call = null;
        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);

        // A non-zero id means the product already exists on the server, so it is updated with put;
        // 0 means it has never been stored, so it is posted.
        if (G.productId != 0) {

            String parameters = "Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
            call = apiService.putProduct(parameters, products);

        } else {

            String parameters = "Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
            call = apiService.postProduct(parameters, products);
        }

        call.enqueue(new Callback<ArrayList<Integer>>() {
            @Override
            public void onResponse(Call<ArrayList<Integer>> call, Response<ArrayList<Integer>> response) {

                // The loading dialog and animation stop on every response, successful or not.
                DialogLoading.dialogDismiss();
                stopLoadingAnimation();

                if (response.isSuccessful()) {

                    isPhotobookChanged = false;

                    // Removing the draft keys means the next start no longer offers a restore,
                    // since onCreate looks for photobook_pages.
                    G.preferences.edit().remove("service_id").apply();
                    G.preferences.edit().remove("photobook_pages").apply();
                    G.preferences.edit().remove("photobook_photos").apply();
                    G.preferences.edit().remove("photobook_used_photos").apply();

                    if (saving) {

                        // The first returned id becomes the product id, so a later save of the
                        // same photobook goes through putProduct instead of creating a second
                        // product.
                        ArrayList<Integer> result = response.body();
                        G.productId = result.get(0);

                        Toast.makeText(G.context, getResources().getString(R.string.product_success_saved), Toast.LENGTH_LONG).show();

                    } else {

                        ArrayList<Integer> result = response.body();
                        // One row per returned id, each with quantity 1 and zero position and
                        // size.
                        for (int id = 0; id < result.size(); id++) {

                            OrderRow orderRow = new OrderRow();
                            orderRow.setOrderRowId(0);
                            orderRow.setServiceId(Integer.parseInt(G.getServiceId()));
                            orderRow.setQtty(1);
                            orderRow.setItemId(result.get(id));
                            orderRow.setX((float) 0);
                            orderRow.setY((float) 0);
                            orderRow.setW((float) 0);
                            orderRow.setH((float) 0);
                            orderRow.setThumbnailUrl("");

                            orderRows.add(orderRow);
                        }

                        // The photobook stays until the basket has taken these rows, so a failed
                        // basket call loses nothing and a retry sends the same rows.
                        action = "addRow";
                        new PhotobookLoadTask().execute();
                    }

                } else {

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
            public void onFailure(Call<ArrayList<Integer>> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    DialogLoading.dialogDismiss();
                    stopLoadingAnimation();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets thumbnailBitmap from the thumbnail of index 1, the first page after the front cover.
     */
    public final void loadCoverBitmap(final ArrayList<MobileProductPage> pages) {

        // A thumbnail path holding the remote host is downloaded; any other path is read as a
        // local file.
        if (pages.get(1).getThumbnailUrl().contains("www.printshop.example")) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    thumbnailBitmap = PandaStudioHelperFile.getBitmapFromUrl(pages.get(1).getThumbnailUrl());
                }
            });
            // The thread is not joined, so in the remote case thumbnailBitmap is assigned some
            // time after this method returns, while uploadProduct is already running.
            thread.start();

        } else {

            File file = new File(pages.get(1).getThumbnailUrl());
            thumbnailBitmap = PandaStudioHelperFile.getBitmapFromUri(Uri.fromFile(file));
        }

    }

    /**
     * Keeps the spine and the page limits with the draft, so that a resumed draft has them as it
     * has its pages.
     */
    public final void saveDraftSpine() {
        G.preferences.edit().putString("photobook_spine", new Gson().toJson(spine))
                .putInt("photobook_min_pages", G.minPages).putInt("photobook_max_pages", G.maxPages).apply();
    }

    /**
     * Builds the page adapter over G.photobookPages with its click, drag and spine callbacks, lays
     * it out in the grid, attaches drag and drop and stops the loading animation.
     */
    public final void setupAdapter() {

        try {

            adapter = new AdapterPhotobookPage(G.context, G.photobookPages, new AdapterPhotobookPage.OnItemClickListener() {
                @Override
                public void onItemClick(MobileProductPage item, int pageNumber) {

                    // A click on the last adapter position is taken as an add-page request; any
                    // other position opens that page in the details screen.
                    if (pageNumber == G.photobookPages.size() - 1) { // add page

                        // size - 2 content pages plus the 2 new ones equals size, so this refuses
                        // when the grown count would exceed maxPages; with 20 entries (18 content
                        // pages) and maxPages 18, adding is refused.
                        if (Math.abs(G.photobookPages.size() - 2 + 2) > G.maxPages) {

                            Toast.makeText(G.context, R.string.activity_photobook_page_error_maxPages, Toast.LENGTH_SHORT).show();

                        } else {

                            isPhotobookChanged = true;
                            ArrayList<MobileElement> elements = new ArrayList<MobileElement>();

                            // New pages start white, unedited and without a template, so the
                            // add-to-basket check flags them until the user fills them.
                            MobileProductPage page1 = new MobileProductPage();
                            page1.setUserEdited(false);
                            page1.setBackgroundColor("#ffffff");
                            page1.setElements(elements);
                            page1.setPageId(0);
                            page1.setProductId(G.productId);
                            page1.setTemplateId(0);
                            page1.setThumbnailUrl("");

                            MobileProductPage page2 = new MobileProductPage();
                            page2.setUserEdited(false);
                            page2.setBackgroundColor("#ffffff");
                            page2.setElements(elements);
                            page2.setPageId(0);
                            page2.setProductId(G.productId);
                            page2.setTemplateId(0);
                            page2.setThumbnailUrl("");

                            // Both inserts use the current size - 2; with 20 entries the first
                            // goes in at index 18 and the second at index 19, so the pair lands
                            // before the last content page and the back cover.
                            G.photobookPages.add(G.photobookPages.size() - 2, page1);
                            G.photobookPages.add(G.photobookPages.size() - 2, page2);

                            // shift page ids
                            for (int i = 0; i < G.photobookPages.size(); i++) {
                                // After the insert the ids are renumbered from the position: the
                                // front cover gets -1, the first content page 0, and the back
                                // cover size - 2.
                                G.photobookPages.get(i).setPageId(i - 1);
                            }

                            Gson gson = new Gson();
                            String json = gson.toJson(G.photobookPages);
                            // The grown page list is written to the draft at once, so a restore
                            // brings back the added pages.
                            G.preferences.edit().putString("photobook_pages", json).apply();

                            // Detaching and reattaching the adapter makes the RecyclerView rebind
                            // every item, not just the inserted ones.
                            recyclerView.setAdapter(null);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(G.photobookPages.size() - 1);

                            Toast.makeText(G.context, R.string.activity_photobook_page_success_addPage, Toast.LENGTH_SHORT).show();
                        }

                    } else { // edit page

                        Intent intent = new Intent(G.currentActivity, ActivityPhotobookPageDetails.class);
                        intent.putExtra("PRODUCT_ID", G.productId);
                        intent.putExtra("POSITION", pageNumber);
                        intent.putExtra("PAGE", item);
                        G.currentActivity.startActivity(intent);
                    }
                }
            }, new OnStartDragListener() {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    // Drag starts handed out by the adapter go to the same ItemTouchHelper that
                    // onStartDrag uses.
                    itemTouchHelper.startDrag(viewHolder);
                }
            }, new AdapterPhotobookPage.OnAddSpineClickListener() {
                @Override
                public void onAddSpineClick(CustomVerticalTextView spineView) {
                    showSpineDialog(spineView);
                }
            });

            // Redraws a spine view from the current spine, so its text and colour follow whatever
            // showSpineDialog or a load last set.
            adapter.setUpdateSpineListener(new AdapterPhotobookPage.UpdateSpineListener() {
                @Override
                public void updateSpine(CustomVerticalTextView spineView) {

                    spineView.setText(spine.getText());
                    spineView.setTextColor(Color.parseColor(spine.getFontColor()));
                }
            });

            recyclerView.setHasFixedSize(true);

            // Two columns with reverseLayout set to true, so the grid fills from the end instead
            // of from the start.
            GridLayoutManager layoutManager = new GridLayoutManager(G.context, 2, LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The callback works on the adapter, so drag and drop reorders the adapter's items.
            AdapterPhotobookPageItemTouchHelperCallback itemTouchHelperCallback = new AdapterPhotobookPageItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);

            // Stops the animation started by the task's onPreExecute for getProduct and
            // getProductTemplate, and the one from a draft restore.
            stopLoadingAnimation();

        } catch (Exception e) {
            // Any setup failure is only printed; the list then stays without an adapter.
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to discard the changed photobook; yes clears the draft keys and the shared
     * lists and closes the screen, no only closes the dialog.
     */
    public void dialogAlertBack() {

        backDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared before finishing, since the flag is static and would otherwise affect
                // the next photobook screen.
                isPhotobookChanged = false;

                G.preferences.edit().remove("service_id").apply();
                G.preferences.edit().remove("photobook_pages").apply();
                G.preferences.edit().remove("photobook_photos").apply();
                G.preferences.edit().remove("photobook_used_photos").apply();
                G.photobookPages.clear();
                G.photobookPhotos.clear();
                G.photobookUsedPhotos.clear();

                backDialog.cancelDialog();
                G.currentActivity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backDialog.cancelDialog();
            }
        });

        // Only the buttons close the dialog, so a touch outside cannot skip the choice.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setWarningText(G.context.getString(R.string.activity_photobook_pages_error_back));
        backDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        backDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        backDialog.show();
    }

    /**
     * Warns about unedited pages; yes posts the product anyway, no only closes the dialog.
     */
    public void dialogAlertEmptyPage() {

        emptyPageDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                action = "postProduct";
                new PhotobookLoadTask().execute();
                emptyPageDialog.cancelDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyPageDialog.cancelDialog();
            }
        });

        emptyPageDialog.setCanceledOnTouchOutside(false);
        emptyPageDialog.setWarningText(G.context.getString(R.string.activity_photobook_page_error_emptyPage));
        emptyPageDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        emptyPageDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        emptyPageDialog.show();
    }

    /**
     * Loads the photos of the current product into G.photobookPhotos and rebuilds the used photo
     * ids from the pages.
     */
    public void getMobileProductPhotos() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", String.valueOf(G.productId));

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<Photo>> call = apiService.getMobileProductPhotos(map);

        call.enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {

                if (response.isSuccessful()) {

                    G.photobookPhotos.clear();
                    G.photobookPhotos.addAll(response.body());

                    // The used list is rebuilt from every element of every page; a photo placed
                    // twice is listed twice, and pages without an element list are skipped.
                    G.photobookUsedPhotos.clear();
                    for (int i = 0; i < G.photobookPages.size(); i++) {
                        if (G.photobookPages.get(i).getElements() != null) {
                            for (int j = 0; j < G.photobookPages.get(i).getElements().size(); j++) {
                                G.photobookUsedPhotos.add(G.photobookPages.get(i).getElements().get(j).getPhotoId());
                            }
                        }
                    }

                } else {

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
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads a stored product, copies its service, name, page limits and spine into shared state,
     * builds the page list with covers, then continues the load chain with the service templates.
     */
    public void getProduct() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", String.valueOf(G.productId));

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<MobileProduct> call = apiService.getProduct(map);

        call.enqueue(new Callback<MobileProduct>() {
            @Override
            public void onResponse(Call<MobileProduct> call, Response<MobileProduct> response) {

                if (response.isSuccessful()) {

                    MobileProduct product = response.body();
                    // The service id from the product replaces any earlier one before the request
                    // code and the paper settings are derived from it.
                    G.serviceId = product.getServiceId();
                    // The photobook size's code, as FragmentPhotoBook sets it (35 to 38 give 710,
                    // 708, 709, 711), so the crop does not use a code left from another order.
                    G.requestCode = Arrays.asList(710, 708, 709, 711).indexOf(G.serviceId) + 35;
                    // Paper type and size both follow the service id just set.
                    G.setPaperType(Integer.parseInt(G.getServiceId()));
                    G.setPaperSize(Integer.parseInt(G.getServiceId()));
                    productName = product.getName();
                    G.minPages = product.getMinPage();
                    G.maxPages = product.getMaxPage();
                    // Fields are copied into the existing spine object instead of replacing it.
                    spine.setText(product.getSpine().getText());
                    spine.setFontColor(product.getSpine().getFontColor());
                    spine.setMaxLenght(product.getSpine().getMaxLenght());

                    // The list is rebuilt as placeholder front cover, the product's pages,
                    // placeholder back cover; both covers get page id -1.
                    G.photobookPages.clear();

                    MobileProductPage pageFront = new MobileProductPage();
                    pageFront.setThumbnailUrl("");
                    pageFront.setPageId(-1);
                    pageFront.setProductId(Integer.valueOf(G.getServiceId()));

                    MobileProductPage pageBack = new MobileProductPage();
                    pageBack.setThumbnailUrl("");
                    pageBack.setPageId(-1);
                    pageBack.setProductId(Integer.valueOf(G.getServiceId()));

                    G.photobookPages.add(pageFront);
                    G.photobookPages.addAll(product.getMobileProductPages());
                    G.photobookPages.add(pageBack);

                    // The adapter is built first, then the spine and limits go to the draft, and
                    // only then are the templates fetched, which do not start the loading
                    // animation.
                    setupAdapter();
                    saveDraftSpine();

                    action = "getServiceTemplates";
                    new PhotobookLoadTask().execute();

                } else {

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
            public void onFailure(Call<MobileProduct> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a new photobook from the service's template: the page limits, spine and pages come
     * from the template, and the page list is rebuilt with the same cover placeholders as
     * getProduct.
     */
    public void getProductTemplate() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", G.getServiceId());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<ProductTemplate> call = apiService.getProductTemplate(map);

        call.enqueue(new Callback<ProductTemplate>() {
            @Override
            public void onResponse(Call<ProductTemplate> call, Response<ProductTemplate> response) {

                if (response.isSuccessful()) {

                    ProductTemplate template = response.body();
                    G.minPages = template.getMinPage();
                    G.maxPages = template.getMaxPage();
                    spine.setText(template.getSpine().getText());
                    spine.setFontColor(template.getSpine().getFontColor());
                    spine.setMaxLenght(template.getSpine().getMaxLenght());

                    G.photobookPages.clear();

                    MobileProductPage pageFront = new MobileProductPage();
                    pageFront.setThumbnailUrl("");
                    pageFront.setPageId(-1);
                    pageFront.setProductId(Integer.valueOf(G.getServiceId()));

                    MobileProductPage pageBack = new MobileProductPage();
                    pageBack.setThumbnailUrl("");
                    pageBack.setPageId(-1);
                    pageBack.setProductId(Integer.valueOf(G.getServiceId()));

                    G.photobookPages.add(pageFront);
                    G.photobookPages.addAll(template.getMobileProductPages());
                    G.photobookPages.add(pageBack);

                    setupAdapter();
                    saveDraftSpine();

                    action = "getServiceTemplates";
                    new PhotobookLoadTask().execute();

                } else {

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
            public void onFailure(Call<ProductTemplate> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the templates of the current service into G.serviceTemplates and then starts the photo
     * load.
     */
    public void getServiceTemplates() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", G.getServiceId());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<MobileTemplate>> call = apiService.serviceTemplates(map);

        call.enqueue(new Callback<ArrayList<MobileTemplate>>() {
            @Override
            public void onResponse(Call<ArrayList<MobileTemplate>> call, Response<ArrayList<MobileTemplate>> response) {

                if (response.isSuccessful()) {

                    ArrayList<MobileTemplate> templates = response.body();
                    // An empty answer keeps any templates loaded before.
                    if (templates.size() > 0) {
                        G.serviceTemplates.clear();
                        G.serviceTemplates.addAll(response.body());
                    }

                    // The photo load follows only a successful answer; any failure ends the chain
                    // here.
                    action = "getMobileProductPhotos";
                    new PhotobookLoadTask().execute();

                } else {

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
            public void onFailure(Call<ArrayList<MobileTemplate>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                try {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the return from the page removal screen, started in onCreate with this request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The action bar is refreshed on every result, whatever its code.
        CustomActionBar.notifyActionBar();

        // Only an OK result with this request code counts as a removal; any other result leaves
        // the list view as it was.
        if (resultCode == RESULT_OK && requestCode == 6767) { // delete page

            isPhotobookChanged = true;

            Toast.makeText(G.context, R.string.activity_photobook_page_success_remove, Toast.LENGTH_SHORT).show();

            // Detach and reattach to rebind every item, then scroll to the end of the list.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            recyclerView.scrollToPosition(G.photobookPages.size() - 1);

            // The basket button is made visible again after a removal.
            addToBasketButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With unsaved changes back asks first; otherwise it behaves as usual.
     */
    @Override
    public void onBackPressed() {

        if (isPhotobookChanged) {
            dialogAlertBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the product id, then starts one of three loads: a stored product, a draft from shared
     * preferences, or a new photobook from the service template; it also wires the save and basket
     * buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobook_pages);
        CustomActionBar.notifyActionBar();
        // The removal screen gets the page limits, and its result comes back in onActivityResult.
        CustomActionBar.setProductPageRemoveListener(new CustomActionBar.ProductPageRemoveButtonClickListener() {
            @Override
            public void onProductPageRemoveButtonClickListener() {

                Intent intent = new Intent(G.currentActivity, ActivityPhotobookPagesRemoveMode.class);
                intent.putExtra("MIN_PAGES", G.minPages);
                intent.putExtra("MAX_PAGES", G.maxPages);
                startActivityForResult(intent, 6767);
            }
        });

        // get controls references
        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addToBasketButton = (Button) findViewById(R.id.btnAddToBasket);
        saveProductButton = (Button) findViewById(R.id.btnSaveProduct);

        // apply font to the view
        G.overrideFonts(G.context, holderLayout, "iran_sans");
        // Reset first, so an id left from an earlier photobook is not used when no PRODUCT_ID
        // extra is given.
        G.productId = 0;

        // get Extras from previous activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("PRODUCT_ID")) {
                G.productId = extras.getInt("PRODUCT_ID");
            }
        }

        // get photobooks from webservice, shared preferences or create a new photobook with the default service template
        if (G.productId != 0) {

            // A stored product is loaded from the server; a draft is not offered in this case.
            action = "getProduct";
            new PhotobookLoadTask().execute();

        } else {

            // offer to restore an unfinished photobook saved in shared preferences
            if (G.preferences.contains("photobook_pages")) {

                // The templates are fetched while the restore dialog is open, so they are ready
                // whichever answer is given.
                action = "getServiceTemplates";
                new PhotobookLoadTask().execute();

                // Yes replaces the shared lists with the draft copies, restores the spine and page
                // limits, and builds the adapter.
                restoreDialog = new DialogWarning(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isPhotobookChanged = true;

                        Type type = new TypeToken<ArrayList<MobileProductPage>>() {
                        }.getType();
                        // The shared lists are replaced with new objects from JSON, and
                        // setupAdapter runs only after that, so the adapter is built over the
                        // restored list.
                        G.photobookPages = new Gson().fromJson(G.preferences.getString("photobook_pages", ""), type);

                        if (G.preferences.contains("photobook_photos")) {

                            type = new TypeToken<ArrayList<Photo>>() {
                            }.getType();
                            G.photobookPhotos = new Gson().fromJson(G.preferences.getString("photobook_photos", ""), type);
                        }

                        if (G.preferences.contains("photobook_used_photos")) {

                            type = new TypeToken<ArrayList<Integer>>() {
                            }.getType();
                            G.photobookUsedPhotos = new Gson().fromJson(G.preferences.getString("photobook_used_photos", ""), type);
                        }

                        spine = new Gson().fromJson(G.preferences.getString("photobook_spine", ""), Spine.class);
                        // Limits missing from the draft read as 0.
                        G.minPages = G.preferences.getInt("photobook_min_pages", 0);
                        G.maxPages = G.preferences.getInt("photobook_max_pages", 0);

                        setupAdapter();
                        restoreDialog.cancelDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // No drops the draft and the shared lists and starts a new photobook from
                        // the template.
                        G.preferences.edit().remove("photobook_pages").apply();
                        G.preferences.edit().remove("photobook_photos").apply();
                        G.preferences.edit().remove("photobook_used_photos").apply();
                        G.photobookPages.clear();
                        G.photobookPhotos.clear();
                        G.photobookUsedPhotos.clear();

                        action = "getProductTemplate";
                        new PhotobookLoadTask().execute();

                        restoreDialog.cancelDialog();
                    }
                });

                restoreDialog.setCanceledOnTouchOutside(false);
                restoreDialog.setWarningText(G.context.getString(R.string.activity_photobook_page_details_error_incomplete_photobook));
                restoreDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                restoreDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                restoreDialog.show();

            } else {

                // Without a draft the photobook starts from the service template.
                action = "getProductTemplate";
                new PhotobookLoadTask().execute();
            }
        }

        // Add or Save Product Button Click Listener
        View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (((Button) view).getId()) {

                    case R.id.btnAddToBasket:

                        // Sending to the basket turns off the save branch in uploadProduct, so the
                        // returned ids become basket rows.
                        saving = false;

                        // Nothing is added while the template loads. A photobook already posted
                        // whose basket call failed sends only its rows again.
                        if (G.photobookPages.isEmpty()) break;
                        if (!orderRows.isEmpty()) {
                            action = "addRow";
                            new PhotobookLoadTask().execute();
                            break;
                        }

                        // Both covers are marked edited so that only content pages can count as
                        // empty.
                        G.photobookPages.get(0).setUserEdited(true);
                        G.photobookPages.get(G.photobookPages.size() - 1).setUserEdited(true);

                        // Without a name the dialog asks for one and starts the post itself.
                        if (productName.equals("")) {
                            showProductNameDialog();
                        } else {

                            int emptyPageCount = 0;
                            for (int i = 0; i < G.photobookPages.size(); i++) {
                                if (!G.photobookPages.get(i).isUserEdited()) {
                                    emptyPageCount += 1;
                                    // Only the first unedited index is stored, and that is where
                                    // the list scrolls.
                                    if (firstEmptyPosition == 0) {
                                        firstEmptyPosition = i;
                                    }
                                }
                            }

                            if (emptyPageCount > 0) {
                                Toast.makeText(G.context, R.string.activity_photobook_page_error_emptyPage, Toast.LENGTH_LONG).show();
                                // The post does not start; the user is shown the first unedited
                                // page instead.
                                recyclerView.smoothScrollToPosition(firstEmptyPosition);
                            } else {
                                action = "postProduct";
                                new PhotobookLoadTask().execute();
                            }
                        }

                        break;

                    case R.id.btnSaveProduct:

                        // Saving needs only a name; unedited pages do not block it.
                        saving = true;

                        if (productName.equals("")) {
                            showProductNameDialog();
                        } else {
                            action = "postProduct";
                            new PhotobookLoadTask().execute();
                        }

                        break;
                }
            }
        };

        addToBasketButton.setOnClickListener(buttonOnClickListener);
        saveProductButton.setOnClickListener(buttonOnClickListener);
    }

    /**
     * Coming back from the page details screen redraws the list, since pages can change while this
     * screen is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }

        // The action bar back button follows the same rule as onBackPressed: it asks first when
        // there are changes, and otherwise closes the screen.
        CustomActionBar.setBackButtonClickListener(new CustomActionBar.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {

                if (isPhotobookChanged) {
                    dialogAlertBack();
                } else {
                    G.currentActivity.finish();
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drag starts from the interface go to the ItemTouchHelper created in setupAdapter, so
        // this needs setupAdapter to have run.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Shows the loading image and runs its animation until stopLoadingAnimation hides it.
     */
    public void startLoadingAnimation() {
        loadingImage.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.loading_anim));
        loadingImage.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * Runs the step named by action: doInBackground only posts a runnable to the UI thread, and
     * each step's method makes its own asynchronous Retrofit call.
     */
    public class PhotobookLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

            // Template and photo loads run after a page list is already on screen, so they start
            // no loading animation.
            if (!(action.equals("getServiceTemplates") || action.equals("getMobileProductPhotos"))) {
                startLoadingAnimation();
            }

        }

        @Override
        public Void doInBackground(Void... v) {

            // action is read when the posted runnable runs, not when the task is started, so the
            // step that runs is the value action holds at that moment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (action.equals("getProductTemplate")) {

                        getProductTemplate();

                    } else if (action.equals("getProduct")) {

                        getProduct();

                    } else if (action.equals("postProduct")) {

                        // The cover bitmap is requested before the upload starts; in the remote
                        // case it is still loading while the upload runs.
                        loadCoverBitmap(G.photobookPages);
                        uploadProduct();

                    } else if (action.equals("getServiceTemplates")) {

                        getServiceTemplates();

                    } else if (action.equals("getMobileProductPhotos")) {

                        getMobileProductPhotos();

                    } else if (action.equals("addRow")) {

                        addRowToBasket();
                    }
                }
            });

            return (null);
        }

        /**
         * Nothing happens on completion; each step's callback decides what comes next.
         */
        @Override
        public void onPostExecute(Void v) {

        }
    }
}
