package mitara.widget.sectormenu;

/**
 * Implemented by whoever owns the sector layout, so it can react when the layout is closed.
 */
public interface SectorLayoutCallBack {

    /**
    * The fan call layout callback
    */
    public void dismiss();
}
