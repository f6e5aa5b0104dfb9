/*
 * Restores the saved alarm after the device boots, and restarts the ringtone service on request.
 * On BOOT_COMPLETED, if the "ison" preference is nonzero, onReceive loads the saved URL, hour,
 * minute and seven day flags into fields. registAlarm2 then turns them into extras on the
 * Alarm_Receiver intent and sets a mode and a first trigger time. onReceive hands these to
 * AlarmManager as a one-shot alarm or a daily repeating wake-up alarm. The fields only carry data
 * between these calls within a single broadcast.
 */
package com.zenvalor.webbrowseralarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class RestartService extends BroadcastReceiver {

    int savedH;
    int savedM;
    boolean[] weekDays;
    long intervalTime;
    long triggerTime;
    /**
     * 1 for a one-shot alarm, 2 for a daily repeating one. registAlarm2 sets it before onReceive
     * reads it.
     */
    int alarmMode;
    String savedUrl;

    int onoff ;
    Intent my_intent ;
    PendingIntent pending;
    AlarmManager alarm_manager;

    boolean dayEnabled1 =false;
    boolean dayEnabled2 =false;
    boolean dayEnabled3 =false;
    boolean dayEnabled4 =false;
    boolean dayEnabled5 =false;
    boolean dayEnabled6 =false;
    boolean dayEnabled7 =false;

    public RestartService() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two actions are checked independently, and at most one of them matches a given
        // intent.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            // Set the alarm here.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            onoff = sharedPrefs.getInt("ison", 0);
            // A value of 0 means alarms are off, so nothing is scheduled after boot.
            if (onoff != 0) {
                my_intent = new Intent(context.getApplicationContext(), Alarm_Receiver.class);
                alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                savedUrl = sharedPrefs.getString("savedurl", "https://www.google.com");

                // When nothing was saved, both the hour and the minute default to 7, giving 07:07.
                savedH = sharedPrefs.getInt("savedhour", 7);
                savedM = sharedPrefs.getInt("savedmin", 7);



                dayEnabled1 = sharedPrefs.getBoolean("tf1", false);
                dayEnabled2 = sharedPrefs.getBoolean("tf2", false);
                dayEnabled3 = sharedPrefs.getBoolean("tf3", false);
                dayEnabled4 = sharedPrefs.getBoolean("tf4", false);
                dayEnabled5 = sharedPrefs.getBoolean("tf5", false);
                dayEnabled6 = sharedPrefs.getBoolean("tf6", false);
                dayEnabled7 = sharedPrefs.getBoolean("tf7", false);

                // This must run after the fields above are loaded and before scheduling, because
                // it fills my_intent, alarmMode and triggerTime.
                registAlarm2();

                if (alarmMode == 1) {// 한번만 울리기



                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending
                    // broadcast for an equal intent and overwrites its extras with the fresh ones.
                    pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // RTC_WAKEUP wakes the device at the wall-clock time in triggerTime.
                    alarm_manager.set(AlarmManager.RTC_WAKEUP, triggerTime,pending);



                } else { // 계속 울리기
                    pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The alarm repeats every INTERVAL_DAY from the first trigger, and the day
                    // array in the extras goes with every firing.
                    alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, intervalTime, pending);

                }



            }

        }
        if(intent.getAction().equals("ACTION.RESTART.ServiceClass")){
            //Service 종료 시 알람이 발생해 다시 서비스를 등록한다.
            Intent i = new Intent(context, RingtonePlayingService.class);
            // The service reads an "extra"; anything but "alarm on" starts it without ringing.
            i.putExtra("extra", "restart");
            // ContextCompat starts it as a foreground service on Android 8.0 and later, so the
            // service must call startForeground promptly.
            ContextCompat.startForegroundService(context, i);
        }
    }


    /**
     * Returns today at the saved hour and minute, or the same time tomorrow if that moment has
     * passed. Example: at 08:00 with 07:07 saved, the result is today 07:07 plus one day.
     */
    private long setTriggerTime2() {
        Log.e("리시브", "트리거 들어옴");
        long baseTimeMillis = System.currentTimeMillis();

        // android.icu.util.Calendar needs API level 24 or later. It starts from the current moment
        // in the default time zone.
        Calendar firstTrigger = Calendar.getInstance();
        firstTrigger.set(Calendar.HOUR_OF_DAY, savedH);
        firstTrigger.set(Calendar.MINUTE, savedM);
        firstTrigger.set(Calendar.SECOND, 0);
        firstTrigger.set(Calendar.MILLISECOND, 0);
        long firstTime = firstTrigger.getTimeInMillis();

        // Only a strictly past time moves a day ahead. Because now includes milliseconds, a saved
        // time equal to now is rare.
        if (baseTimeMillis > firstTime) { // 등록하는 시간이 시작 시간을 지났을 때
            firstTime = firstTrigger.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
        }

        return firstTime;
    }

    private void registAlarm2() {
        Log.e("리시브", "레지스트 들어옴");
        // 요일 별 설정 여부를 저장하는 boolean 배열
        boolean[] dayOfWeek = {false,dayEnabled1,dayEnabled2,dayEnabled3,dayEnabled4,dayEnabled5,dayEnabled6,dayEnabled7};
        boolean isAnyDaySelected = false;

        // 하나라도 요일 설정이 되어있으면 오래가는 알람으로 등록, 하나도 체크 안돼있으면 한번만 울리는 알람으로 등록
        for (boolean day : dayOfWeek) {
            if (day) {
                isAnyDaySelected = true;
                break;
            }
        }

        // These are reset on each call. Both branches below overwrite triggerTime with the same
        // next-occurrence time.
        triggerTime = 0L;
        intervalTime = AlarmManager.INTERVAL_DAY;

        // Both branches set "alarm on" and the URL. They differ only in the one_time flag, the day
        // array and alarmMode.
        if (isAnyDaySelected) { // 하나 이상이 체크된 경우
            my_intent.putExtra("one_time", false);
            my_intent.putExtra("day_of_week", dayOfWeek);
            my_intent.putExtra("extra", "alarm on");
            my_intent.putExtra("alurl", savedUrl);

            alarmMode = 2;
            triggerTime = setTriggerTime2();
            Log.e("리시브", "리핏에서 설정 들어옴");
        } else { // 아무것도 체크되지 않은 경우
            my_intent.putExtra("one_time", true);
            my_intent.putExtra("extra", "alarm on");
            my_intent.putExtra("alurl", savedUrl);

            alarmMode = 1;
            triggerTime = setTriggerTime2();
            Log.e("리시브", "한번짜리 설정 들어옴");
        }

    }

}
