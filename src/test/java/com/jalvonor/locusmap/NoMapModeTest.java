/*
 * Robolectric tests of the no-map recording screen NoMapMode, entered from the menu button. Fixes
 * are injected through the shadow location manager. The tests check which fixes reach the created
 * .gpx file, the notification and screen texts, and the back key and exit menu. They check that
 * HistoryLocus refuses to rename or delete the file being recorded, and that accepted fixes are
 * uploaded to a stub HTTP server running in a separate JVM. waitFor polls for conditions that
 * background work makes true.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoMapModeTest {
    /**
     * Elapsed realtime in ns for the next fix; it grows by 6 s per fix.
     */
    long elapsed;

    /** Starts from an empty folder: RWXML.create appends to a file of the same second. */
    NoMapMode startRecording() {
        Gpx.clearDir();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.button_nomap).performClick();
        return Robolectric.buildActivity(NoMapMode.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    void fix(NoMapMode activity, double latitude, float radius) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setAccuracy(radius);
        location.setSpeed(2.5f);
        location.setAltitude(50.5);
        // Wall-clock time is now, while elapsed realtime advances by 6 s on each call, so to code
        // that reads elapsed time successive fixes are 6 s apart.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(elapsed += 6_000_000_000L);
        // Delivers the fix to the activity's registered listeners, then idles the main looper so
        // their handlers run before the asserts.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(NoMapMode activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAcceptedFixesIntoCreatedFileAndExitsToMenu() throws Exception {
        NoMapMode activity = startRecording();
        File file = new File(MainApplication.wfp);
        // The created file's name is 14 digits plus .gpx.
        assertTrue(file.getName().matches("\\d{14}\\.gpx"));
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("轨迹地图", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在定位", notification.extras.getString(Notification.EXTRA_TEXT));

        // Two fixes with 10 m accuracy. 0.0005° of latitude is about 55.6 m, shown as 55.
        fix(activity, 39.9, 10);
        fix(activity, 39.9005, 10);
        assertTrue(text(activity, R.id.textView_info).contains("纬度：39.9005"));
        assertTrue(text(activity, R.id.textView_copyright).contains("路程：55米"));
        // The fix with 100 m accuracy is expected to be dropped, since the file then holds exactly
        // two trkpt elements.
        fix(activity, 39.901, 100);

        String gpx = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // split leaves one more piece than there are matches, hence the -1.
        assertEquals(2, gpx.split("<trkpt ").length - 1);
        // The second point is written with a space-separated date and time, followed by the
        // elevation and speed from the fix.
        assertTrue(gpx.matches("(?s).*<trkpt lat=\"39.9005\" lon=\"116.4\">\\s*<time>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</time>"
                + "\\s*<ele>50.5</ele>\\s*<speed>2.5</speed>.*"));

        // Back starts the menu without finishing, so recording continues.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Menu item 0 ends recording: mode and wfp go back to empty, the activity finishes and the
        // menu is started.
        shadowOf(activity).clickMenuItem(0);
        assertEquals("", MainApplication.wfp);
        assertEquals("", MainApplication.mode);
        assertTrue(activity.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingFileIsNotRenamedOrDeleted() {
        NoMapMode activity = startRecording();
        fix(activity, 39.9, 10);
        File file = new File(MainApplication.wfp);
        // Opens the file being recorded by name, as a list tap would.
        Intent intent = new Intent(activity, HistoryLocus.class).putExtra("filename", file.getName());
        HistoryLocus history = Robolectric.buildActivity(HistoryLocus.class, intent).setup().get();
        // Rename (id 5) shows a dialog with the refusal message. Delete (id 6) asks first, then
        // reports the same refusal in a toast, and the file remains.
        shadowOf(history).clickMenuItem(5);
        assertEquals("此文件正在记录中，请先退出新行程！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(history).clickMenuItem(6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此文件正在记录中，请先退出新行程！", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
    }

    @Test
    public void acceptedFixIsUploadedToTrackServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket closes at once so the stub server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File points = new File(System.getProperty("java.io.tmpdir"), "points" + port + ".txt");
        // Runs the stub as a single-file source program in a new JVM, passing it the port and the
        // file it appends received points to.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TrackServer.java",
                "" + port, points.getPath()).start();
        // With these proxy properties, HttpURLConnection in this JVM sends plain http requests to
        // the stub, whatever the target host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        try {
            // A refused connection throws, which waitFor counts as not yet, until the stub
            // accepts.
            waitFor(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                }
            });
            NoMapMode activity = startRecording();
            fix(activity, 39.9, 10);
            // The upload runs off the main thread, so the test waits for the reply text. The &
            // keeps 39.9 from also matching 39.9005.
            waitFor(() -> activity.upload_result != null && activity.upload_result.contains("latitude=39.9&"));
            fix(activity, 39.9005, 10);
            waitFor(() -> activity.upload_result.contains("latitude=39.9005"));
            List<String> lines = Files.readAllLines(points.toPath());
            String point = lines.get(lines.size() - 1);
            // The last line the stub saved is the query of the second fix: date, time,
            // coordinates, speed and a cumulative distance of about 55.6 m.
            assertTrue(point.matches("date=\\d{4}-\\d\\d-\\d\\d&time=\\d\\d:\\d\\d:\\d\\d&longitude=116.4&latitude=39.9005"
                    + "&speed=2.5&distance=55.\\d+"));
            // A fix with 150 m accuracy is expected to leave the last upload text on screen
            // unchanged.
            fix(activity, 39.901, 150);
            assertTrue(text(activity, R.id.textView_copyright).endsWith("上传：" + point));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.destroy();
            points.delete();
        }
    }

    /**
     * Polls up to 200 times, 100 ms apart, which is about 20 s. An exception from the condition
     * counts as not yet met.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            try {
                if (condition.call()) return;
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
