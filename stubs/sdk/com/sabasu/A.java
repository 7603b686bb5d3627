/*
 * Stand-in for com.sabasu.A, a third-party SDK that no package registry serves. Nothing in the
 * app shows what it does, so this stand-in does nothing.
 */
package com.sabasu;

import android.app.Activity;

public class A {

    public static void f(Activity activity) {
    }
}
