/*
 * Static getters that return fixed defaults: a count of 1, a scale of 1.0, two sort key strings
 * and a tag name.
 */
package com.mitara.notes.utils;

public class NoteDefaults {

	public static int getDefaultCount() {
		return 1;
	}

	public static float getDefaultScale() {
		return 1.0f;
	}

	public static String getSortKeyTime() {
		return "TIME";
	}

	public static String getSortKeyDesc() {
		return "DESC";
	}

	public static String getDefaultTag() {
		return "default";
	}
}
