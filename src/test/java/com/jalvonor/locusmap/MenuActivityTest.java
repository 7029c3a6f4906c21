/*
 * Checks that three menu buttons each start their screen. It also checks that quit finishes both
 * the menu and a GPXList built separately, since both registered with MainApplication in onCreate.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuButtonsStartTheirScreensAndQuitFinishesAll() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] ids = { R.id.button_nomap, R.id.button_history, R.id.button_set };
        Class<?>[] screens = { NoMapMode.class, GPXList.class, SettingsActivity.class };
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Built outside the menu's intents, so only its registration links it to quit.
        Activity list = Robolectric.buildActivity(GPXList.class).setup().get();
        menu.findViewById(R.id.button_quit).performClick();
        assertTrue(menu.isFinishing());
        assertTrue(list.isFinishing());
    }
}
