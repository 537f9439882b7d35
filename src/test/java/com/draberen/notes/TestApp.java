/*
 * Application for tests that puts the OS resource APK, whose path comes from
 * notes-test.properties, into the app's shared library list and asset paths before the real
 * application starts. attachBaseContext also resets static state left by earlier tests in the same
 * JVM and points RuntimeEnvironment.application at this instance. All of this happens before super
 * is called, so the real start-up sees it. onCreate then drops content providers that have no
 * context before the application's own onCreate runs.
 */
package com.draberen.notes;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part (robolectric.properties: application=...): runs the real NewNotesApplication, but first
 * adds the OS resource package (package id 0x02, src/mitara/res) to the app's resources, as the OS
 * does on a device.
 */
public class TestApp extends NewNotesApplication {
    @Override
    protected void attachBaseContext(Context base) {
        String apk = mitaraApk();
        ApplicationInfo ai = base.getApplicationInfo();
        // A null list is treated as empty.
        String[] libs = ai.sharedLibraryFiles == null ? new String[0] : ai.sharedLibraryFiles;
        // Added only once: [a.apk] becomes [a.apk, apk], and a second attach leaves it as is.
        if (!Arrays.asList(libs).contains(apk)) {
            libs = Arrays.copyOf(libs, libs.length + 1);
            libs[libs.length - 1] = apk;
            ai.sharedLibraryFiles = libs;
        }
        // Also added to the asset manager, so resources from the APK resolve in this run.
        base.getAssets().addAssetPath(apk);
        // Runs before super.attachBaseContext so the real start-up finds the caches empty.
        forgetEarlierApplications();
        // Providers made on other threads while this Application is being created get it as their context.
        RuntimeEnvironment.application = this;
        super.attachBaseContext(base);
    }

    /**
     * A thread of an earlier test may have made a provider after that test's end, with no Application
     * (Robolectric shares one JVM; a device's new process has no such provider): it is dropped, and
     * made again for this Application when first used.
     */
    @Override
    public void onCreate() {
        try {
            // ShadowContentResolver keeps its providers in a static map, read here by reflection
            // with null as the target because the field is static.
            Field field = ShadowContentResolver.class.getDeclaredField("providers");
            field.setAccessible(true);
            Map<?, ?> providers = (Map<?, ?>) field.get(null);
            synchronized (providers) {
                // Removing through the values view takes each entry out of the map; only providers
                // whose getContext() is null are removed.
                providers.values().removeIf(p -> ((ContentProvider) p).getContext() == null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access stops the application from starting.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric runs every test's Application in one JVM, where a device starts a new process: the
     * static caches that keep an earlier Application's folders are emptied, as a new process has them,
     * and the folder-count worker gets a live thread again (Robolectric quits a test's background
     * loopers when the test ends).
     */
    private static void forgetEarlierApplications() {
        try {
            // FileProvider's static cache map is emptied, so its entries are built again for this
            // Application.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Setting initialized to false makes NotesStorage run its setup again.
            Field storage = unnamed.NotesStorage.class.getDeclaredField("initialized");
            storage.setAccessible(true);
            storage.setBoolean(null, false);
            // The static looper is cleared before the new instance is made.
            Field looper = com.mitara.notes.data.FolderCountUpdater.class.getDeclaredField("looper");
            looper.setAccessible(true);
            looper.set(null, null);
            // The holder's INSTANCE is replaced by an instance made through the private
            // no-argument constructor.
            Class<?> holder = Class.forName("com.mitara.notes.data.FolderCountUpdater$InstanceHolder");
            Field instance = holder.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            java.lang.reflect.Constructor<?> make = com.mitara.notes.data.FolderCountUpdater.class.getDeclaredConstructor();
            make.setAccessible(true);
            instance.set(null, make.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mitaraApk() {
        // Read from the test classpath; without the file, load gets null and the
        // NullPointerException is rethrown as IllegalStateException. A missing key returns null.
        try (InputStream in = TestApp.class.getResourceAsStream("/notes-test.properties")) {
            Properties p = new Properties();
            p.load(in);
            return p.getProperty("mitara_apk");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
