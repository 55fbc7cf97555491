/*
 * Replaces AppWidgetManager's provider-wide update under Robolectric so that a single draw for a
 * ComponentName reaches every widget id bound to that provider.
 */
package jp.co.alneto.android.widget.calendar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the launcher, the widget host: Robolectric drops updateAppWidget(ComponentName,
 * RemoteViews), and a real host delivers it to every widget id of that provider.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds lists the ids bound through bindAppWidgetId, e.g. 1 and 2 both get the
        // same views, and with none bound the array is empty and nothing is drawn.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
