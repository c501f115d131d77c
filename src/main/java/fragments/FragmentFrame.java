/*
 * Shows the frame sizes as a vertical list built from two string arrays and three banner images,
 * and starts ActivitySinglePageProductTemplates for the size the user taps. A tap turns the row
 * position into a service id by adding 43 and stores it in G. It also clears the shared
 * single-page photo lists when this id differs from the one saved in preferences.
 */
package fragments;

import activities.ActivitySinglePageProductTemplates;

import adapters.AdapterPhotoPrintRecycler;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

import java.util.ArrayList;

import models.PhotoPrint;

/**
 * Fragment for selecting a frame size.
 */
public class FragmentFrame extends Fragment {

    /**
     * variables
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_type, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * notify selected fragment for app controllers
         */
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyTitle(R.string.actionbar_select_size_frame);

        // create loop for create models
        ArrayList<PhotoPrint> photoPrintList = new ArrayList<>();
        String[] title = getResources().getStringArray(R.array.frame_size_title);
        String[] price = getResources().getStringArray(R.array.frame_price_title);
        // title, price and featureImage are read at the same index, so price needs at least as
        // many entries as title, and only three titles match the three images; a fourth title
        // would throw ArrayIndexOutOfBoundsException.
        Integer[] featureImage = {
                R.drawable.banner_frame_1,
                R.drawable.banner_frame_2,
                R.drawable.banner_frame_3,
        };

        for (int i = 0; i < title.length; i++) {
            PhotoPrint photoPrint = new PhotoPrint();
            photoPrint.title = title[i];
            photoPrint.desc = price[i];
            photoPrint.imageId = featureImage[i];

            photoPrintList.add(photoPrint);
        }

        /**
         * create view components, adapter and layout managers
         */
        RecyclerView.Adapter adapter = new AdapterPhotoPrintRecycler(photoPrintList, R.layout.adapter_photo_print,
                new AdapterPhotoPrintRecycler.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(int position) {
                        // Position 0 gives 43 and position 2 gives 45; this handler sets
                        // requestCode and the service id to the same number.
                        G.requestCode = position + 43;
                        G.setServiceId(position + 43);
                        Log.i("Log Tag","==================================================================== service id : "+G.getServiceId());

                        // selected service changed: drop photos of the previous one
                        if (G.preferences.contains("service_id")) {
                            if (!G.preferences.getString("service_id", "").equals(G.getServiceId())) {
                                G.singlePageProductsPhotos.clear();
                                G.singlePageProductsUsedPhotos.clear();
                            }
                        }
                        // The new id is saved with apply, which writes to disk in the background,
                        // before the templates activity is started.
                        G.preferences.edit().putString("service_id", G.getServiceId()).apply();
                        Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductTemplates.class);
                        G.currentActivity.startActivity(intent);
                    }
                });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        /**
         * set adapter to recyclerview view component
         */
        recyclerView.setAdapter(adapter);

        // The RecyclerView is made visible 200 ms after setup, through a Runnable posted on
        // G.HANDLER.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show recyclerview with delay to handle better performance
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);

    }
}
