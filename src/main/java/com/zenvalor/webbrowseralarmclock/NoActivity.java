/*
 * Forwards to MainActivity. onStart always starts MainActivity and finishes this screen, so the
 * portrait layout with its image button is shown only briefly, if at all.
 */
package com.zenvalor.webbrowseralarmclock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class NoActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_no);
        ImageButton button = findViewById(R.id.imageButton5);

        // The button does the same hand-off as onStart: it opens MainActivity, then closes this
        // screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();


            }
        });


    }
    @Override
    protected void onStart() {
        Intent intent = new Intent(NoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        super.onStart();
    }
}
