/*
 * Robolectric tests for the package detail dialog, the system info dialog and two formatting
 * helpers. setUp installs sample packages and a fully described package FULL, which has files of
 * known sizes, four kinds of components, a launcher activity and permissions at several protection
 * levels. Each test opens PackageDetailDialogActivity either by clicking a row in MainActivity's
 * list or directly with "packagename" and "name" extras. Assertions read TextViews, visibility,
 * checkbox state, started intents and shadow state such as cleared packages, and settle() runs
 * between an action and the checks that depend on it.
 */
package com.briterex.batteryaddon;

import static com.briterex.batteryaddon.TestDevice.*;
import static android.content.pm.PermissionInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.detailview.*;
import com.briterex.batteryaddon.license.LoginServiceBloatware;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.briterex.batteryaddon.utils.ErrorDialog;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * FULL names the package built in setUp; P is the platform permission prefix, so P + "CAMERA"
     * is android.permission.CAMERA.
     */
    static final String FULL = "com.example.full", P = "android.permission.";
    Application app;
    /**
     * Shadow of the application's PackageManager, used to install packages, register permission
     * infos and read which packages had their data cleared.
     */
    ShadowPackageManager pm;
    /**
     * Private app folder holding the APK, data and library files whose byte sizes the size
     * assertions depend on.
     */
    File dir;
    /**
     * Controller of the MainActivity built by main(). tearDown takes it through pause, stop and
     * destroy so no activity stays live between tests, and it stays null in tests that never call
     * main().
     */
    ActivityController<MainActivity> mc;

    @After
    public void tearDown() {
        if (mc != null) mc.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
        installSamples(app);
        installEngine(app);
        dir = app.getDir("t", 0);
        PackageInfo p = install(pm, FULL, "Full", 0, "dd44",
                P + "CAMERA", P + "INTERNET", "com.example.SIG",
                P + "SYSTEM_ALERT_WINDOW", "com.example.SOS", "com.example.ODD", "com.example.NONE");
        // Points each sample package's native library folder at a folder that is never created, so
        // their detail screens find no library files on disk.
        for (String s : new String[]{NOTES, MAPS, SYSTEM, BLOAT}) {
            pm.getInternalMutablePackageInfo(s).applicationInfo.nativeLibraryDir = dir + "/none";
        }
        ApplicationInfo a = p.applicationInfo;
        p.versionName = "2.5";
        p.versionCode = 7;
        // Rendered on the detail screen as the updated-on date, in yyyy/MM/dd form inside
        // parentheses.
        p.lastUpdateTime = 1_610_020_000_000L;
        a.targetSdkVersion = 33;
        // 1536 bytes, so the APK size is expected as 1.5 KB; the same path is expected verbatim as
        // the package path.
        a.sourceDir = a.publicSourceDir = write("base.apk", 1536).getPath();
        a.dataDir = new File(dir, "data").getPath();
        // A single 2048-byte file under dataDir, so the data size reads 2 KB.
        write("data/f", 2048);
        a.nativeLibraryDir = new File(dir, "lib").getPath();
        // 1024 bytes, expected in the shared libraries text as "libx.so : 1 kB", a different unit
        // spelling from the KB sizes above.
        write("lib/libx.so", 1024);
        // .Inner is not exported, and together with .Main added below it forms the two-line
        // activity list the first test expects.
        p.activities = new ActivityInfo[]{comp(new ActivityInfo(), ".Inner", false)};
        p.services = new ServiceInfo[]{comp(new ServiceInfo(), ".Sync", false)};
        p.receivers = new ActivityInfo[]{comp(new ActivityInfo(), ".Boot", true)};
        ProviderInfo pr = comp(new ProviderInfo(), ".Files", true);
        pr.authority = FULL + ".files";
        p.providers = new ProviderInfo[]{pr};
        pm.installPackage(p);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(FULL, FULL + ".Main");
        // The exported FULL.Main with a MAIN/LAUNCHER filter is what the run button starts, and it
        // is the reason run is enabled for FULL.
        pm.addActivityIfNotPresent(main).exported = true;
        pm.addIntentFilterForActivity(main, f);
        // Protection levels for the requested permissions. com.example.NONE is requested but gets
        // no PermissionInfo, so it gets no colour span in permissionProtectionColours.
        perm(P + "CAMERA", PROTECTION_DANGEROUS);
        perm(P + "INTERNET", PROTECTION_NORMAL);
        perm("com.example.SIG", PROTECTION_SIGNATURE);
        perm(P + "SYSTEM_ALERT_WINDOW", PROTECTION_SIGNATURE | PROTECTION_FLAG_APPOP);
        perm("com.example.SOS", PROTECTION_SIGNATURE_OR_SYSTEM);
        // Level 4 matches none of the named constants used above and is expected to be coloured
        // white (ffffffff).
        perm("com.example.ODD", 4);
    }

    /**
     * Writes a zero-filled file of exactly size bytes under dir, creating parent folders first,
     * and returns it.
     */
    File write(String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[size]);
        }
        return f;
    }

    <T extends ComponentInfo> T comp(T c, String name, boolean exported) {
        // Sets the package, fully qualified name and exported flag that every component type
        // shares, then returns the same object so it can be used inline in array initialisers.
        c.packageName = FULL;
        c.name = FULL + name;
        c.exported = exported;
        return c;
    }

    /**
     * Registers a PermissionInfo at the given protection level, so the detail screen can look it
     * up and colour it.
     */
    void perm(String name, int level) {
        PermissionInfo i = new PermissionInfo();
        i.name = name;
        i.protectionLevel = level;
        pm.addPermissionInfo(i);
    }

    /**
     * Reads a TextView's text from either an Activity or a View such as a list row, because both
     * have findViewById but share no type that declares it.
     */
    static String textOf(Object a, int id) {
        return ((TextView) (a instanceof View ? ((View) a).findViewById(id) : ((Activity) a).findViewById(id))).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * Starts BeginActivity and builds MainActivity from the intent it starts, so the list is
     * reached the same way as at launch; the controller is kept for tearDown.
     */
    MainActivity main() {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        mc = Robolectric.buildActivity(MainActivity.class, shadowOf(begin).getNextStartedActivity()).setup();
        settle();
        return mc.get();
    }

    /**
     * Package names of the rows the RecyclerView currently has as children, joined by spaces. Only
     * attached children are read.
     */
    static String rows(Activity m) {
        RecyclerView list = m.findViewById(R.id.rv_recycler_view);
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            s += textOf(list.getChildAt(i), R.id.row_package) + " ";
        }
        return s.trim();
    }

    /**
     * Clicks the row whose package text equals pkg, then builds the detail dialog from the intent
     * that click started, so the row's extras are exercised too.
     */
    PackageDetailDialogActivity open(MainActivity m, String pkg) {
        RecyclerView list = m.findViewById(R.id.rv_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pkg.equals(textOf(list.getChildAt(i), R.id.row_package))) list.getChildAt(i).performClick();
        }
        return Robolectric.buildActivity(PackageDetailDialogActivity.class,
                shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the dialog directly with the two extras it reads, without going through the main list.
     */
    PackageDetailDialogActivity open(String pkg, String name) {
        return Robolectric.buildActivity(PackageDetailDialogActivity.class,
                new Intent(app, PackageDetailDialogActivity.class).putExtra("packagename", pkg)
                        .putExtra("name", name)).setup().get();
    }

    @Test
    public void detailShowsPackageAndSections() {
        MainActivity m = main();
        Activity d = open(m, FULL);
        assertEquals("Full", textOf(d, R.id.title));
        // 1536 / 1024 = 1.5 KB for the APK; the data folder's single 2048-byte file gives 2 KB.
        assertEquals("1.5 KB", textOf(d, R.id.apk_size));
        assertEquals("2 KB", textOf(d, R.id.text_datasize));
        assertEquals(" (2020/09/13) ", textOf(d, R.id.app_details_installedon));
        assertEquals(" (2021/01/07) ", textOf(d, R.id.app_details_updatedon));
        assertEquals("2.5\n", textOf(d, R.id.app_details_version_name));
        assertEquals("7", textOf(d, R.id.app_details_version_code));
        assertEquals("33", textOf(d, R.id.app_details_targetsdk));
        // FULL was installed with flags 0 and no installer package, so it falls into the
        // outside-play-store case.
        assertEquals("Outside play store", textOf(d, R.id.app_details_playstore_app));
        assertEquals(FULL, textOf(d, R.id.app_details_package));
        assertEquals(new File(dir, "base.apk").getPath(), textOf(d, R.id.app_details_package_path));
        assertTrue(textOf(d, R.id.permission_list).contains(P + "CAMERA"));
        // Each activity name is followed by a space and a newline, and .Inner from the PackageInfo
        // comes before the launcher activity .Main.
        assertEquals(FULL + ".Inner \n" + FULL + ".Main \n", textOf(d, R.id.activity_list));
        assertTrue(textOf(d, R.id.serverce_list).contains(FULL + ".Sync"));
        assertTrue(textOf(d, R.id.recever_list).contains(FULL + ".Boot"));
        assertTrue(textOf(d, R.id.shared_libraries_list).endsWith("libx.so : 1 kB\n"));
        // The provider line shows its authority followed by a | separator.
        assertTrue(textOf(d, R.id.shared_content_provider_list).contains("AUTHORITY: " + FULL + ".files|"));
        assertNotEquals(d.getString(R.string.detail_no_certificate), textOf(d, R.id.application_certificate));
        // Clicking the permission list starts PermissionDetailsActivity, the protection level
        // legend, which is then built to check that it starts.
        d.findViewById(R.id.permission_list).performClick();
        Intent legend = shadowOf(d).getNextStartedActivity();
        assertEquals(PermissionDetailsActivity.class.getName(), legend.getComponent().getClassName());
        Robolectric.buildActivity(PermissionDetailsActivity.class, legend).setup();

        // With the show-activities preference off, the activity list and its heading are hidden
        // while the other sections still show.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_show_activities), false).commit();
        d = open(FULL, "Full");
        assertFalse(shown(d, R.id.activity_list) || shown(d, R.id.heading_activitys));
        assertTrue(shown(d, R.id.serverce_list) && shown(d, R.id.heading_provider));
        // For NOTES the services section and its heading are expected hidden while permissions
        // show, so sections are hidden per package and not only by preference.
        d = open(NOTES, "Notes");
        assertFalse(shown(d, R.id.serverce_list) || shown(d, R.id.heading_services));
        assertTrue(shown(d, R.id.permission_list));

        // An unknown package, an empty package name, a null name extra or no intent at all each
        // make the dialog finish right after setup.
        assertTrue(open("com.example.gone", "Gone").isFinishing());
        assertTrue(open("", "Notes").isFinishing());
        assertTrue(open(NOTES, null).isFinishing());
        assertTrue(Robolectric.buildActivity(PackageDetailDialogActivity.class).setup().get().isFinishing());
    }

    @Test
    public void detailActionsStartTheirTargets() {
        Activity d = open(FULL, "Full");
        assertTrue(d.findViewById(R.id.app_details_button_run).isEnabled());
        // The disable button opens the system app-details settings page for the package instead of
        // disabling it directly.
        d.findViewById(R.id.app_details_button_disable).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + FULL, i.getDataString());
        d.findViewById(R.id.app_details_button_googleit).performClick();
        i = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
        // The query is built as "What is " + label + " " + package + " Android".
        assertEquals("What is Full " + FULL + " Android", i.getStringExtra("query"));
        d.findViewById(R.id.app_details_button_run).performClick();
        assertEquals(new ComponentName(FULL, FULL + ".Main"), shadowOf(d).getNextStartedActivity().getComponent());
        // Share wraps its text intent in a chooser, so the text is read from EXTRA_INTENT.
        d.findViewById(R.id.app_details_button_share_details).performClick();
        i = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).startsWith("Package: " + FULL + "\n"));
        // Clearing data goes through the package manager; after settle the data size reads "0"
        // instead of a formatted size.
        d.findViewById(R.id.app_details_button_clear_data).performClick();
        settle();
        assertTrue(((ShadowApplicationPackageManager) pm).getClearedApplicationUserDataPackages().contains(FULL));
        assertEquals("0", textOf(d, R.id.text_datasize));
        // Uninstall goes through the PackageInstaller, which records a status receiver for FULL,
        // and the dialog closes.
        d.findViewById(R.id.app_details_button_uninstall).performClick();
        settle();
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(FULL));
        assertTrue(d.isFinishing());
        assertFalse(open(NOTES, "Notes").findViewById(R.id.app_details_button_run).isEnabled());
        // No record is stored for a package before the database is built; the box still shows it.
        app.getPackageManager().setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertTrue(checked(open(NOTES, "Notes"), R.id.package_checkbox_disable));
    }

    @Test
    public void reportAsBloatwareStoresReportAndStartsUpload() throws Exception {
        // Each case is the package, the typed reason, the expected stored type and the expected
        // stored reason; an empty reason is stored as "None".
        String[][] cases = {{NOTES, "", "Yes Bloatware", "None"},
                {BLOAT, "ships preloaded", "Not Bloatware", "ships preloaded"}};
        for (String[] c : cases) {
            Activity d = open(c[0], "X");
            d.findViewById(R.id.app_details_button_reportas).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editText_reason_bloatware)).setText(c[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            // Each report is kept as JSON in preferences under KEY_JSON_BLOATWARE, and
            // LoginServiceBloatware is started for each one.
            JSONObject json = new JSONObject(AppController.getStringPref(app, "KEY_JSON_BLOATWARE"));
            assertEquals(c[0], json.getString("bloatpackagename"));
            assertEquals(c[2], json.getString("bloattype"));
            assertEquals(c[3], json.getString("bloatreason"));
            assertEquals(LoginServiceBloatware.class.getName(),
                    shadowOf(d).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void signatureButtonListsAppsWithSameKey() {
        MainActivity m = main();
        Activity d = open(m, NOTES);
        // The first click shows a prompt. Ticking skip and pressing don't-ask stores
        // notshow_signature, closes the detail, and makes the main list show the packages sharing
        // NOTES's signing key under its own title.
        d.findViewById(R.id.app_details_signature).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.checkbox_skip)).setChecked(true);
        ask.findViewById(R.id.button_dontask).performClick();
        settle();
        assertTrue(d.isFinishing());
        assertTrue(AppController.getBooleanPref(app, "notshow_signature"));
        assertEquals(m.getString(R.string.title_all_match_certificate), m.getSupportActionBar().getTitle());
        assertEquals(BLOAT + " " + NOTES, rows(m));
        // With notshow_signature set, the second click opens no new dialog (the latest is still
        // the first one) and goes straight to the list, which here holds only MAPS.
        d = open(MAPS, "Maps");
        d.findViewById(R.id.app_details_signature).performClick();
        settle();
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertTrue(d.isFinishing());
        assertEquals(MAPS, rows(m));
    }

    /**
     * Marks the box pressed before clicking, as a real touch does.
     */
    void press(Activity d, int id) {
        View box = d.findViewById(id);
        box.setPressed(true);
        box.performClick();
    }

    @Test
    public void favouriteAndWidgetBoxesAreSaved() {
        MainActivity m = main();
        // NOTES is made a favourite and MAPS a widget from the main list; the favourites tab then
        // shows only NOTES.
        press(open(m, NOTES), R.id.package_checkbox_favorite);
        press(open(m, MAPS), R.id.package_checkbox_widget);
        BottomNavigationView nav = m.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_favorites);
        settle();
        assertEquals(NOTES, rows(m));
        // Opening MAPS directly shows its stored widget flag and no favourite flag, so the two
        // flags are kept apart.
        Activity d = open(MAPS, "Maps");
        assertTrue(checked(d, R.id.package_checkbox_widget) && !checked(d, R.id.package_checkbox_favorite));
        d = open(m, NOTES);
        assertTrue(checked(d, R.id.package_checkbox_favorite));
        // Unticking NOTES, then ticking and unticking SYSTEM, leaves no favourites; switching tabs
        // away and back reloads the list, which is then empty.
        press(d, R.id.package_checkbox_favorite);
        d = open(SYSTEM, "System UI");
        press(d, R.id.package_checkbox_favorite);
        press(d, R.id.package_checkbox_favorite);
        nav.setSelectedItemId(R.id.action_allpackages);
        nav.setSelectedItemId(R.id.action_favorites);
        settle();
        assertEquals("", rows(m));
    }

    /**
     * Builds an ACTION_BATTERY_CHANGED intent with level 45 of scale 100 and voltage temp * 13,
     * and omits technology when tech is null.
     */
    static Intent battery(boolean present, int health, int plugged, int status, String tech, int temp) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", present)
                .putExtra("health", health).putExtra("level", 45).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("status", status).putExtra("temperature", temp)
                .putExtra("voltage", temp * 13);
        return tech == null ? i : i.putExtra("technology", tech);
    }

    @Test
    public void systemInfoFillsFieldsAndSeparatorsToggle() {
        // Sent as sticky, so the activity receives it as soon as it registers for battery changes.
        app.sendStickyBroadcast(battery(true, 2, 2, 2, "Li-ion", 312));
        // A single accelerometer named Accel is added, so the sensor list is exactly "Accel\n".
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(s).setName("Accel");
        shadowOf((SensorManager) app.getSystemService("sensor")).addSensor(s);
        SystemInfoDialogActivity a = Robolectric.buildActivity(SystemInfoDialogActivity.class).setup().get();
        settle();
        assertFalse(textOf(a, R.id.app_sys_info_device_name).isEmpty());
        assertEquals(Build.MODEL, textOf(a, R.id.app_sys_info_model));
        assertEquals(Build.VERSION.RELEASE + " (API 35)", textOf(a, R.id.app_sys_info_android_version));
        assertEquals(System.getProperty("os.version"), textOf(a, R.id.app_sys_info_kernel_version));
        assertTrue(textOf(a, R.id.app_sys_info_rooted).matches("Yes|No"));
        assertTrue(textOf(a, R.id.app_sys_info_network_info).startsWith("Connection : "));
        assertTrue(textOf(a, R.id.app_sys_info_display_info).startsWith("Resolution : "));
        assertEquals("Accel\n", textOf(a, R.id.app_sys_info_sensor_List));
        assertTrue(textOf(a, R.id.app_sys_info_other_List).matches("Internal Storage : .+\nExternal Storage : .+\n"));
        assertTrue(textOf(a, R.id.app_sys_info_battery_List).startsWith("Health : Good\n"));
        // Pairs of a section header and its content view, with the header at each even index.
        int[] ids = {R.id.app_sys_info_seprator_cpu_info, R.id.app_sys_info_hw_info,
                R.id.app_sys_info_seprator_network_info, R.id.app_sys_info_network_info,
                R.id.app_sys_info_seprator_sensor_info, R.id.app_sys_info_sensor_List,
                R.id.app_sys_info_seprator_other_list, R.id.app_sys_info_other_List,
                R.id.app_sys_info_seprator_battery_list, R.id.app_sys_info_battery_List};
        for (int k = 0; k < ids.length; k += 2) {
            // An expanded header starts with the three-character " - " marker, and substring(3)
            // keeps only the label.
            String label = textOf(a, ids[k]).substring(3), full = textOf(a, ids[k + 1]);
            // Collapsing replaces the content with four spaces and switches the marker to " + ";
            // the second click restores the saved text and " - ".
            a.findViewById(ids[k]).performClick();
            assertEquals("    ", textOf(a, ids[k + 1]));
            assertEquals(" + " + label, textOf(a, ids[k]));
            a.findViewById(ids[k]).performClick();
            assertEquals(full, textOf(a, ids[k + 1]));
            assertEquals(" - " + label, textOf(a, ids[k]));
        }
    }

    @Test
    public void batteryText() {
        app.sendStickyBroadcast(battery(true, 2, 2, 2, "Li-ion", 312));
        ShadowBatteryManager b = shadowOf((BatteryManager) app.getSystemService("batterymanager"));
        // A charge counter of 2,000,000 µAh at 50 % capacity gives 4000 mAh full. Temperature 312
        // tenths gives 31.2°C and voltage 312 * 13 = 4056 mV, while health, plugged and status 2
        // are BatteryManager's GOOD, USB and CHARGING.
        b.setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_000_000);
        b.setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        SystemInfoDialogActivity a = Robolectric.buildActivity(SystemInfoDialogActivity.class).setup().get();
        settle();
        assertEquals("Health : Good\nBattery Pct : 45 %\nPlugged : USB\nBattery Charging Status : Charging\n"
                + "Technology : Li-ion\nTemperature : 31.2\u00b0C\nVoltage : 4056 mV\nCapacity : 4000 mAh", textOf(a, R.id.app_sys_info_battery_List));
        // These ordinary broadcasts reach the registered receiver. The first replaces the text,
        // and the second, with present false, is expected to leave it unchanged.
        app.sendBroadcast(battery(true, 1, 0, 4, null, 0));
        app.sendBroadcast(battery(false, 3, 1, 5, "x", 1));
        settle();
        String shown = "Health : Unknown\nBattery Pct : 45 %\nPlugged : None\nBattery Charging Status : Discharging\n"
                + "Technology : null\n\n\nCapacity : 4000 mAh";
        assertEquals(shown, textOf(a, R.id.app_sys_info_battery_List));
        // Collapsing and expanding again restores the latest battery text, not the text shown at
        // setup.
        a.findViewById(R.id.app_sys_info_seprator_battery_list).performClick();
        a.findViewById(R.id.app_sys_info_seprator_battery_list).performClick();
        assertEquals(shown, textOf(a, R.id.app_sys_info_battery_List));
    }

    @Test
    public void installSourceText() {
        // This package has FLAG_UPDATED_SYSTEM_APP and the Play Store installer; the preloaded
        // check wins, so it shows Preloaded App.
        install(pm, "com.example.upd", "Upd", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "ff66");
        app.getPackageManager().setInstallerPackageName("com.example.upd", "com.android.vending");
        String[][] cases = {{NOTES, "Outside play store"}, {MAPS, "Play store App"},
                {SYSTEM, "Preloaded App"}, {"com.example.upd", "Preloaded App"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], textOf(open(c[0], "X"), R.id.app_details_playstore_app));
        }
    }

    @Test
    public void permissionProtectionColours() {
        // The same permission requested by a system-flagged package is coloured like a plain
        // signature permission, instead of getting the appop colour FULL gets.
        install(pm, "com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM,
                "ff66", P + "SYSTEM_ALERT_WINDOW");
        assertEquals(P + "CAMERA=ffe57373 " + P + "INTERNET=ff009688 "
                + "com.example.SIG=ff0091ea " + P + "SYSTEM_ALERT_WINDOW=ffd50000 com.example.SOS=ff7b1fa2 "
                + "com.example.ODD=ffffffff", colours(FULL));
        assertEquals(P + "SYSTEM_ALERT_WINDOW=ff0091ea", colours("com.example.sys"));
    }

    /**
     * Opens the detail for pkg and returns each coloured span of the permission list as name=ARGB
     * hex, in span order.
     */
    String colours(String pkg) {
        Spanned text = (Spanned) ((TextView) open(pkg, "X").findViewById(R.id.permission_list)).getText();
        String s = "";
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            s += text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim()
                    + "=" + Integer.toHexString(span.getForegroundColor()) + " ";
        }
        return s.trim();
    }

    @Test
    public void formatFileSizeAndMd5() {
        // 0 and 1023 stay in bytes, with a thousands separator; 1024 gives 1 KB, and 3L << 19 is
        // 1,572,864 bytes, which gives 1.5 MB.
        assertEquals("0 B", ErrorDialog.formatFileSize(0));
        assertEquals("1,023 B", ErrorDialog.formatFileSize(1023));
        assertEquals("1 KB", ErrorDialog.formatFileSize(1024));
        assertEquals("1.5 MB", ErrorDialog.formatFileSize(3L << 19));
        // The standard MD5 digests of the empty string and of "a", as lowercase hex.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ErrorDialog.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ErrorDialog.md5("a"));
    }
}
