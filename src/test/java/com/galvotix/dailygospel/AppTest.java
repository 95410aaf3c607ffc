/*
 * Base class for the Robolectric tests. Each test gets a freshly started FeedStub with an emptied
 * request log. The static helpers launch screens, run the main looper while background fetches
 * finish, build the expected feed replies, and drive the shadowed TextToSpeech check and share
 * chooser. ttsCheck and sharedIntent pop Robolectric's queue of started activities, so they must
 * be called in the order the screen started them.
 */
package com.galvotix.dailygospel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Runs the app under Robolectric with the feed stand-in up, and waits for the feed's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Started inside each test, where the sandbox's TLS provider (Conscrypt) is in place. */
    @Before
    public void startFeed() throws Exception {
        // The log is cleared first so that requests left over from a previous test are not counted
        // by repliesArrive or by waitFor conditions.
        FeedStub.requests.clear();
        FeedStub.start();
    }

    @After
    public void stopFeed() {
        FeedStub.stop();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the host does. */
    static Activity launchApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named by the launch intent is loaded by reflection, so the started type is
        // whatever the manifest declares. setup() then runs create, start, resume and visible.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launch).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper so that posted results are delivered, then sleeps 10 ms
        // to let worker threads progress. On timeout it returns without failing and leaves the
        // caller's assertion to report it.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets all of the count replies arrive before the main thread shows any of them. */
    static void repliesArrive(int count) throws InterruptedException {
        // Waits without running the looper until the stub has logged count requests, so no reply
        // is shown early. With count 0 this loop ends at once.
        for (long end = System.nanoTime() + 10_000_000_000L; FeedStub.requests.size() < count && System.nanoTime() < end; ) {
            Thread.sleep(10);
        }
        // The 500 ms pause gives the last replies time to come back before a single idle()
        // delivers them all together. With count 0 it still gives any unexpected fetch time to
        // reach the log.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // trim() drops surrounding spaces and newlines, so assertions compare only the visible
        // words.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The day that many days from today, as yyyy-MM-dd. */
    static String day(int offset) {
        // LocalDate.toString is ISO yyyy-MM-dd, the same pattern BibleUtils.DateConverter formats
        // with.
        return LocalDate.now().plusDays(offset).toString();
    }

    /** That day as the feed's date parameter, yyyyMMdd. */
    static String feedDate(int offset) {
        return day(offset).replace("-", "");
    }

    /** The stand-in's reply for that type and day, as the screen shows it. */
    static String reply(String type, int offset) {
        // Matches FeedStub's "<b>TYPE</b> DATE LANG" body once the bold tags are rendered away,
        // with the AM language the screens request. A screen that also sends content gets that
        // appended, which callers add themselves.
        return type + " " + feedDate(offset) + " AM";
    }

    /** Pops the TTS data check that the screen started in onCreate. */
    static Intent ttsCheck(Activity activity) {
        Intent check = shadowOf(activity).getNextStartedActivity();
        // Fails the test if the next started activity is anything else, for example a chooser.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        return check;
    }

    /** Answers the TTS data check as passed, and has the new engine report itself ready, as a phone's does. */
    static void passTtsCheck(Activity activity) {
        // receiveResult hands the PASS code to the activity's onActivityResult. Only after that
        // does the last TextToSpeech instance exist, and its listener is then told SUCCESS
        // directly.
        shadowOf(activity).receiveResult(ttsCheck(activity), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Registers an app that takes shared plain text, as one installed on the phone would. */
    static void installShareTarget(Activity activity) {
        // The package and class need not exist. The shadow package manager only needs some
        // activity whose filter matches a text/plain ACTION_SEND before a screen will start its
        // chooser.
        ComponentName target = new ComponentName("org.example.messages", "org.example.messages.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A literal type cannot be malformed, so the checked exception becomes an
            // AssertionError rather than being declared.
            throw new AssertionError(e);
        }
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(target);
        packageManager.addIntentFilterForActivity(target, filter);
    }

    /** The ACTION_SEND intent inside the chooser the screen started last. */
    static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, which is the layout
        // Intent.createChooser produces.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }
}
