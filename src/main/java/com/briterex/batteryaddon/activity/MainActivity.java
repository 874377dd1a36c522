/*
 * Hosts the main package browser, which keeps a Realm table of installed-package records and shows
 * filtered lists of it. Drawer positions, bottom-navigation items, menu entries and local
 * broadcasts all end in showSection, which either swaps a fragment into the body container or
 * starts another screen. PackageLoadTask rebuilds the table in the background, sets a stored flag
 * when done and broadcasts update_database_complete, which the receiver turns back into the
 * all-packages list. The bulk disable and enable actions run on plain threads over the stored
 * records, then broadcast refresh_database, which the same receiver answers by starting a new
 * load. The receiver must be registered in onCreate and unregistered in onDestroy, and
 * packageCount, progressDialog and handler are shared between the UI thread and these workers.
 */
package com.briterex.batteryaddon.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.activity.fragments.DisabledListFragment;
import com.briterex.batteryaddon.activity.fragments.FavouritePackageListFragment;
import com.briterex.batteryaddon.activity.fragments.GeneralPackagesFragment;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.lists.BloatwareList;
import com.briterex.batteryaddon.lists.PackageWhitelist;
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.detailview.HwSettingsActivity;
import com.briterex.batteryaddon.detailview.SystemInfoDialogActivity;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.fileexplorer.FileexplorerActivity;
import com.briterex.batteryaddon.settings.SettingsActivity;
import com.briterex.batteryaddon.startup.AdminReceiver;
import com.briterex.batteryaddon.utils.DialogUtils;
import com.briterex.batteryaddon.utils.PackageUtils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Implementing DrawerItemListener lets the drawer fragment report a tapped position through
 * onItemSelected, which passes it straight to showSection.
 */
