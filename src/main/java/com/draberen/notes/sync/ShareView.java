package com.draberen.notes.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draberen.notes.R;
import com.mitara.notes.NotesApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import unnamed.FileUriUtils;
import unnamed.Tracker;

public class ShareView extends Dialog {
    /**
     * Both paths are computed once, when the class loads, from the application's external files
     * directory; shareImagePath is the same file that prepareShareImage writes.
     */
    public static final String shareImagePath;
    private static final String shareDirPath;

    static {
        shareDirPath = NotesApplication.getAppContext().getExternalFilesDir(null).getPath() + "/smartisan/notes/share/";
        shareImagePath = shareDirPath + "note_share_image.jpg";
    }

    /**
     * Every per-slot array has this many entries in the same order: 0 share_weibo, 1 share_weixin,
     * 2 share_twitter, 3 share_qzone, 4 share_weixin_timeline, 5 share_facebook.
     */
    private final int SHARE_ITEMS = 6;
    private TextView[] shareViews;
    private Activity activity;

    /**
     * All six flags start false and are reset at each scan. The scan thread writes them, and
     * updateShareViews and the click listener read them.
     */
    private boolean[] installedFlags = {false, false, false, false, false, false};
    private int[] enabledIcons = {
            R.drawable.weibo,
            R.drawable.wx,
            R.drawable.twitter,
            R.drawable.qzone,
            R.drawable.pyq,
            R.drawable.fb
    };
    private int[] disabledIcons = {
            R.drawable.weibo_invail,
            R.drawable.wx_invail,
            R.drawable.twitter_invail,
            R.drawable.qzone_invail,
            R.drawable.pyq_invail,
            R.drawable.fb_invail
    };

    /**
     * Default activity for each slot. Slots 1 and 4 share a package and differ only by class, so
     * each is flagged from its own resolve entry. replaceTargetActivity swaps an entry in place
     * when the scan matches an alternate name.
     */
    private ComponentName[] targetComponents = {
            new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
            new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"),
            new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
            new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")

    };

    // Alternative activity names that may replace a target's default component
    private String[] alternateActivityNames = {
            "com.sina.weibo.EditActivity",
            "com.sina.weibo.ComposerDispatchActivity",
            "com.sina.weibo.composerinde.ComposerDispatchActivity",
            "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
            "com.facebook.composer.shareintent.ImplicitShareIntentHandler"
    };

    private TextView cancelButton;

