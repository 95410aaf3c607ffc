/*
 * Main screen: shows the full daily readings for a chosen day, with a navigation drawer to other
 * screens, text-to-speech reading, sharing, night colours and a banner ad. At start it asks the
 * platform to check for speech data; onActivityResult then creates the TextToSpeech engine, and
 * onInit picks its language. CreateContent builds one feed URL from the chosen day and SetGospel
 * fetches it in an AsyncTask, rendering the reply as HTML. Speech is stopped when the drawer opens
 * another screen, and the engine is shut down in onDestroy.
 */
package com.galvotix.dailygospel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotix.dailygospel.R;
import com.galvotix.dailygospel.utils.BibleUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.Locale;

public class GospelActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{

    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    private TextView txtShowTextResult;
    private TextView txtgospel;
    private AdView mAdView;
    private boolean yesterday = false;
    private boolean tomorrow = false;
    private boolean nightmode = false;
    private NavigationView nv;
    /**
     * Holds the most recently started fetch task.
     */
    AsyncTask<Void, Void, Void> mTask;
    private String url;
    /**
     * Null until the speech-data check passes in onActivityResult.
     */
    private TextToSpeech myTTS;
    /**
     * Set to the URL of every load, whether or not a fetch starts.
     */
    private String LastUrl;
    /**
     * Request code matched in onActivityResult to recognise the speech-data check reply.
     */
    private int MY_DATA_CHECK_CODE = 0;
    private String headertext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gospel);

        //check for TTS data
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The reply arrives in onActivityResult, so myTTS is still null while onCreate runs.
        startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

        //drawer part
        drawer = findViewById(R.id.activity_main);

        // Links the drawer to the action bar's home button, which is why onOptionsItemSelected
        // offers the item to drawerToggle first.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.Open, R.string.Close);
        drawer.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        nv = findViewById(R.id.nv);

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // The drawer is closed before any screen opens, including for ids not in the
                // switch.
                drawer.closeDrawer(GravityCompat.START);

                int id = item.getItemId();

                switch (id) {

                    case R.string.menu_notes: {

                        startActivity(new Intent(GospelActivity.this, NoteActivity.class));
                        // Speech is stopped after starting the new screen so it doesn't keep
                        // reading over it.
                        if (myTTS != null && myTTS.isSpeaking()) StopTTS();
                        break;
                    }

                    case R.string.title_reflection: {

                        startActivity(new Intent(GospelActivity.this, ReflectionActivity.class));
                        if (myTTS != null && myTTS.isSpeaking()) StopTTS();
                        break;
                    }

                    case R.string.title_activity_saint: {

                        startActivity(new Intent(GospelActivity.this, SaintOfTheDay.class));
                        if (myTTS != null && myTTS.isSpeaking()) StopTTS();
                        break;
                    }

                    case R.string.title_gospel_of_day: {

                        startActivity(new Intent(GospelActivity.this, FeastOfDay.class));
                        if (myTTS != null && myTTS.isSpeaking()) StopTTS();
                        break;
                    }


                }

                // True marks the drawer item as selected for every id.
                return true;

            }

        });


        //google ads part
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // yesterday and tomorrow are still false here, so the first load is today.
        CreateContent(yesterday, tomorrow);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public void CreateContent(boolean y, boolean t) {

        // Fallback URL used when date equals the empty literal; otherwise replaced by the dated
        // URL below.
        url = "https://feed.evangelizo.org/v2/reader.php?date=20190402&type=all&lang=SP";

        String date = BibleUtils.DateConverter(y, t);

        String fecha = RemoveCharFromDate(date);
        if (date != "") {
            url = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=all&lang=AM", fecha);
        }
        LastUrl = url;

        //set title
        txtShowTextResult = findViewById(R.id.gospeltitle);
        // The same string goes to headertext so switchTheme can restore it.
        txtShowTextResult.setText("Today's gospel " + date);
        headertext = "Today's gospel " + date;

        txtgospel = findViewById(R.id.gospeltext);

        // Offline, no fetch starts and the reading view shows a message in place of the text.
        if (isNetworkAvailable()) {

            SetGospel(url);

        } else {

            txtgospel = findViewById(R.id.gospeltext);
            txtgospel.setText("You do not have an Internet connection. Please, activate the data to be able to read today's gospel.");

        }

    }

    public void SetGospel(final String urlgospel) {

        txtgospel = findViewById(R.id.gospeltext);
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply, so that a failed fetch never shows an earlier day's reading.
            String jsonString;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // An IOException leaves jsonString null and is only printed.
                    jsonString = BibleUtils.getJsonFromServer(urlgospel);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // After an IOException jsonString is null, and the view says the reading is missing.
                if (jsonString != null) {

                    txtgospel.setText(Html.fromHtml(jsonString));

                } else txtgospel.setText("Gospel not available now. Please try later");


            }
        }.execute();

    }

    /**
     * Deletes index 4, then index 6 of the shortened string: a YYYY-MM-DD value becomes YYYYMMDD.
     * Null or input shorter than seven characters throws, and the catch returns "".
     */
    private String RemoveCharFromDate(String datevalue) {
        String date = "";

        try {

            StringBuilder sb = new StringBuilder(datevalue);
            sb.deleteCharAt(4);
            sb.deleteCharAt(6);

            date = sb.toString();

        } catch (Exception ignored) {
        }

        return date;

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; otherwise the activity handles Back as usual.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle icon with the drawer state once any restored state is in place.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust to the new configuration.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids serve as item ids; night mode has order 1, after the three day items
        // at order 0.
        menu.add(0, R.string.nightmode, 1, R.string.nightmode);
        menu.add(0, R.string.lecture_yesterday, 0, R.string.lecture_yesterday);
        menu.add(0, R.string.lecture_today, 0, R.string.lecture_today);
        menu.add(0, R.string.lecture_tomorrow, 0, R.string.lecture_tomorrow);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_randomverse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.action_share: {

                // Both views are assigned in CreateContent, which onCreate always runs, so this
                // toast shows only if that never ran.
                if (txtShowTextResult != null && txtgospel != null) {

                    ShareContent(txtShowTextResult.getText().toString(), txtgospel.getText().toString());

                } else Toast.makeText(this, "No tiene datos para compartir.", Toast.LENGTH_SHORT).show();

                break;
            }
            case R.id.action_read: {

                // Header and text are joined with no separator, so speech runs straight from the
                // date into the reading.
                String myWords = txtShowTextResult.getText().toString() + txtgospel.getText().toString();

                if (myWords != null) {

                    // An empty header and text give a toast instead of speech.
                    if (!myWords.isEmpty()) {

                        SpeakWords(myWords);

                    } else
                        Toast.makeText(this, "You do not have information to listen.", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(this, "You do not have information to listen.", Toast.LENGTH_SHORT).show();

                break;

            }
            case R.id.action_pause: {
                // Does nothing if the engine is not created or not speaking.
                StopTTS();
                break;
            }

            case R.string.lecture_today: {
                tomorrow = false;
                yesterday = false;

                // Each day choice records the flags and reloads through CreateContent with
                // matching literals.
                CreateContent(false, false);
                break;
            }

            case R.string.lecture_tomorrow: {

                tomorrow = true;
                yesterday = false;

                CreateContent(false, true);
                break;

            }

            case R.string.lecture_yesterday: {

                yesterday = true;
                tomorrow = false;

                CreateContent(true, false);
                break;

            }

            case R.string.nightmode: {
                nightmode = !nightmode;
                // Night mode returns here, skipping the super call below.
                return switchTheme(nightmode);
            }
            default:
                break;
        }

        // Every case ending in break, including the default, also passes the item to the
        // superclass.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Puts headertext back in the header and applies night or day colours to the header and the
     * reading through BibleUtils.SetColors.
     */
    private boolean switchTheme(boolean onOff) {

        txtShowTextResult = findViewById(R.id.gospeltitle);
        txtgospel = findViewById(R.id.gospeltext);
        txtShowTextResult.setText(headertext);

        BibleUtils.SetColors(txtShowTextResult, onOff);
        BibleUtils.SetColors(txtgospel, onOff);

        return true;

    }

    private void ShareContent(String name, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Keeps the chooser from staying in this task after a launcher reset.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n" + message);

        // With no app able to take plain text, nothing is shown.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, this.getResources().getString(R.string.share)));
        }
    }

    private void SpeakWords(String speech) {

        //speak straight away
        try {
            // The text is checked for emptiness before the null check, so a null speech would
            // throw and be caught below.
            if (!speech.isEmpty() && speech != null)
                myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
            else Toast.makeText(this, speech, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // When myTTS is still null, the call throws and the exception message is shown as a
            // toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void StopTTS() {

        // Stops only while speaking, and is harmless before the engine exists.
        if (myTTS != null) if (myTTS.isSpeaking()) myTTS.stop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //check for TTS data
        if (requestCode == MY_DATA_CHECK_CODE) {
            // The engine is created only when speech data is present; this activity is its init
            // listener.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(this, this);
            } else {
                //no data - install it now
                Intent installTTSIntent = new Intent();
                // Missing data opens the platform installer, and no engine is created in that
                // case.
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }

    /**
     * Sets US English when the engine reports that locale available at any level (language,
     * country or variant), and shows a toast on ERROR.
     */
    @Override
    public void onInit(int initStatus) {
        //check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            // The language changes when US English is available at any level (language, country or
            // variant); a missing language leaves the engine's default.
            if (myTTS.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(Locale.US);
        } else if (initStatus == TextToSpeech.ERROR)
            Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine's service connection along with the screen.
        if (myTTS != null) myTTS.shutdown();
        // The engine is shut down before super.onDestroy runs.
        super.onDestroy();
    }
}
