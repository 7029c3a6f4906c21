/*
 * Stores GPS tracks as GPX files under a fixed external-storage folder and reads them back into
 * Track objects. create writes a new file with a metadata time and one empty trkseg; add then
 * reparses that file, appends one trkpt and rewrites it, so create must run for a name before add
 * is called with that name. read parses a file by full path, converts each point into the map's
 * coordinate system, and fills a Track with per-point lists plus total distance, duration and
 * average speed. HMS formats the duration, and append adds timestamped lines to a text file. SDF
 * is shared by the time parsing in read and the stamps written by append.
 */
package com.jalvonor.locusmap;

import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RWXML {
    /**
     * Base folder. create and add take a bare file name and resolve it here, while read and append
     * take full paths.
     */
    static String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "HTY" + File.separator + "LocusMap";
    /**
     * 'T' and 'Z' are quoted literals, so Z names no time zone, and both parsing and formatting
     * use the device's default zone.
     */
    static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    /**
     * S should be at least 14 characters in yyyyMMddHHmmss order. It becomes both the file name (S
     * plus ".gpx") and the metadata time.
     */
    static void create(String S) {
        String filename = S + ".gpx";
        String filepath = dir + File.separator + filename;
        // HistoryLocus compares this full path with the file it shows.
        MainApplication.wfp = filepath;
        // Missing parent folders are created first, and a file that already exists is not created
        // again.
        File file = new File(dir);
        if (!file.exists()) file.mkdirs();
        file = new File(filepath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                Log.e(Thread.currentThread().getStackTrace()[2] + "", "createFile(" + filepath + ")");
            } catch (Exception E) {
                Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
            }
        }

        // Each insert index already counts the characters inserted before it, so fourteen digits
        // in yyyyMMddHHmmss order come out as yyyy-MM-ddTHH:mm:ssZ, matching SDF's pattern. With a
        // shorter S the insert at 19 throws outside any try.
        StringBuilder SB = new StringBuilder(S);
        SB.insert(4,"-");
        SB.insert(7,"-");
        SB.insert(10,"T");
        SB.insert(13,":");
        SB.insert(16,":");
        SB.insert(19,"Z");

        try {
            FileWriter FW = new FileWriter(filepath, true);
            BufferedWriter BW = new BufferedWriter(FW);
            // The single empty trkseg is where add attaches every later trkpt.
            String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">" +
                    "<metadata><time>" +SB +"</time></metadata>" +
                    "<trk><trkseg></trkseg></trk></gpx>";
            BW.write(content);
            BW.flush();
            BW.close();
            FW.close();
        } catch (Exception E) {
            Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
        }
    }
    /**
     * The values are stored exactly as the strings given, with no check. The file must already
     * contain a trkseg, as create writes it.
     */
    static void add(String filename,String time,String latitude,String longitude,String altitude,String speed){
        String filepath = dir + File.separator + filename;

        DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
        // Entity references stay as reference nodes instead of being replaced by their text.
        DBF.setExpandEntityReferences(false);
        DocumentBuilder DB = null;
        try {
            DB = DBF.newDocumentBuilder();
        }catch (Exception E){
            Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
        }
        Document document = null;
        // A missing or unparsable file ends the call without writing anything.
        try (FileInputStream FIS = new FileInputStream(filepath)) {
            document = DB.parse(FIS);
        }catch (Exception E){
            Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
            return;
        }

        // Each point becomes a trkpt with lat and lon attributes and time, ele and speed children,
        // in that order.
        Element element_trkpt = document.createElement("trkpt");
        Attr attr = document.createAttribute("lat");attr.setValue(latitude);element_trkpt.setAttributeNode(attr);
        attr = document.createAttribute("lon");attr.setValue(longitude);element_trkpt.setAttributeNode(attr);
        Element element_time = document.createElement("time");element_time.setTextContent(time);
        element_trkpt.appendChild(element_time);
        Element element_ele = document.createElement("ele");element_ele.setTextContent(altitude);
        element_trkpt.appendChild(element_ele);
        Element element_speed = document.createElement("speed");element_speed.setTextContent(speed);
        element_trkpt.appendChild(element_speed);
        // Only the first trkseg in the document receives points.
        Node n =document.getDocumentElement().getElementsByTagName("trkseg").item(0);
        n.appendChild(element_trkpt);

        // The whole document is serialized back over the same file, so each call reparses and
        // rewrites every point recorded so far.
        TransformerFactory TF = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = TF.newTransformer();
        } catch (Exception e) {
            Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
        }
        transformer.setOutputProperty("encoding", "UTF-8");
        transformer.setOutputProperty("indent", "yes");
        // Apache's indent-amount key sets four spaces per nesting level.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        DOMSource DOMS = new DOMSource(document);
        StreamResult SR = new StreamResult(new File(filepath));

        try{transformer.transform(DOMS, SR);
        }catch (Exception e) {
            Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
        }
    }
    /**
     * Returns null when the file is missing, cannot be parsed or has no trkpt. The time, duration
     * and speed fields stay empty or zero if either end time cannot be parsed.
     */
    static Track read(String filepath){
        Log.e(Thread.currentThread().getStackTrace()[2] + "",filepath);
        Track track = new Track();
        // The name is the text after the last '/', or the whole path when there is none, since
        // lastIndexOf then gives -1.
        String filename = filepath.substring(filepath.lastIndexOf("/")+1,(filepath.length()));
        track.filename = filename;
        double distance = 0;

        DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
        DBF.setExpandEntityReferences(false);
        DocumentBuilder DB = null;
        try {DB = DBF.newDocumentBuilder();
        } catch (Exception E){
            Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
        }
        Document doc = null;
        try (FileInputStream FIS = new FileInputStream(filepath)) {doc = DB.parse(FIS);
        } catch (FileNotFoundException e){
            Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
            return null;
        }catch (Exception E){
            Log.e(Thread.currentThread().getStackTrace()[2] + "", E.toString());
            return null;
        }
        NodeList trkpt = doc.getDocumentElement().getElementsByTagName("trkpt");
        int trkpt_length = trkpt.getLength();
        if (trkpt_length > 0){
            // The Baidu SDK is initialized with the application context before CoordinateConverter
            // and DistanceUtil are used below, and only when there is at least one point.
            SDKInitializer.initialize(MainApplication.mContext);

            for (int i = 0;i<trkpt_length;i++){
                Element element = (Element)trkpt.item(i);
                LatLng point = new LatLng(Double.parseDouble(element.getAttribute("lat")),Double.parseDouble(element.getAttribute("lon")));

                // The first and last trkpt must each have a time child. A single-point file sets
                // both start and end from the same element.
                if (i == 0){
                    String time_start = element.getElementsByTagName("time").item(0).getTextContent();
                    Log.e(Thread.currentThread().getStackTrace()[2] + "",time_start);
                    // Times written with a space or a no-break space instead of T, or without a
                    // trailing Z, are brought to SDF's pattern; "yyyy-MM-dd HH:mm:ss" becomes
                    // "yyyy-MM-ddTHH:mm:ssZ". Only the first separator kind found is replaced.
                    if (!time_start.contains("T")){
                        if (time_start.contains(" "))
                            time_start = time_start.replace(" ","T");
                        else if (time_start.contains("\u00A0"))
                            time_start = time_start.replace("\u00A0","T");
                    }
                    if (!time_start.endsWith("Z"))time_start = time_start+"Z";
                    track.time_start = time_start;
                }
                if (i == trkpt_length -1){
                    String time_end = element.getElementsByTagName("time").item(0).getTextContent();
                    if (!time_end.contains("T")){
                        if (time_end.contains(" "))
                            time_end = time_end.replace(" ","T");
                        else if (time_end.contains("\u00A0"))
                            time_end = time_end.replace("\u00A0","T");
                    }
                    if (!time_end.endsWith("Z"))time_end = time_end+"Z";
                    track.time_end = time_end;
                }


                // File names ending in "GCJ.gpx" are read as COMMON coordinates and all others as
                // GPS. The converted point is what list_point keeps and what the distances are
                // measured on.
                CoordinateConverter converter = new CoordinateConverter();
                if (filepath.endsWith("GCJ.gpx"))
                    converter.from(CoordinateConverter.CoordType.COMMON);
                else
                    converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(point);
                point = converter.convert();
                track.list_point.add(point);
                //get altitude
                Node ele = element.getElementsByTagName("ele").item(0);
                // A missing ele or speed records 0.0, which keeps list_alt and list_speed the same
                // length as list_point.
                if (ele != null)
                    track.list_alt.add(Double.parseDouble(ele.getTextContent()));
                else
                    track.list_alt.add(0.0);
                //getspeed
                NodeList NL_speed = element.getElementsByTagName("speed");
                if (NL_speed.getLength() == 0)
                    track.list_speed.add(0.0);
                else
                    track.list_speed.add(Double.parseDouble(element.getElementsByTagName("speed").item(0).getTextContent()));

            }

            // list_distance is cumulative and starts at 0.0 for the first point. With segments of
            // 10 and 15 between three points it holds 0, 10 and 25, and distance ends at 25.
            track.list_distance.add(0.0);
            for (int i = 1;i<track.list_point.size();i++){
                distance += DistanceUtil.getDistance(track.list_point.get(i-1), track.list_point.get(i));
                track.list_distance.add(distance);
            }

            // Milliseconds are cut to whole seconds before formatting and division. A zero
            // duration makes speed_avg Infinity, or NaN when distance is also 0, since the
            // division is done in double.
            try {
                Date date_start = SDF.parse(track.time_start);
                Date date_end = SDF.parse(track.time_end);
                long duration = date_end.getTime() - date_start.getTime();
                track.sduration = HMS(duration/1000);
                track.seconds = duration/1000;
                track.speed_avg = distance / track.seconds;
            }catch (Exception e){
                Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
            }
            track.distance = distance;
            return track;
        }
        else return null;
    }
    /**
     * d is in seconds. Whole days are split off only when d exceeds 86400, so exactly one day
     * prints as "24:00:00". For example, 90061 gives day 1 and remainder 3661, which yields
     * "1day01:01:01". Hours, minutes and seconds are each zero-padded to two digits.
     */
    static String HMS(long d){
        long day = 0;
        if (d > 60*60*24){
            day = d / (60*60*24);
            d =d - day*60*60*24;
        }
        String sd = "";
        if (day > 0)sd = day + "day";
        long h = d/3600;
        String sh;
        if (h < 10)sh = "0" + h;
        else sh = "" + h;
        long m = d%3600/60;
        String sm;
        if (m < 10)sm = "0" + m;
        else sm = "" + m;
        long s = d%3600%60;
        String ss;
        if (s < 10)ss = "0" + s;
        else ss = "" + s;
        String hms = sd+sh+":"+sm+":"+ss;
        return hms;
    }
    /**
     * file is a full path. The stream is opened in append mode on each call and closed in finally,
     * so every call adds one line of the form "SDF time: content". Errors are only logged.
     */
    static void append(String file,String content){
        BufferedWriter BW = null;
        try {
            BW = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            Date date = new Date();
            BW.write(SDF.format(date) + ": " + content + "\n");
        } catch (Exception e) {
            Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
        } finally {
            try {
                if (BW != null) BW.close();
            } catch (Exception e) {
                Log.e(Thread.currentThread().getStackTrace()[2] + "", e.toString());
            }
        }
    }
}
