/*
 * Stand-in for com.sabasu.Mz, a third-party SDK that no package registry serves. Nothing in the
 * app shows what it does, so this stand-in does nothing.
 */
package com.sabasu;

import android.content.Context;

public class Mz {

    public static void init(Context context) {
    }
}
