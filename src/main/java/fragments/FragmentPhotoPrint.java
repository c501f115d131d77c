/*
 * Lists the photo print sizes and opens the order screen for the one tapped. Rows come from the
 * size and price string arrays, paired by index with a fixed list of eight size icons, and are
 * shown in a vertical RecyclerView. A tap resets the image selection limit, starts ActivityOrder
 * and stores a request code derived from the row position.
 */
package fragments;

import activities.ActivityOrder;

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

public class FragmentPhotoPrint extends Fragment {

    public RecyclerView recyclerView;

    public FragmentPhotoPrint() { }

    @Nullable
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

        G.currentFragmentTag = getTag();

        CustomActionBar.notifyTitle(R.string.actionbar_select_size_photo_print);

        ArrayList<PhotoPrint> photoPrintItems = new ArrayList<>();

        String[] sizeTitle = getResources().getStringArray(R.array.photo_size_title);
        String[] priceTitle = getResources().getStringArray(R.array.photo_price_title);
        // Matched to the titles by index, so photo_size_title can have at most eight entries, and
        // photo_price_title needs at least as many as it.
        Integer[] images = {R.drawable.ic_size_7, R.drawable.ic_size_1, R.drawable.ic_size_8, R.drawable.ic_size_2
                , R.drawable.ic_size_3, R.drawable.ic_size_4, R.drawable.ic_size_5, R.drawable.ic_size_6};

        for(int i = 0; i < sizeTitle.length; i++) {
            PhotoPrint photoPrint = new PhotoPrint();
            photoPrint.title = sizeTitle[i];
            photoPrint.desc = priceTitle[i];
            photoPrint.imageId = images[i];
            photoPrintItems.add(photoPrint);
        }

        AdapterPhotoPrintRecycler adapterPhotoPrintRecycler = new AdapterPhotoPrintRecycler(photoPrintItems
                , R.layout.adapter_photo_print, new AdapterPhotoPrintRecycler.OnItemClickListener()
        {
            @Override
            public void setOnItemClickListener(int position) {
                // An editor's single-slot pick may have left the limit at 1.
                G.maxSelectImageSize = 99;
                // The activity starts asynchronously, so the request code set just after is
                // already in place when ActivityOrder runs its setup on the main thread.
                Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                G.currentActivity.startActivity(intent);
                // The row position is offset by 10, so the eight rows map to codes 10 through 17;
                // the first row, for example, gives 10.
                G.requestCode = position + 10;
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterPhotoPrintRecycler);

        // The list becomes visible 200 ms after the view is created, through the shared handler.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        },200);
    }
}
