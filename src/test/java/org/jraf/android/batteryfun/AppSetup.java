/*
 * Resets shared state before each test in a fixed order, and puts the saved default exception
 * handler back after it. Tests then start MainActivity through launch or launchAccepted, and use
 * idle or waitFor to drive Robolectric's paused main looper.
 */
package org.jraf.android.batteryfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import themeserver.ThemeServer;

/**
 * What every test starts from: the theme server stand-in, a mounted SD card without themes, a fresh
 * ThemeManager and the default uncaught-exception handler put back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSetup {
    /**
     * Static, so port 80 is bound once per JVM and shared by every subclass. A test that stops the
     * server must start a new one and store it here.
     */
    protected static HttpServer sServer;

    protected Application mApp;
    protected SharedPreferences mPrefs;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void setUpApp() throws Exception {
        if (sServer == null) sServer = ThemeServer.start(80);
        ThemeServer.REQUESTS.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(new File(Constants.FOLDER_DATA));
        // Resets ThemeManager's private static sInstance by reflection, so no instance made under
        // an earlier test's Application carries into this one.
        Field instance = ThemeManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Saved before any launch because the app may install its own default handler;
        // restoreHandler reinstalls this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty folder. listFiles returns null
     * for a plain file or a path that does not exist, so an absent data folder is fine.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    protected MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected MainActivity launchAccepted() {
        // Uses commit rather than apply, so the flag is written before MainActivity reads it and
        // the license dialog is skipped.
        mPrefs.edit().putBoolean(Constants.PREF_EULA_ACCEPTED, true).commit();
        return launch();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for ten seconds at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds. The sleep lets background threads work, and
        // idle delivers what they posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more idle and check, so a condition met during the last sleep still passes.
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
