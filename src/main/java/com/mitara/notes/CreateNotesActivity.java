/*
 * Turns an incoming intent into a new note row and opens it. handleIntent first makes the
 * all-notes folder current, then builds the note in one of four ways: a blank note, a note
 * carrying call info, a note made from shared text and streams, or a fallback blank note. It adds
 * a contact name looked up from the call number, inserts the row through NotesDataManager and
 * passes the new id to openNote. openNote starts a reflectively resolved activity on supported
 * devices and otherwise calls showNote. Permission results hide the current tip before being
 * forwarded.
 */
package com.mitara.notes;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.AttInfoHelper;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.DeviceUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.NotesLog;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.v2.detail.NoteDetailFragment;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.PermissionTipHelper;
import unnamed.Tracker;

public class CreateNotesActivity extends ShowGlobalSearchResultActivity {


    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri scheme = intent.getData();
        // The new note is always filed under the all-notes folder, which is also saved as the
        // current folder.
        Folder mFolder = NotesHelper.createAllNotesFolder(this);
        FolderIdName folderIdName = new FolderIdName(mFolder);
        NotesHelper.saveCurrentFolder(folderIdName, mFolder.getTitle());
        NotesData newNote;
        // Branch order decides the source: the data string "NewNotes" wins over the showEditMode
        // extra, which in turn wins over the SEND actions.
        if (scheme != null && scheme.toString().equals("NewNotes")) {
            newNote = NoteSaver.createNoteFromFolder(folderIdName);
        } else if (intent.getBooleanExtra("showEditMode", false)) {
            try {
                String callInfo = (String) NotesHelper.getExtra(intent, "call_info");
                String[] connectionInfo = intent.getStringArrayExtra("connectionsAdress");
                // Call info and connection addresses are packed into one Pair; any failure reading
                // them falls back to a plain note.
                newNote = NoteSaver.createNoteFromFolder(folderIdName, new Pair<>(callInfo, connectionInfo));
            } catch (Exception e) {
                NotesLog.logError("init by intent exception " + e.getMessage());
                newNote = NoteSaver.createNoteFromFolder(folderIdName);
            }
        } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            String subject = null;
            ArrayList<Uri> uris = null;
            try {
                subject = (String) NotesHelper.getExtra(intent, Intent.EXTRA_TEXT);
                // For SEND_MULTIPLE the stream is a list, so the later cast to Uri throws, but
                // uris is already assigned and survives the catch. For SEND the list read yields
                // null and the single Uri becomes a one-element list.
                uris = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
                Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uris == null) {
                        uris = new ArrayList<>();
                    }
                    uris.add(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If nothing could be read, both arguments are null and the note is built from an
            // empty string.
            String buildString = buildSharedText(this, subject, uris, intent.getType());
            newNote = NoteSaver.buildNote(buildString == null ? "" : buildString, folderIdName, null);
        } else {
            NotesLog.logError("unknown intent to create note data");
            newNote = NoteSaver.createNoteFromFolder(folderIdName);
        }
        Tracker.reportEventValue("create_note_source", "source", 2);

        ContentValues values = NoteSaver.toContentValues(newNote);
        // Only the ContentValues get the looked-up name, and only when the note has no search name
        // yet, the number passes isShortText, and the lookup finds a name.
        if (TextUtils.isEmpty(newNote.getCallSearchName()) && NotesHelper.isShortText(newNote.getCallSearchNumber())) {
            String callSearchName = NotesHelper.getContactNames(getApplicationContext(), newNote.getCallSearchNumber());
            if (!TextUtils.isEmpty(callSearchName)) {
                values.put("call_search_name", callSearchName);
            }
        }
        // parseId takes the row id from the end of the URI returned by insert2.
        long mCurrentNoteId = ContentUris.parseId(new NotesDataManager(getApplicationContext()).insert2(NotesProvider.notesFileUri, values));
        openNote(mCurrentNoteId);
    }

    private void openNote(long noteId) {
        if (DeviceUtils.isSupported(this)) {
            Intent intent = new Intent();
            try {
                // If this class cannot be loaded, the activity only finishes and the inserted note
                // is not opened.
                Class<?> clazz = Class.forName("com.mitara.notes.extend.ExtendNotesActivity");
                intent.setComponent(new ComponentName(this, clazz));
            } catch (ClassNotFoundException cnfe) {
                finish();
                return;
            }
            Bundle bundle = new Bundle();
            NoteDetailFragment.EditState editState = new NoteDetailFragment.EditState();
            // Marks the edit state as at the end, with an attachment index beyond any real one.
            editState.atEnd = true;
            editState.attIndex = Integer.MAX_VALUE;
            bundle.putParcelable("edit-state", editState);
            bundle.putLong("notes_id", noteId);
            intent.putExtra("bundle-params", bundle);
            bundle.putBoolean("extra_create_new_in_tnt", true);
            // This activity is finished before the next one is started.
            finish();
            startActivity(intent);
        } else {
            showNote(noteId, true);
        }
    }

    private String buildSharedText(Context context, String text, ArrayList<Uri> uris, String mimeType) {
        List<AttInfo> arrayList = new ArrayList<>();
        try {
            // Any shared text comes first, followed by the attachments built from the URIs. An
            // exception keeps whatever was added before it.
            if (!TextUtils.isEmpty(text)) {
                arrayList.add(NotesPicDragHelper.createNewTextInfo(context, text));
            }
            arrayList.addAll(NotesHelper.buildInfosFromUris(context, uris, mimeType));
        } catch (Exception e) {
        }
        // With no text and no usable URIs this returns null, and the caller turns that into an
        // empty note body.
        if (arrayList.size() <= 0) {
            return null;
        }
        return AttInfoHelper.toText(arrayList, 0, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionTipHelper.hideCurrent();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public ViewGroup getPermissionDescParent() {
        return (ViewGroup) findViewById(R.id.globalMainLayout);
    }
}
