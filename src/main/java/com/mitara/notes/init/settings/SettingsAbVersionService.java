package com.mitara.notes.init.settings;

import unnamed.PullPolicy;

/**
 * Has no members; it only supplies the pull policy (A/B version) instance to the settings config.
 */
public class SettingsAbVersionService implements PullPolicy {
}
