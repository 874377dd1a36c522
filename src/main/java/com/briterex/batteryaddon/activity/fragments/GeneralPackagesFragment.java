/*
 * Shows a list of package records stored in Realm, chosen by a command passed in the fragment
 * arguments, and can narrow that list with live checks against the package manager or the file
 * system. newInstance puts the command type and value into the arguments. onCreateView reads them,
 * maps the command to a numeric mode, builds the mode's list and stores it in modeList, then gives
 * it to the RecyclerView adapter. The search view filters modeList as the query text changes and
 * restores it when the search collapses. A broadcast receiver is registered in onResume and
 * unregistered in onPause, and the Realm instance lives from onCreateView to onDestroyView.
 */
package com.briterex.batteryaddon.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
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
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.permissions.PermissionChecker;
import com.briterex.batteryaddon.permissions.PermissionFilter;
import com.briterex.batteryaddon.utils.PackageUtils;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeneralPackagesFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Sorted Realm query result for the current mode. Modes 0 to 4 show this result directly, and
     * it is also modeList. Modes 5 to 11 only iterate over it and give the adapter a separate
     * list.
     */
    private RealmResults<PlainRecord> appList;
    /** The records the chosen mode shows; search and collapse start from these. */
    private List<PlainRecord> modeList;
    /**
     * Opened in onCreateView and closed in onDestroyView. appList can only be read while this
     * instance is open.
     */
    private Realm realm;
    private AppListAdapter adapter;
    /**
     * Set by readArguments. commandType selects the mode, and commandValue is read only by the
     * certificate mode, which compares it with each package's signature string.
     */
    private String commandType;
    private String commandValue;
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the filter registered in onResume() redraws the current adapter; it
            // does not run the query again.
            refreshList();
        }
    };

    /**
     * The two keys stored here must match the keys read in readArguments. Otherwise onCreateView
     * sees a null command.
     */
    public static GeneralPackagesFragment newInstance(String type, String value) {

        Bundle args = new Bundle();
        args.putString("command_type", type);
        args.putString("command_value", value);
        GeneralPackagesFragment fragment = new GeneralPackagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the records whose package name or label contains the query, ignoring case through
     * default-locale toLowerCase. An empty query matches every record, because every string
     * contains "". For example, "Map" becomes "map" and matches the package "com.example.maps".
     * Both getters must return non-null strings. The input list is not changed; a new list is
     * returned.
     */
    private List<PlainRecord> filterApps(List<PlainRecord> appList, String query) {

        query = query.toLowerCase();

        List<PlainRecord> filteredModelList = new ArrayList<>();
        for (PlainRecord model : appList) {
            final String name = model.getPackageName().toLowerCase();
            final String label = model.getAppLabel().toLowerCase();
            if (name.contains(query) || label.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Returns true only when the manifest large-heap flag bit is set. A null info gives false.
     */
    private static boolean isLargeHeapApp(ApplicationInfo appInfo) {
        return appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
    }

    /**
     * A null bundle leaves both fields unchanged, so on a fresh fragment they stay null.
     */
    private void readArguments(Bundle args){
        if (args != null) {
            commandType = args.getString("command_type");
            commandValue = args.getString("command_value");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the search view
        // never appears.
        setHasOptionsMenu(true);

        // Must run before the switch below. A switch on a null String throws NullPointerException,
        // so commandType has to be set by now.
        readArguments(getArguments());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Realm must be initialised with a context before getDefaultInstance can return an
        // instance.
        Realm.init(getActivity());
        realm = Realm.getDefaultInstance();

        // If the command matches no case, type stays -1. The second switch has no case for -1, so
        // modeList and adapter are left unassigned.
        int type = -1;//default value

        switch (commandType){
            case "command_list_all_packages":
                type = 4;
                break;
            case "command_list_system":
                type = 0;
                break;
            case "command_list_installed":
                type = 2;
                break;
            case "command_list_dangerous_app":
                type = 7;
                break;
            case "command_list_outside_play":
                type = 3;
                break;
            case "command_list_bloatware":
                type = 1;
                break;
            case "command_list_startup_installed":
                type = 6;
                break;
            case "command_list_startup_all":
                type = 5;
                break;
            case "command_list_suspicious_apps":
                type = 8;
                break;
            case "command_list_large_heap":
                type = 9;
                break;
            case "command_list_native_libs":
                type = 10;
                break;
            case "command_list_match_all_certificate":
                type = 11;
                break;
        }

        // Modes 0 to 4 pass the Realm result straight to the adapter. Modes 5 to 11 look up each
        // record's package on the device and copy the matches, in query order, into a plain
        // ArrayList.
        switch (type) {

            case 0://All system
                appList = realm.where(PlainRecord.class).equalTo("appType", 1)
                        .sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                modeList = appList;
                adapter = new AppListAdapter(appList, getActivity());
                break;

            case 1://Bloatware
                appList = realm.where(PlainRecord.class).equalTo("appCategory", 100)
                        .sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                modeList = appList;
                adapter = new AppListAdapter(appList, getActivity());
                break;

            case 2://All installed
                // or() joins the two equalTo tests, so records with appType 3 or 2 are kept. Modes
                // 6 to 10 use the same condition.
                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                modeList = appList;
                adapter = new AppListAdapter(appList, getActivity());
                break;

            case 3://Outside Play
                appList = realm.where(PlainRecord.class).equalTo("appType", 3).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                modeList = appList;
                adapter = new AppListAdapter(appList, getActivity());
                break;

            case 4://All

                appList = realm.where(PlainRecord.class).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                modeList = appList;
                adapter = new AppListAdapter(appList, getActivity());
                break;

            // Checks every stored record, so system packages are included along with installed
            // ones.
            case 5://All on start up

                appList = realm.where(PlainRecord.class).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> startUp = new ArrayList<>();

                // Each package is fetched with GET_PERMISSIONS, and its requested permissions are
                // scanned for RECEIVE_BOOT_COMPLETED. The break adds a record at most once, even
                // if the permission is listed twice. A package with no requested permissions has a
                // null array and is skipped.
                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                PackageInfo info = getActivity().getPackageManager().getPackageInfo(record.getPackageName(), PackageManager.GET_PERMISSIONS);
                                String[] permissions = info.requestedPermissions;
                                if(permissions != null){
                                    for(String p : permissions){
                                        if(p.contentEquals("android.permission.RECEIVE_BOOT_COMPLETED")){
                                            startUp.add(record);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }




                modeList = startUp;
                adapter = new AppListAdapter(startUp, getActivity());
                break;

            // Same scan as mode 5, limited to records with appType 3 or 2.
            case 6: //Installed on start up

                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> installedStartUp = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                PackageInfo info = getActivity().getPackageManager().getPackageInfo(record.getPackageName(), PackageManager.GET_PERMISSIONS);
                                String[] permissions = info.requestedPermissions;
                                if(permissions != null){
                                    for(String p : permissions){
                                        if(p.contentEquals("android.permission.RECEIVE_BOOT_COMPLETED")){
                                            installedStartUp.add(record);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = installedStartUp;
                adapter = new AppListAdapter(installedStartUp, getActivity());
                break;

            // A record is added on its first requested permission whose base protection level is
            // dangerous, unless that permission is excluded by PermissionChecker.
            case 7: //Installed dangerous apps

                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> installedDangerousApps = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                PackageInfo info = getActivity().getPackageManager().getPackageInfo(record.getPackageName(), PackageManager.GET_PERMISSIONS);
                                String[] permissions = info.requestedPermissions;
                                if(permissions != null){
                                    for(String p : permissions){
                                        PermissionInfo permissionInfo = null;
                                        try{
                                            // Throws when the permission is not defined on this
                                            // device. The catch then moves on to the next
                                            // requested permission instead of dropping the whole
                                            // package.
                                            permissionInfo =  getActivity().getPackageManager().getPermissionInfo(p, PackageManager.GET_META_DATA);
                                        }catch (Exception e){
                                            continue;
                                        }
                                        if(!PermissionChecker.isExcluded(p)) {
                                            // Only the base level is compared, so flag bits on
                                            // top of the dangerous level do not hide it.
                                            if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                                                installedDangerousApps.add(record);
                                                // Stops at the first qualifying permission, so each
                                                // package appears at most once.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = installedDangerousApps;
                adapter = new AppListAdapter(installedDangerousApps, getActivity());
                break;

            // Which permission names count is decided entirely by PermissionFilter.isSuspicious.
            // The first match adds the record, and the break stops the scan.
            case 8: //installed apps requesting suspicious permissions

                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> installedSuspiciousApps = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                PackageInfo info = getActivity().getPackageManager().getPackageInfo(record.getPackageName(), PackageManager.GET_PERMISSIONS);
                                String[] permissions = info.requestedPermissions;
                                if(permissions != null){
                                    for(String p : permissions){
                                        if(PermissionFilter.isSuspicious(p)) {
                                            installedSuspiciousApps.add(record);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = installedSuspiciousApps;
                adapter = new AppListAdapter(installedSuspiciousApps, getActivity());
                break;

            // Flags 0 asks for the basic ApplicationInfo, which is enough to read the large-heap
            // flag bit tested by isLargeHeapApp.
            case 9: //installed apps using a large heap
                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> largeHeapApps = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(appList.get(i).getPackageName(), 0);
                                if(isLargeHeapApp(applicationInfo)){
                                    largeHeapApps.add(record);
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = largeHeapApps;
                adapter = new AppListAdapter(largeHeapApps, getActivity());
                break;

            // A record is kept when its package's native library directory lists at least one
            // entry. File.list returns null when the path is not a readable directory, and that
            // case is treated like an empty one.
            case 10: //installed apps shipping native libraries
                appList = realm.where(PlainRecord.class).equalTo("appType", 3).or().equalTo("appType", 2).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                ArrayList<PlainRecord> nativeApps = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(appList.get(i).getPackageName(), 0);
                                if(applicationInfo!=null) {
                                    // Only the number of entries is checked, not their names or
                                    // types.
                                    String[] libs = new File(applicationInfo.nativeLibraryDir).list();
                                    if(libs!=null && libs.length>0){
                                        nativeApps.add(record);
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = nativeApps;
                adapter = new AppListAdapter(nativeApps, getActivity());
                break;

            // Scans every stored record and keeps those whose signature string from PackageUtils
            // equals commandValue exactly, compared as characters. If commandValue or the returned
            // signature is null, contentEquals throws; the per-record catch handles it, and the
            // record is left out.
            case 11:
                //All
                appList = realm.where(PlainRecord.class).sort(getSortField(), getSortOrder()).findAll();
                appList.load();
                List<PlainRecord> appsMatchingCert = new ArrayList<>();

                for(int i = 0;i<appList.size();i++){

                    try {
                        if (appList.get(i) != null) {
                            PlainRecord record = appList.get(i);
                            if(record!=null) {
                                String signature = PackageUtils.getSignatures(record.getPackageName(), getActivity());
                                if(commandValue.contentEquals(signature)){
                                    appsMatchingCert.add(record);
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                modeList = appsMatchingCert;
                adapter = new AppListAdapter(appsMatchingCert, getActivity());
                break;

        }

        // The adapter is whichever one the chosen mode built, and it is null when no mode matched.
        recyclerView.setAdapter(adapter);
        // Uses the layout manager declared below, which ignores exceptions raised during child
        // layout.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action_search item's action view is cast to the support SearchView. The menu
        // resource must declare that class for the cast to succeed.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        // Routes query text events to this fragment's onQueryTextChange and onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // When the search view collapses, the adapter is reset to the mode's full list.
                adapter.updateList(modeList);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView. All filtering happens in
        // onQueryTextChange.
        return false;
    }

    /**
     * Only tells the adapter to rebind its current data, and does nothing before an adapter
     * exists. Records added or removed in Realm do not reach the copied lists of modes 5 to 11
     * this way.
     */
    public void refreshList(){
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the stored preference value to a Realm field name: "0" gives installDate, "1"
     * packageName, "2" packageLabel and "3" versionCode. A missing value or any other string gives
     * packageLabel. For example, "1" leads to sorting by packageName. Preferences are read on each
     * call, so a new choice applies the next time the view is built.
     */
    String getSortField() {
        String sort = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.key_sort_items), "packageLabel");
        if (sort.contentEquals("0"))//by install time
            return "installDate";
        if (sort.contentEquals("1"))
            return "packageName";
        if (sort.contentEquals("2"))
            return "packageLabel";
        if (sort.contentEquals("3"))
            return "versionCode";
        else
            return "packageLabel";
    }

    /**
     * "0" gives ascending and "1" gives descending order. The default string "packageLabel"
     * matches neither, so an unset preference ends in ASCENDING, as does any other value.
     */
    Sort getSortOrder() {
        String sort = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.key_sort_order), "packageLabel");
        if (sort.contentEquals("0"))
            return Sort.ASCENDING;
        if (sort.contentEquals("1"))
            return Sort.DESCENDING;
        else
            return Sort.ASCENDING;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke filters the mode's list again from the start, so deleting characters
        // widens the result.
        List<PlainRecord> filteredModelList = filterApps(modeList, newText);
        adapter.updateList(filteredModelList);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base behaviour; all setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause(). The two must stay balanced,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(packageChangeReceiver, new IntentFilter("com.ospolice.packagedisablerpro.notify"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is assigned at its declaration and nowhere else in this class, so this
        // check passes whenever onPause runs after a matching onResume.
        if(packageChangeReceiver!=null){
            getActivity().unregisterReceiver(packageChangeReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView. After this, appList and any live Realm
        // records held by the adapter must not be read. A recreated view opens a new instance.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * An inner class, so each instance keeps a reference to the enclosing fragment.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception from the base layout pass is swallowed. That pass simply ends early,
            // and no error reaches the caller or the log.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {}
        }
    }

}
