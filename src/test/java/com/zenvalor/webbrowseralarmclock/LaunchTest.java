/*
 * Drives the app's launch path under Robolectric. launch() resolves the package's launch intent
 * and runs NoActivity with it. It checks that NoActivity finishes and hands off to MainActivity,
 * then runs MainActivity with that hand-off intent. The test launches twice: the first time the
 * web view loads the default home page, the second time it loads the stored "home" preference.
 */
package com.zenvalor.webbrowseralarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the manifest's launcher activity and follows its hand-off into MainActivity. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NoActivity> no = Robolectric.buildActivity(NoActivity.class, launcher).setup();
        // A launch that did not finish would leave NoActivity on screen instead of only
        // forwarding.
        assertTrue(no.get().isFinishing());
        Intent next = shadowOf(no.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensMainActivityWithTheHomePage() {
        MainActivity first = launch();
        assertEquals("https://www.google.com", shadowOf(first.myWebView).getLastLoadedUrl());

        // apply() writes to the default preferences that the second launch reads, so only that
        // second MainActivity sees the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("home", "http://127.0.0.1:8080/home.html").apply();
        assertEquals("http://127.0.0.1:8080/home.html", shadowOf(launch().myWebView).getLastLoadedUrl());
    }
}
