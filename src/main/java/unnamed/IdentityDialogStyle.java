/*
 * A mutable style bag: every field is public and also has a getter, so the app can set fields
 * directly after construction and the dialog reads them through the getters. The defaults give a
 * 17 sp black title, a 14 sp dark grey body, 16 sp buttons with a blue confirm, and a light grey
 * divider 1 unit wide.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * How the app wants the identity-verify dialog to look (sizes in sp/dp, colours as ARGB). Texts
 * and backgrounds left null keep the layout's own.
 */
public class IdentityDialogStyle {
    /**
     * A float, so fractional sizes such as 17.5 can be set; no range is checked, so zero or
     * negative values pass through unchanged.
     */
    public float titleTextSize = 17;
    /**
     * Any int is accepted and the top byte is alpha, so 0x80000000 gives a half-transparent black
     * title.
     */
    public int titleTextColor = Color.BLACK;
    public String titleText;
    public float titleTopMargin = 20;
    public float contentTextSize = 14;
    public int contentTextColor = Color.DKGRAY;
    public String contentText;
    public float contentTopMargin = 8;
    public float cancelTextSize = 16;
    public int cancelTextColor = Color.DKGRAY;
    public String cancelText;
    public Drawable cancelBackground;
    public float confirmTextSize = 16;
    public int confirmTextColor = Color.BLUE;
    public String confirmText;
    public Drawable confirmBackground;
    public int divideLineColor = Color.LTGRAY;
    public float divideLineWidth = 1;
    public Drawable background;

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public float getTitleTopMargin() {
        return titleTopMargin;
    }

    public float getContentTextSize() {
        return contentTextSize;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public String getContentText() {
        return contentText;
    }

    public float getContentTopMargin() {
        return contentTopMargin;
    }

    public float getCancelTextSize() {
        return cancelTextSize;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public String getCancelText() {
        return cancelText;
    }

    public Drawable getCancelBackground() {
        return cancelBackground;
    }

    public float getConfirmTextSize() {
        return confirmTextSize;
    }

    public int getConfirmTextColor() {
        return confirmTextColor;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public Drawable getConfirmBackground() {
        return confirmBackground;
    }

    public int getDivideLineColor() {
        return divideLineColor;
    }

    public float getDivideLineWidth() {
        return divideLineWidth;
    }

    public Drawable getBackground() {
        return background;
    }
}
