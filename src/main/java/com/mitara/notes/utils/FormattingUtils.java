/*
 * Asks the application object to migrate the text format preference, and does nothing while no
 * application instance is set.
 */
package com.mitara.notes.utils;

import com.mitara.notes.NotesApplication;

/** Formatting mode upgrade: once notes carry formatting_mode, the old markdown switch moves into the text format preference. */
public class FormattingUtils {
    public static void onFormattingModeUpgrade() {
        if (NotesApplication.instance != null) {
            NotesApplication.instance.migrateTextFormatPreference();
        }
    }
}
