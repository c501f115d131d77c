/*
 * Lists the chassis sizes and sends a tap to the single-page product templates. onViewCreated
 * builds one PhotoPrint for each chassis size title, paired by index with a price string and one
 * of ten banner drawables. It shows them through AdapterPhotoPrintRecycler in a vertical list. The
 * click listener maps the row to a service id starting at 18 and clears G's single-page photo
 * lists when "service_id" in G.preferences holds another id. It then saves the new id and opens
 * ActivitySinglePageProductTemplates.
 */
package fragments;

import activities.ActivitySinglePageProductTemplates;

import adapters.AdapterPhotoPrintRecycler;

import android.content.Intent;
import android.os.Bundle;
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

public class FragmentChassis extends Fragment {

    /**
     * A field so the delayed Runnable at the end of onViewCreated can reach the list.
     */
    public RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*init view*/
        return inflater.inflate(R.layout.fragment_select_type, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        /*clear memory*/
        System.gc();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*set fragment tag to variable*/
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyTitle(R.string.actionbar_select_size_chassis);

        ArrayList<PhotoPrint> photoPrints = new ArrayList<>();
        String[] size = getResources().getStringArray(R.array.chassis_size_title);
        String[] price = getResources().getStringArray(R.array.chassis_price_title);
        // Drawables pair with rows by index, so row 1 shows banner_chassis_10 and row 2 shows
        // banner_chassis_2. Up to ten rows get an image; an eleventh size entry would throw at
        // images[i].
        Integer[] images = {R.drawable.banner_chassis_1
                , R.drawable.banner_chassis_10
                , R.drawable.banner_chassis_2
                , R.drawable.banner_chassis_3
                , R.drawable.banner_chassis_4
                , R.drawable.banner_chassis_5
                , R.drawable.banner_chassis_6
                , R.drawable.banner_chassis_7
                , R.drawable.banner_chassis_8
                , R.drawable.banner_chassis_9};

        for (int i = 0; i < size.length ; i++) {
            PhotoPrint photoPrint = new PhotoPrint();
            photoPrint.title = size[i];
            photoPrint.desc = price[i];
            photoPrint.imageId = images[i];
            photoPrints.add(photoPrint);
        }

        /*create adapter*/
        AdapterPhotoPrintRecycler adapter = new AdapterPhotoPrintRecycler(photoPrints, R.layout.adapter_photo_print, new AdapterPhotoPrintRecycler.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // Row 0 gives 18 and row 9 gives 27, and the same value goes into G.requestCode.
                // Unlike the calendar screen, no paper type or size is set here.
                G.setServiceId(G.requestCode = position + 18); // chassis service ids start at 18


                /*CHECK FOR SERVICE ID CHANGE*/
                if (G.preferences.contains("service_id")) {
                    // FragmentCalendar writes the same key, so picking a chassis after a calendar
                    // product (41 or 42) also clears the single-page photos. With no stored id,
                    // nothing is cleared.
                    if (!G.preferences.getString("service_id", "").equals(G.getServiceId())) {
                        /*CLEAR PRODUCT PHOTOS*/
                        G.singlePageProductsPhotos.clear();
                        G.singlePageProductsUsedPhotos.clear();
                    }
                }
                /*save current id for later*/
                G.preferences.edit().putString("service_id", G.getServiceId()).apply();
                /*go to templates page*/
                Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductTemplates.class);
                G.currentActivity.startActivity(intent);


            }
        });
        /*configure recyclerView*/
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        //use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //set Item Animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //set Adapter
        recyclerView.setAdapter(adapter);
        //set Visibility
        G.HANDLER.postDelayed(new Runnable() {
            // Runs on G.HANDLER 200 ms after setup and makes the list visible.
            @Override
            public void run() {
                /*set visibility*/
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }
}
