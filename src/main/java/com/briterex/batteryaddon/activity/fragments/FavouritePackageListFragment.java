/*
 * Shows each saved SyncRecord whose enabled field is true in a searchable RecyclerView.
 * onCreateView reads these rows from Realm into the packages list, and the adapter is built on
 * that list. Typing in the search box replaces the adapter's list with a filtered copy, and
 * collapsing the search view restores packages. While the fragment is resumed, the notify
 * broadcast makes the adapter rebind its rows without querying Realm again.
 */
package com.briterex.batteryaddon.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.briterex.batteryaddon.model2.SyncRecord;
import com.briterex.batteryaddon.model.PackageEntry;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved SyncRecord rows whose favourite box is ticked, each converted to a PackageEntry so the shared
 * AppListAdapter can show them.
 */
public class FavouritePackageListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Holds the unfiltered favourites; each filter builds a new list, so this one stays whole.
     */
    List<PackageEntry> packages;
    private AppListAdapter adapter;

    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Lower-cased substring match on package name or label, keeping input order: "" keeps every
     * entry and "MAPS" matches a label "Maps". A getter exception is not caught here.
     */
    private List<PackageEntry> filterPackages(List<PackageEntry> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<PackageEntry> filteredModelList = new ArrayList<>();
        for (PackageEntry model : models) {
            final String pkg = model.getPackageName().toLowerCase();
            final String text = model.getAppLabel().toLowerCase();

            if (pkg.contains(lowerCaseQuery) || text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_general, container, false);

        setHasOptionsMenu(true);

        RecyclerView rvRecyclerView = (RecyclerView) v.findViewById(R.id.rv_recycler_view);
        rvRecyclerView.setHasFixedSize(true);
        // Realm has to be initialised before getDefaultInstance is called.
        Realm.init(getActivity());

        Realm realm = Realm.getDefaultInstance();
        // No sort is applied, so rows keep whatever order Realm returns.
        RealmResults<SyncRecord> favoriteList = realm.where(SyncRecord.class).equalTo("enabled", true).findAll();

        packages.clear();
        for (int i=0; i < favoriteList.size(); i++) {
            PackageEntry favoriteApp = new PackageEntry(favoriteList.get(i));
            // packages is created in onCreate and refilled here each time the view is built.
            packages.add(favoriteApp);
        }
        // All rows are read in the loop above before closing, since Realm objects cannot be used
        // after their instance closes.
        realm.close();

        adapter = new AppListAdapter(packages, getActivity());
        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        final MenuItem action_search = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(action_search);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(action_search, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the complete favourites list when the search view closes.
                adapter.updateList(packages);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering runs on each
        // change instead.
        return false;
    }

    /**
     * Rebinds rows only; newly ticked favourites appear after the view is built again.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Always filters from packages, not the last result, so shortening the query widens the
        // matches.
        final List<PackageEntry> filteredModelList = filterPackages(packages, query);

        adapter.updateList(filteredModelList);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView runs and kept across view rebuilds; onCreateView clears it
        // before refilling, so entries are not doubled.
        packages = new ArrayList<PackageEntry>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause().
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

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions from the layout pass are swallowed, leaving the list as it was rather
            // than ending the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }

}
