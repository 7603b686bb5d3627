/*
 * Activity whose onCreate only runs the AppCompat base setup; it sets no layout and keeps no
 * state.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class HoverMusicPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
