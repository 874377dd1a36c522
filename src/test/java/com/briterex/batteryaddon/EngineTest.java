/*
 * Robolectric tests for the flows that change package and hardware state through PolicyProvider
 * and its engine. They cover bulk disable and enable from MainActivity's menu, export and import
 * of the disabled list as XML, the detail dialog's disable box and the hardware settings boxes.
 * startMain installs the sample packages, the engine and a OneDrive package, disables any packages
 * it is given, then launches MainActivity the way BeginActivity does. Results are read back from
 * the package manager, the engine's shared preferences, broadcast intents and preferences written
 * by CommandResultReceiver, and next() takes the intents the app starts, in order.
 */
package com.briterex.batteryaddon;

import static com.briterex.batteryaddon.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.detailview.HwSettingsActivity;
import com.briterex.batteryaddon.detailview.PackageDetailDialogActivity;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.fileexplorer.ExportResultDialogActivity;
import com.briterex.batteryaddon.fileexplorer.FileexplorerActivity;
import com.briterex.batteryaddon.receivers.CommandResultReceiver;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.pdp.engine.EngineReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * A field initialiser, so each test instance reads the application Robolectric sets up for
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    /**
     * Disables the given packages before MainActivity is built, so its first load already sees
     * them as disabled.
     */
    private MainActivity startMain(String... disabled) {
        installSamples(app);
        installEngine(app);
        install(shadowOf(pm), "com.microsoft.skydrive", "OneDrive", 1, "dd44");
        for (String p : disabled) {
            pm.setApplicationEnabledSetting(p, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        }
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(begin).getNextStartedActivity()).setup().get();
        settle();
        return main;
    }

    /**
     * True for every setting other than disabled-by-user, including the default state.
     */
    private boolean enabled(String p) {
        return pm.getApplicationEnabledSetting(p) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    /**
     * Finds a showing AlertDialog by its exact message, because several dialogs can be open at
     * once; fails the test when none matches.
     */
    private static AlertDialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(text)) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.row_package)).getText().toString());
        }
        return out;
    }

    /**
     * The next activity intent started anywhere in the app, in start order, or null when none is
     * queued.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Opens the file explorer from a menu item through the permission screen. Two permissions are
     * asked, the intent for the system prompt is skipped, and the grant is delivered with request
     * code 1. The next started activity must then be the explorer in the given mode.
     */
    private FileexplorerActivity openExplorer(MainActivity main, int item, String mode) {
        shadowOf(main).clickMenuItem(item);
        Activity asking = Robolectric.buildActivity(PermissionsActivity.class, next()).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        next(); // the system's permission dialog
        shadowOf(app).grantPermissions(asked);
        asking.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        Intent intent = next();
        assertEquals(FileexplorerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getStringExtra("importexport"));
        return Robolectric.buildActivity(FileexplorerActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disableAllBloatwareDisablesExactlyTheBloatwareAndListsIt() {
        MainActivity main = startMain();
        // The bloatware menu first asks for confirmation, and idle lets that dialog show before it
        // is searched for.
        shadowOf(main).clickMenuItem(R.id.bloatware);
        idle();
        dialogWith(main.getString(R.string.menu_bloat_disable_conformation))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The result message is the string resource followed by the count: 2 here, for BLOAT and
        // the OneDrive package.
        dialogWith(main.getString(R.string.all_app_total_apckages_disabled) + 2);
        assertFalse(enabled(BLOAT));
        assertFalse(enabled("com.microsoft.skydrive"));
        assertTrue(enabled(NOTES) && enabled(MAPS) && enabled(SYSTEM));
        // The disabled tab then lists exactly those two packages, in this order.
        main.findViewById(R.id.action_disabled).performClick();
        settle();
        assertEquals(Arrays.asList(BLOAT, "com.microsoft.skydrive"), rows(main));
    }

    @Test
    public void enableAllEnablesEveryDisabledPackage() {
        // Starts with BLOAT and NOTES disabled, so enable-all reports 2 and the disabled tab ends
        // up empty.
        MainActivity main = startMain(BLOAT, NOTES);
        shadowOf(main).clickMenuItem(R.id.enableall);
        settle();
        dialogWith(main.getString(R.string.all_app_total_packages_enabled) + 2);
        assertTrue(enabled(BLOAT) && enabled(NOTES));
        main.findViewById(R.id.action_disabled).performClick();
        settle();
        assertEquals(new ArrayList<String>(), rows(main));
    }

    @Test
    public void exportWritesTheDisabledPackagesAndOffersEmail() throws Exception {
        MainActivity main = startMain(NOTES);
        FileexplorerActivity explorer = openExplorer(main, R.id.export, "export");
        File file = new File(Environment.getExternalStorageDirectory(), "out.xml");
        ((EditText) explorer.findViewById(R.id.editText)).setText(file.getPath());
        explorer.findViewById(R.id.button_export_import).performClick();
        settle();
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the one disabled package, NOTES, is written as a string element; enabled packages
        // do not appear.
        assertTrue(xml, xml.contains("<string>" + NOTES + "</string>"));
        assertFalse(xml, xml.contains(MAPS) || xml.contains(BLOAT));
        Intent result = next();
        assertEquals(ExportResultDialogActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(ExportResultDialogActivity.class, result).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 1 is the number of packages written to the file.
        assertEquals("1 Packages exported to " + file.getPath(),
                ((TextView) dialog.findViewById(R.id.TextView_error_msg)).getText().toString());
        dialog.findViewById(R.id.button_email).performClick();
        // The email intent is wrapped in a chooser. The wrapped intent carries the file as a
        // content URI with read permission, and reading that URI back gives exactly the XML that
        // was written.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(xml, new String(readAll(app.getContentResolver().openInputStream(stream)), "UTF-8"));
    }

    @Test
    public void importDisablesEachListedPackageQuietlyAndRefreshesOnOk() throws Exception {
        MainActivity main = startMain();
        File file = new File(Environment.getExternalStorageDirectory(), "in.xml");
        // Lists three packages, one of which is not installed.
        try (FileWriter w = new FileWriter(file)) {
            w.write("<importExportSetting><disabledPackages><string>" + NOTES + "</string><string>"
                    + MAPS + "</string><string>com.example.gone</string></disabledPackages></importExportSetting>");
        }
        FileexplorerActivity explorer = openExplorer(main, R.id.importxml, "import");
        EditText path = explorer.findViewById(R.id.editText);
        // An empty path is rejected: the explorer stays open and starts nothing.
        path.setText("");
        explorer.findViewById(R.id.button_export_import).performClick();
        settle();
        assertFalse(explorer.isFinishing());
        assertNull(next());
        path.setText(file.getPath());
        explorer.findViewById(R.id.button_export_import).performClick();
        settle();
        // The two installed packages are disabled, BLOAT is untouched, and no toast appears for
        // any listed package, including the one that is not installed.
        assertFalse(enabled(NOTES) || enabled(MAPS));
        assertTrue(enabled(BLOAT));
        assertEquals(0, ShadowToast.shownToastCount());
        // The result screen is started only after a delay, so nothing is queued until the clock is
        // advanced by one second.
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent result = next();
        assertEquals("import", result.getStringExtra("exportimporttype"));
        // totalPackages counts every listed name, giving 3 even though one package is not
        // installed.
        assertEquals("3", result.getStringExtra("totalPackages"));
        // One-element array so the anonymous receiver can count calls into a local.
        final int[] refreshed = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                refreshed[0]++;
            }
        }, new IntentFilter("refresh_database"));
        Robolectric.buildActivity(ExportResultDialogActivity.class, result).setup();
        // Pressing OK on the result dialog sends one local refresh_database broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_OK).performClick();
        idle();
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void fileBrowserFillsThePathField() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "lists");
        File chosen = new File(folder, "mine.xml");
        assertTrue(folder.mkdirs() && chosen.createNewFile());
        FileexplorerActivity explorer = Robolectric.buildActivity(FileexplorerActivity.class,
                new Intent(app, FileexplorerActivity.class).putExtra("importexport", "import")).setup().get();
        explorer.findViewById(R.id.buttonFileSelect).performClick();
        // The chooser lists folders with a trailing slash. Picking the folder shows a new dialog
        // with its files, and picking the file fills in its absolute path.
        pick("lists/");
        pick("mine.xml");
        assertEquals(chosen.getAbsolutePath(),
                ((EditText) explorer.findViewById(R.id.editText)).getText().toString());
    }

    private static void pick(String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
        assertTrue(items.toString(), items.contains(name));
        shadowOf(d).clickOnItem(items.indexOf(name));
        idle();
    }

    @Test
    public void detailDisableBoxDisablesAndEnablesThroughTheEngine() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rv_recycler_view);
        // Opens NOTES's detail by clicking its row, located by its index in rows().
        list.getChildAt(rows(main).indexOf(NOTES)).performClick();
        PackageDetailDialogActivity detail = Robolectric.buildActivity(
                PackageDetailDialogActivity.class, next()).setup().get();
        CheckBox box = detail.findViewById(R.id.package_checkbox_disable);
        assertFalse(box.isChecked());
        // The first click disables NOTES through the engine, and the second click enables it
        // again.
        box.setPressed(true);
        box.performClick();
        settle();
        assertFalse(enabled(NOTES));
        box.performClick();
        settle();
        assertTrue(enabled(NOTES));
    }

    /**
     * The twelve hardware boxes, in the order they are clicked and later compared.
     */
    private static final int[] HW = {R.id.checkboxEnableStatusbar, R.id.checkboxEnableDisableVolUp,
            R.id.checkboxEnableDisableVolDown, R.id.checkboxEnableBackButton, R.id.checkboxHomeButton,
            R.id.checkboxPowerButton, R.id.checkboxAppSwitch, R.id.checkboxFactoryReset,
            R.id.checkboxSVoice, R.id.checkboxOTA, R.id.checkboxEnableGearVR, R.id.checkbixbypackages};

    @Test
    public void everyHardwareBoxReachesTheEngineAndShowsItsNewState() {
        // Installs the Gear VR and two Bixby packages so their boxes are enabled and have packages
        // to disable.
        install(shadowOf(pm), "com.samsung.android.hmt.vrsvc", "Gear VR", 1, "ff66");
        install(shadowOf(pm), "com.samsung.android.bixby.agent", "Bixby", 1, "ff66");
        install(shadowOf(pm), "com.samsung.android.bixby.wakeup", "Bixby Wake", 1, "ff66");
        MainActivity main = startMain();
        // Item 5 of the main selector opens HwSettingsActivity; its intent is reused below to open
        // the screen a second time.
        main.onItemSelected(null, 5);
        Intent intent = next();
        HwSettingsActivity hw = Robolectric.buildActivity(HwSettingsActivity.class, intent).setup().get();
        boolean[] before = new boolean[HW.length];
        for (int i = 0; i < HW.length; i++) {
            CheckBox box = hw.findViewById(HW[i]);
            assertTrue(box.isEnabled());
            before[i] = box.isChecked();
            // Each box is clicked once, after its starting state is recorded.
            box.performClick();
        }
        settle();
        // The expected engine preferences after every box is flipped are seven KEY_ entries set to
        // KEY_DISABLE, plus the status bar, factory reset, S Voice and OTA entries. Gear VR and
        // Bixby are not stored there but are disabled as packages.
        Map<String, Object> engine = new HashMap<>();
        for (String k : new String[]{"KEY_24", "KEY_25", "KEY_4", "KEY_3", "KEY_26", "KEY_187", "KEY_82"}) {
            engine.put(k, "KEY_DISABLE");
        }
        engine.put("STATUS_BAR", "STATUS_BAR_HIDE");
        engine.put("FACTORY_RESET", "FACTORY_RESET_DISABLE");
        engine.put("SVOICE", "SVOICE_DISABLE");
        engine.put("OTA", "OTA_DISABLE");
        assertEquals(engine, app.getSharedPreferences(EngineReceiver.ENGINE_PACKAGE, 0).getAll());
        assertFalse(enabled("com.samsung.android.hmt.vrsvc") || enabled("com.samsung.android.bixby.agent")
                || enabled("com.samsung.android.bixby.wakeup"));
        // A new screen built from the same intent shows every box flipped from its earlier state,
        // so the state is read back on creation and not only held by the old activity.
        hw = Robolectric.buildActivity(HwSettingsActivity.class, intent).setup().get();
        for (int i = 0; i < HW.length; i++) {
            assertEquals("box " + i, !before[i], ((CheckBox) hw.findViewById(HW[i])).isChecked());
        }
    }

    @Test
    public void failedDisableOutsideBulkActionIsToasted() {
        installEngine(app);
        // With the license marked active, disabling a package that does not exist shows the
        // restart toast and clears License_activated.
        AppController.putBooleanPref(app, "License_activated", true);
        PolicyProvider.getInstance().disablePackage("com.example.gone", app);
        settle();
        assertEquals("Package not disabled restart PDP Engine", ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.getBooleanPref(app, "License_activated"));
    }

    @Test
    public void licenseStatusIsStoredForBothEngineActions() {
        // Each case is the action, the License_Status extra and the expected oem_license_activated
        // value; for the lgmdm action an empty status also counts as OK.
        String[][] cases = {{"com.pdp.split.result", "OK", "OK"}, {"com.pdp.split.result", "bad", "Failed"},
                {"com.pdp.lgmdm.result", "OK", "OK"}, {"com.pdp.lgmdm.result", "", "OK"},
                {"com.pdp.lgmdm.result", "bad", "Failed"}};
        for (String[] c : cases) {
            // setPackage limits delivery to this app.
            app.sendBroadcast(new Intent(c[0]).setPackage(app.getPackageName()).putExtra("License_Status", c[1]));
            idle();
            assertEquals(c[0] + c[1], c[2], AppController.getStringPref(app, "oem_license_activated"));
        }
    }

    @Test
    public void eachPolicyMethodSendsItsCommand() {
        PolicyProvider p = PolicyProvider.getInstance();
        p.disablePackage(NOTES, app);
        p.enablePackage(NOTES, app);
        // uninstallPackage and clearPackageData both return 1 after sending their command.
        assertEquals(1, p.uninstallPackage(NOTES, true, app));
        assertEquals(1, p.clearPackageData(NOTES, app));
        p.setStatusBarShown(true, app);
        p.setStatusBarShown(false, app);
        p.setFactoryResetAllowed(true, app);
        p.setFactoryResetAllowed(false, app);
        p.setSVoiceEnabled(true, app);
        p.setSVoiceEnabled(false, app);
        p.setKeyAllowed(true, 24, app);
        p.setKeyAllowed(false, 26, app);
        p.setOtaAllowed(true, app);
        p.setOtaAllowed(false, app);
        // Collects each ACTION_COMMAND broadcast as command, package and key code. Commands
        // without a package give null, and commands without a key code give getIntExtra's -1
        // default.
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (PolicyProvider.ACTION_COMMAND.equals(i.getAction())) {
                sent.add(i.getStringExtra("Command") + " " + i.getStringExtra("Package") + " "
                        + i.getIntExtra("KeyCode", -1));
            }
        }
        assertEquals(Arrays.asList("PACKAGE_DISABLE " + NOTES + " -1", "PACKAGE_ENABLE " + NOTES + " -1",
                "PACKAGE_UNINSTALL " + NOTES + " -1", "PACKAGE_CLEAR_DATA " + NOTES + " -1",
                "STATUS_BAR_SHOW null -1", "STATUS_BAR_HIDE null -1", "FACTORY_RESET_ENABLE null -1",
                "FACTORY_RESET_DISABLE null -1", "SVOICE_ENABLE null -1", "SVOICE_DISABLE null -1",
                "KEY_ENABLE null 24", "KEY_DISABLE null 26", "OTA_ENABLE null -1", "OTA_DISABLE null -1"), sent);
    }

    @Test
    public void stateReadsAnswerFromDeviceAndStoredAnswers() {
        // Reads need only the sample packages, and a package that is not installed counts as
        // enabled.
        installSamples(app);
        PolicyProvider p = PolicyProvider.getInstance();
        pm.setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(p.isPackageEnabled(NOTES, app));
        assertTrue(p.isPackageEnabled(MAPS, app) && p.isPackageEnabled("com.example.gone", app));
        // The read string is status bar shown, factory reset allowed, S Voice disabled, key 24
        // allowed and OTA allowed, joined by spaces; this first value is the state with nothing
        // stored.
        assertEquals("1 1 0 1 true", reads(p));
        // The status bar, factory reset and S Voice reads change only with stored command answers,
        // while the key and OTA reads follow their set calls.
        answer("STATUS_BAR_HIDE", "OK");
        answer("FACTORY_RESET_DISABLE", "OK");
        answer("SVOICE_DISABLE", "OK");
        p.setKeyAllowed(false, 24, app);
        p.setOtaAllowed(false, app);
        assertEquals("0 0 1 0 false", reads(p));
        // Key 25 was never set and stays allowed.
        assertEquals(1, p.getKeyAllowed(25, app));
        answer("STATUS_BAR_SHOW", "OK");
        answer("FACTORY_RESET_ENABLE", "OK");
        answer("SVOICE_ENABLE", "OK");
        p.setKeyAllowed(true, 24, app);
        p.setOtaAllowed(true, app);
        assertEquals("1 1 0 1 true", reads(p));
        // getDeviceType chooses by Build.MANUFACTURER: samsung gives Knox, LGE gives LG MDM, and
        // any other maker gives PDP Engine.
        String[][] makers = {{"samsung", "Knox"}, {"LGE", "LG MDM"}, {"Google", "PDP Engine"}};
        for (String[] m : makers) {
            ShadowBuild.setManufacturer(m[0]);
            assertEquals(m[1], PolicyProvider.getDeviceType());
        }
    }

    private String reads(PolicyProvider p) {
        return p.getStatusBarShown(app) + " " + p.getFactoryResetAllowed(app) + " " + p.getSVoiceDisabled(app) + " "
                + p.getKeyAllowed(24, app) + " " + p.isOtaAllowed(app);
    }

    /**
     * Calls CommandResultReceiver directly with a command and its result, as if the engine had
     * replied.
     */
    private void answer(String command, String result) {
        new CommandResultReceiver().onReceive(app, new Intent().putExtra("Command", command).putExtra("Result", result));
    }

    @Test
    public void commandResultReceiverBranches() {
        // Answers to package commands set License_activated from whether the command succeeded.
        answer("PACKAGE_ENABLE", "OK");
        assertTrue(AppController.getBooleanPref(app, "License_activated"));
        answer("PACKAGE_ENABLE", "failed");
        assertFalse(AppController.getBooleanPref(app, "License_activated"));
        answer("PACKAGE_DISABLE", "OK");
        assertTrue(AppController.getBooleanPref(app, "License_activated"));
        // With disable_tost set, a failed disable shows no toast.
        AppController.putBooleanPref(app, "disable_tost", true);
        answer("PACKAGE_DISABLE", "failed");
        assertEquals(0, ShadowToast.shownToastCount());
        // Failed answers for the other commands, and for an unknown command, store nothing, so all
        // three status preferences stay empty.
        for (String c : new String[]{"FACTORY_RESET_DISABLE", "STATUS_BAR_HIDE", "SVOICE_DISABLE", "UNKNOWN"}) {
            answer(c, "failed");
        }
        assertEquals("", AppController.getStringPref(app, "FACTORY_RESET_STATUS")
                + AppController.getStringPref(app, "STATUS_BAR_HIDE") + AppController.getStringPref(app, "SVOICE_STATUS"));
        // Successful answers store TRUE or FALSE: the enable commands store TRUE for factory reset
        // and S Voice, while STATUS_BAR_HIDE stores TRUE for hide and FALSE for show.
        String[][] stored = {{"FACTORY_RESET_ENABLE", "FACTORY_RESET_STATUS", "TRUE"},
                {"FACTORY_RESET_DISABLE", "FACTORY_RESET_STATUS", "FALSE"}, {"STATUS_BAR_HIDE", "STATUS_BAR_HIDE", "TRUE"},
                {"STATUS_BAR_SHOW", "STATUS_BAR_HIDE", "FALSE"}, {"SVOICE_ENABLE", "SVOICE_STATUS", "TRUE"},
                {"SVOICE_DISABLE", "SVOICE_STATUS", "FALSE"}};
        for (String[] s : stored) {
            answer(s[0], "OK");
            assertEquals(s[0], s[2], AppController.getStringPref(app, s[1]));
        }
    }
}
