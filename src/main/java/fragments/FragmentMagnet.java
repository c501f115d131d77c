/*
 * Lists the magnet print sizes in a vertical RecyclerView built from parallel resource arrays of
 * titles and prices plus a fixed array of drawables. Clicking a row turns its position into a
 * service id, position plus 28. The shared single-page photo lists are cleared when that id
 * differs from the one saved in preferences, the new id is saved, and
 * ActivitySinglePageProductTemplates is started. The list is made visible 200 ms after setup
 * through G.HANDLER.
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

public class FragmentMagnet extends Fragment
{
    /**
     * Becomes visible through the delayed post at the end of onViewCreated.
     */
    public RecyclerView recyclerView; //Photo print type recycler view

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_type,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = getTag();

        CustomActionBar.notifyTitle(R.string.actionbar_select_size_magnet);

        ArrayList<PhotoPrint> printSizeArrayList = new ArrayList<>();
        //Get Magnet size title & price
        String[] magnetSizes = getResources().getStringArray(R.array.magnet_size_title);
        String[] magnetPrices = getResources().getStringArray(R.array.magnet_price_title);
        //Get Magnet size image resource
        Integer[] magnetSizeImage = {R.drawable.banner_magnet_5, R.drawable.banner_magnet_4, R.drawable.banner_magnet_1,
                R.drawable.banner_magnet_6, R.drawable.banner_magnet_2, R.drawable.banner_magnet_3};

        // The loop length comes from the title array. magnet_price_title and the six-entry
        // drawable array must therefore have at least as many entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for(int index=0;index<magnetSizes.length;index++) //Fill Magnet size array
        {
            PhotoPrint magnetSize = new PhotoPrint();
            magnetSize.title = magnetSizes[index];
            magnetSize.desc = magnetPrices[index];
            magnetSize.imageId = magnetSizeImage[index];

            printSizeArrayList.add(magnetSize);
        }
        //Create Photo print size recycler data adapter
        AdapterPhotoPrintRecycler adapterPhotoPrintRecycler = new AdapterPhotoPrintRecycler(printSizeArrayList, R.layout.adapter_photo_print,
                new AdapterPhotoPrintRecycler.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(int position)
                    {
                        // The same value, position plus 28, goes to G.requestCode and the service
                        // id. The first row (position 0) gives 28 and the sixth row gives 33.
                        G.setServiceId(G.requestCode = position + 28);

                        // The photos in G.singlePageProductsPhotos and
                        // G.singlePageProductsUsedPhotos are cleared only when a saved service id
                        // exists and differs from the new one. Choosing the same product again, or
                        // a first run with no saved id, keeps them.
                        if(G.preferences.contains("service_id")) //Preference is exists
                        {
                            //Check service id is changed or not
                            if(!G.preferences.getString("service_id","").equals(G.getServiceId()))
                            {
                                G.singlePageProductsPhotos.clear(); //Old entered photos are removed
                                G.singlePageProductsUsedPhotos.clear();
                            }
                        }
                        // The new id is saved after the comparison, so the next click is compared
                        // against this choice.
                        G.preferences.edit().putString("service_id",G.getServiceId()).apply();

                        Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductTemplates.class);
                        G.currentActivity.startActivity(intent);
                    }
                });

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterPhotoPrintRecycler);

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                //Show recycler view
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        System.gc();
    }
}
