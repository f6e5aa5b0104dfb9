/*
 * Exercises MainActivity's alarm controls through its views under Robolectric. Each test sets the
 * picker and buttons, clicks, idles the main looper, then reads back preferences, the alarms the
 * shadow AlarmManager holds, the broadcasts sent to Alarm_Receiver and the labels on screen. The
 * static helpers are shared. opened reports URL as the loaded page so that saving records it,
 * alarm checks the single registered alarm and returns its intent, and agree checks that the
 * on/off state shows the same everywhere. The try-now tests serve a real page and count utterances
 * on the shadow TextToSpeech.
 */
package com.zenvalor.webbrowseralarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

/** MainActivity's alarm panel: set the web alarm, on/off, quick alarm, try now. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSetTest {

    static final String URL = "http://127.0.0.1:8080/a.html";

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets posted work and broadcasts from the click finish before the test reads
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void time(Activity a, int id, int h, int m) {
        TimePicker t = a.findViewById(id);
        t.setHour(h);
        t.setMinute(m);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The only alarm, due at h:m on 1 or 2 January 1970; returns the Intent it sends. */
    static Intent alarm(int h, int m, long interval) {
        assertEquals(1, alarms().size());
        ScheduledAlarm a = alarms().get(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        // Compares minutes since midnight in local time: 12:05 gives 12 * 60 + 5 = 725.
        assertEquals(h * 60 + m, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        // Bounds the trigger to the first two days after epoch time 0.
        assertTrue(a.getTriggerAtMs() < 2 * AlarmManager.INTERVAL_DAY + 1);
        assertEquals(interval, a.getIntervalMs());
        Intent i = shadowOf(a.operation).getSavedIntent();
        // Every alarm is addressed to Alarm_Receiver, which decides whether to ring.
        assertEquals(Alarm_Receiver.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, and it must be addressed to Alarm_Receiver.
        Intent i = sent.get(sent.size() - 1);
        assertEquals(Alarm_Receiver.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("extra");
    }

    static MainActivity opened() {
        MainActivity m = LaunchTest.launch();
        // Reporting the page as finished makes URL the current page, which saving an alarm records
        // as savedurl.
        shadowOf(m.myWebView).getWebViewClient().onPageFinished(m.myWebView, URL);
        return m;
    }

    @Test
    public void setWebAlarmSavesAndRegistersOneDailyAlarm() {
        MainActivity m = opened();
        time(m, R.id.timePicker, 12, 5);
        // These two day buttons choose the days stored as tf2 and tf7, which are Monday and
        // Saturday under Calendar's numbering where 1 is Sunday.
        click(m, R.id.button10);
        click(m, R.id.button5);
        ((EditText) m.findViewById(R.id.editText2)).setText("3");
        click(m, R.id.btntestal3);

        SharedPreferences p = prefs();
        // In order: on, hour, minute, skip count, alarm kind 1 for the web alarm, and isfirst.
        assertEquals(Arrays.asList(1, 12, 5, 3, 1, 1), Arrays.asList(p.getInt("ison", 0),
                p.getInt("savedhour", 0), p.getInt("savedmin", 0), p.getInt("isdelno", 0),
                p.getInt("whichal", 0), p.getInt("isfirst", 0)));
        assertEquals(URL, p.getString("savedurl", null));
        assertTrue(p.getBoolean("tf2", false) && p.getBoolean("tf7", false) && !p.getBoolean("tf1", true));
        // One daily repeating alarm for the chosen time, not one per day; the days travel in the
        // intent.
        Intent i = alarm(12, 5, AlarmManager.INTERVAL_DAY);
        assertEquals("alarm on", i.getStringExtra("extra"));
        assertEquals(URL, i.getStringExtra("alurl"));
        assertFalse(i.getBooleanExtra("one_time", true));
        // Index 0 is unused and 1 to 7 follow Calendar.DAY_OF_WEEK, so indexes 2 and 7 are true.
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, false, true},
                i.getBooleanArrayExtra("day_of_week"));
        // 12:05 in the afternoon shows as PM 12:05, with the day names in index order.
        assertEquals("Alarm set to: PM 12:05  Mon Sat\nWeb-" + URL, text(m, R.id.update_text));
        assertEquals("PM 12:05 ON", text(m, R.id.txam) + " " + text(m, R.id.txtime) + " " + text(m, R.id.offbtn));
    }

    /** Checks that both buttons, the summary, ison and the alarm agree. */
    static void agree(MainActivity m, boolean on) {
        assertEquals(on ? "ON" : "OFF", text(m, R.id.button2));
        assertEquals(on ? "ON" : "OFF", text(m, R.id.offbtn));
        // The summary starts with the saved alarm only while the alarm is on.
        assertEquals(on, text(m, R.id.update_text).startsWith("Alarm set to: AM 6:30  Wed"));
        assertEquals(on ? 1 : 0, prefs().getInt("ison", -1));
        if (on) {
            // Index 4, Wednesday, as chosen by button8 in saved630Wed.
            assertArrayEquals(new boolean[]{false, false, false, false, true, false, false, false},
                    alarm(6, 30, AlarmManager.INTERVAL_DAY).getBooleanArrayExtra("day_of_week"));
        } else {
            assertTrue(alarms().isEmpty());
            // Switching off cancels the alarm and also broadcasts "alarm off", so an alarm that is
            // ringing stops.
            assertEquals("alarm off", lastBroadcast());
        }
    }

    static MainActivity saved630Wed() {
        MainActivity m = opened();
        time(m, R.id.timePicker, 6, 30);
        click(m, R.id.button8);
        click(m, R.id.btntestal3);
        return m;
    }

    @Test
    public void alarmOffAndOnWithEitherButton() {
        MainActivity m = saved630Wed();
        agree(m, true);
        // button2 and offbtn toggle the same state, so either one turns it off or on.
        click(m, R.id.button2);
        agree(m, false);
        click(m, R.id.offbtn);
        agree(m, true);
    }

    @Test
    public void offThenOnAfterReopeningRegistersFromSavedTimeAndDays() {
        saved630Wed();
        MainActivity m = LaunchTest.launch();
        // The picker is moved to 9:00 but not saved, so switching back on must use the saved 6:30
        // and Wednesday, as agree checks.
        time(m, R.id.timePicker, 9, 0);
        click(m, R.id.offbtn);
        agree(m, false);
        click(m, R.id.button2);
        agree(m, true);
    }

    @Test
    public void quickAlarmAndCancel() {
        MainActivity m = opened();
        // 7 hours and 30 seconds after the epoch: 25,230,000 ms.
        long now = 7 * AlarmManager.INTERVAL_HOUR + 30000;
        SystemClock.setCurrentTimeMillis(now);
        time(m, R.id.timePicker, 6, 45);
        click(m, R.id.start_al);
        // Interval 0: a quick alarm rings once and does not repeat.
        assertEquals("alarm on", alarm(6, 45, 0).getStringExtra("extra"));
        // 6:45 has passed today, so the alarm is due tomorrow, on the minute.
        long at = alarms().get(0).getTriggerAtMs();
        assertTrue(at > now && at % 60000 == 0);
        assertEquals("Alarm set to: 6:45", text(m, R.id.update_text));
        click(m, R.id.end_al);
        // Cancelling removes the alarm and broadcasts "alarm off".
        assertTrue(alarms().isEmpty());
        assertEquals("alarm off", lastBroadcast());
        assertEquals("Alarm off!", text(m, R.id.update_text));
    }

    @Test
    public void noDayAndEmptyOrTooLargeSkipFieldMeanEveryDayAndNoSkip() {
        MainActivity m = opened();
        time(m, R.id.timePicker, 7, 0);
        ((EditText) m.findViewById(R.id.editText2)).setText("99999999999");
        click(m, R.id.btntestal3);
        ((EditText) m.findViewById(R.id.editText2)).setText("");
        click(m, R.id.btntestal3);
        // No day chosen means every day: indexes 1 to 7 are all true.
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, true, true},
                alarm(7, 0, AlarmManager.INTERVAL_DAY).getBooleanArrayExtra("day_of_week"));
        // An empty field counts as skip 0.
        assertEquals(0, prefs().getInt("isdelno", -1));
        for (int d = 1; d <= 7; d++) {
            assertTrue(prefs().getBoolean("tf" + d, false));
        }
    }

    /** Types the skip count, presses "try now" and waits until count chunks have been spoken in all. */
    static void tryNow(MainActivity m, String skip, int count) throws InterruptedException {
        ((EditText) m.findViewById(R.id.editText2)).setText(skip);
        click(m, R.id.btntestal2);
        // Polls at most 200 times, 25 ms apart, for about 5 seconds, idling the main looper each
        // round so the fetched text reaches the speech. It returns early once count utterances
        // exist and does not fail on timeout, leaving that to the caller's assertions.
        for (int t = 0; t < 200 && shadowOf(m.textToSpeech).getSpokenTextList().size() < count; t++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trySkipPastThePageOrTooLargeSpeaksTheWholePage() throws Exception {
        TestSupport.melodies();
        MainActivity m = LaunchTest.launch();
        TestSupport.speechReady(m.textToSpeech);
        ShadowTextToSpeech tts = shadowOf(m.textToSpeech);
        try (TestSupport.PageServer server = new TestSupport.PageServer("<html><body>short</body></html>")) {
            shadowOf(m.myWebView).getWebViewClient().onPageFinished(m.myWebView, server.url);
            int spoken = 0;
            // Skip 50 is past the end of the 5-character text, and the other value cannot be
            // parsed as an int; both speak the whole text.
            for (String skip : new String[]{"50", "99999999999"}) {
                // spoken grows by one each round because earlier utterances stay in the list: 1,
                // then 2.
                tryNow(m, skip, ++spoken);
                assertEquals(Collections.nCopies(spoken, "short"), tts.getSpokenTextList());
                // A second click stops the trial, so the next round starts afresh.
                click(m, R.id.btntestal2);
            }
        }
    }

    @Test
    public void tryAlarmNowSpeaksThePageAndPlaysTheMelodyThenStops() throws Exception {
        String chunk = new String(new char[150]).replace('\0', 'a');
        prefs().edit().putInt("melno", 3).apply();
        TestSupport.melodies();
        MainActivity m = LaunchTest.launch();
        TestSupport.speechReady(m.textToSpeech);
        ShadowTextToSpeech tts = shadowOf(m.textToSpeech);
        try (TestSupport.PageServer server =
                     new TestSupport.PageServer("<html><body>12345" + chunk + "tail</body></html>")) {
            shadowOf(m.myWebView).getWebViewClient().onPageFinished(m.myWebView, server.url);
            tryNow(m, "5", 2);
        }
        // The text comes out as two utterances: the 150 a's, then tail.
        assertEquals(Arrays.asList(chunk, "tail"), tts.getSpokenTextList());
        // melno 3 selects the waltz melody.
        assertEquals(R.raw.waltz, shadowOf(m.media_song_m).getSourceResId());
        assertTrue(m.media_song_m.isPlaying());
        click(m, R.id.btntestal2);
        assertTrue(tts.isStopped());
        assertFalse(m.media_song_m.isPlaying());
        // Stopping puts the button back to its try label.
        assertEquals(m.getString(R.string.testalarm), text(m, R.id.btntestal2));
    }
}
