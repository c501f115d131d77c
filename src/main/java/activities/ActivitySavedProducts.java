/*
 * Lists the user's saved products from the web service and lets each one be opened, renamed or
 * deleted. onCreate, onResume and the rename callback set the shared action field and start
 * ProductActionTask, which posts to the UI thread and calls getMobileProducts or sendRename. Those
 * methods queue Retrofit calls whose callbacks fill the list, show toasts, or on a 401 send the
 * user back to ActivityMain. The adapter built in showProducts routes item clicks: rename stores
 * the product id and opens a dialog that fills newName, open starts an editor screen chosen by the
 * service id and sets reloadOnResume, and delete calls sendDelete directly. Leaving with back
 * discards the stored photobook state.
 */
package activities;

import adapters.AdapterSavedProduct;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.MobileProduct;
import models.MobileProductDeleteResponse;
import models.MobileProductRenameResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySavedProducts extends ActivityEnhanced {

    public RecyclerView recyclerView;
    public AdapterSavedProduct adapter;

    public FrameLayout layHolder;
    public TextView emptyText;

    /**
     * Name of the request ProductActionTask should run. It is read only when the task's runnable
     * executes on the UI thread, so it must be assigned before execute() is called.
     */
    public String action;

    /**
     * Rename state shared between the dialog and sendRename: productId is set only by an item's
     * rename click and newName only when the dialog is accepted, so a rename uses the id of the
     * last item whose rename was tapped.
     */
    public String newName = "";
    public int productId = 0;

    /**
     * Dialog views, reassigned each time showRenameDialog builds a new dialog.
     */
    public EditText nameEdit;
    public Button btnCancel, btnAccept;

    /**
     * Becomes true once any product is opened and is never reset, so from then on every resume of
     * this screen reloads the list.
     */
    public boolean reloadOnResume = false;

    @Override
    public void onBackPressed() {

        // Drops the photobook pages, photos and used-photos entries from preferences and the
        // matching collections in G before the normal back handling, so that state is not carried
        // past this screen.
        G.preferences.edit().remove("photobook_pages").apply();
        G.preferences.edit().remove("photobook_photos").apply();
        G.preferences.edit().remove("photobook_used_photos").apply();

        G.photobookPages.clear();
        G.photobookPhotos.clear();
        G.photobookUsedPhotos.clear();

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_products);
        CustomActionBar.notifyActionBar();

        layHolder = findViewById(R.id.layHolder);

        recyclerView = findViewById(R.id.recyclerView);

        emptyText = findViewById(R.id.txtEmptyList);

        G.overrideFonts(G.context, layHolder, "iran_sans");

        // The first load goes through the task like every later one. onResume, which runs right
        // after onCreate, does not load a second time because reloadOnResume starts false.
        action = "getMobileProducts";

        new ProductActionTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (reloadOnResume) {
            action = "getMobileProducts";

            new ProductActionTask().execute();
        }
    }

    /**
     * Fetches the saved products, sending the auth id and session id as a map of request values. A
     * successful non-empty list is handed to showProducts, while an empty one only reveals the
     * empty-list text.
     */
    public void getMobileProducts() {

        DialogLoading.showDialog("", 0);

        Map<String, String> map = new HashMap<>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());

        ApiClient.createService(ApiNewWebService.class).getMobileProducts(map).enqueue(new Callback<ArrayList<MobileProduct>>() {
            @Override
            public void onResponse(Call<ArrayList<MobileProduct>> call, Response<ArrayList<MobileProduct>> response) {

                DialogLoading.dialogDismiss();

                // Any other error status only dismisses the loading dialog and shows no message.
                if (response.isSuccessful()) {

                    ArrayList<MobileProduct> mobileProducts = response.body();

                    if (mobileProducts.size() > 0) {

                        showProducts(mobileProducts);

                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }

                } else if (response.code() == 401) {

                    // A 401 shows a token message, reopens ActivityMain on the walkthrough
                    // fragment with CLEAR_TOP, and finishes whatever activity G.currentActivity
                    // points to.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent shopping = new Intent(G.currentActivity, ActivityMain.class);
                    shopping.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    shopping.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    G.currentActivity.startActivity(shopping);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MobileProduct>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                DialogLoading.dialogDismiss();

                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Deletes one product by id, carrying the credentials in the relative URL. The result is
     * reported only by a toast, and the displayed list is not reloaded by this method.
     */
    public final void sendDelete(final int position, final int productId) {

        DialogLoading.showDialog(getString(R.string.activity_saved_products_waiting_for_delete), 0);

        String url = "Product?id=" + productId + "&AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();

        ApiClient.createService(ApiNewWebService.class).deleteProduct(url).enqueue(new Callback<MobileProductDeleteResponse>() {
            @Override
            public void onResponse(Call<MobileProductDeleteResponse> call, Response<MobileProductDeleteResponse> response) {

                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {

                    // Reading the body can throw, for example if it is null. Such exceptions are
                    // printed and no toast is shown.
                    try {

                        if (response.body().isSuccess()) {
                            Toast.makeText(G.context, R.string.activity_saved_products_success_delete, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(G.context, R.string.activity_saved_products_error_delete, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (response.code() == 401) {

                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent shopping = new Intent(G.currentActivity, ActivityMain.class);
                    shopping.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    shopping.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    G.currentActivity.startActivity(shopping);
                    G.currentActivity.finish();
                }

            }

            @Override
            public void onFailure(Call<MobileProductDeleteResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                DialogLoading.dialogDismiss();

                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds and shows the rename dialog from the add-title layout, relabelling its message and
     * accept button. It relies on productId having been set by the rename click before it is
     * called.
     */
    public final void showRenameDialog() {

        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);

        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_product_title);

        ViewGroup viewGroup = dialog.findViewById(R.id.layHolder);
        nameEdit = dialog.findViewById(R.id.edtText);
        btnCancel = dialog.findViewById(R.id.btnCancel);
        btnAccept = dialog.findViewById(R.id.btnAccept);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);

        txtMessage.setText(R.string.dialog_rename_hint);
        btnAccept.setText(R.string.activity_saved_products_rename_btn_accept);

        G.overrideFonts(G.context, viewGroup, "iran_sans_b");

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button button = (Button) view;

                switch (button.getId()) {

                    case R.id.btnCancel: {

                        // Asks the activity window, not the dialog, to keep the soft keyboard
                        // hidden once the dialog closes.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        dialog.dismiss();

                        break;
                    }

                    case R.id.btnAccept: {

                        // The text is taken as typed, including an empty string. The task posts
                        // sendRename to the UI thread, so the request starts after this click
                        // handler has dismissed the dialog.
                        newName = nameEdit.getText().toString();

                        action = "putRename";

                        new ProductActionTask().execute();

                        dialog.dismiss();

                        break;
                    }

                }

            }
        };

        btnCancel.setOnClickListener(onClickListener);
        btnAccept.setOnClickListener(onClickListener);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back only closes the dialog, and returning true consumes the key, so the
                // activity's onBackPressed, which clears photobook data, is not triggered.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Renames productId to newName. On a reported success it reloads the whole list through the
     * task so the new title appears.
     */
    public final void sendRename() {

        DialogLoading.showDialog(getString(R.string.activity_saved_products_waiting_for_rename), 0);

        // The name is percent-encoded so characters such as spaces or & cannot break the query.
        // For example, "Trip & Co" is sent as Trip%20%26%20Co. The id is an int and needs no
        // encoding.
        String url = "product/rename?productId=" + productId + "&newName=" + Uri.encode(newName) + "&AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();

        ApiClient.createService(ApiNewWebService.class).putRename(url).enqueue(new Callback<MobileProductRenameResponse>() {
            @Override
            public void onResponse(Call<MobileProductRenameResponse> call, Response<MobileProductRenameResponse> response) {

                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {

                    try {

                        if (response.body().isSuccess()) {
                            Toast.makeText(G.context, R.string.activity_saved_products_success_rename, Toast.LENGTH_SHORT).show();

                            action = "getMobileProducts";

                            new ProductActionTask().execute();

                        } else {
                            Toast.makeText(G.context, R.string.activity_saved_products_error_rename, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (response.code() == 401) {

                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                    Intent shopping = new Intent(G.currentActivity, ActivityMain.class);
                    shopping.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    shopping.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    G.currentActivity.startActivity(shopping);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<MobileProductRenameResponse> call, Throwable t) {

                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());

                DialogLoading.dialogDismiss();

                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces the adapter with a new one over the given list and wires its three item callbacks
     * back into this activity. It then configures the RecyclerView as a vertical list.
     */
    public final void showProducts(ArrayList<MobileProduct> mobileProducts) {

        try {

            adapter = new AdapterSavedProduct<>(mobileProducts, R.layout.adapter_saved_product, new AdapterSavedProduct.OnItemClickListener() {

                @Override
                public void onRenameClickListener(MobileProduct obj) {
                    productId = obj.getProductId();

                    showRenameDialog();
                }

                @Override
                public void onShowProductClickListener(MobileProduct obj) {

                    // Set before navigating, even for a service id that matches no case below, so
                    // returning to this screen fetches a fresh list.
                    reloadOnResume = true;

                    // The service id picks the target screen and the G.action value set for it.
                    // Ids outside these groups open nothing.
                    switch (obj.getServiceId()) {
                        case 708:
                        case 709:
                        case 710:
                        case 711: {

                            G.action = G.ACTION_PHOTO_BOOK;

                            Intent intent = new Intent(G.currentActivity, ActivityPhotobookPages.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                        case 714:
                        case 715:
                        case 716:
                        case 717:
                        case 718:
                        case 719:
                        case 720:
                        case 721:
                        case 722:
                        case 723:
                        case 726:
                        case 727:
                        case 728:
                        case 729:
                        case 730:
                        case 731:
                        case 732:
                        case 733:
                        case 724:
                        case 725: {

                            G.action = G.ACTION_CHASIS;
                            // This group and the magnet group also empty G.serviceTemplates before
                            // opening the single-page details screen. The frame group does not.
                            G.serviceTemplates.clear();

                            Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductDetails.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                        case 743:
                        case 744:
                        case 745: {

                            G.action = G.ACTION_FRAME;

                            Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductDetails.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                        case 734:
                        case 735:
                        case 736:
                        case 737:
                        case 738:
                        case 739: {

                            G.action = G.ACTION_MAGNET;
                            G.serviceTemplates.clear();

                            Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductDetails.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                        // Two ids share the calendar action: 713 opens the calendar page screen,
                        // while 740 below opens the single-page details screen.
                        case 713: {

                            G.action = G.ACTION_CALENDAR;

                            Intent intent = new Intent(G.currentActivity, ActivityCalendarPages.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                        case 740: {

                            G.action = G.ACTION_CALENDAR;

                            Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductDetails.class);
                            intent.putExtra("PRODUCT_ID", obj.getProductId());
                            G.currentActivity.startActivity(intent);

                            break;
                        }

                    }
                }

                @Override
                public void onDeleteClickListener(int position, MobileProduct obj) {

                    // Delete is sent immediately, without going through ProductActionTask and
                    // without a confirmation.
                    sendDelete(position, obj.getProductId());
                }
            });

            // Each call re-applies the layout manager and animator along with the new adapter.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);

            // Disable loading animation
            DialogLoading.stopLoadingAnimation();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Runs the request named by the current action on the UI thread
    public class ProductActionTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

        }

        /**
         * Only posts work to the UI thread. The network calls made there are queued by Retrofit
         * and finish in their own callbacks, not in this method.
         */
        @Override
        public Void doInBackground(Void... voids) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only getMobileProducts and putRename start a request; any other action value
                    // does nothing.
                    if (action.equals("getMobileProducts"))
                        getMobileProducts();
                    else if (action.equals("putRename"))
                        sendRename();
                    else if (action.equals("putMobileProduct")) {
                    } else if (action.equals("deleteProduct")) {
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {

        }
    }
}
