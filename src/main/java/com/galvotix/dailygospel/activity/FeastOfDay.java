/*
 * Shows one gospel reading for a chosen day, either yesterday, today or tomorrow, with its title
 * fetched separately, below a banner ad. It offers menu items to change the day, toggle night
 * colours, share the text or go up to GospelActivity. CreateContent turns the chosen day into two
 * feed URLs and starts Settitle and SetGospel, each an AsyncTask that fetches one reply and shows
 * it as HTML in its own view. headertext keeps the header so that switchTheme can restore it.
 */
package com.galvotix.dailygospel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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

public class FeastOfDay extends AppCompatActivity {

    private AdView mAdView;
    private TextView txtgospel;
    private TextView txtShowTextResult;
    private TextView txtgospeltitle;
    /**
     * Record the last day picked from the menu; CreateContent itself is passed literals, so these
     * fields only decide the day used in onCreate, which is today.
     */
    private boolean yesterday = false;
    private boolean tomorrow = false;
    private boolean nightmode = false;
    /**
     * Holds the last task started; since SetGospel runs after Settitle, it ends up referencing the
     * gospel task.
     */
    AsyncTask<Void, Void, Void> mTask;
    private saintUtils webViewClient;
    /**
     * Set by CreateContent, which onCreate runs first, so switchTheme never restores a null
     * header.
     */
    private String headertext;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feast_of_day);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both flags are still false here, so the first load is today's reading.
        CreateContent(yesterday, tomorrow);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // String resource ids double as menu item ids and are matched in onOptionsItemSelected;
        // night mode has order 1 so it sorts after the three day items, which have order 0.
        menu.add(0, R.string.nightmode, 1, R.string.nightmode);
        menu.add(0, R.string.gospel_yesterday, 0, R.string.gospel_yesterday);
        menu.add(0, R.string.gospel_today, 0, R.string.gospel_today);
        menu.add(0, R.string.gospel_tomorrow, 0, R.string.gospel_tomorrow);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_randomverse, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        // Handle item selection
        switch (item.getItemId())
        {

            case android.R.id.home:
            {

                intent = new Intent(getApplicationContext(), GospelActivity.class);
                // CLEAR_TOP returns to an existing GospelActivity and closes the activities above
                // it instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }

            case R.id.action_share:
            {

                // txtgospeltitle is only assigned in Settitle, which runs only when online, so
                // starting offline leads to this toast until switchTheme assigns the view.
                if (txtgospel != null && txtgospeltitle != null) {

                    ShareContent(txtgospeltitle.getText().toString(), txtgospel.getText().toString());
                } else Toast.makeText(this, "You do not have internet to share information.", Toast.LENGTH_SHORT).show();

                return true;
            }
            case R.string.gospel_today:{
                tomorrow = false;
                yesterday = false;

                CreateContent(false, false);
                return true;
            }

            case R.string.gospel_tomorrow:{

                tomorrow = true;
                yesterday = false;

                CreateContent(false, true);
                return true;

            }

            case R.string.gospel_yesterday: {

                yesterday = true;
                tomorrow = false;

                CreateContent(true, false);
                return true;
            }

            case R.string.nightmode: {
                nightmode = !nightmode;
                return switchTheme(nightmode);
            }

            default:
                // Any other item is reported as handled without passing to super.
                return true;

        }

    }

    /**
     * Builds both URLs from BibleUtils.DateConverter(y, t), sets the header, then either starts
     * both fetches or shows an offline message in the gospel view.
     */
    public void CreateContent(boolean y, boolean t) {

        String urlgospeltitle = "";
        String urlgospel = "";

        String date = BibleUtils.DateConverter(y, t);

        // fecha is the date with its separators removed, the form the feed's date parameter takes.
        String fecha = RemoveCharFromDate(date);

        if (date != "")
        {
            urlgospel = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=reading&lang=AM&content=GSP",  fecha);
            urlgospeltitle =  String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=reading_lt&lang=AM&content=GSP",  fecha);
        }
        else
        {
            // When date equals the empty literal, fixed fallback URLs for one set day are used
            // instead.
            urlgospel = "https://feed.evangelizo.org/v2/reader.php?date=20190731&type=reading&lang=AM&content=GSP";
            urlgospeltitle = "https://feed.evangelizo.org/v2/reader.php?date=20190731&type=reading_lt&lang=AM&content=GSP";
        }


        txtShowTextResult = findViewById(R.id.gospeltitle2);
        txtShowTextResult.setText("Gospel of today:\t"+ date);
        // Kept so that switchTheme can put the same header back.
        headertext = "Gospel of today:\t"+ date;

        txtgospel = findViewById(R.id.gospeltext2);

        if (isNetworkAvailable()) {

            // Each fetch keeps its reply in its own task, and shows it in its own view.
            Settitle(urlgospeltitle);

            // The two tasks run independently, so the title and the text may appear in either
            // order.
            SetGospel(urlgospel);

        }
        else
        {

            txtgospel = findViewById(R.id.gospeltext2);
            txtgospel.setText("Your device does not have internet connection. Please enable mobile data.");

        }

    }

    /**
     * Fetches the URL off the main thread and shows the reply parsed as HTML. An IOException is
     * only logged, and the view then shows the not-available message.
     */
    public void SetGospel (final String urlgospel)
    {

        txtgospel = findViewById(R.id.gospeltext2);
        // doInBackground runs off the main thread; onPostExecute runs on it, which is why only it
        // touches the view.
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply, so that another task's reply never reaches this view.
            String jsonString;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    jsonString = BibleUtils.getJsonFromServer(urlgospel);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if(jsonString !=null){


                    // The reply is rendered as HTML markup rather than shown as raw text.
                    txtgospel.setText(Html.fromHtml(jsonString));

                }
                else {

                    txtgospel.setText("Saint information not available now. Please try later");
                }

            }
        }.execute();

    }

    /**
     * Removes two separator characters from the date. For a value shaped like YYYY-MM-DD, deleting
     * index 4 gives YYYYMM-DD, and index 6 of that is the second dash, giving YYYYMMDD.
     */
    private String RemoveCharFromDate (String datevalue)
    {
        String date = "";

        try {

            StringBuilder sb = new StringBuilder(datevalue);
            sb.deleteCharAt(4);
            // The index counts from the string already shortened by one character.
            sb.deleteCharAt(6);

            date = sb.toString();

        } catch (Exception ignored) {}

        // A null input or one shorter than seven characters throws inside the try, and "" is
        // returned.
        return date;

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same fetch pattern as SetGospel, but for the title URL and the gospeltitle3 view.
     */
    public void Settitle (final String urlgospeltitle)
    {

        txtgospeltitle = findViewById(R.id.gospeltitle3);
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply, so that another task's reply never reaches this view.
            String jsonString;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    jsonString = BibleUtils.getJsonFromServer(urlgospeltitle);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if(jsonString !=null){


                    txtgospeltitle.setText(Html.fromHtml(jsonString));

                }
                else {

                    txtgospeltitle.setText("Saint information not available now. Please try later");
                }

            }
        }.execute();

    }

    private void ShareContent(String name, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Keeps the chooser from staying in this task when the task is reset from the launcher.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The title is both the subject and the first line of the body.
        sendIntent.putExtra(Intent.EXTRA_TEXT, name +"\n"+ message);

        // The chooser is only started when some app can take plain text; otherwise nothing
        // happens.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, this.getResources().getString(R.string.share)));
        }
    }

    /**
     * Looks the views up again, restores the header from headertext and applies the colours to the
     * header, text and title. Returning true marks the menu event as handled.
     */
    private boolean switchTheme(boolean onOff) {

        txtShowTextResult = findViewById(R.id.gospeltitle2);
        txtgospel = findViewById(R.id.gospeltext2);
        txtShowTextResult.setText(headertext);

        // Assigning the title view here means sharing no longer hits the null branch after a theme
        // switch.
        txtgospeltitle = findViewById(R.id.gospeltitle3);

        BibleUtils.SetColors(txtShowTextResult, onOff);
        BibleUtils.SetColors(txtgospel, onOff);
        BibleUtils.SetColors(txtgospeltitle, onOff);

        return true;

    }

}
