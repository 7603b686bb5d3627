/*
 * Activity whose onCreate only calls the base setup and sets no content view.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MuzokNowActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
