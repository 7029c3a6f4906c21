/*
 * Robolectric tests of the track viewer HistoryLocus, mostly reached the way a user does it:
 * GPXList lists a freshly written three-point track and a simulated tap supplies the intent. The
 * tests check the statistics texts, the route and its start and end markers, the map listeners,
 * the options menu, playback and photo markers. Map overlays and listeners are read from private
 * fields by reflection, so the field names used here must match the map classes on the test
 * classpath. MediaProvider serves known photo rows in place of the media store.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class HistoryLocusTest {
    /**
     * Three points five minutes apart at longitude 116.4. Latitudes are 39.9, 39.901 and 39.91;
     * altitudes are 50, 80 and 60; speeds are 2, 5 and 3. The statistics asserted below follow
     * from these values.
     */
    static final String[] POINTS = {
            Gpx.point(39.9, "2026-12-01T08:00:00Z", 50, 2),
            Gpx.point(39.901, "2026-12-01T08:05:00Z", 80, 5),
            Gpx.point(39.91, "2026-12-01T08:10:00Z", 60, 3) };
    /**
     * The written track.gpx file, kept to compare against the shared file's URI.
     */
    File track;
    /**
     * Set by open, or directly by a test, so that deliver can drive the activity's lifecycle.
     */
    ActivityController<HistoryLocus> controller;

    @Before
    public void writeTrack() throws Exception {
        // Each test starts with track.gpx as the only .gpx file, so the list's first row is that
        // file.
        Gpx.clearDir();
        track = Gpx.write(new File(RWXML.dir), "track.gpx", POINTS);
    }

    /** Opens the first track of the list as a tap does. */
    HistoryLocus open() {
        GPXList list = Robolectric.buildActivity(GPXList.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        // The intent the list started is handed to a new HistoryLocus controller, because
        // Robolectric does not launch started activities by itself.
        controller = Robolectric.buildActivity(HistoryLocus.class, shadowOf(list).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** A singleTop activity gets a new intent between onPause and onResume. */
    void deliver(Intent intent) {
        controller.pause().newIntent(intent).resume();
    }

    /**
     * Finds only fields declared by the object's own class, not inherited ones. A missing name
     * throws NoSuchFieldException.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static List<?> overlays(HistoryLocus history) throws Exception {
        // The map's overlay list, in the order the overlays were added.
        return (List<?>) field(history.mBaiduMap, "overlays");
    }

    static List<Marker> markers(HistoryLocus history, int icon) throws Exception {
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : overlays(history)) {
            // Keeps, in overlay order, the markers whose icon was built from the given drawable
            // resource. Other overlays, such as the route line, are skipped.
            if (overlay instanceof Marker && (int) field(field(overlay, "icon"), "resourceId") == icon)
                markers.add((Marker) overlay);
        }
        return markers;
    }

    static String text(HistoryLocus history, int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsStatisticsRouteMarkersAndChart() throws Exception {
        HistoryLocus history = open();
        // The title combines the file name with the point count.
        assertEquals("track.gpx, 3 个点", history.getTitle());
        // 0.001° of latitude is about 111 m and 0.009° is about 1000 m, so the route is about 1.11
        // km.
        assertEquals("1.11 千米", text(history, R.id.textView_distance));
        assertEquals("2026-12-01T08:00:00Z", text(history, R.id.textView_time_start));
        assertEquals("2026-12-01T08:10:00Z", text(history, R.id.textView_time_end));
        // 08:00 to 08:10 gives ten minutes.
        assertEquals("00:10:00", text(history, R.id.textView_duration));
        // 30 is 80 minus 50, and 80 is the highest altitude.
        assertEquals("30 米", text(history, R.id.textView_alt));
        assertEquals("80 米", text(history, R.id.textView_alt_max));
        // About 1.11 km in 1/6 h is about 6.7 km/h, shown rounded to 7.
        assertEquals("7 千米/时", text(history, R.id.textView_speed_avg));
        // The top speed of 5 times 3.6 gives 18 km/h.
        assertEquals("18 千米/时", text(history, R.id.textView_speed_max));
        // The altitude chart is the scroll view's first child.
        assertTrue(history.scrollView.getChildAt(0) instanceof MyView);

        // Overlay 1 is taken to be the route polyline; its private points list holds one map point
        // per track point.
        List<?> points = (List<?>) field(overlays(history).get(1), "points");
        assertEquals(3, points.size());
        // assertSame checks that the start and end markers use the very LatLng objects of the
        // route, not equal copies.
        assertSame(points.get(0), markers(history, R.drawable.start).get(0).getPosition());
        assertSame(points.get(2), markers(history, R.drawable.end).get(0).getPosition());
        // Moves the map away first so the location button's effect is visible. The test expects
        // the map to recentre on the middle point, index 1 of 3.
        history.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(0, 0)));
        history.findViewById(R.id.imageButton_location).performClick();
        assertSame(points.get(1), history.mBaiduMap.getMapStatus().target);

        Gpx.clearDir();
        Gpx.write(new File(RWXML.dir), "one.gpx", POINTS[0]);
        history = open();
        // A one-point track shows zero distance.
        assertEquals("one.gpx, 1 个点", history.getTitle());
        assertEquals("0 米", text(history, R.id.textView_distance));
        // Its route overlay is still expected to hold two points.
        assertEquals(2, ((List<?>) field(overlays(history).get(1), "points")).size());
    }

    @Test
    public void opensGpxFromAnotherApp() throws Exception {
        // Opens the track from outside the list: first a file URI under external storage, then a
        // rename of that file, then content URIs from other providers.
        File storage = Environment.getExternalStorageDirectory();
        File shared = Gpx.write(new File(storage, "Download"), "shared.gpx", POINTS);
        Gpx.write(new File(storage, "Download"), "other.gpx", POINTS[0]);
        // Builds the activity straight from an ACTION_VIEW intent, as another app's open request
        // would.
        controller = Robolectric.buildActivity(HistoryLocus.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup();
        assertEquals("shared.gpx, 3 个点", controller.get().getTitle());
        RoboMenu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        // Menu id 5 renames the file; the dialog's view is the EditText that takes the new name.
        select(controller.get(), menu, 5);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("moved.gpx");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The rename starts an intent for the new file, and delivering it to the same activity
        // updates the title.
        deliver(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("moved.gpx, 3 个点", controller.get().getTitle());
        // The part of the content URI's path after its first segment, Download/other.gpx, is
        // expected to resolve under external storage.
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.other.provider/external_files/Download/other.gpx")));
        assertEquals("other.gpx, 1 个点", controller.get().getTitle());
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/Download/missing.gpx")));
        // A file that doesn't exist is reported by a toast showing the path it resolved to.
        assertEquals("无法读取：" + storage.getPath() + "/Download/missing.gpx", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioButtonsSetMapType() throws Exception {
        HistoryLocus history = open();
        history.findViewById(R.id.satellite).performClick();
        // The satellite radio button sets map type 2 and the normal one sets type 1.
        assertEquals(2, field(history.mBaiduMap, "mapType"));
        history.findViewById(R.id.normal).performClick();
        assertEquals(1, field(history.mBaiduMap, "mapType"));
    }

    @Test
    public void longPressAndPoiTapShareThePlace() throws Exception {
        // Calls the long-click listener that the activity registered, with a point given in
        // latitude, longitude order.
        HistoryLocus history = open();
        ((BaiduMap.OnMapLongClickListener) field(history.mBaiduMap, "onMapLongClickListener"))
                .onMapLongClick(new LatLng(39.9, 116.4));
        // The positive button shares the place. The dialog message lists a geo URI and a map-app
        // URI built from the same coordinates.
        AlertDialog dialog = clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("geo:39.9,116.4\nbaidumap://map/geocoder?location=39.9,116.4&src=andr.baidu.openAPIdemo",
                shadowOf(dialog).getMessage());
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the geo URI alone.
        assertEquals("geo:39.9,116.4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        MapPoi poi = new MapPoi();
        // Fills MapPoi's private name and position fields by reflection.
        for (String name : new String[] { "name", "position" }) {
            Field field = MapPoi.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(poi, name.equals("name") ? "天安门" : new LatLng(39.91, 116.4));
        }
        ((BaiduMap.OnMapClickListener) field(history.mBaiduMap, "onMapClickListener")).onMapPoiClick(poi);
        // The neutral button shares the map-app URI, and the dialog is titled with the POI name.
        dialog = clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("天安门", shadowOf(dialog).getTitle());
        chooser = shadowOf(history).getNextStartedActivity();
        assertEquals("baidumap://map/geocoder?location=39.91,116.4&src=andr.baidu.openAPIdemo",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Prepares the menu, selects the item, then prepares again so that a toggling item shows its
     * new title, which is returned. The menu ids used are 0 info panel, 1 photo markers, 2
     * altitude chart, 3 screenshot, 4 share file, 5 rename and 6 delete.
     */
    static String select(HistoryLocus history, RoboMenu menu, int id) {
        history.onPrepareOptionsMenu(menu);
        history.onOptionsItemSelected(menu.findItem(id));
        history.onPrepareOptionsMenu(menu);
        return menu.findItem(id).getTitle().toString();
    }

    @Test
    public void menuTogglesViewsTakesScreenshotAndSharesFile() throws Exception {
        HistoryLocus history = open();
        RoboMenu menu = new RoboMenu(history);
        history.onCreateOptionsMenu(menu);
        // The first selection of each toggle hides its part, and the title then offers to show it.
        // The second selection restores it.
        assertEquals("显示信息", select(history, menu, 0));
        assertEquals(View.GONE, history.linearLayout_info.getVisibility());
        assertEquals("显示照片", select(history, menu, 1));
        assertFalse(history.isShowMarker);
        assertEquals("显示高度", select(history, menu, 2));
        assertEquals(View.GONE, history.scrollView.getVisibility());
        assertEquals("隐藏信息", select(history, menu, 0));
        assertEquals("隐藏照片", select(history, menu, 1));
        assertEquals("隐藏高度", select(history, menu, 2));
        assertEquals(View.VISIBLE, history.scrollView.getVisibility());

        select(history, menu, 3);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast.startsWith("截图保存到：\n"));
        // The toast text after the prefix line is the path of the saved file.
        try (FileInputStream png = new FileInputStream(toast.substring("截图保存到：\n".length()))) {
            // The first four bytes, read big-endian, must equal the start of the PNG file
            // signature.
            assertEquals(0x89504e47, png.read() << 24 | png.read() << 16 | png.read() << 8 | png.read());
        }

        select(history, menu, 4);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        // Sharing sends the track file's own URI as the stream.
        assertEquals(Uri.fromFile(track), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuRenamesAndDeletesTrack() throws Exception {
        HistoryLocus history = open();
        RoboMenu menu = new RoboMenu(history);
        history.onCreateOptionsMenu(menu);
        // The rename replaces track.gpx in RWXML.dir at once, before any new intent is delivered.
        select(history, menu, 5);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("renamed.gpx");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        File renamed = new File(RWXML.dir, "renamed.gpx");
        assertFalse(track.exists());
        assertTrue(renamed.exists());
        // The rename also starts an intent for the new file, and delivering it retitles this
        // activity.
        deliver(shadowOf(history).getNextStartedActivity());
        assertEquals("renamed.gpx, 3 个点", history.getTitle());

        select(history, menu, 6);
        // Delete asks for confirmation. After confirming, the file is gone, a toast reports its
        // path and GPXList is started.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        assertEquals(renamed.getPath() + " 删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(GPXList.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playbackAddsBlueMarkersInOrderUntilStopped() throws Exception {
        HistoryLocus history = open();
        List<?> points = (List<?>) field(overlays(history).get(1), "points");
        // Playback adds one blue marker per point, in point order, off the main thread, so the
        // test polls until all three exist.
        history.findViewById(R.id.button_start).performClick();
        NoMapModeTest.waitFor(() -> markers(history, R.drawable.blue).size() == 3);
        for (int i = 0; i < 3; i++) {
            assertSame(points.get(i), markers(history, R.drawable.blue).get(i).getPosition());
        }
        // After playback has finished, a stop, a restart and an immediate stop are expected to add
        // no further blue markers within the next 300 ms.
        Thread.sleep(150);
        history.findViewById(R.id.button_stop).performClick();
        history.findViewById(R.id.button_start).performClick();
        history.findViewById(R.id.button_stop).performClick();
        Thread.sleep(300);
        assertEquals(3, markers(history, R.drawable.blue).size());
    }

    /** Stands in for the system's media store: photos (path, date taken) within the selection's window. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows of path and time taken in ms. The list is static so a test can fill it before the
         * provider is created, and the photo test clears it first.
         */
        static final List<Object[]> photos = new ArrayList<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] photo : photos) {
                // args[0] and args[1] are the window's bounds in ms, and a row matches when start
                // ≤ taken < end. The selection text and sort order are ignored. Each row has two
                // values, so the projection must have two columns.
                if ((long) photo[1] >= Long.parseLong(args[0]) && (long) photo[1] < Long.parseLong(args[1]))
                    cursor.addRow(photo);
            }
            return cursor;
        }

        /**
         * The remaining provider methods do nothing; only query is used.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes an 8×8 JPEG into RWXML.dir, optionally with EXIF GPS data, and adds it as a media
     * row.
     */
    static String photo(String name, long taken, boolean gps) throws Exception {
        File file = new File(RWXML.dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (gps) {
            ExifInterface exif = new ExifInterface(file.getPath());
            // Degrees, minutes and seconds are given as rationals: 39°54′ is 39.9 and 116°24′ is
            // 116.4, since 54/60 = 0.9 and 24/60 = 0.4.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,24/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        MediaProvider.photos.add(new Object[] { file.getPath(), taken });
        return file.getPath();
    }

    /** NATIVE graphics: the dialog decodes the photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenDuringTrackGetsMarker() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        // The pattern has a literal Z, so the time is parsed in the default time zone, the same
        // way the marker time below is formatted.
        long start = sdf.parse("2026-12-01T08:00:00Z").getTime();
        MediaProvider.photos.clear();
        // in.jpg, taken one hour after the first point and carrying GPS data, is the photo
        // expected to get a marker.
        String path = photo("in.jpg", start + 3_600_000, true);
        // late.jpg, taken 25 hours after the start, is expected to fall outside the window the
        // activity queries.
        photo("late.jpg", start + 25 * 3_600_000, true);
        // nogps.jpg falls inside the window but has no location, so it gets no marker.
        photo("nogps.jpg", start + 7_200_000, false);
        // Registers MediaProvider under the authority "media", so queries of media store URIs
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The photo marker option comes from this preference and must be set before the activity
        // opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("switch_addPhotoMarker", true).commit();

        HistoryLocus history = open();
        List<Marker> markers = markers(history, android.R.drawable.radiobutton_on_background);
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        // The EXIF position is expected after conversion from GPS coordinates to the map's
        // coordinate system.
        LatLng expected = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(39.9, 116.4)).convert();
        assertEquals(expected.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(expected.longitude, marker.getPosition().longitude, 1e-9);
        String time = sdf.format(new Date(start + 3_600_000));
        // The marker's extras carry the index, time and image path. The dialog title joins the
        // index and time with a colon.
        assertEquals(0, marker.getExtraInfo().getInt("index"));
        assertEquals(time, marker.getExtraInfo().getString("time"));
        assertEquals(path, marker.getExtraInfo().getString("image_path"));

        ((BaiduMap.OnMarkerClickListener) field(history.mBaiduMap, "onMarkerClickListener")).onMarkerClick(marker);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0:" + time, shadowOf(dialog).getTitle());
        // The dialog shows the decoded photo in an ImageView.
        assertTrue(shadowOf(dialog).getView() instanceof ImageView);

        RoboMenu menu = new RoboMenu(history);
        history.onCreateOptionsMenu(menu);
        assertEquals("显示照片", select(history, menu, 1));
        // Hiding photos is expected to set the marker's private visible flag to false.
        assertFalse((boolean) field(marker, "visible"));
    }
}
