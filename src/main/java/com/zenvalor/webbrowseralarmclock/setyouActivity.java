/*
 * Lets the user choose an alarm time, weekdays and a video link, stores them in the default
 * SharedPreferences, and schedules a daily repeating broadcast to Alarm_Receiver. onCreate binds
 * the views and reads stored state. It then calls setfirst to paint the day buttons and the
 * summary label, and wires the listeners. The day buttons change only the tf1..tf7 fields; the
 * save button writes them with the picker time, and registAlarm then cancels the previous alarm
 * and registers a new one through a request-code-0 PendingIntent. setfirst reloads the day flags
 * from preferences and redraws, so it has to run after any preference write it should show.
 */
package com.zenvalor.webbrowseralarmclock;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

public class setyouActivity extends AppCompatActivity {

    Button btnsave, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn_you_go, btn_save_you, btn_closed;
    EditText et_youurl;
    TextView sear_utube, last_url;
    /**
     * onoff is 1 once an alarm has been saved, otherwise 0 by default. savedH and savedM are the
     * last saved hour (0 to 23) and minute, each defaulting to 7, and setfirst formats its summary
     * from them.
     */
    int onoff, savedH, savedM, isfirst;

    TimePicker alarm_timepicker;
    TextView update_text;
    AlarmManager alarm_manager;
    /**
     * pending is the PendingIntent that registAlarm last handed to setRepeating.
     */
    PendingIntent pending, pending_intent;

    Intent my_intent;

    /**
     * Selection flags for btn1..btn7, in the same order. The buttons flip them in memory only;
     * btnsave stores them under the keys "tf1".."tf7", and each setfirst call overwrites them with
     * the stored values.
     */
    boolean tf1 = false, tf2 = false,tf3 = false,tf4 = false,tf5 = false,tf6 = false, tf7 = false;

    /**
     * re_url is the video ID cut out of the entered link and re_url_all is the whole trimmed link;
     * btn_save_you stores them under "youurl" and "youurlall".
     */
    String re_url = "ALj5MKjy2BU", re_url_all;

