/*
 * Contract for a formatting bar whose buttons are addressed by integer ids, each with a checked
 * and an enabled state, plus show and hide.
 */
package com.mitara.notes.rtf;

public interface QuickBar {
    interface OnButtonCheckListener {
        void onButtonChecked(int button, boolean checked);
    }

    void setFormatMode(int mode);

    boolean isButtonChecked(int button);

    /**
     * Returns a boolean that callers such as key handlers pass straight back as "event consumed".
     */
    boolean clickButton(int button);

    void checkButton(int button, boolean checked);

    void enableButton(int button, boolean enabled);

    void setOnQuickBarButtonCheckListener(OnButtonCheckListener c);

    void show();

    void hide();
}
