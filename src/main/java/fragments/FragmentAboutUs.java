/*
 * Shows the about-us layout, marks this fragment's tag as current in G, refreshes the custom
 * action bar, and sizes the header image from the screen width.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.axprint.app.R;

import application.G;

import controllers.CustomActionBar;

public class FragmentAboutUs extends Fragment {

    public ImageView imgHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();
        CustomActionBar.notifyActionBar();

        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        // Only the height is changed, to half the screen width; for example, a 1080-pixel-wide
        // screen gives a 540-pixel-high header, and the width stays as the layout sets it.
        imgHeader.getLayoutParams().height = G.screenWidth / 2;

    }
}
