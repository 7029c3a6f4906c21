/*
 * Menu screen whose four buttons share one click handler. Three of them start the no-map recording
 * screen, the track list and the settings. The fourth calls MainApplication.exit to finish every
 * registered activity, including this one, which registers itself in onCreate.
 */
package com.jalvonor.locusmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MenuActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.button_nomap).setOnClickListener(this);
        findViewById(R.id.button_history).setOnClickListener(this);
        findViewById(R.id.button_set).setOnClickListener(this);
        findViewById(R.id.button_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed does nothing.
        switch (v.getId()) {
            case R.id.button_nomap:
                startActivity(new Intent(this, NoMapMode.class));
                break;
            case R.id.button_history:
                startActivity(new Intent(this, GPXList.class));
                break;
            case R.id.button_set:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.button_quit:
                MainApplication.getInstance().exit();
                break;
        }
    }
}
