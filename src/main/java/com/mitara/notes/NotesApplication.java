/*
 * Application subclass that does its setup only in the main process, whose name equals the package
 * name; other processes return from onCreate right after super. In the main process it records the
 * static context and instance, collects a device id when NotesHelper reports network permission,
 * registers itself for activity lifecycle callbacks and watches a status-bar setting on devices
 * DeviceUtils2 flags. A background thread then migrates the text-format preference, configures the
 * image loader and cleans temp files before running Linkify once. The lifecycle callbacks keep a
 * count of started activities and the most recently started one, which isAppInBackground and other
 * code read.
 */
package com.mitara.notes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.base.R;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NoteDefaults;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.ImageLoaderDecoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotesApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * 20 × 1,048,576 = 20,971,520 bytes, the memory cache limit given to the image loader.
     */
    private static final int MAX_CACHE_SIZE = 20 * 1048576;

    /**
     * Set only in the main process's onCreate, so it stays null in other processes and before
     * onCreate.
     */
    private static Context appContext = null;
    public static NotesApplication instance = null;
    private boolean isStopped ;

    /**
     * Most recently started activity; cleared only when that same activity stops, so it can be
     * null while an earlier activity is still started.
     */
    public static Activity currentActivity;

    /**
     * Started minus stopped activities, changed in onActivityStarted and onActivityStopped; zero
     * means no activity is between onStart and onStop.
     */
    public static int activityCount;

    public interface LoadCallback {
        void onLoaded();

        void onError(String msg);

        void onCancelled();
    }


    protected boolean enabled = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // getProcessName can return null, and TextUtils.equals with null and the package name is
        // false, so an unresolved name also skips all setup.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!TextUtils.equals(processName, getPackageName())) {
            return;
        }
        appContext = getApplicationContext();
        instance = this;
        if (NotesHelper.isNetworkGranted()) {
            DeviceIdCollector deviceIdCollector = getDeviceIdManager();
            // AppLogHelper.getDid may give an empty id; the manager then asks AppLogDeviceIdAgent
            // itself.
            deviceIdCollector.collectDeviceId(getApplicationContext(), AppLogHelper.getDid());
        }
        NotesApplication.this.registerActivityLifecycleCallbacks(this);

        if (DeviceUtils2.isSmartisanOrNotes()) {
            StatusBarSettingObserver.getInstance().observeStatusBarSetting(getApplicationContext());
        }

        // Nothing in onCreate waits for this thread, so these three steps can still be running
        // when the first activity starts.
        new Thread() {
            @Override
            public void run() {
                super.run();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                migrateTextFormatPreference();
                initImageLoader(getApplicationContext());
                warmUpLinkify();
            }
        }.start();

        // Only on API levels above O, that is 27 and up, the hidden-API warning step runs on the
        // shared AsyncTask thread pool.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    disableHiddenApiWarning();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DeviceIdCollector getDeviceIdManager() {
        return DeviceIdManager.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install is needed only up to KITKAT_WATCH (API 20); later runtimes load
        // multiple dex files themselves.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            MultiDex.install(this);
        }
    }

    /**
     * 获取进程名
     */
    public String getProcessName(Context context, int pId) {
        // Scans the running processes for the matching pid; returns null if the service or list is
        // missing or no entry matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am != null ? am.getRunningAppProcesses() : null;
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo rapInfo : processInfos) {
            if (rapInfo.pid == pId) {
                return rapInfo.processName;
            }
        }
        return null;
    }

    /**
     * Two independent reflective steps, each with its own catch, so a failure in the first still
     * lets the second run; the second sets the mHiddenApiWarningShown field of the current
     * ActivityThread to true.
     */
    private void disableHiddenApiWarning() {
        try {
            // Only looks up the constructor and marks it accessible; nothing is constructed.
            Class<?> pkgParserClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = pkgParserClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod =cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the old boolean markdown switch into a text-format value. Example: switch stored
     * true with no format key saves 2; stored false saves NoteDefaults.getDefaultCount(). An
     * existing format key is kept as is, and the old key is removed either way, so this branch
     * runs only once. Without the old key, a missing format key gets the default value.
     */
    public void migrateTextFormatPreference() {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        if (prefs != null) {
            if (prefs.contains("pref_markdown_switch_key")) {
                if (!prefs.contains("pref_text_format_key")) {
                    boolean isMarkdownSwitchOpen = prefs.getBoolean("pref_markdown_switch_key", false);
                    int defaultTextFormat = isMarkdownSwitchOpen ? 2 : NoteDefaults.getDefaultCount();
                    NotesHelper.saveTextFormat(defaultTextFormat);
                }
                prefs.edit().remove("pref_markdown_switch_key").apply();
                return;
            }
            if (!prefs.contains("pref_text_format_key")) {
                NotesHelper.saveTextFormat(NoteDefaults.getDefaultCount());
            }
        }
    }

    /**
     * Cleans orphan temp files, waits 1.5 s, then runs Linkify once on an empty Spannable; an
     * interrupted sleep and any Linkify exception are printed and the method continues or returns
     * normally.
     */
    private void warmUpLinkify() {
        TempFileProvider.cleanOrphanTempFiles(getApplicationContext());
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            Linkify.addLinks(Spannable.Factory.getInstance().newSpannable(""), Linkify.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds display options with no placeholders, ARGB_8888 bitmaps, memory caching only and
     * exact scaling, then a configuration that serves the newest request first (LIFO), keeps one
     * size per image in memory, bounds cached images by the share image max width and height
     * integers, decodes through ImageLoaderDecoder and caps memory at MAX_CACHE_SIZE.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null) // resource or drawable
                .showImageOnFail(null) // resource or drawable
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        int maxWidth = context.getResources().getInteger(R.integer.share_weibo_image_item_max_width);
        int maxHeight = context.getResources().getInteger(R.integer.share_weibo_image_item_max_height);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(maxWidth, maxHeight)
                .imageDecoder(new ImageLoaderDecoder(false))
                .memoryCacheSize(MAX_CACHE_SIZE)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        isStopped = false;
        currentActivity = activity;
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        isStopped = true;
        if (currentActivity == activity) {
            currentActivity = null;
        }
        activityCount--;
    }

    /**
     * Reads the shared counter, which is zero between one activity's onStop and the next
     * activity's onStart.
     */
    public static boolean isAppInBackground() {
        return activityCount == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * This method, removeStateListener and addStateListener are empty here, so registering a
     * LoadCallback has no effect in this class.
     */
    public void clearStateListeners() {

    }

    public void removeStateListener(LoadCallback listener) {

    }

    public void addStateListener(LoadCallback listener) {

    }
}
