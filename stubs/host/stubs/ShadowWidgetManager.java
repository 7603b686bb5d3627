// Stand-in for the phone's AppWidgetManager: Robolectric's (ShadowAppWidgetManager) ignores
// updateAppWidget(ComponentName, RemoteViews) and partiallyUpdateAppWidget, which is how the app's
// widget provider pushes every change while music plays. A phone hands those views to each widget
// placed for that provider, and adds a partial update's views to those it keeps for the widget;
// this does the same. Registered for the start and every test in robolectric.properties.
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    /** The views kept for each widget, from which it is built again (after a rotation, say). */
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        for (int id : getAppWidgetIds(provider))
            updateAppWidget(id, views);
    }

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        kept.put(appWidgetId, views);
        super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            RemoteViews merged = kept.containsKey(id) ? new RemoteViews(kept.get(id)) : views;
            if (merged != views) merged.mergeRemoteViews(views);
            updateAppWidget(id, merged);
        }
    }
}
