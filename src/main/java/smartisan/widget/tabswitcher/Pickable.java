/*
 * Contract for a tab bar that a drag can start from. Hit tests take a raw screen point, and pick
 * removes the tab. The drag then ends either in cancelPick, which returns the tab, or in update,
 * which swaps another tab into the slot.
 */
package smartisan.widget.tabswitcher;

import smartisan.widget.tabswitcher.model.TabBrick;

/** A bar a tab can be dragged out of; positions are raw screen coordinates. */
public interface Pickable {
    /** The tab under the point that a long press would wake, or null. */
    TabBrick arouse(float rawX, float rawY);

    void disarouse(TabBrick brick);

    /** The tab under the point, or null. */
    TabBrick peek(float rawX, float rawY);

    /** Takes the tab under the point out of the bar for dragging; null when there is none. */
    TabBrick pick(float rawX, float rawY);

    /** The drag ended without a drop: the picked tab goes back. */
    void cancelPick(TabBrick brick);

    /** Puts the tab given in exchange into the slot at the point. */
    void update(TabBrick from, float rawX, float rawY);
}
