/*
 * Shows the preference screen from R.xml.preferences and registers with MainApplication, so that
 * quitting from the menu also finishes it.
 */
package com.jalvonor.locusmap;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        addPreferencesFromResource(R.xml.preferences);
    }
}
