/*
 * Base activity that other screens extend: it holds per-screen order data (image items, addresses,
 * folder, photo, order rows) plus one photo list shared by every instance, and publishes display
 * size, orientation and the current activity into the static fields of G. Image-picker results
 * arrive in onActivityResult, which turns each picked path into an ImageItem through
 * setPrintSizeAndAspectRatio, then opens a follow-up fragment chosen by G.action.
 * getNotificationConfig builds upload notifications whose click opens ActivityMyPhotos. Permission
 * results are re-sent as a "PERMISSION_RESPONSE" broadcast.
 */
package activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import application.G;

import com.androidnetworking.AndroidNetworking;
import com.axprint.app.R;
import com.nguyenhoanglam.imagepicker.model.Image;

import fragments.FragmentFolders;
import fragments.FragmentOrderDetail;
import fragments.FragmentPreOrder;
import fragments.FragmentTimeline;

import helpers.uploader.service.NotificationActions;

import java.util.ArrayList;
import java.util.Locale;

import models.Contact;
import models.Folder;
import models.ImageItem;
import models.OrderRow;
import models.Photo;
import models.PresentDeliveryContact;

import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityEnhanced extends AppCompatActivity {


    /**
     * Static, so every ActivityEnhanced subclass instance reads and writes the same list; it lives
     * until clearPhotoItems empties it.
     */
    public static ArrayList<Photo> photoItems = new ArrayList<>();

    /**
     * Replaced with a fresh list on each picker result, so a reference taken earlier through
     * getImageItems no longer sees later items.
     */
    public ArrayList<ImageItem> imageItems = new ArrayList<>();

    public ArrayList<Contact> addresses = new ArrayList<>();

    public Contact selectedAddress = new Contact();

    public Folder folder = new Folder();

    public Photo photo = new Photo();

    public ArrayList<OrderRow> orders = new ArrayList<>();

    public static void clearPhotoItems() {

        photoItems.clear();

    }

    /**
     * The returned config gives each upload status (progress, completed, error, cancelled) its own
     * message, icon and colour. uploadId ties the Cancel action on the progress notification to
     * that one upload. All strings come from G.context, so G.context must be set before this is
     * called.
     */
    public static UploadNotificationConfig getNotificationConfig(String uploadId, @StringRes int title){

        UploadNotificationConfig config = new UploadNotificationConfig();

        Intent clickIntent = new Intent(G.context, ActivityMyPhotos.class);

        // Request code 1 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent for an
        // equal intent and refresh its extras, not create a new one.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(G.context, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String uploadTitle = G.context.getResources().getString(title);

        // One title, click target and clear-on-action setting are applied to all statuses at once;
        // the per-status blocks below then override only message, icon and colour.
        config.setTitleForAllStatuses(uploadTitle)
                .setRingToneEnabled(true)
                .setClickIntentForAllStatuses(clickPendingIntent)
                .setClearOnActionForAllStatuses(true)
        ;

        config.getProgress().message =  G.context.getResources().getString(R.string.uploading);
        config.getProgress().iconResourceID = R.drawable.ic_upload;
        config.getProgress().iconColorResourceID = R.color.colorAccent;
        // Only the progress notification gets an action, so only an upload still running can be
        // cancelled from the notification.
        config.getProgress().actions.add(new UploadNotificationAction(
                R.drawable.ic_cancelled,
                G.context.getResources().getString(R.string.cancel_upload),
                NotificationActions.getCancelUploadAction(G.context, 1, uploadId)));


        config.getCompleted().message =  G.context.getResources().getString(R.string.upload_success);
        config.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        config.getCompleted().iconColorResourceID = Color.GREEN;

        config.getError().message =  G.context.getResources().getString(R.string.upload_error);
        config.getError().iconResourceID = R.drawable.ic_upload_error;
        config.getError().iconColorResourceID = Color.RED;

        config.getCancelled().message =  G.context.getResources().getString(R.string.upload_cancelled);
        config.getCancelled().iconResourceID = R.drawable.ic_cancelled;
        config.getCancelled().iconColorResourceID = Color.YELLOW;
        return config;
    }


    /**
     * Sets the print size id, and for some codes the aspect ratio, on the given item and returns
     * that same item. Example: code 11 gives size 1 and ratio 102:152; code 20 gives size 4 and
     * leaves the ratio unchanged. Codes with no case (such as 39, 40 or anything above 45) return
     * the item untouched. Several codes share a size id, e.g. 11, 18 and 30 all give 1.
     */
    public static ImageItem setPrintSizeAndAspectRatio(ImageItem item, int requestCode){

        switch (requestCode){

            case 10:
                item.setPrintSize(14);
                item.setAspectRatio(9, 9);
                break;

            case 11:
                item.setPrintSize(1);
                item.setAspectRatio(102, 152);
                break;

            case 12:
                item.setPrintSize(15);
                item.setAspectRatio(13, 13);
                break;

            case 13:
                item.setPrintSize(2);
                item.setAspectRatio(13, 18);
                break;

            case 14:
                item.setPrintSize(5);
                item.setAspectRatio(16, 21);
                break;

            case 15:
                item.setPrintSize(3);
                item.setAspectRatio(20, 25);
                break;

            case 16:
                item.setPrintSize(4);
                item.setAspectRatio(20, 30);
                break;

            case 17:
                item.setPrintSize(6);
                item.setAspectRatio(30, 40);
                break;

            case 18:
                item.setPrintSize(1);
                break;

            case 19:
                item.setPrintSize(5);
                break;

            case 20:
                item.setPrintSize(4);
                break;

            case 21:
                item.setPrintSize(7);
                break;

            case 22:
                item.setPrintSize(6);
                break;

            case 23:
                item.setPrintSize(8);
                break;

            case 24:
                item.setPrintSize(9);
                break;

            case 25:
                item.setPrintSize(10);
                break;

            case 26:
                item.setPrintSize(11);
                break;

            case 27:
                item.setPrintSize(12);
                break;

            case 28:
                item.setPrintSize(14);
                break;

            case 29:
                item.setPrintSize(16);
                break;

            case 30:
                item.setPrintSize(1);
                break;

            case 31:
                item.setPrintSize(15);
                break;

            case 32:
                item.setPrintSize(13);
                break;

            case 33:
                item.setPrintSize(4);
                break;

            case 34:
                item.setPrintSize(14);
                item.setAspectRatio(9, 9);
                break;

            case 35:
                item.setPrintSize(17);
                break;

            case 36:
                item.setPrintSize(18);
                break;

            case 37:
                item.setPrintSize(18);
                break;

            case 38:
                item.setPrintSize(21);
                break;

            case 41:
                item.setPrintSize(19);
                break;

            case 42:
                item.setPrintSize(20);
                break;

            case 43:
                item.setPrintSize(22);
                break;

            case 44:
                item.setPrintSize(23);
                break;

            case 45:
                item.setPrintSize(24);
                break;

        }
        return item;
    }


    /**
     * Appends to whatever list orders currently points at, including one passed in through
     * setOrders.
     */
    public void addOrder(OrderRow orderRow){
        orders.add(orderRow);
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped first so fonts from the wrapper apply to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        // Sets the JVM default locale and overrides the locale in newBase's resources, so
        // formatting and resource lookup in this process follow it instead of the device setting.
        Locale locale = new Locale("us");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        newBase.getResources().updateConfiguration(configuration,  newBase.getResources().getDisplayMetrics());
    }

    /**
     * A new list is assigned, not cleared, so a list returned earlier by getOrders or passed to
     * setOrders keeps its old rows.
     */
    public void clearOrders(){

        orders = null;
        orders = new ArrayList<>();
    }

    @Override
    public void finish() {
        super.finish();
        // The same fade pair used in onCreate, so screens enter and leave with one animation
        // style.
        overridePendingTransition(R.anim.fade_in_5ms, R.anim.fade_out_5ms);
    }



    /**
     * Returns the live list, not a copy; changes by the caller show up here, and setAddress
     * appends to it.
     */
    public ArrayList<Contact> getAddress() {
        return addresses;
    }

    public Folder getFolder() {
        return folder;
    }

    public ArrayList<ImageItem> getImageItems(){

        return imageItems;
    }


    public ArrayList<OrderRow> getOrders() {
        return orders;
    }

    public Photo getPhoto(){
        return photo;
    }

    public ArrayList<Photo> getPhotoItems() {
        return photoItems;
    }

    public Contact getSelectedAddress() {
        return selectedAddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

       // Request 555 returns a chosen contact, which is handed to the order-detail fragment only
       // if one is attached under the tag "FRAGMENT_ORDER_DETAIL". The method then goes on through
       // the image handling below.
       if (requestCode == 555 && resultCode == RESULT_OK){
           Contact contact = (Contact) data.getSerializableExtra("SELECTED_CONTACT");
           FragmentOrderDetail fragment = (FragmentOrderDetail)getSupportFragmentManager().findFragmentByTag("FRAGMENT_ORDER_DETAIL");
           if (fragment != null){
               fragment.setAddress(contact);
           }
       }

        ArrayList<Image> tempImageItems = null;

        try {

            // Codes 10 to 50 are the image-picker requests; only a successful result with data
            // supplies the picked images.
            if (requestCode >= 10 && requestCode <= 50) {

                if (resultCode == RESULT_OK && data != null) {
                     tempImageItems = data.getParcelableArrayListExtra("selectedImages");
                }
            }

            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();


                if (extras != null) {

                    // G.action is updated only when the result carries an "action" extra;
                    // otherwise the value already in G.action decides which fragment opens below.
                    if (extras.containsKey("action")) {
                        G.action = extras.getInt("action");
                    }
                }
            }


            if (tempImageItems.size() > 0){

                // A new list replaces the old one, so each picker result starts from an empty set
                // of items.
                imageItems = new ArrayList<>();

                // Frame is the default when no range matches. Example: code 20 falls in 18 to 27
                // and gives Chassis; the later PhotoBook and Calendar branches test G.requestCode
                // rather than the requestCode argument.
                ImageItem.ProductType productType = ImageItem.ProductType.Frame;

                if (requestCode >= 10 && requestCode <= 17){
                    productType = ImageItem.ProductType.Image;
                }else if(requestCode >= 18 && requestCode <= 27){
                    productType = ImageItem.ProductType.Chassis;
                }else if(requestCode >= 28 && requestCode <= 33){
                    productType = ImageItem.ProductType.Magnet;
                }else if(requestCode == 34){
                    productType = ImageItem.ProductType.Poloraid;
                }else if(G.requestCode >= 35 && G.requestCode <= 40){
                    productType = ImageItem.ProductType.PhotoBook;
                }else if(G.requestCode >= 41 && G.requestCode <= 42){
                    productType = ImageItem.ProductType.Calendar;
                }

                for (int i = 0; i < tempImageItems.size(); i++) {

                    ImageItem item = new ImageItem(this);
                    Image image = tempImageItems.get(i);
                    item.setImagePath(image.getPath());

                    // Applied per item, so every picked image in one result gets the same print
                    // size and ratio.
                    item = setPrintSizeAndAspectRatio(item, requestCode);


                    item.setProductType(productType);

                    imageItems.add(item);
                }


                    // 3521 opens the folders fragment and 3522 the timeline; any other value opens
                    // the pre-order fragment. Each is added on top of R.id.layHolder and pushed on
                    // the back stack, so Back returns to the screen beneath.
                    if (G.action == 3521){

                       // commitAllowingStateLoss avoids the IllegalStateException that commit()
                       // throws once the activity's state has been saved, which can be the case
                       // while a result is being delivered.
                       getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentFolders(), G.FRAGMENT_FOLDERS)
                                .addToBackStack(G.FRAGMENT_FOLDERS).commitAllowingStateLoss();

                    } else if (G.action == 3522){

                        getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentTimeline(), G.FRAGMENT_TIMELINE)
                                .addToBackStack(G.FRAGMENT_TIMELINE).commitAllowingStateLoss();

                    } else {

                       getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentPreOrder(), "FRAGMENT_PRE_ORDER")
                                .addToBackStack("FRAGMENT_PRE_ORDER").commitAllowingStateLoss();
                    }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the entering animation replaces the default
        // transition.
        overridePendingTransition(R.anim.fade_in_5ms, R.anim.fade_out_5ms);
        G.currentClassName = ActivityEnhanced.this.getClass().getSimpleName();
        // Screen size is recorded on every creation, so after a rotation G.screenWidth and
        // G.screenHeight reflect the new orientation.
        G.displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(G.displaymetrics);
        G.screenWidth = G.displaymetrics.widthPixels;
        G.screenHeight = G.displaymetrics.heightPixels;

        // Only portrait and landscape are mapped; any other orientation value leaves
        // G.screenOrientation as it was.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            G.screenOrientation = "vertical";
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            G.screenOrientation = "horizontal";
        }

        // Runs on every activity creation and uses the application context, so the networking
        // client is not tied to this activity's lifetime.
        AndroidNetworking.initialize(getApplicationContext());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-sends the result as a "PERMISSION_RESPONSE" broadcast so receivers can react without
        // being this activity; the extras carry the request code and both arrays unchanged.
        Intent intent = new Intent("PERMISSION_RESPONSE");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        sendBroadcast(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume rather than create, so G.currentActivity always points at the screen most
        // recently brought to the foreground.
        G.currentActivity = ActivityEnhanced.this;
        G.currentClassName = ActivityEnhanced.this.getClass().getSimpleName();
    }

    /**
     * Returns a new contact each call with only the id set to "20"; other fields keep their
     * defaults.
     */
    public PresentDeliveryContact presentDeliveryContact(){

        PresentDeliveryContact deliveryContact = new PresentDeliveryContact();

        deliveryContact.id = "20";

        return deliveryContact;

    }

    /**
     * Uses commit(), unlike the picker path, so calling this after the activity has saved its
     * state throws IllegalStateException.
     */
    public void selectFragment(Fragment fragment, String tag){

        getSupportFragmentManager().beginTransaction().add(R.id.layHolder, fragment, tag)
                .addToBackStack(tag).commit();

    }

    /**
     * Appends rather than replaces, so repeated calls grow the list; duplicates are kept.
     */
    public void setAddress(Contact address) {
        this.addresses.add(address);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * Stores the caller's list itself, so later changes to it by the caller show up here.
     */
    public void setImageItems(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public void setOrders(ArrayList<OrderRow> orders) {
        this.orders = orders;
    }

    public void setPhoto(Photo photo){
        this.photo = photo;
    }

    /**
     * Adds to the shared static list instead of replacing it, so calling this twice with the same
     * list stores each photo twice unless clearPhotoItems runs in between.
     */
    public void setPhotoItems(ArrayList<Photo> photoItems) {
        ActivityEnhanced.photoItems.addAll(photoItems);
    }

    public void setSelectedAddress(Contact selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

}
