/*
 * Shows a daily reflection for a chosen day, fetched as four feed pieces (title, author, source
 * and body) and written into text views, with menu actions to switch between yesterday, today and
 * tomorrow, toggle night colors, share, and read aloud. CreateContent turns the day flags into a
 * date and request URLs, then starts background tasks that write their replies to the views on the
 * UI thread. Speech depends on a check started in onCreate: its result in onActivityResult creates
 * the engine, and onInit picks the language. The view fields stay null until a fetch, the offline
 * message or a theme switch looks them up, and the share and read actions test for that.
 */
package com.galvotix.dailygospel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotix.dailygospel.R;
import com.galvotix.dailygospel.utils.BibleUtils;
import com.galvotix.dailygospel.utils.saintUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Locale;

/**
 * Registers itself as the engine's init listener, so onInit runs once the engine built in
 * onActivityResult is ready.
 */
public class ReflectionActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private saintUtils webViewClient;
    private TextView txtgospeltitle;
    private TextView txtfuente;
    private TextView txtgospel;
    private TextView txttitlereflection;
    /**
     * Holds only the most recently started fetch, because Settitle, SetAuthor and SetGospel each
     * replace it.
     */
    AsyncTask<Void, Void, Void> mTask;
    private String reflectiondate;
    private String reflectiontitle;
    private String reflectionauthor;
    private TextView txtreflection;
    String Gospeltext;
    private AdView mAdView;
    private TextToSpeech myTTS;
    /**
     * The menu handlers keep at most one of these two flags true, and both false means today when
     * passed to BibleUtils.DateConverter.
     */
    private boolean yesterday = false;
    private boolean tomorrow = false;
    /**
     * Flipped on each night-mode selection and passed to switchTheme; it starts false, so the
     * first selection passes true.
     */
    private boolean nightmode=false;
    /**
     * Pairs the voice-data check started in onCreate with its result in onActivityResult.
     */
    private int MY_DATA_CHECK_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reflection);
        //Data check for TTS
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The engine is not created here. It is built only after this check reports success, so
        // speech is unavailable until then.
        startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        //ShowBack Button on App title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both day flags start false, so the first load is today.
        CreateContent(yesterday, tomorrow);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as item ids, which is how onOptionsItemSelected tells these
        // items apart. Night mode gets order 1, so it sorts after the three day items with order
        // 0.
        menu.add(0, R.string.nightmode, 1, R.string.nightmode);
        menu.add(0, R.string.reflection_yesterday, 0, R.string.reflection_yesterday);
        menu.add(0, R.string.reflection_today, 0, R.string.reflection_today);
        menu.add(0, R.string.reflection_tomorrow, 0, R.string.reflection_tomorrow);
        // The inflated resource supplies the items matched by the R.id cases below.
        getMenuInflater().inflate(R.menu.menu_randomverse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.string.nightmode:
                nightmode=!nightmode;
                return switchTheme(nightmode);
            case R.id.action_share:
                // Both views are null until a fetch or a theme switch looks them up, so the toast
                // covers sharing before any content exists.
                if(txtgospel!= null &&txtgospeltitle!=null){
                    ShareContent(txtgospeltitle.getText().toString(), txtgospel.getText().toString());
                }else{
                    Toast.makeText(this, "No tiene datos para compartir.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_read:
                // Offline, no title view was looked up, and there is nothing to listen to.
                String text = txtgospeltitle != null ? txtgospeltitle.getText().toString() + txtgospel.getText().toString() : null;
                if (text != null) {
                        if (!text.isEmpty()) {
                            SpeakWords(text);
                        } else {
                            Toast.makeText(this, "You do not have information to listen.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "You do not have information to listen.", Toast.LENGTH_SHORT).show();
                    }
                break;
            case R.id.action_pause:
                StopTTS();
                break;
            case android.R.id.home:
                Intent returnIntent = new Intent(getApplicationContext(), GospelActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing GospelActivity in the task is brought
                // forward and the activities above it, this one included, are finished.
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnIntent);
                // Speech is stopped here so the engine does not keep reading after leaving.
                if(myTTS != null && myTTS.isSpeaking()){StopTTS();}
                break;
            case R.string.reflection_yesterday:
                yesterday = true;
                tomorrow = false;
                // Each day choice refetches every piece. If a fetch fails, the earlier day's text
                // stays in its view while the header shows the new date.
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.reflection_today:
                tomorrow = false;
                yesterday = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.reflection_tomorrow:
                tomorrow = true;
                yesterday = false;
                CreateContent(yesterday, tomorrow);
                break;
            default:
                break;
        }
        return true;
    }

    public void CreateContent(boolean yesterday, boolean tomorrow) {
        String urltitle;
        String urlreflection;
        String urlauthor;
        String urlsource;
        String date = BibleUtils.DateConverter(yesterday, tomorrow);
        String dateoutput = RemoveCharFromDate(date);
        //Set Reflection Section in screen
        if (date != "") {
            txttitlereflection = findViewById(R.id.gospeltitle22);
            txttitlereflection.setText("Reflection for day:\t" + date);
            reflectiondate = "Reflection for day:\t" + date;
            urlreflection = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment&lang=AM", dateoutput);
            urltitle = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_t&lang=AM", dateoutput);
            urlauthor = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_a&lang=AM", dateoutput);
            urlsource = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_s&lang=AM", dateoutput);

        } else {
            urlreflection = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment&lang=AM";
            urltitle = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_t&lang=AM";
            urlauthor = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_a&lang=AM";
            urlsource = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_s&lang=AM";
        }
        // Fetches start only while a network is connected. Offline, only the body view gets a
        // message, so the title and author keep any earlier text.
        if (isNetworkAvailable()) {
            Settitle(urltitle);
            SetAuthor(urlauthor, urlsource);
            // Tasks started with execute run one at a time on AsyncTask's serial executor, so the
            // title, author and body requests are made in that order.
            SetGospel(urlreflection);
        } else {
            txtgospel = findViewById(R.id.textView6);
            txtgospel.setText("Your device does not have internet connection. Please enable mobile data..");
        }
    }

    /**
     * Looks up all four views before coloring, so it works before any fetch has assigned the
     * fields. As a side effect, the share and read actions then see non-null views.
     */
    private boolean switchTheme(boolean isNightMode){
        txttitlereflection= findViewById(R.id.gospeltitle22);
        txtgospeltitle=findViewById(R.id.gospeltitle2);
        txtreflection=findViewById(R.id.gospeltitle3);
        txtgospel =findViewById(R.id.textView6);
        BibleUtils.SetColors(txttitlereflection, isNightMode);
        BibleUtils.SetColors(txtgospeltitle, isNightMode);
        BibleUtils.SetColors(txtreflection, isNightMode);
        BibleUtils.SetColors(txtgospel, isNightMode);
        return true;
    }
    /**
     * Resets both day flags and rebuilds for today, the same as the today menu item.
     */
    private void TodaysGospel() {
        tomorrow = false;
        yesterday = false;
        CreateContent(yesterday, tomorrow);
    }

    /**
     * Strips separators from a date string. It deletes index 4, then index 6 of the shortened
     * string (the original index 7), so a string shaped AAAA-BB-CC becomes AAAABBCC. A null or
     * too-short date throws inside the try, and the empty string is returned.
     */
    private String RemoveCharFromDate(String date) {
        StringBuilder temp;
        String dateoutput = "";
        try {
            temp = new StringBuilder(date);
            temp.deleteCharAt(4);
            temp.deleteCharAt(6);
            dateoutput = temp.toString();
        } catch (Exception ex) {

        }
        return dateoutput;
    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void Settitle(final String urlreflectiontitle) {
        txtgospeltitle = findViewById(R.id.gospeltitle2);
        // Cleared before the request, so a failed fetch leaves it empty instead of holding the
        // earlier day's title.
        reflectiontitle = "";
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply, so that another task's reply never reaches this view.
            String jsonString;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // An IOException leaves jsonString null, which onPostExecute treats as nothing
                    // to show.
                    jsonString = BibleUtils.getJsonFromServer(urlreflectiontitle);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (jsonString != null) {
                    // The reply is parsed as HTML. The view gets the styled Spanned, while
                    // reflectiontitle keeps its plain text.
                    Spanned temptitle= Html.fromHtml(jsonString);
                    txtgospeltitle.setText(temptitle);
                    reflectiontitle=temptitle.toString();
                }
            }
        };
        mTask.execute();
    }

    public void SetGospel(final String urlreflection) {
        txtgospel = findViewById(R.id.textView6);
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply, so that another task's reply never reaches this view.
            String jsonString;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    jsonString = BibleUtils.getJsonFromServer(urlreflection);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (jsonString != null) {
                    // Unlike the title, the body is shown as plain text, so the styling from the
                    // parsed markup is dropped.
                    txtgospel.setText(Html.fromHtml(jsonString).toString());
                }
            }
        };
        mTask.execute();
    }

    public void SetAuthor(final String urlauthor, final String urlsource) {
        txtreflection = findViewById(R.id.gospeltitle3);
        // Cleared before the request for the same reason as reflectiontitle: it only ever holds a
        // successful reply.
        reflectionauthor = "";
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own replies, so that another task's reply never reaches this view.
            String jsonString;
            String jsonString2;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If the author request throws, the source request is skipped. Both replies
                    // must be non-null for anything to be shown.
                    jsonString = BibleUtils.getJsonFromServer(urlauthor);
                    jsonString2 = BibleUtils.getJsonFromServer(urlsource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (jsonString != null && jsonString2 != null) {
                    Spanned author = Html.fromHtml(jsonString);
                    Spanned source = Html.fromHtml(jsonString2);
                    // Concatenating the Spanned values turns them into plain strings, giving the
                    // author, a period, a tab, then the source.
                    txtreflection.setText(author + ".\t" + source);
                    reflectionauthor=author + ".\t" + source;
                }
            }
        };
        mTask.execute();
    }

    private void ShareContent(String title, String gospelContent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title serves both as the subject and as the first line of the shared text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + gospelContent);
        // When no app can handle a plain-text send, sharing is skipped silently instead of
        // startActivity throwing ActivityNotFoundException.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    private void SpeakWords(String speech) {
        //get the phone to say the contents of speech
        try {
            // myTTS stays null until the voice-data check has passed, so an early call throws
            // inside the try and the exception message is shown by the catch's toast.
            if (!speech.isEmpty() && speech != null) {
                // QUEUE_FLUSH drops anything still queued, so a new read replaces the one in
                // progress.
                myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
            } else {
                Toast.makeText(this, speech, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    private void StopTTS() {
        // Stops only while something is playing. With a null engine, before the check passes, this
        // does nothing.
        if (myTTS != null && myTTS.isSpeaking()) {
            myTTS.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the voice-data check started in onCreate uses this request code.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(this, this);
            } else {
                //no data - install it now
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // No engine is created on this path, so speech stays unavailable until the
                // activity is created again and the check passes.
                startActivity(installTTSIntent);
            }
        }
    }

    @Override
    public void onInit(int initStatus) {

        //check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            // setLanguage is called when US English is available at any level, including
            // LANG_COUNTRY_AVAILABLE. A missing language leaves the engine's default in place.
            if (myTTS.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE)
                myTTS.setLanguage(Locale.US);
        } else if (initStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the engine's service connection along with the screen.
        if (myTTS != null) {
            myTTS.shutdown();
        }
        super.onDestroy();
    }
}
