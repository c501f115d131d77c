/*
 * Drives the list of calendar pages: it loads the pages of a saved product, a fresh template for
 * the service, or a draft kept in preferences, shows them in a two-column grid, and then saves
 * them or sends them to the shopping basket. Each server step runs through PageLoadTask, which
 * reads the shared action field to pick one method. The success callbacks set action to the next
 * step and start a new task, which gives the chains product or template, then service templates,
 * then product photos, and for the basket postProduct, then addToCart. Pages, photos, used photo
 * ids, service templates, the product id and the page limits live in G's static fields, which
 * other screens also read. A 401 reply from any call sends the user to the main screen's
 * walk-through and finishes this screen.
 */
package activities;

import adapters.AdapterCalendarPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import controllers.CustomActionBar;

import dialogs.DialogLoading;
import dialogs.DialogWarning;

import helpers.PandaStudioHelperFile;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.MobileProduct;
import models.MobileProductPage;
import models.MobileTemplate;
import models.OrderRow;
import models.Photo;
import models.ProductTemplate;
import models.ShoppingCartAddRowResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCalendarPages extends ActivityEnhanced {

    /**
     * Set true when a draft is restored or a request-code-6767 result comes back OK, and false
     * after a discard or a successful post. While true, both back paths ask before leaving. Being
     * static, it outlives this activity instance.
     */
    public static boolean isCalendarChanged;

    public LinearLayout layoutHolder;
    public ImageView loadingImage;

    /**
     * Names the next server step for PageLoadTask. It must be set before each execute, and it is
     * read again when the posted runnable runs.
     */
    public String action = "";
    /**
     * True for Save and false for Add to Basket. postProduct's callback reads it to choose between
     * keeping the returned product id and building basket rows.
     */
    public boolean saveRequested = false;

    public RecyclerView recyclerView;
    public AdapterCalendarPage adapter;
    public Button addToBasketButton;
    public Button saveProductButton;

    /**
     * Empty until getProduct loads a name or the title dialog sets one. While it is empty, both
     * buttons open the title dialog instead of posting.
     */
    public String productName = "";
    /**
     * Basket rows built from the ids that postProduct returns. They are kept until addToCart gets
     * status 1, so a later Add to Basket resends them instead of posting the calendar again.
     */
    public ArrayList<OrderRow> orderRows = new ArrayList<>();

    public DialogWarning incompleteDialog;
    public DialogWarning backDialog;
    public DialogWarning emptyPageDialog;

    public EditText titleEdit;
    public Button cancelButton;
    public Button acceptButton;
    public TextView messageText;

    /**
     * Filled by loadThumbnail from the first page after the cover.
     */
    public Bitmap thumbnail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar_pages);

        CustomActionBar.notifyActionBar();

        /* UI Initialize ...*/
        layoutHolder = (LinearLayout) findViewById(R.id.layHolder);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addToBasketButton = (Button) findViewById(R.id.btnAddToBasket);
        saveProductButton = (Button) findViewById(R.id.btnSaveProduct);

        // Applies the font to the whole layout tree under layHolder, so it must run after
        // setContentView.
        G.overrideFonts(G.context, layoutHolder, "iran_sans");

        /* reset product id ...*/
        G.productId = 0;

        // A nonzero PRODUCT_ID extra means an already saved product is edited. Otherwise
        // G.productId stays 0, and postProduct later creates a new product.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PRODUCT_ID")) {
                G.productId = bundle.getInt("PRODUCT_ID");
            }
        }

        /* load calendar elements ...*/
        if (G.productId != 0) {
            // A saved product wins over any draft: getProduct fills the pages and then chains to
            // service templates and photos.
            action = "getProduct";
            new PageLoadTask().execute();
        } else if (G.preferences.contains("calendar_pages")) {
            // With a draft present, the templates and photos load at once, and the pages wait for
            // the user's answer in the dialog below.
            action = "getServiceTemplates";
            new PageLoadTask().execute();

            // Yes restores the draft from the JSON in preferences, with its page limits.
            // calendar_pages is guaranteed by the branch above, while photos and used photos are
            // restored only if stored.
            incompleteDialog = new DialogWarning(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The restored draft is unsaved work, so leaving now asks for confirmation.
                    isCalendarChanged = true;

                    Gson gson;
                    Type type;

                    type = new TypeToken<ArrayList<MobileProductPage>>() {
                    }.getType();
                    gson = new Gson();
                    // The parsed list replaces G.calendarPages, so any earlier adapter still
                    // points at the old list. That is why setupRecycler builds a new adapter
                    // below.
                    G.calendarPages = gson.fromJson(G.preferences.getString("calendar_pages", ""), type);
                    // Missing limit keys fall back to 0 for both minimum and maximum.
                    G.minPages = G.preferences.getInt("calendar_min_pages", 0);
                    G.maxPages = G.preferences.getInt("calendar_max_pages", 0);

                    if (G.preferences.contains("calendar_photos")) {
                        type = new TypeToken<ArrayList<Photo>>() {
                        }.getType();
                        gson = new Gson();
                        G.calendarPhotos = gson.fromJson(G.preferences.getString("calendar_photos", ""), type);
                    }

                    if (G.preferences.contains("calendar_used_photos")) {
                        type = new TypeToken<ArrayList<Integer>>() {
                        }.getType();
                        gson = new Gson();
                        G.calendarUsedPhotos = gson.fromJson(G.preferences.getString("calendar_used_photos", ""), type);
                    }

                    // Must follow the restore so the grid is built over the newly parsed list.
                    setupRecycler();

                    getIncompleteDialog().cancelDialog();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Drops the draft in storage and in memory. service_id is left in place here,
                    // unlike the discard in the back dialog.
                    G.preferences.edit().remove("calendar_pages").apply();
                    G.preferences.edit().remove("calendar_photos").apply();
                    G.preferences.edit().remove("calendar_used_photos").apply();

                    G.calendarPages.clear();
                    G.calendarPhotos.clear();
                    G.calendarUsedPhotos.clear();

                    // Starts over from the server template, which then chains to templates and
                    // photos again.
                    action = "getProductTemplate";
                    new PageLoadTask().execute();

                    getIncompleteDialog().cancelDialog();
                }
            });
            // Touching outside can't close the dialog, so the user must pick one of the two
            // answers before any pages appear.
            incompleteDialog.setCanceledOnTouchOutside(false);
            incompleteDialog.setWarningText(G.context.getString(R.string.activity_calendar_page_details_error_incomplete_photobook));
            incompleteDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
            incompleteDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
            incompleteDialog.show();

        } else {
            action = "getProductTemplate";
            new PageLoadTask().execute();
        }

        // One listener serves both toolbar buttons and branches on the clicked view's id.
        View.OnClickListener toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button button = (Button) view;
                int btnId = button.getId();
                switch (btnId) {
                    case R.id.btnSaveProduct:

                        // Saving posts even with unedited pages. Only the basket path checks for
                        // empty pages.
                        saveRequested = true;

                        // A named calendar posts at once. An unnamed one posts from the title
                        // dialog's accept button.
                        if (productName.equals("")) {
                            showTitleDialog();
                        } else {
                            action = "postProduct";
                            new PageLoadTask().execute();
                        }

                        break;
                    case R.id.btnAddToBasket:

                        // Makes postProduct's callback build basket rows instead of storing a
                        // product id.
                        saveRequested = false;

                        // Nothing is added while the template loads. A calendar already posted
                        // whose basket call failed sends only its rows again.
                        if (G.calendarPages.isEmpty()) break;
                        if (!orderRows.isEmpty()) {
                            action = "addRow";
                            new PageLoadTask().execute();
                            break;
                        }

                        // The cover and the last page are marked edited so they never count as
                        // empty.
                        G.calendarPages.get(0).setUserEdited(true);
                        G.calendarPages.get(G.calendarPages.size() - 1).setUserEdited(true);

                        if (productName.equals("")) {
                            showTitleDialog();
                        } else {

                            // Counts the pages not marked user-edited. For example, with 14 pages
                            // whose cover and last page were marked just above, one untouched
                            // inner page gives counter 1, a toast, and no post.
                            int counter = 0;
                            for (MobileProductPage element : G.calendarPages) {

                                if (!element.isUserEdited()) {
                                    counter++;
                                }
                            }

                            if (counter > 0) {
                                Toast.makeText(G.context, R.string.activity_calendar_page_error_emptyPage, Toast.LENGTH_LONG).show();
                            } else {
                                action = "postProduct";
                                new PageLoadTask().execute();
                            }
                        }

                        break;
                }

            }
        };

        addToBasketButton.setOnClickListener(toolbarClickListener);
        saveProductButton.setOnClickListener(toolbarClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CustomActionBar.notifyActionBar();

        // Only an OK result for request 6767 is handled; any other result changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6767) {

                isCalendarChanged = true;

                Toast.makeText(G.context, R.string.activity_calendar_page_success_remove, Toast.LENGTH_SHORT).show();

                // Refresh RecyclerView
                recyclerView.setAdapter(null);
                // Detaching and reattaching the adapter makes every row bind again. The grid then
                // scrolls to the last page and the basket button is shown. adapter must already
                // exist, that is, setupRecycler must have run.
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                recyclerView.scrollToPosition(G.calendarPages.size() - 1);

                /* add to basket ...*/
                addToBasketButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes go through the confirmation dialog; otherwise the default back handling
        // closes the screen.
        if (isCalendarChanged) {
            dialogAlertBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from G.calendarPages, the list the adapter was built on, each time the
        // screen comes back. The check skips this while no page load has yet built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }

        // The action bar's back button follows the same rule as the device back key, but closes
        // G.currentActivity instead of calling the default handler.
        CustomActionBar.setBackButtonClickListener(new CustomActionBar.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {
                if (isCalendarChanged) {
                    dialogAlertBack();
                } else {
                    G.currentActivity.finish();
                }
            }
        });
    }

    public final void setupRecycler() {

        try {

            // The adapter gets G.calendarPages itself. The load methods clear and refill that same
            // list instead of replacing it, so the adapter sees their changes.
            adapter = new AdapterCalendarPage(G.context, G.calendarPages, new AdapterCalendarPage.OnItemClickListener() {
                @Override
                public void onItemClick(MobileProductPage item, int pos) {

                    Intent calendarIntent = new Intent(G.currentActivity, ActivityCalendarPageDetails.class);
                    // The details screen gets the product id, the tapped position and the page
                    // object. It is opened with startActivity, so onResume, not onActivityResult,
                    // redraws the grid on return.
                    calendarIntent.putExtra("PRODUCT_ID", G.productId);
                    calendarIntent.putExtra("POSITION", pos);
                    calendarIntent.putExtra("PAGE", item);
                    G.currentActivity.startActivity(calendarIntent);

                }
            });
            recyclerView.setHasFixedSize(true);
            // Two columns, vertical, and the last argument true reverses the layout, so the first
            // page is placed at the bottom.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(G.context, 2, GridLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // The grid is ready, so the loading image is hidden here as well as in onPostExecute.
            stopLoadingAnimation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes discards the calendar: it clears the changed flag, the stored service id and draft keys,
     * and the three shared lists, then finishes the screen. No only closes the dialog.
     */
    public void dialogAlertBack() {

        backDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isCalendarChanged = false;

                // Removing the stored draft keeps the next visit to this screen from offering the
                // incomplete-calendar dialog.
                G.preferences.edit().remove("service_id").apply();
                G.preferences.edit().remove("calendar_pages").apply();
                G.preferences.edit().remove("calendar_photos").apply();
                G.preferences.edit().remove("calendar_used_photos").apply();

                G.calendarPages.clear();
                G.calendarPhotos.clear();
                G.calendarUsedPhotos.clear();

                getBackDialog().cancelDialog();
                G.currentActivity.finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getBackDialog().cancelDialog();
            }
        });
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setWarningText(G.context.getString(R.string.activity_calendar_pages_error_back));
        backDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        backDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        backDialog.show();
    }

    private DialogWarning getBackDialog() {
        return backDialog;
    }

    /**
     * Asks about empty pages. Yes posts the calendar anyway with whatever saveRequested currently
     * holds, and No just closes the dialog.
     */
    public void dialogAlertEmptyPage() {

        emptyPageDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                action = "postProduct";
                new PageLoadTask().execute();

                getEmptyPageDialog().cancelDialog();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getEmptyPageDialog().cancelDialog();
            }
        });
        emptyPageDialog.setCanceledOnTouchOutside(false);
        emptyPageDialog.setWarningText(G.context.getString(R.string.activity_calendar_page_error_emptyPage));
        emptyPageDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        emptyPageDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        emptyPageDialog.show();
    }

    private DialogWarning getEmptyPageDialog() {
        return emptyPageDialog;
    }

    // Async Task Class
    public class PageLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each server step is a new PageLoadTask. The template and photo steps run while the grid
         * is already shown, so they start no loading image.
         */
        @Override
        public void onPreExecute() {
            // show progress bar
            if (!action.equals("getServiceTemplates") && !action.equals("getMobileProductPhotos")) {
                startLoadingAnimation();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {

            // The chosen method runs on the UI thread. Each of them only enqueues a Retrofit call,
            // whose callback does the work, so doInBackground returns right after posting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("getProductTemplate")) {
                        getProductTemplate();
                    } else if (action.equals("getProduct")) {
                        getProduct();
                    } else if (action.equals("postProduct")) {
                        runLoadThumbnail(G.calendarPages);
                        runPostProduct();
                    } else if (action.equals("getServiceTemplates")) {
                        getServiceTemplates();
                    } else if (action.equals("getMobileProductPhotos")) {
                        getMobileProductPhotos();
                    } else if (action.equals("addRow")) {
                        runAddToCart();
                    }
                }
            });

            return null;
        }

        /**
         * Runs once doInBackground has returned, which can be before the enqueued call answers.
         */
        @Override
        public void onPostExecute(Void v) {
            // hide progress bar
            stopLoadingAnimation();
        }
    }

    /**
     * Index 1 is the first real page, since index 0 is the cover that the load methods add. The
     * list must hold at least two pages. A thumbnail address containing the remote host string is
     * fetched on a new thread; any other value is read as a local file path. The download path
     * sets thumbnail only when its thread finishes, so the field may still hold its old value when
     * this method returns.
     */
    public final void loadThumbnail(final ArrayList<MobileProductPage> thumbnailPages) {

        /* fill page captures for uploading from local storage... */
        if (thumbnailPages.get(1).getThumbnailUrl().contains("www.photoprint.example")) {

            Thread thumbnailThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String thumbnailUrl = thumbnailPages.get(1).getThumbnailUrl();
                    thumbnail = PandaStudioHelperFile.getBitmapFromUrl(thumbnailUrl);
                }
            });
            thumbnailThread.start();

        } else {

            // The local branch decodes the bitmap on the calling thread before returning.
            Uri thumbnailUri = Uri.fromFile(new File(thumbnailPages.get(1).getThumbnailUrl()));
            thumbnail = PandaStudioHelperFile.getBitmapFromUri(thumbnailUri);
        }
    }

    /**
     * Fetches the template for the current service, using the auth and session ids and the service
     * id as query options. It fills the pages and the page limits, then chains to
     * getServiceTemplates.
     */
    public void getProductTemplate() {

        Map<String, String> options = new HashMap<>();
        options.put("AUTHID", AppConfig.getAuthId());
        options.put("ASPSESSID", AppConfig.getSessionId());
        options.put("id", G.getServiceId());

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        Call<ProductTemplate> productTemplateCall = webService.getProductTemplate(options);

        productTemplateCall.enqueue(new Callback<ProductTemplate>() {

            @Override
            public void onResponse(Call<ProductTemplate> call, Response<ProductTemplate> response) {

                // A successful reply replaces the page list and the page limits. A non-401 error
                // still moves on to service templates, with the pages left as they were.
                if (response.isSuccessful()) {

                    ProductTemplate template = response.body();

                    /* page count ...*/
                    G.minPages = template.getMinPage();
                    G.maxPages = template.getMaxPage();

                    G.calendarPages.clear();

                    /* add cover page ...*/
                    MobileProductPage coverPage = new MobileProductPage();
                    coverPage.setThumbnailUrl("");
                    // The cover has page id -1 and an empty thumbnail, and it is added only on
                    // this device. postProduct removes index 0 before sending, so the cover must
                    // stay first.
                    coverPage.setPageId(-1);
                    coverPage.setProductId(Integer.valueOf(G.getServiceId()));
                    G.calendarPages.add(coverPage);

                    /* add pages ...*/
                    G.calendarPages.addAll(template.getMobileProductPages());

                    /* show elements ...*/
                    runSetupRecycler();

                    // The next step in the load chain: templates, then photos.
                    action = "getServiceTemplates";
                    new PageLoadTask().execute();

                } else {

                    // 401 clears the task stack above the main screen, opens its walk-through
                    // fragment and finishes this screen.
                    if (response.code() == 401) {

                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    } else {

                        action = "getServiceTemplates";
                        new PageLoadTask().execute();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductTemplate> call, Throwable t) {

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                // A network failure stops the chain here: no template or photo step follows.
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads a saved product by G.productId. It builds the pages like getProductTemplate, and also
     * takes the service id, paper settings and name from the reply.
     */
    public void getProduct() {

        Map<String, String> options = new HashMap<>();
        options.put("AUTHID", AppConfig.getAuthId());
        options.put("ASPSESSID", AppConfig.getSessionId());
        options.put("id", String.valueOf(G.productId));

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        Call<MobileProduct> productCall = webService.getProduct(options);

        productCall.enqueue(new Callback<MobileProduct>() {

            @Override
            public void onResponse(Call<MobileProduct> call, Response<MobileProduct> response) {

                if (response.isSuccessful()) {

                    MobileProduct product = response.body();

                    /* set service id ...*/
                    G.serviceId = product.getServiceId();
                    // Both paper settings are derived from the product's service id, which must
                    // parse as an integer or parseInt throws.
                    G.setPaperType(Integer.parseInt(G.getServiceId()));
                    G.setPaperSize(Integer.parseInt(G.getServiceId()));

                    // With a name already set, Save and Add to Basket post without asking for a
                    // title.
                    productName = product.getName();

                    /* page count ...*/
                    G.minPages = product.getMinPage();
                    G.maxPages = product.getMaxPage();

                    G.calendarPages.clear();

                    /* add cover page ...*/
                    MobileProductPage coverPage = new MobileProductPage();
                    coverPage.setThumbnailUrl("");
                    coverPage.setPageId(-1);
                    coverPage.setProductId(Integer.valueOf(G.getServiceId()));
                    G.calendarPages.add(coverPage);

                    /* add pages ...*/
                    G.calendarPages.addAll(product.getMobileProductPages());

                    /* show elements ...*/
                    runSetupRecycler();

                    // The same chain as the template path, now for the product's service.
                    action = "getServiceTemplates";
                    new PageLoadTask().execute();

                } else {

                    if (response.code() == 401) {

                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    } else {

                        action = "getServiceTemplates";
                        new PageLoadTask().execute();
                    }
                }
            }

            @Override
            public void onFailure(Call<MobileProduct> call, Throwable t) {

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the pages, without the cover, as a one-item product list. An existing product id is
     * updated with putProduct; a zero id creates the product with postProduct. The reply is a list
     * of ids, used either as the saved product id or as basket items.
     */
    public final void postProduct() {

        if (saveRequested) {
            // The loading dialog text depends on saveRequested. Every reply path dismisses the
            // dialog, and so does a network failure.
            DialogLoading.showDialog(getString(R.string.activity_calendar_page_message_waiting_for_saveProduct), 0);
        } else {
            DialogLoading.showDialog(getString(R.string.activity_calendar_page_message_waiting_for_postProduct), 0);
        }

        // A copy is made so removing the cover leaves G.calendarPages and the grid untouched.
        ArrayList<MobileProduct> mobileProducts = new ArrayList<>();
        ArrayList<MobileProductPage> productPages = new ArrayList<>();
        MobileProduct mobileProduct = new MobileProduct();

        /* remove cover page ...*/
        productPages.addAll(G.calendarPages);
        // Removes the locally added cover at index 0. Every load path puts it there first.
        productPages.remove(0);

        mobileProduct.setProductId(G.productId);
        mobileProduct.setServiceId(Integer.parseInt(G.getServiceId()));
        mobileProduct.setName(productName);
        mobileProduct.setOwnerid(AppConfig.getUserId());
        mobileProduct.setMinPage(G.minPages);
        mobileProduct.setMaxPage(G.maxPages);
        mobileProduct.setMobileProductPages(productPages);
        mobileProducts.add(mobileProduct);

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        Call<ArrayList<Integer>> productCall;

        // The auth and session ids go in the query string, and the product list goes in the body.
        if (G.productId != 0) {
            productCall = webService.putProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), mobileProducts);
        } else {
            productCall = webService.postProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), mobileProducts);
        }

        productCall.enqueue(new Callback<ArrayList<Integer>>() {

            @Override
            public void onResponse(Call<ArrayList<Integer>> call, Response<ArrayList<Integer>> response) {

                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {

                    // A successful post clears the unsaved flag and all draft keys, so leaving no
                    // longer asks and no draft is offered on the next visit.
                    isCalendarChanged = false;

                    /* clear preferences ...*/
                    G.preferences.edit().remove("service_id").apply();
                    G.preferences.edit().remove("calendar_pages").apply();
                    G.preferences.edit().remove("calendar_photos").apply();
                    G.preferences.edit().remove("calendar_used_photos").apply();

                    // For a save, the first returned id becomes G.productId. For example, a reply
                    // of [57] makes the next Save call putProduct for product 57 instead of
                    // creating a new one.
                    if (isSaveRequested()) {

                        /* set product id ...*/
                        G.productId = response.body().get(0);
                        Toast.makeText(G.context, getResources().getString(R.string.product_success_saved), Toast.LENGTH_LONG).show();

                    } else {

                        /* add product to basket ...*/
                        for (int i = 0; i < response.body().size(); i++) {
                            // One row per returned id, each with quantity 1, order row id 0, zero
                            // position and size and an empty thumbnail. A reply of [57, 58] gives
                            // two rows, with item ids 57 and 58.
                            OrderRow orderRow = new OrderRow();
                            orderRow.setOrderRowId(0);
                            orderRow.setServiceId(Integer.parseInt(G.getServiceId()));
                            orderRow.setQtty(1);
                            orderRow.setItemId(response.body().get(i));
                            orderRow.setX(0.0f);
                            orderRow.setY(0.0f);
                            orderRow.setW(0.0f);
                            orderRow.setH(0.0f);
                            orderRow.setThumbnailUrl("");
                            orderRows.add(orderRow);
                        }

                        // The calendar stays until the basket has taken these rows, so a failed
                        // basket call loses nothing and a retry sends the same rows.
                        action = "addRow";
                        new PageLoadTask().execute();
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

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the product's photos into G.calendarPhotos and rebuilds G.calendarUsedPhotos from the
     * pages now in memory. This is the last step of the load chain.
     */
    public void getMobileProductPhotos() {

        Map<String, String> options = new HashMap<>();
        options.put("AUTHID", AppConfig.getAuthId());
        options.put("ASPSESSID", AppConfig.getSessionId());
        options.put("id", String.valueOf(G.productId));

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        Call<ArrayList<Photo>> photosCall = webService.getMobileProductPhotos(options);

        photosCall.enqueue(new Callback<ArrayList<Photo>>() {

            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {

                if (response.isSuccessful()) {

                    // The reply replaces the photo list as a whole, and an empty reply leaves it
                    // empty.
                    G.calendarPhotos.clear();
                    G.calendarPhotos.addAll(response.body());

                    // Rebuilt from scratch so ids from an earlier calendar don't remain.
                    G.calendarUsedPhotos.clear();

                    // Adds the photo id of every element on every page, skipping pages whose
                    // element list is null. Pages with 2 and 1 elements give 3 ids, and the same
                    // photo placed twice is listed twice.
                    for (int i = 0; i < G.calendarPages.size(); i++) {
                        if (G.calendarPages.get(i).getElements() != null) {
                            for (int j = 0; j < G.calendarPages.get(i).getElements().size(); j++) {
                                G.calendarUsedPhotos.add(G.calendarPages.get(i).getElements().get(j).getPhotoId());
                            }
                        }
                    }
                } else {

                    // Apart from 401, an error reply leaves both photo lists unchanged and shows
                    // nothing.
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

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the service's templates into G.serviceTemplates, then chains to
     * getMobileProductPhotos.
     */
    public void getServiceTemplates() {

        Map<String, String> options = new HashMap<>();
        options.put("AUTHID", AppConfig.getAuthId());
        options.put("ASPSESSID", AppConfig.getSessionId());
        options.put("id", G.getServiceId());

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        Call<ArrayList<MobileTemplate>> templateCall = webService.serviceTemplates(options);

        templateCall.enqueue(new Callback<ArrayList<MobileTemplate>>() {

            @Override
            public void onResponse(Call<ArrayList<MobileTemplate>> call, Response<ArrayList<MobileTemplate>> response) {

                if (response.isSuccessful()) {

                    // An empty reply keeps the templates already held instead of clearing them.
                    if (response.body().size() > 0) {

                        G.serviceTemplates.clear();
                        G.serviceTemplates.addAll(response.body());
                    }

                    // The photos load after the templates on every successful reply, including an
                    // empty one.
                    action = "getMobileProductPhotos";
                    new PageLoadTask().execute();

                } else {

                    // Other error codes end the chain without a message.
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

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends orderRows to the basket. Status 1 clears the rows and the calendar and opens the basket
     * fragment. Any other status shows the server's message and keeps the rows.
     */
    public final void addToCart() {

        ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);

        // The auth and session ids go in the query string, and the order rows go in the body.
        Call<ShoppingCartAddRowResponse> addRowCall = webService.addRow("shoppingcart/addRow?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), orderRows);

        addRowCall.enqueue(new Callback<ShoppingCartAddRowResponse>() {

            @Override
            public void onResponse(Call<ShoppingCartAddRowResponse> call, Response<ShoppingCartAddRowResponse> response) {

                if (response.isSuccessful()) {

                    ShoppingCartAddRowResponse addRowResponse = response.body();

                    // An HTTP success can still be refused by the basket: only status 1 counts as
                    // added.
                    if (addRowResponse.getStatus() == 1) {

                        orderRows.clear();

                        // The calendar is in the basket: the page pictures are deleted while
                        // G.calendarPages still names them, then the shared page, photo and
                        // template lists and the page limits are reset.
                        runDeleteThumbnails();
                        G.calendarPages.clear();
                        G.calendarPhotos.clear();
                        G.calendarUsedPhotos.clear();
                        G.serviceTemplates.clear();

                        // The product id and page limits are zeroed so the next calendar starts as
                        // a new product.
                        G.productId = 0;
                        G.minPages = 0;
                        G.maxPages = 0;

                        // Opens the basket fragment on the main screen and closes this one.
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_BASKET");
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();

                    } else {
                        // A refusal shows the server's message, and orderRows stays, so Add to
                        // Basket retries with the same rows.
                        Toast.makeText(G.context, addRowResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Other error codes show nothing and keep orderRows for a retry.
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

                // Log error here since request failed
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                // Dismissing and showing the toast are wrapped so that an exception from them,
                // such as one raised after this screen has gone, is only printed.
                try {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the calendar's name. Accept stores it in productName and posts like the toolbar
     * buttons. Cancel and the back key only close the dialog.
     */
    public final void showTitleDialog() {

        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        // The enter and exit animation is set on the window before the content view.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme; //style id
        dialog.setContentView(R.layout.dialog_add_product_title);

        ViewGroup layoutHolder = (ViewGroup) dialog.findViewById(R.id.layHolder);
        // These views are stored in fields, so each new dialog replaces the ones from the previous
        // dialog.
        titleEdit = (EditText) dialog.findViewById(R.id.edtText);
        cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        acceptButton = (Button) dialog.findViewById(R.id.btnAccept);
        messageText = (TextView) dialog.findViewById(R.id.txtMessage);

        G.overrideFonts(G.context, layoutHolder, "iran_sans_b");

        messageText.setText(R.string.activity_calendar_page_details_dialog_name);

        // The window resizes for the keyboard so the text field and buttons stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener dialogClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Button btn = (Button) v;

                switch (btn.getId()) {
                    case R.id.btnCancel: {

                        // Hides the keyboard of the activity's window, not the dialog's, before
                        // closing.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;
                    }
                    case R.id.btnAccept: {

                        // Whatever is typed is accepted, even empty text. An empty name means the
                        // next button press opens this dialog again.
                        productName = getTitleEdit().getText().toString();

                        // A save posts at once. The basket path checks again for unedited pages,
                        // using the marks the toolbar click set on the cover and the last page.
                        if (isSaveRequested()) {
                            action = "postProduct";
                            new PageLoadTask().execute();
                        } else {

                            // The same empty-page count as the toolbar: any unedited page blocks
                            // the post with a toast.
                            int counter = 0;
                            for (MobileProductPage element : G.calendarPages) {

                                if (!element.isUserEdited()) {
                                    counter++;
                                }
                            }

                            if (counter > 0) {
                                Toast.makeText(G.context, R.string.activity_calendar_page_error_emptyPage, Toast.LENGTH_LONG).show();
                            } else {
                                action = "postProduct";
                                new PageLoadTask().execute();
                            }
                        }

                        // The dialog closes after accept whether or not a post started.
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };

        cancelButton.setOnClickListener(dialogClickListener);
        acceptButton.setOnClickListener(dialogClickListener);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                // The back key closes only the dialog and is consumed, so the screen's back
                // handling doesn't run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removes the page images stored on the device. It must run before G.calendarPages is cleared,
     * since the list holds their paths.
     */
    public final void deleteThumbnails() {

        /* delete captured images of product pages which is saved on storage ...*/
        for (int i = 0; i < G.calendarPages.size(); i++) {

            // Each thumbnail address is taken as a file path. Entries that name no existing file
            // are skipped by the exists check.
            File fdelete = new File(G.calendarPages.get(i).getThumbnailUrl());
            if (fdelete.exists()) {
                // A failed delete is printed and the loop goes on to the next page.
                if (!fdelete.delete()) {
                    System.out.println("file not Deleted :" + G.calendarPages.get(i).getThumbnailUrl());
                }
            }
        }
    }

    /**
     * Shows the loading image with its repeating animation.
     */
    public void startLoadingAnimation() {

        /* set animation when loading is started ...*/
        Animation startAnim = AnimationUtils.loadAnimation(G.context, R.anim.loading_anim);
        loadingImage.startAnimation(startAnim);
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the animation before hiding the view stops it from running while hidden.
     */
    public void stopLoadingAnimation() {

        /* remove animation when loading is finished ...*/
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    private boolean isSaveRequested() {
        return saveRequested;
    }

    private EditText getTitleEdit() {
        return titleEdit;
    }

    private DialogWarning getIncompleteDialog() {
        return incompleteDialog;
    }

    /**
     * Each run wrapper calls its public method directly, with no added behaviour.
     */
    private void runSetupRecycler() {
        setupRecycler();
    }

    private void runPostProduct() {
        postProduct();
    }

    private void runAddToCart() {
        addToCart();
    }

    private void runDeleteThumbnails() {
        deleteThumbnails();
    }

    private void runLoadThumbnail(ArrayList<MobileProductPage> thumbnailPages) {
        loadThumbnail(thumbnailPages);
    }
}