public class MainActivity extends AppCompatActivity
        implements FragmentDrawer.DrawerItemListener {
    private static String logTag = "MainActivity";
    private PackageManager packageManager;
    /**
     * Written by the bulk worker threads and read afterwards inside the runnable they post to
     * handler, so it holds the count from the most recent bulk run only.
     */
    private int packageCount = 0;
    /**
     * Set to the activity in onCreate; PackageLoadTask, the permission callbacks and the receiver
     * all use this field rather than their own context.
     */
    private Context context;
    /**
     * Shared with PackageLoadTask: when non-null the task shows it in onPreExecute and dismisses
     * it in onLoadComplete, when null the reload runs with no visible progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Constructed along with the activity on the main thread, so runnables posted from worker
     * threads run on the UI thread, where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("show_certificate_match")) {
                // The certificate from the extra becomes the fragment's second argument, so the
                // list is narrowed to packages matching that certificate; menu code 109 passes an
                // empty string instead.
                String cert = intent.getStringExtra("package_certificate");
                Fragment fragment = newPackageListFragment(
                        "command_list_match_all_certificate", cert);
                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container_body, fragment);
                    transaction.commit();
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.title_all_match_certificate));
                    }
                }
            } else if (intent.getAction().contentEquals("update_database_complete")) {
                // Code 100 takes the same branch as 0, so after each completed rebuild the
                // all-packages list is recreated from the fresh table.
                showSection(100);
            } else if (intent.getAction().contentEquals("refresh_database")) {
                // A new dialog makes the reload triggered by the bulk actions show progress,
                // unlike the silent reload started from the back key.
                progressDialog = new ProgressDialog(MainActivity.this);
                new PackageLoadTask(MainActivity.this.context).execute();
            }
        }
    };
    /**
     * The command string selects which query the general fragment runs; only the certificate case
     * passes a non-empty second argument.
     */
    private Fragment newPackageListFragment(String command, String cert) {
        return GeneralPackagesFragment.newInstance(command, cert);
    }
    /**
     * Only the positive button acts, starting the bulk bloatware disable with the given context;
     * the negative button just lets the dialog close.
     */
    private void showConfirmDialog(String title, String message, Context context) {
        DialogUtils.showConfirmDialog(context,
                title,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disableBloatware(context);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }
    /**
     * Read fresh on every call, so a change in settings applies to the next rebuild; the default
     * false keeps system packages when the key was never set.
     */
    private boolean shouldHideSystemPackages(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(getString(R.string.key_hide_system_packages), false);
    }
    /**
     * Codes 0 to 11 arrive from drawer positions, 100 to 110 from the bottom bar, the menu and the
     * receiver. For example drawer position 2 loads the command_list_system list with the system
     * title, while 101 and 102 use fixed fragments. Codes that only start another screen, and any
     * unknown code, leave fragment null, so the current list and toolbar title stay as they were.
     */
    private void showSection(int item) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        switch (item) {
            case 100:
            case 0:
                fragment = newPackageListFragment("command_list_all_packages", "");
                title = getString(R.string.title_all_packages);
                break;
            case 101:
                fragment = new DisabledListFragment();
                title = getString(R.string.title_disabled_package);
                break;
            case 102:
                fragment = new FavouritePackageListFragment();
                title = getString(R.string.title_favorites);
                break;
            case 1:
                fragment = newPackageListFragment("command_list_installed", "");
                title = getString(R.string.title_all_installed);
                break;
            case 2:
                fragment = newPackageListFragment("command_list_system", "");
                title = getString(R.string.title_system);
                break;
            case 3:
                fragment = newPackageListFragment("command_list_bloatware", "");
                title = getString(R.string.title_bloatwares);
                break;
            case 4:
                fragment = newPackageListFragment("command_list_outside_play", "");
                title = getString(R.string.title_outside_play);
                break;
            // Cases 5 to 11 start another activity, a web view intent or the share chooser and
            // never set fragment, so the body and title do not change.
            case 5 :
                Intent hardwareInformationIntent = new Intent(getApplicationContext(), HwSettingsActivity.class);
                startActivity(hardwareInformationIntent);
                break;
            case 6:
                Intent blogIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example/blog/"));
                startActivity(blogIntent);
                break;
            case 7 :
                Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example/faq/"));
                startActivity(faqIntent);
                break;
            case 8:
                Intent homePageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example/"));
                startActivity(homePageIntent);
                break;
            case 9:
                shareApp();
                break;
            case 10 :
                Intent systemInfoIntent = new Intent(getApplicationContext(), SystemInfoDialogActivity.class);
                startActivity(systemInfoIntent);
                break;
            case 11:
                Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingIntent);
                break;
            case 103:
                fragment = newPackageListFragment("command_list_startup_all", "");
                title = getString(R.string.menu_show_startonboot_all);
                break;
            case 104:
                fragment = newPackageListFragment("command_list_startup_installed", "");
                title = getString(R.string.menu_show_startonboot_installed);
                break;
            case 105:
                fragment = newPackageListFragment("command_list_dangerous_app", "");
                title = getString(R.string.menu_show_showdangerous);
                break;
            case 106:
                fragment = newPackageListFragment("command_list_suspicious_apps", "");
                title = getString(R.string.menu_show_showsuspicious);
                break;
            case 107:
                fragment = newPackageListFragment("command_list_large_heap", "");
                title = getString(R.string.menu_show_largheap);
                break;
            case 108:
                fragment = newPackageListFragment("command_list_native_libs", "");
                title = getString(R.string.menu_show_nativelibs);
                break;
            case 109:
                // Passing an empty certificate here lists without a specific certificate to match,
                // whereas the broadcast path supplies one.
                fragment = newPackageListFragment("command_list_match_all_certificate", "");
                title = getString(R.string.title_all_match_certificate);
                break;
            case 110:
                // Code 110 places a drawer fragment in the body container under the favourites
                // title.
                fragment = new FragmentDrawer();
                title = getString(R.string.title_favorites);

                break;
            default:
                break;

        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, fragment);
            // Allowing state loss lets the swap go through when a broadcast arrives after the
            // activity's state was saved, at the cost that this replacement may not survive a
            // restore.
            transaction.commitAllowingStateLoss();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }
    /**
     * Bloatware rows are those PackageLoadTask stored with category 100. The count shown is the
     * number of matching rows, not of packages that actually changed state, because
     * disablePackage's outcome is not checked. The worker opens and closes its own Realm instance
     * since Realm instances are tied to the thread that opened them.
     */
    private void disableBloatware(Context context) {
        AppController.putBooleanPref(context, "disable_tost", true);
        ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.all_app_progress_wait));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Initialising before getDefaultInstance makes sure the default configuration
                // exists on this worker thread.
                Realm.init(context);
                Realm realm = Realm.getDefaultInstance();
                RealmResults<PlainRecord> records = realm.where(PlainRecord.class).equalTo("appCategory", 100).findAll();
                // Loading the results up front guarantees size() and the loop see the full set of
                // matching rows.
                records.load();
                // With three bloatware rows stored, the later dialog shows the disabled-total text
                // followed by 3.
                packageCount = records.size();
                for (PlainRecord record : records) {
                    PolicyProvider pp = PolicyProvider.getInstance();
                    pp.disablePackage(record.getPackageName(), context);

                }
                realm.close();
                progress.dismiss();
                // Posting through handler moves the dialog and broadcast onto the UI thread after
                // the loop has finished and packageCount holds its final value.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(context,
                                "Bloatware",
                                getString(R.string.all_app_total_apckages_disabled) + packageCount);
                        // The receiver answers this with a fresh dialog and a new PackageLoadTask,
                        // so the lists are rebuilt after the bulk change.
                        Intent refreshIntent = new Intent("refresh_database");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                    }
                });
            }
        };
        thread.start();
    }
    /**
     * commit writes synchronously, so the value is on disk before the call returns.
     */
    private void saveStartCount(int count) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("app_start_count", count);
        edit.commit();
    }
    /**
     * Unlike disableBloatware this walks every stored row, not only bloatware. For example with 50
     * rows of which 2 report disabled, enablePackage is called twice and the dialog ends with 2.
     */
    private void enableAllPackages(Context context) {
        AppController.putBooleanPref(context, "disable_tost", true);
        ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.all_app_progress_wait));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Realm.init(context);
                Realm realm = Realm.getDefaultInstance();
                RealmResults<PlainRecord> records = realm.where(PlainRecord.class).findAll();
                records.load();
                // The count is reset before the loop because the field is shared with
                // disableBloatware. Only records for which isPackageEnabled returned false are
                // counted.
                packageCount = 0;
                for (PlainRecord record : records) {
                    PolicyProvider pp = PolicyProvider.getInstance();
                    if (!pp.isPackageEnabled(record.getPackageName(), context)) {
                        pp.enablePackage(record.getPackageName(), context);
                        packageCount++;
                    }

                }
                realm.close();
                progress.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(context,
                                getString(R.string.all_app_packages),
                                getString(R.string.all_app_total_packages_enabled) + packageCount);
                        Intent refreshIntent = new Intent("refresh_database");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                    }
                });
            }
        };
        thread.start();
    }
    /**
     * Device admin is dropped first because Android refuses to uninstall a package that is still
     * an active device administrator.
     */
    private void uninstallSelf() {
        removeDeviceAdmin();
        Uri packageUri = Uri.parse("package:" + getApplicationContext().getPackageName());
        try {
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            startActivity(uninstallIntent);
        } catch (Exception e) {
            // When starting the delete intent throws, the uninstall action is tried with the same
            // package URI; the activity finishes in either case.
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
            startActivity(uninstallIntent);
        }
        finish();
    }
    /**
     * Targets the admin component declared by AdminReceiver within this package.
     */
    private void removeDeviceAdmin(){
        ComponentName name = new ComponentName(this,
                AdminReceiver.class);
        DevicePolicyManager policyManager = (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        policyManager.removeActiveAdmin(name);
    }
    /**
     * The chooser makes the user pick a sharing app each time instead of using a saved default.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "An excellent app to get Apps/Packages info");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Get full info about your apps \n" +
                " https://play.google.com/store/apps/details?id=com.example.appinfo" +
                " It clearly shows Permissions, Activities, Services, hidden libs etc ... \n");
        startActivity(Intent.createChooser(sendIntent, "Share this app"));
    }
    /**
     * Returns 0 until a count has been saved.
     */
    private int getStartCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("app_start_count", 0);
    }
    /**
     * Goes out as a system-wide broadcast rather than through LocalBroadcastManager, and the flag
     * lets receivers in packages that are in the stopped state receive it too.
     */
    private void sendStatusBroadcast() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("com.pdp.split.status");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }
    @Override
    public void onItemSelected(View view, int position) {
        // Drawer positions are used unchanged as showSection codes.
        showSection(position);
    }
    // Back reloads the package database in the background instead of leaving the screen.
    @Override
    public void onBackPressed() {
        try {
            // A null dialog makes onPreExecute skip showing progress, so the reload runs silently
            // while the screen stays open.
            progressDialog = null;
            new PackageLoadTask(context).execute();
        } catch (Exception e) {

        }
    }
    /**
     * Shows a toast and does nothing else.
     */
    public void onClickLogin(View view) {
        Toast.makeText(this, "Login Clicked", Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        packageManager = getPackageManager();
        // Assigned before anything below that passes context to a task, preference helper or
        // callback.
        context = this;
        int count = getStartCount();
        // A stored count of zero or less sends the status broadcast; only a positive count is
        // incremented and saved.
        if (count <= 0) {
            sendStatusBroadcast();
        } else {
            saveStartCount(count + 1);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The layout is expected to host a FragmentDrawer under this id; setUp ties it to the
        // drawer layout and the toolbar just installed as the action bar.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);


        drawerFragment.setListener(this);
        try {
            // The flag is cleared when a load starts and set when it completes, so a load cut off
            // mid-way leaves it false and the next launch rebuilds the table.
            boolean databaseInitialised = AppController.getBooleanPref(context, "database_initialised_v1");
            if (!databaseInitialised) {
                progressDialog = new ProgressDialog(MainActivity.this);
                new PackageLoadTask(context).execute();
            }
        } catch (Exception e) {
        }
        // The list is shown at once from whatever the table holds; when a started load completes,
        // the receiver replaces it with a fresh all-packages list.
        showSection(0);
        BottomNavigationView navigation = (BottomNavigationView)
                findViewById(R.id.bottom_navigation);

        // Only three item ids are mapped, to 102, 101 and 100; returning false for anything else
        // leaves that item unselected.
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_favorites:
                                showSection(102);
                                return true;
                            case R.id.action_disabled:
                                showSection(101);
                                return true;
                            case R.id.action_allpackages:
                                showSection(100);
                                return true;
                        }
                        return false;
                    }
                });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_database_complete");
        intentFilter.addAction("show_certificate_match");
        intentFilter.addAction("refresh_database");
        // Registering at the end of onCreate is still early enough, because the load task's
        // completion broadcast is sent from onPostExecute on the main thread, which cannot run
        // before onCreate returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_dropdown, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops outliving the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // At the task root, back reloads the table silently and moves to the home screen
                // instead of finishing, so this activity stays in its task; returning true
                // consumes the key.
                if (isTaskRoot()) {
                    try {
                        progressDialog = null;
                        new PackageLoadTask(context).execute();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    // The superclass's result is discarded; false is returned in this branch and
                    // for all other keys.
                    super.onKeyDown(keyCode, event);
                    return false;
                }
            }
        }
        super.onKeyDown(keyCode, event);
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.allpackages_refresh:
                try {
                    // Refresh starts a load that shows the dialog, unlike the back-key reload.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    new PackageLoadTask(context).execute();
                } catch (Exception e) {

                }
                return true;
            case R.id.menu_show_startonboot:
                showSection(103);
                return true;
            case R.id.menu_show_startonboot_installed:
                showSection(104);
                return true;
            case R.id.menu_show_showdangerous:
                showSection(105);
                return true;
            case R.id.showsuspicious:
                showSection(106);
                return true;
            case R.id.menu_show_largheap:
                showSection(107);
                return true;
            case R.id.menu_show_apps_native_libs:
                showSection(108);
                return true;
            case R.id.action_settings:
                Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingIntent);
                return true;
            case R.id.uninstall:
                uninstallSelf();
                return true;
            case R.id.importxml:
                // Both storage permissions are requested together; only onGranted is handled, so a
                // denial starts nothing.
                String[] importPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHandler importListener = new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent fileexplore = new Intent(context, FileexplorerActivity.class);
                            // The extra tells the file explorer whether to import or export.
                            fileexplore.putExtra("importexport", "import");
                            context.startActivity(fileexplore);
                        } catch (Exception e) {

                        }
                    }
                };
                Permissions.check(MainActivity.this, importPermission, null, null, importListener);
                return true;
            case R.id.export:
                String[] exportPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHandler exportListener = new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent fileexplore = new Intent(context, FileexplorerActivity.class);
                            fileexplore.putExtra("importexport", "export");
                            context.startActivity(fileexplore);
                        } catch (Exception e) {

                        }
                    }
                };
                Permissions.check(MainActivity.this, exportPermission, null, null, exportListener);
                return true;
            case R.id.bloatware:
                // The confirmation comes first; disableBloatware runs only from the dialog's
                // positive button.
                AppController.putBooleanPref(context, "disable_tost", true);
                String bloatwareTitle = getString(R.string.menu_disableall_bloat);
                String bloatwareConfirmation = getString(R.string.menu_bloat_disable_conformation);
                showConfirmDialog(bloatwareTitle, bloatwareConfirmation, this);
                return true;
            case R.id.enableall:
                // Enabling all packages starts at once with no confirmation step.
                AppController.putBooleanPref(this, "disable_tost", true);
                enableAllPackages(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
    // Rebuilds the package database from the installed applications.
    private class PackageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Being an inner class, the task also reads the activity's packageManager and
         * progressDialog and calls shouldHideSystemPackages.
         */
        Context context;
        public PackageLoadTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // Clearing the flag before any work marks the table as incomplete until
                // onLoadComplete sets it again.
                AppController.putBooleanPref(context, "database_initialised_v1", false);
                if (progressDialog != null) {
                    progressDialog.setMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435");//Please wait
                    progressDialog.show();
                }
            } catch (Exception e) {

            }
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<PlainRecord> plainRecords = realm.where(PlainRecord.class).findAll();
                realm.beginTransaction();
                plainRecords.deleteAllFromRealm();
                realm.commitTransaction();
                // Every installed application is returned, so each one passes through the
                // whitelist and system-package checks below.
                List<ApplicationInfo> lstApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                RealmList<PlainRecord> newRecords = new RealmList<>();
                for (ApplicationInfo listApp : lstApps) {
                    if (listApp != null) {
                        try {
                            PlainRecord plainRecord;
                            // Whitelisted packages are never stored, so they appear in no list and
                            // no bulk action touches them.
                            if (PackageWhitelist.contains(listApp.packageName)) {
                                continue;
                            }
                            int appType = PackageUtils.getInstallSource(packageManager,
                                    listApp.packageName);
                            // The install-source code 1 is the only case that is filtered. It is
                            // skipped only while the hide-system-packages preference is on;
                            // otherwise the same code is stored as the app type below.
                            if (appType == 1
                                    && shouldHideSystemPackages(context)) {
                                continue;
                            }
                            plainRecord = new PlainRecord();
                            plainRecord.setPackageName(listApp.packageName);
                            // The label is read from a freshly fetched ApplicationInfo; if the
                            // package has gone away since the list was taken, the exception is
                            // caught below and the package is left out.
                            String title = packageManager.getApplicationInfo(listApp.packageName, 0)
                                    .loadLabel(packageManager).toString();
                            plainRecord.setAppLabel(title);
                            Drawable icon = packageManager.getApplicationIcon(listApp.packageName);
                            // The icon is stored as PNG bytes in the record rather than as a
                            // drawable.
                            byte[] iconData = drawableToBytes(icon);
                            plainRecord.setIcon(iconData);
                            long installedDate = PackageUtils.getInstallDate(context, listApp.packageName);
                            plainRecord.setInstallDate(installedDate);
                            plainRecord.setAppType(appType);
                            String version = PackageUtils.getVersionName(packageManager, listApp.packageName);
                            plainRecord.setVersionName(version);
                            int code = PackageUtils.getVersionCode(packageManager, listApp.packageName);
                            plainRecord.setVersionCode(code);
                            // The appType variable is reused here. After its install-source
                            // value has been stored, it becomes a bloatware flag: 100 for packages
                            // on the bloatware list and 0 for all others.
                            appType = BloatwareList.contains(listApp.packageName) ?
                                    100 :
                                    0;
                            // For example a package on the bloatware list is stored with category
                            // 100, exactly the value disableBloatware queries for.
                            plainRecord.setAppCategory(appType);
                            newRecords.add(plainRecord);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                realm.beginTransaction();
                // The unmanaged records collected above are written as managed rows in a single
                // transaction.
                realm.copyToRealm(newRecords);
                realm.commitTransaction();
                realm.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // All completion work is handed to onLoadComplete on the UI thread.
            onLoadComplete(aVoid);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onLoadComplete(Void aVoid) {
            // Setting the flag here means only a load that reached completion stops onCreate from
            // starting another.
            AppController.putBooleanPref(context, "database_initialised_v1", true);
            // This local broadcast makes the receiver show the all-packages list again.
            Intent intent = new Intent("update_database_complete");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            try {
                if (progressDialog != null) {
                    // The dialog is dismissed, and the system-wide notify broadcast sent, only
                    // when a dialog exists and is showing, so silent back-key reloads send no
                    // notification.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction("com.ospolice.packagedisablerpro.notify");
                        sendBroadcast(notifyIntent);
                    }

                }

            } catch (Exception e) {

            }
            super.onPostExecute(aVoid);
        }
        /**
         * A BitmapDrawable's bitmap is encoded directly; any other drawable fails the cast and is
         * drawn into a new ARGB_8888 bitmap of its intrinsic size, e.g. a 108 by 108 icon gives a
         * 108 by 108 bitmap. PNG is lossless, so the quality value of 100 does not change the
         * output.
         */
        byte[] drawableToBytes(Drawable drawable) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            } catch (Exception e) {
                // A drawable with no intrinsic size reports a width or height below 1, which makes
                // createBitmap throw; that exception reaches the per-package catch in
                // doInBackground, so such a package is not stored.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            }
            // The bytes returned are the complete PNG encoding of whichever bitmap was compressed
            // above.
            byte[] bitmapData = byteArrayOutputStream.toByteArray();
            return bitmapData;
        }
    }
}
