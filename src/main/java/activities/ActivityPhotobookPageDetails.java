/*
 * Lets the user lay out one photobook page: pick a template that fits the page's slot (front
 * cover, back cover or inner page), fill its photo slots by tapping or by drag and drop, edit its
 * text slots, pick a background, then save. onCreate reads the page from the intent and builds the
 * fitting template list from the shared template cache or from the web service. It fills elements
 * and then runs buildPage, which turns each element into a positioned view on pageLayout inside
 * cardPreview. Photo picks, drops, text edits and crop results passed to setImageCropedParams all
 * write back into elements, which the listeners index by element id. savePage snapshots the
 * preview as a thumbnail, writes elements and background into G.photobookPages, and stores pages
 * and used photo ids as JSON in preferences. The changed and templateChanged flags decide when
 * leaving or switching template must be confirmed.
 */
package activities;

import adapters.AdapterProductBackground;
import adapters.AdapterProductPhoto;
import adapters.AdapterProductTemplate;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import libraries.PandaStudioCalendar;

import models.Background;
import models.DraggablePhoto;
import models.ImageItem;
import models.MobileElement;
import models.MobileProductPage;
import models.MobileTemplate;
import models.Photo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPhotobookPageDetails extends ActivityEnhanced {
    private FrameLayout layoutHolder;
    private AVLoadingIndicatorView loadingIndicator;
    private CardView cardPreview;
    private RecyclerView recyclerTemplates, recyclerBackgrounds, recyclerPhotos;
    private LinearLayout photosLayout, templatesLayout, backgroundsLayout;
    private ImageButton addPhotoButton, navPhotosButton, navTemplatesButton, navBackgroundsButton;
    private FrameLayout pageLayout;
    private TextView navPhotosText, navTemplatesText, navBackgroundsText;
    /**
     * String resource shown by the help button. It is 0 until setNav first runs, and onCreate
     * calls setNav before any listener can fire.
     */
    private int helpTextId = 0;
    private int productId = 0;
    /**
     * Index of this page in G.photobookPages. Index 1 is the front cover and size minus 2 is the
     * back cover, and this drives template filtering, background choice and help text. It stays -1
     * when the intent has no POSITION.
     */
    private int pagePosition = -1;
    /**
     * Page size in the template's millimetres. The 107 defaults only matter until buildPage copies
     * the selected template's size.
     */
    private float pageWidth = 107;
    private float pageHeight = 107;
    /**
     * Pixel size of pageLayout computed by buildPage. scaleToWidth, scaleToHeight and the offsets
     * multiply by these, so they only give real sizes after a build.
     */
    private float scaledWidth = 0;
    private float scaledHeight = 0;
    private Photo selectedPhoto = new Photo();
    private MobileTemplate selectedTemplate = new MobileTemplate();
    private Background selectedBackground = new Background();
    private MobileProductPage productPage = new MobileProductPage();
    /**
     * Filled in onCreate from cloneTemplate of each G.serviceTemplates entry. Selection flags and
     * background colors set later are written to these entries.
     */
    private ArrayList<MobileTemplate> templateCopies;
    /**
     * Only the templates whose type fits this page slot. This same list object is what the
     * template adapter is given.
     */
    private ArrayList<MobileTemplate> templateList = new ArrayList<>();
    /**
     * Working list of the page's elements. Listeners read it with elements.get(id), where id is an
     * element id, so each element's id has to equal its position in this list.
     */
    private ArrayList<MobileElement> elements = new ArrayList<>();
    private ArrayList<Background> backgrounds = new ArrayList<>();
    private DialogMessage messageDialog;
    private DialogWarning warningDialog;
    private EditText editText;
    private TextView errorText;
    private Button cancelButton, acceptButton;
    private AdapterProductTemplate templateAdapter;
    private AdapterProductBackground backgroundAdapter;
    private AdapterProductPhoto photoAdapter;
    /**
     * changed marks any edit and brings up the discard prompt on back. templateChanged marks edits
     * that a template switch would throw away and brings up the switch prompt. A background pick
     * sets only changed.
     */
    private boolean changed = false;
    private boolean templateChanged = false;
    /**
     * Id of the template currently built. A tapped template is compared with it so that the page
     * is not rebuilt for the same template.
     */
    private int templateId = 0;
    /**
     * True when the intent carried a page with a nonzero template id. buildPage then keeps the
     * stored elements instead of refilling them from the template, and the slot builders restore
     * stored photos and text. It is cleared once the user confirms a template switch.
     */
    private boolean existingPage = false;
    /**
     * Card width in pixels, captured on the first build and reused after that. buildPage sets the
     * card to WRAP_CONTENT, and from then on the card's own width follows the page rather than the
     * space available.
     */
    private int canvasWidth = 0;

    /**
     * Static selector read by ServiceLoadTask. It must be set just before each execute, and as a
     * static it is shared by every instance of this activity.
     */
    public static String action = "";
    /**
     * Reused for every crop launched from a photo slot. Each click that finds its photo in the
     * pool overwrites its fields.
     */
    private ImageItem currentImage = new ImageItem(G.currentActivity);

    /**
     * Wires the action bar, binds views, works out which templates fit this page slot, and then
     * starts either a local build or a web fetch. Template and element setup must finish before
     * buildPage runs, so the build is either posted with a delay or started from the service
     * callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobook_page_details);
        CustomActionBar.notifyActionBar();

        CustomActionBar.setProductPageAcceptListener(new CustomActionBar.ProductPageAcceptButtonClickListener() {
            @Override
            public void onProductPageAcceptButtonClickListener() {
                // Counts three cases. Photos placed but not yet cropped block saving. Photo slots
                // left empty and text slots left empty are only warned about.
                int notCroppedCounter = 0;
                int notCroppedEmptyPageCounter = 0;
                int notAddedTextCounter = 0;
                for (MobileElement element : elements) {
                    if (element.getType().equals("PB")
                            && element.getPhotoId() == 0)
                        notCroppedEmptyPageCounter++;

                    if (element.getType().equals("TX")
                            && element.getText().equals(""))
                        notAddedTextCounter++;

                    if (!element.isCropped()
                            && element.getPhotoId() != 0)
                        notCroppedCounter++;
                }
                // Uncropped photos block saving outright. Empty slots only raise a warning whose
                // OK button still saves, and savePage then removes the empty views from the
                // snapshot.
                if (notCroppedCounter != 0) {
                    Toast.makeText(G.context,
                            getString(R.string.activity_photobook_page_details_error_crop),
                            Toast.LENGTH_SHORT).show();
                } else if (notCroppedEmptyPageCounter == 0
                        && notAddedTextCounter == 0) {
                    savePage();
                } else {
                    warningDialog = new DialogWarning(G.currentActivity,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    savePage();
                                    warningDialog.cancelDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    warningDialog.cancelDialog();
                                }
                            });
                    warningDialog.setCanceledOnTouchOutside(false);
                    warningDialog.setWarningText(G.context.getString(R.string.activity_photobook_page_details_error_empty_text));
                    warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                    warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                    warningDialog.show();
                }
            }
        });
        CustomActionBar.setBackButtonClickListener(new CustomActionBar.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {
                // Unsaved edits get the discard prompt; otherwise the activity closes at once.
                if (changed) {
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

        layoutHolder = findViewById(R.id.layHolder);
        loadingIndicator = findViewById(R.id.loadingTemplate);
        cardPreview = findViewById(R.id.cardLayoutPreview);
        recyclerBackgrounds = findViewById(R.id.recyclerViewBackgrounds);
        recyclerTemplates = findViewById(R.id.recyclerViewTemplates);
        recyclerPhotos = findViewById(R.id.recyclerViewPhotos);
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

        G.overrideFonts(G.context, layoutHolder, "iran_sans");

        // Pre-sized to the cache's length. An empty cache leaves templateCopies empty, and
        // onCreate then takes the web fetch branch further down.
        templateCopies = new ArrayList<>(G.serviceTemplates.size());
        for (MobileTemplate template : G.serviceTemplates) {
            templateCopies.add(template.cloneTemplate(template));
        }

        // Opens on the photos panel, which also sets helpTextId before the help button can be
        // used.
        setNav(0);

        elements.clear();
        templateList.clear();
        backgrounds.clear();
        // Stays visible until buildPage finishes and hides it.
        loadingIndicator.show();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PRODUCT_ID"))
                productId = bundle.getInt("PRODUCT_ID");

            if (bundle.containsKey("POSITION"))
                pagePosition = bundle.getInt("POSITION");

            // The back cover's background is forced to the front cover's color, taken from page
            // index 1; any other page uses its own stored color. Example: with 12 pages, position
            // 10 is the back cover and takes page 1's color.
            if (bundle.containsKey("PAGE")) {
                productPage = (MobileProductPage) bundle.getSerializable("PAGE");
                if (pagePosition == G.photobookPages.size() - 2) {
                    selectedBackground.setColor(G.photobookPages.get(1).getBackgroundColor());
                } else {
                    selectedBackground.setColor(productPage.getBackgroundColor());
                }
                // A zero template id means the page was never laid out, so it is treated as new. A
                // nonzero id marks it as existing and counts as already edited for the template
                // switch prompt.
                if (productPage.getTemplateId() != 0) {
                    existingPage = true;
                    templateChanged = true;
                    templateId = productPage.getTemplateId();
                }
            }
        }

        // Each template is sorted by slot: position 1 takes only frontcover, position size minus 2
        // takes only backcover, and every other position takes only page. The position 1 test
        // comes first, so with 3 pages, position 1 is a front cover even though 3 minus 2 is also
        // 1.
        if (templateCopies.size() > 0) {
            for (MobileTemplate template : templateCopies) {
                template.setSelected(false);
                if (pagePosition == 1) {
                    if (template.getType().equals("frontcover"))
                        templateList.add(template);
                } else {
                    if (pagePosition == G.photobookPages.size() - 2) {
                        if (template.getType().equals("backcover"))
                            templateList.add(template);
                    } else {
                        if (template.getType().equals("page"))
                            templateList.add(template);
                    }
                }

                // For an existing page, the stored template is found by comparing ids as strings,
                // and its background is set to the color worked out above. A stored id that
                // matches no template leaves selectedTemplate as the empty default.
                if (existingPage) {
                    if (template.getTemplateId().equals(String.valueOf(templateId))) {
                        selectedTemplate = template;
                        selectedTemplate.setSelected(true);
                        selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                    }
                }
            }
            // A new page starts on the first fitting template. templateList must not be empty
            // here, or get(0) throws.
            if (!existingPage) {
                selectedTemplate = templateList.get(0);
                selectedTemplate.setSelected(true);
            }
            loadTemplates();
            // Elements are taken as cloneElement copies of the selected template's elements, so
            // stored values can be merged into them below.
            for (MobileElement element: selectedTemplate.getElements()) {
                elements.add(element.cloneElement(element));
            }

            // Stored values are merged by position, and only where the element ids at that
            // position agree. A stored page with more elements than the template makes
            // elements.get(i) throw.
            if (existingPage) {
                for (int i = 0; i < productPage.getElements().size(); i++) {
                    if (elements.get(i).getElementId() == productPage.getElements().get(i).getElementId()) {
                        elements.get(i).setProductId(productPage.getElements().get(i).getProductId());
                        elements.get(i).setPageId(productPage.getElements().get(i).getPageId());
                        elements.get(i).setX(productPage.getElements().get(i).getX());
                        elements.get(i).setY(productPage.getElements().get(i).getY());
                        elements.get(i).setW(productPage.getElements().get(i).getW());
                        elements.get(i).setH(productPage.getElements().get(i).getH());
                        elements.get(i).setPhotoId(productPage.getElements().get(i).getPhotoId());
                        elements.get(i).setText(productPage.getElements().get(i).getText());
                        elements.get(i).setFontSize(productPage.getElements().get(i).getFontSize());
                        elements.get(i).setFontColor(productPage.getElements().get(i).getFontColor());
                        elements.get(i).setRotate(productPage.getElements().get(i).getRotate());
                    }
                }
            }

            // Photos are fetched from the server only for a saved product whose photo list is
            // still empty in memory; otherwise the shared list is shown as it is.
            if (productId != 0
                    && G.photobookPhotos.size() == 0) {
                action = "getMobileProductPhotos";
                new ServiceLoadTask().execute();
            } else {
                loadPhotos();
            }

            // buildPage reads cardPreview's width, which is 0 until the first layout pass. The
            // build is delayed by 500 ms to give layout time to run.
            G.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildPage();
                }
            }, 500);
        } else {
            // No cached templates. The web call fills templateList and elements and then calls
            // buildPage itself from its callback.
            action = "getServiceTemplates";
            new ServiceLoadTask().execute();
        }

        // Runs on both paths, because background choices depend only on pagePosition and
        // selectedBackground, not on templates.
        loadBackgrounds();

        View.OnClickListener navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton button = (ImageButton) v;
                switch (button.getId()) {
                    // Adding photos to the pool allows up to 99 picks, and the result comes back
                    // under request 7777. A tap on an empty slot instead allows one pick and uses
                    // 7000 plus the element id.
                    case R.id.imgAddNewPhoto:
                        G.maxSelectImageSize = 99;
                        Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                        startActivityForResult(intent, 7777);
                        break;
                    case R.id.imgNavPhotos:
                        setNav(0);
                        break;
                    case R.id.imgNavTemplates:
                        setNav(1);
                        break;
                    case R.id.imgNavBackgrounds:
                        setNav(2);
                }
            }
        };

        navPhotosButton.setOnClickListener(navClickListener);
        navTemplatesButton.setOnClickListener(navClickListener);
        navBackgroundsButton.setOnClickListener(navClickListener);
        addPhotoButton.setOnClickListener(navClickListener);
    }

    /**
     * Rebuilds the whole preview from selectedTemplate and elements. It removes the old page view,
     * sizes a new one, paints its background and adds one child view per element. It runs after
     * the first delay, from the templates callback, and after every template switch.
     */
    private void buildPage() {
        // A new page takes its elements from the template. An existing page keeps the merged list
        // built in onCreate or getServiceTemplates.
        if (!existingPage) {
            elements.clear();
            elements.addAll(selectedTemplate.getElements());
        }

        // Template ids are strings, so Integer.valueOf throws on an id that is not numeric.
        templateId = Integer.valueOf(selectedTemplate.getTemplateId());

        pageWidth = selectedTemplate.getPageWidth();
        pageHeight = selectedTemplate.getPageHeight();

        if (canvasWidth == 0)
            canvasWidth = cardPreview.getWidth();

        cardPreview.removeAllViews();

        // The page view is added before its layout params are read, because addView is what gives
        // it params; read earlier, they would be null.
        pageLayout = new FrameLayout(G.context);
        cardPreview.addView(pageLayout);

        // Fit the page into the card width, keeping its aspect ratio
        float maxPageDimension = Math.max(pageWidth, pageHeight);
        // Worked example: a 210 x 297 mm page on a 1000 px card gives ratios 0.707 and 1.0, so the
        // page is drawn at 707 x 1000 px. The longer side always spans the full canvas width.
        float ratioPageWidth = pageWidth / maxPageDimension;
        float ratioPageHeight = pageHeight / maxPageDimension;

        scaledWidth = canvasWidth * ratioPageWidth;
        scaledHeight = canvasWidth * ratioPageHeight;

        pageLayout.getLayoutParams().width = Math.round(scaledWidth);
        pageLayout.getLayoutParams().height = Math.round(scaledHeight);

        // The back cover's color always follows the front cover. Otherwise a stored page keeps its
        // saved color and a new page uses the template's default. trim lets stored colors with
        // surrounding spaces still parse.
        if (pagePosition == G.photobookPages.size() - 2)
            pageLayout.setBackgroundColor(Color.parseColor(G.photobookPages.get(1).getBackgroundColor()));
        else if (existingPage)
            pageLayout.setBackgroundColor(Color.parseColor(productPage.getBackgroundColor().trim()));
        else
            pageLayout.setBackgroundColor(Color.parseColor(selectedTemplate.getBackgroundColor().trim()));

        // Lets the card shrink to the page's width, which is why canvasWidth is cached on the
        // first build.
        cardPreview.getLayoutParams().width = CardView.LayoutParams.WRAP_CONTENT;

        Button textButton;
        View elementView;
        // Only PB (photo) and TX (text) elements produce views; any other type is skipped.
        for (final MobileElement element : elements) {
            final String json = new Gson().toJson(element);
            switch (element.getType()) {
                case "PB":
                    elementView = createPhotoElement(element);
                    pageLayout.addView(elementView);
                    break;
                case "TX":
                    textButton = createTextButton(element,
                            getString(R.string.activity_photobook_page_details_text_element));
                    pageLayout.addView(textButton);
                    break;
            }
        }
        loadingIndicator.hide();
    }

    /**
     * Builds one photo slot: a CustomElementImage placed by the element's page position in
     * millimetres. Its ImageButton opens the crop screen or the photo picker on tap, starts a drag
     * on long press, and accepts drops from the photo list or from other slots. For an existing
     * page it also restores the stored photo and crop, and checks the print size in the
     * background.
     */
    private FrameLayout createPhotoElement(MobileElement element) {
        // px, py, pw and ph are the slot's place and size on the page in millimetres. x, y, w and
        // h hold the crop rectangle in the preview bitmap's pixels, and stay 0 until the photo is
        // cropped.
        final float x = element.getPx();
        final float y = element.getPy();
        final float width = element.getPw();
        final float height = element.getPh();
        final int id = element.getElementId();
        // Captured once, when the slot is created. Later crops update elements but not these
        // copies, which are only used to restore the stored crop further down.
        final int elementX = (int) element.getX();
        final int elementY = (int) element.getY();
        final int elementWidth = (int) element.getW();
        final int elementHeight = (int) element.getH();

        final CustomElementImage customLayout = new CustomElementImage(this);

        final ImageButton imageButton = customLayout.getImageView();

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.TOP;
        // Example: a 100 mm wide slot on a 210 mm page drawn 707 px wide becomes about 336 px.
        imageParams.width = scaleToWidth(width);
        imageParams.height = scaleToHeight(height);
        imageParams.setMargins(offsetX(x), offsetY(y), 0, 0);
        customLayout.setLayoutParams(imageParams);

        // Customized to avoid same id
        customLayout.setId(id + 4000);

        imageButton.setBackgroundColor(getResources().getColor(R.color.order_button_color));
        imageButton.setImageResource(R.drawable.ic_add);
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        // The button takes the bare element id and its frame takes the id plus 4000. Other methods
        // find both views by these ids through cardPreview.findViewById.
        imageButton.setId(id);
        // Because of this tag, every later Glide load into this button first clears the tag, as
        // the drop, result and crop handlers do.
        imageButton.setTag(id);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot with a photo opens the crop fragment; an empty slot opens the picker for
                // exactly one photo.
                int getPhotoId = elements.get(id).getPhotoId();
                if (getPhotoId != 0) {
                        // The photo is found in the shared pool by its string id. Its preview URL
                        // and original pixel size, along with the slot's pixel and millimetre
                        // size, feed the crop screen's aspect ratio and print-size check.
                        for (Photo photo : G.photobookPhotos) {
                            if (photo.getId().equals(String.valueOf(getPhotoId))) {
                                currentImage.setId(Integer.valueOf(photo.getId()));
                                currentImage.setImagePath(photo.getPrevUrl());
                                currentImage.setOriginalWidth(Integer.parseInt(photo.getWidth()));
                                currentImage.setOriginalHeight(Integer.parseInt(photo.getHeight()));
                                currentImage.setAspectRatio(scaleToWidth(elements.get(id).getPw()),
                                        scaleToHeight(elements.get(id).getPh()));
                                currentImage.setElementWidthInMM(elements.get(id).getPw());
                                currentImage.setElementHeightInMM(elements.get(id).getPh());
                                currentImage.setProductType(ImageItem.ProductType.PhotoBook);
                                currentImage = setPrintSizeAndAspectRatio(currentImage,
                                        G.requestCode);
                            }
                        }
                        // The crop fragment is stacked over layHolder with a back stack entry, so
                        // onBackPressed pops it first. commitAllowingStateLoss lets the commit go
                        // through even after state has been saved.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.layHolder,
                                        FragmentCrop.newInstance(currentImage, String.valueOf(id)),
                                        "CROP_FRAGMENT")
                                .addToBackStack("CROP_FRAGMENT")
                                .commitAllowingStateLoss();
                } else {
                    G.maxSelectImageSize = 1;
                    Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                    // The request code carries the slot: element 3 becomes 7003, and
                    // onActivityResult subtracts 7000 to find it. Element ids have to stay clear
                    // of 777 so that the code never equals the add-photos request 7777.
                    startActivityForResult(intent,
                            7000 + id);
                }
            }
        });
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only filled slots can be dragged. Returning true consumes the long press in both
                // cases, so no click follows it.
                if (elements.get(id).getPhotoId() != 0) {
                    DraggablePhoto draggablePhoto = new DraggablePhoto();
                    // The payload names its source as element, together with the slot id, so the
                    // drop handler swaps photos between slots instead of placing a new one.
                    draggablePhoto.setStartDragFrom("element");
                    draggablePhoto.setElementId(id);
                    draggablePhoto.setPhotoId(String.valueOf(elements.get(id).getPhotoId()));
                    String json = new Gson().toJson(draggablePhoto);
                    ClipData.Item item = new ClipData.Item(json);
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData("DRAGED_PHOTO_JSON",
                            mimeTypes, item);

                    CustomDragShadowBuilder myShadow = new CustomDragShadowBuilder(imageButton,
                            imageButton.getDrawable(), 1.0, 1.0);
                    // startDragAndDrop exists from API 24; older releases use startDrag with the
                    // same arguments.
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageButton.startDragAndDrop(dragData, myShadow, null, 0);
                    } else {
                        imageButton.startDrag(dragData, myShadow, null, 0);
                    }
                }
                return true;
            }
        });

        imageButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                switch (event.getAction()) {
                    // Returning true on start is what registers this view for the later drop
                    // event. Every other action except drop returns false.
                    case DragEvent.ACTION_DRAG_STARTED:
                        return true;
                    case DragEvent.ACTION_DROP:
                        // Clears the tag so the Glide loads below can target this button.
                        imageButton.setTag(null);
                        ClipData.Item item = event.getClipData().getItemAt(0);
                        String jsonString = String.valueOf(item.getText());
                        Gson gson = new GsonBuilder().create();
                        DraggablePhoto draggablePhoto = gson.fromJson(jsonString,
                                DraggablePhoto.class);
                        switch (draggablePhoto.getStartDragFrom()) {
                            // A photo from the pool replaces the slot's photo. The old id is
                            // removed from the used list and the new one added, and the crop is
                            // reset, so the slot must be cropped again before saving.
                            case "recyclerView":
                                for (Photo photo : G.photobookPhotos) {
                                    if (photo.getId().equals(draggablePhoto.getPhotoId())) {
                                        changed = true;
                                        templateChanged = true;

                                        if (elements.get(id).getPhotoId() != 0)
                                            G.photobookUsedPhotos.remove(Integer.valueOf(elements.get(id).getPhotoId()));
                                        G.photobookUsedPhotos.add(Integer.parseInt(draggablePhoto.getPhotoId()));

                                        elements.get(id).setPhotoId(Integer.parseInt(draggablePhoto.getPhotoId()));

                                        elements.get(id).setX(0);
                                        elements.get(id).setY(0);
                                        elements.get(id).setW(0);
                                        elements.get(id).setH(0);
                                        elements.get(id).setCropped(false);

                                        customLayout.getImageErrorCrop().setVisibility(View.VISIBLE);
                                        customLayout.getImageErrorSize().setVisibility(View.GONE);

                                        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide.with(G.context).load(photo.getPrevUrl())
                                                .thumbnail(0.5f)
                                                .crossFade()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(imageButton);
                                    }
                                }
                                break;
                            // Dropping one slot's photo on another swaps their photo ids. Both
                            // crops are reset, because each crop belonged to the other photo. If
                            // the target was empty, the source slot goes back to the add icon.
                            case "element":
                                // Swap the photos of the two elements
                                int temPhotoId = 0;
                                temPhotoId = elements.get(id).getPhotoId();
                                changed = true;
                                elements.get(id).setPhotoId(Integer.parseInt(draggablePhoto.getPhotoId()));
                                elements.get(draggablePhoto.getElementId()).setPhotoId(temPhotoId);
                                // Example: dragging photo 15 from slot 2 onto empty slot 0 sets
                                // slot 0 to 15 and slot 2 to 0, loads photo 15 into slot 0, and
                                // resets slot 2's button.
                                if (temPhotoId == 0) {
                                    String prevUrl = "";
                                    for (Photo photoToElement : G.photobookPhotos) {
                                        if (photoToElement.getId().equals(draggablePhoto.getPhotoId())) {
                                            prevUrl = photoToElement.getPrevUrl();
                                            break;
                                        }
                                    }
                                    ImageButton removePhotoButton = cardPreview.findViewById(draggablePhoto.getElementId());
                                    removePhotoButton.setBackgroundColor(getResources().getColor(R.color.order_button_color));
                                    removePhotoButton.setImageResource(R.drawable.ic_add);
                                    removePhotoButton.setScaleType(ImageView.ScaleType.CENTER);
                                    imageButton.setTag(null);
                                    imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    Glide.with(G.context).load(prevUrl)
                                            .thumbnail(0.5f)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imageButton);
                                } else {
                                    // Both slots were filled. One pass over the pool loads the
                                    // dragged photo into this slot and the displaced photo into
                                    // the source slot.
                                    for (Photo photo : G.photobookPhotos) {
                                        if (photo.getId().equals(draggablePhoto.getPhotoId())) {
                                            imageButton.setTag(null);
                                            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide.with(G.context).load(photo.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(imageButton);
                                        } else if (photo.getId().equals(String.valueOf(temPhotoId))) {
                                            ImageButton removePhotoButton = cardPreview.findViewById(draggablePhoto.getElementId());
                                            removePhotoButton.setTag(null);
                                            removePhotoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide.with(G.context).load(photo.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(removePhotoButton);
                                        }
                                    }
                                }

                                elements.get(id).setX(0);
                                elements.get(id).setY(0);
                                elements.get(id).setW(0);
                                elements.get(id).setH(0);
                                elements.get(id).setCropped(false);

                                elements.get(draggablePhoto.getElementId()).setX(0);
                                elements.get(draggablePhoto.getElementId()).setY(0);
                                elements.get(draggablePhoto.getElementId()).setW(0);
                                elements.get(draggablePhoto.getElementId()).setH(0);
                                elements.get(draggablePhoto.getElementId()).setCropped(false);

                                customLayout.getImageErrorCrop().setVisibility(View.VISIBLE);
                                customLayout.getImageErrorSize().setVisibility(View.GONE);

                                // The source slot's frame. Its size warning is cleared, and its
                                // crop warning shows only if it now holds a photo.
                                CustomElementImage childView = cardPreview.findViewById(draggablePhoto.getElementId() + 4000);

                                childView.getImageErrorSize().setVisibility(View.GONE);

                                if (temPhotoId == 0)
                                    childView.getImageErrorCrop().setVisibility(View.GONE);
                                else
                                    childView.getImageErrorCrop().setVisibility(View.VISIBLE);
                                break;
                        }
                        return true;
                }
                return false;
            }
        });

        // Restoring a saved page. The image item for this slot's photo is rebuilt, its print size
        // is checked off the main thread, and the stored crop is shown.
        if (existingPage) {
            ImageItem imageItem = new ImageItem(G.currentActivity);
            final int getPhotoId = elements.get(id).getPhotoId();
            if (getPhotoId != 0) {
                for (Photo photo : G.photobookPhotos) {
                    if (photo.getId().equals(String.valueOf(getPhotoId))) {
                        imageItem.setId(Integer.valueOf(photo.getId()));
                        imageItem.setImagePath(photo.getPrevUrl());
                        imageItem.setOriginalWidth(Integer.parseInt(photo.getWidth()));
                        imageItem.setOriginalHeight(Integer.parseInt(photo.getHeight()));
                        imageItem.setAspectRatio(scaleToWidth(elements.get(id).getPw()),
                                scaleToHeight(elements.get(id).getPh()));
                        imageItem.setElementWidthInMM(elements.get(id).getPw());
                        imageItem.setElementHeightInMM(elements.get(id).getPh());
                        imageItem.setProductType(ImageItem.ProductType.PhotoBook);
                        imageItem = setPrintSizeAndAspectRatio(imageItem, G.requestCode);
                    }
                }
            }
            final ImageItem finalImageItem = imageItem;
            // Downloads the preview to scale the stored crop up to original pixels. Example: a 500
            // px crop width on a 1000 px preview of a 4000 px original gives 2000 px, which
            // HandlerPrintSize.isValid then judges. Any exception is caught and printed, and the
            // size warning is left as it was.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = PandaStudioHelperFile
                                .getBitmapFromUrl(finalImageItem.getImagePath());
                        boolean isInvalidSize;
                        int _imageWidth = (int) elements.get(id).getW() * finalImageItem.getOriginalWidth()
                                / bitmap.getWidth();
                        int _imageHeight = (int) elements.get(id).getH() * finalImageItem.getOriginalHeight()
                                / bitmap.getHeight();
                        isInvalidSize = !HandlerPrintSize.isValid(finalImageItem,
                                _imageWidth, _imageHeight);

                        final boolean finalIsInvalidSize = isInvalidSize;
                        // The view change is posted back to the main thread through G.HANDLER.
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalIsInvalidSize) {
                                    customLayout.getImageErrorSize().setVisibility(View.VISIBLE);
                                } else {
                                    customLayout.getImageErrorSize().setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The button is hidden behind a spinner until its bitmap is ready; runSetElementBitmap
            // shows it again.
            if (elements.get(id).getPhotoId() != 0) {
                imageButton.setVisibility(View.INVISIBLE);
                customLayout.getLoading().show();
                // Cropped status is inferred from a stored crop size.
                if (elements.get(id).getW() != 0
                        && elements.get(id).getH() != 0) {
                    elements.get(id).setCropped(true);
                }
                // A stored crop is rebuilt from the preview: rotate by the stored angle, then cut
                // the stored rectangle from the rotated bitmap. Example: a 90 degree turn of an
                // 800 x 600 preview gives 600 x 800, and x, y, w and h are read in that rotated
                // frame. A rectangle outside the bitmap makes createBitmap throw, and the slot
                // then gets a null image.
                if (elementWidth != 0 && elementHeight != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String prevUrl = "";
                            for (Photo photo : G.photobookPhotos) {
                                if (photo.getId().equals(String.valueOf(elements.get(id).getPhotoId()))) {
                                    prevUrl = photo.getPrevUrl();
                                }
                            }
                            try {
                                Bitmap srcBitmap = PandaStudioHelperFile.getBitmapFromUrl(prevUrl);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(elements.get(id).getRotate());
                                srcBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), false),
                                        0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, false);
                                Bitmap finalBitmap = Bitmap.createBitmap(srcBitmap, elementX, elementY, elementWidth, elementHeight);
                                runSetElementBitmap(imageButton, customLayout, finalBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                runSetElementBitmap(imageButton, customLayout, null);
                            }
                        }
                    }).start();
                } else {
                    // A stored photo with no stored crop size loads its whole preview image as it
                    // is.
                    String prevUrl = "";
                    for (Photo photo : G.photobookPhotos) {
                        if (photo.getId().equals(String.valueOf(elements.get(id).getPhotoId()))) {
                            prevUrl = photo.getPrevUrl();
                        }
                    }
                    Glide.with(G.context).load(prevUrl)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageButton);
                }
                // An uncropped photo keeps the crop warning visible; the accept check also counts
                // it as blocking.
                if (!element.isCropped()) {
                    customLayout.getImageErrorCrop().setVisibility(View.VISIBLE);
                } else {
                    customLayout.getImageErrorCrop().setVisibility(View.GONE);
                }
            }
        }

        return customLayout;
    }

    /**
     * Applies a bitmap built on a background thread, on the main thread, since views may only be
     * touched there. A null bitmap still ends the loading state and leaves the button visible but
     * empty.
     */
    private void runSetElementBitmap(final ImageButton imageButton, final CustomElementImage customLayout, final Bitmap finalBitmap) {
        G.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageButton.setImageBitmap(finalBitmap);
                imageButton.setVisibility(View.VISIBLE);
                customLayout.getLoading().hide();
            }
        });
    }

    /**
     * Builds one text slot as a single-line Button with a dashed border, placed the same way as
     * photo slots; tapping it opens showTextEditDialog. The placeholder label is only ever shown
     * on the button and is never stored as the element's text.
     */
    private Button createTextButton(MobileElement element, String text) {
        final float x = element.getPx();
        final float y = element.getPy();
        final float width = element.getPw();
        final float height = element.getPh();
        final int id = element.getElementId();

        final Button textButton = new Button(this);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.TOP;
        buttonParams.width = scaleToWidth(width);
        buttonParams.height = scaleToHeight(height);
        buttonParams.setMargins(offsetX(x), offsetY(y), 0, 0);
        textButton.setLayoutParams(buttonParams);
        textButton.setSingleLine(true);

        textButton.setBackground(getResources().getDrawable(R.drawable.back_transparent_with_dashed_border));
        textButton.setTextColor(getResources().getColor(R.color.colorTextGray));

        // An existing page shows its stored text, colored for contrast with the template
        // background. A new page shows the placeholder and clears the element's text, which the
        // accept check then counts as empty.
        if (existingPage) {
            if (element.getText().equals("")) {
                textButton.setText(text);
                textButton.setTextColor(getResources().getColor(R.color.colorTextGray));
            } else {
                textButton.setText(element.getText());
                textButton.setTextColor(Color.parseColor(getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase())));
            }
        }
        else {
            textButton.setText(text);
            // Looked up by element id, like the photo slots.
            elements.get(id).setText("");
        }

        textButton.setId(id);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditDialog(id, textButton);
            }
        });

        G.overrideFonts(G.context, textButton, "IRANSansMobile");

        // A stored size of 0 means no size was saved, so the default of 16 sp is used. setTextSize
        // takes sp, which matches the sp value stored on accept.
        if (element.getFontSize() == 0)
            textButton.setTextSize(16);
        else
            textButton.setTextSize(element.getFontSize());

        return textButton;
    }

    /**
     * Edits one text slot in a dialog, with a live preview on the page: each keystroke is copied
     * into the button and removed again if the text no longer fits. Accept stores the text, size,
     * color and measured size into the element. Cancel and back restore the text shown before the
     * dialog opened.
     */
    private void showTextEditDialog(final int id, final Button textButton) {
        final Dialog dialog = new Dialog(G.currentActivity,
                R.style.AxPrintDialogTheme);
        dialog.getWindow()
                .getAttributes().windowAnimations =
                R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_poloraid_text);

        ViewGroup dialogRoot = dialog.findViewById(R.id.layHolder);
        editText = dialog.findViewById(R.id.edtText);
        errorText = dialog.findViewById(R.id.txtMessage);
        cancelButton = dialog.findViewById(R.id.btnCancel);
        acceptButton = dialog.findViewById(R.id.btnAccept);

        G.overrideFonts(G.context, dialogRoot, "IRANSansMobile");

        editText.setTextSize(16);

        // The placeholder label is not copied into the field, so an empty slot opens with an empty
        // field.
        if (!textButton.getText().toString().equals(G.context.getResources().getString(R.string.activity_photobook_page_details_text_element)))
            editText.setText(textButton.getText().toString());

        // Kept for cancel and back, and for deciding on accept whether anything changed.
        final String textBeforeChanged = editText.getText().toString();

        dialog.getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button pressedButton = (Button) v;
                switch (pressedButton.getId()) {
                    case R.id.btnAccept:
                        // Only a real change marks the page as edited, so opening the dialog and
                        // accepting unchanged text does not bring up the discard prompt.
                        if (!editText.getText().toString().equals(textBeforeChanged)) {
                            changed = true;
                            templateChanged = true;
                        }
                        elements.get(id).setText(editText.getText().toString());

                        // getTextSize returns pixels. pxToSp converts them to sp so that
                        // createTextButton's setTextSize restores the same size.
                        elements.get(id).setFontSize(pxToSp(textButton.getTextSize()));

                        // The font color follows the background chosen in this session, through
                        // getTextColor.
                        elements.get(id).setFontColor(getTextColor(selectedBackground.getColor()));

                        // The text's pixel bounds are converted to page millimetres by the ratio
                        // of page size to drawn page size. Example: 300 px of text on a page drawn
                        // 707 px wide for 210 mm stores about 89 mm.
                        Rect bounds = new Rect();
                        Paint textPaint = textButton.getPaint();
                        String text = textButton.getText().toString();
                        textPaint.getTextBounds(text, 0, text.length(), bounds);
                        int textHeight = bounds.height();
                        int textWidth = bounds.width();

                        float pageTextWidth = (textWidth * selectedTemplate.getPageWidth())
                                / pageLayout.getLayoutParams().width;

                        float pageTextHeight = (textHeight * selectedTemplate.getPageHeight())
                                / pageLayout.getLayoutParams().height;

                        elements.get(id).setW(pageTextWidth);
                        elements.get(id).setH(pageTextHeight);

                        textButton.setText(editText.getText().toString());
                        if (!editText.getText().toString().equals(""))
                            textButton.setTextColor(Color.parseColor(getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase())));
                        getWindow().setSoftInputMode(WindowManager
                                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                        break;
                    case R.id.btnCancel:
                        getWindow().setSoftInputMode(WindowManager
                                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        textButton.setText(textBeforeChanged);
                        dialog.dismiss();
                        break;
                }
            }
        };

        cancelButton.setOnClickListener(onClickListener);
        acceptButton.setOnClickListener(onClickListener);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each change is copied to the button and measured. Text wider than the button minus a
            // 20 px margin loses its last character and shows the length error. Calling setText
            // here fires this callback again for the shorter text, and that inner run finishes
            // before the outer one sets the limit and the error.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textButton.setText(editText.getText().toString());
                Rect bounds = new Rect();
                Paint textPaint = textButton.getPaint();
                String text = textButton.getText().toString();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                int heightText = bounds.height();
                int widthText = bounds.width();

                if (widthText > (textButton.getWidth() - 20)) {
                    editText.setText(editText.getText().toString()
                            .substring(0, editText.getText().toString().length() - 1));
                    textButton.setText(editText.getText().toString());
                    editText.setSelection(editText.getText().length());
                    // When the text fits again, the else branch raises the limit back to 10000 and
                    // clears the error.
                    setEditTextMaxLength(editText, editText.getText().toString().length() - 1);
                    errorText.setText(getResources().getString(R.string.activity_photobook_page_error_textMaxLength));
                } else {
                    setEditTextMaxLength(editText, 10000);
                    errorText.setText("");
                }

                G.setEditTextFilter(editText, true, 50);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back with the dialog open throws away the edit, the same as cancel. Returning
                // true keeps the key from reaching the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getWindow().setSoftInputMode(WindowManager
                            .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    textButton.setText(textBeforeChanged);
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Picks black or white text for a background color given as lowercase hex with a leading #.
     * The match is exact and case-sensitive, so any unlisted color, other letter case or
     * surrounding spaces falls back to black. Some callers trim and lowercase before calling.
     */
    public static String getTextColor(String color) {
        switch (color) {
            case "#ffffff":
                return "#000000";
                case "#919899":
                return "#000000";
                case "#beb1a3":
                return "#000000";
                case "#ba8e2d":
                return "#ffffff";
                case "#fdd707":
                return "#000000";
                case "#fbe7c1":
                return "#000000";
                case "#fbb255":
                return "#000000";
                case "#f37123":
                return "#ffffff";

                case "#010101":
                return "#ffffff";
                case "#a12a22":
                return "#ffffff";
                case "#b81e52":
                return "#ffffff";

                case "#f5b3cb":
                return "#000000";
                case "#e671ac":
                return "#000000";
                case "#952479":
                return "#ffffff";
                case "#731f60":
                return "#ffffff";

                case "#6756a5":
                return "#ffffff";
                case "#bd97c6":
                return "#000000";
                case "#d6a2aa":
                return "#000000";

                case "#81cdcd":
                return "#000000";
                case "#9fcbec":
                return "#000000";
                case "#1dbdef":
                return "#ffffff";
                case "#0197ce":
                return "#ffffff";
                case "#03677e":
                return "#ffffff";

                case "#00b3b9":
                return "#000000";
                case "#102b4d":
                return "#ffffff";
                case "#25b67b":
                return "#ffffff";

                case "#99ce87":
                return "#ffffff";
                case "#005830":
                return "#ffffff";

                case "#c06a29":
                    return "#ffffff";
                case "#5e4b3f":
                    return "#ffffff";
        }
        // Reached for every unlisted color; a null color would already have thrown at the switch.
        return "#000000";
    }

    /**
     * Recolors every Button under v, walking ViewGroups depth first. ImageButton is an ImageView
     * and not a Button, so photo slots are left alone. Each call has its own catch, so a color
     * that fails to parse on one button is caught there and the walk goes on.
     */
    public static void getButtons(View v, String color) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    getButtons(child, color);
                }
            } else if (v instanceof Button) {
                Button btn = (Button) v;
                btn.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a millimetre length to pixels on the drawn page, by way of device millimetres:
     * scaledWidth times toDp(value), divided by toDp(pageWidth). The product is cast to int before
     * an integer division, so results round down. A page width that converts to 0 pixels makes the
     * division throw.
     */
    private int scaleToWidth(float value) {
        return (int) (scaledWidth * toDp(value)) / toDp(pageWidth);
    }

    private int scaleToHeight(float value) {
        return (int) (scaledHeight * toDp(value)) / toDp(pageHeight);
    }

    /**
     * Both offsets use the height scale. buildPage derives scaledWidth and scaledHeight from the
     * same canvasWidth over the longer side, so scaledWidth / pageWidth equals scaledHeight /
     * pageHeight, and the horizontal offset matches scaleToWidth's scale up to rounding.
     */
    private int offsetX(float value) {
        return (int) (scaledHeight * toDp(value)) / toDp(pageHeight);
    }

    private int offsetY(float value) {
        return (int) (scaledHeight * toDp(value)) / toDp(pageHeight);
    }

    // Converts millimetres to pixels
    private int toDp(float value) {
        // applyDimension with COMPLEX_UNIT_MM multiplies by xdpi / 25.4, so 10 mm at 420 dpi gives
        // about 165 px; the cast truncates.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value,
                displayMetrics);
    }

    /**
     * Turns the preview into the saved page. It strips empty slots and editing decorations so the
     * snapshot shows only content, writes elements, template, background and thumbnail path into
     * G.photobookPages, and stores pages and used photos. It does nothing until buildPage has
     * created pageLayout.
     */
    private void savePage() {
        if (pageLayout != null) {
            for (MobileElement element : elements) {
                // Empty photo slots and empty text slots are removed from the view tree, and
                // filled text slots lose their dashed border, so no editing hints appear in the
                // thumbnail. The element data still keeps these slots.
                if (element.getType().equals("PB") && element.getPhotoId() == 0) {
                    FrameLayout emptyPhotoLayout = cardPreview.findViewById(element.getElementId() + 4000);
                    ((ViewGroup) emptyPhotoLayout.getParent()).removeView(emptyPhotoLayout);
                }
                if (element.getType().equals("TX") && !element.getText().equals("")) {
                    ((Button) cardPreview.findViewById(element.getElementId())).setBackground(null);
                }
                if (element.getType().equals("TX") && element.getText().equals("")) {
                    Button emptyTextButton = cardPreview.findViewById(element.getElementId());
                    ((ViewGroup) emptyTextButton.getParent()).removeView(emptyTextButton);
                }
                // Filled slots are recorded as used photos, and size warnings are hidden for the
                // snapshot.
                if (element.getType().equals("PB") && element.getPhotoId() != 0) {
                    G.photobookUsedPhotos.add(Integer.valueOf(element.getPhotoId()));
                }
                if (element.getType().equals("PB")
                        && cardPreview.findViewById(element.getElementId() + 4000) != null) {
                    ((CustomElementImage) cardPreview.findViewById(element.getElementId() + 4000)).getImageErrorSize()
                            .setVisibility(View.GONE);
                }
            }
            // Ties every element to this product and page before they are stored.
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).setProductId(productId);
                elements.get(i).setPageId(productPage.getPageId());
            }

            // Take a snapshot of the page to use as its thumbnail
            View previewView = findViewById(R.id.cardLayoutPreview);
            // The cache background is set to the chosen page color, and elevation drops to 0 so
            // the card's shadow is left out. The cache is copied with createBitmap before caching
            // is turned off, so the page keeps its own bitmap.
            previewView.setDrawingCacheBackgroundColor(Color.parseColor(selectedBackground.getColor()));
            cardPreview.setCardElevation(0);
            previewView.setDrawingCacheEnabled(true);
            previewView.buildDrawingCache(true);
            Bitmap pageBitmap = Bitmap.createBitmap(previewView.getDrawingCache());
            previewView.setDrawingCacheEnabled(false);

            // The name uses the current time in milliseconds, so each save writes a new file under
            // G.DIR_IMAGES.
            String fileName = "PhotoPrint_" + PandaStudioCalendar.getCurrentTimeMillis() + ".png";
            File file = new File(G.DIR_IMAGES, fileName);

            G.photobookPages.get(pagePosition).setUserEdited(true);
            G.photobookPages.get(pagePosition).setTemplateId(Integer.parseInt(selectedTemplate.getTemplateId()));
            G.photobookPages.get(pagePosition).setThumbnailUrl(file.getPath());
            G.photobookPages.get(pagePosition).setBackgroundColor(selectedBackground.getColor());
            G.photobookPages.get(pagePosition).setElements(elements);

            // Editing the front cover resets the back cover's edited flag and thumbnail, because
            // the back cover's background is always taken from the front cover's color.
            if (pagePosition == 1) {
                G.photobookPages.get(G.photobookPages.size() - 2).setUserEdited(false);
                G.photobookPages.get(G.photobookPages.size() - 2).setThumbnailUrl("");
            }

            // Write failures are only printed. The page entry above is updated and stored in
            // either case.
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also adds the snapshot to the device's image store through MediaStore, separately
            // from the file written above.
            MediaStore.Images.Media.insertImage(getContentResolver(), pageBitmap, "Screen", "screen");

            // Pages and used photo ids are kept as JSON strings in shared preferences, under
            // photobook_pages and photobook_used_photos.
            String pagesJson = new Gson().toJson(G.photobookPages);
            G.preferences.edit().putString("photobook_pages", pagesJson).apply();
            String usedPhotosJson = new Gson().toJson(G.photobookUsedPhotos);
            G.preferences.edit().putString("photobook_used_photos", usedPhotosJson).apply();

            // Raises the pages screen's static change flag before this screen closes.
            ActivityPhotobookPages.isPhotobookChanged = true;
            G.currentActivity.finish();
        }
    }

    /**
     * Handles two kinds of pick, both only on RESULT_OK. Request 7777 adds photos to the pool; any
     * other code is a single photo for the slot whose id is the code minus 7000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 7777) {
                if (G.photobookPhotos.size() == 0) {
                    G.photobookPhotos =
                            (ArrayList<Photo>) data.getSerializableExtra(
                                    "SELECTED_PHOTOS");
                } else {
                    ArrayList<Photo> selectedPhotos =
                            (ArrayList<Photo>) data.getSerializableExtra(
                                    "SELECTED_PHOTOS");
                    G.photobookPhotos.addAll(selectedPhotos);
                    // Merges the lists and removes duplicates by numeric id while keeping
                    // first-seen order: a repeated id replaces the value but keeps its position.
                    // Example: pool [5, 7] plus picks [7, 9] gives [5, 7, 9], with 7 now the
                    // picked object.
                    Map<Integer, Photo> tempMap = new LinkedHashMap<>();
                    for (Photo photo : G.photobookPhotos)
                        tempMap.put(Integer.parseInt(photo.getId()), photo);

                    G.photobookPhotos.clear();
                    G.photobookPhotos.addAll(tempMap.values());
                }

                String json = new Gson().toJson(G.photobookPhotos);
                G.preferences.edit()
                        .putString("photobook_photos", json)
                        .apply();
                loadPhotos();
            } else {
                // Placing a photo counts as an edit and also makes a template switch need
                // confirming.
                changed = true;
                templateChanged = true;
                Photo selectedPhoto = (Photo) data.getSerializableExtra("SELECTED_PHOTOS");
                G.photobookPhotos.add(selectedPhoto);
                // Same de-duplication by id as for request 7777.
                Map<Integer, Photo> tempMap = new LinkedHashMap<>();
                G.photobookUsedPhotos.add(Integer.parseInt(selectedPhoto.getId()));
                for (Photo photo : G.photobookPhotos) {
                    tempMap.put(Integer.parseInt(photo.getId()), photo);
                    recyclerPhotos.setAdapter(null);
                    recyclerPhotos.setAdapter(photoAdapter);
                }
                G.photobookPhotos.clear();
                G.photobookPhotos.addAll(tempMap.values());

                loadPhotos();
                setNav(0);

                String json = new Gson().toJson(G.photobookPhotos);
                G.preferences.edit()
                        .putString("photobook_photos", json)
                        .apply();

                // Example: request 7003 targets element 3, whose frame and button are found by ids
                // 4003 and 3. The slot shows the crop warning because the new photo has not been
                // cropped yet.
                int id = requestCode - 7000;
                elements.get(id).setPhotoId(Integer.parseInt(selectedPhoto.getId()));
                CustomElementImage childView = cardPreview.findViewById(id + 4000);
                childView.getImageErrorCrop().setVisibility(View.VISIBLE);
                ImageButton removePhotoButton = cardPreview.findViewById(id);
                removePhotoButton.setTag(null);
                removePhotoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(G.context).load(selectedPhoto.getPrevUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(removePhotoButton);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open crop screen is closed on its own, leaving the page as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (changed) {
            dialogAlertBack();
        } else {
            // With no edits, the working list is cleared before the activity closes.
            elements.clear();
            super.onBackPressed();
        }
    }

    /**
     * Shows the help text for the panel last chosen in setNav.
     */
    private void showHelpDialog() {
        messageDialog = new DialogMessage(
                G.currentActivity,
                new View.OnClickListener() {
                    public void onClick(View view) {
                        messageDialog.cancelDialog();
                    }
                });
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setMessageText(G.context.getString(helpTextId));
        messageDialog.setBtnCancelText(G.context.getString(
                R.string.dialog_message_btnCancel));
        messageDialog.show();
    }

    /**
     * Confirms leaving with unsaved edits. On yes, a new page gives back every photo id its slots
     * claimed, since nothing of it was saved; an existing page keeps them, because its saved
     * version still uses them.
     */
    public void dialogAlertBack() {
        warningDialog = new DialogWarning(
                G.currentActivity,
                new View.OnClickListener() {
                    public void onClick(View view) {
                        warningDialog.cancelDialog();
                        if (!existingPage) {
                            for (MobileElement element : elements) {
                                if (element.getPhotoId() != 0)
                                    G.photobookUsedPhotos.remove(Integer.valueOf(element.getPhotoId()));
                            }
                        }
                        elements.clear();
                        G.currentActivity.finish();
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View view) {
                        warningDialog.cancelDialog();
                    }
                });
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setWarningText(G.context.getString(R.string.activity_photobook_page_details_error_back));
        warningDialog.setBtnOkText(G.context.getString(
                R.string.dialog_warning_delete_photo_yes));
        warningDialog.setBtnCancelText(G.context.getString(
                R.string.dialog_warning_delete_photo_no));
        warningDialog.show();
    }

    /**
     * The back cover offers only the front cover's color, so its background cannot differ from it.
     * Other pages offer the colors from photobookBackgroundColors and preselect the one whose
     * string equals the current background.
     */
    private void loadBackgrounds() {
        if (pagePosition == G.photobookPages.size() - 2) {
            Background background = new Background();
            background.setColor(G.photobookPages.get(1).getBackgroundColor());
            backgrounds.add(background);
        } else {
            String[] BG_COLORS = getApplicationContext().getResources()
                    .getStringArray(R.array.photobookBackgroundColors);
            for (int i = 0; i < BG_COLORS.length; i++) {
                Background background = new Background();
                background.setColor(BG_COLORS[i]);
                if (background.getColor().equals(selectedBackground.getColor()))
                    background.setSelected(true);
                backgrounds.add(background);
            }
        }

        try {
            backgroundAdapter = new AdapterProductBackground<>(G.context,
                    backgrounds,
                    R.layout.adapter_product_background,
                    new AdapterProductBackground.OnItemClickListener() {
                        @Override
                        public void onItemClick(final Background background) {
                            // Without a built page there is nothing to color, so the pick is
                            // refused with a message.
                            if (pageLayout == null) {
                                Toast.makeText(ActivityPhotobookPageDetails.this,
                                        getString(R.string.activity_photobook_page_details_error_empty_template),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Applies the pick to the selection flags, the template, the page
                                // view, every button's text color and every text element's stored
                                // font color. Only changed is set, so a background change alone
                                // does not bring up the template switch prompt.
                                selectedBackground = background;
                                changed = true;

                                for (Background bg : backgrounds) {
                                    bg.setSelected(false);
                                }
                                selectedBackground.setSelected(true);
                                selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                                pageLayout.setBackgroundColor(Color.parseColor(selectedTemplate.getBackgroundColor().trim()));
                                getButtons(cardPreview, getTextColor(selectedTemplate.getBackgroundColor().trim().toLowerCase()));

                                for (int i = 0; i < elements.size(); i++) {
                                    if (elements.get(i).getType().equals("TX"))
                                        elements.get(i).setFontColor(getTextColor(selectedBackground.getColor()));
                                }
                            }
                        }
                    });
            recyclerBackgrounds.setHasFixedSize(true);
            // Horizontal with reverseLayout set, so the first item sits at the end edge; the photo
            // and template lists use the same setup.
            LinearLayoutManager layoutManager = new LinearLayoutManager(G.context,
                    RecyclerView.HORIZONTAL, true);
            recyclerBackgrounds.setLayoutManager(layoutManager);
            recyclerBackgrounds.setItemAnimator(new DefaultItemAnimator());
            recyclerBackgrounds.setAdapter(backgroundAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the photo pool adapter over G.photobookPhotos. A tap marks one photo as selected. A
     * long press starts a drag that carries the photo id with source recyclerView, which the slot
     * drop handler reads.
     */
    private void loadPhotos() {
        try {
            photoAdapter = new AdapterProductPhoto<>(G.context,
                    G.photobookPhotos,
                    R.layout.adapter_product_photo,
                    new AdapterProductPhoto.OnItemClickListener() {
                        @Override
                        public void onItemClick(Photo photo, int position) {
                            selectedPhoto = photo;
                            for (Photo _photo : G.photobookPhotos) {
                                _photo.setSelected(false);
                            }
                            selectedPhoto.setSelected(true);
                        }
                    },
                    new AdapterProductPhoto.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(final Photo photo, int position, ImageView imageView, View itemView) {
                            DraggablePhoto draggablePhoto = new DraggablePhoto();
                            draggablePhoto.setStartDragFrom("recyclerView");
                            draggablePhoto.setPhotoId(photo.getId());
                            String json = new Gson().toJson(draggablePhoto);
                            ClipData.Item item = new ClipData.Item(json);
                            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                            ClipData dragData = new ClipData("DRAGED_PHOTO_JSON",
                                    mimeTypes, item);

                            // The drag shadow is 1.5 times the thumbnail, where slot drags use
                            // 1.0.
                            CustomDragShadowBuilder myShadow =
                                    new CustomDragShadowBuilder(imageView,
                                            imageView.getDrawable(), 1.5, 1.5);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                itemView.startDragAndDrop(dragData, myShadow, null, 0);
                            } else {
                                itemView.startDrag(dragData, myShadow, null, 0);
                            }
                        }
                    });
            recyclerPhotos.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(G.context,
                    RecyclerView.HORIZONTAL, true);
            recyclerPhotos.setLayoutManager(layoutManager);
            recyclerPhotos.setItemAnimator(new DefaultItemAnimator());
            photoAdapter.notifyDataSetChanged();
            recyclerPhotos.setAdapter(photoAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the template adapter over templateList. Tapping a template other than the current one
     * switches the page to it, after a confirmation when templateChanged is set.
     */
    private void loadTemplates() {
        try {
            templateAdapter = new AdapterProductTemplate<>(G.context,
                    templateList,
                    R.layout.adapter_product_template,
                    new AdapterProductTemplate.OnItemClickListener() {
                        @Override
                        public void onItemClick(final MobileTemplate template) {
                            if (!template.getTemplateId().equals(String.valueOf(templateId))) {
                                // Switching after edits throws them away. On yes, every element's
                                // photo id is released and set to 0, existingPage is cleared so
                                // buildPage refills elements from the new template, and the photo
                                // list is reattached.
                                if (templateChanged) {
                                    warningDialog = new DialogWarning(G.currentActivity,
                                            new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    selectedTemplate = template;
                                                    templateId = Integer.valueOf(template.getTemplateId());
                                                    templateChanged = false;
                                                    existingPage = false;

                                                    for (MobileTemplate temp : templateList) {
                                                        temp.setSelected(false);
                                                    }

                                                    selectedTemplate.setSelected(true);
                                                    templateAdapter.notifyDataSetChanged();

                                                    // Runs on the old elements, before buildPage
                                                    // replaces them.
                                                    for (MobileElement element : elements) {
                                                        G.photobookUsedPhotos.remove(Integer.valueOf(element.getPhotoId()));
                                                        element.setPhotoId(0);
                                                    }

                                                    recyclerPhotos.setAdapter(null);
                                                    recyclerPhotos.setAdapter(photoAdapter);
                                                    photoAdapter.notifyDataSetChanged();

                                                    buildPage();
                                                    warningDialog.cancelDialog();
                                                }
                                            },
                                            new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    templateId = Integer.valueOf(selectedTemplate.getTemplateId());
                                                    warningDialog.cancelDialog();
                                                }
                                            });
                                    warningDialog.setCanceledOnTouchOutside(false);
                                    warningDialog.setWarningText(G.context.getString(
                                            R.string.dialog_warning_change_product_template));
                                    warningDialog.setBtnOkText(G.context.getString(
                                            R.string.dialog_warning_delete_photo_yes));
                                    warningDialog.setBtnCancelText(G.context.getString(
                                            R.string.dialog_warning_delete_photo_no));
                                    warningDialog.show();
                                } else {
                                    // No edits to lose, so the switch happens at once.
                                    selectedTemplate = template;
                                    templateId = Integer.valueOf(template.getTemplateId());

                                    for (MobileTemplate temp : templateList) {
                                        temp.setSelected(false);
                                    }

                                    selectedTemplate.setSelected(true);
                                    buildPage();
                                }
                            }
                        }
                    });
            recyclerTemplates.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(G.context,
                    RecyclerView.HORIZONTAL, true);
            recyclerTemplates.setLayoutManager(layoutManager);
            recyclerTemplates.setItemAnimator(new DefaultItemAnimator());
            recyclerTemplates.setAdapter(templateAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the templates for the current service, then does what onCreate does with cached
     * templates. The differences are that elements come from the stored page and buildPage runs
     * straight away from the callback.
     */
    public void getServiceTemplates() {
        Map<String, String> map = new HashMap<>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", G.getServiceId());

        ApiClient.createService(ApiNewWebService.class)
                .serviceTemplates(map)
                .enqueue(new Callback<ArrayList<MobileTemplate>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<MobileTemplate>> call,
                                           @NonNull Response<ArrayList<MobileTemplate>> response) {
                        if (response.isSuccessful()) {
                            DialogLoading.dialogDismiss();
                            // An empty list builds nothing and leaves the loading indicator
                            // showing.
                            if (response.body().size() > 0) {
                                for (MobileTemplate template : response.body()) {
                                    template.setSelected(false);
                                    if (pagePosition == 1) {
                                        if (template.getType().equals("frontcover"))
                                            templateList.add(template);
                                    } else {
                                        if (pagePosition == G.photobookPages.size() - 2) {
                                            if (template.getType().equals("backcover"))
                                                templateList.add(template);
                                        } else {
                                            if (template.getType().equals("page"))
                                                templateList.add(template);
                                        }
                                    }

                                    if (existingPage) {
                                        if (template.getTemplateId().equals(String.valueOf(templateId))) {
                                            selectedTemplate = template;
                                            selectedTemplate.setSelected(true);
                                            selectedTemplate.setBackgroundColor(selectedBackground.getColor());
                                        }
                                    }
                                }
                                if (!existingPage) {
                                    selectedTemplate = templateList.get(0);
                                    selectedTemplate.setSelected(true);
                                }

                                loadTemplates();

                                // The stored page's elements are copied through a Gson round trip,
                                // so edits do not touch productPage. Unlike onCreate, they are not
                                // merged over the template's elements.
                                elements.clear();
                                Gson gson = new Gson();
                                String jsonElements = gson.toJson(productPage.getElements());
                                Type elementType = new TypeToken<ArrayList<MobileElement>>() {
                                }.getType();
                                elements = new Gson().fromJson(jsonElements, elementType);

                                if (productId != 0
                                        && G.photobookPhotos.size() == 0) {
                                    action = "getMobileProductPhotos";
                                    new ServiceLoadTask().execute();
                                } else {
                                    loadPhotos();
                                }

                                buildPage();
                            }
                        } else if (response.code() == 401) {
                            // A 401 ends the session: the user is sent to the main screen's
                            // walkthrough, with the activities above it cleared.
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<MobileTemplate>> call,
                                          @NonNull Throwable t) {
                        // On network failure the loading dialog is dismissed and the error shown,
                        // and the page stays unbuilt.
                        Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                        DialogLoading.dialogDismiss();
                        Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Loads the product's photos from the server into the shared pool, replacing what it held,
     * marks every one of them as used, and rebuilds the photo adapter.
     */
    public void getMobileProductPhotos() {
        Map<String, String> map = new HashMap<>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("id", String.valueOf(productId));

        ApiClient.createService(ApiNewWebService.class)
                .getMobileProductPhotos(map)
                .enqueue(new Callback<ArrayList<Photo>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<Photo>> call,
                                           @NonNull Response<ArrayList<Photo>> response) {
                        if (response.isSuccessful()) {
                            G.photobookPhotos.clear();
                            G.photobookPhotos.addAll(response.body());
                            for (int i = 0; i < G.photobookPhotos.size(); i++) {
                                G.photobookUsedPhotos.add(Integer.valueOf(G.photobookPhotos.get(i).getId()));
                            }
                            loadPhotos();
                        } else if (response.code() == 401) {
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<Photo>> call,
                                          @NonNull Throwable t) {
                        Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                        Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * For positions 0, 1 and 2, shows only the photos, templates or backgrounds panel, highlights
     * its icon and label, and sets the matching help text. Any other position changes nothing.
     */
    public void setNav(int position) {
        switch (position) {
            case 0:
                photosLayout.setVisibility(View.VISIBLE);
                templatesLayout.setVisibility(View.GONE);
                backgroundsLayout.setVisibility(View.GONE);
                navPhotosButton.setImageResource(
                        R.drawable.ic_photobook_nav_photos_selected);
                navTemplatesButton.setImageResource(
                        R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(
                        R.drawable.ic_photobook_nav_backgrounds_normal);
                    navPhotosText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavSelected));
                    navTemplatesText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    navBackgroundsText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    helpTextId = R.string.activity_photobook_page_details_help_photos;
                break;
            case 1:
                photosLayout.setVisibility(View.GONE);
                templatesLayout.setVisibility(View.VISIBLE);
                backgroundsLayout.setVisibility(View.GONE);
                navPhotosButton.setImageResource(
                        R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(
                        R.drawable.ic_photobook_nav_templates_selected);
                navBackgroundsButton.setImageResource(
                        R.drawable.ic_photobook_nav_backgrounds_normal);
                    navPhotosText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    navTemplatesText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavSelected));
                    navBackgroundsText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    helpTextId = R.string.activity_photobook_page_details_help_templates;
                break;
            case 2:
                photosLayout.setVisibility(View.GONE);
                templatesLayout.setVisibility(View.GONE);
                backgroundsLayout.setVisibility(View.VISIBLE);
                navPhotosButton.setImageResource(
                        R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(
                        R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(
                        R.drawable.ic_photobook_nav_backgrounds_selected);
                    navPhotosText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    navTemplatesText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavNormal));
                    navBackgroundsText.setTextColor(G.context.getResources().getColor(
                            R.color.colorTextNavSelected));

                // The back cover has its own background help, since its color is fixed to the
                // front cover's.
                if (pagePosition == G.photobookPages.size() - 2)
                    helpTextId = R.string.activity_photobook_page_details_help_background_back_cover;
                else
                    helpTextId = R.string.activity_photobook_page_details_help_backgrounds;
                break;
        }
    }

    /**
     * Takes a finished crop for element id. It stores rotation, rectangle and bitmap, marks the
     * element as cropped, updates the warnings, and shows the cropped bitmap in the slot.
     * createPhotoElement reads this rectangle back, after rotating the preview by the stored
     * angle, when the page is reopened.
     */
    public void setImageCropedParams(final int id, final Bitmap croppedBitmap, float croppedImageX, float croppedImageY, final float croppedImageWidth, final float croppedImageHeight, int croppedRotation, boolean isInvalidSizeSelected) {
        G.editPreOrders = true;
        G.currentFragmentTag = "FRAGMENT_PRE_ORDER";

        // Negative offsets are clamped to 0; for example, an x of -3.5 is stored as 0.
        croppedImageX = (croppedImageX < 0) ? 0 : croppedImageX;
        croppedImageY = (croppedImageY < 0) ? 0 : croppedImageY;

        elements.get(id).setRotate(croppedRotation);
        elements.get(id).setX(croppedImageX);
        elements.get(id).setY(croppedImageY);
        elements.get(id).setW(croppedImageWidth);
        elements.get(id).setH(croppedImageHeight);
        elements.get(id).setCropped(true);
        elements.get(id).setCroppedBitmap(croppedBitmap);
        final CustomElementImage childView = cardPreview.findViewById(id + 4000);
        childView.getImageErrorCrop().setVisibility(View.GONE);
        // The size warning and its message follow the flag passed in; no print-size check is made
        // here.
        if (isInvalidSizeSelected) {
            childView.getImageErrorSize().setVisibility(View.VISIBLE);
            Toast.makeText(G.context,
                    getResources().getString(R.string.invalid_size_desc),
                    Toast.LENGTH_LONG).show();
        } else {
            childView.getImageErrorSize().setVisibility(View.GONE);
        }
        // The bitmap is encoded to PNG bytes so Glide can load it from a byte array into the slot,
        // with a placeholder shown on error.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        elements.get(id).getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
        final ImageButton removePhotoButton = cardPreview.findViewById(id);
        // Glide refuses a view that still holds the element id as its tag (a reopened page).
        removePhotoButton.setTag(null);
        removePhotoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(G.context)
                .load(baos.toByteArray())
                .asBitmap()
                .error(R.drawable.image_placeholder)
                .into(removePhotoButton);
    }

    /**
     * Example: 48 px at a scaledDensity of 3 gives 16 sp.
     */
    private float pxToSp(float px) {
        return px / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * setFilters replaces the whole filter array, so any filter set earlier is dropped until
     * something sets it again.
     */
    public void setEditTextMaxLength(EditText editText, int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);
    }

    // Runs the web service call selected by action on the UI thread
    public class ServiceLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Hands straight back to the main thread. The chosen method only enqueues a Retrofit call,
         * whose callbacks run on the main thread and update the views. An action that matches
         * neither name does nothing.
         */
        @Override
        public Void doInBackground(Void... voids) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("getServiceTemplates")) {
                        getServiceTemplates();
                    } else if (action.equals("getMobileProductPhotos")) {
                        getMobileProductPhotos();
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
        }

        @Override
        public void onPreExecute() {
        }
    }
}
