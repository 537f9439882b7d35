/*
 * Implements every NoteChangeListener callback as a no-op, so subclasses override only the
 * callbacks they need.
 */
package unnamed;

import com.mitara.notes.data.NotesData;

public class NoteChangeAdapter implements NoteChangeListener {

    @Override
    public void onNoteMoved(NotesData note, boolean selected, String toFolderName) {
    }

    public void onNoteUpdated(NotesData note, String text) {
    }

    @Override
    public void onNoteChanged(long toFolderId, boolean toastShown) {
    }
}
