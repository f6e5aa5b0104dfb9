/*
 * Runs the alarm itself as a foreground service. A start command whose "extra" is "alarm on"
 * begins a looping melody chosen by the "melno" preference, posts a notification and starts
 * text-to-speech. The speech engine's init callback launches a background fetch of the page at
 * "al2url". When the fetch ends and overlay drawing is allowed, the alarm screen picked by
 * "whichal" opens, and for screen 1 the page text is read aloud. Any other extra stops playback if
 * it is running. isRunning carries the on/off state between start commands, and onDestroy releases
 * the player and the speech engine.
 */
package com.zenvalor.webbrowseralarmclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RingtonePlayingService extends Service{
    MediaPlayer media_song;
    /**
     * This is true from an "alarm on" command until a stopping command or onDestroy. It keeps a
     * second "alarm on" from starting another player and speech engine.
     */
    boolean isRunning;
    int startId;
    TextToSpeech textToSpeech;
    /**
     * The text to speak. Each start command resets it to the R.string.slow string, and a
     * successful page fetch replaces it.
     */
    String words = "";
    String title = "title";
    int once = 0;
    int melno=1;
    /**
     * Chooses the alarm screen: 1 means AlActivity, and any other value means Al2Activity.
     */
    int whichal = 1 ;
    String al2Url;
    @Override
    public IBinder onBind(Intent arg0)
    {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }



    @Override
    public void onCreate()
    {
        super.onCreate();


        // A service started with startForegroundService must call startForeground soon, so both
        // branches post a notification immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startMyOwnForeground();
        } else {
            // Below Android 8.0 no channel is needed. This notification opens MainActivity and
            // uses id 1.
            Intent istp = new Intent(this, MainActivity.class);
            istp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, istp, 0);
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.iconnew)
                    .setContentTitle(getString(R.string.popoff) )
                    .setContentText(getString(R.string.popclick))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_VIBRATE)

                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1,notification);
        }


    }

    private void startMyOwnForeground(){
        // Notification channels need API level 26, so the channel code is guarded again here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
            String channelName = "My Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            whichal =prefs.getInt("whichal",1);
            Intent notificationIntent;

            if (whichal ==1) {
                Log.e("else","551");
                notificationIntent = new Intent(RingtonePlayingService.this, AlActivity.class);
            }
            else {

                notificationIntent = new Intent(RingtonePlayingService.this, Al2Activity.class);


            }


            // Combining CLEAR_TASK with NEW_TASK makes a tap open the alarm screen in a fresh
            // task, dropping activities already in that task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.iconnew)
                    .setContentTitle(
                            getResources().getString(R.string.on) + " " +
                                    "Find an App and Start It Many Times"
                    )
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .build();

            // Id 2 keeps this ongoing notification separate from the popup posted with id 0 in
            // onStartCommand.
            startForeground(2, notification);

        }

    }

    //Called when startService() method is called by implicitly
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // This default text is what gets spoken if the page fetch fails.
        words=getString(R.string.slow);

        // Every caller must supply extras with an "extra" string. RestartService sends "restart",
        // which falls to the default case below.
        String state = intent.getExtras().getString("extra");

        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        melno=prefs.getInt("melno",1);
        whichal =prefs.getInt("whichal",1);
        al2Url = intent.getExtras().getString("al2url");
        // getInt returns 0 when the "once" extra is absent.
        once = intent.getExtras().getInt("once");




        // Only "alarm on" sets this to 1; every other value leaves it 0. The four branches below
        // act on isRunning combined with this value.
        int alarm_on = 0;
        switch (state) {
            case "alarm on":
                alarm_on = 1;
                break;
            case "alarm off":
                Log.e("Start Id is", state);
                break;
            default:
                break;
        }


        // Only start if not running yet and alarm_on equals 1
        if (!this.isRunning && alarm_on == 1) {
            // The engine initializes asynchronously. The page fetch starts from onInit so speech
            // is ready when the text arrives, and it is skipped if init fails or the default
            // locale is unsupported.
            textToSpeech=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status==TextToSpeech.SUCCESS){
                        //Setting speech Language
                        int result = textToSpeech.setLanguage(Locale.getDefault());
                        //If your device doesn't support language you set above
                        if(result==TextToSpeech.LANG_MISSING_DATA
                                || result==TextToSpeech.LANG_NOT_SUPPORTED){
                            //Cook simple toast message with message
                            Toast.makeText(getApplicationContext(), "This language is not supported", Toast.LENGTH_LONG).show();
                        }
                        else{
                            // Both values are slightly below the default of 1.0, giving a lower
                            // pitch and a slower rate.
                            textToSpeech.setPitch(0.8f);
                            textToSpeech.setSpeechRate(0.95f);
                            new doit().execute();

                        }
                    }


                }
            });
            //멜로디 선택해주고
            if (melno ==1) {              // 멜로디 1번
                // Any previous player is released before the next one is created, so only one
                // melody plays at a time.
                stopmel();
                media_song=MediaPlayer.create(this,R.raw.nocturne);
                media_song.setLooping(true);
                media_song.setVolume(0.6f,0.6f);
                media_song.start();
            }

            else if (melno ==2) {        // 멜로디 2번
                stopmel();
                media_song=MediaPlayer.create(this,R.raw.piano_sonata);
                media_song.setLooping(true);
                media_song.setVolume(0.6f,0.6f);
                media_song.start();
            }
            else if (melno ==3) {   // 멜로디 3번
                stopmel();
                media_song=MediaPlayer.create(this,R.raw.waltz);
                media_song.setLooping(true);
                media_song.setVolume(0.6f,0.6f);
                media_song.start();
            }
            else if (melno ==4) {
                // Value 4, or any value outside 1 to 3, plays no melody, so media_song stays null
                // here.
                stopmel();


            }
            else  {
                stopmel();

            }

            // The service is marked running here, so a repeated "alarm on" takes the last branch
            // and only sets startId.
            this.isRunning = true;
            this.startId = 0;

            SharedPreferences.Editor editor = prefs.edit();
            // These record in shared preferences that an alarm is ringing, together with the
            // "once" extra.
            editor.putInt("aling", 1);
            editor.putInt("isonceonoff",once);
            editor.apply();

            NotificationManager notify_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            whichal =prefs.getInt("whichal",1);
            Intent intentMainLanding;

            if (whichal ==1) {
                Log.e("else","297");
                intentMainLanding= new Intent(getApplicationContext(), AlActivity.class);
            }
            else {

                intentMainLanding= new Intent(getApplicationContext(), Al2Activity.class);


            }

            intentMainLanding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntentMainLanding = PendingIntent.getActivity(this, 0, intentMainLanding, 0);
            // Set Notification  Parameters
            Notification notification_popup = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.popoff))
                    .setContentText(getString(R.string.popclick))
                    .setContentIntent(pendingIntentMainLanding)
                    .setSmallIcon(R.drawable.iconnew)
                    .setAutoCancel(true)

                    .build();

            // Notify
            notify_manager.notify(0, notification_popup);
        }
        else if (this.isRunning && alarm_on == 0) {
            // Stop branch: shutdown frees the speech engine. The player is only stopped and reset,
            // not released, until stopmel or onDestroy runs.
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
            if (media_song != null) {
                media_song.stop();
                media_song.reset();
            }
            this.isRunning=false;
            this.startId =0;
        }
        else if (!this.isRunning && alarm_on == 0) {
            this.isRunning = false;
            this.startId = 0;
        }
        else if (this.isRunning && alarm_on == 1) {
            this.isRunning = true;
            this.startId = 1;
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Fetches the page off the main thread, then opens the alarm screen from onPostExecute on the
     * main thread.
     */
    public class doit extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Jsoup downloads and parses the page. text() returns all visible text joined by
                // spaces, and title() returns the title element.
                Document doc = Jsoup.connect(al2Url).get();
                words = doc.text();
                title = doc.title();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Without overlay permission, no alarm screen opens and nothing is spoken.
            if (Settings.canDrawOverlays(getApplicationContext())) {

                SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                whichal =prefs.getInt("whichal",1);
                Intent intent;

                if (whichal ==1) {
                    Log.e("else","202");
                    intent =  new Intent(getApplicationContext(), AlActivity.class);
                    // Only alarm screen 1 gets spoken text, and the speech is queued before the
                    // activity starts.
                    speech(words);
                }
                else {

                    intent =  new Intent(getApplicationContext(), Al2Activity.class);


                }
                // NEW_TASK is required to start an activity from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }







        }
    }


    private void speak() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            textToSpeech.speak(words,TextToSpeech.QUEUE_FLUSH,null,null);}
        else{
            textToSpeech.speak(words,TextToSpeech.QUEUE_FLUSH,null);
        }
    }

    /**
     * Stops and releases the current player; each melody gets a new one.
     */
    private void stopmel(){
        if (null!=media_song) {
            media_song.stop();
            media_song.release();
            media_song = null;
        }

    }


    /**
     * Both resources are released whether or not an alarm was ringing.
     */
    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (media_song != null) {
            media_song.release();
            media_song = null;
        }

        super.onDestroy();
        this.isRunning = false;

    }


    /**
     * Skips the first "isdelno" characters, then queues the rest to the speech engine. Example:
     * with isdelno 50 and a 400-character page, speech uses the 350 characters from index 50. If
     * the skip exceeds the length, the whole text is kept.
     */
    private void speech(String lng){

        int no;
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        no=prefs.getInt("isdelno",0);
        int lengt = lng.length();
        String newlng;

        if (lengt<no) {
            newlng = lng;
        }
        else {
            newlng = lng.substring(no, lengt);

        }

        // Speak the text in 150-character chunks; once past the end, speak the rest and start over (up to 20 restarts)
        int from = 0;
        int to = 150 ;
        int cnt=0;
        // Example for 350 characters: chunks 0–150 and 150–300 pass the try, then substring(300,
        // 450) throws. The catch speaks 300–350 and starts over, so the text is queued 21 times
        // before cnt exceeds 20. Text under 150 characters lands in the catch on every pass.
        while(true) {
            Log.e("in loop",""+from);

            try{
                String output = newlng.substring(from, to);

                HashMap<String, String> myHashAlarm = new HashMap<>();
                // The chunk text itself serves as the utterance id.
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, output);
                textToSpeech.speak(output, TextToSpeech.QUEUE_ADD, myHashAlarm) ;
                from = from + 150;
                to = to + 150;
            }

            catch(Exception e) {
                cnt ++;

                String output = newlng.substring(from,newlng.length());
                // QUEUE_ADD appends after the earlier chunks instead of cutting them off.
                textToSpeech.speak(output, TextToSpeech.QUEUE_ADD, null) ;

                if (cnt >20) break;
                from=0;
                to = 150;
            }
        }

    }







}
