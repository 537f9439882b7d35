/*
 * Read-only description of one tab: resource ids for its text, colour and icons, and whether a
 * drag may move it.
 */
package smartisan.widget.tabswitcher.model;

/** One tab of a TabSwitcher: its view id, text, icons and whether it may be moved. */
public interface Tab {
    int getId();

    int getTextResId();

    /** 0 uses the bar's default text colour. */
    int getTextColorResId();

    int getDrawableResId();

    int getMoreTabDrawableResId();

    boolean switchable();
}
