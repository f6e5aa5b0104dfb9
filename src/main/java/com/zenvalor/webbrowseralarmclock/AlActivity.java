package com.zenvalor.webbrowseralarmclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ringing screen of the web alarm. RingtonePlayingService plays the melody and speaks the page;
 * the stop button turns both off and hands the alarm's page to MainActivity.
 */
public class AlActivity extends AppCompatActivity {
    TextView tx_time;
    Button mstop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shown over the lock screen with the display turned on, as popend is.
        popend.showOverLockScreen(getWindow());
        setContentView(layout());

        tx_time = findViewById(R.id.textView_altime);
        tx_time.setText(new SimpleDateFormat("a hh:mm").format(new Date(System.currentTimeMillis())));

        mstop = findViewById(R.id.btnalstop);
        mstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });
    }

    protected int layout() {
        return R.layout.activity_al;
    }

    private void stopAlarm() {
        Intent off = new Intent(this, Alarm_Receiver.class);
        off.putExtra("extra", "alarm off");
        sendBroadcast(off);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("aling", 0);
        // A one-time alarm is spent once it has rung.
        if (getIntent().getIntExtra("isonceonoff", prefs.getInt("isonceonoff", 0)) == 1) {
            editor.putInt("ison", 0);
        }
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("nowurlal", prefs.getString("savedurl", getString(R.string.firsturl)));
        startActivity(intent);
        finish();
    }
}
