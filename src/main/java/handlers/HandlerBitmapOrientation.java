/*
 * Loads an image from a path and returns it rotated to match its EXIF orientation tag.
 * checkOrientation reads the tag, and exifToDegrees maps it to 90, 180 or 270 degrees; every other
 * value, mirrored orientations included, gives 0.
 */
package handlers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import helpers.PandaStudioHelperFile;

import java.io.IOException;

public class HandlerBitmapOrientation {

    public static Bitmap checkOrientation(String imagePath) {

        Bitmap bitmapImage = PandaStudioHelperFile.getBitmapFromUrl(imagePath);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays 0 when the EXIF data cannot be read, so the loaded bitmap is returned as loaded; a
        // readable file without the tag yields the default of 1.
        int orientation = 0;
        if (exif != null)
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int rotationInDegrees = exifToDegrees(orientation);
        Matrix matrix = new Matrix();
        // Any non-zero tag goes through createBitmap with the matrix, even when the mapped
        // rotation is 0 degrees, as it is for tag 1.
        if (orientation != 0f) {
            matrix.preRotate(rotationInDegrees);
            bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);
        }


        return bitmapImage;
    }

    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


}
