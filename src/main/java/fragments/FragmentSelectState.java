/*
 * Runs a two-step picker over the local SQLite table "mytable". It first lists distinct states,
 * and a tapped state swaps the same RecyclerView over to that state's distinct cities. Picking a
 * city hands the state and city to FragmentAddressAdd, if a fragment with that tag exists, and
 * then goes back. Each query opens its own database connection and closes it before returning.
 */
package fragments;

import adapters.AdapterStateRecycler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import helpers.DataBaseConnection;

import java.util.ArrayList;

public class FragmentSelectState extends Fragment {
    private RecyclerView recyclerView;
    private String selectedState, selectedCity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_state_city, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = this.getTag();
        CustomActionBar.notifyActionBar();
        // Errors from view lookup or loading states are only printed, which leaves an empty list
        // on screen.
        try {
            recyclerView = view.findViewById(R.id.recyclerView);
            CustomActionBar.notifyTitle(R.string.select_state);
            loadStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStates() {
        // Opens ax_print_db through DataBaseConnection at the shared G.DATABASE_VERSION.
        SQLiteDatabase writableDatabase = new DataBaseConnection(getActivity(), "ax_print_db", G.DATABASE_VERSION).getWritableDatabase();
        Cursor rawQuery = writableDatabase.rawQuery("select DISTINCT State from mytable", null);
        ArrayList<String> strings = new ArrayList<>();
        try {
            while (rawQuery.moveToNext()) {
                strings.add(rawQuery.getString(rawQuery.getColumnIndex("State")));
            }
            final AdapterStateRecycler recycler = new AdapterStateRecycler(getActivity(), strings, R.layout.adapter_spinner, new AdapterStateRecycler.OnItemSelectListener() {
                @Override
                public void setOnItemSelectListener(int position) {
                    // The adapter position indexes straight into the list built from the cursor,
                    // so position 0 is the first state the query returned.
                    selectedState = strings.get(position);
                    refreshCities(selectedState);
                }
            });
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recycler);
            // The cursor and database are closed on both the normal path and the exception path,
            // so a failure while building the adapter does not leave them open.
            rawQuery.close();
            writableDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
            rawQuery.close();
            writableDatabase.close();
        }
    }

    private void refreshCities(final String state) {
        SQLiteDatabase writableDatabase = new DataBaseConnection(getActivity(), "ax_print_db", G.DATABASE_VERSION).getWritableDatabase();
        final ArrayList<String> cities = new ArrayList<>();
        // The state is bound to the ? placeholder as a query argument instead of being
        // concatenated into the SQL.
        Cursor rawQuery = writableDatabase.rawQuery("select DISTINCT City from mytable WHERE State = ?", new String[]{state});
        // The try sits inside the loop, so a row that fails to read is skipped and the remaining
        // rows are still added.
        while (rawQuery.moveToNext()) try {
            cities.add(rawQuery.getString(rawQuery.getColumnIndex("City")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing here is safe because the city names are already copied into the list the adapter
        // uses.
        rawQuery.close();
        writableDatabase.close();
        final AdapterStateRecycler recycler = new AdapterStateRecycler(getActivity(), cities, R.layout.adapter_spinner, new AdapterStateRecycler.OnItemSelectListener() {
            @Override
            public void setOnItemSelectListener(int position) {
                try {
                    selectedCity = cities.get(position);
                    // Looks for the address form by its tag. If it exists it receives the state
                    // and city; either way onBackPressed leaves the picker.
                    FragmentAddressAdd fragmentAddressAdd = (FragmentAddressAdd) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_ADD");
                    if (fragmentAddressAdd != null) {
                        fragmentAddressAdd.setState(state, selectedCity);
                        getActivity().onBackPressed();
                    } else {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same RecyclerView is reused, with its adapter replaced by the city list, and the
        // title changes to select_city.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recycler);
        CustomActionBar.notifyTitle(R.string.select_city);
    }
}
