/*
 * Rebuilds the list of .gpx files in RWXML.dir every time the screen resumes, so files recorded,
 * renamed or deleted elsewhere show up on return. onCreate only wires the row tap, which passes
 * the tapped file's bare name to HistoryLocus. The rows live in list_file, which both the adapter
 * and the click listener read by position. The activity registers itself with MainApplication so
 * that the quit button can finish it.
 */
package com.jalvonor.locusmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the .gpx files in RWXML.dir, newest first. A tap opens the track in HistoryLocus.
 */
public class GPXList extends Activity {
    ListView listView;
    /**
     * Each row map has the keys "name", "size" and "time". The click listener indexes this same
     * list by position, so its order must stay the order the adapter shows.
     */
    List<Map<String, Object>> list_file = new ArrayList<>();
    /**
     * Formats lastModified in the device's default locale and time zone; the list test builds the
     * same pattern to compare against.
     */
    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_gpxlist);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GPXList.this, HistoryLocus.class);
                // The extra is the file name only, not its path.
                intent.putExtra("filename", (String) list_file.get(position).get("name"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that repeated resumes do not append duplicate rows.
        list_file.clear();
        // listFiles returns null when the folder is missing or can't be read. The list then stays
        // empty and the adapter shows no rows.
        File[] files = new File(RWXML.dir).listFiles();
        if (files != null) {
            // Orders the files by modification time, descending. A file changed at 1800000000000
            // ms comes before one changed at 1700000000000 ms.
            Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            for (File file : files) {
                // Files without the .gpx ending, such as a .txt, are skipped after sorting, so
                // they never take a row.
                if (!file.getName().endsWith(".gpx")) continue;
                Map<String, Object> map = new HashMap<>();
                map.put("name", file.getName());
                // The byte count is turned into a locale-aware size text by the platform
                // formatter.
                map.put("size", Formatter.formatFileSize(this, file.length()));
                map.put("time", SDF.format(new Date(file.lastModified())));
                list_file.add(map);
            }
        }
        // A new adapter on each resume binds the three keys, in order, to the three TextViews of
        // R.layout.item.
        listView.setAdapter(new SimpleAdapter(this, list_file, R.layout.item,
                new String[] { "name", "size", "time" },
                new int[] { R.id.textView_name, R.id.textView_size, R.id.textView_time }));
    }
}