    SwitchButton switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setyou);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A single Intent is reused for every broadcast and alarm. Extras put on it stay between
        // calls, so each path sets "extra" again before sending.
        my_intent = new Intent(this, Alarm_Receiver.class);
        Calendar calendar = Calendar.getInstance();

        btn_save_you = findViewById(R.id.button14_you_save);
        et_youurl = findViewById(R.id.editText_you_url);
        last_url = findViewById(R.id.textView3_last_you);
        btn_you_go = findViewById(R.id.button14_search_you);
        sear_utube = findViewById(R.id.textView3_title_you);
        btn_closed = findViewById(R.id.button15);
        switchButton = findViewById(R.id.sb_use_listener);

        SharedPreferences get_shared1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        onoff =get_shared1.getInt("ison",0);
        savedH=get_shared1.getInt("savedhour",7);
        savedM=get_shared1.getInt("savedmin",7);
        // isfirst defaults to 0; btnsave sets it to 1.
        isfirst =get_shared1.getInt("isfirst",0);

        btn1 = findViewById(R.id.button11_u);
        btn2 = findViewById(R.id.button10_u);
        btn3 = findViewById(R.id.button9_u);
        btn4 = findViewById(R.id.button8_u);
        btn5 = findViewById(R.id.button7_u);
        btn6 = findViewById(R.id.button6_u);
        btn7 = findViewById(R.id.button5_u);


        update_text = findViewById(R.id.update_text_u);
        btnsave = findViewById(R.id.btntestal3_u);
        alarm_manager=(AlarmManager)getSystemService(ALARM_SERVICE);
        alarm_timepicker = findViewById(R.id.timePicker_u);

        // setfirst touches btn1..btn7 and update_text, so it runs only after all of them are
        // bound.
        setfirst();

        // A shared plain-text item only prefills the link field; nothing is saved until the save
        // button is pressed.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            handleSendText(intent);
        }
        SharedPreferences get_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        last_url.setText("Video: " + get_shared.getString("youurlall","ALj5MKjy2BU"));
        // A stored "whichal" of 1 shows the switch off and 2 shows it on; any other value leaves
        // the switch as the layout set it.
        if(get_shared.getInt("whichal",1)==1){
            switchButton.setChecked(false);
        }else if(get_shared.getInt("whichal",1)==2){
            switchButton.setChecked(true);
        }



        // Flipping the switch only records the choice, 2 for on and 1 for off, and shows a toast;
        // no alarm is scheduled or cancelled here.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences get_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if(isChecked) {
                    SharedPreferences.Editor editor = get_shared.edit();
                    editor.putInt("whichal", 2);
                    editor.apply();
                    Toast.makeText(getBaseContext(), getString(R.string.completv), Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences.Editor editor = get_shared.edit();
                    editor.putInt("whichal", 1);
                    editor.apply();
                    Toast.makeText(getBaseContext(), getString(R.string.completw), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_save_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input is rejected when it is blank once spaces are removed, or when it lacks the
                // lowercase text "you" (the check is case-sensitive); nothing is stored in that
                // case.
                if (et_youurl.getText().toString().replace(" ", "").equals("") || !et_youurl.getText().toString().contains("you")){
                    Toast.makeText(getBaseContext(), getString(R.string.zenterright) , Toast.LENGTH_SHORT).show();
                }else{
                    String url_tmp = et_youurl.getText().toString().trim();
                    re_url_all = url_tmp;
                    // The ID is whatever follows the last "v=", or else the last "/". Text ending
                    // in "watch?v=abc123" gives "abc123", text ending in "/abc123" gives "abc123",
                    // and "v=abc&t=5" keeps the tail "abc&t=5".
                    if (url_tmp.contains("v=")) {
                        re_url = url_tmp.substring(url_tmp.lastIndexOf("v=") + 2);
                    }else{
                        re_url = url_tmp.substring(url_tmp.lastIndexOf("/") + 1);
                    }

                    SharedPreferences get_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = get_shared.edit();
                    editor.putInt("whichal", 2);
                    editor.putString("youurl", re_url);
                    editor.putString("youurlall", re_url_all);
                    // apply updates the in-memory preferences at once, so the read-back below and
                    // setfirst already see the new link.
                    editor.apply();

                    switchButton.setChecked(true);

                    LayoutInflater layoutInflater
                            = getLayoutInflater();
                    // The toast uses a custom bordered layout inflated from toast_border, shown
                    // near the bottom of the screen.
                    View view = layoutInflater.inflate(R.layout.toast_border,
                            findViewById(R.id.toast_layout_root));
                    TextView text = view.findViewById(R.id.text);
                    text.setText("Save");

                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 200);
                    toast.setView(view);
                    toast.show();

                    SharedPreferences get_shared1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    last_url.setText("Video: "+get_shared1.getString("youurlall","ALj5MKjy2BU"));

                    // setfirst also reloads the day flags from preferences, so day toggles not yet
                    // saved with btnsave revert here.
                    setfirst();}
            }
        });

        btn_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        btn_you_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the search button and the title text open the yousearch string resource in
                // an outside viewer.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.yousearch))));
            }
        });

        sear_utube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.yousearch))));
            }
        });

        last_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences get_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The watch link is the youwatch resource followed by the stored ID, falling back
                // to the built-in default ID.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youwatch) + get_shared.getString("youurl","ALj5MKjy2BU"))));
            }
        });


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means a black background with white text, unselected the reverse. Each
                // tap flips both the colors and tf1; btn2..btn7 below repeat this with their own
                // flags.
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf1 == false){
                    btn1.setBackgroundColor(color1);
                    btn1.setTextColor(color);
                    tf1 = true;
                }else{
                    btn1.setBackgroundColor(color);
                    btn1.setTextColor(color1);
                    tf1 = false;
                }

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf2 == false){
                    btn2.setBackgroundColor(color1);
                    btn2.setTextColor(color);
                    tf2 = true;
                }else{
                    btn2.setBackgroundColor(color);
                    btn2.setTextColor(color1);
                    tf2 = false;
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf3 == false){
                    btn3.setBackgroundColor(color1);
                    btn3.setTextColor(color);
                    tf3 = true;
                }else{
                    btn3.setBackgroundColor(color);
                    btn3.setTextColor(color1);
                    tf3 = false;
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf4 == false){
                    btn4.setBackgroundColor(color1);
                    btn4.setTextColor(color);
                    tf4 = true;
                }else{
                    btn4.setBackgroundColor(color);
                    btn4.setTextColor(color1);
                    tf4 = false;
                }
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf5 == false){
                    btn5.setBackgroundColor(color1);
                    btn5.setTextColor(color);
                    tf5 = true;
                }else{
                    btn5.setBackgroundColor(color);
                    btn5.setTextColor(color1);
                    tf5 = false;
                }
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf6 == false){
                    btn6.setBackgroundColor(color1);
                    btn6.setTextColor(color);
                    tf6 = true;
                }else{
                    btn6.setBackgroundColor(color);
                    btn6.setTextColor(color1);
                    tf6 = false;
                }
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);
                if (tf7 == false){
                    btn7.setBackgroundColor(color1);
                    btn7.setTextColor(color);
                    tf7 = true;
                }else{
                    btn7.setBackgroundColor(color);
                    btn7.setTextColor(color1);
                    tf7 = false;
                }
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int color = getResources().getColor(R.color.colorWhite);
                int color1 = getResources().getColor(R.color.colorBlack);

                // Every preference is written before setfirst runs below, because setfirst
                // rebuilds the summary from storage.
                Toast.makeText(getApplicationContext(), R.string.on, Toast.LENGTH_LONG).show();
                onoff=1;
                SharedPreferences get_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = get_shared.edit();
                editor.putInt("ison", onoff);
                editor.putInt("savedhour", alarm_timepicker.getHour());
                editor.putInt("savedmin", alarm_timepicker.getMinute());
                // The current day flags are written along with the time, so a later setfirst
                // reload keeps them.
                editor.putInt("isfirst", 1);
                editor.putBoolean("tf1",tf1);
                editor.putBoolean("tf2",tf2);
                editor.putBoolean("tf3",tf3);
                editor.putBoolean("tf4",tf4);
                editor.putBoolean("tf5",tf5);
                editor.putBoolean("tf6",tf6);
                editor.putBoolean("tf7",tf7);
                editor.apply();


                savedH=alarm_timepicker.getHour();
                savedM=alarm_timepicker.getMinute();

                // The old alarm is cleared and Alarm_Receiver gets an "alarm off" broadcast before
                // the new time is applied.
                if(pending_intent != null){
                    alarm_manager.cancel(pending_intent);
                }
                my_intent.putExtra("extra", "alarm off");
                sendBroadcast(my_intent);

                calendar.set(Calendar.HOUR_OF_DAY, alarm_timepicker.getHour());
                calendar.set(Calendar.MINUTE,alarm_timepicker.getMinute());

                int hour = alarm_timepicker.getHour();
                int minute = alarm_timepicker.getMinute();

                String hour_string = String.valueOf(hour);
                String minute_string = String.valueOf(minute);

                // Converts to a 12-hour number only above 12: 14 gives "2", while 12 and 0 stay
                // "12" and "0". Minutes under 10 get a leading zero, so 5 gives "05".
                if (hour > 12) {
                    hour_string = String.valueOf(hour - 12);
                }

                if (minute < 10) {
                    minute_string = "0" + String.valueOf(minute);
                }

                // setfirst then rewrites the same label with the fuller summary that includes
                // AM/PM, the days and the link.
                set_alarm_text("Alarm set to: " + hour_string + ":" + minute_string);
                setfirst();
                // registAlarm reads the picker and the tf fields directly rather than the stored
                // copies.
                registAlarm();

                SharedPreferences get_shared1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor1 = get_shared1.edit();
                // Saving an alarm always sets "whichal" to 2 and turns the switch on.
                editor1.putInt("whichal", 2);
                editor1.apply();

                switchButton.setChecked(true);
                Toast.makeText(getBaseContext(), getString(R.string.completv), Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Copies EXTRA_TEXT into the link field and prompts with a toast; it does nothing when the
     * extra is absent.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText!=null) {
            et_youurl.setText(sharedText);
            Toast.makeText(getBaseContext(), getString(R.string.zenterurl) , Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reloads the day flags, the alarm state and the link from preferences, then recolors
     * btn1..btn7 and rebuilds the summary. Each selected day appends a space and its short name,
     * in button order.
     */
    private void setfirst(){
        int color = getResources().getColor(R.color.colorWhite);
        int color1 = getResources().getColor(R.color.colorBlack);
        String daylist = "";
        SharedPreferences get_shared1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        tf1=get_shared1.getBoolean("tf1",false);
        tf2=get_shared1.getBoolean("tf2",false);
        tf3=get_shared1.getBoolean("tf3",false);
        tf4=get_shared1.getBoolean("tf4",false);
        tf5=get_shared1.getBoolean("tf5",false);
        tf6=get_shared1.getBoolean("tf6",false);
        tf7=get_shared1.getBoolean("tf7",false);
        String seve_url=get_shared1.getString("youurlall","ALj5MKjy2BU");
        // Links of up to 35 characters are shown whole. Longer ones are cut to their first 34
        // characters plus "...", so a 40-character link shows as 37 characters.
        if (seve_url.length() < 36){
            isfirst=get_shared1.getInt("isfirst",0);
        }else{
            seve_url = seve_url.substring(0,34) + "...";
        }
        onoff =get_shared1.getInt("ison",0);
        if (tf1 == false){
            btn1.setBackgroundColor(color);
            btn1.setTextColor(color1);
        }else{
            btn1.setBackgroundColor(color1);
            btn1.setTextColor(color);
            daylist = " "+getString(R.string.sun);

        }
        if(tf2 == false){
            btn2.setBackgroundColor(color);
            btn2.setTextColor(color1);
        }else{
            btn2.setBackgroundColor(color1);
            btn2.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.mn);
        }
        if(tf3 == false){
            btn3.setBackgroundColor(color);
            btn3.setTextColor(color1);
        }else{
            btn3.setBackgroundColor(color1);
            btn3.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.thu);
        }
        if(tf4 == false){
            btn4.setBackgroundColor(color);
            btn4.setTextColor(color1);
        }else{
            btn4.setBackgroundColor(color1);
            btn4.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.wd);
        }
        if(tf5 == false){
            btn5.setBackgroundColor(color);
            btn5.setTextColor(color1);
        }else{
            btn5.setBackgroundColor(color1);
            btn5.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.tr);
        }
        if(tf6 == false){
            btn6.setBackgroundColor(color);
            btn6.setTextColor(color1);
        }else{
            btn6.setBackgroundColor(color1);
            btn6.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.fri);
        }
        if(tf7 == false){
            btn7.setBackgroundColor(color);
            btn7.setTextColor(color1);
        }else{
            btn7.setBackgroundColor(color1);
            btn7.setTextColor(color);
            daylist = daylist+ " "+getString(R.string.sat);
        }

        if (onoff == 1){
            // hour % 12 with 0 mapped to 12: hour 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
            // With savedH 7, savedM 5 and btn2 selected, the label reads "Alarm set to: " + am + "
            // 7:05  " + mn, with the link on the next line.
            String hour_string = String.valueOf(savedH % 12 == 0 ? 12 : savedH % 12);
            String minute_string = String.valueOf(savedM);
            String am_pm = getString(R.string.am);
            if (savedH >= 12) {
                am_pm = getString(R.string.pm);
            }

            if (savedM < 10) {
                minute_string = "0" + String.valueOf(savedM);
            }

            set_alarm_text("Alarm set to: " + am_pm + " " + hour_string + ":" + minute_string +
                    " " + daylist+ "\n" + seve_url);
        }else{
            // With no saved alarm (onoff not 1), the label shows the "set" string resource
            // instead.
            set_alarm_text(getString(R.string.set));
        }
    }


    private void set_alarm_text(String output){
        update_text.setText(output);
    }


    private void registAlarm(){
        cancelAlarm();
        // Index 0 is a filler false, so tf1..tf7 sit at indices 1 to 7 of the array sent to the
        // receiver.
        boolean[] weekadays = {false, tf1, tf2, tf3, tf4, tf5, tf6, tf7};
        boolean weekFlag = false;

        SharedPreferences get_shared1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // weekFlag becomes true as soon as any day is selected; all false leads to the every-day
        // branch.
        for (boolean alarm_days : weekadays) {
            if (alarm_days) {
                weekFlag = true;
                break;
            }
        }
        if (weekFlag)
        {
            //set alarm
            my_intent.putExtra("one_time", false);
            my_intent.putExtra("day_of_week", weekadays);
            my_intent.putExtra("extra", "alarm on");
            // The URL extra comes from the "savedurl" key, with the firsturl resource as its
            // default.
            my_intent.putExtra("alurl", get_shared1.getString("savedurl",getString(R.string.firsturl)));
            pending = getPendingIntent(my_intent);
            long alarmStartTime = setTriggerTime();

            // RTC_WAKEUP with INTERVAL_DAY fires at the first trigger time and then about every 24
            // hours; the day array travels with each broadcast.
            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime, AlarmManager.INTERVAL_DAY, pending);

        } else
        {
            // no day chosen: repeat on every day
            my_intent.putExtra("one_time", false);
            // No day chosen is treated as every day: the stored tf1..tf7 flags become true and
            // setfirst reloads them into the fields, buttons and summary.
            my_intent.putExtra("day_of_week", new boolean[]{false, true, true, true, true, true, true, true});
            SharedPreferences.Editor editor = get_shared1.edit();
            editor.putBoolean("tf1",true);
            editor.putBoolean("tf2",true);
            editor.putBoolean("tf3",true);
            editor.putBoolean("tf4",true);
            editor.putBoolean("tf5",true);
            editor.putBoolean("tf6",true);
            editor.putBoolean("tf7",true);
            editor.apply();
            setfirst();
            my_intent.putExtra("extra", "alarm on");
            my_intent.putExtra("alurl", get_shared1.getString("savedurl",getString(R.string.firsturl)));
            pending = getPendingIntent(my_intent);
            long alarmStartTime = setTriggerTime();

            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime, AlarmManager.INTERVAL_DAY, pending);
        }

    }

    /**
     * Sends "alarm off" to Alarm_Receiver through the shared intent, then cancels the scheduled
     * alarm for request code 0.
     */
    private void cancelAlarm() {

        if (pending_intent != null)
        {
            alarm_manager.cancel(pending_intent);

        }


        my_intent.putExtra("extra", "alarm off");
        sendBroadcast(my_intent);
        cancelAlarm_new(setyouActivity.this, 0);

    }

    /**
     * Alarm matching by PendingIntent ignores extras and compares the target and request code. A
     * fresh Intent to Alarm_Receiver with reqCode 0 therefore matches the one made by
     * getPendingIntent, and cancel removes that alarm.
     */
    public void cancelAlarm_new(Context context, int reqCode) {

        Intent intent = new Intent(context, Alarm_Receiver.class);
        intent.putExtra("extra", "alarm off");
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * FLAG_UPDATE_CURRENT reuses the request-code-0 PendingIntent but replaces its extras, so the
     * next broadcast carries the latest days, URL and "extra" value.
     */
    private PendingIntent getPendingIntent(Intent my_intent) {
        return PendingIntent.getBroadcast(this, 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Builds today's date at the picker's hour and minute, with seconds and milliseconds zeroed.
     * It returns that moment, or the same time one day later if it has already passed.
     */
    @SuppressLint("NewApi")
    private long setTriggerTime()
    {
        long alarmStartTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, alarm_timepicker.getHour());
        calendar.set(Calendar.MINUTE,alarm_timepicker.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long alarm_time = calendar.getTimeInMillis();
        // With the clock at 08:30 and the picker at 07:00, today's 07:00 is earlier, so 86,400,000
        // ms is added and the first trigger is 07:00 tomorrow. A time exactly equal to now is
        // kept.
        if (alarmStartTime > alarm_time)
            alarm_time += AlarmManager.INTERVAL_DAY;

        return alarm_time;
    }

}
