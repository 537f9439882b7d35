package smartisan.widget.tabswitcher;

/** A tab bar that tabs can be dragged out of and dropped on. */
public abstract class PickPutBehavior implements Pickable, Putable {

    /** Reloads the bar's tabs from its tab manager, dropping unsaved moves. */
    public abstract void reset();
}
