/*
 * Writes and reads the camera's scrap file by calling TempFileProvider.openFile directly on the
 * local provider instance, bypassing the resolver's descriptor handling. One test writes bytes in
 * "w" mode and reads them back through a second open in "r" mode on the same uri. The other asks
 * for a name that climbs out of the cache and expects null rather than a descriptor.
 */
package com.mitara.notes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera writes to the scrap space; the editor reads it back. */
@RunWith(RobolectricTestRunner.class)
public class TempFileProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fetches the provider object registered for the scrap uri, so openFile can be called on it
     * directly.
     */
    private TempFileProvider provider() {
        return (TempFileProvider) app.getContentResolver()
                .acquireContentProviderClient(TempFileProvider.SCRAP_SPACE_URI).getLocalContentProvider();
    }

    @Test
    public void aCameraShotInTheScrapSpaceIsReadBack() throws Exception {
        try (OutputStream out = new FileOutputStream(
                provider().openFile(TempFileProvider.SCRAP_SPACE_URI, "w").getFileDescriptor())) {
            // The stream closes at the end of the try block, so the bytes are flushed before the
            // file is opened again for reading.
            out.write("jpeg bytes".getBytes("UTF-8"));
        }
        try (InputStream in = new FileInputStream(
                provider().openFile(TempFileProvider.SCRAP_SPACE_URI, "r").getFileDescriptor())) {
            assertEquals("jpeg bytes", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aNameOutsideTheCacheIsRefused() throws Exception {
        // The name is encoded so that "../" survives as part of the path segment; a refused name
        // returns null rather than throwing.
        assertNull(provider().openFile(Uri.withAppendedPath(TempFileProvider.SCRAP_SPACE_URI,
                Uri.encode("../../shared_prefs/x.xml")), "r"));
    }
}
