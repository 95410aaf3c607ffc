/*
 * Shows the saint of a chosen day in a WebView, with menu items to switch between yesterday, today
 * and tomorrow, and an up button back to GospelActivity. CreateContent turns the day flags into a
 * date and builds the saint feed URL. When online, it hands the URL to a saintUtils client that it
 * installs on the WebView; offline, it loads an inline message instead. The day flags live in
 * fields, and each menu choice sets both before rebuilding.
 */
package com.galvotix.dailygospel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvotix.dailygospel.R;
import com.galvotix.dailygospel.utils.BibleUtils;
import com.galvotix.dailygospel.utils.saintUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SaintOfTheDay extends AppCompatActivity {

    private NavigationView nv;
    private TextView txtShowTextResult;
    private TextView txtsaintdescription;
    private WebView mWebView;
    private saintUtils webViewClient;
    /**
     * Both false means today, and the menu handlers keep at most one of them true.
     */
    private boolean yesterday = false;
    private boolean tomorrow = false;
    private  AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saint_of_the_day);
        //Show Back Button on App title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both flags start false, so today loads first.
        CreateContent(yesterday, tomorrow);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids serve as item ids and are matched in onOptionsItemSelected.
        menu.add(0,R.string.saint_yesterday, 0, R.string.saint_yesterday);
        menu.add(0, R.string.saint_today, 0, R.string.saint_today);
        menu.add(0, R.string.saint_tomorrow, 0, R.string.saint_tomorrow);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case  android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), GospelActivity.class);
                // CLEAR_TOP brings an existing GospelActivity forward and finishes the activities
                // above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.string.saint_yesterday:
                yesterday = true;
                tomorrow = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.saint_today:
                tomorrow = false;
                yesterday = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.saint_tomorrow:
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

        String urlsaint;
        String date = BibleUtils.DateConverter(yesterday, tomorrow);
        String dateoutput = RemoveCharFromDate(date);
        //Set Saint Section in screen
        if (date != "") {
            urlsaint = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=saint&lang=AM", dateoutput);
        } else {
            urlsaint = "https://feed.evangelizo.org/v2/reader.php?date=20190614&type=saint&lang=AM";
        }
        txtShowTextResult = findViewById(R.id.sainttitle);
        // The header always reads as today, even for the yesterday and tomorrow choices; only the
        // appended date differs.
        txtShowTextResult.setText("Saint of today:\t" + date);
        mWebView = findViewById(R.id.sainofthedayttext);
        if (isNetworkAvailable()) {
            webViewClient = new saintUtils(urlsaint);
            // The URL reaches saintUtils twice, through its constructor and through this direct
            // call with the WebView. The client is installed afterwards, so later navigations
            // inside the view also pass through it.
            webViewClient.shouldOverrideUrlLoading(mWebView, urlsaint);
            mWebView.setWebViewClient(webViewClient);
        } else {
            // Offline, the view gets an inline HTML message and no new client is installed, so a
            // client from an earlier online load stays on the view.
            mWebView.loadData("<html><body>Your device does not have internet connection. Please enable mobile data.</body></html>", "text/html; charset=utf-8", "utf-8");
        }
        // Set on both paths, so online and offline content share the default font size of 20.
        mWebView.getSettings().setDefaultFontSize(20);
    }

    /**
     * Same separator stripping as in ReflectionActivity: index 4, then index 6 of the shortened
     * string. Null or short input yields the empty string.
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
        // A null active network info means no default network, which counts as offline.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
