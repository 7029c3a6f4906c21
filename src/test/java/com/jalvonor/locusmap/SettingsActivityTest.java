/*
 * Checks that the first row of SettingsActivity's list is the photo-marker switch and that
 * clicking it turns the default shared preference switch_addPhotoMarker from off to on.
 * Robolectric's setup takes the activity through its full start, so the list is in place before
 * the click.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchRowWritesPhotoMarkerSetting() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Robolectric gives each test a fresh preferences store, so the switch starts off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("switch_addPhotoMarker", false));
        ListView list = settings.getListView();
        shadowOf(list).performItemClick(0);
        // Drains whatever the click queued on the main looper, so its effect is in place before
        // the preference is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("switch_addPhotoMarker", false));
    }
}
