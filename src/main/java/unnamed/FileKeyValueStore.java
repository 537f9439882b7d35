/*
 * Stores string key-value pairs in one encrypted JSON file, mirrored by an in-memory map. The
 * first lookup, or a put on an unloaded map, reads and decrypts the whole file under a file lock
 * into that map, and later lookups of non-empty keys are served from memory alone. Puts change
 * only the map; when sync is on they post one delayed FlushTask that rewrites the whole file from
 * the map. Two static one-entry caches, shared by every instance, remember the last decrypt and
 * encrypt so an unchanged file or map skips the cipher. Multi-value entries are one string joined
 * with newlines.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bytedance.bdinstall.InstallUtils;
import com.bytedance.bdinstall.Logger2;
import com.bytedance.bdinstall.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FileKeyValueStore extends AbstractKeyValueStore {
    /**
     * When false, puts change only the map and nothing ever writes the file.
     */
    private final boolean syncEnabled;
    private final Context context;
    private final String fileName;
    private String directory;
    private final String cipherKey;

    /**
     * Null means not loaded yet or the last load failed; once set, lookups of non-empty keys never
     * touch the file again.
     */
    private volatile Map<String, String> memoryCache;

    /**
     * True from posting a flush until FlushTask starts, so every put in that second shares one
     * write of the whole map.
     */
    private AtomicBoolean flushScheduled = new AtomicBoolean(false);
    /**
     * Last successful decrypt as (file bytes, text); encrypt also checks it, so text just read
     * re-encrypts to the same bytes without the cipher.
     */
    private static volatile Pair<byte[], String> bytesCache;
    /**
     * Last successful encrypt as (text, bytes); decrypt also checks it, so bytes just written
     * decrypt without the cipher.
     */
    private static volatile Pair<String, byte[]> stringCache;

    /**
     * Read once here: if storage was not mounted at construction, every file read and write is
     * skipped for this object's life.
     */
    private final String storageState;
    private String handlerTag;


    FileKeyValueStore(Context context, boolean syncEnabled, String directory, String fileName, String cipherKey, String handlerTag) {
        this.storageState = Environment.getExternalStorageState();
        this.directory = directory;
        this.syncEnabled = syncEnabled;
        this.context = context;
        this.fileName = fileName;
        this.cipherKey = cipherKey;
        this.handlerTag = handlerTag;
    }

    private String getFilePath() {
        return directory + "/" + fileName;
    }

    private String toJson(Map<String, String> map) throws JSONException {
        // A null map gives "", which fromJson reads back as an empty map.
        if (map == null) return "";
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject.toString();
    }

    private String decrypt(byte[] bytes) {
        // Both caches are looked up by array content; only successful results are cached, so a
        // failed decrypt is retried on the next read.
        if (bytesCache != null && Arrays.equals(bytes, bytesCache.first)) {
            return bytesCache.second;
        }
        if (stringCache != null && Arrays.equals(bytes, stringCache.second)) {
            return stringCache.first;
        }
        String text = null;
        try {
            text = CipherUtils.decrypt(bytes, cipherKey);
        } catch (Throwable ignor) {
            ignor.printStackTrace();
        }
        if (text != null) {
            bytesCache = new Pair<>(bytes, text);
        }
        return text;
    }

    private Map<String, String> fromJson(String json) throws JSONException {
        if (json == null) throw new JSONException("not decrypted");
        if (TextUtils.isEmpty(json)) return new ConcurrentHashMap<>();
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        Map<String, String> map = new ConcurrentHashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A non-string JSON value makes this cast throw, which readValue's catch treats as a
            // failed read.
            String val = (String) jsonObject.get(key);
            map.put(key, val);
        }
        return map;
    }


    /**
     * An empty or null key always goes to the file, reloading the map; putValue uses
     * readValue(null) just to load it.
     */
    private String readValue(String key) {
        if (!TextUtils.isEmpty(key) && memoryCache != null) {
            String s = memoryCache.get(key);
            if (Logger2.isDebugEnabled()) {
                Logger2.verbose("get key = " + key + " value = " + s + " way = memory dir = " + getFilePath());
            }
            return s;
        }

        // Returns before the try, so the finally does not run and the map stays null; putValue
        // then falls back to a memory-only map.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return null;
        }

        RandomAccessFile out = null;
        FileLock lock = null;
        boolean failed = false;
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                // A missing directory is not created on read, and the finally leaves an empty map.
                return null;
            }
            final File file = new File(getFilePath());
            // "rwd" creates a missing file, so a first read leaves an empty file and an empty map.
            // The exclusive lock matches writeFile's, keeping other processes from reading a
            // half-written file.
            out = new RandomAccessFile(file, "rwd");
            // If another thread of this process holds the lock, lock() throws
            // OverlappingFileLockException, which is not an IOException, so it is printed and
            // counted as a failed read.
            lock = out.getChannel().lock();
            if (file.isFile()) {
                // The whole file is read into a buffer of its length; an empty file is not
                // parsed at all.
                byte[] buf = new byte[(int) out.length()];
                int len = buf.length;
                out.readFully(buf);
                if (len > 0) {
                    // Replaces the whole map with the file's contents. A failed decrypt gives
                    // null, which fromJson rejects, so it counts as a failed read.
                    memoryCache = fromJson(decrypt(Arrays.copyOf(buf, len)));
                    if (!TextUtils.isEmpty(key)) {
                        String s = memoryCache.get(key);
                        if (Logger2.isDebugEnabled()) {
                            Logger2.verbose("get key = " + key + " value = " + s + " way = file dir = " + getFilePath());
                        }
                        return s;
                    }
                    return null;
                }
            }
        } catch (Throwable e) {
            // IOException is ignored without a trace; any other failure is printed. In both cases
            // the result is null, and the map is left unloaded so the file is read again later.
            failed = true;
            if (!(e instanceof IOException)) {
                e.printStackTrace();
            }
            return null;
        } finally {
            // Runs on every exit path, including early returns, so the map is never null after a
            // read that did not fail; an empty map here would be flushed over the file's values.
            if (memoryCache == null && !failed) {
                memoryCache = new ConcurrentHashMap<>();
            }
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ignored) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the path is not a regular file or the file is empty.
        return null;
    }

    private void writeFile(String value) {
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return;
        }

        RandomAccessFile out = null;
        FileLock lock = null;
        try {
            File parent = new File(directory);
            // Unlike readValue, a write creates the missing directory; if that fails nothing is
            // written.
            if (!parent.exists() && !parent.mkdirs()) {
                return;
            }
            final File file = new File(getFilePath());
            out = new RandomAccessFile(file, "rwd");
            lock = out.getChannel().lock();
            byte[] bytes = encrypt(value);
            // Truncate then write, so the file always holds exactly one encrypted snapshot of the
            // map.
            out.setLength(0);
            out.write(bytes);
        } catch (Throwable t) {
            if (!(t instanceof IOException)) {
                t.printStackTrace();
            }
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ignored) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private byte[] encrypt(String value) {
        if (stringCache != null && InstallUtils.isSameString(value, stringCache.first)) {
            return stringCache.second;
        }

        if (bytesCache != null && InstallUtils.isSameString(value, bytesCache.second)) {
            return bytesCache.first;
        }
        byte[] bytes = null;
        try {
            bytes = CipherUtils.encrypt(value, cipherKey);
        } catch (Throwable ignor) {
            ignor.printStackTrace();
        }
        if (bytes != null) {
            stringCache = new Pair<>(value, bytes);
        }
        return bytes;
    }


    private void putValue(String key, String value) {

        if (memoryCache == null) {
            readValue(null);
            // Still unloaded on mounted storage means the file could not be read: the put is
            // dropped, as a flush would write it over the file's values.
            if (memoryCache == null && Environment.MEDIA_MOUNTED.equals(storageState)) {
                return;
            }
            // Reached only when storage is not mounted, so the map lives in memory alone.
            if (memoryCache == null) {
                memoryCache = new ConcurrentHashMap<>();
            }
        }

        // An unchanged value, by InstallUtils.isSameString, returns here without scheduling a
        // flush.
        if (InstallUtils.isSameString(memoryCache.get(key), value)) {
            return;
        }

        // A null or empty value deletes the key; it is never stored as a value.
        if (TextUtils.isEmpty(value) && memoryCache.containsKey(key)) {
            memoryCache.remove(key);
        } else {
            if (!TextUtils.isEmpty(value)) {
                memoryCache.put(key, value);
            }
        }

        if (syncEnabled) {
            // Only the put that flips the flag posts the 1000 ms delay; the handler then passes
            // FlushTask to executeOnService with the same tag.
            if (flushScheduled.compareAndSet(false, true)) {
                ThreadHelper.getNamedHandler(handlerTag).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadHelper.executeOnService(handlerTag, new FlushTask());
                    }
                }, 1000);
            }
        }
    }

    @Override
    public String get(String key) {
        return readValue(key);
    }

    @Override
    public void put(String key, String value) {
        putValue(key, value);
    }

    @Override
    protected void putValues(String key, String[] values) {
        if (key == null || values == null) return;
        // ["a", "b"] is stored as "a\nb"; a value that itself holds "\n" comes back from getValues
        // as extra elements.
        put(key, TextUtils.join("\n", values));
    }

    @Override
    public void remove(List<String> keys) {
        if (keys == null) return;
        for (String key : keys) {
            // putValue drops the key from the map and schedules a flush for the removal; the
            // remove that follows is then a no-op.
            putValue(key, null);
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
        }
        super.remove(keys);
    }

    @Override
    protected String[] getValues(String key) {
        String value = readValue(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // String.split drops trailing empty strings, so "a\n\n" gives ["a"].
        return value.split("\n");
    }

    private class FlushTask implements Runnable {

        @Override
        public void run() {
            flushScheduled.set(false); // 可以开始下一轮的delay
            // Stays "" if the map is null or serializing fails, and "" is then encrypted and
            // written over the file.
            String json = "";
            try {
                if (memoryCache != null) {
                    json = toJson(memoryCache);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            writeFile(json);
        }
    }
}
