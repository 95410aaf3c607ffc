/*
 * Tests FeastOfDay, ReflectionActivity and SaintOfTheDay, plus GospelActivity's day switch and
 * offline text, against FeedStub's replies. Each reply echoes its type and date, so a test can
 * tell which request filled which view and check that every request after a menu tap used the new
 * day. Tests that stop the stub to force failures start it again before ending, so AppTest's
 * stopFeed stops a running server.
 */
package com.galvotix.dailygospel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import com.galvotix.dailygospel.activity.FeastOfDay;
import com.galvotix.dailygospel.activity.GospelActivity;
import com.galvotix.dailygospel.activity.ReflectionActivity;
import com.galvotix.dailygospel.activity.SaintOfTheDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class FeedScreensTest extends AppTest {

    private static String saintUrl(int offset) {
        // The exact URL SaintOfTheDay gives its WebView. The shadow WebView only records it and
        // never fetches, so this page never shows up in the stub's request log.
        return "https://feed.evangelizo.org/v2/reader.php?date=" + feedDate(offset) + "&type=saint&lang=AM";
    }

    @Test
    public void gospelOfTheDayShowsTitleAndTextEachFromItsOwnReply() throws Exception {
        FeastOfDay activity = Robolectric.buildActivity(FeastOfDay.class).setup().get();
        assertEquals("Gospel of today:\t" + day(0), text(activity, R.id.gospeltitle2));
        // One request fills the title and one the text. repliesArrive(2) holds the looper until
        // both are logged, so neither view is checked half-filled.
        repliesArrive(2);
        // The trailing " GSP" comes from this screen sending content=GSP, which the stub echoes
        // after the language, giving "reading_lt yyyyMMdd AM GSP".
        assertEquals(reply("reading_lt", 0) + " GSP", text(activity, R.id.gospeltitle3));
        assertEquals(reply("reading", 0) + " GSP", text(activity, R.id.gospeltext2));

        // With the stub down, the fetch for yesterday cannot connect, and the screen has to fall
        // back to its unavailable message in the text view.
        FeedStub.stop();
        shadowOf(activity).clickMenuItem(R.string.gospel_yesterday);
        String missing = "Saint information not available now. Please try later";
        waitFor(() -> text(activity, R.id.gospeltext2).equals(missing));
        assertEquals(missing, text(activity, R.id.gospeltext2));
        FeedStub.start();
    }

    @Test
    public void reflectionShowsTitleAuthorSourceAndBodyEachFromItsOwnReply() throws Exception {
        ReflectionActivity activity = Robolectric.buildActivity(ReflectionActivity.class).setup().get();
        // The header is set from the date at once, before any reply arrives.
        assertEquals("Reflection for day:\t" + day(0), text(activity, R.id.gospeltitle22));
        // Four requests: title, author, source and body.
        repliesArrive(4);
        assertEquals(reply("comment_t", 0), text(activity, R.id.gospeltitle2));
        // Author and source share one view, joined by a period and a tab.
        assertEquals(reply("comment_a", 0) + ".\t" + reply("comment_s", 0), text(activity, R.id.gospeltitle3));
        assertEquals(reply("comment", 0), text(activity, R.id.textView6));
    }

    @Test
    public void saintOfTheDayHandsItsWebViewTheDaysSaintPage() {
        SaintOfTheDay activity = Robolectric.buildActivity(SaintOfTheDay.class).setup().get();
        assertEquals("Saint of today:\t" + day(0), text(activity, R.id.sainttitle));
        WebView page = activity.findViewById(R.id.sainofthedayttext);
        // Only the URL can be checked, because the shadow WebView records loadUrl without loading
        // anything.
        assertEquals(saintUrl(0), shadowOf(page).getLastLoadedUrl());
        assertEquals(20, page.getSettings().getDefaultFontSize());
    }

    @Test
    public void dayItemsMoveTheHeaderAndEveryRequestToThatDay() throws Exception {
        // The arguments are: screen class, menu item string, expected day offset, header view,
        // header prefix, and how many requests one load makes.
        assertMovesTo(GospelActivity.class, R.string.lecture_tomorrow, 1, R.id.gospeltitle, "Today's gospel ", 1);
        assertMovesTo(FeastOfDay.class, R.string.gospel_yesterday, -1, R.id.gospeltitle2, "Gospel of today:\t", 2);
        assertMovesTo(ReflectionActivity.class, R.string.reflection_tomorrow, 1, R.id.gospeltitle22, "Reflection for day:\t", 4);

        // SaintOfTheDay is checked by the URL it loads instead of the request log, since its
        // WebView never reaches the stub.
        SaintOfTheDay saint = Robolectric.buildActivity(SaintOfTheDay.class).setup().get();
        shadowOf(saint).clickMenuItem(R.string.saint_yesterday);
        assertEquals("Saint of today:\t" + day(-1), text(saint, R.id.sainttitle));
        assertEquals(saintUrl(-1), shadowOf((WebView) saint.findViewById(R.id.sainofthedayttext)).getLastLoadedUrl());
    }

    private static void assertMovesTo(Class<? extends Activity> screen, int item, int offset, int header, String prefix,
                                      int requests) throws InterruptedException {
        // Cleared so that requests from an earlier call, or from a screen still loading, are not
        // counted.
        FeedStub.requests.clear();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Waits for the first load to finish before clearing again. Otherwise late requests
        // carrying today's date would be counted after the tap and fail the date check.
        waitFor(() -> FeedStub.requests.size() == requests);
        FeedStub.requests.clear();
        shadowOf(activity).clickMenuItem(item);
        // The header changes on the tap itself, with no wait for replies.
        assertEquals(prefix + day(offset), text(activity, header));
        waitFor(() -> FeedStub.requests.size() == requests);
        // Asserted separately because waitFor returns silently after ten seconds.
        assertEquals(requests, FeedStub.requests.size());
        for (String query : FeedStub.requests) {
            // For offset -1, each query must begin with date= followed by yesterday's yyyyMMdd and
            // an ampersand. The query itself is the failure message.
            assertTrue(query, query.startsWith("date=" + feedDate(offset) + "&"));
        }
    }

    @Test
    public void withoutANetworkEachScreenShowsItsOfflineMessageAndRequestsNothing() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screens' connectivity check treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity gospel = Robolectric.buildActivity(GospelActivity.class).setup().get();
        assertTrue(text(gospel, R.id.gospeltext).startsWith("You do not have an Internet connection."));
        Activity feast = Robolectric.buildActivity(FeastOfDay.class).setup().get();
        assertTrue(text(feast, R.id.gospeltext2).startsWith("Your device does not have internet connection."));
        // Sharing with nothing loaded only shows a toast.
        shadowOf(feast).clickMenuItem(R.id.action_share);
        assertEquals("You do not have internet to share information.", ShadowToast.getTextOfLatestToast());
        Activity reflection = Robolectric.buildActivity(ReflectionActivity.class).setup().get();
        assertTrue(text(reflection, R.id.textView6).startsWith("Your device does not have internet connection."));
        shadowOf(reflection).clickMenuItem(R.id.action_share);
        assertEquals("No tiene datos para compartir.", ShadowToast.getTextOfLatestToast());
        // Reading aloud with no text also only toasts.
        shadowOf(reflection).clickMenuItem(R.id.action_read);
        assertEquals("You do not have information to listen.", ShadowToast.getTextOfLatestToast());
        Activity saint = Robolectric.buildActivity(SaintOfTheDay.class).setup().get();
        // Offline, the saint screen loads the message into its WebView as data instead of loading
        // the feed URL.
        assertTrue(shadowOf((WebView) saint.findViewById(R.id.sainofthedayttext)).getLastLoadData().data
                .contains("Your device does not have internet connection."));

        // The wait ends at once, but the 500 ms sleep still lets any stray fetch reach the stub
        // before the emptiness check.
        repliesArrive(0);
        assertTrue(FeedStub.requests.toString(), FeedStub.requests.isEmpty());
    }

    @Test
    public void gospelOfTheDaySharesTitleAndTextAndSwitchesNightMode() throws Exception {
        FeastOfDay activity = Robolectric.buildActivity(FeastOfDay.class).setup().get();
        repliesArrive(2);
        // Installed only after loading, because without a matching app the screen starts no
        // chooser.
        installShareTarget(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = sharedIntent(activity);
        assertEquals(reply("reading_lt", 0) + " GSP", send.getStringExtra(Intent.EXTRA_SUBJECT).trim());
        // The shared text is title, then a newline, then body, each carrying the " GSP" content
        // suffix.
        assertEquals(reply("reading_lt", 0) + " GSP\n" + reply("reading", 0) + " GSP", send.getStringExtra(Intent.EXTRA_TEXT).trim());

        // The first tap turns the text of all three views white, and the second turns it back to
        // black.
        shadowOf(activity).clickMenuItem(R.string.nightmode);
        for (int id : new int[] {R.id.gospeltitle2, R.id.gospeltitle3, R.id.gospeltext2}) {
            assertEquals(Color.WHITE, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        shadowOf(activity).clickMenuItem(R.string.nightmode);
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.gospeltext2)).getCurrentTextColor());
    }

    @Test
    public void reflectionReadsAloudInUsEnglishSharesSwitchesNightModeAndShutsSpeechDownOnLeaving() throws Exception {
        // The stub is down while the screen first loads, so the reflection has no text and reading
        // aloud can only toast.
        FeedStub.stop();
        ActivityController<ReflectionActivity> screen = Robolectric.buildActivity(ReflectionActivity.class).setup();
        ReflectionActivity activity = screen.get();
        // Made available before the check passes, so the screen's request for Locale.US is
        // accepted by the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        passTtsCheck(activity);
        // Gives the failed first fetches time to finish before the read tap.
        Thread.sleep(500);
        shadowOf(activity).clickMenuItem(R.id.action_read);
        assertEquals("You do not have information to listen.", ShadowToast.getTextOfLatestToast());

        FeedStub.start();
        // Reloads today's reflection now that the stub is back up.
        shadowOf(activity).clickMenuItem(R.string.reflection_today);
        repliesArrive(4);
        shadowOf(activity).clickMenuItem(R.id.action_read);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Spoken text is title and body run together with no separator, unlike the shared text,
        // which puts a newline between them.
        assertEquals(reply("comment_t", 0) + reply("comment", 0), engine.getLastSpokenText());
        assertEquals(Locale.US, engine.getCurrentLanguage());

        installShareTarget(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = sharedIntent(activity);
        assertEquals(reply("comment_t", 0), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(reply("comment_t", 0) + "\n" + reply("comment", 0), send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.string.nightmode);
        for (int id : new int[] {R.id.gospeltitle22, R.id.gospeltitle2, R.id.gospeltitle3, R.id.textView6}) {
            assertEquals(Color.WHITE, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        // Destroying the screen has to shut the engine down, not merely stop it.
        screen.destroy();
        assertTrue(engine.isShutdown());
    }
}
