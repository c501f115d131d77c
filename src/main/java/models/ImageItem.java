/*
 * Holds one product item chosen for printing, with its layout, crop and order fields, and maps
 * numeric size and type codes to ids, localized size titles and price strings. The SIZE_ constants
 * and the paper, thickness, book and calendar constants are the codes that the three static
 * lookups (sizeIdForType, sizeTitleForType, priceForType) switch on. The String-keyed static
 * helpers turn a ProductType name into the enum and delegate to those lookups. Methods that build
 * text read string resources through a Context, so the stored or passed Context must be non-null
 * before they run.
 */
package models;

import android.content.Context;
import android.graphics.Bitmap;

import com.axprint.app.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class for holding items
 */

@SuppressWarnings("ALL")
public class ImageItem implements Serializable {

    /**
     * Size codes stored in printSize and passed as sizeId; each is a distinct value from 1 to 24
     * and is a switch key in sizeIdForType, sizeTitleForType and priceForType, so renumbering one
     * changes all three lookups. priceForType matches several of these by literal number rather
     * than by name.
     */
    public static final int SIZE_10_15 = 1;
    public static final int SIZE_13_18 = 2;
    public static final int SIZE_20_25 = 3;
    public static final int SIZE_20_30 = 4;
    public static final int SIZE_16_21 = 5;
    public static final int SIZE_30_40 = 6;
    public static final int SIZE_30_30 = 7;
    public static final int SIZE_30_60 = 8;
    public static final int SIZE_45_45 = 9;
    public static final int SIZE_40_60 = 10;
    public static final int SIZE_50_70 = 11;
    public static final int SIZE_100_70 = 12;
    public static final int SIZE_15_20 = 13;
    public static final int SIZE_9_9 = 14;
    public static final int SIZE_13_13 = 15;
    public static final int SIZE_10_7 = 16;
    public static final int SIZE_PHOTO_BOOK_15_15 = 17;
    public static final int SIZE_PHOTO_BOOK_20_20 = 18;
    public static final int SIZE_CALENDAR_11_17 = 19;
    public static final int SIZE_CALENDAR_30_42 = 20;
    public static final int SIZE_PHOTO_BOOK_30_30 = 21;
    public static final int SIZE_FRAME_16_21 = 22;
    public static final int SIZE_FRAME_25_20 = 23;
    public static final int SIZE_FRAME_30_30 = 24;

    /**
     * Paper and thickness codes, kept in paperType and passed as imageType. getImagesCountTitle
     * tests paperType against the literals 1, 2 and 3, which equal IMAGE_TYPE_MATE,
     * IMAGE_TYPE_SHINY and IMAGE_TYPE_SILKY, and priceForType tests chassis thickness by the
     * literals 4, 5 and 6.
     */
    public static final int IMAGE_TYPE_NOT_DEFINED = 0;
    public static final int IMAGE_TYPE_MATE = 1;
    public static final int IMAGE_TYPE_SHINY = 2;
    public static final int IMAGE_TYPE_SILKY = 3;
    public static final int IMAGE_TYPE_8MM = 4;
    public static final int IMAGE_TYPE_16MM = 5;
    public static final int IMAGE_TYPE_30MM = 6;

    /**
     * Photo book and calendar variants continue the numbering after the paper codes, so a single
     * imageType argument can carry any of them without two codes sharing a value.
     */
    public static final int PHOTOBOOK_TYPE_ZARIF = 7;
    public static final int PHOTOBOOK_TYPE_NAFIS = 8;

    public static final int CALENDAR_TYPE_DESKTOP = 9;
    public static final int CALENDAR_TYPE_POSTER = 10;

    /**
     * Continues the same imageType numbering after the calendar codes.
     */
    public static final int FRAMEE = 11;

