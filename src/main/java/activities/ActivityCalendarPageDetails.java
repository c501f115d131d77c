/*
 * Edits one calendar page. The user picks a template, and its background, photo and text elements
 * are laid out to scale in a preview card. Photo slots are filled by tapping, by dragging from the
 * photo strip or by swapping between slots, then cropped in a crop fragment; text is typed in a
 * dialog and a background colour is chosen from swatches. onCreate reads the page from the intent,
 * filters templates by page position, merges saved element values and calls buildPage, which turns
 * each element into a view whose id leads back to its list index; templates and product photos may
 * first be fetched through LoadTask, whose callbacks build the page again. Editing state lives in
 * the fields elements, template, background, edited and photosChanged, and in the shared lists
 * G.calendarPages, G.calendarPhotos and G.calendarUsedPhotos. savePage snapshots the preview to a
 * PNG, writes the page back into G.calendarPages, stores pages and used photos in preferences and
 * finishes the activity.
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
import android.provider.MediaStore;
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

/**
 * View ids follow one scheme throughout: a photo slot's image button and a text button carry the
 * bare element id, and a photo slot's container carries element id + 4000, so element 2 gives
 * views 2 and 4002.
 */
public class ActivityCalendarPageDetails extends ActivityEnhanced {

    /**
     * pageLayout is created again by every buildPage call and sized to the scaled page; it stays
     * null until the first build, which savePage and the background swatch handler both check
     * before touching it.
     */
    public FrameLayout frameHolder, pageLayout;

    {
        new Photo();
    }

    /**
     * The selected template; it comes from serviceTemplateCopies or from the downloaded list, and
     * its background colour is changed when a swatch is picked.
     */
    public MobileTemplate template = new MobileTemplate();
    /**
     * Current background; its colour string is what savePage stores on the page, and on the back
     * cover it is taken from page 1.
     */
    public Background background = new Background();
    /**
     * The page handed in through the PAGE extra; its page id indexes the month titles and its
     * elements carry the saved crops, photos and texts that onCreate merges back.
     */
    public MobileProductPage productPage = new MobileProductPage();
    public AVLoadingIndicatorView loadingIndicator;
    public CardView previewCard;
    public RecyclerView templateList, photoList, backgroundList;
    public LinearLayout photosPanel, templatesPanel, backgroundsPanel;
    /**
     * Only the templates whose type matches this page position, filled in onCreate or in
     * getServiceTemplates.
     */
    public ArrayList<MobileTemplate> templates = new ArrayList<>();
    /**
     * Working list of the page's elements. Most code indexes it by element id, as in
     * elements.get(elementId), so each entry's element id is expected to equal its position in the
     * list.
     */
    public ArrayList<MobileElement> elements = new ArrayList<>();
    /**
     * Filled in onCreate with cloneTemplate results from G.serviceTemplates; an empty result sends
     * onCreate down the network path instead.
     */
    public ArrayList<MobileTemplate> serviceTemplateCopies;
    public ArrayList<Background> backgrounds = new ArrayList<>();
    public AdapterProductPhoto photoAdapter;
    public AdapterProductTemplate templateAdapter;
    public AdapterProductBackground backgroundAdapter;
    /**
     * Names the request LoadTask issues next; it is static, so every instance of this activity
     * shares it.
     */
    public static String action = "";
    public ImageButton addPhotoButton, navPhotosButton, navTemplatesButton, navBackgroundsButton;
    public TextView navPhotosLabel, navTemplatesLabel, navBackgroundsLabel, pageTitle;
    public DialogWarning warningDialog;
    public DialogMessage messageDialog;
    /**
     * String resource shown by the help dialog; setNav switches it together with the visible
     * panel.
     */
    public int helpTextRes = 0;
    public int productId = 0;
    /**
     * Index of this page in G.calendarPages; position 1 takes front cover templates, and position
     * size - 2 is the back cover, which reuses page 1's colour.
     */
    public int pagePosition = -1;
    /**
     * Page size in the template's units, converted with COMPLEX_UNIT_MM by toPixels; scaleX and
     * scaleY are the preview size in pixels that buildPage derives from it.
     */
    public float pageWidth = 107, pageHeight = 107, scaleX = 0, scaleY = 0;
    /**
     * edited decides whether leaving asks for confirmation; photosChanged decides whether
     * switching templates must warn that placed photos will be cleared.
     */
    public boolean edited = false, photosChanged = false;
    public int selectedTemplateId = 0;
    /**
     * True when the incoming page already had a template, so saved element values are merged and
     * shown instead of blank placeholders.
     */
    public boolean hasTemplate = false;
    /**
     * Reused by the photo slot tap handler to describe the photo that is handed to the crop
     * fragment.
     */
    public ImageItem imageItem = new ImageItem(G.currentActivity);
    /**
     * Preview card width captured on the first build and reused afterwards, because buildPage sets
     * the card to WRAP_CONTENT and later widths would follow the page layout instead.
     */
    public int cachedWidth = 0;
    /**
     * Views of the text dialog; they are reassigned each time showTextDialog opens one.
     */
    public EditText textInput;
    public TextView messageText;
    public Button cancelButton, acceptButton;

