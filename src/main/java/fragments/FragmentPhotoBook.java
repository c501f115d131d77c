/*
 * Lists the photobook types and starts the page editor for the one tapped. Each row combines
 * parallel resource arrays of titles and prices with a fixed list of banner images. A tap sets the
 * shared request code, service id, paper type and paper size from the row position. If a different
 * photobook was stored before, it also drops the saved pages and photos, both in preferences and
 * in the in-memory lists, so that a new book does not inherit them.
 */
package fragments;

import activities.ActivityPhotobookPages;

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

public class FragmentPhotoBook extends Fragment {

  public RecyclerView recyclerView;

  public FragmentPhotoBook() { }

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

        CustomActionBar.notifyTitle(R.string.actionbar_select_type_photobook);

        ArrayList<PhotoPrint> photoBookItems = new ArrayList<>();

        String[] sizeTitle = getResources().getStringArray(R.array.photobook_size_title);
        String[] priceTitle = getResources().getStringArray(R.array.photobook_price_title);
        // The arrays are read by the same index, so photobook_size_title must not have more than
        // these four entries, and photobook_price_title must have at least as many entries as it.
        Integer[] images = {R.drawable.banner_photobook_1, R.drawable.banner_photobook_2, R.drawable.banner_photobook_3
          , R.drawable.banner_photobook_4};

        for(int i = 0; i < sizeTitle.length; i++) {
          PhotoPrint photoPrint = new PhotoPrint();
          photoPrint.title = sizeTitle[i];
          photoPrint.desc = priceTitle[i];
          photoPrint.imageId = images[i];
          photoBookItems.add(photoPrint);
        }

        AdapterPhotoPrintRecycler adapterPhotoPrintRecycler = new AdapterPhotoPrintRecycler(photoBookItems
                , R.layout.adapter_photo_print, new AdapterPhotoPrintRecycler.OnItemClickListener()
        {
            @Override
            public void setOnItemClickListener(int position) {
              // The activity starts asynchronously, so the ids set below are in place before it
              // runs its own setup on the main thread.
              Intent intent = new Intent(G.currentActivity, ActivityPhotobookPages.class);
              G.currentActivity.startActivity(intent);

              // Position 2 gives request code and service id 37; the service id is read back as a
              // string and parsed, so paper type and paper size both become 37 too.
              G.setServiceId(G.requestCode = position + 35);
              G.setPaperType(Integer.parseInt(G.getServiceId()));
              G.setPaperSize(Integer.parseInt(G.getServiceId()));

              // Clear the stored photobook data when another photobook is chosen, then save its id
              if(G.preferences.contains("service_id")) {
                // Stored data is dropped only when a previous id exists and differs, so the first
                // pick ever clears nothing, and picking the same book again keeps its pages.
                if(!G.preferences.getString("service_id", "").equals(G.getServiceId())) {
                  G.preferences.edit().remove("photobook_pages").apply();
                  G.preferences.edit().remove("photobook_photos").apply();
                  G.preferences.edit().remove("photobook_used_photos").apply();
                  G.photobookPages.clear();
                  G.photobookPhotos.clear();
                  G.photobookUsedPhotos.clear();
                }
              }
              // Written on every tap, so the next comparison always uses the most recent choice.
              G.preferences.edit().putString("service_id", G.getServiceId()).apply();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterPhotoPrintRecycler);

        // The list becomes visible 200 ms after the view is created, posted on the shared handler.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        },200);
    }
}
