/*
 * Receives the CALENDAR_UPDATE broadcast and redraws the widget through Main.updateAppWidget, and
 * provides the helpers that schedule and cancel that broadcast. setNextAlarm and cancelAlarm build
 * matching PendingIntents (same component, action and request code 0), which lets cancelAlarm find
 * the alarm that setNextAlarm registered. Main calls cancel and then set on every update, which
 * closes a daily loop.
 */
package jp.co.alneto.android.widget.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReceiverCalendarUpdate extends BroadcastReceiver{
    // Action Event
    public static final String CALENDAR_UPDATE
            = "jp.co.alneto.android.widget.calendar.action.UPDATE";

    /**
     * When the Widget is update, do...
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        AppWidgetManager appWidgetManager;

        // With no content resolver the broadcast is dropped, so no redraw happens and no new alarm
        // is set.
        if( ctx.getContentResolver() != null )
        {
            String action = intent.getAction();
            // Any other action is ignored, and only this one triggers the update, which also
            // re-arms the alarm.
            if( CALENDAR_UPDATE.equals(action))
            {
                // Get the Widget Manager.
                appWidgetManager = AppWidgetManager.getInstance(ctx);
                // Widget update.
        		Main.updateAppWidget(ctx, appWidgetManager);
            }
        }
    }

    /**
     * Set the alarm for the update at the start of the next day.
     * @param ctx
     * @param currentTime
     */
    public static void setNextAlarm( Context ctx, long currentTime){
        Intent intent = new Intent(ctx, ReceiverCalendarUpdate.class);
        intent.setAction(CALENDAR_UPDATE);

        PendingIntent sender = PendingIntent.getBroadcast( ctx, 0, intent, 0);
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        final int ONE_DAY = 1;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // Add a day, then pin the time fields. A currentTime of 23:59 on the 5th yields 00:00:01
        // on the 6th. MILLISECOND is not reset, so it keeps currentTime's milliseconds.
        cal.add(Calendar.DAY_OF_MONTH, ONE_DAY);
        // 0時0分1秒
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND,1);
        // RTC does not wake the device; if the device is asleep, the alarm is delivered when it
        // next wakes.
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
    }

    /**
     * Cancel Alarm.
     * @param ctx
     */
    public static void cancelAlarm( Context ctx) {
        Intent intent = new Intent(ctx, ReceiverCalendarUpdate.class);
        intent.setAction(CALENDAR_UPDATE);
        PendingIntent sender = PendingIntent.getBroadcast( ctx, 0, intent, 0);
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
