/*
 * Builds a three-page tabbed picker in a fixed order. setupViewPager fills a TabPagerAdapter with
 * fragments and titles, and tabLayout.setupWithViewPager then creates one tab per page.
 * setTabIcons and the selection listener swap each tab between its normal and selected icon by
 * position. The steps in onCreate must keep their order: tabs exist only after setupWithViewPager,
 * so setTabIcons and getTabAt(1) have to follow it.
 */
package activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import application.G;

import com.axprint.app.R;
import com.google.android.material.tabs.TabLayout;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import fragments.FragmentOrderAvailablePhoto;
import fragments.FragmentOrderGallery;
import fragments.FragmentOrderInstagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Three tabs over a ViewPager, available photos, gallery and Instagram. The gallery tab (index 1)
 * is selected when the screen opens.
 */
public class ActivityOrder extends ActivityEnhanced {

    public TabLayout tabLayout;

    public ViewPager viewPager;

    /**
     * Both icon arrays are indexed by tab position and must stay aligned with the page order in
     * setupViewPager: 0 available photos, 1 gallery, 2 Instagram.
     */
    public int[] normalIcons = {R.drawable.ic_tab_available_photo_normal, R.drawable.ic_tab_gallery_normal, R.drawable.ic_tab_instagram_normal};

    public int[] selectedIcons = {R.drawable.ic_tab_available_photo_selected, R.drawable.ic_tab_gallery_selected, R.drawable.ic_tab_instagram_selected};

    public ActivityOrder() {

        // Tab titles are looked up here but not kept
        G.context.getString(R.string.order_available_photos);
        G.context.getString(R.string.order_gallery);

    }

    public final void setTabIcons () {

        // Tab 1 gets its selected icon directly here. It is selected in onCreate before the
        // selection listener is attached, so onTabSelected never sets it.
        tabLayout.getTabAt(0).setIcon(normalIcons[0]);
        tabLayout.getTabAt(1).setIcon(selectedIcons[1]);
        tabLayout.getTabAt(2).setIcon(normalIcons[2]);

    }

    public final void setupViewPager (ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addPage(new FragmentOrderAvailablePhoto(), G.context.getResources().getString(R.string.order_available_photos));
        adapter.addPage(new FragmentOrderGallery(), G.context.getResources().getString(R.string.order_gallery));
        adapter.addPage(new FragmentOrderInstagram(), G.context.getResources().getString(R.string.fragment_axprint_instagram));

        viewPager.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        /*

            Implement the action bar

         */

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        /*

            Create the view pager & tabs

         */

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        setTabIcons();

        // The listener is not yet attached, so this selection triggers no icon swap or font
        // update; setTabIcons has already drawn tab 1 as selected.
        tabLayout.getTabAt(1).select();

        G.overrideFonts(G.context, tabLayout, "iran_sans");

        /*

            Select tab on click

         */

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // tab.getPosition() indexes the icon arrays, so each array needs one entry per
                // page.
                tab.setIcon(selectedIcons[tab.getPosition()]);
                G.overrideFonts(G.context, tabLayout, "iran_sans");
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                tab.setIcon(normalIcons[tab.getPosition()]);
                G.overrideFonts(G.context, tabLayout, "iran_sans");

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Keeps fragments and titles in two parallel lists. addPage appends to both, so index n holds
     * a page's fragment and its title. getCount, getItem and getPageTitle all read by that shared
     * index.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();

        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter (FragmentManager fragmentManager) {

            super(fragmentManager);

        }

        public void addPage (Fragment fragment, String title) {

            fragments.add(fragment);
            titles.add(title);

        }

        @Override
        public int getCount() {

            return fragments.size();

        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);

        }
    }
}
