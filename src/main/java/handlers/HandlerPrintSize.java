/*
 * Decides whether an image's pixel dimensions are large enough for a print. Both overloads first
 * filter by product type and reject any type not listed. The index overload then checks a minimum
 * pixel pair for the given print size index. The item overload scales the item's element size in
 * millimetres for most products, and only for Image and Poloraid items does it use the same
 * per-index table, read from getPrintSize().
 */
package handlers;

import models.ImageItem;

public class HandlerPrintSize {

    /**
     * Returns false at once for product types other than Image, Chassis, Magnet and Poloraid, and
     * for any idx without a case. Otherwise it is true only when both dimensions reach that
     * index's minimums. The larger threshold is checked against the width when _width exceeds
     * _height and against the height otherwise, so 900x600 and 600x900 are judged alike for a
     * rectangular size.
     */
    public static boolean isValid(int idx, ImageItem.ProductType productType, int _width, int _height){

        switch (productType){
            case Image:
            case Chassis:
            case Magnet:
            case Poloraid:
                break;
            default:
                return false;
        }

        // Starts true and is only ever cleared by a failing threshold check. Indices without a
        // case leave through the default branch and never reach the final return.
        boolean isValid = true;

        // minimum pixel dimensions for each print size index
        switch (idx) {
            case 1:
                // Example: 900x600 takes this landscape branch; 900 passes 898 but 600 is below
                // 602, so it fails. Equal sides fall to the portrait branch, where a square
                // 898x898 checks 898 >= 602 and 898 >= 898 and passes.
                if (_width > _height){
                    if (_width < 898 || _height < 602)
                        isValid = false;
                }
                else{
                    if (_width < 602 || _height < 898)
                        isValid = false;
                }
                break;
            // Indices 5 and 13 share one threshold pair, 1193 by 898.
            case 5:
            case 13:
                if (_width > _height){
                    if (_width < 1193 || _height < 898)
                        isValid = false;
                }
                else{
                    if (_width < 898 || _height < 1193)
                        isValid = false;
                }
                break;
            case 16:
                if (_width > _height){
                    if (_width < 632 || _height < 526)
                        isValid = false;
                }
                else{
                    if (_width < 526 || _height < 632)
                        isValid = false;
                }
                break;
            case 2:
                if (_width > _height){
                    if (_width < 1051 || _height < 750)
                        isValid = false;
                }
                else{
                    if (_width < 750 || _height < 1051)
                        isValid = false;
                }
                break;
            case 15:
                // Index 15 uses a single minimum for both sides, so orientation does not matter.
                // The same holds for indices 7, 9 and 14.
                if (_width < 750 || _height < 750)
                    isValid = false;
                break;
            case 3:
                if (_width > _height){
                    if (_width < 1500 || _height < 1199)
                        isValid = false;
                }
                else{
                    if (_width < 1199 || _height < 1500)
                        isValid = false;
                }
                break;
            case 4:
                if (_width > _height){
                    if (_width < 1795 || _height < 1199)
                        isValid = false;
                }
                else{
                    if (_width < 1199 || _height < 1795)
                        isValid = false;
                }
                break;
            case 6:
                if (_width > _height){
                    if (_width < 2421 || _height < 1801)
                        isValid = false;
                }
                else{
                    if (_width < 1801 || _height < 2421)
                        isValid = false;
                }
                break;
            case 7:
                if (_width < 1801 || _height < 1801)
                    isValid = false;
                break;
                case 8:
                if (_width > _height){
                    if (_width < 3602 || _height < 1801)
                        isValid = false;
                }
                else{
                    if (_width < 1801 || _height < 3602)
                        isValid = false;
                }
                break;
            case 9:
                if (_width < 2717 || _height < 2717)
                    isValid = false;
                break;
            case 10:
                if (_width > _height){
                    if (_width < 3602 || _height < 2421)
                        isValid = false;
                }
                else{
                    if (_width < 2421 || _height < 3602)
                        isValid = false;
                }
                break;
            case 11:
                if (_width > _height){
                    if (_width < 4222 || _height < 3041)
                        isValid = false;
                }
                else{
                    if (_width < 3041 || _height < 4222)
                        isValid = false;
                }
                break;
            case 12:
                if (_width > _height){
                    if (_width < 5906 || _height < 4134)
                        isValid = false;
                }
                else{
                    if (_width < 4134 || _height < 5906)
                        isValid = false;
                }
                break;
            case 14:
                if (_width < 526 || _height < 526)
                    isValid = false;
                break;
            // Any index not listed, such as 0 or a negative value, is rejected rather than treated
            // as valid.
            default:
                return false;
        }


        return isValid;
    }

