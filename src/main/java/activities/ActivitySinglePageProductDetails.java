/*
 * Lets the user compose a single-page print product. It loads the product, its related services
 * and the service's templates from the server, then draws the chosen template as a scaled page of
 * background images, photo boxes and text buttons. The user can drag photos into the boxes, crop
 * them, type texts, change template, background colour and service, and then save the page and add
 * it to the cart. Server steps form a chain: a callback sets the static action string and starts a
 * ProductLoadTask, which runs the matching step on the UI thread. The list elements is the shared
 * state that rendering, drag and drop, crop results, text edits and saving all read and write by
 * element id. Photo lists and service templates live in static fields of G, which are cleared
 * after a save or when the user leaves without one.
 */
package activities;

import adapters.AdapterProductBackground;
import adapters.AdapterProductPhoto;
import adapters.AdapterProductTemplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import controllers.CustomActionBar;
import controllers.CustomDragShadowBuilder;
import controllers.CustomElementImage;

import dialogs.DialogLoading;
import dialogs.DialogMessage;
import dialogs.DialogWarning;

import fragments.FragmentCrop;

import handlers.HandlerPrintSize;

import helpers.PandaStudioHelperFile;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import models.Background;
import models.DraggablePhoto;
import models.ImageItem;
import models.MobileElement;
import models.MobileProduct;
import models.MobileProductPage;
import models.MobileTemplate;
import models.OrderRow;
import models.Photo;
import models.ProductTemplate;
import models.RelatedServices;
import models.RelatedServicesResponse;
import models.ShoppingCartAddRowResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one product page. Its fields carry the page state between the load chain, the
 * rendering methods and the listeners that UI events call later, so most methods expect earlier
 * steps to have set them.
 */
public class ActivitySinglePageProductDetails extends ActivityEnhanced {

    public LinearLayout photosLayout;
    public LinearLayout templatesLayout;
    public LinearLayout backgroundsLayout;
    public LinearLayout typeLayout;
    public ImageButton addPhotoButton;
    public ImageButton navPhotosButton;
    public ImageButton navTemplatesButton;
    public ImageButton navBackgroundsButton;
    public TextView navPhotosText;
    public TextView navTemplatesText;
    public TextView navBackgroundsText;
    public TextView priceText;
    public RadioGroup serviceRadioGroup;
    public AVLoadingIndicatorView loadingIndicator;
    public CardView previewCard;
    public RecyclerView backgroundsList;
    public RecyclerView templatesList;
    public RecyclerView photosList;
    public AdapterProductBackground backgroundAdapter;
    public AdapterProductTemplate templateAdapter;
    public AdapterProductPhoto photoAdapter;
    private Photo currentPhoto = new Photo();

    public MobileProduct currentProduct;
    public int helpResId = 0;
    public DialogMessage messageDialog;
    public DialogWarning warningDialog;
    public EditText textInput;
    public TextView textMessage;
    public EditText titleEdit;
    public TextView titleMessage;
    public Button textAcceptButton;
    public Button textCancelButton;
    public Button titleAcceptButton;
    public Button titleCancelButton;
    public FrameLayout pageFrame;
    public FrameLayout layoutHolder;
    /**
     * Id of the product being edited, taken from the PRODUCT_ID extra; 0 means a new product. This
     * choice decides whether getProduct runs first and whether the back dialog saves with a put or
     * a post.
     */
    public int productId = 0;
    /**
     * Width in pixels of the preview card, read once in renderPage while it is still 0 and reused
     * afterwards, so later renders keep the first measured width.
     */
    public int canvasWidth;
    /**
     * Page size in millimetres of the selected template, overwritten in renderPage; the to-view
     * converters divide by it to map millimetres onto the drawn frame.
     */
    public float pageWidth = 107;
    public float pageHeight = 107;
    /**
     * Pixel size of the drawn page frame, computed in renderPage from canvasWidth and the page
     * aspect ratio; the element converters scale by these.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;
    /**
     * Template whose layout is drawn; its id is compared as a string with selectedTemplateId when
     * a template list is built or clicked.
     */
    public MobileTemplate selectedTemplate = new MobileTemplate();
    public Background selectedBackground = new Background();
    /**
     * Saved page, either from the PAGE extra or from the first page of the loaded product; its
     * elements are copied onto the template elements when hasSavedPage is set.
     */
    public MobileProductPage productPage = new MobileProductPage();
    public ArrayList<MobileTemplate> templateList = new ArrayList<>();
    /**
     * Elements of the page being edited. The code reads them with elements.get(elementId), so each
     * element's id must equal its position in this list.
     */
    public ArrayList<MobileElement> elements = new ArrayList<>();
    public ArrayList<Background> backgroundList = new ArrayList<>();
    /**
     * Crop request reused by the photo box click handler; its values are filled from the clicked
     * photo before the crop fragment opens.
     */
    public ImageItem cropImage = new ImageItem(G.currentActivity);

    /**
     * Set by any user change and cleared after loading; while true, leaving the screen asks
     * whether to save first.
     */
    public boolean hasEdits = false;
    /**
     * When true, choosing another template asks for confirmation and clears the placed photos
     * instead of switching at once.
     */
    public boolean needsReload = false;
    public int selectedTemplateId = 0;
    /**
     * When true, renderPage keeps the current elements and the saved background colour; when false
     * it takes the elements of selectedTemplate.
     */
    public boolean hasSavedPage = false;
    /**
     * Chooses putProduct over postProduct in submitProduct.
     */
    public boolean isUpdate = false;
    /**
     * After a successful submit, true adds the returned items to the cart; the back dialog sets it
     * false so saving from there only closes the screen.
     */
    public boolean newProduct = true;

    /**
     * Service whose templates and related services are fetched; replaced from the loaded product,
     * the global template or the service radio group.
     */
    public int serviceId = G.serviceId;
    /**
     * Title of the first related service, used as the suggested product name in the title dialog.
     */
    public String defaultName = "";
    public String productName = "";
    /**
     * Cart rows built from the ids returned by submitProduct and sent by addRowToCart; cleared
     * only when the cart call reports status 1.
     */
    public ArrayList<OrderRow> rows = new ArrayList<>();
    /**
     * Copies of G.serviceTemplates made with cloneTemplate, so selection and background changes
     * are made on the copies and not on the objects in G.serviceTemplates.
     */
    public ArrayList<MobileTemplate> templateCopies;

    /**
     * Step name read by ProductLoadTask; it is static, so it must be set right before each execute
     * and is shared by every instance of this screen.
     */
    public static String action = "";

