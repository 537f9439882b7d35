/*
 * Formats log messages. logDebug and logInfo have empty bodies, so only logError reaches Android's
 * Log, under the tag "Notes".
 */
package com.mitara.notes.utils;

import android.util.Log;

public class NotesLog {

    /**
     * Renders a string array as bracketed, comma-separated text: {"a","b"} becomes "[a, b]" and an
     * empty array becomes "[]".
     */
    private static String arrayToString(final String strings[]) {
        int i;

        if (strings.length == 0) {
            return "[]";
        }

        final StringBuilder stringBuilder = new StringBuilder("[");
        final int last = strings.length - 1;

        for (i = 0; i < last; i++) {
            stringBuilder.append(strings[i]);
            stringBuilder.append(", ");
        }
        stringBuilder.append(strings[last]);
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    public static void logDebug(final String format, final Object... args) {
    }

    public static void logInfo(final String format, final Object... args) {
    }

    private static String formatMessage(final String format, final Object... args) {
        String msg = format;
        for (int i = 0; i < args.length; i++) {
            // Replaces String[] arguments in place inside the varargs array, so String.format
            // prints their contents instead of an array reference.
            if (args[i] instanceof String[]) {
                args[i] = arrayToString((String[]) args[i]);
            }
        }
        // If formatting throws, msg keeps the raw format string and the error is logged
        // separately.
        try {
            msg = String.format(format, args);
        } catch (Exception e) {
            Log.e("Notes", "Log exception", e);
        }
        // Prefixes the calling thread's id and name, as in "[1,main] ...".
        return "[" + Thread.currentThread().getId() + "," + Thread.currentThread().getName() + "] " + msg;
    }

    public static void logError(final String format, final Object... args) {
        Log.e("Notes", formatMessage(format, args));
    }
    
}
