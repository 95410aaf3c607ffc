/*
 * Static helpers with no shared state. DateConverter builds a day string from the device clock,
 * getJsonFromServer does a blocking GET and returns the whole body as text whatever its format,
 * and SetColors applies one of two fixed colour pairs to a single view.
 */
package com.galvotix.dailygospel.utils;

import android.graphics.Color;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the screens: the day's date, fetching the feed, and the night-mode colours.
 */
public class BibleUtils {

    /**
     * Today's date, or yesterday's or tomorrow's when that flag is set, as yyyy-MM-dd.
     */
    public static String DateConverter(boolean yesterday, boolean tomorrow) {
        Calendar calendar = Calendar.getInstance();
        // Only one flag takes effect, and yesterday wins when both are set. Calendar.add carries
        // into larger fields, so subtracting a day on the first of a month gives the last day of
        // the month before.
        if (yesterday) calendar.add(Calendar.DAY_OF_MONTH, -1);
        else if (tomorrow) calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * The body of a GET of the URL, read as UTF-8. An error status throws IOException.
     */
    public static String getJsonFromServer(String url) throws IOException {
        // The call blocks until the body has been read, so it has to run off Android's main
        // thread, which forbids network access.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The text is decoded as UTF-8 whatever charset the response's Content-Type names.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            StringBuilder body = new StringBuilder();
            char[] buffer = new char[4096];
            // Reads up to 4096 chars at a time until read returns -1 at the end of the stream.
            for (int count; (count = reader.read(buffer)) != -1; ) {
                body.append(buffer, 0, count);
            }
            return body.toString();
        } finally {
            // This runs after try-with-resources has closed the reader, and it also runs when
            // reading throws.
            connection.disconnect();
        }
    }

    /**
     * Light text on a dark background in night mode, dark text on a light one otherwise.
     */
    public static void SetColors(TextView view, boolean nightMode) {
        view.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
        view.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
    }
}
