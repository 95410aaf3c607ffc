/*
 * A runnable entry that reuses AppTest's setup so the stub feed is up. It launches the app, waits
 * for the reading, then prints the screen's class, header, reading and ad text.
 */
package com.galvotix.dailygospel;

import android.app.Activity;

import org.junit.Test;

/**
 * Not a test: the README's start command (mvn -q test -Dtest=Launch). Starts the feed stand-in and
 * the launcher activity as the host starts it, lets the feed's reply arrive and prints the screen.
 */
public class Launch extends AppTest {

    @Test
    public void run() throws Exception {
        Activity activity = launchApp();
        waitFor(() -> !text(activity, R.id.gospeltext).isEmpty());
        System.out.println(activity.getClass().getSimpleName());
        System.out.println(text(activity, R.id.gospeltitle));
        System.out.println(text(activity, R.id.gospeltext));
        // Brackets make an ad that never loaded show up as [].
        System.out.println("[" + text(activity, R.id.adView) + "]");
    }
}
