/*
 * Checks the row colour of the photo strip adapter by binding rows directly into a bare
 * FrameLayout parent and reading each row's background. G.action chooses which static used-photo
 * list the adapter checks, so the test switches it and fills the matching list before each pair of
 * checks.
 */
package adapters;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import java.util.ArrayList;

import models.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo strip of the photobook and calendar editors marks the photos their pages use. */
@RunWith(RobolectricTestRunner.class)
public class AdapterProductPhotoTest extends AppTest {

    /**
     * Creates a fresh holder, binds position into it and returns the colour of its background,
     * which must be a ColorDrawable or the cast fails.
     */
    public static int background(AdapterProductPhoto<Photo> adapter, int position) {
        AdapterProductPhoto<Photo>.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(G.context), 0);
        adapter.onBindViewHolder(holder, position);
        return ((ColorDrawable) holder.layBack.getBackground()).getColor();
    }

    @Test
    public void photosUsedOnThePagesAreMarked() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (String id : new String[]{"5", "6"}) {
            Photo photo = new Photo();
            photo.setId(id);
            photo.setThumbUrl("http://127.0.0.1/" + id);
            photos.add(photo);
        }
        AdapterProductPhoto<Photo> adapter = new AdapterProductPhoto<>(G.context, photos, R.layout.adapter_product_photo, null, null);
        int used = G.context.getResources().getColor(R.color.colorBorderBlue);
        int free = G.context.getResources().getColor(R.color.colorBackWhite);

        // With this G.action value, the photobook list decides: id 5 is at position 0, so that row
        // is marked and row 1 is not.
        G.action = 3539;
        G.photobookUsedPhotos.clear();
        G.photobookUsedPhotos.add(5);
        assertEquals(used, background(adapter, 0));
        assertEquals(free, background(adapter, 1));

        // With this value, the calendar list decides instead: id 6 marks row 1, and row 0 stays
        // free although the photobook list still holds 5.
        G.action = 3540;
        G.calendarUsedPhotos.clear();
        G.calendarUsedPhotos.add(6);
        assertEquals(free, background(adapter, 0));
        assertEquals(used, background(adapter, 1));
        // The lists are static, so they are cleared to keep later tests from seeing these ids.
        G.photobookUsedPhotos.clear();
        G.calendarUsedPhotos.clear();
    }
}
