/*
 * Builds a batch of provider updates that moves the row at cursor index from to index to,
 * renumbering the rows in between. It walks from the moving row toward the target and swaps stored
 * position values along the way. If it meets a position value that was already collected, it
 * instead renumbers every collected row consecutively. The caller applies the returned operations,
 * and each one also flags its row dirty.
 */
package com.mitara.notes.data;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;

import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotePositionUpdater {
    private static final String TAG = "O00000Oo";

    private static class PositionItem {
        int id;
        int position;
    }

    /**
     * Returns null when from is not a valid cursor index. allNotes selects the pos column, updated
     * through notesPosUri by notesId; otherwise position_in_folder is updated through notesFileUri
     * by _id.
     */
    public static ArrayList<ContentProviderOperation> makeUpdateOperations(
            Cursor cursor, int from, int to, boolean allNotes) {
        boolean movingUp = (from > to);
        String positionName = allNotes ? "pos" : "position_in_folder";

        List<PositionItem> updateList = new ArrayList<PositionItem>();
        if (!cursor.moveToPosition(from)) {
            DebugLog.logMessage(String.format(TAG + "-makeUpdateOperation: " +
                    "position from=%d is invalid. to=%d, inAllNotesFolder=%b", from, to, allNotes));
            return null;
        }
        final PositionItem movingItem = new PositionItem();
        movingItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
        movingItem.position = cursor.getInt(cursor.getColumnIndex(positionName));

        // positions collects the distinct values seen. The size argument only sets the initial
        // capacity.
        List<Integer> positions = new ArrayList<>(Math.abs(from - to));
        positions.add(movingItem.position);

        boolean found = false;
        while (movingUp ? cursor.moveToPrevious() : cursor.moveToNext()) {
            PositionItem item = new PositionItem();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.position = cursor.getInt(cursor.getColumnIndex(positionName));
            // found turns true once a row repeats a value already collected; from then on no
            // further values are added.
            if (positions.contains(item.position)) {
                found = true;
            }

            if (!found) {
                positions.add(item.position);
            }

            // The passed row takes the moving row's current value, and the moving row takes the
            // passed row's old value. Example: rows 0 to 3 hold 10, 11, 12, 13 and row 3 moves to
            // 1. Row 2 gets 13, row 1 gets 12, and the moving row ends with 11.
            swapPositions(movingItem, item);
            // Appending when moving up and prepending when moving down both leave updateList
            // ordered from the highest new cursor index to the lowest.
            if (movingUp)
                updateList.add(item);
            else
                updateList.add(0, item);

            if (cursor.getPosition() == to)
                break;
        }
        if (movingUp)
            updateList.add(movingItem);
        else
            updateList.add(0, movingItem);

        int nextPos;
        // Looks at one row past the target. If its value repeats a collected value, that row joins
        // the renumbering too.
        if (movingUp ? cursor.moveToPrevious() : cursor.moveToNext()) {
            nextPos = cursor.getInt(cursor.getColumnIndex(positionName));
            if (positions.contains(nextPos)) {
                PositionItem item = new PositionItem();
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.position = cursor.getInt(cursor.getColumnIndex(positionName));
                if (movingUp)
                    updateList.add(item);
                else
                    updateList.add(0, item);
                found = true;
            } else if (movingUp) {
                // Steps back so the walk below also includes this row.
                cursor.moveToNext();
            }
            if (!found) positions.add(nextPos);
        }

        int oldStartIndex = 0;
        // When a value repeats, all collected rows plus every row before the range get consecutive
        // values, in updateList order, starting from the smallest collected value.
        if (found) {
            Collections.sort(positions);
            if (!positions.isEmpty()) {
                oldStartIndex = positions.get(0);
            }

            // Moving down leaves the cursor past the range, so it is reset to from before the walk
            // back to the first row.
            if (!movingUp) {
                cursor.moveToPosition(Math.min(from, to));
            }

            while (cursor.moveToPrevious()) {
                PositionItem item = new PositionItem();
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.position = cursor.getInt(cursor.getColumnIndex(positionName));
                updateList.add(item);
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (allNotes) {
            Uri uri = NotesProvider.notesPosUri;
            for (PositionItem item : updateList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri)
                        .withSelection("notesId = ?", new String[]{item.id + ""});
                // When no value repeats, each row keeps the value that the swaps gave it.
                if (found)
                    builder.withValue("pos", oldStartIndex++);
                else
                    builder.withValue("pos", item.position);
                operations.add(builder.withValue("pos_dirty", 1).build());
            }
        } else {
            Uri uri = NotesProvider.notesFileUri;
            for (PositionItem item : updateList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri)
                        .withSelection("_id = ?", new String[]{item.id + ""});
                if (found)
                    builder.withValue("position_in_folder", oldStartIndex++);
                else
                    builder.withValue("position_in_folder", item.position);
                operations.add(builder.withValue("dirty", 1).build());
            }
        }

        return operations;
    }

    private static void swapPositions(PositionItem item1, PositionItem item2) {
        int temp = item2.position;
        item2.position = item1.position;
        item1.position = temp;
    }
}
