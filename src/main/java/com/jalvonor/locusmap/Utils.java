/*
 * Holds one static helper that reads a whole HTTP GET reply into memory and decodes it as UTF-8.
 */
package com.jalvonor.locusmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    /**
     * Sends an HTTP GET and returns the reply body, or the error's text on failure.
     */
    static String sendURLResponse(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Every failure comes back as the exception's text, the same type as a reply body.
            // This includes an HTTP error status, which makes getInputStream throw.
            return e.toString();
        }
    }
}
