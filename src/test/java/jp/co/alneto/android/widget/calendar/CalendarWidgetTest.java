/*
 * Tests the calendar widget by sending the broadcasts the launcher and the system would send to
 * Main and ReceiverCalendarUpdate, then reading back what was drawn and what alarm is pending.
 * Each test binds widget ids to Main, sends a broadcast and idles the main looper so the receivers
 * finish before any assertion runs. Drawn views come from the shadow AppWidgetManager, and pending
 * alarms from the shadow AlarmManager. The four fields below are shared by the helpers, and
 * Robolectric gives every test a fresh application, so each test starts with no widgets bound and
 * no alarm armed.
 */
package jp.co.alneto.android.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What the widget does, driven the way the launcher and the system drive the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final ComponentName main = new ComponentName(app, Main.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** The launcher places a widget bound to Main, then asks Main to draw it. */
    private void place(int id) {
        // The id is bound before the update is sent, so it already belongs to Main when Main's
        // update arrives.
        shadowOf(widgets).bindAppWidgetId(id, main);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(main)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    }

    /**
     * sendBroadcast only queues delivery on the main looper, and idling it runs the receivers, so
     * callers can assert straight afterwards.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getViewFor returns the view built from the last RemoteViews drawn for that id, and null when
     * nothing has drawn it, as the midnight test checks.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private Bitmap bubble(int widgetId) {
        ImageView title = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.titleImage);
        return ((BitmapDrawable) title.getDrawable()).getBitmap();
    }

    /**
     * Clicking the root view fires its click intent, and the started activity comes back in short
     * form: a class inside its own package prints as "pkg/.Cls", any other class in full.
     */
    private String tap(int widgetId) {
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString();
    }

    /**
     * clear() also zeroes the milliseconds, so the result is exact to the second, and lenient set
     * lets a day past the month's end roll over.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        return cal;
    }

    /** The one pending alarm is an RTC one at 00:00:01 of the day after today (milliseconds aside). */
    private void assertOneAlarmForTomorrow() {
        List<ScheduledAlarm> pending = alarms.getScheduledAlarms();
        assertEquals(1, pending.size());
        Calendar now = Calendar.getInstance();
        // Day + 1 relies on that rollover, e.g. on 31 December day 32 becomes 00:00:01 on 1
        // January of the next year.
        Calendar next = at(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 1);
        long late = pending.get(0).getTriggerAtMs() - next.getTimeInMillis();
        assertEquals(AlarmManager.RTC, pending.get(0).getType());
        // The window [0, 1000) allows the alarm up to 999 ms past the whole second, and earlier is
        // never accepted.
        assertTrue("late by " + late, late >= 0 && late < 1000);
    }

    @Test
    public void updateDrawsTodayAndArmsOneAlarm() {
        place(7);
        Calendar today = Calendar.getInstance();
        // The day is two digits (5 gives "05"), %ta gives the short weekday name in the default
        // locale, and the month is zero-based, so March 2020 reads "3/2020".
        assertEquals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)), text(7, R.id.dateText));
        assertEquals(String.format("%ta", today), text(7, R.id.weekDayText));
        assertEquals((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), text(7, R.id.yearMonthText));
        Bitmap bubble = bubble(7);
        // At the default density the title bitmap is 68 by 20 pixels, its centre (34, 10) has the
        // dark bubble colour and its corner (0, 0) stays transparent, so the shape does not fill
        // its corners.
        assertEquals(68, bubble.getWidth());
        assertEquals(20, bubble.getHeight());
        assertEquals(app.getColor(R.color.bubble_dark_background), bubble.getPixel(34, 10));
        assertEquals(Color.TRANSPARENT, bubble.getPixel(0, 0));
        assertOneAlarmForTomorrow();
    }

    @Test
    @Config(qualifiers = "ja-rJP-hdpi")
    public void titleFollowsTheLocaleAndTheBubbleTheFontDensity() {
        place(7);
        Calendar today = Calendar.getInstance();
        // In a Japanese locale the title puts the year first with a two-digit month, e.g.
        // "2020/03".
        assertEquals(String.format("%d/%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1), text(7, R.id.yearMonthText));
        Bitmap bubble = bubble(7);
        // hdpi scales by 1.5, so 68 × 1.5 = 102 and 20 × 1.5 = 30.
        assertEquals(102, bubble.getWidth());
        assertEquals(30, bubble.getHeight());
    }

    @Test
    public void tapOpensTheFirstInstalledCalendar() {
        place(7);
        // With no calendar activity added, the tap opens this first component, and each package
        // added after it takes over. The widget is placed again after each install so that the tap
        // intent is rebuilt.
        assertEquals("jp.co.sharp.android.scheduler/.CalendarActivity", tap(7));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"));
        place(7);
        assertEquals("com.google.android.calendar/com.android.calendar.LaunchActivity", tap(7));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
        place(7);
        assertEquals("com.android.calendar/.LaunchActivity", tap(7));
    }

    @Test
    public void midnightAlarmRedrawsEveryWidgetAndArmsTheNext() {
        // Both ids are bound but get no update broadcast, so nothing is drawn until a receiver
        // draws.
        shadowOf(widgets).bindAppWidgetId(1, main);
        shadowOf(widgets).bindAppWidgetId(2, main);
        // An action the receiver does not handle draws nothing and arms no alarm.
        broadcast(new Intent(app, ReceiverCalendarUpdate.class).setAction("other"));
        assertNull(shadowOf(widgets).getViewFor(1));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Arming from a past noon sets the alarm for the next 00:00:01, which has already passed,
        // so firing it acts as a midnight. Afterwards exactly one alarm remains, set for the real
        // tomorrow, which shows the next alarm counts from now and not from the fired time.
        ReceiverCalendarUpdate.setNextAlarm(app, at(2020, Calendar.MARCH, 3, 12, 0, 0).getTimeInMillis());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        String day = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // One alarm redraws every widget of Main, here ids 1 and 2 alike.
        assertEquals(day, text(1, R.id.dateText));
        assertEquals(day, text(2, R.id.dateText));
        assertOneAlarmForTomorrow();
    }

    @Test
    public void systemTimeChangeResetsTheAlarmAndRedraws() {
        shadowOf(widgets).bindAppWidgetId(7, main);
        ReceiverCalendarUpdate.setNextAlarm(app, at(2020, Calendar.MARCH, 3, 12, 0, 0).getTimeInMillis());
        // The time zone broadcast is implicit and reaches the receiver through its registration.
        // The 2020 alarm armed before it must be replaced, not added to, for exactly one alarm to
        // remain.
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(7, R.id.dateText));
        assertOneAlarmForTomorrow();
    }

    @Test
    public void alarmLandsAfterTheNextMidnightAndCancels() {
        ReceiverCalendarUpdate.setNextAlarm(app, at(2026, Calendar.DECEMBER, 31, 23, 59, 0).getTimeInMillis());
        // The next midnight crosses the year: 23:59:00 on 31 December 2026 leads to 00:00:01 on 1
        // January 2027.
        assertEquals(at(2027, Calendar.JANUARY, 1, 0, 0, 1).getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        ReceiverCalendarUpdate.cancelAlarm(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
