/*
 * An entry activity that inflates its layout and immediately starts the Welcome activity. It does
 * not call finish() here.
 */
package com.game.sibin.bingomultiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.sibin.bingomultiplayer.activities.Welcome;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application context starts the Welcome activity, which is launched from inside
        // onCreate, before the activity is shown.
        startActivity(new Intent(getApplicationContext(), Welcome.class));
    }
}
