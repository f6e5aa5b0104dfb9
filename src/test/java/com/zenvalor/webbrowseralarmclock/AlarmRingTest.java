/*
 * Drives an alarm from boot to stop under Robolectric. A boot broadcast makes the app register the
 * saved alarm, and the shadow alarm manager fires it into Alarm_Receiver. The intent the receiver
 * passes on is fed to a RingtonePlayingService built by hand. The helpers must run in order: fire,
 * then ring, then stop, because stop delivers "alarm off" to the same service controller that ring
 * created. Results are read from shadows: started services and activities, notifications, spoken
 * text and the media player.
 */
package com.zenvalor.webbrowseralarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The alarm rings through Alarm_Receiver and RingtonePlayingService, and stops; the page script bridge. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same index as the "tf" keys
     * and the day_of_week array that the receiver checks.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private TestSupport.PageServer page;
    private ServiceController<RingtonePlayingService> service;

    @Before
    public void setUp() throws Exception {
        // A real local server, so the service's fetch of savedurl gets this text; it is closed in
        // tearDown.
        page = new TestSupport.PageServer("<html><head><title>Wake</title></head><body><p>Rise and shine</p></body></html>");
        TestSupport.melodies();
        // Overlay permission is granted, so a ringing alarm opens its screen at once; the one-time
        // silent test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        // ison 1 and savedurl make boot register an alarm for this page, and with no "tf" day set
        // that alarm is one-time. isdelno is the skip count, and the spoken text checked below
        // starts at the paragraph.
        prefs.edit().putInt("ison", 1).putString("savedurl", page.url).putInt("isdelno", 5).apply();
    }

    @After
    public void tearDown() {
        page.close();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so broadcasts sent before it have been
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextService() {
        idle();
        // Pops the next service start the app asked for, or null if there is none, which is how a
        // skipped alarm shows.
        return shadowOf(app).getNextStartedService();
    }

    /** Boots, so RestartService registers the saved alarm, and returns that alarm. */
    private ScheduledAlarm boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return shadowOf(am).peekNextScheduledAlarm();
    }

    /** Fires the alarm registered at boot; returns the intent that reached the service, if any. */
    private Intent fire() {
        // Firing sends the alarm's saved intent to Alarm_Receiver, which either starts the service
        // or returns without starting it.
        shadowOf(am).fireAlarm(boot());
        return nextService();
    }

    /** Runs the service with intent, ends TextToSpeech's start-up, waits for the page fetch. */
    private ShadowTextToSpeech ring(Intent intent) throws Exception {
        // startId 1; stop later sends startId 2 to this same instance.
        service = Robolectric.buildService(RingtonePlayingService.class, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TestSupport.speechReady(tts);
        CountDownLatch fetched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submit order, so this countdown runs only
        // after any AsyncTask queued before it has finished, such as the page fetch. The idle that
        // follows then delivers results posted back to the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // Fails instead of hanging if the fetch has not finished within 10 seconds.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        idle();
        return shadowOf(tts);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Presses the stop button of the ringing screen and follows "alarm off" and MainActivity. */
    private void stop(Intent screen) {
        // setup runs create, start and resume, so the stop button's listener is attached.
        AlActivity al = Robolectric.buildActivity(AlActivity.class, screen).setup().get();
        al.findViewById(R.id.btnalstop).performClick();
        Intent off = nextService();
        assertEquals("alarm off", off.getStringExtra("extra"));
        // The "alarm off" intent goes to the service that is ringing, not a new one, so the melody
        // and speech it started are the ones stopped.
        service.withIntent(off).startCommand(0, 2);
        // The default of 1 makes this fail unless stop wrote 0.
        assertEquals(0, prefs.getInt("aling", 1));
        Intent main = shadowOf(al).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The savedurl handed over as nowurlal is the page MainActivity loads.
        assertEquals(page.url, shadowOf(opened.myWebView).getLastLoadedUrl());
    }

    @Test
    public void alarmOnChosenWeekdayRingsAndSpeaksThePage() throws Exception {
        // Choosing today makes the daily alarm ring now instead of being skipped.
        prefs.edit().putBoolean("tf" + today, true).apply();
        Intent intent = fire();
        assertEquals("alarm on", intent.getStringExtra("extra"));
        assertEquals(page.url, intent.getStringExtra("al2url"));
        // A default of -1 proves the extra is present; it is 0 because a day was chosen, so the
        // alarm is not one-time.
        assertEquals(0, intent.getIntExtra("once", -1));

        ShadowTextToSpeech tts = ring(intent);
        assertTrue(service.get().media_song.isPlaying());
        // Notification id 0 is the ringing popup, and its text is the popclick string.
        Notification popup = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.popclick), popup.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Rise and shine", tts.getSpokenTextList().get(0));
        assertEquals(AlActivity.class.getName(), nextActivity().getComponent().getClassName());
        // aling stays 1 while the alarm rings; stop resets it.
        assertEquals(1, prefs.getInt("aling", 0));
    }

    @Test
    public void stopButtonStopsMelodyAndSpeechAndOpensTheAlarmPage() throws Exception {
        prefs.edit().putBoolean("tf" + today, true).apply();
        ShadowTextToSpeech tts = ring(fire());
        stop(nextActivity());
        assertFalse(service.get().media_song.isPlaying());
        assertTrue(tts.isStopped());
        // ison stays 1, because only a one-time alarm is switched off when stopped.
        assertEquals(1, prefs.getInt("ison", 0));

        // With aling 1, launching MainActivity forwards to the ringing screen.
        prefs.edit().putInt("aling", 1).apply();
        assertEquals(AlActivity.class.getName(),
                shadowOf(LaunchTest.launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageScriptOpensAlActivity() {
        MainActivity main = LaunchTest.launch();
        ((WebViewInterface) shadowOf(main.myWebView).getJavascriptInterface("Android")).callSettingsActivity("x");
        assertEquals("settings in ...", ShadowToast.getTextOfLatestToast());
        assertEquals(AlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoAlarmOpensAl2ActivityPlayingTheSavedVideo() throws Exception {
        // whichal 2 picks the video alarm, and youurl is the video id.
        prefs.edit().putInt("whichal", 2).putString("youurl", "abc123").apply();
        ShadowTextToSpeech tts = ring(fire());
        // The video alarm speaks nothing.
        assertTrue(tts.getSpokenTextList().isEmpty());
        Intent screen = nextActivity();
        assertEquals(Al2Activity.class.getName(), screen.getComponent().getClassName());
        Al2Activity al2 = Robolectric.buildActivity(Al2Activity.class, screen).setup().get();
        WebView web = al2.findViewById(R.id.webal2);
        // The address is the youwatch string followed by youurl.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bootRegistersOneTimeWithoutDaysElseRepeatingDaily() {
        // With no "tf" day saved, boot registers a one-time alarm: interval 0 and one_time true.
        ScheduledAlarm once = boot();
        assertEquals(0, once.interval);
        Intent sent = shadowOf(once.operation).getSavedIntent();
        assertTrue(sent.getBooleanExtra("one_time", false));
        assertEquals(page.url, sent.getStringExtra("alurl"));

        // Saving day 3 makes the next boot register a daily repeating alarm that carries the day
        // array.
        prefs.edit().putBoolean("tf3", true).apply();
        ScheduledAlarm daily = boot();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        sent = shadowOf(daily.operation).getSavedIntent();
        assertFalse(sent.getBooleanExtra("one_time", true));
        assertTrue(sent.getBooleanArrayExtra("day_of_week")[3]);
    }

    @Test
    public void restartActionStartsTheServiceInForeground() {
        app.sendBroadcast(new Intent("ACTION.RESTART.ServiceClass"));
        Intent intent = nextService();
        service = Robolectric.buildService(RingtonePlayingService.class, intent).create().startCommand(0, 1);
        // Id 2 is the foreground notification the service posts; isRunning stays false because
        // nothing rings.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
        assertFalse(service.get().isRunning);
    }

    @Test
    public void otherWeekdayIsSkippedButAlarmOffIsAlwaysPassedOn() {
        // today % 7 + 1 is tomorrow's index: Saturday 7 gives 7 % 7 + 1 = 1, Sunday, and Tuesday 3
        // gives 4. Only tomorrow is chosen, so firing today is skipped.
        prefs.edit().putBoolean("tf" + (today % 7 + 1), true).apply();
        assertNull(fire());
        Intent off = new Intent(app, Alarm_Receiver.class).putExtra("extra", "alarm off")
                .putExtra("day_of_week", new boolean[8]);
        app.sendBroadcast(off);
        assertEquals("alarm off", nextService().getStringExtra("extra"));
    }

    @Test
    public void oneTimeSilentAlarmWithoutOverlayRingsAnyDayAndStopsTheAlarm() throws Exception {
        // Without overlay permission the service opens no screen; MainActivity shows it when
        // launched.
        ShadowSettings.setCanDrawOverlays(false);
        // melno 4 leaves the service with no media player.
        prefs.edit().putInt("melno", 4).apply();
        Intent intent = fire();
        assertEquals(1, intent.getIntExtra("once", 0));
        ShadowTextToSpeech tts = ring(intent);
        assertNull(service.get().media_song);
        assertTrue(tts.getSpokenTextList().isEmpty());
        assertNull(nextActivity());

        Intent screen = shadowOf(LaunchTest.launch()).getNextStartedActivity();
        assertEquals(AlActivity.class.getName(), screen.getComponent().getClassName());
        stop(screen);
        // No "tf" day means a one-time alarm, and stopping a one-time alarm sets ison to 0.
        assertEquals(0, prefs.getInt("ison", 1));
    }
}
