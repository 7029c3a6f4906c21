/*
 * Checks RWXML's GPX round trip: create makes a file named after a compact timestamp in RWXML.dir
 * and records its path in MainApplication.wfp, add appends timed points to it, and read parses
 * them back into a Track with times, duration, per-point lists and distance. The other tests cover
 * HMS formatting, how read normalises times, coordinates and absent values, and the timestamped
 * lines that append writes. All tests share RWXML.dir, so files one test leaves behind are visible
 * to the others.
 */
package com.jalvonor.locusmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RWXMLTest {

    @Test
    public void createAddReadRoundTrip() throws Exception {
        // Runs first so the round trip starts from Gpx.clearDir's state rather than from files
        // that the other tests write into the same RWXML.dir.
        Gpx.clearDir();
        RWXML.create("20261201080000");
        File file = new File(RWXML.dir, "20261201080000.gpx");
        assertEquals(file.getPath(), MainApplication.wfp);
        // wfp is static state on MainApplication, so it is reset here to keep it from carrying
        // into later tests.
        MainApplication.wfp = "";
        // create turns the compact stamp 20261201080000 into the ISO form 2026-12-01T08:00:00Z
        // inside the metadata.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<metadata><time>2026-12-01T08:00:00Z</time></metadata>"));
        // add takes the bare file name, while read takes the full path. The second point is 1 h 1
        // min 1 s later and 0.01 degrees further north.
        RWXML.add(file.getName(), "2026-12-01 08:00:00", "39.9", "116.4", "50.5", "2.5");
        RWXML.add(file.getName(), "2026-12-01 09:01:01", "39.91", "116.4", "60.0", "3.0");

        Track track = RWXML.read(file.getPath());
        assertEquals("20261201080000.gpx", track.filename);
        assertEquals("2026-12-01T08:00:00Z", track.time_start);
        assertEquals("2026-12-01T09:01:01Z", track.time_end);
        // 09:01:01 minus 08:00:00 is 3661 s, which HMS formats as 01:01:01.
        assertEquals("01:01:01", track.sduration);
        assertEquals(3661, track.seconds);
        assertEquals(Arrays.asList(50.5, 60.0), track.list_alt);
        assertEquals(Arrays.asList(2.5, 3.0), track.list_speed);
        assertEquals(2, track.list_point.size());
        // list_distance is cumulative: it is 0 at the first point and the whole track distance at
        // the last.
        assertEquals(0.0, track.list_distance.get(0), 0);
        assertEquals(track.distance, track.list_distance.get(1), 0);
        // 0.01 degrees of latitude is about 1112 m, checked here with a tolerance of 5 m.
        assertEquals(1112, track.distance, 5);
        // speed_avg is distance over seconds, here about 1112 / 3661 ≈ 0.30 m/s.
        assertEquals(track.distance / 3661, track.speed_avg, 1e-9);
    }

    @Test
    public void hmsFormatsDaysHoursMinutesSeconds() {
        assertEquals("00:00:59", RWXML.HMS(59));
        // 86400 s, exactly one day, still prints as 24:00:00 with no day part, while 90061 s =
        // 86400 + 3661 prints as 1day01:01:01.
        assertEquals("24:00:00", RWXML.HMS(86400));
        assertEquals("1day01:01:01", RWXML.HMS(90061));
    }

    @Test
    public void readNormalisesTimesCoordinatesAndMissingValues() throws Exception {
        File dir = new File(RWXML.dir);
        // A no-break space (U+00A0) separates date and time, and read must still produce the ISO
        // form.
        String point = "<trkpt lat=\"39.9\" lon=\"116.4\"><time>2026-12-01\u00A008:00:00</time></trkpt>";
        Track gps = RWXML.read(Gpx.write(dir, "a.gpx", point).getPath());
        // The same content is written under a name ending in GCJ. The asserts below show that read
        // converts from COMMON for such names and from GPS otherwise.
        Track gcj = RWXML.read(Gpx.write(dir, "aGCJ.gpx", point).getPath());
        assertEquals("2026-12-01T08:00:00Z", gps.time_start);
        // The point has no elevation or speed elements, so read fills in 0.0 for each.
        assertEquals(Arrays.asList(0.0), gps.list_alt);
        assertEquals(Arrays.asList(0.0), gps.list_speed);
        LatLng common = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(39.9, 116.4)).convert();
        LatLng wgs = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(39.9, 116.4)).convert();
        assertEquals(common.latitude, gcj.list_point.get(0).latitude, 1e-12);
        assertEquals(wgs.latitude, gps.list_point.get(0).latitude, 1e-12);
        // The two conversions must differ by more than 1e-4 degrees, otherwise the two asserts
        // above could pass even if read used one conversion for both files.
        assertTrue(Math.abs(common.latitude - wgs.latitude) > 1e-4);

        // read returns null instead of throwing for a file that is absent, one written with no
        // point, and one with an unclosed trkpt tag.
        assertNull(RWXML.read(new File(dir, "missing.gpx").getPath()));
        assertNull(RWXML.read(Gpx.write(dir, "empty.gpx").getPath()));
        assertNull(RWXML.read(Gpx.write(dir, "broken.gpx", "<trkpt").getPath()));
    }

    @Test
    public void appendWritesTimedLines() throws Exception {
        // RWXML.dir is created here because JUnit fixes no test order, so this test may run before
        // any other has made the directory.
        new File(RWXML.dir).mkdirs();
        File log = new File(RWXML.dir, "log.txt");
        // The log is deleted first because append adds to an existing file, and a leftover log
        // would break the count of 2.
        log.delete();
        RWXML.append(log.getPath(), "one");
        RWXML.append(log.getPath(), "two");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // Each line is an ISO-style time ending in Z, then a colon and a space, then the text.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ: one"));
        assertTrue(lines.get(1).endsWith(": two"));
    }
}
