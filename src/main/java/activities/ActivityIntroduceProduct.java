/*
 * Shows a swipeable introduction for one product kind, chosen by the global G.action, before the
 * user opens that product's screen. onCreate picks a title, an ordered list of drawable ids and a
 * matching string array, pairs them into IntroduceProduct items, and then initPager hands those
 * items to AdapterIntroduceProduct and makes the PageIndicator follow scrolling. The start button
 * reads G.action again to choose which fragment G.selectFragment opens, so the same value drives
 * both the slides and where the user goes next. Any exception during setup is only logged, which
 * can leave the screen partly wired.
 */
package activities;

import adapters.AdapterIntroduceProduct;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.PageIndicator;

import fragments.FragmentCalendar;
import fragments.FragmentChassis;
import fragments.FragmentFrame;
import fragments.FragmentMagnet;
import fragments.FragmentPhotoBook;
import fragments.FragmentPhotoPrint;
import fragments.FragmentPoloraid;

import java.util.ArrayList;

import models.IntroduceProduct;

public class ActivityIntroduceProduct extends ActivityEnhanced {
    public ViewPager pager;
    public PageIndicator indicator;
    public Integer[] pictureIds;
    public String[] descriptions;
    public Button startButton;
    /**
     * Slides in display order, where item i pairs descriptions[i] with pictureIds[i]; filled once
     * in onCreate.
     */
    public ArrayList<IntroduceProduct> products = new ArrayList<IntroduceProduct>();
    /**
     * Must run after products is filled, because the indicator count and the adapter both take the
     * list's size and contents at this point.
     */
    public final void initPager() {
        indicator.setIndicatorsCount(products.size());
        // Only onPageScrolled does work: position is the leftmost visible page and the offset is
        // the fraction scrolled toward the next one, so halfway from page 1 to page 2 the
        // indicator gets page 1 and 0.5; invalidate then redraws it with those values.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                indicator.setPercent(arg1);
                indicator.setCurrentPage(arg0);
                indicator.invalidate();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        AdapterIntroduceProduct adapter = new AdapterIntroduceProduct(products);
        pager.setAdapter(adapter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_product);
        pager = (ViewPager)findViewById(R.id.pagerIntroduceProduct);
        indicator = (PageIndicator)findViewById(R.id.indicator);
        startButton = (Button)findViewById(R.id.btnStart);
        try {
            // There is no default branch: if G.action matches none of these cases, descriptions
            // stays null and the loop below throws, which the catch only logs, leaving an empty
            // pager and no start listener.
            switch (G.action) {
                case G.ACTION_FRAME:
                    CustomActionBar.notifyTitle(R.string.actionbar_frame);
                    pictureIds = new Integer[]{R.drawable.introduce_frame_3, R.drawable.introduce_frame_2, R.drawable.introduce_frame_1};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_frame);
                    break;
                case G.ACTION_PRINT:
                    CustomActionBar.notifyTitle(R.string.actionbar_photo_print);
                    pictureIds = new Integer[]{R.drawable.introduce_photo_3, R.drawable.introduce_photo_2, R.drawable.introduce_photo_1};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_print);
                    break;
                case G.ACTION_CALENDAR:
                    CustomActionBar.notifyTitle(R.string.actionbar_calendar);
                    pictureIds = new Integer[]{R.drawable.introduce_calendar_1, R.drawable.introduce_calendar_2, R.drawable.introduce_calendar_3};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_calendar);
                    break;
                case G.ACTION_CHASIS:
                    CustomActionBar.notifyTitle(R.string.actionbar_chassis);
                    // Chassis and photo book have four images, the others three; the matching
                    // string array must not have more entries than this, since the loop below
                    // indexes pictureIds up to the length of descriptions.
                    pictureIds = new Integer[]{R.drawable.introduce_chassis_4, R.drawable.introduce_chassis_3, R.drawable.introduce_chassis_2, R.drawable.introduce_chassis_1};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_chassis);
                    break;
                case G.ACTION_MAGNET:
                    CustomActionBar.notifyTitle(R.string.actionbar_magnet);
                    pictureIds = new Integer[]{R.drawable.introduce_magnet_1, R.drawable.introduce_magnet_2, R.drawable.introduce_magnet_3};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_magnet);
                    break;
                case G.ACTION_POLORAID:
                    CustomActionBar.notifyTitle(R.string.actionbar_poloraid);
                    pictureIds = new Integer[]{R.drawable.introduce_poloraid_3, R.drawable.introduce_poloraid_2, R.drawable.introduce_poloraid_1};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_poloraid);
                    break;
                case G.ACTION_PHOTO_BOOK:
                    CustomActionBar.notifyTitle(R.string.actionbar_photobook);
                    pictureIds = new Integer[]{R.drawable.introduce_photobook_1, R.drawable.introduce_photobook_2, R.drawable.introduce_photobook_3, R.drawable.introduce_photobook_4};
                    descriptions = G.context.getResources().getStringArray(R.array.introduce_photobook);
                    break;
            }
            // The slide count comes from the string resource, not the images: with 3 descriptions
            // and 4 picture ids only the first three images are used, while 4 descriptions and 3
            // ids throws ArrayIndexOutOfBoundsException at i = 3, which the catch below logs.
            for (int i = 0; i < descriptions.length; i++) {
                IntroduceProduct temp = new IntroduceProduct();
                temp.setDescription(descriptions[i]);
                temp.setPicUrl(pictureIds[i]);
                products.add(temp);
            }
            initPager();
            // products.size() is one past the last index; ViewPager clamps an out-of-range item to
            // the last page, so with three slides the pager opens on index 2.
            pager.setCurrentItem(products.size());
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btnStart:
                            // G.action is read again at click time rather than captured in
                            // onCreate, and each branch passes G.selectFragment a new fragment
                            // with its own fixed tag string.
                            switch (G.action) {
                                case G.ACTION_FRAME:
                                    G.selectFragment(new FragmentFrame(), "FRAGMENT_FRAME");
                                    break;
                                case G.ACTION_PRINT:
                                    G.selectFragment(new FragmentPhotoPrint(), "FRAGMENT_PHOTO_PRINT");
                                    break;
                                case G.ACTION_CALENDAR:
                                    G.selectFragment(new FragmentCalendar(), "FRAGMENT_CALENDAR");
                                    break;
                                case G.ACTION_CHASIS:
                                    G.selectFragment(new FragmentChassis(), "FRAGMENT_CHASSIS");
                                    break;
                                case G.ACTION_MAGNET:
                                    G.selectFragment(new FragmentMagnet(), "FRAGMENT_MAGNET");
                                    break;
                                case G.ACTION_POLORAID:
                                    G.selectFragment(new FragmentPoloraid(), "FRAGMENT_POLORAID");
                                    break;
                                case G.ACTION_PHOTO_BOOK:
                                    G.selectFragment(new FragmentPhotoBook(), "FRAGMENT_PHOTOBOOK");
                                    break;
                            }
                            break;
                    }
                }
            };
            startButton.setOnClickListener(clickListener);
        } catch (Exception e) {
            // Logged at info level only; the user is shown no error.
            Log.i("Log Tag", "Exception : " + e);
        }
    }
}
