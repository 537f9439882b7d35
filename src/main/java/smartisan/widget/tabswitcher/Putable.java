package smartisan.widget.tabswitcher;

import smartisan.widget.tabswitcher.model.TabBrick;

/** A bar a dragged tab can be dropped on; positions are raw screen coordinates. */
public interface Putable {
    /** The tab under the point, or null. */
    TabBrick peek(float rawX, float rawY);

    /** state 0: the drop animation runs, the target slot is hidden; otherwise the tab lands there. */
    void put(int state, TabBrick to, float rawX, float rawY);
}
