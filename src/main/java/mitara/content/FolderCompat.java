/*
 * Plain data for one folder: numeric id, title and icon bitmap.
 */
package mitara.content;

import android.graphics.Bitmap;

/** One folder as a folder provider offers it to the system sidebar. */
public class FolderCompat {
    public int id;
    public String title;
    public Bitmap icon;
}
