/*
 * Exercises the video alarm screen (setyouActivity) with helpers borrowed from AlarmSetTest. The
 * tests cover saving a link, scheduling a weekly-day alarm, the links it opens, refusals of bad
 * links, shared text and the alarm-type switch. open() builds the screen from an intent, and
 * saveLink() drives the save button. opens() reads the ACTION_VIEW that a click starts.
 */
package com.zenvalor.webbrowseralarmclock;

import static com.zenvalor.webbrowseralarmclock.AlarmSetTest.alarm;
import static com.zenvalor.webbrowseralarmclock.AlarmSetTest.click;
import static com.zenvalor.webbrowseralarmclock.AlarmSetTest.prefs;
import static com.zenvalor.webbrowseralarmclock.AlarmSetTest.text;
import static com.zenvalor.webbrowseralarmclock.AlarmSetTest.time;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video alarm settings (setyouActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoAlarmTest {

    /**
     * setup runs onCreate with this intent; a plain Intent opens the screen without shared text.
     */
    static setyouActivity open(Intent intent) {
        return Robolectric.buildActivity(setyouActivity.class, intent).setup().get();
    }

    /**
     * Goes through the same field and button a user would, so validation runs on the save click.
     */
    static void saveLink(setyouActivity s, String link) {
        ((EditText) s.findViewById(R.id.editText_you_url)).setText(link);
        click(s, R.id.button14_you_save);
    }

    /** Clicks the view and returns the address that the started ACTION_VIEW opens. */
    static String opens(setyouActivity s, int id) {
        click(s, id);
        // Takes the next recorded start off the shadow, so successive calls read the starts of
        // successive clicks.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void videoAlarmSavesTheLinkAndTheAlarm() {
        MainActivity m = LaunchTest.launch();
        click(m, R.id.imageButton4_tube);
        setyouActivity s = open(shadowOf(m).getNextStartedActivity());
        saveLink(s, "https://www.youtube.com/watch?v=abc123");
        SharedPreferences p = prefs();
        // Saving stores the value after v= as youurl and the whole link as youurlall. It also sets
        // whichal to 2, which turns the switch on.
        assertEquals("abc123", p.getString("youurl", null));
        assertEquals("https://www.youtube.com/watch?v=abc123", p.getString("youurlall", null));
        assertEquals(2, p.getInt("whichal", 0));
        assertTrue(((SwitchButton) s.findViewById(R.id.sb_use_listener)).isChecked());

        time(s, R.id.timePicker_u, 7, 10);
        click(s, R.id.button10_u);
        click(s, R.id.btntestal3_u);
        assertEquals(1, p.getInt("ison", 0));
        // Compares total minutes, 7*60+10 = 430, so a wrong hour or a wrong minute both fail.
        assertEquals(7 * 60 + 10, p.getInt("savedhour", 0) * 60 + p.getInt("savedmin", 0));
        assertTrue(p.getBoolean("tf2", false) && !p.getBoolean("tf1", true));
        Intent i = alarm(7, 10, AlarmManager.INTERVAL_DAY);
        assertEquals("alarm on", i.getStringExtra("extra"));
        // Only index 2 of the eight flags is set, matching the single Mon in the status text
        // below.
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, false, false},
                i.getBooleanArrayExtra("day_of_week"));
        assertTrue(text(s, R.id.update_text_u).startsWith("Alarm set to: AM 7:10  Mon\n"));

        String search = s.getString(R.string.yousearch);
        // The search button and the title text open the same search address from resources.
        assertEquals(search, opens(s, R.id.button14_search_you));
        assertEquals(search, opens(s, R.id.textView3_title_you));
        // The last-video link is the watch prefix followed by the saved id.
        assertEquals(s.getString(R.string.youwatch) + "abc123", opens(s, R.id.textView3_last_you));
    }

    @Test
    public void emptyOrForeignLinksAreRefused() {
        setyouActivity s = open(new Intent());
        // Empty text, whitespace only and a non-YouTube host must each give the zenterright toast.
        // Resetting first means only this round's toast is read.
        for (String link : new String[]{"", "   ", "https://vimeo.com/123"}) {
            ShadowToast.reset();
            saveLink(s, link);
            assertEquals(s.getString(R.string.zenterright), ShadowToast.getTextOfLatestToast());
        }
        // A refused link must leave all three keys unwritten.
        assertFalse(prefs().contains("youurl") || prefs().contains("youurlall") || prefs().contains("whichal"));
    }

    @Test
    public void sharedLinkFillsTheFieldAndKeepsItsLastSegment() {
        // A text/plain ACTION_SEND fills the URL field with its EXTRA_TEXT.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://youtu.be/xyz789");
        setyouActivity s = open(share);
        assertEquals("https://youtu.be/xyz789", text(s, R.id.editText_you_url));
        click(s, R.id.button14_you_save);
        // For a short link the last path segment becomes the id, just as the v= value did above.
        assertEquals("xyz789", prefs().getString("youurl", null));
    }

    @Test
    public void switchWritesWhichAlarmBothWays() {
        setyouActivity s = open(new Intent());
        SwitchButton sw = s.findViewById(R.id.sb_use_listener);
        // With whichal never written, the switch starts off.
        assertFalse(sw.isChecked());
        click(s, R.id.sb_use_listener);
        assertEquals(2, prefs().getInt("whichal", 0));
        assertEquals(s.getString(R.string.completv), ShadowToast.getTextOfLatestToast());
        // Toggling back writes 1 and shows completw, so each direction writes its own value.
        click(s, R.id.sb_use_listener);
        assertEquals(1, prefs().getInt("whichal", 0));
        assertEquals(s.getString(R.string.completw), ShadowToast.getTextOfLatestToast());
    }
}
