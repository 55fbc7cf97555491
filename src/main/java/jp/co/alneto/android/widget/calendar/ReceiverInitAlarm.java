/*
 * Reacts to any broadcast it receives by cancelling the pending daily alarm and sending
 * CALENDAR_UPDATE, so the widget redraws and reschedules itself at once. The received action is
 * only logged.
 */
package jp.co.alneto.android.widget.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverInitAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ReceiverCalendarUpdate.cancelAlarm(context);
        // Trigger an immediate widget update, which also schedules the next alarm.
        Intent sendIntent = new Intent(context, ReceiverCalendarUpdate.class);
        sendIntent.setAction(ReceiverCalendarUpdate.CALENDAR_UPDATE);
        context.sendBroadcast(sendIntent);
        Log.v("tCalendarWidget",action);
    }

}
