/*
 * Contract for the store behind both tab bars: init loads both lists, replaceTabList swaps one tab
 * for another, and updateTabList saves the result.
 */
package smartisan.widget.tabswitcher.model;

import java.util.List;

/** Holds the tabs of the main bar and the more bar, and keeps the user's arrangement. */
public interface ITabManager {
    /** (Re)loads both lists from the saved arrangement. */
    void init();

    List<Tab> getTabs();

    List<Tab> getMoreTabs();

    /** oldTab's place now holds newTab. */
    void replaceTabList(Tab newTab, Tab oldTab);

    /** Saves the current arrangement. */
    void updateTabList();
}
