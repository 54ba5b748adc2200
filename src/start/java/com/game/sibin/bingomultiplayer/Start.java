/*
 * Boots the app as a launcher would, entirely on Robolectric's simulated main looper. MainActivity
 * is set up, the intent it started is taken from its shadow, and that screen is built with the
 * same intent. After the looper runs, the screen's title, name field and four buttons are printed.
 */
package com.game.sibin.bingomultiplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, doing Android's part and no more: launches
 * MainActivity as the launcher would, starts the activity it asks for, and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity must start an activity during its setup; otherwise this is null and the
        // next line throws.
        Intent asked = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, asked).setup().get();
        // Runs the work the screen posted during setup, so the printed texts are the settled ones.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("Title: " + shown.getActionBar().getTitle());
        EditText name = shown.findViewById(R.id.et_player_name);
        System.out.println("Name field: \"" + name.getText() + "\" (hint: " + name.getHint() + ")");
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button1_2, R.id.button_fb}) {
            System.out.println("Button: " + ((Button) shown.findViewById(id)).getText());
        }
    }
}
