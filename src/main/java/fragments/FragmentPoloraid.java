/*
 * Builds a vertical list of print-size choices from two string resource arrays and one banner
 * drawable, then reveals the list shortly after the view is created. Tapping a row records the
 * choice in the global G state (selection limit, request code, service id) and opens the order
 * screen, so ActivityOrder depends on those values.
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

public class FragmentPoloraid extends Fragment {

    // Controllers
    public RecyclerView recyclerView;
    // End

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_select_type, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only asks the runtime for a collection after the fragment leaves its activity; the
        // request may be ignored.
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Custom ActionBar
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyTitle(R.string.actionbar_select_size_poloraid);
        // End

        ArrayList<PhotoPrint> data = new ArrayList<>();
        String[] title1 = getResources().getStringArray(R.array.poloraid_size_title);
        String[] desc = getResources().getStringArray(R.array.poloraid_price_title);
        Integer[] icon = {R.drawable.banner_poloraid_1};

        // The title, price and icon arrays are paired by index, so each title yields one row.
        for (int i = 0; i < title1.length; i++) {
            PhotoPrint model = new PhotoPrint();
            model.title = title1[i];
            model.desc = desc[i];
            model.imageId = icon[i];
            data.add(model);
        }

        AdapterPhotoPrintRecycler adapterPhotoPrintRecycler = new AdapterPhotoPrintRecycler(data, R.layout.adapter_photo_print, new AdapterPhotoPrintRecycler.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int pos) {
                // An editor's single-slot pick may have left the limit at 1.
                G.maxSelectImageSize = 99;
                Intent intent = new Intent(G.currentActivity, ActivityOrder.class);
                G.currentActivity.startActivity(intent);

                // The service id is the row position offset by 34, so the first row (pos 0) gives
                // request code 34 and the second gives 35.
                G.requestCode = pos + 34;
                G.setServiceId(G.requestCode);
            }
        });

        this.recyclerView = view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring.
        this.recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapterPhotoPrintRecycler);

        // Makes the list visible 200 ms after the view is created, using the shared handler.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }
}
