// Stand-in for the phone's AppWidgetManager: Robolectric's (ShadowAppWidgetManager) ignores
// updateAppWidget(ComponentName, RemoteViews), which is how the app's widget provider pushes every
// change while music plays. A phone hands those views to each widget placed for that provider;
// this does the same. Registered for the start and every test in robolectric.properties.
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        for (int id : getAppWidgetIds(provider))
            updateAppWidget(id, views);
    }
}
