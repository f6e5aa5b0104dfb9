/*
 * Settings screen for editing the saved home address and choosing one of four background tracks,
 * with a single MediaPlayer for previews. onCreate reads the "home" string and the "melno" int
 * from the default shared preferences, fills the text views and radio buttons, then wires the
 * listeners. The radio buttons change only the in-memory melno: it is written back only by the BGM
 * save button, and the home address only by the URL save button. The back button, the system back
 * key and onDestroy each release the player and null the field.
 */
package com.zenvalor.webbrowseralarmclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class popsetting extends AppCompatActivity implements TextView.OnEditorActionListener {
Button btnback, btnsaveurl, btnplay, btnstop, btnsavebgm;
TextView nowurl;
EditText newurl;
/**
 * Selected track. Values 1 to 3 play a raw resource and 4 means silence; the default of 1 is
 * replaced by the stored value in onCreate.
 */
int melno = 1;
RadioButton m_one, m_two, m_three, m_four;
/**
 * Current preview player, or null when none exists. Play, stop, stopmel and the release paths all
 * share it.
 */
MediaPlayer media_song_m;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_popsetting);

        btnback = findViewById(R.id.sbtnendy);
        btnsaveurl = findViewById(R.id.btnhomesave);

        btnsavebgm = findViewById(R.id.btnbgmsave);
        btnplay = findViewById(R.id.btnplay);
        btnstop = findViewById(R.id.btnstop);
        nowurl = findViewById(R.id.textView4);
        m_one = findViewById(R.id.r1);
        m_two = findViewById(R.id.r2);
        m_three = findViewById(R.id.r3);
        m_four = findViewById(R.id.r4);

        newurl = findViewById(R.id.editTexts);
        newurl.setOnEditorActionListener(this);

        Intent i = getIntent();
        // The address passed in by the caller pre-fills the edit field, while the saved home is
        // shown separately in nowurl.
        String nowurlto = i.getStringExtra("nowurlto");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Falls back to the firsturl string resource when no home has been saved yet.
        String nowhome = prefs.getString("home", getString(R.string.firsturl));
        melno = prefs.getInt("melno",1);
        nowurl.setText(nowhome);
        newurl.setText(nowurlto);

        // Runs after melno is loaded, so the checked radio button matches the stored choice.
        firstsetrbtn();

        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Releases the player before finishing so the preview does not keep playing; the
               // null check lets onDestroy repeat this without harm.
               if(media_song_m != null) {
                   media_song_m.release();
                   media_song_m = null;
               }
                finish();
            }
        });
        btnsaveurl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String gethome = newurl.getText().toString();
                // Saves the text as typed, so a scheme is present only if onEditorAction has
                // already rewritten the field. apply() writes in the background, and the label
                // updates at once.
                SharedPreferences.Editor editprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editprefs.putString("home", gethome);
                editprefs.apply();
                nowurl.setText(gethome);

                Toast toast = Toast.makeText(getApplicationContext(), R.string.savecm, Toast.LENGTH_LONG);
                // Centers the toast and shifts it 350 pixels down.
                toast.setGravity(Gravity.CENTER, 0, 350);
                toast.show();
            }
        });
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each track branch calls stopmel first, so pressing play twice restarts the track
                // instead of layering two players. Choice 4 and any out-of-range value only stop
                // playback.
                if (melno == 1) {
                    stopmel();
                    media_song_m = MediaPlayer.create(popsetting.this, R.raw.nocturne);
                    media_song_m.setVolume(0.6f, 0.6f);
                    media_song_m.start();
                } else if (melno == 2) {
                    stopmel();
                    media_song_m = MediaPlayer.create(popsetting.this, R.raw.piano_sonata);
                    media_song_m.setVolume(0.6f, 0.6f);
                    media_song_m.start();
                } else if (melno == 3) {
                    stopmel();
                    media_song_m = MediaPlayer.create(popsetting.this, R.raw.waltz);
                    media_song_m.setVolume(0.6f, 0.6f);
                    media_song_m.start();
                }else if(melno == 4){
                    stopmel();
                }else {
                    stopmel();

                }
            }
        });

        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop() leaves the player stopped and prepare() makes it playable again; a
                // failure is only logged. The player stays non-null, so the exit paths still
                // release it.
                if (media_song_m != null) {
                    media_song_m.stop();
                    try {
                        media_song_m.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btnsavebgm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor bgmprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Persists whichever radio button was clicked last, whether or not it was
                // previewed.
                bgmprefs.putInt("melno", melno);
                bgmprefs.apply();
                Toast toastb = Toast.makeText(getApplicationContext(), R.string.savecm, Toast.LENGTH_LONG);
                toastb.setGravity(Gravity.CENTER, 0, 350);
                toastb.show();

            }
        });
        m_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio listener checks its own button and clears the other three itself,
                // then records the choice in melno.
                m_one.setChecked(true);
                m_two.setChecked(false);
                m_three.setChecked(false);
                m_four.setChecked(false);
                melno = 1;
            }
        });
        m_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_one.setChecked(false);
                m_two.setChecked(true);
                m_three.setChecked(false);
                m_four.setChecked(false);
                melno = 2;
            }
        });
        m_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_one.setChecked(false);
                m_two.setChecked(false);
                m_three.setChecked(true);
                m_four.setChecked(false);
                melno = 3;
            }
        });
        m_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_one.setChecked(false);
                m_two.setChecked(false);
                m_three.setChecked(false);
                m_four.setChecked(true);
                melno = 4;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as the back button, so the system back key also stops the preview.
        if(media_song_m != null) {
            media_song_m.release();
            media_song_m = null;
        }
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Rewrites the field on Next, on an Enter key event, or on Done from the address field.
        // Returning false lets the default editor handling still run.
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (v.getId() == R.id.editTexts && actionId == EditorInfo.IME_ACTION_DONE)) {
            // prepend a scheme when the entered address has none
            String tmp = newurl.getText().toString();
            if (!tmp.contains("http://") && !tmp.contains("https://")) {
                tmp = "http://" + tmp;
            }
            newurl.setText(tmp);

        }
        return false;
    }

    @Override
    protected void onDestroy() {

        // Releases the player before super.onDestroy so an activity closed by the system does not
        // leave audio playing.
        if(media_song_m != null) {
            media_song_m.release();
            media_song_m = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the current track and releases the player; the play button creates a new one.
     */
    private void stopmel(){
        if (media_song_m != null) {
            media_song_m.stop();
            media_song_m.release();
            media_song_m = null;
        }
    }
    /**
     * Maps melno to the radio buttons. Any value other than 1 to 3 checks the fourth button; a
     * stored 7, for example, shows the fourth button, and play then only stops.
     */
    private void firstsetrbtn(){
        if (melno == 1) {
            m_one.setChecked(true);
            m_two.setChecked(false);
            m_three.setChecked(false);
            m_four.setChecked(false);
        } else if (melno == 2) {
            m_one.setChecked(false);
            m_two.setChecked(true);
            m_three.setChecked(false);
            m_four.setChecked(false);
        } else if (melno == 3) {
            m_one.setChecked(false);
            m_two.setChecked(false);
            m_three.setChecked(true);
            m_four.setChecked(false);
        } else{
            m_one.setChecked(false);
            m_two.setChecked(false);
            m_three.setChecked(false);
            m_four.setChecked(true);
        }
    }

}