    /**
     * Wires the action bar and views, then picks one of two start paths: with cached service
     * templates it filters and merges locally and builds after a delay, otherwise it downloads
     * templates through LoadTask and lets the callback build.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_page_details);
        CustomActionBar.notifyActionBar();
        CustomActionBar.setProductPageAcceptListener(new CustomActionBar.ProductPageAcceptButtonClickListener() {
            @Override
            public void onProductPageAcceptButtonClickListener() {

                // Counters for the checks made before saving: placed but uncropped photos block
                // saving outright, while empty photo slots or empty texts only ask for
                // confirmation.
                int imageError = 0;
                int emptyPhotoError = 0;
                int emptyTextsError = 0;

                for (int i = 0; i < elements.size(); i++) {
                    // PB elements are photo slots and TX elements are text boxes; photo id 0 marks
                    // an empty slot.
                    if (elements.get(i).getType().equals("PB") && elements.get(i).getPhotoId() == 0)
                        emptyPhotoError++;
                    if (elements.get(i).getType().equals("TX") && elements.get(i).getText().equals(""))
                        emptyTextsError++;
                    // Any element holding a photo that has not been cropped counts here, whatever
                    // its type.
                    if (!elements.get(i).isCropped() && elements.get(i).getPhotoId() != 0)
                        imageError++;
                }

                // The crop check wins: with one uncropped photo and two empty texts, only the crop
                // toast appears and nothing is saved.
                if (imageError != 0) {

                    Toast.makeText(G.context, getString(R.string.activity_calendar_page_details_error_crop), Toast.LENGTH_SHORT).show();

                } else if (emptyPhotoError != 0 || emptyTextsError != 0) {
                    // The first listener saves in spite of the empty slots, the second only closes
                    // the dialog and leaves the page open.
                    warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePage();
                            warningDialog.cancelDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.cancelDialog();
                        }
                    });
                    warningDialog.setCanceledOnTouchOutside(false);
                    warningDialog.setWarningText(G.context.getString(R.string.activity_calendar_page_details_error_empty_text));
                    warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                    warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                    warningDialog.show();

                } else {
                    savePage();
                }
            }
        });
        CustomActionBar.setBackButtonClickListener(new CustomActionBar.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {

                // Unsaved edits go through the discard confirmation; otherwise the page closes at
                // once.
                if (edited)
                    dialogAlertBack();
                else
                    G.currentActivity.finish();
            }
        });
        CustomActionBar.setHelpButtonClickListener(new CustomActionBar.HelpButtonClickListener() {
            @Override
            public void onHelpButtonClickListener() {
                showMessageDialog();
            }
        });

        frameHolder = (FrameLayout) findViewById(R.id.layHolder);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingTemplate);
        previewCard = (CardView) findViewById(R.id.cardLayoutPreview);
        backgroundList = (RecyclerView) findViewById(R.id.recyclerViewBackgrounds);
        templateList = (RecyclerView) findViewById(R.id.recyclerViewTemplates);
        photoList = (RecyclerView) findViewById(R.id.recyclerViewPhotos);
        photosPanel = (LinearLayout) findViewById(R.id.layPhotos);
        templatesPanel = (LinearLayout) findViewById(R.id.layTemplates);
        backgroundsPanel = (LinearLayout) findViewById(R.id.layBackgrounds);
        addPhotoButton = (ImageButton) findViewById(R.id.imgAddNewPhoto);
        navPhotosButton = (ImageButton) findViewById(R.id.imgNavPhotos);
        navTemplatesButton = (ImageButton) findViewById(R.id.imgNavTemplates);
        navBackgroundsButton = (ImageButton) findViewById(R.id.imgNavBackgrounds);
        navPhotosLabel = (TextView) findViewById(R.id.txtNavPhotos);
        navTemplatesLabel = (TextView) findViewById(R.id.txtNavTemplates);
        navBackgroundsLabel = (TextView) findViewById(R.id.txtNavBackgrounds);
        pageTitle = (TextView) findViewById(R.id.txtPageTitle);
        G.overrideFonts(G.context, frameHolder, "iran_sans");

        // The list is presized to the shared list and filled with cloneTemplate results;
        // everything below marks and recolours these entries rather than G.serviceTemplates.
        serviceTemplateCopies = new ArrayList<>(G.serviceTemplates.size());
        for (MobileTemplate damt : G.serviceTemplates){
            serviceTemplateCopies.add(damt.cloneTemplate(damt));
        }

        // Starts on the photos panel, which also sets the help text the action bar's help button
        // shows.
        setNav(0);
        // The lists are emptied before they are refilled from the extras and templates below.
        elements.clear();
        templates.clear();
        backgrounds.clear();
        loadingIndicator.show();

        // Getting page data from intent extras
        Bundle bundle = getIntent().getExtras();
        // Without extras, productId stays 0, pagePosition stays -1 and productPage keeps its empty
        // default.
        if (bundle != null) {

            if (bundle.containsKey("PRODUCT_ID"))
                productId = bundle.getInt("PRODUCT_ID");
            if (bundle.containsKey("POSITION"))
                pagePosition = bundle.getInt("POSITION");
            if (bundle.containsKey("PAGE")) {

                productPage = (MobileProductPage) bundle.getSerializable("PAGE");
                // On the back cover the colour comes from page 1 so both covers match; with 14
                // pages, position 12 reads the colour of entry 1.
                if (pagePosition == G.calendarPages.size() - 2)
                    background.setColor(G.calendarPages.get(1).getBackgroundColor());
                else
                    background.setColor(productPage.getBackgroundColor());

                // A non-zero template id marks a page that was already designed; photosChanged is
                // raised so that switching templates asks before wiping it.
                if (productPage.getTemplateId() != 0) {

                    hasTemplate = true;
                    photosChanged = true;
                    selectedTemplateId = productPage.getTemplateId();
                }
            }
        }

        if (serviceTemplateCopies.size() > 0) {

            // Each template is unselected, then kept when its type matches the page: position 1
            // keeps type frontcover, and any other position p keeps type p - 1, so position 5
            // keeps type "4".
            for (MobileTemplate temp : serviceTemplateCopies) {

                temp.setSelected(false);
                if (pagePosition == 1) {
                    if (temp.getType().equals("frontcover"))
                        templates.add(temp);
                } else {
                    if (temp.getType().equals(String.valueOf(pagePosition - 1)))
                        templates.add(temp);
                }

                // The saved template is looked up among all copies, not just the filtered ones,
                // and takes the page's background colour.
                if ((hasTemplate) && (temp.getTemplateId().equals(String.valueOf(selectedTemplateId)))) {
                    template = temp;
                    template.setSelected(true);
                    template.setBackgroundColor(background.getColor());
                }
            }
            // A fresh page starts on the first matching template.
            if (!hasTemplate) {
                template = templates.get(0);
                template.setSelected(true);
            }
            setupTemplateList();

            // Loading template elements list
            for (MobileElement el : template.getElements())
                elements.add(el.cloneElement(el));
            // Saved values are copied only where the template element at the same index has the
            // same element id; a mismatch leaves that template element as it is.
            if (hasTemplate) {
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

            // Photos are fetched only for an existing product when none are loaded yet; their
            // answer builds the page again with the photos known.
            if ((productId != 0) && (G.calendarPhotos.size() == 0)) {
                action = "getMobileProductPhotos";
                new LoadTask().execute();
            } else {
                setupPhotoList();
            }

            // Building the page after a short delay
            G.HANDLER.postDelayed(new Runnable() {
                public void run() {
                    // The 500 ms delay lets the preview card be laid out first, since buildPage
                    // caches its width on the first call and a card not yet measured reports 0.
                    buildPage();
                }
            }, 500);

        } else {

            // No cached templates: the request callback filters the templates and builds the page
            // itself.
            action = "getServiceTemplates";
            new LoadTask().execute();
        }
        // The swatches are built on both paths; they read background's colour, already set from
        // the extras, to preselect one.
        setupBackgroundList();

        // Setting click listeners on navigation
        View.OnClickListener navButtonClickListener = new View.OnClickListener() {
            // One listener serves the three navigation buttons and the add-photo button, telling
            // them apart by view id.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgNavPhotos: {
                        setNav(0);
                        break;
                    }
                    case R.id.imgNavTemplates: {
                        setNav(1);
                        break;
                    }
                    case R.id.imgNavBackgrounds: {
                        setNav(2);
                        break;
                    }
                    case R.id.imgAddNewPhoto: {
                        // Request code 7777 marks a bulk add of up to 99 photos to the strip; slot
                        // picks use 7000 + element id instead, so the two never meet in
                        // onActivityResult.
                        G.maxSelectImageSize = 99;
                        Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                        startActivityForResult(intent, 7777);
                        break;
                    }
                }
            }
        };
        navPhotosButton.setOnClickListener(navButtonClickListener);
        navTemplatesButton.setOnClickListener(navButtonClickListener);
        navBackgroundsButton.setOnClickListener(navButtonClickListener);
        addPhotoButton.setOnClickListener(navButtonClickListener);
    }

    /**
     * Edits the text of one TX element in a dialog that mirrors typing live onto the page button.
     * On accept it stores the text, font size, colour and measured size in page units on
     * elements.get(elementId); cancel and Back restore the text the button had when the dialog
     * opened, and the element is left unchanged.
     */
    public final void showTextDialog(final int elementId, final Button textButton) {

        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_poloraid_text);

        ViewGroup layHolder = dialog.findViewById(R.id.layHolder);
        textInput = dialog.findViewById(R.id.edtText);
        messageText = dialog.findViewById(R.id.txtMessage);
        cancelButton = dialog.findViewById(R.id.btnCancel);
        acceptButton = dialog.findViewById(R.id.btnAccept);
        G.overrideFonts(G.context, layHolder, "IRANSansMobile");

