/*
 * Shows the fragment_law layout, records its tag in G.currentFragmentTag, and makes the imgBack
 * view run the activity's back handling.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.G;

import com.axprint.app.R;

public class FragmentLaw extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_law, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a request to the VM to collect garbage; the fragment does not depend on it.
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * notify selected fragment for app controllers
         */
        G.currentFragmentTag = getTag();

        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes through the activity's back handling, the same path as the
                // hardware back key.
                getActivity().onBackPressed();
            }
        });
    }
}
