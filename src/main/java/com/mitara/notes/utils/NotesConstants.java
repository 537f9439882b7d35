/*
 * Holds shared constants: read-only package-name lists, image formats with their file suffixes,
 * and share destinations.
 */
package com.mitara.notes.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NotesConstants {
    /**
     * Wrapped as unmodifiable, so add or remove throws UnsupportedOperationException.
     */
    public final static List<String> allowedPackages = Collections.unmodifiableList(Arrays.asList(
            "com.android.gallery3d",
            "com.mitara.notes",
            "com.draberen.notet"));
    public final static List<String> sharePackages = Collections.unmodifiableList(Arrays.asList(
            "com.mitara.notes",
            "com.draberen.notet"));
    public enum ImageFormat {
        PNG (".png"),
        JPEG (".jpeg");

        ImageFormat(String value){
            this.value = value;
        }

        /**
         * The suffix includes its leading dot.
         */
        public String value = null;
    }
    public enum ShareType {
        SAVELOCAL,
        SHARE,
        SENDTOWEIBO
    }
}
