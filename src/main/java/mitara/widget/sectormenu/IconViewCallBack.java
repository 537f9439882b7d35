package mitara.widget.sectormenu;

/**
 *
 *  Icon View start animation callback
 *
 *
 */
public interface IconViewCallBack {

    /**
     * Passes an icon view together with its position type
     * @param type
     * 0 Primary menu icon
     * 1 Upper left corner
     * 2 Upper right corner
     * 3 Lower left corner
     * 4 Lower right corner
     * 5 bottom border
     * 6 top border
     * 7 left border
     * 8 right border
     * @param iconView the icon view
     */
    public void callBack(int type,IconView iconView);
}
