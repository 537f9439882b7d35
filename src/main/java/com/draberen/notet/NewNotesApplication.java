/*
 * Extends the notes application with cloud-sync callbacks, a device-id source and an encryption
 * screen launched when the app returns to the foreground. Two lifecycle callbacks share the state:
 * startedActivities lists started activity components, and configurationChanging records whether
 * the last stop was for a configuration change. onActivityStarted reads both before adding the new
 * activity. It launches the encryption screen only when a password is stored, the list is empty
 * and the start does not follow a configuration change.
 */
package com.draberen.notet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.draberen.encryption.AppEncryptionActivity;
import com.mitara.notes.NotesApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.SyncUtils;

public class NewNotesApplication extends NotesApplication {
    private List<ComponentName> startedActivities = new ArrayList<ComponentName>();
    private boolean configurationChanging;
    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!TextUtils.equals(processName, getPackageName())) {
        }
    }

    @Override
    public com.mitara.notes.DeviceIdCollector getDeviceIdManager() {
        // Returns the same ReleaseInitializer singleton that NewNotesActivity initializes with the
        // device id.
        return ReleaseInitializer.getInstance();
    }

    @Override
    public void addStateListener(LoadCallback loadCallback) {
        // When sync is not ready, the callback gets onFailed with the code -999 and sync is not
        // started.
        if(!SyncUtils.isSyncReady(this)){
            if(loadCallback != null) {
                loadCallback.onFailed("-999");
            }
            return;
        }
        if(loadCallback != null) {
            // removeStateListener passes the callback to CloudSyncManager.registerListener, so a
            // non-null callback is registered before the manager starts; a null one skips
            // registration but sync still starts.
            removeStateListener(loadCallback);
        }
        CloudSyncManager.getInstance().start(this);
    }

    @Override
    public void removeStateListener(LoadCallback loadCallback) {
        CloudSyncManager.getInstance().registerListener(loadCallback);
    }

    @Override
    public void clearStateListeners() {
        // Clearing the listeners stops the cloud sync manager.
        CloudSyncManager.getInstance().stop();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);

        if (!TextUtils.isEmpty(AppPrefs.getEncryptionPassword(this))) {
            // Stays true for every start except an AppEncryptionActivity whose isNotStartStage()
            // returns false; NewNotesActivity and a null component keep it true.
            boolean shouldDisableApi = true;
            ComponentName componentName = activity.getComponentName();
            if (componentName != null) {
                String className = componentName.getClassName();
                if (!className.equals(NewNotesActivity.class.getName())) {
                    if (className.equals(AppEncryptionActivity.class.getName())) {
                        AppEncryptionActivity encryptionActivity = (AppEncryptionActivity) activity;
                        if (!encryptionActivity.isNotStartStage()) {
                            shouldDisableApi = false;
                        }
                    }
                }
            }
            if (shouldDisableApi) {
                // no activity of this app is currently started
                if (startedActivities.size() == 0 && !configurationChanging) {
                    disableHiddenApiWarning();
                }
            }

        }
        // Cleared on every start, so a configuration-change stop exempts only the next start.
        configurationChanging = false;
        if (null != startedActivities) {
            startedActivities.add(activity.getComponentName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // Read by the next onActivityStarted; after a rotation, the restart finds this true and
        // skips the encryption screen.
        configurationChanging = activity.isChangingConfigurations();
        if (null != startedActivities) {
            ComponentName componentName = activity.getComponentName();
            if (startedActivities.size() > 0) {
                // remove drops one matching entry, so two started instances of the same component
                // need two stops before the list empties.
                startedActivities.remove(componentName);
            }
        }
    }
    private void disableHiddenApiWarning() {
        Intent encryptionIntent = new Intent();
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; the operation type
        // extra sent here is 1.
        encryptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        encryptionIntent.putExtra("smartisan.operation.type", 1);
        encryptionIntent.setClass(getApplicationContext(), AppEncryptionActivity.class);
        startActivity(encryptionIntent);
    }
}