    /**
     * Image and Poloraid items go on to the print size table. Calendar, PhotoBook, Frame, Chassis
     * and Magnet items are judged by element size alone and return before that table. Any other
     * type returns false. Chassis and Magnet are therefore checked differently here than in the
     * index overload, which sends them through the table.
     */
    public static boolean isValid(ImageItem item, int _width, int _height){

        switch (item.getProductType()){
            case Image:
            case Poloraid:
                break;
            case Calendar:
            case PhotoBook:
            case Frame:
            case Chassis:
            case Magnet:
                // element size in mm scaled by 5.9 pixels per mm
                if(_width > _height)
                    return (_width >= item.getElementWidthInMM() * 5.9 && _height >= item.getElementHeightInMM() * 5.9);
                // Portrait or square images compare the element's height in millimetres with the
                // pixel width, and its width with the pixel height. Example: a 150 by 100 mm
                // element needs 885 by 590. A 900x600 image passes the landscape test above (900
                // >= 885, 600 >= 590). A 600x900 image checks 600 >= 590 and 900 >= 885 here and
                // also passes.
                return (_width >= item.getElementHeightInMM() * 5.9 && _height >= item.getElementWidthInMM() * 5.9);
            default:
                return false;
        }

        // Reached only for Image and Poloraid items, since every other product case above returns.
        boolean isValid = true;

        // minimum pixel dimensions for each print size index
        switch (item.getPrintSize()) {
            // Same thresholds as the index overload, read from the item's print size.
            case 1:
                // As in the index overload, the larger threshold goes to the width only when the
                // width strictly exceeds the height.
                if (_width > _height){
                    if (_width < 898 || _height < 602)
                        isValid = false;
                }
                else{
                    if (_width < 602 || _height < 898)
                        isValid = false;
                }
                break;
            case 5:
            case 13:
                if (_width > _height){
                    if (_width < 1193 || _height < 898)
                        isValid = false;
                }
                else{
                    if (_width < 898 || _height < 1193)
                        isValid = false;
                }
                break;
            case 16:
                if (_width > _height){
                    if (_width < 632 || _height < 526)
                        isValid = false;
                }
                else{
                    if (_width < 526 || _height < 632)
                        isValid = false;
                }
                break;
            case 2:
                if (_width > _height){
                    if (_width < 1051 || _height < 750)
                        isValid = false;
                }
                else{
                    if (_width < 750 || _height < 1051)
                        isValid = false;
                }
                break;
            case 15:
                if (_width < 750 || _height < 750)
                    isValid = false;
                break;
            case 3:
                if (_width > _height){
                    if (_width < 1500 || _height < 1199)
                        isValid = false;
                }
                else{
                    if (_width < 1199 || _height < 1500)
                        isValid = false;
                }
                break;
            case 4:
                if (_width > _height){
                    if (_width < 1795 || _height < 1199)
                        isValid = false;
                }
                else{
                    if (_width < 1199 || _height < 1795)
                        isValid = false;
                }
                break;
            case 6:
                if (_width > _height){
                    if (_width < 2421 || _height < 1801)
                        isValid = false;
                }
                else{
                    if (_width < 1801 || _height < 2421)
                        isValid = false;
                }
                break;
            case 7:
                if (_width < 1801 || _height < 1801)
                    isValid = false;
                break;
            case 8:
                if (_width > _height){
                    if (_width < 3602 || _height < 1801)
                        isValid = false;
                }
                else{
                    if (_width < 1801 || _height < 3602)
                        isValid = false;
                }
                break;
            case 9:
                if (_width < 2717 || _height < 2717)
                    isValid = false;
                break;
            case 10:
                if (_width > _height){
                    if (_width < 3602 || _height < 2421)
                        isValid = false;
                }
                else{
                    if (_width < 2421 || _height < 3602)
                        isValid = false;
                }
                break;
            case 11:
                if (_width > _height){
                    if (_width < 4222 || _height < 3041)
                        isValid = false;
                }
                else{
                    if (_width < 3041 || _height < 4222)
                        isValid = false;
                }
                break;
            case 12:
                if (_width > _height){
                    if (_width < 5906 || _height < 4134)
                        isValid = false;
                }
                else{
                    if (_width < 4134 || _height < 5906)
                        isValid = false;
                }
                break;
            case 14:
                if (_width < 526 || _height < 526)
                    isValid = false;
                break;
            // An item whose getPrintSize() matches no case fails here.
            default:
                return false;
        }


        // True only when the check for the matched print size held.
        return isValid;
    }
}