    /**
     * Chooses the branch getSizeTitle takes; it stays null until setProductType runs, and
     * switching on a null enum throws NullPointerException.
     */
    public ProductType productType;
    public int id;
    public String imagePath;
    public int printSize;
    /**
     * Starts at 0, IMAGE_TYPE_NOT_DEFINED, so an item whose paper was never set adds nothing to
     * any total in getImagesCountTitle.
     */
    public int paperType = 0;
    /**
     * Defaults to one copy; getImagesCountTitle adds this value per item, not 1.
     */
    public int printCount = 1;
    public boolean cropped;
    /**
     * transient, so Java serialization skips the bitmap and a deserialized item has it null, while
     * imagePath and the cropped flag do travel with the object.
     */
    public transient Bitmap croppedBitmap = null;
    /**
     * Placement box, read and written through getW, getH, getX, getY and setW, setH, setX, setY.
     */
    public float width,height,posX,posY;
    public int originalWidth;
    public int originalHeight;
    public String text = "";
    public float textWidth;
    public float textHeight;
    public int rotate = 0;
    /**
     * Both parts are written together by setAspectRatio.
     */
    public int aspectRatioX;
    public int aspectRatioY;
    public float elementWidthInMM = 0;
    public float elementHeightInMM = 0;
    /**
     * Read by getPriceTitle(Context, int, int) to build the shown price; the static lookups return
     * Strings and never write it, so only setPrice or a direct assignment sets it.
     */
    public int price;
    /**
     * transient like croppedBitmap, so after deserialization it is null and getSizeTitle and
     * getImagesCountTitle throw NullPointerException on getString unless the field is assigned
     * again.
     */
    public transient Context context;

    /**
     * Only context is set; productType stays null and the other fields keep their Java defaults or
     * initializers until the setters run.
     */
    public ImageItem(Context context){
        this.context = context;
    }

    /**
     * The String-keyed static helpers compare against name() of these constants, so renaming one
     * changes which strings they recognize; any string that matches none of them is treated as
     * PhotoBook.
     */
    public enum ProductType{
        Chassis,Image,Magnet,Poloraid,PhotoBook,Calendar,Frame
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public float getElementHeightInMM() {
        return elementHeightInMM;
    }

    public float getElementWidthInMM() {
        return elementWidthInMM;
    }

