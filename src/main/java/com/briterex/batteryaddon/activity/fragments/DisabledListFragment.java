/*
 * Shows the apps stored as PlainRecord rows that PolicyProvider reports as not enabled, in a
 * searchable RecyclerView. onCreate makes the backing list, and onCreateView refills it from Realm
 * in the order set by two preferences. Each search keystroke passes the full list through
 * filterPackages and hands the result to the adapter; collapsing the search view restores the full
 * list. While the fragment is resumed, a broadcast receiver asks the adapter to rebind its rows
 * without re-reading Realm.
 */
package com.briterex.batteryaddon.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.adapter.AppListAdapter;
import com.briterex.batteryaddon.model.PackageEntry;
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.util.logging.Logger;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored PlainRecord rows, as PackageEntry rows, whose package PolicyProvider reports as not enabled. The search
 * box narrows the list by package name or app label.
 */
public class DisabledListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Full, unfiltered list of shown entries; search results are new lists built from it, so
     * filtering never removes anything from it.
     */
    private List<PackageEntry> disabledPackages;
    /**
     * Null until onCreateView gets past the Realm query and policy checks, which is why the
     * callbacks below check it before use.
     */
    private AppListAdapter adapter;

    /**
     * Only rebinds existing rows; records added or removed in Realm appear only after the view is
     * built again.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Case-insensitive substring match on package name or label, keeping the input order. An empty
     * query keeps every entry, since any string contains "", so clearing the box shows the whole
     * list; "cam" keeps an entry labelled "Camera".
     */
    private List<PackageEntry> filterPackages(List<PackageEntry> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<PackageEntry> filteredModelList = new ArrayList<>();
        for (PackageEntry model : models) {
            // If either getter returns null, toLowerCase throws and the catch below drops that one
            // entry instead of ending the search.
            try {
                final String pkg = model.getPackageName().toLowerCase();
                final String text = model.getAppLabel().toLowerCase();

                if (pkg.contains(lowerCaseQuery) || text.contains(lowerCaseQuery)) {
                    filteredModelList.add(model);
                }
            }catch (Exception e){
                // entries that cannot be matched are skipped
            }
        }
        return filteredModelList;
    }

    /**
     * Maps the stored sort preference to a PlainRecord field name for the Realm query.
     */
    private String getSortField() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortItems = pref.getString(getString(R.string.key_sort_items), "packageLabel");

        // The default "packageLabel" matches none of "0" to "3", so an unset preference reaches
        // the last branch and still sorts by label; "1" gives "packageName".
        if (sortItems.contentEquals("0")) {
            return "installDate";
        } else if (sortItems.contentEquals("1")) {
            return "packageName";
        } else if (sortItems.contentEquals("2")) {
            return "packageLabel";
        } else if (sortItems.contentEquals("3")) {
            return "versionCode";
        } else {
            return "packageLabel";
        }
    }

    /**
     * "1" gives descending; "0", an unset value and any other string give ascending.
     */
    private Sort getSortOrder() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortOrder = pref.getString(getString(R.string.key_sort_order), "0");

        if (sortOrder.contentEquals("0")) {
            return Sort.ASCENDING;
        } else if (sortOrder.contentEquals("1")) {
            return Sort.DESCENDING;
        } else {
            return Sort.ASCENDING;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_general, container, false);

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        // Any failure while building the list leaves the inflated view without an adapter, which
        // shows an empty screen and a toast.
        try {
            RecyclerView rvRecyclerView = (RecyclerView) v.findViewById(R.id.rv_recycler_view);
            rvRecyclerView.setHasFixedSize(true);
            // Realm has to be initialised before getDefaultInstance is called.
            Realm.init(getActivity());
            Realm realm = Realm.getDefaultInstance();
            // Sorting happens in the query, and filterPackages keeps order, so search results
            // share this order.
            RealmResults<PlainRecord> disabledAppsList = realm.where(PlainRecord.class).sort(getSortField(), getSortOrder()).findAll();

            // disabledPackages is created once in onCreate and refilled here each time the view
            // is built.
            disabledPackages.clear();
            for (int i = 0; i < disabledAppsList.size(); i++) {
                // One policy lookup per stored row; only packages reported as not enabled are
                // kept.
                if (PolicyProvider.getInstance().isPackageEnabled(disabledAppsList.get(i).getPackageName(), getActivity()) == false) {
                    disabledPackages.add(new PackageEntry(disabledAppsList.get(i)));
                }
            }
            // Every row is read inside the loop before this close, since Realm objects can no
            // longer be read once their instance is closed.
            realm.close();

            adapter = new AppListAdapter(disabledPackages, getActivity());
            rvRecyclerView.setAdapter(adapter);
            rvRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        } catch (Exception e) {
            Logger.showToast(getActivity(), "Disabled packages not listed: " + e);
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        final MenuItem action_search = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(action_search);
        searchView.setOnQueryTextListener(this);
        // Collapsing the search view puts back the full list, undoing the last filter.
        MenuItemCompat.setOnActionExpandListener(action_search, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (adapter != null) {
                    adapter.updateList(disabledPackages);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already runs
        // on each text change.
        return false;
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the full list each time rather than the previous result, so deleting characters
        // widens the matches again.
        final List<PackageEntry> filteredModelList = filterPackages(disabledPackages, query);

        if (adapter != null) {
            adapter.updateList(filteredModelList);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView runs and kept across view rebuilds; onCreateView clears it
        // before refilling, so entries are not doubled.
        disabledPackages = new ArrayList<PackageEntry>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause(), so change broadcasts only refresh the list
        // between those two calls.
        getActivity().registerReceiver(changeReceiver, new IntentFilter("com.ospolice.packagedisablerpro.notify"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (changeReceiver != null) {
            getActivity().unregisterReceiver(changeReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swallows any exception from a layout pass, so a failing layout leaves the list unchanged
     * instead of ending the app.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }

}
