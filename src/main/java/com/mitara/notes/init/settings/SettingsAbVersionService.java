package com.mitara.notes.init.settings;

import unnamed.SettingsAbProvider;

/**
 * Has no members; it only supplies a SettingsAbProvider instance to the settings config.
 */
public class SettingsAbVersionService implements SettingsAbProvider {
}