    //region Loading
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page_product_details);

        CustomActionBar.notifyActionBar();

        // The accept button checks the elements before saving. Any photo box that has a photo but
        // no crop blocks saving with a message. Otherwise empty photo boxes or empty texts only
        // ask for confirmation, and a full page goes straight to the title dialog.
        CustomActionBar.setProductPageAcceptListener(new CustomActionBar.ProductPageAcceptButtonClickListener() {
            @Override
            public void onProductPageAcceptButtonClickListener() {
                // Counters over elements: type PB with photo id 0 is an empty photo box, type TX
                // with empty text is an empty text, and any element with a photo that is not
                // marked cropped counts as an uncropped one.
                int emptyPhotos = 0;
                int emptyTexts = 0;
                int emptyCrops = 0;
                for (MobileElement element : elements) {
                    if (element.getType().equals("PB") && element.getPhotoId() == 0) {
                        emptyPhotos++;
                    }
                    if (element.getType().equals("TX") && element.getText().equals("")) {
                        emptyTexts++;
                    }
                    if (!element.isCropped() && element.getPhotoId() != 0) {
                        emptyCrops++;
                    }
                }

                // Missing crops are checked before empty boxes, so a page with both only shows the
                // crop message. For example, two photo boxes, one filled but uncropped and one
                // empty, give emptyCrops 1 and stop here.
                if (emptyCrops != 0) {
                    Toast.makeText(G.context, getString(R.string.activity_single_page_product_details_error_crop), Toast.LENGTH_SHORT).show();
                } else {
                    if (emptyPhotos == 0 && emptyTexts == 0) {
                        showTitleDialog();
                    } else {
                        // The first listener continues to the title dialog despite the empty
                        // parts; the second only closes the warning and leaves the page as it is.
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTitleDialog();
                                warningDialog.cancelDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                            }
                        });
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(
                                G.context.getString(R.string.activity_single_page_product_details_error_empty_text));
                        warningDialog.setBtnOkText(
                                G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(
                                G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    }
                }
            }
        });

        // The action bar back button behaves like onBackPressed: with unsaved edits it offers to
        // save, otherwise it closes the screen.
        CustomActionBar.setBackButtonClickListener(new CustomActionBar.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {
                if (hasEdits) {
                    dialogAlertBack();
                } else {
                    G.currentActivity.finish();
                }
            }
        });

        CustomActionBar.setHelpButtonClickListener(new CustomActionBar.HelpButtonClickListener() {
            @Override
            public void onHelpButtonClickListener() {
                showHelpDialog();
            }
        });

        //Bind Controls to Variables
        layoutHolder = findViewById(R.id.layHolder);
        loadingIndicator = findViewById(R.id.loadingTemplate);
        previewCard = findViewById(R.id.cardLayoutPreview);
        backgroundsList = findViewById(R.id.recyclerViewBackgrounds);
        templatesList = findViewById(R.id.recyclerViewTemplates);
        photosList = findViewById(R.id.recyclerViewPhotos);
        photosLayout = findViewById(R.id.layPhotos);
        templatesLayout = findViewById(R.id.layTemplates);
        backgroundsLayout = findViewById(R.id.layBackgrounds);
        addPhotoButton = findViewById(R.id.imgAddNewPhoto);
        navPhotosButton = findViewById(R.id.imgNavPhotos);
        navTemplatesButton = findViewById(R.id.imgNavTemplates);
        navBackgroundsButton = findViewById(R.id.imgNavBackgrounds);
        navPhotosText = findViewById(R.id.txtNavPhotos);
        navTemplatesText = findViewById(R.id.txtNavTemplates);
        navBackgroundsText = findViewById(R.id.txtNavBackgrounds);
        priceText = findViewById(R.id.txtPrice);
        typeLayout = findViewById(R.id.layType);
        serviceRadioGroup = findViewById(R.id.radioGroup);

        G.overrideFonts(G.context, layoutHolder, "iran_sans");

        // Working copies are taken before any branch below, so a new product with templates
        // already in G can be drawn without a server call.
        templateCopies = new ArrayList<>(G.serviceTemplates.size());
        for (MobileTemplate template : G.serviceTemplates) {
            templateCopies.add(template.cloneTemplate(template));
        }

        // Starts on the photos tab and empties the lists, because the lists are appended to by the
        // loading code that follows; the spinner runs until renderPage hides it.
        setNav(0);
        elements.clear();
        templateList.clear();
        backgroundList.clear();
        loadingIndicator.show();

        // Extras set the starting state: PRODUCT_ID for an existing product, TEMPLATE_ID for the
        // preselected template, and PAGE for a page saved earlier.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PRODUCT_ID")) {
                productId = bundle.getInt("PRODUCT_ID");
            }

            // Only the presence of POSITION matters here; its value is read but not used, and the
            // service id is taken from the global product template instead.
            if (bundle.containsKey("POSITION")) {
                bundle.getInt("POSITION");
                serviceId = G.singlePageProductsTemplate.getServiceId();
            }

            if (bundle.containsKey("TEMPLATE_ID")) {
                selectedTemplateId = bundle.getInt("TEMPLATE_ID");
            }

            // A saved page with a template id switches to restore mode: its template is
            // preselected and its background colour is used for the frame and the background list.
            if (bundle.containsKey("PAGE")) {
                productPage = (MobileProductPage) bundle.getSerializable("PAGE");
                selectedBackground.setColor(productPage.getBackgroundColor());

                if (productPage.getTemplateId() != 0) {
                    hasSavedPage = true;
                    needsReload = true;
                    selectedTemplateId = productPage.getTemplateId();
                }
            }
        }

        // The type row with the service radio buttons is shown only for the chassis action.
        if (G.action == G.ACTION_CHASIS) {
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeLayout.setVisibility(View.GONE);
        }

        // A new product whose templates are already loaded is built here. Otherwise the server
        // chain starts: getProduct (always for a saved product) or getRelatedServices, then
        // getServiceTemplates.
        if (templateCopies.size() > 0 && productId == 0) {

            // Every copy is cleared and added to the list, then the one whose id string equals
            // selectedTemplateId is marked. With selectedTemplateId 12, the template with id "12"
            // becomes selectedTemplate.
            for (MobileTemplate template : templateCopies) {
                template.setSelected(false);
                templateList.add(template);

                if (template.getTemplateId().equals(String.valueOf(selectedTemplateId))) {
                    selectedTemplate = template;
                    selectedTemplate.setSelected(true);
                }

                // For a restored page the matching template also takes the saved background
                // colour, so the template list and later background clicks start from the saved
                // colour.
                if (hasSavedPage && template.getTemplateId().equals(String.valueOf(selectedTemplateId))) {
                    selectedTemplate = template;
                    selectedTemplate.setSelected(true);
                    selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                }
            }

            // The adapter is built after the loop, so it sees the final selection flags.
            setupTemplateList();

            // Elements are cloned with cloneElement, so edits to the page go to the clones and not
            // to the elements of the template copy.
            for (MobileElement element : selectedTemplate.getElements()) {
                elements.add(element.cloneElement(element));
            }

            // Saved values are copied position by position, and only where the element ids at the
            // same position match. For example, if saved element 2 has id 2, its crop box, photo,
            // text, font and rotation replace those of template element 2.
            if (hasSavedPage) {
                isUpdate = true;
                for (int i = 0; i < productPage.getElements().size(); i++) {
                    if (elements.get(i).getElementId() == ((MobileElement) productPage.getElements().get(i)).getElementId()) {
                        elements.get(i).setProductId(((MobileElement) productPage.getElements().get(i)).getProductId());
                        elements.get(i).setPageId(((MobileElement) productPage.getElements().get(i)).getPageId());
                        elements.get(i).setX(((MobileElement) productPage.getElements().get(i)).getX());
                        elements.get(i).setY(((MobileElement) productPage.getElements().get(i)).getY());
                        elements.get(i).setW(((MobileElement) productPage.getElements().get(i)).getW());
                        elements.get(i).setH(((MobileElement) productPage.getElements().get(i)).getH());
                        elements.get(i).setPhotoId(((MobileElement) productPage.getElements().get(i)).getPhotoId());
                        elements.get(i).setText(((MobileElement) productPage.getElements().get(i)).getText());
                        elements.get(i).setFontSize(((MobileElement) productPage.getElements().get(i)).getFontSize());
                        elements.get(i).setFontColor(((MobileElement) productPage.getElements().get(i)).getFontColor());
                        elements.get(i).setRotate(((MobileElement) productPage.getElements().get(i)).getRotate());
                    }
                }
            }

            // An existing product with no photos in G fetches its photos first; that step builds
            // the photo list itself and draws the page again when they arrive.
            if (productId != 0 && G.singlePageProductsPhotos.size() == 0) {
                action = "getMobileProductPhotos";
                new ProductLoadTask().execute();
            } else {
                setupPhotoList();
            }

            // Drawing is delayed half a second so the preview card has been laid out and getWidth
            // returns its size when renderPage reads canvasWidth. The related services come from
            // the global template, and hasEdits is reset because setting the default radio button
            // marks an edit.
            G.HANDLER.postDelayed(new Runnable() {
                public void run() {
                    renderPage();
                    setRelatedServices(G.singlePageProductsTemplate.getRelatedServices());
                    hasEdits = false;
                }
            }, 500);
        } else {
            // A saved product clears any photos left in G before loading, so
            // getMobileProductPhotos later fetches this product's photos.
            if (productId != 0) {
                G.singlePageProductsPhotos.clear();
                action = "getProduct";
                new ProductLoadTask().execute();
            } else {
                action = "getRelatedServices";
                new ProductLoadTask().execute();
            }
        }

        // Runs after the extras, so the colour from a saved page is already in selectedBackground
        // and its entry is marked selected.
        setupBackgroundList();

        // One listener serves the three tab buttons and the add-photo button, telling them apart
        // by view id.
        View.OnClickListener navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((ImageButton) v).getId()) {
                    case R.id.imgNavPhotos:
                        setNav(0);
                        break;
                    case R.id.imgNavTemplates:
                        setNav(1);
                        break;
                    case R.id.imgNavBackgrounds:
                        setNav(2);
                        break;
                    case R.id.imgAddNewPhoto:
                        // Allows choosing up to 99 photos; the result with request code 7777 is
                        // merged into the photo list in onActivityResult without placing any
                        // photo.
                        G.maxSelectImageSize = 99;
                        Intent i = new Intent(G.currentActivity, ActivityOrder.class);
                        startActivityForResult(i, 7777);
                        break;

                }

            }
        };

        navPhotosButton.setOnClickListener(navClickListener);
        navTemplatesButton.setOnClickListener(navClickListener);
        navBackgroundsButton.setOnClickListener(navClickListener);
        addPhotoButton.setOnClickListener(navClickListener);
    }

    /**
     * Dispatches one chain step by the static action field. The work is posted to the UI thread,
     * and the Retrofit calls it starts run asynchronously, so this task returns at once.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... unused) {
            // The step is picked when the posted runnable runs, so a later change to action before
            // that point would change which step runs.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (action.equals("getMobileProductPhotos")) {
                        getMobileProductPhotos();
                    } else if (action.equals("getProduct")) {
                        getProduct();
                    } else if (action.equals("getRelatedServices")) {
                        getRelatedServices();
                    } else if (action.equals("getServiceTemplates")) {
                        getServiceTemplates();
                    } else if (action.equals("postProduct")) {
                        submitProduct();
                    } else if (action.equals("addRow")) {
                        addRowToCart();
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {

        }
    }
    //endregion

    //region 01 - getMobileProductPhotos()
    public void getMobileProductPhotos() {
        // Authentication and session ids from AppConfig go with every request of this screen as
        // query parameters.
        Map<String, String> qMap = new HashMap<>();
        qMap.put("AUTHID", AppConfig.getAuthId());
        qMap.put("ASPSESSID", AppConfig.getSessionId());
        qMap.put("id", String.valueOf(productId));

        // Fetches the photos of the saved product, replaces the global photo list with them and
        // marks each one as used.
        ApiClient.createService(ApiNewWebService.class).getMobileProductPhotos(qMap).enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
                try {
                    if (response.isSuccessful()) {
                        // The whole list is replaced; used ids are appended without clearing, so
                        // ids already in the used list stay there.
                        G.singlePageProductsPhotos.clear();
                        G.singlePageProductsPhotos.addAll(response.body());

                        for (int i = 0; i < G.singlePageProductsPhotos.size(); i++) {
                            G.singlePageProductsUsedPhotos.add(Integer.valueOf(G.singlePageProductsPhotos.get(i).getId()));
                        }

                        setupPhotoList();
                        // The page may have been drawn before the photos arrived: draw it again.
                        renderPage();
                    } else if (response.code() == 401) {
                        // A 401 response means the session is no longer accepted: after a message,
                        // the main screen opens on its walk-through fragment with CLEAR_TOP and
                        // this screen finishes. The other server steps handle 401 the same way.
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                } catch (Exception ex) {
                    Log.i("Log Tag", "============== " + "getMobileProductPhotos" + " - Exception : " + ex.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //endregion

    //region 02 - getProduct()
    public void getProduct() {
        Map<String, String> qMap = new HashMap<>();
        qMap.put("AUTHID", AppConfig.getAuthId());
        qMap.put("ASPSESSID", AppConfig.getSessionId());
        qMap.put("id", String.valueOf(productId));

        // Loads an existing product, copies it into G.singlePageProductsTemplate, restores its
        // first page and continues with getRelatedServices. A non-401 error also continues the
        // chain, with the page left empty.
        ApiClient.createService(ApiNewWebService.class).getProduct(qMap).enqueue(new Callback<MobileProduct>() {
            @Override
            public void onFailure(Call<MobileProduct> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<MobileProduct> call, Response<MobileProduct> response) {
                if (response.isSuccessful()) {
                    // Serialising the response and parsing it back as a ProductTemplate converts
                    // between the two model classes through their matching JSON field names.
                    String json = new Gson().toJson(response.body());
                    Type listType = new TypeToken<ProductTemplate>() {
                    }.getType();
                    G.singlePageProductsTemplate = new Gson().fromJson(json, listType);

                    currentProduct = response.body();
                    productName = currentProduct.getName();
                    serviceId = currentProduct.getServiceId();
                    // Only the first page is used; the product is expected to have at least one
                    // page. Its template id and background then drive template selection as in
                    // restore mode.
                    productPage = (MobileProductPage) G.singlePageProductsTemplate.getMobileProductPages().get(0);
                    selectedBackground.setColor(productPage.getBackgroundColor());
                    hasSavedPage = true;
                    needsReload = true;
                    isUpdate = true;
                    selectedTemplateId = productPage.getTemplateId();

                    // The next step uses the serviceId just taken from the product.
                    action = "getRelatedServices";
                    new ProductLoadTask().execute();
                } else {
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    } else {
                        action = "getRelatedServices";
                        new ProductLoadTask().execute();
                    }
                }
            }
        });
    }
    //endregion

    //region 03 - getRelatedServices()
    public void getRelatedServices() {
        Map<String, String> qMap = new HashMap<>();
        qMap.put("AUTHID", AppConfig.getAuthId());
        qMap.put("ASPSESSID", AppConfig.getSessionId());
        qMap.put("serviceId", String.valueOf(serviceId));

        // Loads the services related to serviceId for the radio group and the title, then moves on
        // to getServiceTemplates whether or not the status was 1.
        ApiClient.createService(ApiNewWebService.class).getRelatedServices(qMap).enqueue(new Callback<RelatedServicesResponse>() {
            @Override
            public void onFailure(Call<RelatedServicesResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<RelatedServicesResponse> call, Response<RelatedServicesResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        RelatedServicesResponse rServicesResponse = response.body();

                        // Status 1 means the body holds the services; any other status only shows
                        // the server message, and the chain still goes on.
                        if (rServicesResponse.getStatus() == 1) {
                            ArrayList<RelatedServices> services = rServicesResponse.getValue();
                            setRelatedServices(services);
                            hasEdits = false;
                        } else {
                            Toast.makeText(G.context, rServicesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Template loading is started from inside the response, so it always
                        // follows the related services step.
                        action = "getServiceTemplates";
                        new ProductLoadTask().execute();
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
                            new ProductLoadTask().execute();
                        }
                    }
                } catch (Exception ex) {
                    Log.i("Log Tag", "============== " + "getRelatedServices" + " - Exception : " + ex.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //endregion

    //region 04 - getServiceTemplates()
    public void getServiceTemplates() {
        Map<String, String> qMap = new HashMap<>();
        qMap.put("AUTHID", AppConfig.getAuthId());
        qMap.put("ASPSESSID", AppConfig.getSessionId());
        qMap.put("id", String.valueOf(serviceId));

        // Loads the service's templates, rebuilds the template copies and list, rebuilds the
        // elements, then loads photos or the photo list, and draws the page after a delay. An
        // empty template list leaves the screen as it was.
        ApiClient.createService(ApiNewWebService.class).serviceTemplates(qMap).enqueue(new Callback<ArrayList<MobileTemplate>>() {
            @Override
            public void onFailure(Call<ArrayList<MobileTemplate>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ArrayList<MobileTemplate>> call, Response<ArrayList<MobileTemplate>> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().size() > 0) {
                            G.serviceTemplates = response.body();

                            // G.serviceTemplates is replaced by the response, and the copies are
                            // rebuilt from it so they match the new global list.
                            templateCopies.clear();
                            templateCopies = new ArrayList<>(response.body().size());
                            for (MobileTemplate template : G.serviceTemplates) {
                                templateCopies.add(template.cloneTemplate(template));
                            }

                            // Templates are appended to templateList, which onCreate cleared. A
                            // matching id marks the selected template, and in restore mode it also
                            // takes the saved background colour.
                            for (MobileTemplate template : templateCopies) {
                                template.setSelected(false);
                                templateList.add(template);

                                if (template.getTemplateId().equals(String.valueOf(selectedTemplateId))) {
                                    selectedTemplate = template;
                                    selectedTemplate.setSelected(true);
                                }

                                if (hasSavedPage && template.getTemplateId().equals(String.valueOf(selectedTemplateId))) {
                                    selectedTemplate = template;
                                    selectedTemplate.setSelected(true);
                                    selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                                }
                            }

                            setupTemplateList();

                            // Elements are rebuilt from scratch, so nothing from an earlier render
                            // is kept.
                            elements.clear();
                            if (hasSavedPage) {
                                for (MobileElement element : selectedTemplate.getElements()) {
                                    elements.add(element.cloneElement(element));
                                }

                                // Same overlay as in onCreate: the saved values replace those of
                                // the template clone at the same position when the element ids
                                // match.
                                for (int i = 0; i < productPage.getElements().size(); i++) {
                                    if (elements.get(i).getElementId() == ((MobileElement) productPage.getElements().get(i)).getElementId()) {
                                        elements.get(i).setProductId(((MobileElement) productPage.getElements().get(i)).getProductId());
                                        elements.get(i).setPageId(((MobileElement) productPage.getElements().get(i)).getPageId());
                                        elements.get(i).setX(((MobileElement) productPage.getElements().get(i)).getX());
                                        elements.get(i).setY(((MobileElement) productPage.getElements().get(i)).getY());
                                        elements.get(i).setW(((MobileElement) productPage.getElements().get(i)).getW());
                                        elements.get(i).setH(((MobileElement) productPage.getElements().get(i)).getH());
                                        elements.get(i).setPhotoId(((MobileElement) productPage.getElements().get(i)).getPhotoId());
                                        elements.get(i).setText(((MobileElement) productPage.getElements().get(i)).getText());
                                        elements.get(i).setFontSize(((MobileElement) productPage.getElements().get(i)).getFontSize());
                                        elements.get(i).setFontColor(((MobileElement) productPage.getElements().get(i)).getFontColor());
                                        elements.get(i).setRotate(((MobileElement) productPage.getElements().get(i)).getRotate());
                                    }
                                }

                            } else {
                                // Without a saved page the elements are a copy of productPage's
                                // elements, made by a Gson round trip so they are new objects;
                                // renderPage then replaces them with the template elements.
                                String json = new Gson().toJson(productPage.getElements());
                                Type listType = new TypeToken<ArrayList<MobileElement>>() {
                                }.getType();
                                elements = new Gson().fromJson(json, listType);
                            }

                            // Photos are fetched only for an existing product with no photos in G;
                            // otherwise the list is built from what G already holds.
                            if (productId != 0 && G.singlePageProductsPhotos.size() == 0) {
                                action = "getMobileProductPhotos";
                                new ProductLoadTask().execute();
                            } else {
                                setupPhotoList();
                            }

                            // Drawing waits half a second for the same reason as in onCreate:
                            // canvasWidth is read from the card's measured width.
                            G.HANDLER.postDelayed(new Runnable() {
                                public void run() {
                                    renderPage();
                                }
                            }, 500);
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
                } catch (Exception ex) {
                    Log.i("Log Tag", "============== " + "getServiceTemplates" + " - Exception : " + ex.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //endregion

    //region 05 - saveProductPage()
    public final void saveProductPage() {

        // Does nothing until a page has been drawn, since pageFrame is created only by renderPage.
        // Every element is stamped with this product id and the saved page id before the page is
        // stored.
        if (pageFrame != null) {
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).setProductId(productId);
                elements.get(i).setPageId(productPage.getPageId());
            }

            ((MobileProductPage) G.singlePageProductsTemplate.getMobileProductPages().get(0)).setTemplateId(Integer.parseInt(selectedTemplate.getTemplateId()));
            ((MobileProductPage) G.singlePageProductsTemplate.getMobileProductPages().get(0)).setBackgroundColor(selectedBackground.getColor());
            ((MobileProductPage) G.singlePageProductsTemplate.getMobileProductPages().get(0)).setElements(elements);

            action = "postProduct";
            new ProductLoadTask().execute();
        }
    }
    //endregion

    //region 06 - submitProduct()
    public final void submitProduct() {

        // The loading dialog stays up until the put or post call answers.
        DialogLoading.showDialog(getString(R.string.activity_calendar_page_message_waiting_for_postProduct), 0);

        ArrayList<MobileProduct> products = new ArrayList<>();

        // One product is built from the global template plus the chosen name and the owner id from
        // AppConfig, and sent as a one-item list.
        MobileProduct product = new MobileProduct();
        product.setProductId(G.singlePageProductsTemplate.getProductId());
        product.setServiceId(G.singlePageProductsTemplate.getServiceId());
        product.setName(productName);
        product.setOwnerid(AppConfig.getUserId());
        product.setMinPage(G.singlePageProductsTemplate.getMinPage());
        product.setMaxPage(G.singlePageProductsTemplate.getMaxPage());
        product.setMobileProductPages(G.singlePageProductsTemplate.getMobileProductPages());
        products.add(product);

        ApiNewWebService apiNewWebService = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<Integer>> call1;
        // isUpdate chooses between updating the existing product (put) and creating a new one
        // (post); both calls use the same path and the same session query.
        if (isUpdate) {
            call1 = apiNewWebService.putProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), products);
        } else {
            call1 = apiNewWebService.postProduct("Product?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), products);
        }

        call1.enqueue(new Callback<ArrayList<Integer>>() {
            @Override
            public void onFailure(Call<ArrayList<Integer>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ArrayList<Integer>> call, Response<ArrayList<Integer>> response) {
                // The dialog is dismissed before the status check, so it closes on success and on
                // error.
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    // Each returned id becomes one cart row with quantity 1 and a zero crop box.
                    // For example, an answer of [345] gives one row with item id 345 for the
                    // current service.
                    for (int i = 0; i < response.body().size(); i++) {
                        OrderRow row = new OrderRow();
                        row.setOrderRowId(0);
                        row.setServiceId(serviceId);
                        row.setQtty(1);
                        row.setItemId(response.body().get(i));
                        row.setX(0f);
                        row.setY(0f);
                        row.setW(0f);
                        row.setH(0f);
                        row.setThumbnailUrl("");
                        rows.add(row);
                    }

                    // After a successful save the product state kept in G and the stored service
                    // id are reset, so the next product starts empty.
                    G.preferences.edit().remove("service_id").apply();
                    G.singlePageProductsPhotos.clear();
                    G.singlePageProductsUsedPhotos.clear();
                    G.serviceTemplates.clear();
                    G.productId = 0;
                    G.minPages = 0;
                    G.maxPages = 0;

                    // A save from the accept path adds the rows to the cart; a save from the back
                    // dialog only closes the screen.
                    if (newProduct) {
                        action = "addRow";
                        new ProductLoadTask().execute();
                    } else {
                        G.currentActivity.finish();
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
        });
    }
    //endregion

    //region 07 - AddRowToCart()
    public final void addRowToCart() {
        // Sends the rows built by submitProduct to the shopping cart, then opens the basket
        // fragment of the main screen and finishes this one.
        ApiNewWebService apiNewWebService = ApiClient.createService(ApiNewWebService.class);
        Call<ShoppingCartAddRowResponse> call = apiNewWebService.addRow("shoppingcart/addRow?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), rows);

        call.enqueue(new Callback<ShoppingCartAddRowResponse>() {
            @Override
            public void onFailure(Call<ShoppingCartAddRowResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                try {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ShoppingCartAddRowResponse> call, Response<ShoppingCartAddRowResponse> response) {
                if (response.isSuccessful()) {
                    ShoppingCartAddRowResponse rowResponse = response.body();

                    // Only status 1 counts as success; otherwise the server message is shown and
                    // the rows are kept.
                    if (rowResponse.getStatus() == 1) {
                        rows.clear();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_BASKET");
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    } else {
                        Toast.makeText(G.context, rowResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
        });
    }
    //endregion

    //region 08 - dialogAlertBack()
    public void dialogAlertBack() {
        // Asks whether to keep the changes. Yes saves without adding to the cart; no drops the
        // product state in G and closes the screen.
        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.cancelDialog();
                // Switching newProduct off makes submitProduct finish after saving instead of
                // calling addRowToCart.
                newProduct = false;

                // A product that already had an id is updated; a new one is created.
                if (productId != 0) {
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }

                saveProductPage();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without saving resets the same product state in G as a successful save,
                // except the service template list.
                warningDialog.cancelDialog();
                G.preferences.edit().remove("service_id").apply();
                G.singlePageProductsPhotos.clear();
                G.singlePageProductsUsedPhotos.clear();
                G.productId = 0;
                G.minPages = 0;
                G.maxPages = 0;
                G.currentActivity.finish();
            }
        });
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setWarningText(G.context.getString(R.string.activity_single_page_product_details_error_back));
        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        warningDialog.show();
    }
    //endregion

    //region 09 - showTitleDialog()
    public final void showTitleDialog() {
        // Asks for the product name, offering the current product's name or, when that is empty,
        // the first related service title. Accept stores the name and calls saveProductPage, which
        // sends the page.
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_product_title);

        ViewGroup holder = dialog.findViewById(R.id.layHolder);

        titleEdit = dialog.findViewById(R.id.edtText);
        titleCancelButton = dialog.findViewById(R.id.btnCancel);
        titleAcceptButton = dialog.findViewById(R.id.btnAccept);
        titleMessage = dialog.findViewById(R.id.txtMessage);

        G.overrideFonts(G.context, holder, "iran_sans_b");

        // The prompt text depends on the product kind in G.action; any other action leaves the
        // layout's default text.
        if (G.action == G.ACTION_MAGNET) {
            titleMessage.setText(R.string.activity_single_page_product_details_magnet_dialog_name);
        } else if (G.action == G.ACTION_CHASIS) {
            titleMessage.setText(R.string.activity_single_page_product_details_chassis_dialog_name);
        } else if (G.action == G.ACTION_CALENDAR) {
            titleMessage.setText(R.string.activity_single_page_product_details_calendar_dialog_name);
        } else if (G.action == G.ACTION_FRAME) {
            titleMessage.setText(R.string.activity_single_page_product_details_frame_dialog_name);
        }

        titleAcceptButton.setText(R.string.add_to_basket);

        // currentProduct is set only by getProduct, so a new product always starts from
        // defaultName.
        if (currentProduct != null) {
            titleEdit.setText(currentProduct.getName().equals("") ? defaultName : currentProduct.getName());
        } else {
            titleEdit.setText(defaultName);
        }

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnCancel:
                        // Cancel hides the keyboard and closes the dialog; nothing is saved.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;

                    case R.id.btnAccept:
                        // The name is read before saving because submitProduct puts productName
                        // into the product it sends.
                        productName = titleEdit.getText().toString();
                        saveProductPage();
                        dialog.dismiss();
                        break;
                }
            }
        };

        titleCancelButton.setOnClickListener(buttonClickListener);
        titleAcceptButton.setOnClickListener(buttonClickListener);

        // The back key only closes the dialog and is consumed, so it does not reach onBackPressed
        // of the screen.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });
    }
    //endregion

    //region 10 - setupPhotoList()
    public final void setupPhotoList() {
        // Builds the photo strip from G.singlePageProductsPhotos. Tapping a photo does nothing; a
        // long press starts a drag that a photo box accepts.
        photoAdapter = new AdapterProductPhoto(G.context, G.singlePageProductsPhotos, R.layout.adapter_product_photo, new AdapterProductPhoto.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo, int position) {

            }
        }, new AdapterProductPhoto.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Photo photo, int position, ImageView imageView, View view) {

                // The drag carries a DraggablePhoto as JSON text marked as coming from the list;
                // the drop handler in createPhotoElement reads it back with Gson.
                DraggablePhoto dragedPhoto = new DraggablePhoto();
                dragedPhoto.setStartDragFrom("recyclerView");
                dragedPhoto.setPhotoId(photo.getId());

                String json = new Gson().toJson(dragedPhoto);
                ClipData.Item item = new ClipData.Item(json);
                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData dragData = new ClipData("DRAGED_PHOTO_JSON", mimeTypes, item);
                CustomDragShadowBuilder myShadow = new CustomDragShadowBuilder(imageView, imageView.getDrawable(), 1.5, 1.5);
                // startDragAndDrop exists from API 24; older systems use startDrag with the same
                // arguments.
                if (Build.VERSION.SDK_INT >= 24) {
                    view.startDragAndDrop(dragData, myShadow, null, 0);
                } else {
                    view.startDrag(dragData, myShadow, null, 0);
                }
            }
        });

        photosList.setHasFixedSize(true);

        // The strip scrolls horizontally and reverse layout is on, so the first item sits at the
        // end where the layout starts.
        LinearLayoutManager llm = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
        photosList.setLayoutManager(llm);
        photosList.setItemAnimator(new DefaultItemAnimator());
        photosList.setAdapter(photoAdapter);
    }
    //endregion

    //region 11 - setupTemplateList()
    public final void setupTemplateList() {
        // Builds the template strip. Tapping a template other than the current one switches to it,
        // asking first when placed content would be lost.
        templateAdapter = new AdapterProductTemplate(G.context, templateList, R.layout.adapter_product_template, new AdapterProductTemplate.OnItemClickListener() {
            @Override
            public void onItemClick(MobileTemplate template) {
                // Clicking the template that is already selected does nothing.
                if (!template.getTemplateId().equals(String.valueOf(selectedTemplateId))) {
                    // With needsReload set, the switch needs confirmation. Confirming clears every
                    // photo id from the elements, drops those ids from the used list and redraws
                    // from the new template's elements.
                    if (needsReload) {
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedTemplate = template;
                                selectedTemplateId = Integer.valueOf(template.getTemplateId());

                                needsReload = false;
                                // hasSavedPage is cleared so renderPage takes the new template's
                                // elements and colour instead of keeping the saved ones.
                                hasSavedPage = false;

                                for (MobileTemplate t : templateList) {
                                    t.setSelected(false);
                                }

                                selectedTemplate.setSelected(true);

                                // Each id removed from the used list is also set to 0 in the
                                // element, so the boxes show as empty.
                                for (MobileElement e : elements) {
                                    G.singlePageProductsUsedPhotos.remove(Integer.valueOf(e.getPhotoId()));
                                    e.setPhotoId(0);
                                }

                                // Detaching and reattaching the adapter makes the photo list bind
                                // its items again.
                                photosList.setAdapter(null);
                                photosList.setAdapter(photoAdapter);

                                renderPage();
                                warningDialog.cancelDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel keeps selectedTemplateId in step with the template that
                                // is still drawn.
                                selectedTemplateId = Integer.valueOf(selectedTemplate.getTemplateId());
                                warningDialog.cancelDialog();
                            }
                        });
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(G.context.getString(R.string.dialog_warning_change_product_template));
                        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                    } else {
                        // Without placed content the switch is immediate; renderPage draws the new
                        // template.
                        selectedTemplate = template;
                        selectedTemplateId = Integer.valueOf(template.getTemplateId());

                        for (MobileTemplate t : templateList) {
                            t.setSelected(false);
                        }

                        selectedTemplate.setSelected(true);
                        renderPage();
                    }
                }
            }
        });

        templatesList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
        templatesList.setLayoutManager(llm);
        templatesList.setItemAnimator(new DefaultItemAnimator());
        templatesList.setAdapter(templateAdapter);
    }
    //endregion

    //region 12 - setupBackgroundList()
    public final void setupBackgroundList() {

        // The colour list depends on the product kind: calendar and frame have their own resource
        // arrays, and every other kind uses the single-page list.
        String bcs[];

        if (G.action == G.ACTION_CALENDAR) {
            bcs = getApplicationContext().getResources().getStringArray(R.array.calendarPosterBackgroundColors);
        } else if (G.action == G.ACTION_FRAME) {
            bcs = getApplicationContext().getResources().getStringArray(R.array.frameColors);
        } else {
            bcs = getApplicationContext().getResources().getStringArray(R.array.singlePageProductsBackgroundColors);
        }

        for (int i = 0; i < bcs.length; i++) {
            Background b = new Background();
            b.setColor(bcs[i]);

            // The entry equal to the current background colour starts selected; if the list has no
            // such colour, none is marked.
            if (b.getColor().equals(selectedBackground.getColor())) {
                b.setSelected(true);
            }

            backgroundList.add(b);
        }

        backgroundAdapter = new AdapterProductBackground(G.context, backgroundList, R.layout.adapter_product_background, new AdapterProductBackground.OnItemClickListener() {
            @Override
            public void onItemClick(Background item) {

                // Before a page is drawn there is no frame to colour, so the click only shows a
                // message.
                if (pageFrame == null) {
                    Toast.makeText(ActivitySinglePageProductDetails.this, getString(R.string.activity_single_page_product_details_error_empty_template), Toast.LENGTH_SHORT).show();
                } else {
                    selectedBackground = item;

                    hasEdits = true;

                    for (Background b : backgroundList) {
                        b.setSelected(false);
                    }

                    selectedBackground.setSelected(true);
                    // The colour goes into the template copy and the frame, so a later renderPage
                    // without a saved page keeps it.
                    selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                    pageFrame.setBackgroundColor(Color.parseColor(selectedTemplate.getBackgroundColor().trim()));

                    // Text colour for the buttons on the page comes from getTextColor, which
                    // matches lower-case trimmed codes.
                    getButtons(previewCard, getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase()));

                    // Every text element takes the matching text colour, so a saved page keeps
                    // text readable on the new background.
                    for (int i = 0; i < elements.size(); i++) {
                        if (elements.get(i).getType().equals("TX")) {
                            elements.get(i).setFontColor(getTextColor(selectedBackground.getColor()));
                        }
                    }
                }
            }
        });

        backgroundsList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
        backgroundsList.setLayoutManager(llm);
        backgroundsList.setItemAnimator(new DefaultItemAnimator());
        backgroundsList.setAdapter(backgroundAdapter);
    }
    //endregion

    //region 13 - setRelatedServices()
    public final void setRelatedServices(ArrayList<RelatedServices> services) {
        // Fills the service radio group and the title from the related services; the list must
        // have at least one entry, because its first title is used. Checking the button for
        // serviceId runs the change listener, which sets the price text.
        String title = getResources().getString(R.string.actionbar_single_page_product_details_title);
        CustomActionBar.txtTitle.setText(title + " " + services.get(0).getTitle());
        defaultName = services.get(0).getTitle();

        int defaultId = -1;

        for (int i = 0; i < services.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 0, 0, 0);

            RadioButton btn = new RadioButton(G.context);
            // A button's id is its position in the list, so the checked id later doubles as an
            // index into services.
            btn.setId(i);
            btn.setText(services.get(i).getType());
            btn.setTextColor(getResources().getColor(R.color.colorText));
            btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            btn.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            btn.setButtonDrawable(R.drawable.radio_button);
            btn.setPadding(10, 0, 10, 0);

            // Remembers the button whose service is the current one, to check it after the
            // listener is attached.
            if (services.get(btn.getId()).getId() == serviceId) {
                defaultId = btn.getId();
            }

            serviceRadioGroup.addView(btn, params);
        }

        serviceRadioGroup.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        serviceRadioGroup.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        G.overrideFonts(G.context, serviceRadioGroup, "iran_sans");

        // Choosing a service updates serviceId and the global template's service id, marks an edit
        // and shows that service's price.
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.findViewById(checkedId) != null) {

                    hasEdits = true;

                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                    serviceId = services.get(checkedId).getId();
                    G.singlePageProductsTemplate.setServiceId(serviceId);
                    priceText.setText(getResources().getString(R.string.adapter_pre_order_price) + " " + services.get(checkedId).getPrice() + " " + getResources().getString(R.string.toman));
                }
            }
        };

        serviceRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // The default button is checked after the listener is set, so the price text is filled at
        // once.
        RadioButton defaultServiceButton = serviceRadioGroup.findViewById(defaultId);
        defaultServiceButton.setChecked(true);
    }
    //endregion

    //region 14 - renderPage()
    public final void renderPage() {

        // Redraws the page from scratch. Without a saved page the elements become the template's
        // own element objects; with one the current elements are drawn unchanged.
        if (!hasSavedPage) {
            elements.clear();
            elements.addAll(selectedTemplate.getElements());
        }

        // Keeps selectedTemplateId equal to the drawn template, whatever changed the selection.
        selectedTemplateId = Integer.valueOf(selectedTemplate.getTemplateId());

        pageWidth = selectedTemplate.getPageWidth();
        pageHeight = selectedTemplate.getPageHeight();

        // getWidth is 0 before layout; once a non-zero width has been read it is kept for later
        // renders.
        if (canvasWidth == 0) {
            canvasWidth = previewCard.getWidth();
        }

        // Old views are removed, and the new frame becomes the parent that the element views are
        // placed in.
        previewCard.removeAllViews();

        pageFrame = new FrameLayout(G.context);
        previewCard.addView(pageFrame);

        // The longer page side fills the canvas width and the other is scaled to match. For
        // example, a 1000 px canvas and a 200 × 100 mm page give max 200, a frame of 1000 × 500
        // px.
        float max = Math.max(pageWidth, pageHeight);
        viewWidth = (canvasWidth * (pageWidth / max));
        viewHeight = (canvasWidth * (pageHeight / max));

        pageFrame.getLayoutParams().width = Math.round(viewWidth);
        pageFrame.getLayoutParams().height = Math.round(viewHeight);

        // A saved page keeps its stored background colour; a template page uses the template's
        // colour. Both are trimmed because Color.parseColor rejects surrounding spaces.
        if (hasSavedPage) {
            pageFrame.setBackgroundColor(Color.parseColor(productPage.getBackgroundColor().trim()));
        } else {
            pageFrame.setBackgroundColor(Color.parseColor(selectedTemplate.getBackgroundColor().trim()));
        }

        // The card wraps the frame, so it shrinks to the page width for pages taller than wide.
        previewCard.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Element type sets the view: BG is a background image or colour, PB a photo box, TX a
        // text button. Other types are not drawn, and drawing order is list order.
        for (MobileElement element : elements) {
            if (element.getType().equals("BG")) {
                pageFrame.addView(createBackgroundView(element));
            } else if (element.getType().equals("PB")) {
                pageFrame.addView(createPhotoElement(element));
            } else if (element.getType().equals("TX")) {
                pageFrame.addView(createTextButton(element, getString(R.string.activity_single_page_product_details_text_element)));
            }
        }

        // Hides the spinner that onCreate started; a later render finds it already hidden.
        loadingIndicator.hide();
    }
    //endregion

    //region 15 - createTextButton()
    public final Button createTextButton(MobileElement element, String textButtonText) {
        // Builds a tappable text button at the element's position on the page. A saved text is
        // shown in the contrast colour; an empty one shows the placeholder in grey.
        float x = element.getPx();
        float y = element.getPy();
        float w = element.getPw();
        float h = element.getPh();
        int elementId = element.getElementId();

        Button textButton = new Button(this);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.TOP;
        // The element box is in millimetres (Px, Py, Pw, Ph) and is converted to frame pixels by
        // the to-view helpers.
        buttonParams.width = toViewWidth(w);
        buttonParams.height = toViewHeight(h);
        buttonParams.setMargins(toViewLeft(x), toViewTop(y), 0, 0);
        textButton.setLayoutParams(buttonParams);
        textButton.setSingleLine(true);
        textButton.setBackground(getResources().getDrawable(R.drawable.back_transparent_with_dashed_border));
        textButton.setTextColor(getResources().getColor(R.color.colorTextGray));

        // Only a saved page shows stored text; a template page always starts with the placeholder.
        if (hasSavedPage) {
            if (element.getText().equals("")) {
                textButton.setText(textButtonText);
                textButton.setTextColor(getResources().getColor(R.color.colorTextGray));
            } else {
                textButton.setText(element.getText());
                textButton.setTextColor(Color.parseColor(getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase())));
            }
        } else {
            textButton.setText(textButtonText);
            // On a template page the element's text is reset to empty, so the placeholder label is
            // never saved as text.
            elements.get(elementId).setText("");
        }

        // The button id is the element id, so the text dialog and findViewById can reach it by
        // that id.
        textButton.setId(elementId);

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog(elementId, textButton);
            }
        });

        G.overrideFonts(G.context, textButton, "IRANSansMobile");
        // A font size of 0 means none was stored, and 16 sp is used; otherwise the stored size is
        // used, as sp.
        if (element.getFontSize() == 0) {
            textButton.setTextSize(16);
        } else {
            textButton.setTextSize(element.getFontSize());
        }

        return textButton;
    }
    //endregion

    //region 16 - createBackgroundView()
    public final ImageView createBackgroundView(MobileElement element) {
        // Builds an image view for a background element: a plain colour when it has no image URL,
        // otherwise the image loaded through Glide with disk caching.
        float x = element.getPx();
        float y = element.getPy();
        float w = element.getPw();
        float h = element.getPh();
        int elementId = element.getElementId();
        float actualX = element.getX();
        float actualY = element.getY();
        float actualW = element.getW();
        float actualH = element.getH();

        ImageView background = new ImageView(this);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.TOP;
        buttonParams.width = toViewWidth(w);
        buttonParams.height = toViewHeight(h);
        buttonParams.setMargins(toViewLeft(x), toViewTop(y), 0, 0);
        background.setLayoutParams(buttonParams);

        // An empty URL selects the colour path, so the element's background must then be a colour
        // string Color.parseColor accepts.
        if (element.getImageUrl().equals("")) {
            background.setBackgroundColor(Color.parseColor(element.getBackground()));
        } else {
            Glide.with(G.context)
                    .load(element.getImageUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(background);
        }

        background.setScaleType(ImageView.ScaleType.FIT_END);

        return background;
    }
    //endregion

    //region 17 - createPhotoElement()
    public final FrameLayout createPhotoElement(final MobileElement element) {
        // Builds the photo box for one element: a wrap with a spinner and two warning icons around
        // an image button. Tap crops or picks a photo, long press drags it, and drop accepts a
        // photo from the strip or from another box.
        float x = element.getPx();
        float y = element.getPy();
        float w = element.getPw();
        float h = element.getPh();
        final int elementId = element.getElementId();
        // The stored crop box is in pixels of the photo preview and is truncated to int, because
        // Bitmap.createBitmap takes int bounds.
        int actualX = (int) (element.getX());
        int actualY = (int) (element.getY());
        int actualW = (int) (element.getW());
        int actualH = (int) (element.getH());

        final CustomElementImage wrap = new CustomElementImage(this);
        final ImageButton imageButton = wrap.getImageView();

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.TOP;
        buttonParams.width = toViewWidth(w);
        buttonParams.height = toViewHeight(h);
        buttonParams.setMargins(toViewLeft(x), toViewTop(y), 0, 0);
        wrap.setLayoutParams(buttonParams);
        // The wrap gets the element id plus 4000 and the button the element id itself, so each can
        // later be found in the card by id.
        wrap.setId(elementId + 4000);

        imageButton.setBackgroundColor(Color.parseColor(element.getBackground()));
        imageButton.setImageResource(R.drawable.ic_add);
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        imageButton.setId(elementId);
        imageButton.setTag(elementId);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A box with a photo opens the crop fragment for that photo; an empty box opens
                // the photo picker for one photo.
                int pid = elements.get(elementId).getPhotoId();
                if (pid != 0) {
                    for (Photo p : G.singlePageProductsPhotos) {
                        if (p.getId().equals(String.valueOf(pid))) {
                            cropImage.setId(Integer.valueOf(p.getId()));
                            cropImage.setImagePath(p.getPrevUrl());
                            cropImage.setOriginalWidth(Integer.parseInt(p.getWidth()));
                            cropImage.setOriginalHeight(Integer.parseInt(p.getHeight()));
                            cropImage.setAspectRatio(toViewWidth(elements.get(elementId).getPw()), toViewHeight(elements.get(elementId).getPh()));
                            cropImage.setElementWidthInMM(elements.get(elementId).getPw());
                            cropImage.setElementHeightInMM(elements.get(elementId).getPh());

                            switch (G.action) {
                                case G.ACTION_MAGNET:
                                    cropImage.setProductType(ImageItem.ProductType.Magnet);
                                    break;
                                case G.ACTION_CHASIS:
                                    cropImage.setProductType(ImageItem.ProductType.Chassis);
                                    break;
                                case G.ACTION_CALENDAR:
                                    cropImage.setProductType(ImageItem.ProductType.Calendar);
                                    break;
                                case G.ACTION_FRAME:
                                    cropImage.setProductType(ImageItem.ProductType.Frame);
                                    break;
                            }

                            // setPrintSizeAndAspectRatio may return another ImageItem, so the
                            // result replaces cropImage before the fragment uses it.
                            cropImage = setPrintSizeAndAspectRatio(cropImage, G.requestCode);
                        }
                    }

                    // The crop fragment is added over the layout with the element id as its
                    // argument and can be closed with back; commitAllowingStateLoss lets the
                    // commit go through even if the state has already been saved.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layHolder, FragmentCrop.newInstance(cropImage, String.valueOf(elementId)), "CROP_FRAGMENT")
                            .addToBackStack("CROP_FRAGMENT")
                            .commitAllowingStateLoss();
                } else {
                    // One photo may be chosen; the request code is 7000 plus the element id, and
                    // onActivityResult subtracts 7000 to find the element.
                    G.maxSelectImageSize = 1;
                    Intent i = new Intent(G.currentActivity, ActivityOrder.class);
                    startActivityForResult(i, 7000 + elementId);
                }
            }
        });

        // Only a box that holds a photo starts a drag; the press is consumed in both cases, so it
        // never counts as a click.
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (elements.get(elementId).getPhotoId() != 0) {
                    DraggablePhoto dragedPhoto = new DraggablePhoto();
                    dragedPhoto.setStartDragFrom("element");
                    dragedPhoto.setElementId(elementId);
                    dragedPhoto.setPhotoId(String.valueOf(elements.get(elementId).getPhotoId()));

                    String json = new Gson().toJson(dragedPhoto);
                    ClipData.Item item = new ClipData.Item(json);
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData("DRAGED_PHOTO_JSON", mimeTypes, item);
                    CustomDragShadowBuilder myShadow = new CustomDragShadowBuilder(imageButton, imageButton.getDrawable(), 1.0, 1.0);
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageButton.startDragAndDrop(dragData, myShadow, null, 0);
                    } else {
                        imageButton.startDrag(dragData, myShadow, null, 0);
                    }
                }
                return true;
            }
        });

        // Only drag-started and drop are accepted; any other drag event returns false. The drop
        // decodes the DraggablePhoto JSON and branches on where the drag started.
        imageButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DROP:

                        // The tag is cleared before Glide loads into the button.
                        imageButton.setTag(null);

                        String json = String.valueOf(event.getClipData().getItemAt(0).getText());
                        Gson gson = new GsonBuilder().create();
                        final DraggablePhoto dragedPhoto = gson.fromJson(json, DraggablePhoto.class);

                        switch (dragedPhoto.getStartDragFrom()) {
                            case "element":
                                // Between two boxes the photo ids are swapped: the target takes
                                // the dragged id and the source takes whatever the target held,
                                // possibly 0.
                                int oldPhotoId = elements.get(elementId).getPhotoId();
                                hasEdits = true;
                                elements.get(elementId).setPhotoId(Integer.parseInt(dragedPhoto.getPhotoId()));
                                elements.get(dragedPhoto.getElementId()).setPhotoId(oldPhotoId);

                                // When the target was empty, the source becomes an empty box again
                                // and the target shows the dragged photo's preview.
                                if (oldPhotoId == 0) {
                                    String thumb = "";
                                    //loop to detect thumbnail
                                    for (Photo p : G.singlePageProductsPhotos) {
                                        if (p.getId().equals(dragedPhoto.getPhotoId())) {
                                            thumb = p.getPrevUrl();
                                            break;
                                        }
                                    }

                                    // The source button is found by the dragged element id, which
                                    // is also its view id.
                                    ImageButton previousImageButton = previewCard.findViewById(dragedPhoto.getElementId());
                                    previousImageButton.setBackgroundColor(getResources().getColor(R.color.order_button_color));
                                    previousImageButton.setImageResource(R.drawable.ic_add);
                                    previousImageButton.setScaleType(ImageView.ScaleType.CENTER);

                                    imageButton.setTag(null);
                                    imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    Glide.with(G.context)
                                            .load(thumb)
                                            .thumbnail(0.5f)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imageButton);
                                } else {
                                    // When both held photos, each preview is reloaded: the dragged
                                    // photo into the target and the old target photo into the
                                    // source.
                                    for (Photo p : G.singlePageProductsPhotos) {
                                        if (p.getId().equals(dragedPhoto.getPhotoId())) {
                                            imageButton.setTag(null);
                                            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide.with(G.context)
                                                    .load(p.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(imageButton);
                                        } else if (p.getId().equals(String.valueOf(oldPhotoId))) {
                                            ImageButton previousImageButton = previewCard.findViewById(dragedPhoto.getElementId());
                                            previousImageButton.setTag(null);
                                            previousImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide.with(G.context)
                                                    .load(p.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(previousImageButton);
                                        }
                                    }
                                }

                                //Handle Crop Params
                                elements.get(elementId).setX(0f);
                                elements.get(elementId).setY(0f);
                                elements.get(elementId).setW(0f);
                                elements.get(elementId).setH(0f);
                                elements.get(elementId).setCropped(false);
                                elements.get(dragedPhoto.getElementId()).setX(0f);
                                elements.get(dragedPhoto.getElementId()).setY(0f);
                                elements.get(dragedPhoto.getElementId()).setW(0f);
                                elements.get(dragedPhoto.getElementId()).setH(0f);
                                elements.get(dragedPhoto.getElementId()).setCropped(false);
                                // Both crop boxes were reset, so the target always shows the
                                // missing-crop warning and its size warning is hidden.
                                CustomElementImage draggedWrap = previewCard.findViewById(elementId + 4000);
                                draggedWrap.getImageErrorCrop().setVisibility(View.VISIBLE);
                                draggedWrap.getImageErrorSize().setVisibility(View.GONE);

                                // The source shows the missing-crop warning only when it received
                                // a photo in the swap.
                                CustomElementImage previousWrap = previewCard.findViewById(dragedPhoto.getElementId() + 4000);
                                previousWrap.getImageErrorSize().setVisibility(View.GONE);

                                if (oldPhotoId == 0) {
                                    previousWrap.getImageErrorCrop().setVisibility(View.GONE);
                                } else {
                                    previousWrap.getImageErrorCrop().setVisibility(View.VISIBLE);
                                }

                                break;

                            case "recyclerView":
                                // From the strip, the photo replaces whatever the box held. The
                                // old id leaves the used list and the new one joins it, and the
                                // crop box is reset so a new crop is needed.
                                for (Photo p : G.singlePageProductsPhotos) {
                                    if (p.getId().equals(dragedPhoto.getPhotoId())) {
                                        hasEdits = true;
                                        // needsReload makes a later template change ask for
                                        // confirmation, since a photo is now placed.
                                        needsReload = true;

                                        if (elements.get(elementId).getPhotoId() != 0) {
                                            G.singlePageProductsUsedPhotos.remove(Integer.valueOf(elements.get(elementId).getPhotoId()));
                                        }

                                        G.singlePageProductsUsedPhotos.add(Integer.valueOf(Integer.parseInt(dragedPhoto.getPhotoId())));
                                        elements.get(elementId).setPhotoId(Integer.parseInt(dragedPhoto.getPhotoId()));

                                        //Handle Crop Params
                                        elements.get(elementId).setX(0f);
                                        elements.get(elementId).setY(0f);
                                        elements.get(elementId).setW(0f);
                                        elements.get(elementId).setH(0f);
                                        elements.get(elementId).setCropped(false);

                                        wrap.getImageErrorCrop().setVisibility(View.VISIBLE);
                                        wrap.getImageErrorSize().setVisibility(View.GONE);

                                        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(G.context)
                                                .load(p.getPrevUrl())
                                                .thumbnail(0.5f)
                                                .crossFade()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(imageButton);
                                    }
                                }
                                break;
                        }
                        break;

                    // Returning false for any other event type ends this view's interest in the
                    // current drag.
                    default:
                        return false;
                }
                return true;
            }
        });

        // Restore mode only: a box that already holds a photo gets its resolution check, its
        // preview and its crop warning.
        if (hasSavedPage) {
            // A new local ImageItem is used for the check, so the shared cropImage field is left
            // alone.
            ImageItem cropImage = new ImageItem(G.currentActivity);

            final int photoId = elements.get(elementId).getPhotoId();
            if (photoId != 0) {
                for (Photo p : G.singlePageProductsPhotos) {
                    if (p.getId().equals(String.valueOf(photoId))) {
                        cropImage.setId(Integer.valueOf(p.getId()));
                        cropImage.setImagePath(p.getPrevUrl());
                        cropImage.setOriginalWidth(Integer.parseInt(p.getWidth()));
                        cropImage.setOriginalHeight(Integer.parseInt(p.getHeight()));
                        cropImage.setAspectRatio(toViewWidth(elements.get(elementId).getPw()), toViewHeight(elements.get(elementId).getPh()));
                        cropImage.setElementWidthInMM(elements.get(elementId).getPw());
                        cropImage.setElementHeightInMM(elements.get(elementId).getPh());

                        switch (G.action) {
                            case G.ACTION_MAGNET:
                                cropImage.setProductType(ImageItem.ProductType.Magnet);
                                break;
                            case G.ACTION_CHASIS:
                                cropImage.setProductType(ImageItem.ProductType.Chassis);
                                break;
                            case G.ACTION_CALENDAR:
                                cropImage.setProductType(ImageItem.ProductType.Calendar);
                                break;
                            case G.ACTION_FRAME:
                                cropImage.setProductType(ImageItem.ProductType.Frame);
                                break;
                        }

                        cropImage = setPrintSizeAndAspectRatio(cropImage, G.requestCode);
                    }
                }
            }

            final ImageItem finalCropImage = cropImage;
            // The resolution check downloads the preview on a worker thread and posts the result
            // to the UI thread; any failure is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Calculate ratio for check resolution
                        float actualRatioW = 0f;
                        float actualRatioH = 0f;
                        boolean hasError = false;

                        Bitmap b = PandaStudioHelperFile.getBitmapFromUrl(finalCropImage.getImagePath());
                        // The crop size in preview pixels is scaled up to original pixels. For
                        // example, a 400 px wide crop of a 1000 px preview of a 4000 px original
                        // gives 400 × 4000 / 1000 = 1600.
                        actualRatioW = ((int) elements.get(elementId).getW() * finalCropImage.getOriginalWidth()) / (int) b.getWidth();
                        actualRatioH = ((int) elements.get(elementId).getH() * finalCropImage.getOriginalHeight()) / (int) b.getHeight();
                        // HandlerPrintSize decides whether those pixels are enough for this print
                        // size; if not, the size warning is shown.
                        if (!HandlerPrintSize.isValid(finalCropImage, (int) actualRatioW, (int) actualRatioH)) {
                            hasError = true;
                        }

                        final boolean finalHasError = hasError;
                        G.HANDLER.post(new Runnable() {
                            public void run() {
                                if (finalHasError) {
                                    wrap.getImageErrorSize().setVisibility(View.VISIBLE);
                                } else {
                                    wrap.getImageErrorSize().setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();


            if (elements.get(elementId).getPhotoId() != 0) {

                // The button stays hidden behind the wrap's spinner until the preview is loaded
                // (updatePhotoElement for a stored crop).
                imageButton.setVisibility(View.INVISIBLE);
                wrap.getLoading().show();

                // A stored crop with a size counts as done, wherever it starts.
                if (elements.get(elementId).getW() != 0 && elements.get(elementId).getH() != 0) {
                    elements.get(elementId).setCropped(true);
                }

                // A stored crop box is cut out of the preview on a worker thread: download, rotate
                // by the stored angle, cut with the stored x, y, w and h, then hand the result to
                // updatePhotoElement.
                if (actualW != 0 && actualH != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String thumb = "";
                                for (Photo p : G.singlePageProductsPhotos) {
                                    if (p.getId().equals(String.valueOf(elements.get(elementId).getPhotoId()))) {
                                        thumb = p.getPrevUrl();
                                    }
                                }

                                Bitmap b = PandaStudioHelperFile.getBitmapFromUrl(thumb);

                                Matrix matrix = new Matrix();
                                matrix.postRotate(elements.get(elementId).getRotate());

                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(), false);
                                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                                // The crop rectangle must lie inside the rotated bitmap; otherwise
                                // createBitmap throws and the catch below runs.
                                Bitmap cropedBitmap = Bitmap.createBitmap(rotatedBitmap, actualX, actualY, actualW, actualH);
                                updatePhotoElement(imageButton, wrap, cropedBitmap);
                            } catch (Exception ex) {
                                Log.i("Log Tag", "===================================== Exception : " + ex.getMessage());
                                // Before the photos answer, the page is drawn again when they do.
                                if (!G.singlePageProductsPhotos.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            imageButton.setVisibility(View.VISIBLE);
                                            wrap.getLoading().hide();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                } else {
                    // Without a stored crop size the whole preview of the photo is loaded
                    // directly, found by matching the photo id against the loaded photos.
                    String thumb = "";
                    for (Photo p : G.singlePageProductsPhotos) {
                        if (p.getId().equals(String.valueOf(elements.get(elementId).getPhotoId()))) {
                            thumb = p.getPrevUrl();
                        }
                    }

                    // No crop to wait for: the preview shows at once.
                    imageButton.setVisibility(View.VISIBLE);
                    wrap.getLoading().hide();
                    imageButton.setTag(null);
                    Glide.with(G.context)
                            .load(thumb)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageButton);
                }

                // The crop warning follows the element's cropped flag, which was just set for a
                // stored crop with a size.
                if (!element.isCropped()) {
                    wrap.getImageErrorCrop().setVisibility(View.VISIBLE);
                } else {
                    wrap.getImageErrorCrop().setVisibility(View.GONE);
                }
            }
        }

        return wrap;
    }
    //endregion

    //region 18 - updatePhotoElement()
    public final void updatePhotoElement(final ImageButton imageButton, final CustomElementImage wrap, final Bitmap bm) {
        // Shows a finished crop in a photo box. It posts to the UI thread because it is called
        // from a worker thread, and the spinner is hidden before the image loads.
        G.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                imageButton.setVisibility(View.VISIBLE);
                wrap.getLoading().hide();
                imageButton.setTag(null);
                imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide 3 has no Bitmap model: the crop goes in as PNG bytes.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Glide.with(G.context)
                        .load(stream.toByteArray())
                        .asBitmap()
                        .into(imageButton);
            }
        });
    }
    //endregion

    //region 19 - setImageCropedParams()
    public void setImageCropedParams(int elementId, Bitmap cropedBitmap, float x, float y, float w, float h, int rotate, boolean hasError) {
        // Takes a crop result for an element: stores rotation, the crop box and the bitmap, marks
        // the element cropped and shows the bitmap in its box.
        hasEdits = true;

        // Negative origins are clamped to 0, so the stored box never starts outside the photo.
        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        elements.get(elementId).setRotate(rotate);
        elements.get(elementId).setX(x);
        elements.get(elementId).setY(y);
        elements.get(elementId).setW(w);
        elements.get(elementId).setH(h);
        // Marking the element cropped lets the accept check count it as done.
        elements.get(elementId).setCropped(true);
        elements.get(elementId).setCroppedBitmap(cropedBitmap);

        // The wrap is found with the element id plus 4000, the same offset createPhotoElement
        // gives it.
        CustomElementImage c = previewCard.findViewById(elementId + 4000);
        c.getImageErrorCrop().setVisibility(View.GONE);

        // hasError comes from the caller; it shows the size warning and a message, and a false
        // value hides the warning.
        if (hasError) {
            c.getImageErrorSize().setVisibility(View.VISIBLE);
            Toast.makeText(G.context, getResources().getString(R.string.invalid_size_desc), Toast.LENGTH_LONG).show();
        } else {
            c.getImageErrorSize().setVisibility(View.GONE);
        }

        // The stored bitmap is encoded as PNG bytes and loaded with Glide; the placeholder
        // drawable is shown if loading fails.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        elements.get(elementId).getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        ImageButton ib = previewCard.findViewById(elementId);
        ib.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(G.context)
                .load(byteArray)
                .asBitmap()
                .error(R.drawable.image_placeholder)
                .into(ib);
    }
    //endregion

    //region 20 - showTextDialog()
    public final void showTextDialog(final int elementId, final Button textButton) {
        // Edits one text element in a dialog while the page button previews each change live.
        // Accept writes text, font size, colour and the text's size in millimetres into the
        // element; cancel or back restores the old text.
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_poloraid_text);

        ViewGroup holder = dialog.findViewById(R.id.layHolder);

        textInput = dialog.findViewById(R.id.edtText);
        textMessage = dialog.findViewById(R.id.txtMessage);
        textCancelButton = dialog.findViewById(R.id.btnCancel);
        textAcceptButton = dialog.findViewById(R.id.btnAccept);

        G.overrideFonts(G.context, holder, "IRANSansMobile");
        textInput.setTextSize(16);

        // The placeholder label is not copied into the field, so an untouched element opens empty.
        if (!textButton.getText().toString().equals(G.context.getResources().getString(R.string.activity_single_page_product_details_text_element))) {
            textInput.setText(textButton.getText().toString());
        }

        // G.setEditTextFilter sets up the field with a limit of 50; the TextWatcher below later
        // replaces the field's filters through setEditTextMaxLength.
        G.setEditTextFilter(textInput, true, 50);

        // The starting text is kept so cancel can restore it and accept can tell whether anything
        // changed.
        final String originalText = textInput.getText().toString();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnCancel:
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        textButton.setText(originalText);
                        dialog.dismiss();
                        break;

                    case R.id.btnAccept:

                        // Only a changed text counts as an edit and makes template changes ask for
                        // confirmation.
                        if (!textInput.getText().toString().equals(originalText)) {
                            hasEdits = true;
                            needsReload = true;
                        }

                        elements.get(elementId).setText(textInput.getText().toString());
                        // The button's text size is in pixels and is stored as sp. For example, 48
                        // px with a scaled density of 3 is stored as 16.
                        elements.get(elementId).setFontSize(pxToSp(textButton.getTextSize()));
                        elements.get(elementId).setFontColor(getTextColor(selectedBackground.getColor()));

                        Rect textRect = new Rect();
                        textButton.getPaint().getTextBounds(textButton.getText().toString(), 0, textButton.getText().toString().length(), textRect);
                        final int textHeight = textRect.height();
                        final int textWidth = textRect.width();

                        // The measured text size is turned back into millimetres with the
                        // page-to-frame ratio. For example, 250 px of text on a 1000 px frame of a
                        // 200 mm page gives w = 50 mm.
                        float w = (selectedTemplate.getPageWidth() * textWidth) / pageFrame.getLayoutParams().width;
                        float h = (selectedTemplate.getPageHeight() * textHeight) / pageFrame.getLayoutParams().height;

                        elements.get(elementId).setW(w);
                        elements.get(elementId).setH(h);

                        textButton.setText(textInput.getText().toString());

                        // Empty text keeps the grey placeholder colour; any other text takes the
                        // contrast colour for the template's background.
                        if (!textInput.getText().toString().equals("")) {
                            textButton.setTextColor(Color.parseColor(getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase())));
                        }

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;
                }
            }
        };

        textCancelButton.setOnClickListener(buttonClickListener);
        textAcceptButton.setOnClickListener(buttonClickListener);

        // Each change is mirrored on the page button. When the text gets wider than the button
        // minus 20 px, the last character is removed and a length limit is set; otherwise the
        // limit goes back to 10000 and the message is cleared.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textButton.setText(textInput.getText().toString());

                Rect textRect = new Rect();
                textButton.getPaint().getTextBounds(textButton.getText().toString(), 0, textButton.getText().toString().length(), textRect);
                final int textHeight = textRect.height();
                final int textWidth = textRect.width();

                if (textWidth > (textButton.getWidth() - 20)) {
                    // Setting the text from inside onTextChanged calls this watcher again with the
                    // shorter text; the cursor is then moved back to the end.
                    textInput.setText(textInput.getText().toString().substring(0, textInput.getText().toString().length() - 1));
                    textButton.setText(textInput.getText().toString());
                    textInput.setSelection(textInput.getText().length());
                    setEditTextMaxLength(textInput, textInput.getText().toString().length() - 1);
                    textMessage.setText(getResources().getString(R.string.activity_single_page_product_templates_error_textMaxLength));
                } else {
                    setEditTextMaxLength(textInput, 10000);
                    textMessage.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Back behaves like cancel: the keyboard is hidden, the page button gets its old text and
        // the key is consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    textButton.setText(originalText);
                    dialog.dismiss();

                    return true;
                }

                return false;
            }
        });
    }
    //endregion

    @Override
    public void onBackPressed() {
        // With unsaved edits back offers to save first; otherwise elements is emptied before the
        // screen closes.
        if (hasEdits) {
            dialogAlertBack();
        } else {
            if (elements != null) {
                elements.clear();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the two picker results: code 7777 adds photos to the strip only; any other code
        // places one photo into the element whose index is the code minus 7000. Cancelled results
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 7777) {
                // With an empty list the returned list replaces the global one; otherwise the new
                // photos are appended and duplicates are removed.
                if (G.singlePageProductsPhotos.size() == 0) {
                    G.singlePageProductsPhotos = (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS");
                } else {
                    ArrayList<Photo> sPhotos = (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS");
                    G.singlePageProductsPhotos.addAll(sPhotos);

                    //Prevent Duplicate Photos
                    LinkedHashMap<Integer, Photo> map = new LinkedHashMap<>();
                    // The LinkedHashMap is keyed by numeric id, so each id is kept once, at its
                    // first position, holding the last photo with that id. For example, ids 5, 7,
                    // 5 become 5, 7.
                    for (Photo p : G.singlePageProductsPhotos) {
                        map.put(Integer.parseInt(p.getId()), p);
                    }

                    G.singlePageProductsPhotos.clear();
                    G.singlePageProductsPhotos.addAll(map.values());
                }

                setupPhotoList();
            } else {
                // Placing a photo counts as an edit and makes template changes ask for
                // confirmation.
                hasEdits = true;
                needsReload = true;
                Photo sPhotos = (Photo) data.getSerializableExtra("SELECTED_PHOTOS");
                G.singlePageProductsPhotos.add(sPhotos);
                // The photo is marked used at once, before the duplicate pass.
                G.singlePageProductsUsedPhotos.add(Integer.parseInt(sPhotos.getId()));

                //Prevent Duplicate Photos
                LinkedHashMap<Integer, Photo> map = new LinkedHashMap<>();
                for (Photo p : G.singlePageProductsPhotos) {
                    map.put(Integer.parseInt(p.getId()), p);

                    photosList.setAdapter(null);
                    photosList.setAdapter(photoAdapter);
                }

                G.singlePageProductsPhotos.clear();
                G.singlePageProductsPhotos.addAll(map.values());

                // The strip is rebuilt and the photos tab shown, so the new photo appears there.
                setupPhotoList();
                setNav(0);

                // With request code 7003 this is element index 3; the element keeps its old crop
                // box, and the wrap shows the missing-crop warning.
                int index = requestCode - 7000;
                elements.get(index).setPhotoId(Integer.parseInt(sPhotos.getId()));

                //Handle Error View
                CustomElementImage c = previewCard.findViewById(index + 4000);
                c.getImageErrorCrop().setVisibility(View.VISIBLE);

                // The button with the element's id shows the new photo's preview, cropped to fill
                // the box.
                ImageButton isw = previewCard.findViewById(index);
                isw.setTag(null);
                isw.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(G.context)
                        .load(sPhotos.getPrevUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(isw);
            }
        }
    }

    /**
     * Shows one of the three panels: 0 photos, 1 templates, 2 backgrounds. It sets the matching
     * tab icons and colours and chooses the help text; any other index only updates the background
     * tab label.
     */
    public void setNav(int selectedIndex) {
        if (G.action == G.ACTION_FRAME) {
            navBackgroundsText.setText(getResources().getString(R.string.activity_single_page_product_details_nav_frame));
        } else {
            navBackgroundsText.setText(getResources().getString(R.string.activity_single_page_product_details_nav_background));
        }

        switch (selectedIndex) {
            case 0:
                photosLayout.setVisibility(View.VISIBLE);
                templatesLayout.setVisibility(View.GONE);
                backgroundsLayout.setVisibility(View.GONE);
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_selected);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_normal);
                navPhotosText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
                navTemplatesText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navBackgroundsText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                helpResId = R.string.activity_single_page_product_details_help_photos;
                break;

            case 1:
                photosLayout.setVisibility(View.GONE);
                templatesLayout.setVisibility(View.VISIBLE);
                backgroundsLayout.setVisibility(View.GONE);
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_selected);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_normal);
                navPhotosText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navTemplatesText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
                navBackgroundsText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                helpResId = R.string.activity_single_page_product_details_help_templates;
                break;

            case 2:
                photosLayout.setVisibility(View.GONE);
                templatesLayout.setVisibility(View.GONE);
                backgroundsLayout.setVisibility(View.VISIBLE);
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_selected);
                navPhotosText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navTemplatesText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navBackgroundsText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
                helpResId = R.string.activity_single_page_product_details_help_backgrounds;
                break;
        }
    }

    /**
     * Shows the help text chosen by the last setNav call; helpResId is set by the setNav(0) in
     * onCreate before any help can be opened.
     */
    public final void showHelpDialog() {
        messageDialog = new DialogMessage(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.cancelDialog();
            }
        });
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setMessageText(G.context.getString(helpResId));
        messageDialog.setBtnCancelText(G.context.getString(R.string.dialog_message_btnCancel));
        messageDialog.show();
    }

    /**
     * Walks the view tree and gives every Button the given colour; a colour string
     * Color.parseColor rejects only makes the walk stop, because the exception is swallowed.
     */
    public static void getButtons(View view, String textColor) {
        try {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    getButtons(((ViewGroup) view).getChildAt(i), textColor);
                }
            } else if (view instanceof Button) {
                ((Button) view).setTextColor(Color.parseColor(textColor));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps a background colour code to the text colour used on it. The switch matches exact
     * strings, so callers pass lower-case trimmed codes; the codes in the first group give
     * "#ffffff" and every other code, listed or not, gives "#000000".
     */
    public final String getTextColor(String backgroundColor) {
        String colorCode;

        switch (backgroundColor) {
            case "#010101":
            case "#ba8e2d":
            case "#f37123":
            case "#a12a22":
            case "#b81e52":
            case "#6756a5":
            case "#952479":
            case "#731f60":
            case "#1dbdef":
            case "#0197ce":
            case "#03677e":
            case "#102b4d":
            case "#25b67b":
            case "#99ce87":
            case "#005830":
            case "#c06a29":
            case "#5e4b3f":
                colorCode = "#ffffff";
                break;
            case "#ffffff":
            case "#919899":
            case "#beb1a3":
            case "#fdd707":
            case "#fbe7c1":
            case "#fbb255":
            case "#f5b3cb":
            case "#e671ac":
            case "#bd97c6":
            case "#d6a2aa":
            case "#81cdcd":
            case "#9fcbec":
            case "#00b3b9":
            default:
                colorCode = "#000000";
                break;
        }

        return colorCode;
    }

    /**
     * Scales a width in millimetres to frame pixels: viewWidth times the value's pixels, then
     * integer division by the page width's pixels. For example, 50 mm on a 200 mm page drawn 1000
     * px wide gives about 250 px.
     */
    public final int toViewWidth(float value) {
        return (int) (viewWidth * mmToPx(value)) / mmToPx(pageWidth);
    }

    /**
     * Same scaling as toViewWidth, using the frame height and the page height.
     */
    public final int toViewHeight(float value) {
        return (int) (viewHeight * mmToPx(value)) / mmToPx(pageHeight);
    }

    /**
     * A top offset in millimetres is scaled like a height, against the frame height and the page
     * height.
     */
    public final int toViewTop(float value) {
        return (int) (viewHeight * mmToPx(value)) / mmToPx(pageHeight);
    }

    /**
     * A left offset is scaled with the same height-based ratio as toViewTop.
     */
    public final int toViewLeft(float value) {
        return (int) (viewHeight * mmToPx(value)) / mmToPx(pageHeight);
    }

    /**
     * Converts millimetres to pixels for this display and truncates to int, so the converters
     * above divide whole pixel counts.
     */
    public final int mmToPx(float mm) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    /**
     * Turns a pixel text size into sp by dividing by the display's scaled density.
     */
    public final float pxToSp(float px) {
        return px / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Replaces all filters on the field with one length filter, so any filter set earlier is
     * dropped.
     */
    public void setEditTextMaxLength(EditText editText, int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);
    }
}
