/*
 * A buffered file logger. log appends formatted lines to an in-memory cache, and the cache is
 * written to alog.txt in the directory once it reaches cacheSize characters, or when flush, sync,
 * release or getLogFiles runs. Each instance gets a process-wide increasing handle, and getInfoMap
 * reports whether it is the one marked default. Counters track accepted lines, written characters,
 * and dropped lines or failed writes.
 */
package com.bytedance.android.alog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One file logger instance (the native alog in the original): lines at or above the level are
 * appended to a file in its directory; the handle is what the native default points at.
 */
public class Alog {
    private static long defaultHandle;
    /**
     * Handles start at 1, so no instance matches defaultHandle while it still holds its initial 0.
     */
    private static long nextHandle = 1;

    private final File dir;
    private final long handle;
    private final StringBuilder cache = new StringBuilder();
    /**
     * Starts at 0. Lines below this level are counted in dropped and never cached.
     */
    private int level;
    /**
     * With 0, every accepted line is flushed at once, because the cache length is always at least
     * 0.
     */
    private int cacheSize = 0;
    private boolean console;
    private long bytesWritten;
    private long logCount;
    private long dropped;

    public Alog(File dir) {
        this.dir = dir;
        // The class lock guards the shared static counter, so concurrent constructors get distinct
        // handles.
        synchronized (Alog.class) {
            handle = nextHandle++;
        }
    }

    static synchronized void nativeSetDefaultInstance(long handle) {
        defaultHandle = handle;
    }

    long getNativeHandle() {
        return handle;
    }

    private File file() {
        return new File(dir, "alog.txt");
    }

    public synchronized void log(int level, String tag, String log) {
        if (level < this.level) {
            dropped++;
            return;
        }
        // Format: epoch milliseconds, level, tag, message.
        String line = System.currentTimeMillis() + " " + level + " " + tag + " " + log + "\n";
        if (console) {
            // Adding the level to Log.VERBOSE maps 0 to VERBOSE, 1 to DEBUG and so on up the
            // platform priorities.
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, log);
        }
        cache.append(line);
        logCount++;
        // The threshold is compared against the cache length in characters.
        if (cache.length() >= cacheSize) {
            flush();
        }
    }

    public void logWithTimeRange(int level, String tag, String log, long startMilli, long endMilli) {
        log(level, tag, "[" + startMilli + "," + endMilli + "] " + log);
    }

    public synchronized void flush() {
        if (cache.length() == 0) {
            return;
        }
        // The directory is created when needed.
        dir.mkdirs();
        try (FileWriter w = new FileWriter(file(), true)) {
            w.write(cache.toString());
            bytesWritten += cache.length();
        } catch (IOException e) {
            // A failed write counts as one drop, and the cache is still cleared below, so those
            // lines are lost.
            dropped++;
        }
        cache.setLength(0);
    }

    public void sync() {
        flush();
    }

    public synchronized void release() {
        flush();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCacheSize(int byteSize) {
        cacheSize = byteSize;
    }

    public void setConsoleEnabled(boolean consoleEnabled) {
        console = consoleEnabled;
    }

    /** Log files whose name contains one of the sep-separated keywords (all when keywords is empty). */
    public File[] getLogFiles(String keywords, String sep, long startMilli, long endMilli) {
        // Flushing first makes the file's content and modification time include pending lines
        // before filtering.
        flush();
        List<File> out = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            long t = f.lastModified();
            // A null or empty keyword string matches every file. Otherwise sep is a regex for
            // split, and a name containing any keyword matches.
            boolean match = keywords == null || keywords.isEmpty();
            for (String k : match ? new String[0] : keywords.split(sep)) {
                match |= f.getName().contains(k);
            }
            // endMilli of 0 or less means no upper bound. startMilli is always applied.
            if (match && t >= startMilli && (endMilli <= 0 || t <= endMilli)) {
                out.add(f);
            }
        }
        return out.toArray(new File[0]);
    }

    public HashMap<String, String> getInfoMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("dir", dir.getPath());
        map.put("default", String.valueOf(defaultHandle == handle));
        return map;
    }

    public String getStatus() {
        return "written=" + bytesWritten + " count=" + logCount + " dropped=" + dropped;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getLogCount() {
        return logCount;
    }

    public long getDroppedCount() {
        return dropped;
    }

    /**
     * Counts pending characters, not lines.
     */
    public synchronized long getPendingCount() {
        return cache.length();
    }
}
