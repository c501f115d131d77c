/*
 * Loads images into full-size Bitmaps through BitmapFactory, with no downsampling. A web URL is
 * fetched over HttpURLConnection and decoded from the stream; anything else is decoded as a path
 * on disk; a Uri is turned into its path first. Read and decode failures end in null, not in a
 * thrown IOException.
 */
package helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes full-size bitmaps from a URL, a file path or a file Uri.
 */
public class PandaStudioHelperFile {

    /**
     * An http(s) URL is downloaded, so call this off the main thread; anything else is read as a
     * local file path. Returns null when the image cannot be read or decoded.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null when the bytes are not an image; the finally still
                    // closes the stream and disconnects.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return BitmapFactory.decodeFile(url);
    }

    /**
     * Reads a file Uri. Returns null when the file is missing or is not an image.
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        // Only the Uri's path is used, so only Uris whose path names a file on disk resolve.
        File file = new File(uri.getPath());
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
