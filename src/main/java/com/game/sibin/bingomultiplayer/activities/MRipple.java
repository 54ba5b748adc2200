/*
 * Shows the activity_mripple layout and nothing else; it keeps no state and handles no input.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.sibin.bingomultiplayer.R;

public class MRipple extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mripple);
    }
}