        // Setting text
        textInput.setTextSize(16);
        // The placeholder label is not copied into the field, so a fresh text box opens empty.
        if (!textButton.getText().toString().equals(G.context.getResources().getString(R.string.activity_calendar_page_details_text_element)))
            textInput.setText(textButton.getText().toString());
        G.setEditTextFilter(textInput, true, 50);
        // Text at opening time; accept compares against it to decide whether the page was edited,
        // and cancel restores it.
        final String text = textInput.getText().toString();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int vId = ((Button) view).getId();
                switch (vId) {
                    case R.id.btnAccept: {

                        // Only a real change raises the flags, so opening and accepting unchanged
                        // text does not trigger the leave warning.
                        if (!textInput.getText().toString().equals(text)) {
                            edited = true;
                            photosChanged = true;
                        }

                        // Getting font scale factor
                        float scaleFactor = toScaledDensity(textButton.getTextSize());

                        // Saving text, font size and font color to element
                        elements.get(elementId).setText(textInput.getText().toString());
                        // toScaledDensity turns the button's pixel text size back into sp, the
                        // unit setTextSize uses; 32 px at scaledDensity 2 is stored as 16.
                        elements.get(elementId).setFontSize(scaleFactor);
                        elements.get(elementId).setFontColor(getTextColor(background.getColor()));

                        // Calculating text bounds
                        Rect textRect = new Rect();
                        // The bounds are measured on the button's current text, which the text
                        // watcher has already set to the typed value.
                        textButton.getPaint().getTextBounds(textButton.getText().toString(), 0, textButton.getText().toString().length(), textRect);
                        int textHeight = textRect.height();
                        int textWidth = textRect.width();

                        // Calculating element width and height in page units
                        float calculatedWidth = ((textWidth * template.getPageWidth()) / pageLayout.getLayoutParams().width);
                        // Pixel bounds map to page units by the ratio of page size to layout size:
                        // a 250 px wide text on a 1000 px wide layout of a 210 wide page gives
                        // 52.5.
                        float calculatedHeight = ((textHeight * template.getPageHeight()) / pageLayout.getLayoutParams().height);
                        elements.get(elementId).setW(calculatedWidth);
                        elements.get(elementId).setH(calculatedHeight);

                        // Applying text to button
                        textButton.setText(textInput.getText().toString());
                        // Empty text keeps the grey placeholder colour; any other text gets the
                        // contrast colour of the template background.
                        if (!textInput.getText().toString().equals("")) {
                            textButton.setTextColor(Color.parseColor(getTextColor(template.getBackgroundColor().trim().toLowerCase())));
                        }

                        // Set the keyboard visibility
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        dialog.dismiss();
                        break;
                    }
                    case R.id.btnCancel: {

                        // Set the keyboard visibility
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Restores the opening text on the button, undoing the live preview; the
                        // element was never written on this path.
                        textButton.setText(text);

                        dialog.dismiss();
                        break;
                    }
                }
            }
        };
        cancelButton.setOnClickListener(onClickListener);
        acceptButton.setOnClickListener(onClickListener);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change is mirrored to the page button so that its paint can measure the
                // real rendered width.
                textButton.setText(textInput.getText().toString());

                // Calculate the text height and width
                Rect textRect = new Rect();
                textButton.getPaint().getTextBounds(textButton.getText().toString(), 0, textButton.getText().toString().length(), textRect);
                int textHeight = textRect.height();
                int textWidth = textRect.width();

                // Text wider than the button minus 20 px loses its last character and the length
                // filter drops below the new length so further typing is refused; text that fits
                // resets the filter to 10000. The setText here fires this watcher again, which
                // measures the shortened text.
                if (textWidth > (textButton.getWidth() - 20)) {
                    textInput.setText(textInput.getText().toString().substring(0, textInput.getText().toString().length() - 1));
                    textButton.setText(textInput.getText().toString());
                    textInput.setSelection(textInput.getText().length());
                    setEditTextMaxLength(textInput, textInput.getText().toString().length() - 1);
                    messageText.setText(getResources().getString(R.string.activity_calendar_page_error_textMaxLength));
                } else {
                    setEditTextMaxLength(textInput, 10000);
                    messageText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Back is consumed here so that it behaves like Cancel, instead of closing the dialog with
        // the preview text left on the button.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Set the keyboard visibility
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    textButton.setText(text);

                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the help text chosen by the current panel; onCreate calls setNav(0) early, so
     * helpTextRes holds a real resource by the time the help button is usable.
     */
    public final void showMessageDialog() {

        messageDialog = new DialogMessage(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel message dialog
                messageDialog.cancelDialog();
            }
        });
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setMessageText(G.context.getString(helpTextRes));
        messageDialog.setBtnCancelText(G.context.getString(R.string.dialog_message_btnCancel));
        messageDialog.show();
    }

    /**
     * Builds the container for one PB element: an image button placed by the element's Px, Py, Pw
     * and Ph page values, with handlers for tap (crop or pick), long press (drag out) and drop
     * (swap or place). For a page that already had a template it also restores the saved photo,
     * crop and size warning. X, Y, W and H are the crop rectangle in pixels of the rotated preview
     * image, separate from the layout values.
     */
    public final FrameLayout createPhotoFrame(final MobileElement element) {

        // Getting element data
        float newX = element.getPx();
        float newY = element.getPy();
        float newW = element.getPw();
        float newH = element.getPh();
        final int elementId = element.getElementId();
        // The crop rectangle is truncated to whole pixels for Bitmap.createBitmap in the restore
        // thread below.
        int x = (int) element.getX();
        int y = (int) element.getY();
        int w = (int) element.getW();
        int h = (int) element.getH();

        // Creating the image button
        final CustomElementImage elementImage = new CustomElementImage(this);
        final ImageButton imageButton = elementImage.getImageView();

        // Setting layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        // Width and height go through toElementWidth and toElementHeight, and margins through
        // toMarginLeft and toMarginTop, scaling page units to the current preview.
        params.width = toElementWidth(newW);
        params.height = toElementHeight(newH);
        params.setMargins(toMarginLeft(newX), toMarginTop(newY), 0, 0);
        elementImage.setLayoutParams(params);
        // The container id is element id + 4000 so it does not clash with the button's own id:
        // element 3 gives container 4003 and button 3.
        elementImage.setId(elementId + 4000);

        imageButton.setBackgroundColor(getResources().getColor(R.color.order_button_color));
        imageButton.setImageResource(R.drawable.ic_add);
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        imageButton.setId(elementId);
        // The tag starts as the element id and is set to null wherever a photo is loaded into the
        // button.
        imageButton.setTag(elementId);

        // Setting click listener
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot with a photo opens the crop fragment for it; an empty slot opens the
                // picker limited to one photo.
                if (elements.get(elementId).getPhotoId() != 0) {
                    ArrayList<Photo> calendarPhotos = G.calendarPhotos;
                    for (Photo fr : calendarPhotos) {
                        // Looks up the slot's photo in the shared list by id string and describes
                        // it for cropping, using the slot's scaled size as the target aspect ratio
                        // and its page size as the element size.
                        if (fr.getId().equals(String.valueOf(elements.get(elementId).getPhotoId()))) {
                            imageItem.setId(Integer.valueOf(fr.getId()));
                            imageItem.setImagePath(fr.getPrevUrl());
                            imageItem.setOriginalWidth(Integer.parseInt(fr.getWidth()));
                            imageItem.setOriginalHeight(Integer.parseInt(fr.getHeight()));
                            imageItem.setAspectRatio(toElementWidth(elements.get(elementId).getPw()), toElementHeight(elements.get(elementId).getPh()));
                            imageItem.setElementWidthInMM(elements.get(elementId).getPw());
                            imageItem.setElementHeightInMM(elements.get(elementId).getPh());
                            imageItem.setProductType(ImageItem.ProductType.Calendar);
                            imageItem = ActivityEnhanced.setPrintSizeAndAspectRatio(imageItem, G.requestCode);
                        }
                    }

                    // Start fragment crop
                    getSupportFragmentManager().beginTransaction().add(R.id.layHolder, FragmentCrop.newInstance(imageItem, String.valueOf(elementId)), "CROP_FRAGMENT").addToBackStack("CROP_FRAGMENT").commitAllowingStateLoss();

                } else {
                    // Request code 7000 + element id lets onActivityResult find the slot again:
                    // element 2 gives 7002, and 7002 - 7000 leads back to element 2.
                    G.maxSelectImageSize = 1;
                    Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                    startActivityForResult(intent, elementId + 7000);
                }
            }
        });

        // Setting long click listener
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only a filled slot can be dragged; the payload is a DraggablePhoto, serialised
                // as JSON text, that names this element as the source so that a drop can swap
                // photos. The long press is consumed either way.
                if (elements.get(elementId).getPhotoId() != 0) {

                    DraggablePhoto element = new DraggablePhoto();
                    element.setStartDragFrom("element");
                    element.setElementId(elementId);
                    element.setPhotoId(String.valueOf(elements.get(elementId).getPhotoId()));

                    Gson gson = new Gson();
                    String jsonElement = gson.toJson(element);

                    ClipData.Item item = new ClipData.Item(jsonElement);
                    String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};

                    ClipData dragData = new ClipData(
                            "DRAGED_PHOTO_JSON",
                            clipDescription,
                            item);

                    CustomDragShadowBuilder myShadow = new CustomDragShadowBuilder(imageButton, imageButton.getDrawable(), 1.0, 1.0);

                    // startDragAndDrop exists from API 24 (N); older versions use the deprecated
                    // startDrag with the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        imageButton.startDragAndDrop(dragData, myShadow, null, 0);
                    else
                        imageButton.startDrag(dragData, myShadow, null, 0);
                }
                return true;
            }
        });
        // Drop handler: returning true for ACTION_DRAG_STARTED is what lets this button receive
        // the drop; the drop reads the JSON back from the first clip item and branches on where
        // the drag began. All other drag events return false.
        imageButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {

                // This local shadows the static field of the same name; here it is only the drag
                // event type.
                final int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED: {

                        break;
                    }
                    case DragEvent.ACTION_DROP:

                        // Clearing the tag of image view
                        imageButton.setTag(null);

                        // Getting the photo data from drag event->json
                        String jsonData = String.valueOf(event.getClipData().getItemAt(0).getText());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        DraggablePhoto data = gson.fromJson(jsonData, DraggablePhoto.class);

                        // Switch between photo strategy
                        switch (data.getStartDragFrom()) {
                            // Slot to slot: the two slots swap photo ids, so dropping slot 1
                            // (photo 42) onto slot 3 (photo 0) leaves slot 3 with 42 and slot 1
                            // with 0.
                            case "element": {

                                // Kept before it is overwritten, because it becomes the source
                                // slot's photo.
                                int tempCurrentElementPhoto = elements.get(elementId).getPhotoId();
                                edited = true;
                                elements.get(elementId).setPhotoId(Integer.parseInt(data.getPhotoId()));
                                elements.get(data.getElementId()).setPhotoId(tempCurrentElementPhoto);

                                String newPhotoPreUrl = "";

                                // Target was empty: the source slot becomes an empty placeholder
                                // and the target loads the dragged photo's preview.
                                if (tempCurrentElementPhoto == 0) {

                                    // Getting new photo preUrl
                                    for (Photo fr : G.calendarPhotos) {
                                        if (fr.getId().equals(data.getPhotoId())) {
                                            newPhotoPreUrl = fr.getPrevUrl();
                                            break;
                                        }
                                    }

                                    // findViewById with the bare source element id returns the
                                    // source slot's image button, because buttons carry the
                                    // element id and containers carry id + 4000.
                                    ImageButton priviousImageButton = (ImageButton) previewCard.findViewById(data.getElementId());
                                    priviousImageButton.setBackgroundColor(getResources().getColor(R.color.order_button_color));
                                    priviousImageButton.setImageResource(R.drawable.ic_add);
                                    priviousImageButton.setScaleType(ImageView.ScaleType.CENTER);

                                    imageButton.setTag(null);
                                    imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    Glide
                                            .with(G.context)
                                            .load(newPhotoPreUrl)
                                            .thumbnail(0.5f)
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imageButton);

                                } else {

                                    // Both slots were filled: one pass over the photos loads the
                                    // dragged photo into this slot and this slot's former photo
                                    // into the source slot.
                                    for (Photo fr : G.calendarPhotos) {
                                        if (fr.getId().equals(data.getPhotoId())) {

                                            // Clearing tag
                                            imageButton.setTag(null);
                                            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide
                                                    .with(G.context)
                                                    .load(fr.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(imageButton);

                                        } else if (fr.getId().equals(String.valueOf(tempCurrentElementPhoto))) {

                                            ImageButton myImage = (ImageButton) previewCard.findViewById(data.getElementId());
                                            myImage.setTag(null);
                                            myImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            Glide
                                                    .with(G.context)
                                                    .load(fr.getPrevUrl())
                                                    .thumbnail(0.5f)
                                                    .crossFade()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(myImage);
                                        }
                                    }
                                }

                                // Resetting crop data of both elements
                                elements.get(elementId).setX(0);
                                // Both slots lose their crop, because each rectangle belonged to
                                // the other photo; the crop warning shows on this slot and both
                                // size warnings are hidden.
                                elements.get(elementId).setY(0);
                                elements.get(elementId).setW(0);
                                elements.get(elementId).setH(0);
                                elements.get(elementId).setCropped(false);
                                elements.get(data.getElementId()).setX(0);
                                elements.get(data.getElementId()).setY(0);
                                elements.get(data.getElementId()).setW(0);
                                elements.get(data.getElementId()).setH(0);
                                elements.get(data.getElementId()).setCropped(false);
                                ((CustomElementImage) previewCard.findViewById(elementId + 4000)).getImageErrorCrop().setVisibility(View.VISIBLE);
                                ((CustomElementImage) previewCard.findViewById(elementId + 4000)).getImageErrorSize().setVisibility(View.GONE);
                                ((CustomElementImage) previewCard.findViewById(data.getElementId() + 4000)).getImageErrorSize().setVisibility(View.GONE);
                                // The source shows a crop warning only when it received a photo in
                                // the swap; a source left empty shows none.
                                if (tempCurrentElementPhoto == 0)
                                    ((CustomElementImage) previewCard.findViewById(data.getElementId() + 4000)).getImageErrorCrop().setVisibility(View.GONE);
                                else
                                    ((CustomElementImage) previewCard.findViewById(data.getElementId() + 4000)).getImageErrorCrop().setVisibility(View.VISIBLE);
                                break;
                            }
                            // Strip to slot: places the dragged photo, freeing the slot's previous
                            // photo in the used list and marking the new one used.
                            case "recyclerView": {

                                // Checking by photoId for finding the selected photo
                                for (Photo fr : G.calendarPhotos) {
                                    if (fr.getId().equals(data.getPhotoId())) {

                                        edited = true;
                                        photosChanged = true;

                                        // Marking the photo as used
                                        if (elements.get(elementId).getPhotoId() != 0)
                                            G.calendarUsedPhotos.remove(Integer.valueOf(elements.get(elementId).getPhotoId()));

                                        // The old id was removed by value above, because
                                        // Integer.valueOf selects List.remove(Object) rather than
                                        // remove(int index); the new id is appended, so a photo
                                        // placed in two slots appears twice.
                                        G.calendarUsedPhotos.add(Integer.valueOf(Integer.parseInt(data.getPhotoId())));

                                        // Setting selected photo parameters to element
                                        elements.get(elementId).setPhotoId(Integer.parseInt(data.getPhotoId()));
                                        // A newly placed photo starts uncropped, so the crop
                                        // warning stays visible until the user crops it.
                                        elements.get(elementId).setX(0);
                                        elements.get(elementId).setY(0);
                                        elements.get(elementId).setW(0);
                                        elements.get(elementId).setH(0);
                                        elements.get(elementId).setCropped(false);
                                        elementImage.getImageErrorCrop().setVisibility(View.VISIBLE);
                                        elementImage.getImageErrorSize().setVisibility(View.GONE);

                                        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        Glide
                                                .with(G.context)
                                                .load(fr.getPrevUrl())
                                                .thumbnail(0.5f)
                                                .crossFade()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(imageButton);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // Setting photo if not empty
        if (hasTemplate) {

            // Only a page that already had a template restores filled slots; this local imageItem
            // describes the slot's photo for the size check.
            ImageItem imageItem = new ImageItem(G.currentActivity);
            final int photoId = elements.get(elementId).getPhotoId();
            if (photoId != 0) {
                ArrayList<Photo> calendarPhotos = G.calendarPhotos;
                for (Photo fr : calendarPhotos) {
                    if (fr.getId().equals(String.valueOf(photoId))) {
                        imageItem.setId(Integer.valueOf(fr.getId()));
                        imageItem.setImagePath(fr.getPrevUrl());
                        imageItem.setOriginalWidth(Integer.parseInt(fr.getWidth()));
                        imageItem.setOriginalHeight(Integer.parseInt(fr.getHeight()));
                        imageItem.setAspectRatio(toElementWidth(elements.get(elementId).getPw()), toElementHeight(elements.get(elementId).getPh()));
                        imageItem.setElementWidthInMM(elements.get(elementId).getPw());
                        imageItem.setElementHeightInMM(elements.get(elementId).getPh());
                        imageItem.setProductType(ImageItem.ProductType.Calendar);
                        imageItem = ActivityEnhanced.setPrintSizeAndAspectRatio(imageItem, G.requestCode);
                    }
                }
            }

            // The anonymous Runnable can capture only effectively final locals, and imageItem is
            // reassigned above, so a final copy is taken.
            final ImageItem itemCopy = imageItem;
            // Background thread: downloads the preview bitmap, converts the stored crop size into
            // original-image pixels and posts the result of HandlerPrintSize.isValid to the size
            // warning on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Bitmap original = PandaStudioHelperFile.getBitmapFromUrl(itemCopy.getImagePath());
                        // The cast binds to getW() alone, then integer arithmetic scales by
                        // original over preview width: a 400 px crop on an 800 px preview of a
                        // 4000 px original gives 2000.
                        int scaleRatioW = (int) elements.get(elementId).getW() * itemCopy.getOriginalWidth() / original.getWidth();
                        int scaleRatioH = (int) elements.get(elementId).getH() * itemCopy.getOriginalHeight() / original.getHeight();
                        final boolean sizeInvalid = !HandlerPrintSize.isValid(itemCopy, scaleRatioW, scaleRatioH);

                        // Updating the size error indicator
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                if (sizeInvalid) {
                                    elementImage.getImageErrorSize().setVisibility(View.VISIBLE);
                                } else {
                                    elementImage.getImageErrorSize().setVisibility(View.GONE);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any failure in the download or check is only logged, and the size
                        // warning keeps its current visibility.
                        e.printStackTrace();
                    }
                }
            }).start();

            // A saved crop is redrawn by fetching the preview, rotating it and cutting the
            // rectangle out again. The slot button stays invisible with the loading indicator
            // shown until ThumbnailLoader delivers the bitmap, or the fetch or cut fails. Any
            // non-zero X or Y counts as already cropped.
            if (elements.get(elementId).getPhotoId() != 0) {

                imageButton.setVisibility(View.INVISIBLE);
                elementImage.getLoading().show();

                // Marking the element as cropped if it has a stored crop size
                if ((elements.get(elementId).getW() != 0) && (elements.get(elementId).getH() != 0))
                    elements.get(elementId).setCropped(true);

                // Only a stored non-zero width and height are cut out again; with either at 0 the
                // whole preview is loaded with Glide instead.
                if (w != 0 && h != 0) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Runs off the UI thread; when several photos match, the last one's
                            // preview URL wins, and no match leaves the path empty.
                            String imagePath = "";
                            for (Photo fr : G.calendarPhotos) {
                                if (fr.getId().equals(String.valueOf(elements.get(elementId).getPhotoId()))) {
                                    imagePath = fr.getPrevUrl();
                                }
                            }

                            try {
                                Bitmap bitmap = PandaStudioHelperFile.getBitmapFromUrl(imagePath);
                                Matrix matrix = new Matrix();
                                // The rotation is applied to the whole preview first, so the
                                // stored X and Y refer to the rotated image.
                                matrix.postRotate(elements.get(elementId).getRotate());
                                // The bitmap is scaled to its own size, then drawn through the
                                // rotation matrix; for 90 degrees the result swaps width and
                                // height.
                                Bitmap rotateBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false), 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                // Cuts out the stored rectangle; one reaching past the rotated
                                // bitmap's edges throws and falls into the catch below.
                                Bitmap newBitmap = Bitmap.createBitmap(rotateBitmap, x, y, w, h);
                                // setElementBitmap posts to the UI thread, where ThumbnailLoader
                                // shows the button and hides the spinner.
                                setElementBitmap(imageButton, elementImage, newBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Before the photos answer, the page is drawn again when they do.
                                if (!G.calendarPhotos.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            imageButton.setVisibility(View.VISIBLE);
                                            elementImage.getLoading().hide();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();

                } else {

                    // Uncropped slot: the preview URL is found on the UI thread and Glide loads it
                    // into the button.
                    String imagePath = "";
                    for (Photo fr : G.calendarPhotos) {
                        if (fr.getId().equals(String.valueOf(elements.get(elementId).getPhotoId()))) {
                            imagePath = fr.getPrevUrl();
                        }
                    }

                    Glide
                            .with(G.context)
                            .load(imagePath)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageButton);
                }

                // When buildPage passes it, element is the same object as elements.get(elementId),
                // so the cropped flag set above counts here.
                if (!element.isCropped())
                    elementImage.getImageErrorCrop().setVisibility(View.VISIBLE);
                else
                    elementImage.getImageErrorCrop().setVisibility(View.GONE);
            }
        }
        // The caller adds the returned container to pageLayout.
        return elementImage;
    }

    /**
     * Places a BG element's image, loaded from its URL, at the element's scaled page position;
     * FIT_END keeps the image's aspect ratio and pins it to the bottom right of its box.
     */
    public final ImageView createBackgroundView(final MobileElement element) {

        // Getting element data
        float newX = element.getPx();
        float newY = element.getPy();
        float newW = element.getPw();
        float newH = element.getPh();
        int elementId = element.getElementId();
        float x = element.getX();
        float y = element.getY();
        float w = element.getW();
        float h = element.getH();

        // Creating the image view
        ImageView imageView = new ImageView(this);

        // Setting layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.width = toElementWidth(newW);
        params.height = toElementHeight(newH);
        params.setMargins(toMarginLeft(newX), toMarginTop(newY), 0, 0);
        imageView.setLayoutParams(params);

        Glide
                .with(G.context)
                .load(element.getImageUrl())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        return imageView;
    }

    /**
     * Builds the dashed, single-line button for a TX element, labelled with the given placeholder.
     * A saved text is shown in the contrast colour of the template background, while a fresh page
     * clears the element's text so that the save checks treat it as empty.
     */
    public final Button createTextButton(final MobileElement element, String text) {

        // Getting element data
        float newX = element.getPx();
        float newY = element.getPy();
        float newW = element.getPw();
        float newH = element.getPh();
        final int elementId = element.getElementId();

        // Creating the text button
        final Button button = new Button(this);

        // Setting layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.width = toElementWidth(newW);
        params.height = toElementHeight(newH);
        params.setMargins(toMarginLeft(newX), toMarginTop(newY), 0, 0);
        button.setLayoutParams(params);
        // Single line, so overlong text is trimmed by the dialog's watcher instead of wrapping
        // onto a second line.
        button.setSingleLine(true);
        button.setBackground(getResources().getDrawable(R.drawable.back_transparent_with_dashed_border));
        button.setTextColor(getResources().getColor(R.color.colorTextGray));

        if (hasTemplate) {
            if (element.getText().equals("")) {
                button.setText(text);
                button.setTextColor(getResources().getColor(R.color.colorTextGray));
            } else {
                button.setText(element.getText());
                button.setTextColor(Color.parseColor(getTextColor(template.getBackgroundColor().trim().toLowerCase())));
            }
        } else {
            button.setText(text);
            elements.get(elementId).setText("");
        }
        // The button id is the bare element id; savePage finds text buttons by it to drop their
        // border or remove them.
        button.setId(elementId);

        // Setting click listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog(elementId, button);
            }
        });
        G.overrideFonts(G.context, button, "IRANSansMobile");
        // A font size of 0 means none was stored, so the default 16 sp is used.
        if (element.getFontSize() == 0) {
            button.setTextSize(16);
        } else {
            button.setTextSize(element.getFontSize());
        }
        return button;
    }

    /**
     * Rebuilds the whole preview from template and elements. It sizes pageLayout to the page's
     * aspect within the cached card width, sets the background colour, creates one view per BG, PB
     * or TX element in list order and titles the page with its month. Each call discards the
     * previous views, so anything not kept in elements is lost.
     */
    public final void buildPage() {

        // A fresh page takes the template's own element objects, since addAll adds references;
        // edits to elements then also change the template's element list.
        if (!hasTemplate) {
            elements.clear();
            elements.addAll(template.getElements());
        }

        // Getting page params
        selectedTemplateId = Integer.valueOf(template.getTemplateId());
        pageWidth = template.getPageWidth();
        pageHeight = template.getPageHeight();

        // Caching the preview width
        if (cachedWidth == 0)
            cachedWidth = previewCard.getWidth();

        // Clearing the preview area
        previewCard.removeAllViews();

        // Creating the layout for page
        pageLayout = new FrameLayout(G.context);
        // The new layout is added to the card before its layout params are read and resized below.
        previewCard.addView(pageLayout);

        // Setting page elements parameters
        float scale = Math.max(pageWidth, pageHeight);
        // The longer side fills the cached width: for a 210 x 148 page and 1000 px, scale is 210,
        // scaleX is 1000 and scaleY about 704.8, so the layout becomes 1000 x 705.
        scaleX = ((float) cachedWidth * (pageWidth / scale));
        scaleY = ((float) cachedWidth * (pageHeight / scale));
        pageLayout.getLayoutParams().width = Math.round(scaleX);
        pageLayout.getLayoutParams().height = Math.round(scaleY);

        // Setting background color
        if (pagePosition == G.calendarPages.size() - 2)
            pageLayout.setBackgroundColor(Color.parseColor(G.calendarPages.get(1).getBackgroundColor()));
        else if (hasTemplate)
            pageLayout.setBackgroundColor(Color.parseColor(productPage.getBackgroundColor().trim()));
        else
            pageLayout.setBackgroundColor(Color.parseColor(template.getBackgroundColor().trim()));

        // Creating elements
        previewCard.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Elements are added in list order, so later ones draw over earlier ones in the
        // FrameLayout; other types are skipped.
        for (MobileElement element : elements) {

            // Check type of element to prepare it dynamically
            if (element.getType().equals("BG")) {
                ImageView elementBackground = createBackgroundView(element);
                pageLayout.addView(elementBackground);
            } else if (element.getType().equals("PB")) {
                FrameLayout elementImage = createPhotoFrame(element);
                pageLayout.addView(elementImage);
            } else if (element.getType().equals("TX")) {
                Button elementText = createTextButton(element, getString(R.string.activity_calendar_page_details_text_element));
                pageLayout.addView(elementText);
            }
        }

        // Setting the page title
        String[] monthsTitle = G.context.getResources().getStringArray(R.array.calendarMonth);
        // The page id indexes the calendarMonth array directly, so page id 3 shows the array's
        // fourth entry.
        pageTitle.setText(monthsTitle[productPage.getPageId()]);
        loadingIndicator.hide();
    }

    /**
     * Finalises the page: removes empty placeholders and text borders from the preview, captures
     * it as a PNG, writes template, colour, thumbnail path and elements into G.calendarPages at
     * pagePosition, stores pages and used photos in preferences and closes. Without a built page
     * it does nothing.
     */
    public final void savePage() {

        // Check the page layout to see it is not null
        if (pageLayout != null) {

            // Removing untouched image placeholders and text placeholders
            for (final MobileElement element : elements) {
                // Empty photo slots and empty text boxes are removed so they do not appear in the
                // snapshot; filled text boxes lose their dashed border.
                if ((element.getType().equals("PB")) && (element.getPhotoId() == 0)) {
                    CustomElementImage image = (CustomElementImage) previewCard.findViewById(element.getElementId() + 4000);
                    ViewGroup parent = (ViewGroup) image.getParent();
                    parent.removeView(image);
                }
                if (element.getType().equals("TX") && !element.getText().equals(""))
                    ((Button) previewCard.findViewById(element.getElementId())).setBackground(null);
                if (element.getType().equals("TX") && element.getText().equals("")) {
                    Button textButton = (Button) previewCard.findViewById(element.getElementId());
                    ViewGroup parent = (ViewGroup) textButton.getParent();
                    parent.removeView(textButton);
                }
                // Each filled photo id is appended to the used list, even if it is already there.
                if (element.getType().equals("PB") && element.getPhotoId() != 0)
                    G.calendarUsedPhotos.add(element.getPhotoId());
                // Size warnings are hidden so they stay out of the snapshot; the null check skips
                // containers removed above.
                if (element.getType().equals("PB") && ((CustomElementImage) previewCard.findViewById(element.getElementId() + 4000) != null))
                    ((CustomElementImage) previewCard.findViewById(element.getElementId() + 4000)).getImageErrorSize().setVisibility(View.GONE);
            }

            // Setting productId and page id to elements of page
            for (int i = 0; i < elements.size(); i++) {
                // Every element gets this product id and page id before the list is stored on the
                // page.
                elements.get(i).setProductId(productId);
                elements.get(i).setPageId(productPage.getPageId());
            }

            // A page without a saved template shows its template's colour (buildPage); keep that one
            if (!hasTemplate && pagePosition != G.calendarPages.size() - 2)
                background.setColor(template.getBackgroundColor());

            // Make a screenshot of current page and save it to file
            View previewContent = findViewById(R.id.cardLayoutPreview);
            // The drawing cache is filled with the page colour wherever nothing draws, then read
            // into a bitmap and disabled again.
            previewContent.setDrawingCacheBackgroundColor(Color.parseColor(background.getColor()));
            previewCard.setCardElevation(0);
            previewContent.setDrawingCacheEnabled(true);
            previewContent.buildDrawingCache(true);
            Bitmap bitmap = Bitmap.createBitmap(previewContent.getDrawingCache());
            previewContent.setDrawingCacheEnabled(false);

            // A millisecond time stamp makes each snapshot file name different from the earlier
            // ones.
            final String filename = "CalendarPage_" + PandaStudioCalendar.getCurrentTimeMillis() + ".png";
            final File file = new File(G.DIR_IMAGES, filename);

            // Save edited values to calendar page
            G.calendarPages.get(pagePosition).setUserEdited(true);
            // The page entry is updated before the file is written, so it points at the snapshot
            // path whether or not the write succeeds.
            G.calendarPages.get(pagePosition).setTemplateId(Integer.parseInt(template.getTemplateId()));
            G.calendarPages.get(pagePosition).setThumbnailUrl(file.getPath());
            G.calendarPages.get(pagePosition).setBackgroundColor(background.getColor());
            // The page keeps the elements list object itself.
            G.calendarPages.get(pagePosition).setElements(elements);

            // Saving the bitmap
            try {

                // Write failures are only logged; the page is still saved in preferences and the
                // activity still closes.
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The snapshot is also inserted into the device's media store under the title Screen.
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Screen", "screen");

            // Saving pages to preferences
            Gson gson = new Gson();
            // All pages are stored as JSON under calendar_pages, together with the minimum and
            // maximum page counts.
            String jsonData = gson.toJson(G.calendarPages);
            // The page limits are kept with the draft, so a resumed draft posts them too
            G.preferences.edit().putString("calendar_pages", jsonData).putInt("calendar_min_pages", G.minPages).putInt("calendar_max_pages", G.maxPages).apply();

            // Saving used photos to preferences
            gson = new Gson();
            // The used photo ids, duplicates included, are stored as a JSON array under
            // calendar_used_photos.
            jsonData = gson.toJson(G.calendarUsedPhotos);
            G.preferences.edit().putString("calendar_used_photos", jsonData).apply();

            // Notify pages activity of changes
            ActivityCalendarPages.isCalendarChanged = true;

            // Back to previous activity
            G.currentActivity.finish();
        }
    }

    /**
     * Binds the shared photo list to the horizontal strip. A tap does nothing; a long press starts
     * a drag whose JSON says it came from recyclerView, which the slot drop handler reads to place
     * the photo.
     */
    public final void setupPhotoList() {

        try {

            // Setting adapter
            photoAdapter = new AdapterProductPhoto(G.context, G.calendarPhotos, R.layout.adapter_product_photo, new AdapterProductPhoto.OnItemClickListener() {
                @Override
                public void onItemClick(Photo clickedPhoto, int clickedPosition) {
                }
            }, new AdapterProductPhoto.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(Photo longClickedPhoto, int longClickedPosition, ImageView longClickedImageView, View dragView) {

                    DraggablePhoto element = new DraggablePhoto();
                    element.setStartDragFrom("recyclerView");
                    element.setPhotoId(longClickedPhoto.getId());

                    Gson gson = new Gson();
                    String jsonElement = gson.toJson(element);

                    ClipData.Item item = new ClipData.Item(jsonElement);
                    String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};

                    ClipData dragData = new ClipData(
                            "DRAGED_PHOTO_JSON",
                            clipDescription,
                            item);

                    CustomDragShadowBuilder myShadow = new CustomDragShadowBuilder(longClickedImageView, longClickedImageView.getDrawable(), 1.5, 1.5);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        dragView.startDragAndDrop(dragData, myShadow, null, 0);
                    else
                        dragView.startDrag(dragData, myShadow, null, 0);
                }
            });
            photoList.setHasFixedSize(true);
            // reverseLayout is true, so in a left-to-right layout the first photo sits at the
            // right end of the strip.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
            photoList.setLayoutManager(linearLayoutManager);
            photoList.setItemAnimator(new DefaultItemAnimator());
            photoList.setAdapter(photoAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows this page's templates. Picking another one rebuilds at once when no photos or text
     * were changed; otherwise it asks first, and on yes frees every photo of the page from the
     * used list and rebuilds from the new template's blank elements.
     */
    public final void setupTemplateList() {

        try {

            // Setting adapter
            templateAdapter = new AdapterProductTemplate(G.context, templates, R.layout.adapter_product_template, new AdapterProductTemplate.OnItemClickListener() {
                @Override
                public void onItemClick(final MobileTemplate clickedTemplate) {

                    // Tapping the already selected template does nothing.
                    if (!clickedTemplate.getTemplateId().equals(String.valueOf(selectedTemplateId))) {

                        if (!photosChanged) {

                            template = clickedTemplate;
                            selectedTemplateId = Integer.valueOf(clickedTemplate.getTemplateId());
                            for (MobileTemplate temp : templates)
                                temp.setSelected(false);
                            template.setSelected(true);
                            buildPage();

                        } else {

                            // Changing the product template
                            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    template = clickedTemplate;
                                    selectedTemplateId = Integer.valueOf(clickedTemplate.getTemplateId());
                                    photosChanged = false;
                                    // With hasTemplate false, buildPage takes the new template's
                                    // elements and createPhotoFrame does not restore saved photos.
                                    hasTemplate = false;
                                    for (MobileTemplate temp : templates)
                                        temp.setSelected(false);
                                    template.setSelected(true);
                                    templateAdapter.notifyDataSetChanged();

                                    // Set all used photos of this page to available
                                    for (MobileElement mm : elements) {
                                        // Removal is by value, one occurrence per element, so a
                                        // photo also used on another page keeps its other entries.
                                        G.calendarUsedPhotos.remove(Integer.valueOf(mm.getPhotoId()));
                                        mm.setPhotoId(0);
                                    }

                                    // Detaching and reattaching the adapter makes the strip bind
                                    // all its items again.
                                    photoList.setAdapter(null);
                                    photoList.setAdapter(photoAdapter);
                                    photoAdapter.notifyDataSetChanged();

                                    buildPage();
                                    warningDialog.cancelDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Declining keeps the current template's id as the selection
                                    // and leaves the page untouched.
                                    selectedTemplateId = Integer.valueOf(template.getTemplateId());
                                    warningDialog.cancelDialog();
                                }
                            });
                            warningDialog.setCanceledOnTouchOutside(false);
                            warningDialog.setWarningText(G.context.getString(R.string.dialog_warning_change_product_template));
                            warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                            warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
                            warningDialog.show();
                        }
                    }
                }
            });
            templateList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
            templateList.setLayoutManager(linearLayoutManager);
            templateList.setItemAnimator(new DefaultItemAnimator());
            templateList.setAdapter(templateAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the colour swatches: the back cover offers only page 1's colour, other pages every
     * colour in calendarBackgroundColors with the current one preselected. Picking a swatch
     * recolours the page, every button in the preview and the stored font colour of every text
     * element.
     */
    public final void setupBackgroundList() {

        if (pagePosition == G.calendarPages.size() - 2) {

            Background backgroundObj = new Background();
            backgroundObj.setColor(G.calendarPages.get(1).getBackgroundColor());
            backgrounds.add(backgroundObj);

        } else {

            String[] background_dummy_array = getApplicationContext().getResources().getStringArray(R.array.calendarBackgroundColors);
            for (int i = 0; i < background_dummy_array.length; i++) {
                Background backgroundObj = new Background();
                backgroundObj.setColor(background_dummy_array[i]);
                // The match is on exact strings, so a stored colour that differs in case or
                // spacing preselects nothing.
                if (backgroundObj.getColor().equals(background.getColor()))
                    backgroundObj.setSelected(true);
                backgrounds.add(backgroundObj);
            }
        }

        try {

            // Setting adapter
            backgroundAdapter = new AdapterProductBackground(G.context, backgrounds, R.layout.adapter_product_background, new AdapterProductBackground.OnItemClickListener() {
                @Override
                public void onItemClick(Background clickedBackground) {

                    // Before the first buildPage there is no page to colour, so only a toast is
                    // shown.
                    if (pageLayout == null) {

                        Toast.makeText(ActivityCalendarPageDetails.this, getString(R.string.activity_calendar_page_details_error_empty_template), Toast.LENGTH_SHORT).show();

                    } else {

                        // Setting current background
                        background = clickedBackground;
                        edited = true;
                        for (Background tempB : backgrounds)
                            tempB.setSelected(false);
                        background.setSelected(true);
                        template.setBackgroundColor(background.getColor());
                        pageLayout.setBackgroundColor(Color.parseColor(template.getBackgroundColor().trim()));

                        // getButtons walks the whole preview; photo slot buttons are ImageButtons,
                        // which are not Buttons, so only text buttons change colour.
                        getButtons(previewCard, getTextColor(template.getBackgroundColor().trim().toLowerCase()));

                        // Setting font color of all text elements
                        for (int i = 0; i < elements.size(); i++) {
                            if (elements.get(i).getType().equals("TX"))
                                elements.get(i).setFontColor(getTextColor(background.getColor()));
                        }
                    }
                }
            });
            backgroundList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
            backgroundList.setLayoutManager(linearLayoutManager);
            backgroundList.setItemAnimator(new DefaultItemAnimator());
            backgroundList.setAdapter(backgroundAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively sets the text colour of every Button under view. Each call has its own try, so a
     * colour Color.parseColor rejects is caught per button and the siblings are still visited.
     */
    public static void getButtons(View view, String textColor) {
        try {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    getButtons(innerView, textColor);
                }
            } else if (view instanceof Button) {
                ((Button) view).setTextColor(Color.parseColor(textColor));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches this product's photos with the session credentials, replaces G.calendarPhotos, marks
     * every returned photo as used and rebuilds the photo list and the page. A 401 returns to the
     * main screen's walkthrough; other error codes change nothing.
     */
    public void getMobileProductPhotos() {

        // The request map carries the session credentials and the product id.
        Map<String, String> data = new HashMap<>();
        data.put("AUTHID", AppConfig.getAuthId());
        data.put("ASPSESSID", AppConfig.getSessionId());
        data.put("id", String.valueOf(productId));

        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<Photo>> call = service.getMobileProductPhotos(data);
        call.enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {

                // The shared list is replaced, not merged, and every returned photo id is appended
                // to the used list: photos 5 and 9 add 5 and 9.
                if (response.isSuccessful()) {

                    // Getting response data
                    G.calendarPhotos.clear();
                    G.calendarPhotos.addAll(response.body());
                    for (int i = 0; i < G.calendarPhotos.size(); i++)
                        G.calendarUsedPhotos.add(Integer.valueOf(G.calendarPhotos.get(i).getId()));

                    // Building UI of photos action, and the page again now that its photos are known
                    setupPhotoList();
                    buildPage();

                } else if (response.code() == 401) {

                    // A 401 shows the token message and starts the main activity on its
                    // walkthrough fragment with CLEAR_TOP, then closes this page.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                // A network failure is only logged and shown as a toast; the page stays as it is.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads the service's templates when none were cached, then repeats what onCreate does
     * locally: filters by page position, selects the saved or first template, loads the page's
     * saved elements and builds the page. An empty answer leaves the page unbuilt, with the
     * loading indicator still shown.
     */
    public void getServiceTemplates() {

        Map<String, String> data = new HashMap<>();
        data.put("AUTHID", AppConfig.getAuthId());
        data.put("ASPSESSID", AppConfig.getSessionId());
        data.put("id", G.getServiceId());

        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<MobileTemplate>> call = service.serviceTemplates(data);
        call.enqueue(new Callback<ArrayList<MobileTemplate>>() {
            @Override
            public void onResponse(Call<ArrayList<MobileTemplate>> call, Response<ArrayList<MobileTemplate>> response) {

                if (response.isSuccessful()) {

                    // The loading dialog is dismissed here on success and in onFailure on network
                    // errors.
                    DialogLoading.dialogDismiss();

                    if (response.body().size() > 0) {

                        // The same position filter as onCreate, applied to the downloaded
                        // templates directly.
                        for (MobileTemplate temp : response.body()) {

                            temp.setSelected(false);
                            if (pagePosition == 1) {
                                if (temp.getType().equals("frontcover"))
                                    templates.add(temp);
                            } else {
                                if (temp.getType().equals(String.valueOf(pagePosition - 1)))
                                    templates.add(temp);
                            }

                            if ((hasTemplate) && (temp.getTemplateId().equals(String.valueOf(selectedTemplateId)))) {
                                template = temp;
                                template.setSelected(true);
                                template.setBackgroundColor(background.getColor());
                            }
                        }
                        if (!hasTemplate) {
                            template = templates.get(0);
                            template.setSelected(true);
                        }
                        setupTemplateList();

                        // Loading page elements list
                        elements.clear();
                        // Elements come from the saved page, copied through a Gson round trip into
                        // new objects; for a fresh page, buildPage then replaces them with the
                        // template's.
                        Gson gson = new Gson();
                        String jsonData = gson.toJson(productPage.getElements());
                        Type listType = new TypeToken<ArrayList<MobileElement>>() {
                        }.getType();
                        // The assignment replaces the list object, so the clear above affected
                        // only the old list.
                        elements = gson.fromJson(jsonData, listType);

                        // buildPage below runs at once; the photo answer builds the page again.
                        if ((productId != 0) && (G.calendarPhotos.size() == 0)) {
                            // The page is built below right away, and the photo answer builds it
                            // once more.
                            action = "getMobileProductPhotos";
                            new LoadTask().execute();
                        } else {
                            setupPhotoList();
                        }

                        buildPage();
                    }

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
            public void onFailure(Call<ArrayList<MobileTemplate>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs the request named by action. doInBackground only posts to the UI thread, where the
     * Retrofit call is enqueued and answers later through its callback.
     */
    public class LoadTask extends AsyncTask<Void , Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voids) {

            runOnUiThread(new Runnable() {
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
        public void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Same rule as the action bar's back button, except that a clean exit also empties elements
     * first.
     */
    @Override
    public void onBackPressed() {
        if (edited) {
            dialogAlertBack();
        } else {
            elements.clear();
            super.onBackPressed();
        }
    }

    /**
     * Confirms leaving without saving. On yes, a fresh page's placed photo ids are removed from
     * the used list once each and the activity closes; a page that already had a template keeps
     * its ids, which savePage added when it was saved.
     */
    public void dialogAlertBack() {

        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                warningDialog.cancelDialog();
                if (!hasTemplate) {
                    for (MobileElement m : elements)
                        if (m.getPhotoId() != 0)
                            G.calendarUsedPhotos.remove(Integer.valueOf(m.getPhotoId()));
                }
                elements.clear();
                G.currentActivity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.cancelDialog();
            }
        });
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setWarningText(G.context.getString(R.string.activity_calendar_page_details_error_back));
        warningDialog.setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
        warningDialog.setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));
        warningDialog.show();
    }

    /**
     * Converts a page-unit offset into preview pixels: units to pixels, times scaleY, divided by
     * the page height in pixels, truncated. At 10 px per unit on a 148 page with scaleY 705, 74
     * gives 740 * 705 / 1480 = 352.
     */
    public final int toMarginTop(float p) {
        int pPx = toPixels(p);
        int newPWithZoom = (int) (scaleY * pPx);
        return newPWithZoom / toPixels(pageHeight);
    }

    /**
     * Scales with scaleY and pageHeight like vertical offsets do; since buildPage makes scaleX /
     * pageWidth equal scaleY / pageHeight, the result matches a horizontal scale up to integer
     * truncation.
     */
    public final int toMarginLeft(float p) {
        int pPx = toPixels(p);
        int newPWithZoom = (int) (scaleY * pPx);
        return newPWithZoom / toPixels(pageHeight);
    }

    /**
     * Same formula with scaleX and pageWidth: at 10 px per unit, a 105 wide element on a 210 wide
     * page at scaleX 1000 gives 1050 * 1000 / 2100 = 500.
     */
    public final int toElementWidth(float p) {
        int pPx = toPixels(p);
        int newPWithZoom = (int) (scaleX * pPx);
        return newPWithZoom / toPixels(pageWidth);
    }

    /**
     * Vertical counterpart of toElementWidth, using scaleY and pageHeight.
     */
    public final int toElementHeight(float p) {
        int pPx = toPixels(p);
        int newPWithZoom = (int) (scaleY * pPx);
        return newPWithZoom / toPixels(pageHeight);
    }

    /**
     * Converts millimetres to pixels with the display's xdpi, then truncates toward zero.
     */
    public final int toPixels(float valueMm) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, valueMm, getResources().getDisplayMetrics());
    }

    /**
     * Divides a pixel size by scaledDensity to get sp: 48 px at scaledDensity 3 gives 16.
     */
    public final float toScaledDensity(float valueMm) {
        return (valueMm / getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Handles the photo picker: code 7777 adds the chosen photos to the strip, any other code
     * places one photo into slot requestCode - 7000. Results other than RESULT_OK change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7777) {

                // With no photos yet, the returned list becomes the shared list; otherwise it is
                // appended and then de-duplicated by id.
                if (G.calendarPhotos.size() == 0)
                    G.calendarPhotos = (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS");
                else {

                    ArrayList<Photo> temp = (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS");
                    G.calendarPhotos.addAll(temp);
                    // The LinkedHashMap keyed by numeric id keeps each id's first position but its
                    // last photo object: [5, 9] plus [9, 12] gives 5, 9, 12, holding the newer 9.
                    Map<Integer, Photo> hashMapPhotosList = new LinkedHashMap<>();
                    for (Photo hs : G.calendarPhotos)
                        hashMapPhotosList.put(Integer.parseInt(hs.getId()), hs);
                    G.calendarPhotos.clear();
                    G.calendarPhotos.addAll(hashMapPhotosList.values());
                }

                // Saving photos to preferences
                Gson gson = new Gson();
                // The merged list is stored as JSON under calendar_photos, then the strip is
                // rebuilt from it.
                String photosPref = gson.toJson(G.calendarPhotos);
                G.preferences.edit().putString("calendar_photos", photosPref).apply();

                // Refresh photo adapter item
                setupPhotoList();
            } else {

                // A single pick for a slot marks the page edited and its photos changed.
                edited = true;
                photosChanged = true;
                Photo photo = (Photo) data.getSerializableExtra("SELECTED_PHOTOS");
                G.calendarPhotos.add(photo);

                Map<Integer, Photo> hashMapPhotosList = new LinkedHashMap<>();
                // Same de-duplication by id as the bulk path.
                for (Photo hm : G.calendarPhotos) {

                    // Removing duplicate photos
                    hashMapPhotosList.put(Integer.parseInt(hm.getId()), hm);

                    // Refresh photo adapter item
                    photoList.setAdapter(null);
                    photoList.setAdapter(photoAdapter);
                }
                // Marking the new photo as used, once
                G.calendarUsedPhotos.add(Integer.parseInt(photo.getId()));

                // Setting new photo list of product
                G.calendarPhotos.clear();
                // The shared list is replaced by the de-duplicated values in first-seen order.
                G.calendarPhotos.addAll(hashMapPhotosList.values());
                setupPhotoList();

                // Changing nav to photos
                setNav(0);

                // Saving photos to preferences
                Gson gson = new Gson();
                String photosPref = gson.toJson(G.calendarPhotos);
                G.preferences.edit().putString("calendar_photos", photosPref).apply();

                // Set new photo to image button frame
                int neededElement = requestCode - 7000;

                // Setting photo to element
                elements.get(neededElement).setPhotoId(Integer.parseInt(photo.getId()));
                ((CustomElementImage) previewCard.findViewById(neededElement + 4000)).getImageErrorCrop().setVisibility(View.VISIBLE);

                // Refreshing image placeholder
                ImageButton myImage = (ImageButton) previewCard.findViewById(neededElement);
                // The new photo is shown uncropped with the crop warning on, loaded by Glide from
                // its preview URL.
                myImage.setTag(null);
                myImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide
                        .with(G.context)
                        .load(photo.getPrevUrl())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(myImage);
            }
        }
    }

    /**
     * Replaces all of the field's input filters with this one length filter, so a filter set on it
     * earlier is dropped.
     */
    public void setEditTextMaxLength(EditText editText, int length) {
        InputFilter editFilter = new InputFilter.LengthFilter(length);
        editText.setFilters(new InputFilter[]{editFilter});
    }

    /**
     * Posts the bitmap to the UI thread through ThumbnailLoader, so it may be called from the
     * worker threads in createPhotoFrame.
     */
    public final void setElementBitmap(ImageButton pre, CustomElementImage elementImage, Bitmap bitmapPic) {
        G.currentActivity.runOnUiThread(new ThumbnailLoader(this, bitmapPic, pre, elementImage));
    }

    /**
     * Receives a crop result for the element at position: it stores rotation, rectangle and bitmap
     * on the element, marks it cropped, updates both warnings and shows the cropped bitmap in the
     * slot's button.
     */
    public void setImageCropedParams(int position, Bitmap bitmap, float x, float y, float w, float h, int rotate, final boolean underSize) {

        G.editPreOrders = true;
        G.currentFragmentTag = "FRAGMENT_PRE_ORDER";

        // Negative offsets are clamped to 0, so x = -3 is stored as 0 while w stays as given.
        if (x < 0)
            x = 0;

        if (y < 0)
            y = 0;

        // Saving cropped properties
        elements.get(position).setRotate(rotate);
        elements.get(position).setX(x);
        elements.get(position).setY(y);
        elements.get(position).setW(w);
        elements.get(position).setH(h);
        elements.get(position).setCropped(true);

        // Saving cropped bitmap
        elements.get(position).setCroppedBitmap(bitmap);

        ((CustomElementImage) previewCard.findViewById(position + 4000)).getImageErrorCrop().setVisibility(View.GONE);
        // underSize shows the size warning and a long toast; otherwise the size warning is hidden.
        if (underSize) {
            ((CustomElementImage) previewCard.findViewById(position + 4000)).getImageErrorSize().setVisibility(View.VISIBLE);
            Toast toast;
            toast = Toast.makeText(G.context, getResources().getString(R.string.invalid_size_desc), Toast.LENGTH_LONG);
            toast.show();
        } else
            ((CustomElementImage) previewCard.findViewById(position + 4000)).getImageErrorSize().setVisibility(View.GONE);

        // The bitmap is encoded to PNG bytes for Glide, which shows the placeholder image if
        // decoding fails.
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        elements.get(position).getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, blob);
        ImageButton pre = (ImageButton) previewCard.findViewById(position);
        pre.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide
            .with(G.context)
            .load(blob.toByteArray())
            .asBitmap()
            .error(R.drawable.image_placeholder)
            .into(pre);
    }

    /**
     * UI-thread runnable that shows a restored crop in its slot; a null bitmap leaves the button
     * hidden and the spinner running.
     */
    public class ThumbnailLoader implements Runnable {
        private Bitmap newBitmap;
        private ImageButton imgPre;
        private CustomElementImage errorImage;
        private AVLoadingIndicatorView progressBar;

        /**
         * The spinner is taken from the slot's container when the loader is constructed.
         */
        ThumbnailLoader(ActivityCalendarPageDetails context, Bitmap _bitmap, ImageButton pre, CustomElementImage _errorImage) {
            this.newBitmap = _bitmap;
            this.imgPre = pre;
            this.errorImage = _errorImage;
            this.progressBar = errorImage.getLoading();
        }

        @Override
        public void run() {
            if (newBitmap != null) {
                imgPre.setImageBitmap(newBitmap);
                imgPre.setVisibility(View.VISIBLE);
                progressBar.hide();
            }
        }
    }

    /**
     * Picks white or black text for a background colour by exact, case-sensitive match against the
     * listed palette; unlisted values get black. "#f37123" gives "#ffffff" but "#F37123" gives
     * "#000000", which is why most callers trim and lower-case first.
     */
    public final String getTextColor(String backColor) {

        String textColor = "#000000";
        switch (backColor) {

            // White texts
            case "#010101":
            // These backgrounds get white text.
            case "#f37123":
            case "#ba8e2d":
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
                textColor = "#ffffff";
                break;

            // Black texts
            case "#ffffff":
            // These explicit black cases return the same value as the default branch.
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
                textColor = "#000000";
                break;

            // Default for others is dark
            default:
                // Any other string, including an empty one, gets black.
                textColor = "#000000";
                break;
        }

        return textColor;
    }

    /**
     * Shows one of the three bottom panels (0 photos, 1 templates, 2 backgrounds), highlights its
     * button and label and sets the matching help text; other values change nothing.
     */
    public void setNav(int position) {

        switch (position) {

            // The photos panel, shown first by onCreate and again after a single photo is picked
            // for a slot.
            case 0: {

                // Show panels
                photosPanel.setVisibility(View.VISIBLE);
                templatesPanel.setVisibility(View.GONE);
                backgroundsPanel.setVisibility(View.GONE);

                // Set the buttons images and text colors
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_selected);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_normal);
                navPhotosLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
                navTemplatesLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navBackgroundsLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));

                // Set the help text resource
                helpTextRes = R.string.activity_calendar_page_details_help_photos;
                break;
            }
            case 1: {

                // Show panels
                photosPanel.setVisibility(View.GONE);
                templatesPanel.setVisibility(View.VISIBLE);
                backgroundsPanel.setVisibility(View.GONE);

                // Set the image buttons
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_selected);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_normal);
                navPhotosLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navTemplatesLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
                navBackgroundsLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));

                // Set the help text resource
                helpTextRes = R.string.activity_calendar_page_details_help_templates;
                break;
            }
            // The backgrounds panel; the back cover gets its own help text because it offers only
            // page 1's colour.
            case 2: {

                // Show panels
                photosPanel.setVisibility(View.GONE);
                templatesPanel.setVisibility(View.GONE);
                backgroundsPanel.setVisibility(View.VISIBLE);

                // Set the image buttons
                navPhotosButton.setImageResource(R.drawable.ic_photobook_nav_photos_normal);
                navTemplatesButton.setImageResource(R.drawable.ic_photobook_nav_templates_normal);
                navBackgroundsButton.setImageResource(R.drawable.ic_photobook_nav_backgrounds_selected);
                navPhotosLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navTemplatesLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
                navBackgroundsLabel.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));

                // The back cover page needs a different help text
                if (pagePosition == G.calendarPages.size() - 2)
                    helpTextRes = R.string.activity_calendar_page_details_help_background_back_cover;
                else
                    helpTextRes = R.string.activity_calendar_page_details_help_backgrounds;
                break;
            }
        }
    }
}
