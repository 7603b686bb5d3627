/*
 * Subclasses Android's Notification as a View click listener; onClick takes no action.
 */
package com.fenberen.musicplayerstyleoss.notification;

import android.app.Notification;
import android.view.View;

public class NotificationBarControls extends Notification implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
