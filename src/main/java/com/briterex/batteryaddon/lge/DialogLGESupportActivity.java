/*
 * Shows a dialog-style screen with no title bar, with three buttons and an opt-out checkbox. If a
 * stored boolean preference says to skip it, the activity finishes itself during onCreate instead.
 * Every button finishes the activity: one only closes it, one opens a web page first, and one
 * starts DownloadApkActivity first. The checkbox writes the same preference key that onCreate
 * reads, so ticking it hides the screen on later launches.
 */
package com.briterex.batteryaddon.lge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.app.AppController;

public class DialogLGESupportActivity extends Activity {
    private Button okButton;
    private Button moreInfoButton;
    private Button tryPdpEngineButton;
    private CheckBox skipMessageCheckBox;
    /**
     * Holds this activity so the anonymous listeners can pass it to the preference helpers.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView or the framework throws, so it comes
        // ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lge_support);

        context = this;
        boolean dontShowLGEWarning = AppController.getBooleanPref(context, "dont_show_lge_warning");
        // The early return skips all view lookup and listener wiring once finish() has been
        // called.
        if (dontShowLGEWarning) {
            finish();
            return;
        }

        okButton = findViewById(R.id.lge_warning_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        moreInfoButton = findViewById(R.id.lge_warning_more_info);
        moreInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor-site.example/"));
                startActivity(i);
                finish();
            }
        });
        tryPdpEngineButton = findViewById(R.id.lge_warning_trypdpengine);
        tryPdpEngineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from starting the download activity is swallowed, and then this
                // screen stays open instead of finishing.
                try {
                    Intent intent = new Intent(getApplicationContext(), DownloadApkActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception ignored){}
            }
        });

        skipMessageCheckBox = findViewById(R.id.lge_warning_skip_message);
        skipMessageCheckBox.setTextColor(Color.BLACK);
        skipMessageCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking writes false explicitly, so ticking and then unticking in one visit
                // shows the screen again next time.
                if (isChecked) {
                    AppController.putBooleanPref(context, "dont_show_lge_warning", true);
                } else {
                    AppController.putBooleanPref(context, "dont_show_lge_warning", false);
                }
            }
        });
    }
}
