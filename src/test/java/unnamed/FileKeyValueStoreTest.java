/*
 * Checks that a file-backed key/value store writes its values to disk through a flush that runs
 * off the calling thread, and that a new store built with the same arguments reads them back. The
 * second test checks that a store whose read failed, because the file was locked, still keeps the
 * file's earlier values when it next writes. After each put, the tests advance the looper from
 * ThreadHelper. They then poll the file until its length has changed and until lockFree shows that
 * no lock is held on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.bytedance.bdinstall.ThreadHelper;

@RunWith(RobolectricTestRunner.class)
public class FileKeyValueStoreTest {

    @Test
    public void idsStoredPastTwoKilobytesReadBackInTheNextProcess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/ids";
        // "slot-id " is 8 characters, so 400 repeats give 3200 characters, which is past the two
        // kilobytes (2048) named in the test.
        String ids = "slot-id ".repeat(400);
        new FileKeyValueStore(RuntimeEnvironment.getApplication(), true, dir, "install", "key", null).put("slot_ids", ids);
        // Advancing this looper's clock by two seconds runs the flush that put scheduled on it
        // within that time.
        shadowOf(ThreadHelper.getLooper(null)).idleFor(Duration.ofSeconds(2));
        File file = new File(dir, "install");
        // Polls for at most 400 × 10 ms = 4 s, until the file is at least as long as the ASCII
        // value it must hold.
        for (int i = 0; i < 400 && file.length() < ids.length(); i++) Thread.sleep(10);
        // The flush runs on a pool thread; in this one process its file lock must be gone before
        // the next store can lock the file (another process would wait for it instead).
        for (int i = 0; i < 400 && !lockFree(file); i++) Thread.sleep(10);

        // A fresh store holds nothing in memory, so a matching value here must have been read from
        // the file.
        assertEquals(ids, new FileKeyValueStore(RuntimeEnvironment.getApplication(), true, dir, "install", "key", null).get("slot_ids"));
    }

    /**
     * Opens the file for read and write and tries an exclusive lock. A null result or an
     * OverlappingFileLockException both mean the lock is held, and try-with-resources releases any
     * lock that was taken.
     */
    private static boolean lockFree(File file) throws Exception {
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
             FileLock lock = channel.tryLock()) {
            return lock != null;
        } catch (OverlappingFileLockException e) {
            return false;
        }
    }

    @Test
    public void aStoreThatCouldNotReadTheLockedFileKeepsItsValuesOnTheNextPut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/locked";
        File file = new File(dir, "install");
        new FileKeyValueStore(RuntimeEnvironment.getApplication(), true, dir, "install", "key", null).put("device_id", "d-1");
        // The starting length is 0 because the file is new, and File.length() also gives 0 while
        // the file does not exist.
        flushed(file, 0);
        FileKeyValueStore store = new FileKeyValueStore(RuntimeEnvironment.getApplication(), true, dir, "install", "key", null);
        // The file is locked in this process, as by another store's flush: the read fails.
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            // The value was written before, so null here shows that the store's read failed while
            // the lock was held.
            assertEquals(null, store.get("device_id"));
        }
        // Records the length so that flushed waits for the write of install_id to change it.
        long before = file.length();
        store.put("install_id", "i-1234567890123456789");
        flushed(file, before);

        // Reading d-1 through a fresh store shows that the later put wrote device_id back, not
        // only the new key.
        assertEquals("d-1", new FileKeyValueStore(RuntimeEnvironment.getApplication(), true, dir, "install", "key", null).get("device_id"));
    }

    /** Runs the pending flush and waits until the file has changed length and its lock is gone. */
    private static void flushed(File file, long before) throws Exception {
        shadowOf(ThreadHelper.getLooper(null)).idleFor(Duration.ofSeconds(2));
        // Each wait is bounded at 4 s, so a flush that never happens makes the assertion fail
        // instead of hanging the test.
        for (int i = 0; i < 400 && file.length() == before; i++) Thread.sleep(10);
        for (int i = 0; i < 400 && !lockFree(file); i++) Thread.sleep(10);
    }
}
