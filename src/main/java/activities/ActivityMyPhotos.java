/*
 * Shows the user's photos as two swipeable tabs. onCreate inflates the layout, refreshes the
 * shared action and navigation bars, fills a PhotoPagerAdapter with a timeline page and a folders
 * page, binds the tab strip to the pager and selects the second tab. The adapter keeps fragments
 * and titles in two parallel lists that addFragment grows together.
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

import fragments.FragmentFolders;
import fragments.FragmentTimeline;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyPhotos extends ActivityEnhanced {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * The order of the addFragment calls fixes the positions: 0 is the timeline and 1 is the
     * folders page, with their titles taken from string resources.
     */
    public final void setupPager(ViewPager pager) {
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentTimeline(), G.context.getResources().getString(R.string.my_photos_timeline));
        adapter.addFragment(new FragmentFolders(), G.context.getResources().getString(R.string.my_photos_folders));
        pager.setAdapter(adapter);
    }

    /**
     * Index i of titles is the title of fragment i, because addFragment appends to both lists. The
     * page count comes from the fragments list.
     */
    public class PhotoPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 1 is the folders page, so the screen opens there. This must come after
        // setupWithViewPager, which creates the tabs from the adapter's titles.
        tabLayout.getTabAt(1).select();
        // Fonts are applied after the tabs exist so that their views are included.
        G.overrideFonts(G.context, tabLayout, "iran_sans");
    }
}
