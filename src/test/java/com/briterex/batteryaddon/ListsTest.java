/*
 * Exercises the package lists of MainActivity end to end under Robolectric. Before each test,
 * sample packages are installed into the shadow package manager; start() sets up BeginActivity and
 * builds MainActivity from the intent it started, and loaded() waits for the database-initialised
 * preference. Tests switch lists through the drawer, the toolbar menu, the bottom navigation,
 * search, settings and a local broadcast. They read each result through shown(), which binds every
 * adapter position to a fresh view holder and collects the action bar title followed by each row
 * label. Stored Realm records are read or edited directly to mark favourites and to check the
 * stored types.
 */
package com.briterex.batteryaddon;

import static com.briterex.batteryaddon.TestDevice.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.detailview.HwSettingsActivity;
import com.briterex.batteryaddon.detailview.PackageDetailDialogActivity;
import com.briterex.batteryaddon.detailview.SystemInfoDialogActivity;
import com.briterex.batteryaddon.license.LoginService;
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.model2.SyncRecord;
import com.briterex.batteryaddon.settings.SettingsActivity;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.briterex.batteryaddon.utils.PackageUtils;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Permission given to the packages that must appear in the start-on-boot lists.
     */
    private static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";
    private Application app;
    private ShadowPackageManager spm;
    /**
     * Kept so tearDown can pause, stop and destroy the activity; stays null when a test never
     * calls start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        spm = shadowOf(app.getPackageManager());
        installSamples(app);
    }

    /** LocalBroadcastManager outlives the test: an activity left alive would take the next test's broadcasts. */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private BeginActivity start() {
        // BeginActivity must finish and start MainActivity; that started intent is handed to the
        // MainActivity controller, so MainActivity receives the same extras.
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(begin).getNextStartedActivity()).setup();
        main = controller.get();
        loaded();
        return begin;
    }

    /** Waits (bounded) until PackageLoadTask has rebuilt the database and the list is shown. */
    private void loaded() {
        for (int i = 0; i < 30; i++) {
            settle();
            // This preference is the signal that loading has finished; the 30 rounds bound the
            // wait, and the test fails with a message instead of hanging.
            if (AppController.getBooleanPref(app, "database_initialised_v1")) return;
        }
        fail("database not loaded");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so menu, navigation and click handlers take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView.ViewHolder row(int i) {
        RecyclerView rv = main.findViewById(R.id.rv_recycler_view);
        // Creates a holder of view type 0 and binds position i, so rows can be read without the
        // RecyclerView laying them out.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h;
    }

    private List<String> rows() {
        List<String> all = shown();
        // Drops the title at index 0, leaving only the row labels.
        return all.subList(1, all.size());
    }

    /** The title, then the labels of the rows the current list shows. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        out.add(main.getSupportActionBar().getTitle().toString());
        RecyclerView rv = main.findViewById(R.id.rv_recycler_view);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(i).itemView.findViewById(R.id.row_label)).getText().toString());
        }
        return out;
    }

    private void menu(int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void nav(int id) {
        main.findViewById(R.id.bottom_navigation).findViewById(id).performClick();
        idle();
    }

    private boolean notified() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // True when any broadcast with this action was sent; tests clear the recorded
            // broadcasts first, so only the action under test counts.
            if ("com.ospolice.packagedisablerpro.notify".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void beginOpensMainWithAllPackagesAndRowOpensDetail() {
        // With the exit extra, BeginActivity finishes at once and starts neither an activity nor a
        // service.
        BeginActivity exit = Robolectric.buildActivity(BeginActivity.class,
                new Intent(app, BeginActivity.class).putExtra("Exit me", true)).setup().get();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertNull(shadowOf(exit).getNextStartedService());

        BeginActivity begin = start();
        assertTrue(begin.isFinishing());
        assertEquals(LoginService.class.getName(),
                shadowOf(begin).getNextStartedService().getComponent().getClassName());
        // Default list: the title, then every sample package by label in ascending order. Row 0's
        // package name, icon and click-through extras are checked next.
        assertEquals(asList("All packages", "Facebook", "Maps", "Notes", "System UI"), shown());
        RecyclerView.ViewHolder h = row(0);
        assertEquals(BLOAT, ((TextView) h.itemView.findViewById(R.id.row_package)).getText());
        assertNotNull(((ImageView) h.itemView.findViewById(R.id.row_icon)).getDrawable());
        h.itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageDetailDialogActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BLOAT, detail.getStringExtra("packagename"));
        assertEquals("Facebook", detail.getStringExtra("name"));
    }

    @Test
    public void drawerSections() {
        start();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The first five drawer entries switch lists. Entries 5 to 11 each open something else and
        // leave the last list shown, the outside-store list, on screen.
        String[][] lists = {{"All packages", "Facebook", "Maps", "Notes", "System UI"},
                {"Installed packages", "Maps", "Notes"}, {"System packages", "Facebook", "System UI"},
                {"Bloatware", "Facebook"}, {"Installed outside Play", "Notes"}};
        String[] started = {HwSettingsActivity.class.getName(), "http://www.app-homepage.example/blog/",
                "http://www.app-homepage.example/faq/", "http://www.app-homepage.example/",
                Intent.ACTION_CHOOSER, SystemInfoDialogActivity.class.getName(), SettingsActivity.class.getName()};
        for (int i = 0; i < 12; i++) {
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            idle();
            if (i < 5) {
                assertEquals(asList(lists[i]), shown());
                continue;
            }
            Intent in = shadowOf(main).getNextStartedActivity();
            // Identifies the started intent by component class, else by data URI, else by action,
            // so explicit activities, web pages and the share chooser all fit in one array.
            assertEquals(started[i - 5], in.getComponent() != null ? in.getComponent().getClassName()
                    : in.getData() != null ? in.getData().toString() : in.getAction());
            assertEquals(asList(lists[4]), shown());
        }
    }

    @Test
    public void optionsMenuListsAndRefresh() throws Exception {
        start();
        // Installed after start(), so these packages appear only once the refresh below reloads
        // the database.
        install(spm, "com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, "dd44", BOOT);
        PackageInfo lib = install(spm, "com.example.lib", "Lib", 0, "dd55",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.BODY_SENSORS");
        for (String p : new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.BODY_SENSORS"}) {
            // Declares three permissions dangerous; the sensors permission also gets the instant
            // flag.
            PermissionInfo dangerous = new PermissionInfo();
            dangerous.name = p;
            dangerous.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            if (p.endsWith("SENSORS")) dangerous.protectionLevel |= PermissionInfo.PROTECTION_FLAG_INSTANT;
            spm.addPermissionInfo(dangerous);
        }
        // An empty .so file in a temporary directory, set as the native library directory, is what
        // puts the Lib package in the native-libraries list. The package is installed again so the
        // package manager sees the change.
        File dir = Files.createTempDirectory("lib").toFile();
        assertTrue(new File(dir, "libx.so").createNewFile());
        lib.applicationInfo.nativeLibraryDir = dir.getPath();
        spm.installPackage(lib);
        shadowOf(app).clearBroadcastIntents();
        // Dialog count before the refresh. The refresh must show exactly one dialog, dismiss it
        // once loading ends, and send the notify broadcast.
        int shownDialogs = ShadowDialog.getShownDialogs().size();
        menu(R.id.allpackages_refresh);
        loaded();
        assertEquals(shownDialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(notified());
        assertEquals(asList("All packages", "Clock", "Facebook", "Lib", "Maps", "Notes", "System UI"), shown());
        // Each toolbar entry selects a filtered list; entry i pairs with lists[i], which holds the
        // expected title and rows.
        int[] ids = {R.id.menu_show_startonboot, R.id.menu_show_startonboot_installed,
                R.id.menu_show_showdangerous, R.id.showsuspicious, R.id.menu_show_largheap,
                R.id.menu_show_apps_native_libs};
        String[][] lists = {{"Start on boot (all)", "Clock", "Notes"}, {"Start on boot (installed)", "Notes"},
                {"Dangerous permissions", "Lib", "Notes"}, {"Suspicious permissions", "Notes"},
                {"Large heap", "Maps"}, {"Native libraries", "Lib"}};
        for (int i = 0; i < ids.length; i++) {
            menu(ids[i]);
            assertEquals(asList(lists[i]), shown());
        }
    }

    @Test
    public void searchNarrowsByNameOrLabelAndCollapseRestores() {
        start();
        Realm realm = Realm.getDefaultInstance();
        // Copies every stored record into a SyncRecord marked enabled, so the favourites list
        // holds all four packages and search can be checked there as well.
        for (PlainRecord r : realm.where(PlainRecord.class).findAll()) {
            SyncRecord s = new SyncRecord(r);
            s.setEnabled(true);
            realm.copyToRealmOrUpdate(s);
        }
        for (int nav : new int[]{R.id.action_allpackages, R.id.action_favorites}) {
            nav(nav);
            MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
            item.expandActionView();
            SearchView search = (SearchView) item.getActionView();
            // Each of the three queries narrows the list to a single row whichever list is shown,
            // and collapsing the search view brings back all four rows.
            search.setQuery("KATANA", false);
            assertEquals(asList("Facebook"), rows());
            search.setQuery("system u", false);
            assertEquals(asList("System UI"), rows());
            search.setQuery("example.m", false);
            assertEquals(asList("Maps"), rows());
            item.collapseActionView();
            assertEquals(4, rows().size());
        }
        // In a filtered list, search and collapse keep the filter. The single row survives a query
        // that matches it and is still the only row after collapsing.
        menu(R.id.menu_show_largheap);
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("e", false);
        assertEquals(asList("Maps"), rows());
        item.collapseActionView();
        assertEquals(asList("Maps"), rows());
    }

    /** The shown fragment's view is built again, as when it comes back from the back stack. */
    private void rebuildView() {
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.container_body);
        // Detaching and then attaching with commitNow destroys and recreates the fragment's view
        // synchronously, so the list must be rebuilt from stored state.
        fm.beginTransaction().detach(shown).commitNow();
        fm.beginTransaction().attach(shown).commitNow();
    }

    @Test
    public void bottomNavigationFavouritesDisabledAll() {
        start();
        Realm realm = Realm.getDefaultInstance();
        // Marking a record enabled makes it a favourite, while the whitelisted record must stay
        // out of favourites. Disabling the system package through the package manager is what puts
        // it in the disabled list.
        SyncRecord fav = new SyncRecord(realm.where(PlainRecord.class).equalTo("packageName", MAPS).findFirst());
        fav.setEnabled(true);
        realm.copyToRealmOrUpdate(fav);
        SyncRecord widget = new SyncRecord(realm.where(PlainRecord.class).equalTo("packageName", NOTES).findFirst());
        widget.setWhitelisted(true);
        realm.copyToRealmOrUpdate(widget);
        app.getPackageManager().setApplicationEnabledSetting(SYSTEM,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        nav(R.id.action_favorites);
        assertEquals(asList("Favourites", "Maps"), shown());
        rebuildView();
        assertEquals(asList("Favourites", "Maps"), shown());
        nav(R.id.action_disabled);
        assertEquals(asList("Disabled packages", "System UI"), shown());
        rebuildView();
        assertEquals(asList("Disabled packages", "System UI"), shown());
        nav(R.id.action_allpackages);
        assertEquals(asList("All packages", "Facebook", "Maps", "Notes", "System UI"), shown());
    }

    @Test
    public void backAtRootReloadsSilentlyAndGoesHome() {
        start();
        install(spm, "com.example.zip", "Archive", 0, "ff66");
        shadowOf(app).clearBroadcastIntents();
        shadowOf(main).clearNextStartedActivities();
        int shownDialogs = ShadowDialog.getShownDialogs().size();
        // At the root list, back must be consumed and reload the database with no dialog and no
        // notify broadcast. It must also send the home intent while the activity stays open, after
        // which the newly installed package shows up.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        loaded();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The flags must equal exactly FLAG_ACTIVITY_NEW_TASK, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertFalse(main.isFinishing());
        assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(notified());
        assertEquals(asList("All packages", "Archive", "Facebook", "Maps", "Notes", "System UI"), shown());
    }

    @Test
    public void settingsHideSystemPackagesAndSort() {
        install(spm, "com.example.zip", "Archive", 0, "ff66");
        start();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView prefs = settings.getListView();
        // Clicks the first three preferences; for the two that open a choice dialog, the option at
        // position 1 is picked. The refresh afterwards must drop the system packages and order the
        // rest as asserted.
        for (int pos = 0; pos < 3; pos++) {
            prefs.performItemClick(prefs.getAdapter().getView(pos, null, prefs), pos, pos);
            idle();
            if (pos > 0) {
                ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
                choices.performItemClick(null, 1, 1);
                idle();
            }
        }
        menu(R.id.allpackages_refresh);
        loaded();
        assertEquals(asList("All packages", "Archive", "Notes", "Maps"), shown());
    }

    @Test
    public void sortFieldAndOrderMappingWithDefaults() throws Exception {
        String[] pkgs = {BLOAT, MAPS, NOTES, SYSTEM};
        // Install times and version codes for each package give every sort key a distinct order.
        // For example, field 0 with order 0 gives install times 1, 2, 3, 4 ascending, and field 3
        // with order 0 gives version codes 1, 2, 3, 4 ascending.
        int[] dates = {3, 2, 4, 1};
        int[] codes = {4, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PackageInfo p = app.getPackageManager().getPackageInfo(pkgs[i], 0);
            p.firstInstallTime = dates[i];
            p.versionCode = codes[i];
            spm.installPackage(p);
        }
        start();
        // Each case holds sort_items, then sort_order, then the four expected labels; the null
        // case checks the defaults, which keep label order.
        String[][] cases = {{null, null, "Facebook", "Maps", "Notes", "System UI"},
                {"0", "0", "System UI", "Maps", "Facebook", "Notes"},
                {"1", "1", "Facebook", "System UI", "Notes", "Maps"},
                {"2", "1", "System UI", "Notes", "Maps", "Facebook"},
                {"3", "0", "Maps", "System UI", "Notes", "Facebook"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the preferences are stored before nav rebuilds the
            // list.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("sort_items", c[0]).putString("sort_order", c[1]).commit();
            nav(R.id.action_allpackages);
            assertEquals(asList(c).subList(2, 6), rows());
        }
    }

    @Test
    public void storedRecordsKeepSourceAndBloatwareFlagButNoWhitelisted() {
        installEngine(app);
        // An updated system app and a package from another installer are added to the samples
        // before loading.
        install(spm, "com.example.updated", "Updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "ab12");
        install(spm, "com.example.other", "Other", 0, "ab13");
        spm.setInstallSourceInfo("com.example.other", "com.other.store", "com.other.store");
        start();
        Map<String, Integer> types = new HashMap<>();
        for (PlainRecord r : Realm.getDefaultInstance().where(PlainRecord.class).findAll()) {
            types.put(r.getPackageName(), r.getAppType());
        }
        Map<String, Integer> expected = new HashMap<>();
        // Stored appType values: 1 for the system, bloatware and updated-system packages, 2 for
        // the Maps sample, and 3 for the Notes sample and for the package from another store.
        expected.put(NOTES, 3);
        expected.put(MAPS, 2);
        expected.put(SYSTEM, 1);
        expected.put(BLOAT, 1);
        expected.put("com.example.updated", 1);
        expected.put("com.example.other", 3);
        assertEquals(expected, types);
        // appCategory 100 must be stored for the bloatware sample only.
        List<PlainRecord> bloat = Realm.getDefaultInstance().where(PlainRecord.class)
                .equalTo("appCategory", 100).findAll();
        assertEquals(1, bloat.size());
        assertEquals(BLOAT, bloat.get(0).getPackageName());
    }

    @Test
    public void certificateMatchListsAppsWithTheSameSignature() {
        start();
        // The broadcast carries the signatures of the Notes sample. The list then shows every
        // package signed with the same key, under its own title.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("show_certificate_match")
                .putExtra("package_certificate", PackageUtils.getSignatures(NOTES, main)));
        idle();
        assertEquals(asList("Apps signed with the same key", "Facebook", "Notes"), shown());
    }
}
