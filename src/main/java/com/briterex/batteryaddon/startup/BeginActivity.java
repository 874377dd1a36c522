package com.briterex.batteryaddon.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.license.LoginService;

/**
 * The launcher entry: starts the device registration and opens the main screen. With the extra
 * "Exit me" it only closes, which ends the task it was brought to the top of.
 */
public class BeginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }
        startService(new Intent(this, LoginService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
