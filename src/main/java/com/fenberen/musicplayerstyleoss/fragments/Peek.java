/*
 * Declares an empty support-library Fragment with no fields, views or overrides.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.support.v4.app.Fragment;

public class Peek extends Fragment{

}
