/*
 * Callbacks for a note moved to a named folder, and for a change aimed at a folder id.
 */
package unnamed;

import com.mitara.notes.data.NotesData;

public interface NoteChangeListener {

    void onNoteMoved(NotesData note, boolean selected, String toFolderName);
    void onNoteChanged(long toFolderId, boolean toastShown);
}
