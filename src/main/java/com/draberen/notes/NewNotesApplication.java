/*
 * Application class that hands device-id collection to AppInitializer and routes sync requests and
 * callbacks to NotesSyncManager. It also tracks started activities so it can bring up
 * AppEncryptionActivity when a password is set and the app returns to the foreground.
 * onActivityStopped records whether the stop is a configuration change, and onActivityStarted
 * reads and then clears that flag, so a rotation's stop and start do not trigger it.
 */
package com.draberen.notes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.draberen.encryption.AppEncryptionActivity;
import com.mitara.notes.DeviceIdCollector;
import com.mitara.notes.NotesApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.SyncUtils;

public class NewNotesApplication extends NotesApplication{

    private List<ComponentName> mStartedActivities = new ArrayList<>();

    private boolean mConfigurationChanging;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!TextUtils.equals(getProcessName(this, android.os.Process.myPid()),getPackageName())) {
            return;
        }
    }

    @Override
    public DeviceIdCollector getDeviceIdManager() {
        return AppInitializer.getInstance();
    }

    @Override
    public void addStateListener(LoadCallback callback) {
        // Without an available account the callback gets error "-999" and no sync starts.
        if (!SyncUtils.isAccountAvailable(this)) {
            if (callback != null) {
                callback.onError("-999");
            }
            return;
        }

        // removeStateListener registers the callback through setCallback before the sync starts; a
        // null callback still starts the sync.
        if (callback != null) {
            removeStateListener(callback);
        }
        NotesSyncManager.getInstance().startSync(this);
    }

    @Override
    public void removeStateListener(NotesApplication.LoadCallback callback) {
        NotesSyncManager.getInstance().setCallback(callback);
    }

    @Override
    public void clearStateListeners() {
        NotesSyncManager.getInstance().clearCallback();
    }

    @Override
    public void onActivityStarted(Activity activity) {

        super.onActivityStarted(activity);

        if (!TextUtils.isEmpty(AppPreferences.getAppPassword(this))) {
            boolean readyTodisableDialog = true;
            ComponentName activityComponentName = activity.getComponentName();

            if (activityComponentName != null) {
                String className = activityComponentName.getClassName();
                // readyTodisableDialog turns false only when the started activity is an
                // AppEncryptionActivity whose isNotStartStage() is false; the NewNotesActivity
                // test is already implied by that class match.
                if (!className.equals(NewNotesActivity.class.getName())
                        && className.equals(AppEncryptionActivity.class.getName())
                        && !((AppEncryptionActivity) activity).isNotStartStage())
                    readyTodisableDialog = false;
            }
            // An empty started list means no activity of this app was visible, so this start
            // brings the app to the foreground, unless it follows a configuration change.
            if (readyTodisableDialog && mStartedActivities.size() == 0 && !mConfigurationChanging) {
                disableHiddenApiWarning();
            }
        }
        mConfigurationChanging = false;

        // Component names are kept in a list, so an activity started twice is counted twice and
        // each stop removes one entry.
        if (mStartedActivities != null)
            mStartedActivities.add(activity.getComponentName());

    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        mConfigurationChanging = activity.isChangingConfigurations();
        if (mStartedActivities != null) {
            ComponentName activityComponentName = activity.getComponentName();
            if (mStartedActivities.size() > 0)
                mStartedActivities.remove(activityComponentName);
        }
    }

    private void disableHiddenApiWarning() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("smartisan.operation.type", 1);
        intent.setClass(getApplicationContext(), AppEncryptionActivity.class);
        startActivity(intent);
    }

}
