/*
 * Overwrites existing note rows with localized preset text, writing a title summary and the full
 * detail for each row through NotesDataManager. initPresetNotes picks the preset set. The four
 * note presets are used when the cursor's row count matches them or the cursor is null. Tip
 * presets are used once the db25 migration has run, and the note presets otherwise. Tip presets
 * come in two orders, chosen by whether the install is full.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.utils.NotesHelper;

import java.util.Locale;

public class PresetNotesInserter {
    /**
     * A null locale reads straight from the app's resources. Otherwise a temporary Resources
     * object is built with that locale and the current font scale to resolve the string.
     */
    private String getLocalizedString(Locale locale, int resId) {
        Context context = NotesApplication.getAppContext();
        if (locale == null) {
            return context.getResources().getString(resId);
        }
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        configuration.fontScale = context.getResources().getConfiguration().fontScale;
        Resources tempRes = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(),
                configuration);
        return tempRes.getString(resId);
    }

    /**
     * Row i receives resource i in cursor order; rows past the last id are left as they are.
     */
    private void fillPresetTips(Cursor cursor, int[] resIds) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        Context context = NotesApplication.getAppContext();
        NotesDataManager dataManager = new NotesDataManager(context);
        int i = 0;
        // The loop stops when either the ids or the rows run out; e.g. 3 rows with 10 ids fill
        // those rows with the first 3 ids only.
        do {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            ContentValues values = new ContentValues();
            Locale locale = context.getResources().getConfiguration().locale;
            String text = getLocalizedString(locale, resIds[i]);
            // For the image tip, the first image is replaced with a file and image tags become
            // newlines; the first resulting line becomes the title. Other tips use trimToSummary.
            if (resIds[i] == R.string.preset_tip4_insert_image) {
                text = NotesHelper.replaceFirstImageWithFile(text);
                String[] split = NotesHelper.replaceImageTags(text, "\n").split("\n");
                String summary = split[0];
                values.put("title", summary);
            } else {
                values.put("title", NotesHelper.trimToSummary(text));
            }
            values.put("detail", text);
            dataManager.updateNote(id, values, null);
        } while (++i < resIds.length && cursor.moveToNext());
    }

    /**
     * Needs exactly one row per id; any other count, or a null cursor, writes nothing. Row i
     * receives resIds[i].
     */
    private void fillPresetNotes(Cursor cursor, int[] resIds) {
        if (cursor == null || cursor.getCount() != resIds.length) {
            return;
        }
        Context context = NotesApplication.getAppContext();
        NotesDataManager dataManager = new NotesDataManager(context);
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues values = new ContentValues();
                Locale locale = context.getResources().getConfiguration().locale;
                String text = getLocalizedString(locale, resIds[i]);
                values.put("title", NotesHelper.trimToSummary(text));
                values.put("detail", text);
                dataManager.updateNote(id, values, null);
                i++;
            } while (cursor.moveToNext());
        }
    }

    /**
     * 4 rows take the note presets. 10 rows after the migration take the tips. 10 rows without the
     * migration reach fillPresetNotes, which writes nothing because 10 differs from 4.
     */
    public void initPresetNotes(Cursor cursor) {
        int[] notePresetIds = getNotePresetIds();

        if (cursor == null || notePresetIds.length == cursor.getCount()) {
            fillPresetNotes(cursor, notePresetIds);
        } else if (NotesHelper.isDb25Migrated()) {
            // A full install uses the order that starts with tip1; otherwise the alternate order
            // that starts with preset_note_002 is used.
            int[] tipPresetIds = NotesHelper.isFullInstall() ?
                    getTipPresetIds() : getTipPresetIdsAlt();
            fillPresetTips(cursor, tipPresetIds);
        } else {
            fillPresetNotes(cursor, notePresetIds);
        }
    }

    /**
     * Four ids; their count is what initPresetNotes compares with the cursor's row count.
     */
    public int[] getNotePresetIds() {
        return new int[] {
                R.string.preset_note_001,
                R.string.preset_note_002,
                R.string.preset_note_003,
                R.string.preset_note_004_china
        };
    }

    public int[] getTipPresetIds() {
        return new int[]{
            R.string.preset_tip1_create_note,
            R.string.preset_tip2_long_press_sort,
            R.string.preset_tip3_delete_note,
            R.string.preset_tip4_insert_image,
            R.string.preset_tip5_markdown,
            R.string.preset_tip6_share_by_link,
            R.string.preset_tip7_share_by_align_img,
            R.string.preset_tip8_web_notes,
            R.string.preset_tip9_weibo_reward,
            R.string.preset_note_002
        };
    }

    public int[] getTipPresetIdsAlt() {
        return new int[] {
            R.string.preset_note_002,
            R.string.preset_tip9_weibo_reward,
            R.string.preset_tip4_insert_image,
            R.string.preset_tip1_create_note,
            R.string.preset_tip2_long_press_sort,
            R.string.preset_tip3_delete_note,
            R.string.preset_tip5_markdown,
            R.string.preset_tip6_share_by_link,
            R.string.preset_tip7_share_by_align_img,
            R.string.preset_tip8_web_notes
        };
    }
}
