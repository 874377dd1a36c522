/*
 * Drives the licence, login and cloud-upload services under Robolectric against a local licence
 * server that is started before and stopped after each test. The tests check which request paths
 * reach that server, which preferences are written, which services are started next and which
 * toasts appear. run builds a service from an intent and delivers one start command. await then
 * settles the device until the service has stopped itself and, when a prefix is given, until the
 * newest recorded path starts with it. startedFromBegin launches BeginActivity so that the
 * LoginService intent it starts can be reused.
 */
package com.briterex.batteryaddon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.license.BlotToCloudService;
import com.briterex.batteryaddon.license.LicensesProfileService;
import com.briterex.batteryaddon.license.LoginService;
import com.briterex.batteryaddon.license.LoginServiceBloatware;
import com.briterex.batteryaddon.license.SubscriptionService;
import com.briterex.batteryaddon.service.AppListToCloudService;
import com.briterex.batteryaddon.service.DeleteCloudAppsService;
import com.briterex.batteryaddon.service.ProvisionService;
import com.briterex.batteryaddon.service.SystemInfoService;
import com.briterex.batteryaddon.service.TimerHelper;
import com.briterex.batteryaddon.service.WebLoggingService;
import com.briterex.batteryaddon.startup.BeginActivity;
import com.briterex.batteryaddon.util.logging.Logger;

import licenceserver.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Robolectric's application for this test; every service, activity and shadow lookup below
     * goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server object for each test instance; its recorded paths are what last() and the
     * empty-path checks read.
     */
    private final LicenceServerStandIn server = new LicenceServerStandIn();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null intent falls back to an explicit intent for the service class itself; startCommand
     * passes flags 0 and start id 1.
     */
    private <S extends Service> S run(Class<S> type, Intent intent) {
        return Robolectric.buildService(type, intent == null ? new Intent(app, type) : intent).create().startCommand(0, 1).get();
    }

    /**
     * Returns null when no prefix is given, since then only stopping matters. With a prefix it
     * returns the newest path, which callers check again because the loop can end on its count
     * limit rather than on a match. The final assertion fails the test if the service never
     * stopped itself.
     */
    private String await(Service service, String prefix) {
        TestDevice.settle();
        // Bounded at 20 extra rounds. For example, a service that stops at once but whose request
        // is recorded late keeps the loop going until a path with the prefix appears or the rounds
        // run out.
        for (int i = 0; i < 20 && !(shadowOf(service).isStoppedBySelf() && (prefix == null || last().startsWith(prefix))); i++) {
            TestDevice.settle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        return prefix == null ? null : last();
    }

    private String last() {
        List<String> paths = server.getPaths();
        // Gives an empty string when nothing was recorded, so startsWith checks simply fail
        // instead of throwing.
        return paths.isEmpty() ? "" : paths.get(paths.size() - 1);
    }

    private Intent startedFromBegin() {
        // setup() runs the activity through create, start and resume; the first service it starts
        // must be LoginService.
        Robolectric.buildActivity(BeginActivity.class).setup();
        Intent login = shadowOf(app).getNextStartedService();
        assertEquals(LoginService.class.getName(), login.getComponent().getClassName());
        return login;
    }

    @Test
    public void loginRefusedLeadsToFreeSubscriptionThenStops() {
        // A refused login must record a path starting with a double slash and store the free
        // subscription code. It must then start SubscriptionService, whose register request ends
        // in that code followed by /1, and nothing is started after that.
        LoginService login = run(LoginService.class, startedFromBegin());
        assertTrue(await(login, "//").startsWith("//"));
        assertEquals("package_info_free_play", AppController.getStringPref(app, "subscription_code"));
        Intent sub = shadowOf(app).getNextStartedService();
        assertEquals(SubscriptionService.class.getName(), sub.getComponent().getClassName());
        String path = await(run(SubscriptionService.class, sub), "/register/");
        assertTrue(path, path.endsWith("/package_info_free_play/1"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void offlineRefusalDoesNotAskForSubscription() {
        // The active network is reported as disconnected Wi-Fi, so the same refused login must
        // leave the subscription code empty and start no follow-up service.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LoginService login = run(LoginService.class, startedFromBegin());
        assertTrue(await(login, "//").startsWith("//"));
        // Two extra settle rounds give any delayed follow-up a chance to appear before the absence
        // checks.
        TestDevice.settle();
        TestDevice.settle();
        assertEquals("", AppController.getStringPref(app, "subscription_code"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void licenceCheckWithoutTokenStops() {
        // No prefix, so only the self-stop is awaited; without a stored token, no request may
        // reach the server.
        await(run(LicensesProfileService.class, null), null);
        assertTrue(server.getPaths().isEmpty());
    }

    @Test
    public void bloatwareLoginRefusedStopsAndUploadWithoutTokenStops() {
        assertTrue(await(run(LoginServiceBloatware.class, null), "//").startsWith("//"));
        assertNull(shadowOf(app).getNextStartedService());
        // Path count after the login, used to show that the upload service adds no request.
        int seen = server.getPaths().size();
        await(run(BlotToCloudService.class, null), null);
        assertEquals(seen, server.getPaths().size());
    }

    @Test
    public void cloudServicesWithoutTokenStop() {
        // Both app-list services must show exactly this toast; resetting between them makes each
        // assertion see only its own toast.
        String noLogin = "Login failed, may be network issue: Not Ok";
        await(run(AppListToCloudService.class, null), null);
        assertEquals(noLogin, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        await(run(DeleteCloudAppsService.class, null), null);
        assertEquals(noLogin, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        await(run(SystemInfoService.class, null), null);
        // The provision and web-logging services get the extras they read, yet without a token
        // they still stop with no toast and no server request.
        Intent provision = new Intent(app, ProvisionService.class).putExtra("ProvisionStatus", "done");
        await(run(ProvisionService.class, provision), null);
        Intent log = new Intent(app, WebLoggingService.class).putExtra("CloudLog", "a/b").putExtra("CloudResult", "");
        await(run(WebLoggingService.class, log), null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(server.getPaths().isEmpty());
    }

    @Test
    public void toastsFromAnyThreadAndTimersStartUploads() throws Exception {
        // Toasts are requested from a worker thread, and joining it and settling lets them reach
        // the main looper before they are counted. A null message must show as the fixed text
        // checked below, and the detail toast joins its two arguments with a colon and a space.
        Thread t = new Thread(() -> {
            Logger.showToast(app, null);
            TimerHelper.showStatus(app, "status");
            TimerHelper.showStatusDetail(app, "detail", "OK");
        });
        t.start();
        t.join();
        TestDevice.settle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("gaali ah iruku") && ShadowToast.showedToast("status")
                && ShadowToast.showedToast("detail: OK"));

        // Each loop polls up to ten settle rounds for the next started service. The timers must
        // start SystemInfoService first with nothing else queued alongside it, and then
        // AppListToCloudService.
        TimerHelper.scheduleTimers(app);
        Intent first = null;
        for (int i = 0; i < 10 && first == null; i++) {
            TestDevice.settle();
            first = shadowOf(app).getNextStartedService();
        }
        assertEquals(SystemInfoService.class.getName(), first.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        Intent second = null;
        for (int i = 0; i < 10 && second == null; i++) {
            TestDevice.settle();
            second = shadowOf(app).getNextStartedService();
        }
        assertEquals(AppListToCloudService.class.getName(), second.getComponent().getClassName());
    }
}
