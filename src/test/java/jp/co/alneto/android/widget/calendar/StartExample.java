/*
 * Plays one day of the widget's life in order and prints each step: placing widget 1, a system
 * time change, the midnight alarm firing, the drawn texts and bitmap size, and a tap. Each
 * printout reads the alarm that the previous receiver armed, so every step needs an alarm to be
 * pending. The widget view is captured before the alarm and compared with the one after it to show
 * the redraw.
 */
package jp.co.alneto.android.widget.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: plays the launcher's and the system's part on a Robolectric device and prints what
 * the widget shows. Inputs: -Dqualifiers (e.g. ja-rJP-hdpi), -Dcalendar (package/class to install).
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        // An empty value keeps the default device configuration.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Application app = RuntimeEnvironment.getApplication();
        String calendar = System.getProperty("calendar", "");
        // The value is "package/class", e.g. "pkg/.Cls", and with none given no calendar activity
        // is added, so the tap falls back to the widget's default.
        if (!calendar.isEmpty()) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(calendar));
        }
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ComponentName main = new ComponentName(app, Main.class);
        // A new view for each update, so that a redraw can be seen.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // The id is bound before the update below, so Main owns it when the update arrives.
        shadowOf(widgets).bindAppWidgetId(1, main);

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(main)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("placed widget 1; next alarm: " + new Date(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // A time change makes the receiver re-arm, so a pending count of 1 shows the earlier alarm
        // was replaced and not duplicated.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("time set; alarms pending: " + alarms.getScheduledAlarms().size()
                + ", next: " + new Date(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // The view is kept so that identity against the view after the alarm tells whether a new
        // draw happened.
        View before = shadowOf(widgets).getViewFor(1);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        View view = shadowOf(widgets).getViewFor(1);
        System.out.println("alarm fired; widget redrawn: " + (view != before) + "; alarms pending: "
                + alarms.getScheduledAlarms().size() + ", next: " + new Date(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // Everything below reads from the view drawn by the alarm, not from the view drawn when
        // the widget was placed.
        Bitmap bubble = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.titleImage)).getDrawable()).getBitmap();
        System.out.println("day: " + ((TextView) view.findViewById(R.id.dateText)).getText());
        System.out.println("weekday: " + ((TextView) view.findViewById(R.id.weekDayText)).getText());
        System.out.println("title: " + ((TextView) view.findViewById(R.id.yearMonthText)).getText());
        System.out.println("title bitmap: " + bubble.getWidth() + "x" + bubble.getHeight());

        // Clicking the root fires the tap intent, and the started activity is printed in short
        // form.
        view.findViewById(R.id.widget_layout).performClick();
        System.out.println("tap starts: " + shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
    }
}
