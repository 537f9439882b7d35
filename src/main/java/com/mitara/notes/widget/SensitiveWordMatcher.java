/*
 * Keeps a map from each first character to the lowercased words that start with it. matches
 * lowercases the text and, at every position, tests only the words filed under that character.
 */
package com.mitara.notes.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the sensitive words (from the downloaded or bundled word list) that a text contains.
 * Matching ignores case; words are indexed by their first character.
 */
public class SensitiveWordMatcher {
    /**
     * updateSensitiveWords replaces the whole map and never edits it in place; volatile so a
     * search on another thread sees the new map complete.
     */
    private volatile Map<Character, List<String>> index = Collections.emptyMap();

    public void updateSensitiveWords(Set<String> words) {
        Map<Character, List<String>> map = new HashMap<Character, List<String>>();
        if (words != null) {
            for (String w : words) {
                // Null, empty and blank entries are skipped, so charAt(0) below always has a
                // character.
                if (w == null || w.trim().isEmpty()) {
                    continue;
                }
                String word = w.trim().toLowerCase();
                List<String> list = map.get(word.charAt(0));
                if (list == null) {
                    list = new ArrayList<String>();
                    map.put(word.charAt(0), list);
                }
                list.add(word);
            }
        }
        index = map;
    }

    /** The words found in text; with firstOnly the search stops at the first one. */
    public Set<String> matches(String text, boolean firstOnly) {
        Set<String> found = new LinkedHashSet<String>();
        if (text == null) {
            return found;
        }
        String lower = text.toLowerCase();
        // Read once, so a concurrent update can't switch maps partway through a search.
        Map<Character, List<String>> map = index;
        for (int i = 0; i < lower.length(); i++) {
            List<String> candidates = map.get(lower.charAt(i));
            if (candidates == null) {
                continue;
            }
            for (String word : candidates) {
                // Overlapping and nested words are all reported. Example: with words ab and abc,
                // text xABc matches both at position 1. The set keeps each word once, in the order
                // found.
                if (lower.startsWith(word, i)) {
                    found.add(word);
                    if (firstOnly) {
                        return found;
                    }
                }
            }
        }
        return found;
    }
}
