/*
 * Logs the device in to a server and, on success, stores the returned token and starts the app's
 * timers. On the first start command, a worker thread queues a GsonRequest whose URL holds the
 * device serial and a hashed password, decoded into TokenResponse. A non-empty token is saved
 * through TokenManager and a success flag is written to preferences. Status text is then shown and
 * TimerHelper schedules its timers before the service stops. If the request fails while the device
 * is online, a free-play subscription code is stored and SubscriptionService is started to
 * register it.
 */
package com.briterex.batteryaddon.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.service.TimerHelper;
import com.briterex.batteryaddon.utils.ErrorDialog;
import com.briterex.batteryaddon.utils.NetworkUtils;

public class LoginService extends Service {

    private Context context;
    private boolean started;
    private Thread thread;
    private TokenManager tokenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        started = false;
        tokenManager = TokenManager.getInstance();
        thread = new Thread(runnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        started = false;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        // Exceptions from the online check or from starting the thread are swallowed; START_STICKY
        // is returned either way.
        try {
            if (!NetworkUtils.isOnline(context))
                stopSelfNow();

            if (!started) {
                started = true;
                thread.start();
            }
        }catch (Exception err){
            // ignored
        }
        return START_STICKY;
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            requestLogin();
        }
    };

    private void requestLogin(){
        String serialnumber=ErrorDialog.getSerialNumber();
        // The password segment is the md5 helper's result for a fixed string, computed again on
        // each call.
        String password= ErrorDialog.md5("YOUR_LICENSE_PASSWORD");
        String url="//"+serialnumber+"/"+password;
        GsonRequest gr=new GsonRequest<>("//"+serialnumber+"/"+password,
                TokenResponse.class,null,createLoginListener(),createLoginErrorListener());
        AppController.getInstance().addToRequestQueue(gr);
    }

    private Response.Listener<TokenResponse> createLoginListener(){
        return new Response.Listener<TokenResponse>() {
            @Override
            public void onResponse(TokenResponse response) {
                // A null reply or an empty token returns early, saving nothing and not stopping
                // the service.
                if ( (response == null) || (response.token.isEmpty())) return;
                // saveToken also records the current time, which loadToken later uses to expire
                // the token after ten minutes.
                tokenManager.saveToken(response.token, context);
                AppController.setStringPref(context, "ACTIVATE_LICENSE", "success");

                TimerHelper.showStatusDetail(context,"Device added to system ", "OK");
                // If getting the device type fails, only that status line is skipped; the timers
                // are still scheduled.
                try {
                    String tn = PolicyProvider.getDeviceType();
                    TimerHelper.showStatus(context, tn);
                }catch (Exception err){
                    // ignored
                }
                TimerHelper.scheduleTimers(context);
                finishLogin();
            }
        };
    }

    private Response.ErrorListener createLoginErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fallback subscription starts only when a connection exists; when offline, a
                // failure just stops the service.
                if (NetworkUtils.isOnline(context))
                    startFreePlaySubscription();
                stopSelfNow();
            }
        };
    }

    private void finishLogin(){
        stopSelfNow();
    }

    private void stopSelfNow(){
        stopSelf();
    }

    private void startFreePlaySubscription(){
        // SubscriptionService reads this preference key, so it has to be written before that
        // service is started.
        AppController.setStringPref(context, "subscription_code", "package_info_free_play");
        startService(new Intent(context, SubscriptionService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
