package com.zenvalor.webbrowseralarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.support.v4.content.ContextCompat;

/**
 * Receives every alarm and every "alarm off" broadcast of the app and passes it on to
 * RingtonePlayingService. The daily alarm fires every day, so "alarm on" rings only on a chosen
 * weekday ("day_of_week", index Calendar.DAY_OF_WEEK) or for a one-time alarm.
 */
public class Alarm_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("extra");
        boolean one_time = intent.getBooleanExtra("one_time", false);
        boolean[] day_of_week = intent.getBooleanArrayExtra("day_of_week");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // No "day_of_week" means no day was left out.
        if ("alarm on".equals(state) && !one_time && day_of_week != null && !day_of_week[today]) {
            return;
        }

        Intent service_intent = new Intent(context, RingtonePlayingService.class);
        service_intent.putExtra("extra", state);
        service_intent.putExtra("al2url", intent.getStringExtra("alurl"));
        service_intent.putExtra("once", one_time ? 1 : 0);

        // From Android O a service must be started with startForegroundService. It then calls
        // startForeground from onCreate.
        ContextCompat.startForegroundService(context, service_intent);
    }
}
