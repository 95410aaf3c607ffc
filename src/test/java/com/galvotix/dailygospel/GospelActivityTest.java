/*
 * Tests GospelActivity, the launcher screen: its reading from the stub, sharing, reading aloud,
 * night mode, the navigation drawer, and Up from the other screens. @Config installs the nested
 * SpeakingTextToSpeech shadow for every test here so that isSpeaking follows speak and stop.
 * started() keeps the controller in a field so a test can destroy the same activity later.
 */
package com.galvotix.dailygospel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import java.util.Locale;

import com.galvotix.dailygospel.activity.FeastOfDay;
import com.galvotix.dailygospel.activity.GospelActivity;
import com.galvotix.dailygospel.activity.NoteActivity;
import com.galvotix.dailygospel.activity.ReflectionActivity;
import com.galvotix.dailygospel.activity.SaintOfTheDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = GospelActivityTest.SpeakingTextToSpeech.class)
public class GospelActivityTest extends AppTest {

    /** The engine speaks from speak() until stop(), as a phone's engine does. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // True once speak() has recorded some text and for as long as isStopped() is false;
            // before any speak() it is false.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    private ActivityController<GospelActivity> screen;

    private GospelActivity started() throws InterruptedException {
        screen = Robolectric.buildActivity(GospelActivity.class).setup();
        GospelActivity activity = screen.get();
        // Returns only after the reading has arrived, so later menu taps act on a filled screen.
        waitFor(() -> !text(activity, R.id.gospeltext).isEmpty());
        return activity;
    }

    @Test
    public void startShowsTodaysFullReadingAndLoadsTheAd() throws Exception {
        // launchApp goes through the manifest, so this also checks that GospelActivity is the
        // launcher.
        Activity activity = launchApp();
        assertTrue(activity instanceof GospelActivity);
        assertEquals("Today's gospel " + day(0), text(activity, R.id.gospeltitle));
        waitFor(() -> !text(activity, R.id.gospeltext).isEmpty());
        assertEquals(reply("all", 0), text(activity, R.id.gospeltext));
        // "Ad" appears only once loadAd has been called on the stub AdView, so this shows that the
        // screen requests an ad.
        assertEquals("Ad", text(activity, R.id.adView));
    }

    @Test
    public void shareHandsTheHeaderAndReadingToAChooserOnlyWhenAnAppTakesThem() throws Exception {
        GospelActivity activity = started();
        // The TTS data check is popped first, so the next started activity seen is the chooser, or
        // nothing.
        ttsCheck(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // With no app taking text/plain, sharing starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installShareTarget(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = sharedIntent(activity);
        String header = "Today's gospel " + day(0);
        assertEquals(header, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The header and the "all yyyyMMdd AM" reading, joined by a newline.
        assertEquals(header + "\n" + reply("all", 0), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readAloudSpeaksHeaderAndReadingInUsEnglishOncePastTheDataCheckPauseStopsItAndLeavingShutsItDown()
            throws Exception {
        GospelActivity activity = started();
        // Added before the check passes so that the screen's Locale.US setting is accepted.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        passTtsCheck(activity);
        shadowOf(activity).clickMenuItem(R.id.action_read);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Locale.US, engine.getCurrentLanguage());
        // Header and reading are spoken back to back with no separator.
        assertEquals("Today's gospel " + day(0) + reply("all", 0), engine.getLastSpokenText());

        shadowOf(activity).clickMenuItem(R.id.action_pause);
        assertTrue(engine.isStopped());
        // Destroying the activity must shut the engine down.
        screen.destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    public void aFailedDataCheckOpensTheVoiceInstallerAndReadAloudOnlyReportsIt() throws Exception {
        GospelActivity activity = started();
        // A FAIL result makes the screen start the voice-data installer.
        shadowOf(activity).receiveResult(ttsCheck(activity), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.action_read);
        // Exactly one toast, so reading aloud neither spoke nor showed anything else.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void nightModeTurnsTextLightOnDarkAndBackOnTheNextTap() throws Exception {
        GospelActivity activity = started();
        TextView reading = activity.findViewById(R.id.gospeltext);
        shadowOf(activity).clickMenuItem(R.string.nightmode);
        assertEquals(Color.WHITE, reading.getCurrentTextColor());
        // setBackgroundColor installs a ColorDrawable, which is why the background can be cast to
        // read its colour.
        assertEquals(Color.BLACK, ((ColorDrawable) reading.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.gospeltitle)).getCurrentTextColor());

        shadowOf(activity).clickMenuItem(R.string.nightmode);
        assertEquals(Color.BLACK, reading.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) reading.getBackground()).getColor());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndStopSpeechAndUpReturnsToTheGospel() throws Exception {
        GospelActivity activity = started();
        // Speech is started before the drawer taps so the test can see that opening another screen
        // stops it.
        passTtsCheck(activity);
        shadowOf(activity).clickMenuItem(R.id.action_read);
        NavigationView drawer = activity.findViewById(R.id.nv);
        int[] items = {R.string.menu_notes, R.string.title_reflection, R.string.title_activity_saint, R.string.title_gospel_of_day};
        Class<?>[] screens = {NoteActivity.class, ReflectionActivity.class, SaintOfTheDay.class, FeastOfDay.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction with flags 0 runs the item as a tap would, and returns true
            // when the item is handled.
            assertTrue(drawer.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());

        for (Class<?> screen : screens) {
            Activity other = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            shadowOf(other).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(other).getNextStartedActivity();
            // Screens that run a TTS data check in onCreate have that intent queued first, so it
            // is skipped to reach the Up intent.
            if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(up.getAction())) up = shadowOf(other).getNextStartedActivity();
            assertEquals(GospelActivity.class.getName(), up.getComponent().getClassName());
            assertTrue(screen.getName(), (up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void homeOpensTheDrawerAndBackClosesItBeforeLeaving() throws Exception {
        GospelActivity activity = started();
        DrawerLayout drawer = activity.findViewById(R.id.activity_main);
        // On the gospel screen, home opens the drawer instead of navigating.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer, true);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press closes the open drawer and keeps the activity; the second one
        // finishes it.
        activity.onBackPressed();
        settle(drawer, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** DrawerLayout moves only while drawn: run its scroller until the drawer is open or closed. */
    private static void settle(DrawerLayout drawer, boolean open) throws InterruptedException {
        // Each waitFor pass steps the drawer animation with computeScroll, then idles the looper,
        // for up to ten seconds.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }
}
