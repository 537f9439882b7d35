/*
 * Screens note text for sensitive words before it is shared, using an online service when the
 * network is up and a local matcher over a decrypted word list otherwise. One instance is created
 * through double-checked locking. Its constructor loads the list, from the downloaded file in the
 * config directory or else from the bundled asset, into a static matcher that every check reads.
 * checkSensitiveWords sends text to onlineCheck, which falls back to localCheck when there is no
 * usable answer. updateSensitiveWordsIfNeed compares the server's version and MD5, downloads a new
 * list through a temporary file and reloads the matcher; updateSensitiveWordsRepeatDelay starts
 * that flow so that it repeats hourly.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.mitara.notes.retrofit.DownloadRetrofitManager;
import com.mitara.notes.retrofit.OnLineCheckManager;
import com.mitara.notes.retrofit.SensitiveRetrofitManager;
import com.mitara.notes.retrofit.bean.OnLineCheckResult;
import com.mitara.notes.retrofit.bean.VersionCheckBean;
import com.mitara.notes.retrofit.services.DownloadService;
import com.mitara.notes.retrofit.services.SensitiveService;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.AesCrypto;

public class SensitiveWordManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "SensitiveWordManager";
    private static final String SENSITIVE_FILE_NAME = "keywords.txt";
    private static final String SENSITIVE_TMP_FILE = "keywords.tmp";
    /**
     * Directory under the system data directory that holds both the current list and its temporary
     * download copy; it is created on construction and again before each update.
     */
    private static final File sConfigFile = new File(Environment.getDataDirectory(),
            "smartisan/notes/config/");
    private static final File sWordsFile = new File(sConfigFile, SENSITIVE_FILE_NAME);
    /**
     * Download target: a download is written out completely here before it is renamed onto
     * sWordsFile.
     */
    private static final File sTmpWordsFile = new File(sConfigFile, SENSITIVE_TMP_FILE);

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SensitiveWordManager sSensitiveWordManager;
    /**
     * Static and shared: the constructor and updateAfterCloudDownload replace its word set, and
     * every local check reads from it.
     */
    private static SensitiveWordMatcher sWordMatcher = new SensitiveWordMatcher();

    private SensitiveWordManager(Context context) {
        if (!sConfigFile.exists()) {
            sConfigFile.mkdirs();
        }

        InputStream stream;
        // Prefer a previously downloaded list and fall back to the bundled asset only when that
        // file cannot be opened; a file that opens but yields no words is not retried from the
        // asset.
        if (sWordsFile.exists()) {
            stream = readFromSDCardFile(sWordsFile);
            if (null == stream) {
                DebugLog.logMessage(TAG + ": readFromSDCardFile() failed, try readFromAssets()");
                stream = readFromAssets(context);
            }
        } else {
            stream = readFromAssets(context);
            if (null == stream) {
                DebugLog.logMessage(TAG + ": readFromAssets(), failed 1");
            }
        }

        if (null != stream) {
            Set<String> sensitiveWords = readWordsFromInputStream(stream);
            // An empty set, from a failed decryption or an empty file, leaves the matcher's
            // current words in place instead of clearing them.
            if (!sensitiveWords.isEmpty()) {
                DebugLog.logError(TAG, "updateSensitiveWords, success");
                sWordMatcher.updateSensitiveWords(sensitiveWords);
            } else {
                DebugLog.logError(TAG, "read words Error\uff1a words is empty.");
            }
        } else {
            DebugLog.logError(TAG, "read words Error\uff1a inputStream is null.");
        }
    }

    /**
     * The first null test skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building one. Only the first caller's context
     * is ever used.
     */
    public static SensitiveWordManager getInstance(Context context) {
        if (sSensitiveWordManager == null) {
            synchronized (SensitiveWordManager.class) {
                if (sSensitiveWordManager == null) {
                    sSensitiveWordManager = new SensitiveWordManager(context);
                }
            }
        }
        return sSensitiveWordManager;
    }

    /**
     * Returns true when the matcher finds no match in the text; the TimingLogger splits bracket
     * only the match itself.
     */
    private boolean isNotIncludeSensitiveWord(String text) {
        TimingLogger chekWordsLogger = new TimingLogger("SensitiveWordMatcher","CheckWords");
        chekWordsLogger.addSplit("startCheck");

        Set<String> matchSet = sWordMatcher.matches(text, true);

        chekWordsLogger.addSplit("endCheck");
        chekWordsLogger.dumpToLog();
        return matchSet.isEmpty();
    }

    private void localCheck(final LocalCheckCallback callback, final String text) {
        // The argument to just is computed when this line runs, on the caller's thread;
        // subscribeOn and observeOn only move emission and delivery, so callbacks arrive on the
        // main thread.
        Observable.just(isNotIncludeSensitiveWord(text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the stream counts as a failed check.
                        callback.onFailure();
                    }

                    @Override
                    public void onNext(Boolean integer) {
                        if (integer) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Maps the server answer to a callback: a transport error, a null result or a "{}" message
     * asks for a local recheck; an enabled result reports pass or fail; a disabled result reports
     * its version and may start a one-off list update.
     */
    private void onlineCheck(final OnLineCheckCheckCallback callback,
                             final String shareContent) {
        OnLineCheckManager.getInstance()
                .checkOnline(shareContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OnLineCheckResult>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.logDebug("checkOnLine", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logDebug("checkOnLine", "onError:" + e);
                        callback.onNeedRecheckWithLocal(shareContent);
                    }

                    @Override
                    public void onNext(OnLineCheckResult integer) {
                        DebugLog.logDebug("checkOnLine", "onNext:" + integer);
                        if (null == integer) {
                            callback.onNeedRecheckWithLocal(shareContent);
                        } else {
                            // A message of exactly "{}" is treated like no answer, so the local
                            // list decides.
                            if ("{}".equals(integer.getMessage())) {
                                callback.onNeedRecheckWithLocal(shareContent);
                            } else if (integer.isEnable()) {
                                if (integer.isPass()) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            } else {
                                // Example: with a stored check version of 3 and a server version
                                // of 4, the caller gets onDisable(4) and a non-repeating update
                                // runs; after a successful download it stores 4, so a later
                                // disabled result carrying 4 skips the download.
                                int version = integer.getVersion();
                                callback.onDisable(version);
                                if (NotesHelper.getFileVersionCheck() != version) {
                                    SensitiveWordManager.this.updateSensitiveWordsIfNeed(false, version);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null when the asset cannot be opened; readWordsFromInputStream closes whatever
     * stream is returned.
     */
    private InputStream readFromAssets(Context context) {
        InputStream stream = null;
        try {
            AssetManager am = context.getAssets();
            stream = am.open(SENSITIVE_FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Returns null for a null or missing file, or when opening it throws.
     */
    private InputStream readFromSDCardFile(File file) {
        if (null == file || !file.exists()) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Decrypts the stream and reads one word per line into a TreeSet, which drops duplicate lines.
     * Returns an empty set if decryption gives null; on an IOException partway through, the words
     * read so far are returned. Both the raw stream and the reader are closed in finally.
     */
    private Set<String> readWordsFromInputStream(InputStream inputStream) {
        BufferedReader br = null;
        Set<String> wordSet = new TreeSet <String>();
        try {
            InputStream decryptedStream = AesCrypto.decryptStream("com.mitara.notes.notesinfo", inputStream);
            if (null != decryptedStream) {
                br = new BufferedReader(new InputStreamReader(decryptedStream,
                        Charset.defaultCharset()));
            } else {
                return wordSet;
            }

            String word;
            while (null != (word = br.readLine())) {
                wordSet.add(word);
            }
        } catch (UnsupportedEncodingException ex) {
            DebugLog.logError(TAG, "Fail to load dictionary, ex:" + ex.toString());
        } catch (IOException ex) {
            DebugLog.logError(TAG, "Fail to load dictionary, ex:" + ex.toString());
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (br != null) br.close();
            } catch (IOException ex) {
                DebugLog.logError(TAG, "Fail to close, ex:" + ex.toString());
            }
        }

        return wordSet;
    }

    /**
     * Unlike the constructor, this replaces the matcher's words even when the set read is empty.
     */
    private void updateAfterCloudDownload(File file) {
        if(file.exists()){
            InputStream stream = readFromSDCardFile(file);
            if (null != stream) {
                Set<String> sensitiveWords = readWordsFromInputStream(stream);
                sWordMatcher.updateSensitiveWords(sensitiveWords);
            }
        }
    }

    /**
     * When repeatFlag is true, the whole check-and-download chain is subscribed to again one hour
     * after each completion. version is the online check version to store after a successful
     * download, or -1 to store none.
     */
    private void updateSensitiveWordsIfNeed(final boolean repeatFlag, final int version) {
        DebugLog.logDebug(TAG, "start updateSensitiveWordsIfNeed()");

        final SensitiveService service = SensitiveRetrofitManager.getInstance().create(SensitiveService.class);
        final DownloadService downloadService = DownloadRetrofitManager
                .getInstance().create(DownloadService.class);

        if (!sConfigFile.exists()) {
            sConfigFile.mkdirs();
        }

        // Version info is fetched, filtered and then downloaded. onErrorResumeNext turns any
        // upstream error into an empty completion, so the subscriber's onError is not reached by
        // those errors, and repeatWhen, which reacts to completion, still schedules the next
        // round.
        Observable<ResponseBody> updateFlow = service.checkVersion()
                .filter(new Func1<VersionCheckBean, Boolean>() {
                    // check the version: if same version, the file exists and md5 matches,
                    // return false, else save the new version code and return true
                    @Override
                    public Boolean call(VersionCheckBean version) {
                        if (null == version) {
                            DebugLog.logInfo(TAG, "filter: \u68c0\u67e5\u5931\u8d25");
                            return false;
                        } else {
                            // The update is skipped only when all three hold. Example: stored code
                            // 5 and server code 5, but the local file's MD5 differs from the
                            // server's (compared ignoring case), so a download runs.
                            boolean sameVersion = version.getVersion() == NotesHelper.getFileVersionCode();
                            boolean fileExists = sWordsFile.exists();
                            boolean md5Matches = NotesHelper.getFileMd5(sWordsFile)
                                    .equalsIgnoreCase(version.getMd5());
                            if (sameVersion && fileExists && md5Matches) {
                                DebugLog.logInfo(TAG, "filter: \u4e0d\u9700\u8981\u66f4\u65b0");
                                return false;
                            }
                            DebugLog.logInfo(TAG, "filter\uff1a \u5f00\u59cb\u66f4\u65b0");
                            // The code is saved before the download runs. If the download then
                            // fails, the next round sees the same version but a mismatched or
                            // missing file, so it still downloads.
                            NotesHelper.saveFileVersionCode(version.getVersion());
                            return true;
                        }
                    }
                }).flatMap(new Func1<VersionCheckBean, Observable<ResponseBody>>() {
                    // return a Observable<ResponseBody> with download url
                    @Override
                    public Observable<ResponseBody> call(VersionCheckBean result) {
                        DebugLog.logDebug(TAG, "download()");
                        return downloadService.download(result.getUri());
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends ResponseBody>>() {
                    @Override
                    public Observable<? extends ResponseBody> call(Throwable throwable) {
                        DebugLog.logInfo(TAG, "onErrorResumeNext\uff1a" + throwable);
                        return Observable.empty();
                    }
                });

        // repeatWhen resubscribes only after a completion, and the error mapping above makes every
        // round end that way.
        if (repeatFlag) {
            updateFlow = updateFlow
                    .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Void> observable) {
                            return observable.delay(1, TimeUnit.HOURS);
                        }
                    });
        }

        updateFlow.subscribeOn(Schedulers.io())
                  .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(TAG, "checkVersion, saveFile error: " + e);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Copies the body to the temporary file and moves it onto sWordsFile, then
                        // reloads the shared matcher from that file.
                        if (writeFileSDCard(responseBody, sTmpWordsFile, sWordsFile)) {
                            SensitiveWordManager.this.updateAfterCloudDownload(sWordsFile);
                            // -1 comes from the periodic update, which has no online check version
                            // to record.
                            if(version != -1){
                                NotesHelper.saveFileVersionCheck(version);
                            }
                            DebugLog.logInfo(TAG, "saveFile File");
                        } else {
                            DebugLog.logInfo(TAG, "checkVersion, saveFile Failed");
                        }
                    }
                });
    }

    /**
     * Creates the parent directory if needed, then copies the body in 1024-byte chunks. It returns
     * true only when every write and the flush succeed. contentLength can be -1 when unknown; it
     * is only logged. Both streams are closed in finally.
     */
    private boolean writeFileSDCard(ResponseBody responseBody, File file) {
        boolean success = false;
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            is = responseBody.byteStream();
            long total = responseBody.contentLength();
            long current = 0;
            DebugLog.logInfo(TAG, "totalLength=" + total);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                current += len;
                DebugLog.logInfo(TAG, "have write len / total : " + current + " / " + total);
            }
            fos.flush();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.logInfo(TAG, "FileNotFoundException=" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logInfo(TAG, "IOException=" + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }


    /**
     * synchronized so a periodic update and one started from onlineCheck cannot delete or rename
     * the same temporary file at once. A leftover temporary file is removed first, and the return
     * value reflects only whether the copy succeeded.
     */
    private synchronized boolean writeFileSDCard(ResponseBody responseBody, File tmpFile, File destFile) {
        if(tmpFile.exists()){
            tmpFile.delete();
        }
        if(writeFileSDCard(responseBody, tmpFile)){
            if(tmpFile.renameTo(destFile)){
                // A successful rename normally removes the temporary file; this deletes it only if
                // it is still there.
                if(tmpFile.exists() && !tmpFile.delete()){
                    DebugLog.logMessage("Fail to delete tmpFile");
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Image tags are first replaced by their descriptions, and the original text goes on if that
     * throws. The text is then JSON-escaped; if the escaped text is empty, success is reported
     * with no check. Every path ends in a call to the caller's callback, and local rechecks use
     * the escaped text.
     */
    public void checkSensitiveWords(final Context context,
                                    final OnCheckCallback callback, String checkText) {
        try {
            checkText = NoteTextUtils.replaceImageTagsWithDescriptions(checkText);
        } catch (Exception e){
            e.printStackTrace();
        }

        final String text = NoteTextUtils.escapeJsonString(checkText);

        if (TextUtils.isEmpty(text)) {
            callback.onSuccess();
            return;
        }

        if (NotesHelper.isNetworkAvailable(context)) {
            onlineCheck(new OnLineCheckCheckCallback() {
                @Override
                public void onDisable(int version) {
                    callback.onDisable(version);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }

                @Override
                public void onNeedRecheckWithLocal(String shareContent) {
                    localCheck(new LocalCheckCallback() {
                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }

                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }
                    }, shareContent);
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
            }, text);
        }else {
            localCheck(new LocalCheckCallback() {
                @Override
                public void onFailure() {
                    callback.onFailure();
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
            }, text);
        }
    }

    public void updateSensitiveWordsRepeatDelay(final Context mContext) {
        if (mContext == null) {
            return;
        }

        // Waits five seconds on a new thread and then starts the hourly repeating update; an
        // interrupt during the wait skips the update. The context is only checked for null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(5000);
                    updateSensitiveWordsIfNeed(true, -1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private interface OnLineCheckCheckCallback {
        void onDisable(int version);
        void onFailure();
        void onNeedRecheckWithLocal(String shareContent);
        void onSuccess();
    }

    private interface LocalCheckCallback {
        void onFailure();
        void onSuccess();
    }

    /**
     * onDisable carries the server's version when online checking is turned off; the local-only
     * path never calls it.
     */
    public interface OnCheckCallback {
        void onDisable(int version);
        void onFailure();
        void onSuccess();
    }

}
