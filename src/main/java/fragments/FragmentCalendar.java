/*
 * Shows the calendar product choices as a vertical list and sends a tap to the next screen.
 * onViewCreated builds one PhotoPrint for each entry of the calendar size array. Each entry is
 * paired by index with a price string and a banner drawable, and the list goes to
 * AdapterPhotoPrintRecycler. The click listener turns the row position into a service id kept in G
 * and compares it with the id saved under "service_id" in G.preferences. If they differ, it clears
 * work stored for the other product, then saves the new id and starts either the calendar pages or
 * the single-page templates activity.
 */
package fragments;

import activities.ActivityCalendarPages;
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

public class FragmentCalendar extends Fragment {


    /**
     * Kept as a field so the delayed Runnable at the end of onViewCreated can still reach the list
     * after that method returns.
     */
    public RecyclerView recyclerView;

    /**
     * Uses the shared select-type layout, the same one FragmentChassis inflates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*init view*/
        return inflater.inflate(R.layout.fragment_select_type, container, false);
    }

    @Override
    public void onDetach() {
        // System.gc is only a request to the VM; nothing here depends on a collection actually
        // happening.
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
        CustomActionBar.notifyTitle(R.string.actionbar_select_type_calendar);

        ArrayList<PhotoPrint> photoPrints = new ArrayList<>();
        String[] size = getResources().getStringArray(R.array.calendar_size_title);
        String[] price = getResources().getStringArray(R.array.calendar_price_title);
        Integer[] images = {R.drawable.banner_calendar_1
                ,R.drawable.banner_calendar_2};

        // The loop is bounded by the size array, so price must have at least as many entries.
        // images holds two, which caps the rows at two: a third size entry would throw
        // ArrayIndexOutOfBoundsException at images[i].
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

                // G.requestCode and the service id both get position + 41, so row 0 gives 41 and
                // takes the else branch, and row 1 gives 42 and takes the single-page branch.
                G.setServiceId(G.requestCode = position + 41); // 41 calendar, 42 single page product
                Log.i("Log Tag", "==================================================================== service id : " + G.getServiceId());

                if (G.requestCode == 42) {
                    /*for single page products*/
                    if (G.preferences.contains("service_id")) {
                        // Photos are cleared only when a different id was stored before; with no
                        // stored id, or the same id, earlier picks survive.
                        if (!G.preferences.getString("service_id", "").equals(G.getServiceId())) {
                            /*clear product photos*/
                            G.singlePageProductsPhotos.clear();
                            G.singlePageProductsUsedPhotos.clear();
                        }
                    }

                    /*save current id for later*/
                    G.preferences.edit().putString("service_id", G.getServiceId()).apply();
                    /*go to templates page*/
                    Intent intent = new Intent(G.currentActivity, ActivitySinglePageProductTemplates.class);
                    G.currentActivity.startActivity(intent);

                } else {
                    /*for calendars*/
                    G.setPaperType(Integer.parseInt(G.getServiceId()));
                    G.setPaperSize(Integer.parseInt(G.getServiceId()));
                    /*check for service id*/
                    if (G.preferences.contains("service_id")) {
                        // On a product change, the saved calendar pages and photos are removed
                        // from the preferences and from the in-memory lists in G, so the pages
                        // screen starts empty. FragmentChassis writes the same key, so coming back
                        // from a chassis id such as 18 also clears them.
                        if (!G.preferences.getString("service_id", "").equals(G.getServiceId())) {
                            /*clear calendar pages*/
                            G.preferences.edit().remove("calendar_pages").apply();
                            G.preferences.edit().remove("calendar_photos").apply();
                            G.preferences.edit().remove("calendar_used_photos").apply();
                            G.calendarPages.clear();
                            G.calendarPhotos.clear();
                            G.calendarUsedPhotos.clear();
                        }
                    }
                    /*save current id for later*/
                    G.preferences.edit().putString("service_id", G.getServiceId()).apply();
                    /*go to calendar pages*/
                    Intent intent = new Intent(G.currentActivity, ActivityCalendarPages.class);
                    G.currentActivity.startActivity(intent);
                }
            }
        });
        /*configure recyclerView*/
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so content
        // changes need no re-measure of the list itself.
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
            // Runs on G.HANDLER 200 ms after setup and makes the list visible through the
            // recyclerView field assigned above.
            @Override
            public void run() {
                /*set visibility*/
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }
}
