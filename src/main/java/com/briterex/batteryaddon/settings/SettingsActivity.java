package com.briterex.batteryaddon.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.briterex.batteryaddon.R;

/**
 * Hide system packages, sort field and order, and which detail sections show.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
