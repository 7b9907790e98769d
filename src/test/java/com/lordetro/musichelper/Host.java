package com.lordetro.musichelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** What the tests ask of Robolectric, the app's host: other apps, the launcher, what was sent. */
public final class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The tests seed and read the app's settings through this file, so the name has to be the
        // one the app writes.
        return app().getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
    }

    /** "Installs" an app with a launcher activity; meta is its application meta-data (may be null). */
    public static void install(String pkg, Bundle meta) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = meta;
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(info);
        // The ".Main" activity with a MAIN/LAUNCHER filter is what getLaunchIntentForPackage
        // finds. uninstall removes the same component name.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    public static void uninstall(String pkg) {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // Removing the activity too means later launch lookups for pkg find nothing.
        packages.removeActivity(new ComponentName(pkg, pkg + ".Main"));
        packages.removePackage(pkg);
    }

    public static void install(String... pkgs) {
        for (String pkg : pkgs) {
            install(pkg, null);
        }
    }

    /** Starts MainActivity as the launcher does, through this app's launcher entry. */
    public static ActivityController<MainActivity> launch(boolean bootEvent) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // True marks a start at boot; the activity then moves its task to the back.
        intent.putExtra("BOOT_EVENT", bootEvent);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // setup runs create, start and resume. idle then runs what those posted to the main
        // looper.
        controller.setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowApplication shadowApp() {
        return shadowOf(app());
    }

    /**
     * Every broadcast since the test began, in send order, keeping only those with this action.
     */
    public static List<Intent> sent(String action) {
        // A copy first (toArray holds the list's lock): the app's own threads may be sending.
        return new ArrayList<>(shadowApp().getBroadcastIntents()).stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /** Package of the next activity started, or null. */
    public static String nextStarted() {
        Intent intent = shadowApp().getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // start or null.
        return intent == null ? null : intent.getComponent().getPackageName();
    }

    /** Waits, bounded, for what the app does on its own threads after a delay. */
    public static void waitFor(long maxMillis, BooleanSupplier done) throws InterruptedException {
        // Returns quietly at the deadline, so callers assert after it. Idling between sleeps runs
        // what background threads posted to the main looper.
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
    }
}
