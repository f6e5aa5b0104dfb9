/*
 * Checks MainActivity's browser side and its two dialogs under Robolectric by driving the real
 * listeners and clients. These include text typed in the address bar, key events for back, the
 * WebChromeClient's file chooser and fullscreen callbacks, and clicks in popend and popsetting.
 * Page loads are faked through the shadow WebView: finished pushes history and calls
 * onPageFinished as a real load would, and navigation is read back with getLastLoadedUrl. Dialogs
 * are followed with next, and the settings tests then keep using both activities at once.
 */
package com.zenvalor.webbrowseralarmclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/** Browsing, upload, fullscreen video, menu, exit dialog, settings. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String A = "http://127.0.0.1:8080/a.html";
    private static final int FULL = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;

    private static ShadowWebView web(MainActivity m) {
        return shadowOf(m.myWebView);
    }

    /** The page finishes loading, as the real web view reports it. */
    private static void finished(MainActivity m, String url) {
        // History comes first, so going back has a page to return to; onPageFinished then updates
        // the address bar.
        web(m).pushEntryToHistory(url);
        web(m).getWebViewClient().onPageFinished(m.myWebView, url);
    }

    private static void type(MainActivity m, String text) {
        EditText bar = m.findViewById(R.id.editText);
        bar.setText(text);
        // The Done action is what makes the bar load the address.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** A back press as the framework delivers it: down (onKeyDown), then up. */
    private static boolean back(Activity a) {
        boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only the down event's result is returned, since onKeyDown is where the press is reported
        // as handled.
        return handled;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Pops the next started activity, so each call consumes one start.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is set, so a missing listener fails
        // here.
        assertTrue(a.findViewById(id).performClick());
    }

    @Test
    public void browse() {
        MainActivity m = LaunchTest.launch();
        finished(m, "https://www.google.com");
        type(m, "127.0.0.1:8080/a.html");
        assertEquals(A, web(m).getLastLoadedUrl());
        finished(m, A);
        // Once the load finishes, the bar shows the full address.
        assertEquals(A, ((TextView) m.findViewById(R.id.editText)).getText().toString());

        // With history, back goes back a page and starts nothing.
        assertTrue(back(m));
        assertEquals("https://www.google.com", m.myWebView.getUrl());
        assertNull(shadowOf(m).getNextStartedActivity());
        // With no history left, back opens the exit dialog instead.
        back(m);
        next(m, popend.class);

        click(m, R.id.btnexit);
        // btnexit loads the home page, which is the first page while no "home" is saved.
        assertEquals("https://www.google.com", web(m).getLastLoadedUrl());
    }

    @Test
    public void addressAndHomeBranches() {
        MainActivity m = LaunchTest.launch();
        type(m, "https://127.0.0.1:8080/b.html");
        // An address with a scheme is loaded unchanged.
        assertEquals("https://127.0.0.1:8080/b.html", web(m).getLastLoadedUrl());
        PreferenceManager.getDefaultSharedPreferences(m).edit().putString("home", A).apply();
        click(m, R.id.btnexit);
        assertEquals(A, web(m).getLastLoadedUrl());
    }

    /** Stands in for the device's media provider that the camera intent makes the framework ask. */
    public static class Media extends ContentProvider {
        /**
         * The only method that answers: it returns a content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static ShadowActivity.IntentForResult chooser(MainActivity m, Uri[][] got) {
        // Registers Media under the "media" authority before the chooser is opened.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Returning true means the client took the request and will call the callback.
        assertTrue(web(m).getWebChromeClient().onShowFileChooser(m.myWebView, v -> got[0] = v, null));
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        return r;
    }

    @Test
    public void uploadTakesTheCameraFile() {
        MainActivity m = LaunchTest.launch();
        Uri[][] got = new Uri[1][];
        ShadowActivity.IntentForResult r = chooser(m, got);
        // The first extra intent in the chooser is the camera.
        Intent camera = (Intent) r.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with no data means a photo was taken, so the callback gets the file prepared
        // for the camera.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals(1, got[0].length);
        // That file is IMG_ followed by digits and .jpg, under Pictures/AndroidExampleFolder.
        assertTrue(got[0][0].toString(), got[0][0].toString()
                .matches("file:///.*/Pictures/AndroidExampleFolder/IMG_\\d+\\.jpg"));
    }

    @Test
    public void uploadCancelledAndOlderChooser() {
        MainActivity m = LaunchTest.launch();
        Uri[][] got = new Uri[1][];
        shadowOf(m).receiveResult(chooser(m, got).intent, Activity.RESULT_CANCELED, null);
        // Cancelling still calls back, with an empty array rather than null.
        assertEquals(0, got[0].length);

        Uri[] old = new Uri[1];
        Uri pick = Uri.parse("content://media/external/images/2");
        // The older chooser form, whose callback takes a single URI.
        web(m).getWebChromeClient().openFileChooser(v -> old[0] = v, "image/*", "");
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        // This form uses request code 1, and the picked URI from the result data is passed
        // straight to the callback.
        assertEquals(1, r.requestCode);
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(pick));
        assertEquals(pick, old[0]);
    }

    @Test
    public void fullscreenVideo() {
        MainActivity m = LaunchTest.launch();
        WebChromeClient c = web(m).getWebChromeClient();
        View video = new View(m);
        int[] hidden = new int[2];
        c.onShowCustomView(video, () -> hidden[0]++);
        // The video sits in a container added to the window's decor view.
        assertSame(m.getWindow().getDecorView(), video.getParent().getParent());
        assertEquals(FULL, m.getWindow().getAttributes().flags & FULL);

        // A second show while one is already shown is refused: its callback runs at once and the
        // first video stays.
        c.onShowCustomView(new View(m), () -> hidden[1]++);
        assertArrayEquals(new int[] {0, 1}, hidden);

        // Landscape is set by hand, so the hide below has to restore portrait.
        m.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        c.onHideCustomView();
        // Hiding detaches the container from the decor view, clears fullscreen and calls the first
        // callback.
        assertNull(video.getParent().getParent());
        assertEquals(0, m.getWindow().getAttributes().flags & FULL);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m.getRequestedOrientation());
        assertArrayEquals(new int[] {1, 1}, hidden);
    }

    @Test
    public void fullscreenOtherFormAndHideWithoutShow() {
        MainActivity m = LaunchTest.launch();
        WebChromeClient c = web(m).getWebChromeClient();
        // A hide with nothing shown does nothing and throws nothing.
        c.onHideCustomView();
        View video = new View(m);
        // The form that also takes an orientation shows the video the same way.
        c.onShowCustomView(video, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, () -> { });
        assertSame(m.getWindow().getDecorView(), video.getParent().getParent());
        c.onHideCustomView();
        // A second hide in a row is harmless.
        c.onHideCustomView();
        assertNull(video.getParent().getParent());
    }

    private static void assertMenu(MainActivity m, int visibility, int bg, int text) {
        // 500 ms lets the slide animation end before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Button b = m.findViewById(R.id.button3);
        assertEquals(visibility, m.findViewById(R.id.menuout).getVisibility());
        // The menu button is black with white text while the menu is open, and white with black
        // text when it is closed.
        assertEquals(bg, ((ColorDrawable) b.getBackground()).getColor());
        assertEquals(text, b.getCurrentTextColor());
    }

    @Test
    public void menuSlidesInAndOut() {
        MainActivity m = LaunchTest.launch();
        click(m, R.id.button3);
        assertMenu(m, View.VISIBLE, Color.BLACK, Color.WHITE);
        View menu = m.findViewById(R.id.menuout);
        // The menu and its parent have been laid out with a real height.
        assertTrue(((View) menu.getParent()).getHeight() > 0);
        assertTrue(menu.getHeight() > 0);
        click(m, R.id.button3);
        assertMenu(m, View.INVISIBLE, Color.WHITE, Color.BLACK);
    }

    @Test
    public void backClosesAnOpenMenu() {
        MainActivity m = LaunchTest.launch();
        finished(m, "https://www.google.com");
        finished(m, A);
        click(m, R.id.button3);
        assertMenu(m, View.VISIBLE, Color.BLACK, Color.WHITE);
        // With the menu open, back closes it even though there is page history.
        assertTrue(back(m));
        assertMenu(m, View.INVISIBLE, Color.WHITE, Color.BLACK);
    }

    @Test
    public void exitDialogYesEndsTheApp() {
        MainActivity m = LaunchTest.launch();
        click(m, R.id.imageButton4);
        popend p = next(m, popend.class);
        String shown = ((TextView) p.findViewById(R.id.textView3_time)).getText().toString();
        // The exit dialog shows the date, a line break, then a word and the time.
        assertTrue(shown, shown.matches("\\d{4}-\\d\\d-\\d\\d\n.+ \\d\\d:\\d\\d"));
        click(p, R.id.btnendy);
        assertTrue(p.isFinishing());
        // Yes finishes the dialog and kills the app's process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitDialogNoAndBackOnlyClose() {
        MainActivity m = LaunchTest.launch();
        back(m);
        popend p = next(m, popend.class);
        click(p, R.id.btnendn);
        // No finishes only the dialog; below, back does the same, and the process lives on.
        assertTrue(p.isFinishing());
        click(m, R.id.imageButton4);
        p = next(m, popend.class);
        back(p);
        assertTrue(p.isFinishing());
        assertFalse(m.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static popsetting settings(MainActivity m) {
        click(m, R.id.button4);
        return next(m, popsetting.class);
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsSaveHomeAndMelody() {
        TestSupport.melodies();
        MainActivity m = LaunchTest.launch();
        finished(m, A);
        popsetting s = settings(m);
        // The home field starts with the current page.
        assertEquals(A, ((TextView) s.findViewById(R.id.editTexts)).getText().toString());
        click(s, R.id.btnhomesave);
        // After saving, the home button in the still-open MainActivity loads the new home.
        click(m, R.id.btnexit);
        assertEquals(A, web(m).getLastLoadedUrl());

        // r3 picks the third melody.
        click(s, R.id.r3);
        click(s, R.id.btnplay);
        MediaPlayer first = s.media_song_m;
        click(s, R.id.btnplay);
        // Playing again releases the previous player, leaving it in END state, and creates a new
        // one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.waltz, shadowOf(s.media_song_m).getSourceResId());
        assertTrue(s.media_song_m.isPlaying());
        click(s, R.id.btnstop);
        assertFalse(s.media_song_m.isPlaying());
        click(s, R.id.btnbgmsave);
        // Saving writes melno 3.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(s).getInt("melno", 0));

        s = settings(m);
        // Reopened settings check the saved melody's radio button.
        assertTrue(checked(s, R.id.r3) && !checked(s, R.id.r1));
    }

    @Test
    public void settingsShowSavedHomeOrFirstPage() {
        MainActivity m = LaunchTest.launch();
        popsetting s = settings(m);
        TextView home = s.findViewById(R.id.textView4);
        // With no home saved, the default first page is shown and r1 is checked.
        assertEquals("https://www.google.com", home.getText().toString());
        assertTrue(checked(s, R.id.r1));
        EditText field = s.findViewById(R.id.editTexts);
        field.setText(A.substring("http://".length()));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(s, R.id.btnhomesave);
        assertEquals(A, home.getText().toString());
        // The saved home is shown again after settings are reopened.
        assertEquals(A, ((TextView) settings(m).findViewById(R.id.textView4)).getText().toString());
    }
}