    public float getH() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Sums printCount by paperType over the given list, not over this item, then picks a label
     * from the three totals; this item is used only for its context. Items with a paperType other
     * than 1, 2 or 3 add nothing, and an empty list gives three zeros.
     */
    public String getImagesCountTitle(ArrayList<ImageItem> arrayList){
        int mateCount = 0;
        int shinyCount = 0;
        int silkCount = 0;
        for(int i=0;i<arrayList.size();i++){
            if(arrayList.get(i).getPaperType() == 1){
                mateCount += arrayList.get(i).getPrintCount();
            }else if(arrayList.get(i).getPaperType() == 2){
                shinyCount += arrayList.get(i).getPrintCount();
            }else if(arrayList.get(i).getPaperType() == 3){
                silkCount += arrayList.get(i).getPrintCount();
            }
        }
        // Branches are tested in order, so the mate-only text wins even when silky prints exist,
        // e.g. mate 3, shiny 0, silky 2 returns 3 followed by the mate_count text.
        if(mateCount > 0 && shinyCount == 0){
            return mateCount+" "+context.getString(R.string.mate_count);
        }else if(shinyCount > 0 && mateCount == 0){
            return shinyCount+" "+context.getString(R.string.shiny_count);
        }else if(silkCount == 0){
            return mateCount+" "+context.getString(R.string.mate_count)+" "+shinyCount+" "+context.getString(R.string.shiny_count);
        }else{
            return silkCount+" "+context.getString(R.string.silk_count);
        }
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getPaperType() {
        return paperType;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Reads none of this item's fields and delegates to the static table, so the result equals
     * priceForType with the same arguments, including an empty string for an unknown combination.
     */
    public String getPriceTitle(ProductType productType,int sizeId,int imageType){
        return priceForType(productType,sizeId,imageType);
    }

    public int getPrintCount() {
        return printCount;
    }

    public int getPrintSize() {
        return printSize;
    }

    public ProductType getProductType() {
        return productType;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Uses this item's productType and printSize with the stored context, so both must be set
     * first.
     */
    public String getSizeTitle(){
        return sizeTitleForType(context,productType,printSize);
    }

    public String getText() {
        return text;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getW() {
        return width;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public boolean isCropped() {
        return cropped;
    }

    /**
     * Sets both ratio parts in one call, so they are never updated separately through the methods
     * shown.
     */
    public void setAspectRatio(int x,int y){
        aspectRatioX = x;
        aspectRatioY = y;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    public void setElementHeightInMM(float elementHeightInMM) {
        this.elementHeightInMM = elementHeightInMM;
    }

    public void setElementWidthInMM(float elementWidthInMM) {
        this.elementWidthInMM = elementWidthInMM;
    }

    public void setH(float height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setPrintSize(int printSize) {
        this.printSize = printSize;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public void setW(float width) {
        this.width = width;
    }

    public void setX(float posX) {
        this.posX = posX;
    }

    public void setY(float posY) {
        this.posY = posY;
    }

    /**
     * Translates a size code and a paper, thickness, book or calendar code into another integer id
     * for each product type. The switches nest as productType, then imageType, then sizeId;
     * several outer cases end without break, so a miss continues into the next case's table, and
     * anything still unmatched returns 1.
     */
    public static int sizeIdForType(int sizeId,int imageType,ProductType productType){
        switch (productType){
            // Only mate, shiny and silky have entries here; any other imageType goes on to the
            // chassis table, e.g. Image with IMAGE_TYPE_8MM and SIZE_20_30 returns 718.
            case Image:
                switch (imageType){
                    case IMAGE_TYPE_MATE:
                        switch (sizeId){
                            case SIZE_10_15:
                                return 1;
                            case SIZE_13_18:
                                return 2;
                            case SIZE_16_21:
                                return 44;
                            case SIZE_20_25:
                                return 32;
                            case SIZE_20_30:
                                return 33;
                            case SIZE_30_40:
                                return 156;
                        }
                        break;
                    case IMAGE_TYPE_SHINY:
                        switch (sizeId){
                            case SIZE_10_15:
                                return 4;
                            case SIZE_13_18:
                                return 5;
                            case SIZE_16_21:
                                return 43;
                            case SIZE_20_25:
                                // SIZE_20_25 and SIZE_20_30 on shiny return -1 and -2, the only
                                // negative results of this method.
                                return -1;
                            case SIZE_20_30:
                                return -2;
                            case SIZE_9_9:
                                return 700;
                            case SIZE_13_13:
                                return 701;
                        }
                        break;
                    // Silky has an entry only at SIZE_30_40; other silky sizes go on to the
                    // chassis table, which has no silky case, and end at the final 1.
                    case IMAGE_TYPE_SILKY:
                        switch (sizeId){
                            case SIZE_30_40:
                                return 157;
                        }
                        break;
                }
                // unmatched image sizes fall through to the chassis lookup
            case Chassis:
                // Reached for Chassis and for Image misses; only the 8MM, 16MM and 30MM codes have
                // entries, so a paper code such as IMAGE_TYPE_MATE finds nothing here.
                switch (imageType){
                    case IMAGE_TYPE_8MM:
                        switch (sizeId){
                            case SIZE_20_30:
                                return 718;
                            case SIZE_16_21:
                                return 716;
                            case SIZE_30_40:
                                return 722;
                            case SIZE_30_30:
                                return 720;
                            case SIZE_30_60:
                                return 724;
                            case SIZE_45_45:
                                return 728;
                            case SIZE_40_60:
                                return 726;
                            case SIZE_50_70:
                                return 730;
                            case SIZE_100_70:
                                return 732;
                            case SIZE_10_15:
                                return 714;
                        }
                        break;
                    case IMAGE_TYPE_16MM:
                        switch (sizeId){
                            case SIZE_20_30:
                                return 719;
                            case SIZE_16_21:
                                return 717;
                            case SIZE_10_15:
                                return 715;
                        }
                        break;
                    case IMAGE_TYPE_30MM:
                        switch (sizeId){
                            case SIZE_30_40:
                                return 723;
                            case SIZE_30_30:
                                return 721;
                            case SIZE_30_60:
                                return 725;
                            case SIZE_45_45:
                                return 729;
                            case SIZE_40_60:
                                return 727;
                            case SIZE_50_70:
                                return 731;
                            case SIZE_100_70:
                                return 733;
                        }
                        break;
                }
                // Chassis misses, and Image misses that came through here, stop at this break and
                // return 1.
                break;
            // Magnet ignores imageType; a size outside these six cases goes on to the poloraid
            // check.
            case Magnet:
                switch (sizeId){
                    case SIZE_15_20:
                        return 738;
                    case SIZE_9_9:
                        return 734;
                    case SIZE_13_13:
                        return 737;
                    case SIZE_10_7:
                        return 735;
                    case SIZE_10_15:
                        return 736;
                    case SIZE_20_30:
                        return 739;
                }
                // unmatched magnet sizes fall through to the poloraid lookup
            case Poloraid:
                // Applied to Poloraid and to magnet misses alike; only shiny SIZE_9_9 returns
                // here, and every other input goes on to the photo book table.
                if (imageType == IMAGE_TYPE_SHINY){
                    switch (sizeId){
                        case SIZE_9_9:
                            return 712;
                    }
                }
                // unmatched poloraid sizes fall through to the photo book lookup
            case PhotoBook:
                switch (imageType){
                    case PHOTOBOOK_TYPE_ZARIF:
                        switch (sizeId){
                            case SIZE_PHOTO_BOOK_15_15:
                                return 710;
                            case SIZE_PHOTO_BOOK_20_20:
                                return 708;
                        }
                        break;
                    case PHOTOBOOK_TYPE_NAFIS:
                        switch (sizeId){
                            case SIZE_PHOTO_BOOK_20_20:
                                return 709;
                            case SIZE_PHOTO_BOOK_30_30:
                                return 711;
                        }
                        break;
                }
                // Misses from Magnet, Poloraid and PhotoBook all end here and return 1.
                break;
            // Only the desktop calendar at SIZE_CALENDAR_11_17 has an id; poster calendars and
            // other sizes go on to the frame table.
            case Calendar:
                switch (imageType){
                    case CALENDAR_TYPE_DESKTOP:
                        switch (sizeId){
                            case SIZE_CALENDAR_11_17:
                                return 713;
                        }
                        break;
                }
                // unmatched calendar sizes fall through to the frame lookup
            case Frame:
                // Switches on sizeId alone, so imageType is ignored for frames and for calendar
                // misses, e.g. a calendar with SIZE_FRAME_16_21 returns 743.
                switch (sizeId) {
                    case SIZE_FRAME_16_21:
                        return 743;
                    case SIZE_FRAME_25_20:
                        return 744;
                    case SIZE_FRAME_30_30:
                        return 745;
                }
                break;
        }
        // Fallback for every unmatched combination; it equals the id for Image, mate, SIZE_10_15,
        // so the result alone cannot tell a miss from that item.
        return 1;
    }

    /**
     * Maps productType and a size code to a localized string resource. Every case ends in break,
     * so unlike sizeIdForType a miss returns an empty string instead of reaching another product's
     * table, and a null productType throws NullPointerException at the switch.
     */
    public static String sizeTitleForType(Context context,ProductType productType,int printSize){
        switch (productType){
            case Image:
                switch (printSize){
                    case SIZE_10_15:
                        return context.getString(R.string.print_size_photo_10_15);
                    case SIZE_13_18:
                        return context.getString(R.string.print_size_photo_13_18);
                    case SIZE_20_25:
                        return context.getString(R.string.print_size_photo_20_25);
                    case SIZE_20_30:
                        return context.getString(R.string.print_size_photo_20_30);
                    case SIZE_16_21:
                        return context.getString(R.string.print_size_photo_16_21);
                    case SIZE_30_40:
                        return context.getString(R.string.print_size_photo_30_40);
                    case SIZE_9_9:
                        return context.getString(R.string.print_size_photo_9_9);
                    case SIZE_13_13:
                        return context.getString(R.string.print_size_photo_13_13);
                }
                break;
            case Frame:
                switch (printSize) {
                    case SIZE_FRAME_16_21:
                        return context.getString(R.string.print_size_frame_16_21);
                    case SIZE_FRAME_25_20:
                        return context.getString(R.string.print_size_frame_25_20);
                    case SIZE_FRAME_30_30:
                        return context.getString(R.string.print_size_frame_30_30);
                }
                break;
            case Chassis:
                switch (printSize){
                    case SIZE_10_15:
                        return context.getString(R.string.print_size_chassis_10_15);
                    case SIZE_20_30:
                        return context.getString(R.string.print_size_chassis_20_30);
                    case SIZE_16_21:
                        return context.getString(R.string.print_size_chassis_16_21);
                    case SIZE_30_40:
                        return context.getString(R.string.print_size_chassis_30_40);
                    case SIZE_30_30:
                        return context.getString(R.string.print_size_chassis_30_30);
                    case SIZE_30_60:
                        return context.getString(R.string.print_size_chassis_30_60);
                    case SIZE_45_45:
                        return context.getString(R.string.print_size_chassis_45_45);
                    case SIZE_40_60:
                        return context.getString(R.string.print_size_chassis_40_60);
                    case SIZE_50_70:
                        return context.getString(R.string.print_size_chassis_50_70);
                    case SIZE_100_70:
                        // SIZE_100_70 reads the print_size_chassis_70_100 resource, whose name
                        // lists the numbers in the other order.
                        return context.getString(R.string.print_size_chassis_70_100);
                }
                break;
            case Magnet:
                switch (printSize){
                    case SIZE_10_15:
                        return context.getString(R.string.print_size_magnet_10_15);
                    case SIZE_15_20:
                        return context.getString(R.string.print_size_magnet_15_20);
                    case SIZE_13_13:
                        return context.getString(R.string.print_size_magnet_13_13);
                    case SIZE_10_7:
                        return context.getString(R.string.print_size_magnet_10_7);
                    case SIZE_9_9:
                        return context.getString(R.string.print_size_magnet_9_9);
                    case SIZE_20_30:
                        return context.getString(R.string.print_size_magnet_20_30);
                }
                break;
            case Poloraid:
                switch (printSize){
                    case SIZE_9_9:
                        // Poloraid shows the same photo 9 by 9 resource that Image uses.
                        return context.getString(R.string.print_size_photo_9_9);
                }
                break;
            case PhotoBook:
                switch (printSize){
                    case SIZE_PHOTO_BOOK_15_15:
                        return context.getString(R.string.print_size_photobook_15_15);
                    case SIZE_PHOTO_BOOK_20_20:
                        return context.getString(R.string.print_size_photobook_20_20);
                    case SIZE_PHOTO_BOOK_30_30:
                        return context.getString(R.string.print_size_photobook_30_30);
                }
                break;
            case Calendar:
                switch (printSize){
                    case SIZE_CALENDAR_11_17:
                        return context.getString(R.string.print_size_calendar_11_17);
                    case SIZE_CALENDAR_30_42:
                        return context.getString(R.string.print_size_calendar_30_42);
                }
                break;
        }
        return "";
    }

    /**
     * Returns a fixed price as a decimal string, or an empty string when the product, size and
     * type match no entry. Every outer case ends in break, so prices never carry over between
     * products. Image, Magnet and Poloraid switch on the size code first, while Chassis, PhotoBook
     * and Calendar switch on imageType first.
     */
    public static String priceForType(ProductType productType,int type,int imageType){
        switch (productType){
            case Image:
                // Cases are literal size codes: 14 is SIZE_9_9, 1 SIZE_10_15, 15 SIZE_13_13, 2
                // SIZE_13_18, 3 SIZE_20_25, 4 SIZE_20_30, 5 SIZE_16_21 and 6 SIZE_30_40.
                switch (type){
                    case 14:
                        return "1900";
                    case 1:
                        return "2600";
                    case 15:
                        return "2900";
                    case 2:
                        return "4100";
                    case 3:
                        return "13900";
                    case 4:
                        return "18900";
                    case 5:
                        return "8900";
                    case 6:
                        // At SIZE_30_40 only mate (1) gets 31000; shiny, silky or any other code
                        // gives 41000.
                        if(imageType == 1){
                            return "31000";
                        }else{
                            return "41000";
                        }
                }
                break;
            case Magnet:
                // imageType is not read; 13 is SIZE_15_20 and 16 is SIZE_10_7, and the other
                // literals match the size codes listed for Image.
                switch (type){
                    case 1:
                        return "16900";
                    case 4:
                        return "41900";
                    case 16:
                        return "9600";
                    case 15:
                        return "13900";
                    case 14:
                        return "7300";
                    case 13:
                        return "33900";
                }
                break;
            case Poloraid:
                switch (type){
                    case 14:
                        return "2400";
                }
                break;
            case Chassis:
                // 4, 5 and 6 equal IMAGE_TYPE_8MM, IMAGE_TYPE_16MM and IMAGE_TYPE_30MM; in the
                // inner switches 1 is SIZE_10_15, 4 SIZE_20_30, 5 SIZE_16_21, 6 SIZE_30_40, and 7
                // to 12 run from SIZE_30_30 to SIZE_100_70.
                switch (imageType){
                    case 4:
                    //8mm
                        switch (type){
                            case 1:
                                return "8900";
                            case 4:
                                return "29000";
                            case 5:
                                return "15900";
                            case 6:
                                return "59000";
                            case 7:
                                return "44000";
                            case 8:
                                return "79000";
                            case 9:
                                return "99000";
                            case 10:
                                return "129000";
                            case 11:
                                return "169000";
                            case 12:
                                return "269000";
                        }
                        break;
                    case 5:
                    //16mm
                        switch (type){
                            case 1:
                                return "11900";
                            case 4:
                                return "31000";
                            case 5:
                                return "16900";
                        }
                        break;
                    case 6:
                    //30mm
                        switch (type){
                            case 6:
                                return "69000";
                            case 7:
                                return "49000";
                            case 8:
                                return "89000";
                            case 9:
                                return "109000";
                            case 10:
                                return "139000";
                            case 11:
                                return "179000";
                            case 12:
                                return "289000";
                        }
                }

                // Any chassis miss ends here with the empty-string result.
                break;
            case PhotoBook:
                switch (imageType){
                    case PHOTOBOOK_TYPE_ZARIF:
                        switch (type){
                            case SIZE_PHOTO_BOOK_15_15:
                                return "149000";
                            case SIZE_PHOTO_BOOK_20_20:
                                return "199000";
                        }
                        break;
                    case PHOTOBOOK_TYPE_NAFIS:
                        switch (type){
                            case SIZE_PHOTO_BOOK_20_20:
                                return "290000";
                            case SIZE_PHOTO_BOOK_30_30:
                                return "490000";
                        }
                        break;
                }
                break;
            case Calendar:
                // Only the desktop calendar is priced; CALENDAR_TYPE_POSTER gets the empty string.
                switch (imageType){
                    case CALENDAR_TYPE_DESKTOP:
                        switch (type){
                            case SIZE_CALENDAR_30_42:
                                return "44500";
                            case SIZE_CALENDAR_11_17:
                                return "61000";
                        }
                        break;
                }
                break;
            case Frame:
                switch (type){
                    case SIZE_FRAME_16_21:
                        return "79000";
                    case SIZE_FRAME_30_30:
                        return "179000";
                    case SIZE_FRAME_25_20:
                        return "99000";
                }
                break;
        }
        // Fallback for every miss; a caller that parses the result as a number must handle this
        // case, since Integer.parseInt throws NumberFormatException on an empty string.
        return "";
    }

    /**
     * String-keyed entry to sizeIdForType: compares productType case-sensitively against each enum
     * name and defaults to PhotoBook for anything else, including a misspelled name. A null
     * productType throws NullPointerException on the first equals call.
     */
    public static int getImageSizeId(int sizeId,int imageType,String productType){
        if(productType.equals(ProductType.Image.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Image);
        }else if(productType.equals(ProductType.Chassis.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Chassis);
        }else if(productType.equals(ProductType.Magnet.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Magnet);
        }else if(productType.equals(ProductType.Poloraid.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Poloraid);
        }else if(productType.equals(ProductType.Calendar.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Calendar);
        }else if(productType.equals(ProductType.Frame.name())){
            return sizeIdForType(sizeId,imageType,ProductType.Frame);
        }else{
            return sizeIdForType(sizeId,imageType,ProductType.PhotoBook);
        }
    }

    /**
     * Same name dispatch as getImageSizeId, here into priceForType, with the same PhotoBook
     * default and null behaviour.
     */
    public static String getPriceTitle(String productType,int sizeId,int imageType){
        if(productType.equals(ProductType.Image.name())){
            return priceForType(ProductType.Image,sizeId,imageType);
        }else if(productType.equals(ProductType.Chassis.name())){
            return priceForType(ProductType.Chassis,sizeId,imageType);
        }else if(productType.equals(ProductType.Magnet.name())){
            return priceForType(ProductType.Magnet,sizeId,imageType);
        }else if(productType.equals(ProductType.Poloraid.name())){
            return priceForType(ProductType.Poloraid,sizeId,imageType);
        }else if(productType.equals(ProductType.Calendar.name())){
            return priceForType(ProductType.Calendar,sizeId,imageType);
        }else if(productType.equals(ProductType.Frame.name())){
            return priceForType(ProductType.Frame,sizeId,imageType);
        }else{
            return priceForType(ProductType.PhotoBook,sizeId,imageType);
        }
    }

    /**
     * Same name dispatch into sizeTitleForType; the Context is passed in, so it needs no ImageItem
     * instance, unlike the instance getSizeTitle.
     */
    public static String getSizeTitle(Context context, String productType, int sizeId){
        if(productType.equals(ProductType.Image.name())){
            return sizeTitleForType(context,ProductType.Image,sizeId);
        }else if(productType.equals(ProductType.Chassis.name())){
            return sizeTitleForType(context,ProductType.Chassis,sizeId);
        }else if(productType.equals(ProductType.Magnet.name())){
            return sizeTitleForType(context,ProductType.Magnet,sizeId);
        }else if(productType.equals(ProductType.Poloraid.name())){
            return sizeTitleForType(context,ProductType.Poloraid,sizeId);
        }else if(productType.equals(ProductType.Calendar.name())){
            return sizeTitleForType(context,ProductType.Calendar,sizeId);
        }else if(productType.equals(ProductType.Frame.name())){
            return sizeTitleForType(context,ProductType.Frame,sizeId);
        }else{
            return sizeTitleForType(context,ProductType.PhotoBook,sizeId);
        }
    }

    /**
     * Ignores sizeId and imageType and the price tables: the text is the price_title resource,
     * this item's price field and the tooman resource joined by spaces, e.g. price 2600 gives
     * price_title, 2600, tooman. It reads the passed context, not the stored one.
     */
    public String getPriceTitle(Context context,int sizeId,int imageType){
        return context.getString(R.string.price_title)+" "+price+" "+context.getString(R.string.tooman);
    }
}
