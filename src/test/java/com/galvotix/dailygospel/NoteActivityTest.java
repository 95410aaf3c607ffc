/*
 * Checks that a note survives leaving the screen: pausing the first activity saves it to
 * SharedPreferences, and a fresh activity reads it back in onCreate.
 */
package com.galvotix.dailygospel;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.galvotix.dailygospel.activity.NoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Test
    public void aNoteTypedIsThereWhenTheScreenIsOpenedAgain() {
        ActivityController<NoteActivity> first = Robolectric.buildActivity(NoteActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.note)).setText("Call Maria\nafter Mass");
        // pause() is the step that saves. stop and destroy end the first instance, so the second
        // can only see the note through preferences, newline included.
        first.pause().stop().destroy();

        NoteActivity again = Robolectric.buildActivity(NoteActivity.class).setup().get();
        assertEquals("Call Maria\nafter Mass", ((EditText) again.findViewById(R.id.note)).getText().toString());
    }
}
