/*
 * Shows an end-of-alarm screen over the lock screen, with the current date and time, an ad banner
 * and two buttons. One button just closes this screen; the other closes the app's activities and
 * ends the process.
 */
package com.zenvalor.webbrowseralarmclock;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class popend extends AppCompatActivity {
    Button mno;
    Button myes;
    private static String LOG_TAG = "EXAMPLE";
    private AdView adView;
    TextView tx_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showOverLockScreen(getWindow());
        setContentView(R.layout.activity_popend);

        // The ad view is built in code, placed in banner_container3 and then loaded; onDestroy
        // destroys it.
        adView=new AdView(this,"YOUR_PLACEMENT_ID",AdSize.RECTANGLE_HEIGHT_250);

        LinearLayout adContainer= findViewById(R.id.banner_container3);

        adContainer.addView(adView);


        adView.loadAd();


        mno = findViewById(R.id.btnendn);
        myes = findViewById(R.id.btnendy);

        tx_time = findViewById(R.id.textView3_time);

        final long now = System.currentTimeMillis();
        final Date date = new Date(now);
        // Produces two lines in the default locale: year-month-day, then the short weekday, the
        // AM/PM marker and the 12-hour time.
        final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd\nE, a hh:mm");
        final String strDate = sdfNow.format(date);
        tx_time.setText(strDate);

        mno.setOnClickListener(new View.OnClickListener() { // 버튼 리스너 달아주기
            @Override
            public void onClick(View v) {


                finish();

            }
        });

        myes.setOnClickListener(new View.OnClickListener() { // 버튼 리스너 달아주기
            @Override
            public void onClick(View v) {


                // finishAffinity closes the activities in this task that share this affinity, and
                // the task moves to the back. killProcess then ends the whole app process,
                // including anything else running in it.
                finishAffinity();
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED and FLAG_TURN_SCREEN_ON show and wake the screen over the lock screen.
     * FLAG_DISMISS_KEYGUARD asks to drop a non-secure keyguard, and KEEP_SCREEN_ON stops the
     * screen dimming while this is shown.
     */
    static void showOverLockScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onBackPressed()
    {
        finish();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
