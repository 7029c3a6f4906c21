/*
 * Robolectric test of the track list. It writes two .gpx files and one .txt file into RWXML.dir
 * with fixed modification times, then checks the row order and the row texts. It checks that
 * tapping a row starts HistoryLocus with that file's name. It also checks that emptying and
 * deleting the folder gives an empty list after the activity resumes again.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GPXListTest {

    /**
     * Reads the text of one TextView inside a row view.
     */
    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTracksNewestFirstAndOpensTappedOne() throws Exception {
        Gpx.clearDir();
        File dir = new File(RWXML.dir);
        File older = Gpx.write(dir, "older.gpx", Gpx.point(39.9, "2026-12-01T08:00:00Z", 50, 2));
        File newer = Gpx.write(dir, "newer.gpx");
        Gpx.write(dir, "notes.txt");
        // Explicit times fix the order: 1.7e12 ms is older than 1.8e12 ms, so newer.gpx takes row
        // 0 and older.gpx takes row 1.
        older.setLastModified(1_700_000_000_000L);
        newer.setLastModified(1_800_000_000_000L);

        ActivityController<GPXList> controller = Robolectric.buildActivity(GPXList.class).setup();
        ListView listView = controller.get().findViewById(R.id.listView);
        // notes.txt is filtered out, which leaves two rows.
        assertEquals(2, listView.getAdapter().getCount());
        // Passing no view to recycle makes the adapter inflate a fresh row for position 1.
        View item = listView.getAdapter().getView(1, null, listView);
        assertEquals("older.gpx", text(item, R.id.textView_name));
        assertEquals(Formatter.formatFileSize(controller.get(), older.length()), text(item, R.id.textView_size));
        // The expected time uses the same pattern and default locale as GPXList.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1_700_000_000_000L)),
                text(item, R.id.textView_time));

        shadowOf(listView).performItemClick(0);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HistoryLocus.class.getName(), started.getComponent().getClassName());
        assertEquals("newer.gpx", started.getStringExtra("filename"));

        Gpx.clearDir();
        // With the folder itself gone, listFiles returns null, so the null branch runs.
        dir.delete();
        // onResume rebuilds the list, so the count drops to 0 without recreating the activity.
        controller.pause().resume();
        assertEquals(0, listView.getAdapter().getCount());
    }
}