    /**
     * setContentView has to come before bindShareViews and the cancel lookup, because both look up
     * views in the dialog layout. The slots keep their layout icons until the background scan
     * finishes.
     */
    public ShareView(Activity activity) {
        super(activity, R.style.ShareDialogTheme);

        //create data directory
        File dir = new File(shareDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        this.activity = activity;
        setContentView(R.layout.setting_share);
        configureWindow();
        bindShareViews();
        cancelButton = (TextView) findViewById(R.id.share_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        });
        // A tap outside the bottom panel also cancels the dialog, in addition to the cancel
        // button.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Pins the dialog to the bottom edge at full width and content height. The flags have touches
     * outside the window reported to it and flip its input-method focus behaviour.
     */
    private void configureWindow () {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Fills shareViews in slot order before starting the scan, because the scan's UI update
     * indexes this array.
     */
    private void bindShareViews(){
        shareViews = new TextView[SHARE_ITEMS];
        shareViews[0] = (TextView) findViewById(R.id.share_weibo);
        shareViews[1] = (TextView) findViewById(R.id.share_weixin);
        shareViews[2] = (TextView) findViewById(R.id.share_twitter);
        shareViews[3] = (TextView) findViewById(R.id.share_qzone);
        shareViews[4] = (TextView) findViewById(R.id.share_weixin_timeline);
        shareViews[5] = (TextView) findViewById(R.id.share_facebook);
        refreshShareTargets();
    }

    /**
     * Each call starts a new thread that runs the full scan and view update.
     */
    public void refreshShareTargets () {
        // The package query runs on a background thread, and the scan then updates views and
        // listeners on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanShareTargets();
            }
        }).start();
    }

    private void scanShareTargets() {
        // Clears the results of any earlier scan, so an app that is no longer listed shows as
        // missing.
        Arrays.fill(installedFlags, false);
        Intent scanner = new Intent(Intent.ACTION_SEND);
        scanner.setType("image/*");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(scanner, 0);
        if (resolves != null && resolves.size() > 0) {
            int resolveSize = resolves.size();
            for (int i = 0; i < resolveSize; i++) {
                ResolveInfo info = resolves.get(i);
                ActivityInfo activityInfo = info.activityInfo;

                for (int k = 0; k < targetComponents.length; k++) {
                    if (!installedFlags[k]) {
                        String packageName = targetComponents[k].getPackageName();
                        String className = targetComponents[k].getClassName();
                        // The target counts as installed only when its default or an alternate
                        // activity is listed; otherwise a later entry may still match.
                        if (activityInfo.packageName.equals(packageName)) {
                            if (!activityInfo.name.equals(className)) {
                                for (int schemaCount = 0; schemaCount < alternateActivityNames.length; schemaCount++) {
                                    if (activityInfo.name.equals(alternateActivityNames[schemaCount])) {
                                        installedFlags[k] = true;
                                        replaceTargetActivity(k, alternateActivityNames[schemaCount]);
                                        break;
                                    }
                                }
                            } else {
                                installedFlags[k] = true;
                            }
                        }
                    }
                }
            }
        }

        // View changes have to run on the UI thread, so the update is posted there once the loop
        // has finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShareViews();
            }
        });
    }

    /**
     * First sets each slot's icon and listener from its flag, then merges slots 2 and 5 into slot
     * 2. If only slot 2 is flagged, it keeps its icon with the R.string.twitter label and slot 5
     * is hidden. If only slot 5 is flagged, slot 2 shows slot 5's icon and the R.string.facebook
     * label, slot 5 is hidden, and a click reaches targetComponents[5] through the share_twitter
     * case. If neither is flagged, both are hidden; if both are, both show normally.
     */
    private void updateShareViews() {
        int shareTargetLength = targetComponents.length;
        for (int i = 0; i < shareTargetLength; i++) {
            if (installedFlags[i]) {
                shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[i], 0, 0);
                shareViews[i].setOnClickListener(shareClickListener);
            } else {
                shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0, disabledIcons[i], 0, 0);
                shareViews[i].setOnClickListener(null);
            }
        }

        if (installedFlags[2] && !installedFlags[5]) {//only twitter
            shareViews[2].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[2], 0, 0);
            shareViews[2].setText(R.string.twitter);
            shareViews[2].setOnClickListener(shareClickListener);
            shareViews[5].setVisibility(View.INVISIBLE);
        } else if (!installedFlags[2] && installedFlags[5]) {//only facebook
            shareViews[2].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[5], 0, 0);
            shareViews[2].setText(R.string.facebook);
            shareViews[2].setOnClickListener(shareClickListener);
            shareViews[5].setVisibility(View.INVISIBLE);
        } else if (!installedFlags[2] && !installedFlags[5]) {
            shareViews[2].setVisibility(View.INVISIBLE);
            shareViews[5].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps a slot's activity class and keeps its package. An out-of-range index or an empty name
     * leaves the array unchanged.
     */
    private void replaceTargetActivity(int tagetIndex, String activityName){
        if (tagetIndex >= 0 && tagetIndex < targetComponents.length && !TextUtils.isEmpty(activityName)) {
            ComponentName newName = new ComponentName(targetComponents[tagetIndex].getPackageName(), activityName);
            targetComponents[tagetIndex] = newName;
        }
    }

    /**
     * Each click prepares the image first, even for share_weixin, which sends text/plain with no
     * stream. Each case adds the stream and an explicit component for its slot. share_facebook
     * does so only when slots 2 and 5 are both flagged; otherwise that intent gets neither the
     * stream nor a component.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = prepareShareImage();
            String shareInfo = activity.getString(R.string.share_msg);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_TEXT, shareInfo);
            share.putExtra(Intent.EXTRA_TITLE, shareInfo);
            switch (v.getId()) {
                case R.id.share_facebook:
                    if (installedFlags[2] && installedFlags[5]) {
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setComponent(targetComponents[5]);
                    }
                    break;
                case R.id.share_qzone:
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // Only the share_qzone intent gets FLAG_ACTIVITY_NEW_TASK.
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setComponent(targetComponents[3]);
                    break;
                case R.id.share_twitter:
                    if (installedFlags[2]) {
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setComponent(targetComponents[2]);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setComponent(targetComponents[5]);
                    }
                    break;
                case R.id.share_weibo:
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setComponent(targetComponents[0]);
                    break;
                case R.id.share_weixin:
                    share.setType("text/plain");
                    share.setComponent(targetComponents[1]);
                    break;
                case R.id.share_weixin_timeline:
                    String tencentPackage = "com.tencent.mm";
                    Context context = v.getContext();
                    // Read access to the content URI is granted to slot 4's package directly and
                    // also through the intent flag before launch.
                    context.grantUriPermission(tencentPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra("Kdescription", shareInfo);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setComponent(targetComponents[4]);
                    break;
                default:
                    break;
            }
            // The dialog is dismissed before the launch. A failure to start, such as no matching
            // activity, is caught and logged, and the event is reported only after a successful
            // start.
            try {
                ShareView.this.dismiss();
                activity.startActivity(share);
                Tracker.reportEvent("share_noteApp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes the legacy note folder, then copies the bundled note_share_image.jpg asset to
     * shareImagePath unless a non-empty copy is already there. It returns a URI from FileUriUtils
     * for that file. The copy runs in 1024-byte chunks until read returns -1. Any exception is
     * logged, and the URI for the same path is still returned.
     */
    public Uri prepareShareImage() {
        clearLegacyNoteCache();
        String ImageFilePath = shareImagePath;
        File outputFile = new File(ImageFilePath);

        if (!isShareImageCached(ImageFilePath)) {
            BufferedOutputStream bufferedOutputStream = null;
            InputStream inputStream = null;
            try {
                // Creates the folder again in case it was removed after the constructor ran.
                new File(shareDirPath).mkdirs();
                outputFile.createNewFile();
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                inputStream = activity.getAssets().open("note_share_image.jpg");
                byte[] buffer = new byte[1024];
                int read = 0;
                while((read = inputStream.read(buffer)) > 0){
                    bufferedOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return FileUriUtils.getUriForFile(getContext(), outputFile);
    }

    /**
     * Deletes the files directly inside the older note folder under the external files directory,
     * then the folder itself. File.delete fails on a directory that is not empty, so a subfolder
     * with contents leaves the folder in place.
     */
    private void clearLegacyNoteCache() {
        String sdcardRootPath = NotesApplication.getAppContext().getExternalFilesDir(null).getPath();
        String path = sdcardRootPath + "/smartisan/note/";
        File folder = new File(path);

        if (folder.exists()) {
            deleteFilesIn(folder);
            folder.delete();
        }
    }

    /**
     * Deletes only the direct children and ignores each delete result.
     */
    private void deleteFilesIn(File folder) {
        if (folder != null && folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Checks the cache and prunes the share folder at the same time. The target counts as cached
     * only when a file's absolute path equals path and the file is not empty. Every other file
     * except .nomedia is deleted, including a zero-length copy of the target. Example: a folder
     * holding the image at 0 bytes plus an old file returns false with both removed, so the caller
     * writes a fresh copy.
     */
    private boolean isShareImageCached(String path) {
        boolean isCached = false;
        // An empty path returns false without touching the folder.
        if (TextUtils.isEmpty(path)) {
            return isCached;
        }

        File folder = new File(shareDirPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getAbsolutePath().equals(path) && file.length() != 0) {
                        isCached = true;
                    } else if (!file.getName().equals(".nomedia")) {
                        file.delete();
                    }
                }
            }
        }
        return isCached;
    }


}
