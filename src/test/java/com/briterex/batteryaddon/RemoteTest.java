/*
 * Robolectric tests that drive the app's activities and check the intents, dialogs and state they
 * leave behind, read through shadows of the application, the dialogs and the device-policy
 * manager. Each test builds its activities fresh and asserts on the next started activity or
 * service, so intents queued earlier must be drained or consumed before the step under check. The
 * tests cover the uninstall menu, the engine launch and not-activated cycle, the engine-missing
 * prompt with its skip box, the LG warning dialog, and an APK download from a local HTTP server.
 */
package com.briterex.batteryaddon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.lge.DialogLGESupportActivity;
import com.briterex.batteryaddon.lge.DownloadApkActivity;
import com.briterex.batteryaddon.managers.RemoteManagerActivity;
import com.briterex.batteryaddon.startup.AdminReceiver;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.pdp.engine.EngineReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * Its shadow keeps the queue of started activities and services that every test reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uninstallMenuDropsAdminThenAsksToUninstall() {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // Marks AdminReceiver as active, so the test can see the uninstall action remove it.
        shadowOf(dpm).setActiveAdmin(admin);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.settle();
        // Drains the activities the main screen started during setup, so the next intent read is
        // the one from the uninstall item.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu holds that item and it was
        // handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.uninstall, 0));
        assertFalse(dpm.isAdminActive(admin));
        // Expects ACTION_DELETE on this app's own package URI, with the main activity finishing
        // afterwards.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), next.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void installedEngineLaunchedThreeTimesThenNotActivatedDialog() {
        TestDevice.installEngine(app);
        ActivityController<RemoteManagerActivity> c = Robolectric.buildActivity(RemoteManagerActivity.class).setup();
        // There are two rounds to show that the count restarts after the dialog. In round 0 the
        // launch from setup counts as the first, and two pause-resume cycles give the second and
        // third. The fourth resume shows the dialog and launches nothing.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3; i++) {
                if (i > 0 || round > 0) c.pause().resume();
                Intent launch = shadowOf(app).getNextStartedActivity();
                assertEquals(EngineReceiver.ENGINE_PACKAGE, launch.getComponent().getPackageName());
            }
            assertNull(ShadowDialog.getLatestDialog());
            c.pause().resume();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Engine not activated", shadowOf(dialog).getTitle().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
            // Clears the recorded dialogs, so the next round's null check sees only the dialogs
            // shown in that round.
            ShadowDialog.reset();
        }
    }

    @Test
    public void noEngineInstallPromptOkCancelAndSkipBox() {
        RemoteManagerActivity remote = Robolectric.buildActivity(RemoteManagerActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PDP Engine not installed", shadowOf(prompt).getTitle().toString());
        // OK opens the stored "PDP_SERVICE_PATH" with ACTION_VIEW and leaves the activity running.
        // Idling the looper runs any work the click posted.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(remote.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String path = AppController.getStringPref(app, "PDP_SERVICE_PATH");
        assertTrue(path.contains(EngineReceiver.ENGINE_PACKAGE));
        assertEquals(Uri.parse(path), view.getData());
        assertFalse(remote.isFinishing());

        ShadowDialog.reset();
        remote = Robolectric.buildActivity(RemoteManagerActivity.class).setup().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) prompt.findViewById(R.id.skip_pdp_engine)).setChecked(true);
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(remote.getMainLooper()).idle();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(BeginActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("Exit me", false));
        assertTrue(remote.isFinishing());
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, exit).setup().get();
        assertTrue(begin.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowDialog.reset();
        // Once the skip has been saved, a new RemoteManagerActivity shows no prompt and starts
        // nothing.
        Robolectric.buildActivity(RemoteManagerActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lgDialogButtonsAndSkipBox() {
        DialogLGESupportActivity lg = Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get();
        // OK only closes the dialog. More info opens an http URL, and the third button starts
        // DownloadApkActivity. Each button finishes the dialog.
        lg.findViewById(R.id.lge_warning_ok).performClick();
        assertTrue(lg.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        lg = Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get();
        lg.findViewById(R.id.lge_warning_more_info).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertTrue(info.getDataString().startsWith("http"));
        assertTrue(lg.isFinishing());

        lg = Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get();
        lg.findViewById(R.id.lge_warning_trypdpengine).performClick();
        assertEquals(DownloadApkActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lg.isFinishing());

        lg = Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get();
        CheckBox skip = lg.findViewById(R.id.lge_warning_skip_message);
        // Two clicks return the box to its starting state, and a new dialog then stays open. A
        // third click makes the next dialog finish during setup, so the box's state is saved and
        // read by later instances.
        skip.performClick();
        skip.performClick();
        assertFalse(Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get().isFinishing());
        skip.performClick();
        assertTrue(Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get().isFinishing());
    }

    @Test
    public void downloadsApkFromLocalServerAndOpensInstaller() throws Exception {
        // The bytes are 0 to 255 repeating, since the cast wraps, so a truncated or reordered
        // download fails the byte compare.
        final byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        // apkUrl is a static field, pointed at the local server by reflection and restored in
        // finally so later tests see the old value.
        Field url = DownloadApkActivity.class.getDeclaredField("apkUrl");
        url.setAccessible(true);
        String old = (String) url.get(null);
        try {
            url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/lg.apk");
            TestDevice.freshFileProvider();
            Robolectric.buildActivity(DownloadApkActivity.class).setup();
            File file = new File(app.getFilesDir(), "lgservice.apk");
            Intent install = null;
            // The download gets up to ten settle-and-check rounds to produce the installer intent.
            // If none arrives, install stays null and the next assertion fails.
            for (int i = 0; i < 10 && install == null; i++) {
                TestDevice.settle();
                install = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer gets a content URI with read permission. Its bytes match the file in
            // the app's files folder, and no copy is written to external storage.
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertArrayEquals(apk, TestDevice.readAll(app.getContentResolver().openInputStream(install.getData())));
            assertFalse(new File(Environment.getExternalStorageDirectory(), "lgservice.apk").exists());
        } finally {
            url.set(null, old);
            server.stop(0);
        }
    }
}
