/*
 * Read-only holder of view appearance settings: drawables, three text strings, an icon URL, size,
 * margins, paddings, text metrics, colour and corner radius. The class has only getters, with no
 * constructor or setters, so within this class nothing assigns the fields and each keeps its Java
 * default: null for drawables and strings, zero for numbers.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class DisplayStyle {
    /**
     * Drawables are returned by reference, so a caller that changes one changes what every later
     * caller of the getter sees.
     */
    private Drawable background;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private String title;
    private String subtitle;
    private String summary;
    private String iconUrl;
    private int width;
    private int height;
    /**
     * Margins are stored as float, unlike width, height and the two paddings, which are int.
     */
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    private int paddingLeft;
    private int paddingTop;
    private float textSize;
    private float lineSpacing;
    private int textColor;
    private float cornerRadius;

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public float getMarginLeft() {
        return this.marginLeft;
    }

    public float getMarginTop() {
        return this.marginTop;
    }

    public float getMarginRight() {
        return this.marginRight;
    }

    public float getMarginBottom() {
        return this.marginBottom;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public Drawable getBackground() {
        return this.background;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public Drawable getLeftIcon() {
        return this.leftIcon;
    }

    public Drawable getRightIcon() {
        return this.rightIcon;
    }
}
