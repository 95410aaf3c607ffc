/*
 * Keeps one free-text note across visits to the screen. onCreate reads the "note" string from the
 * private "notes" preferences into the EditText, and onPause writes the current text back, so any
 * way of leaving saves it. The up arrow sends the user back to GospelActivity.
 */
package com.galvotix.dailygospel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;

import com.galvotix.dailygospel.R;

/**
 * A single note, kept in SharedPreferences when the screen is left and shown again when it opens.
 */
public class NoteActivity extends AppCompatActivity {

    private EditText txtnote;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("notes", MODE_PRIVATE);
        txtnote = findViewById(R.id.note);
        // The "" default means a first visit, with nothing saved yet, shows an empty field.
        txtnote.setText(preferences.getString("note", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // apply() saves in the background, so pausing never waits on storage; preferences was set
        // in onCreate, which always runs before onPause.
        preferences.edit().putString("note", txtnote.getText().toString()).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), GospelActivity.class);
            // CLEAR_TOP closes the activities stacked above an existing GospelActivity in the task
            // instead of adding another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
