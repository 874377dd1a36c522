/*
 * Makes sure a fresh token exists, logging in if needed, and then hands off to BlotToCloudService
 * to send the stored report. The worker thread first lets TokenManager clear any token older than
 * ten minutes. With an empty token it sends the same serial-and-password GsonRequest as
 * LoginService, and saves a non-empty token from the reply before the handoff. The handoff starts
 * BlotToCloudService and then stops this service; a failed login stops it with no report.
 */
package com.briterex.batteryaddon.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.utils.ErrorDialog;
import com.briterex.batteryaddon.utils.NetworkUtils;

public class LoginServiceBloatware extends Service {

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
            // loadToken only clears a stale in-memory token and never reads one back from storage,
            // so the check below sees either a recent token or an empty one.
            tokenManager.loadToken(context);
            if (tokenManager.getToken().isEmpty()) {
                requestLogin();
            } else {
                startBlotReport();
            }
        }
    };

    private void requestLogin(){
        String serialnumber=ErrorDialog.getSerialNumber();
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
                // An empty reply returns without starting the report and leaves this service
                // running.
                if ( (response == null) || (response.token.isEmpty())) return;
                tokenManager.saveToken(response.token, context);
                // The token is saved first so that BlotToCloudService finds it through the same
                // static TokenManager state.
                startBlotReport();
            }
        };
    }

    private Response.ErrorListener createLoginErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelfNow();
            }
        };
    }

    private void startBlotReport(){
        Intent intent = new Intent(context,BlotToCloudService.class);
        // The report service is started before this one stops; it runs on its own because it was
        // started, not bound.
        startService(intent);
        stopSelfNow();
    }

    private void stopSelfNow(){
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
