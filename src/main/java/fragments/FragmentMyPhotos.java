/*
 * Hosts two tabs, folders and timeline, whose content is a fragment added to layFragmentHolder
 * through the activity's fragment manager and pushed onto the back stack. The first view adds a
 * folders fragment only when the holder is empty. Tapping the tab that is not selected restyles
 * both buttons and adds the matching fragment on top. tabFollower brings selectedTab and the
 * button styles in line with whichever fragment is on top after each back-stack change. It is
 * registered in onViewCreated and removed in onDestroyView, so it runs only while this view
 * exists.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import application.G;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;
import controllers.CustomTabLayout;

import handlers.HandlerLoading;

import com.axprint.app.R;

public class FragmentMyPhotos extends Fragment {

    /**
     * 0 is folders and 1 is timeline, as the fragment on top of the holder shows (see tabFollower).
     */
    private int selectedTab = 0;
    private Button foldersButton;
    private Button timelineButton;
    private CustomTabLayout tabLayout;

    /**
     * Back pops a tab's fragment, and a view made again shows the fragment still in the holder: the
     * tabs follow the fragment on top of layFragmentHolder.
     */
    private final FragmentManager.OnBackStackChangedListener tabFollower = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // A null holder or any fragment other than FragmentTimeline counts as folders, so
            // popping the last tab fragment leaves the folders tab styled.
            boolean timeline = getActivity().getSupportFragmentManager().findFragmentById(R.id.layFragmentHolder) instanceof FragmentTimeline;
            selectedTab = timeline ? 1 : 0;
            Button selected = timeline ? timelineButton : foldersButton;
            Button other = timeline ? foldersButton : timelineButton;
            selected.setTextColor(G.context.getResources().getColor(R.color.colorTextBlue));
            selected.setBackground(G.context.getResources().getDrawable(R.drawable.back_tab_selected));
            other.setTextColor(G.context.getResources().getColor(R.color.colorTextGrayDark));
            other.setBackground(G.context.getResources().getDrawable(R.drawable.back_gray_with_line_in_bottom));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        foldersButton = view.findViewById(R.id.btnFolders);
        timelineButton = view.findViewById(R.id.btnTimeline);
        FrameLayout holder = view.findViewById(R.id.layFragmentHolder);
        tabLayout = view.findViewById(R.id.tabs);
        ViewPager pager = view.findViewById(R.id.viewPager);

        HandlerLoading handlerLoading = new HandlerLoading(getActivity(), view.findViewById(R.id.layHolder), 80);

        G.overrideFonts(G.context, tabLayout, "iran_sans");
        // A view made again (after a rotation or a return from the back stack) keeps the tab
        // fragment already in the holder instead of stacking another.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.layFragmentHolder) == null) {
            ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction()
                    .add(R.id.layFragmentHolder, new FragmentFolders(), "FRAGMENT_FOLDERS")
                    .addToBackStack("FRAGMENT_FOLDERS")
                    .commit();
        }

        // Each tap on the other tab adds a new fragment instead of replacing the current one, so
        // folders, timeline, folders leaves three entries on the back stack and back walks through
        // them. Tapping the tab already selected does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnFolders:

                        if (selectedTab != 0) {
                            selectedTab = 0;

                            foldersButton.setTextColor(G.context.getResources().getColor(R.color.colorTextBlue));
                            foldersButton.setBackground(G.context.getResources().getDrawable(R.drawable.back_tab_selected));

                            timelineButton.setTextColor(G.context.getResources().getColor(R.color.colorTextGrayDark));
                            timelineButton.setBackground(G.context.getResources().getDrawable(R.drawable.back_gray_with_line_in_bottom));

                            ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.layFragmentHolder, new FragmentFolders(), "FRAGMENT_FOLDERS")
                                    .addToBackStack("FRAGMENT_FOLDERS")
                                    .commit();
                        }

                        break;
                    case R.id.btnTimeline:

                        if (selectedTab != 1) {
                            selectedTab = 1;

                            foldersButton.setTextColor(G.context.getResources().getColor(R.color.colorTextGrayDark));
                            foldersButton.setBackground(G.context.getResources().getDrawable(R.drawable.back_gray_with_line_in_bottom));

                            timelineButton.setTextColor(G.context.getResources().getColor(R.color.colorTextBlue));
                            timelineButton.setBackground(G.context.getResources().getDrawable(R.drawable.back_tab_selected));

                            ((FragmentActivity) G.currentActivity).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.layFragmentHolder, new FragmentTimeline(), "FRAGMENT_TIMELINE")
                                    .addToBackStack("FRAGMENT_TIMELINE")
                                    .commit();
                        }

                        break;
                }
            }
        };

        foldersButton.setOnClickListener(listener);
        timelineButton.setOnClickListener(listener);

        // Registered after the buttons are found, since the listener styles them. On a first view
        // the add above commits later, so the direct call sees an empty holder and styles folders,
        // and the back-stack change from that commit styles them again.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(tabFollower);
        tabFollower.onBackStackChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed here so the buttons of a destroyed view are no longer restyled; the next
        // onViewCreated registers the listener again.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(tabFollower);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the VM for a garbage collection on detach, as the home fragment does; the VM may
        // ignore it.
        System.gc();
    }

}
