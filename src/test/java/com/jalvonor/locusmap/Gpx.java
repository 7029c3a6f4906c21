/*
 * Builds minimal GPX documents for the tests. point renders one trkpt, write wraps any number of
 * points in one trk and trkseg and writes the file, and clearDir deletes the files in RWXML.dir.
 */
package com.jalvonor.locusmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helper: GPX files for the list and the track view. */
class Gpx {

    static void clearDir() {
        File[] files = new File(RWXML.dir).listFiles();
        if (files != null) {
            // Deletes only the folder's direct entries; the folder itself stays.
            for (File file : files) file.delete();
        }
    }

    /** A trkpt at longitude 116.4 with time, ele and speed. */
    static String point(double latitude, String time, double ele, double speed) {
        return "<trkpt lat=\"" + latitude + "\" lon=\"116.4\"><time>" + time + "</time><ele>" + ele
                + "</ele><speed>" + speed + "</speed></trkpt>";
    }

    static File write(File dir, String name, String... points) throws IOException {
        // Creates the folder when it is missing. An existing file with the same name is
        // overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        // With no points the segment is empty, as for newer.gpx in the list test.
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx><trk><trkseg>" + String.join("", points)
                + "</trkseg></trk></gpx>";
        Files.write(file.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
