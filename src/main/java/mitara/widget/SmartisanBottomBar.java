package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitara.internal.R;

public class SmartisanBottomBar extends LinearLayout {
    public interface BottomBarInnerClickCallBack {
        void onClick(int index, View v);
    }

    private BottomBarInnerClickCallBack mBottomCallBack;
    private int[] mIconRefArray;
    private ImageButton[] mBottomItems;
    private boolean mIconRefShowBackgroudMode;
    private int mWidth;
    private ShadowComponent mShadowComponent;

    /**
     *  创建一个SmartisanBottomBar
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @see android.view.View#View(android.content.Context)
     */
    public SmartisanBottomBar(Context context) {
        this(context, null);
    }

    /**
     *  创建一个SmartisanBottomBar
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public SmartisanBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     *  创建一个SmartisanBottomBar
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
     */
    public SmartisanBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartisanBottomBar);
        // 属性索引 0: 图标数组, 1: 是否将图标作为背景显示
        int iconResArrays = typedArray.getResourceId(0, -1);
        mIconRefShowBackgroudMode = typedArray.getBoolean(1, false);
        typedArray.recycle();
        
        // The bar casts a vertically oriented shadow, shown by default, unless the XML attributes
        // say otherwise.
        mShadowComponent = new ShadowComponent(this, attrs, defStyle) {

            @Override
            int getDefaultShadowRes() {
                return mitara.R.drawable.bottom_bar_shadow;
            }

            @Override
            protected int getShadowOrientation() {
                return LinearLayout.VERTICAL;
            }

            @Override
            boolean isShadowVisibleDefault() {
                return true;
            }
        };
        
        setBackgroundResource(R.drawable.bottom_bar);
        // Only horizontal padding is set; getIconParams subtracts it from the width before spacing
        // the icons.
        int horizontalPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.smartisan_small_blank_spacing_width);
        this.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // Resource ids are positive, so this only skips the -1 default.
        if (iconResArrays >= 0) {
            setIconRefArray(iconResArrays, mIconRefShowBackgroudMode);
        }
    }

    /**
     *  如果尺寸改变 需要先调用onSizeChanged()，才能在这里生效
     */
    private void buildItems() {
        if (mBottomItems == null) {
            return ;
        }
        // mWidth stores the width the margins were last computed for. Re-laying out only when the
        // measured width is positive and has changed avoids repeated setLayoutParams calls, each
        // of which requests another layout. Before the first layout getWidth() is 0, so nothing is
        // done here.
        if (getWidth() > 0 && getWidth() != mWidth) {
            mWidth = getWidth();
            for (int i = 0; i < mBottomItems.length; i++) {
                mBottomItems[i].setLayoutParams(getIconParams(i));
            }
        }
    }

    /**
     *  如果数组大小没变 则不需要重新创建这些控件
     */
    private void createItems() {
        // Buttons are recreated only when the icon count changes. With the same count, the
        // existing buttons are kept and the new icons and background mode are applied to them.
        if (mBottomItems == null || mBottomItems.length != mIconRefArray.length) {
            if (getChildCount() > 0) {
                // Removes every child of this layout, not only the buttons, so that the views
                // always match mBottomItems one to one.
                removeAllViews();
            }
            mBottomItems = new ImageButton[mIconRefArray.length];
            // New buttons have no icon params yet, so buildItems must lay them out again.
            mWidth = 0;
            for (int i = 0; i < mIconRefArray.length; i++) {
                mBottomItems[i] = new ImageButton(getContext());
                // Clears the default button background; in background mode it is then replaced by
                // the icon itself.
                mBottomItems[i].setBackgroundColor(Color.TRANSPARENT);
                if (mIconRefShowBackgroudMode) {
                    mBottomItems[i].setBackgroundResource(mIconRefArray[i]);
                } else {
                    mBottomItems[i].setImageResource(mIconRefArray[i]);
                }
                // Copied into a final local so each listener reports its own position; the
                // callback is read at click time, so setting it after the items are built still
                // works.
                final int index = i;
                mBottomItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBottomCallBack != null) {
                            mBottomCallBack.onClick(index, v);
                        }
                    }
                });
                addView(mBottomItems[i]);
            }
        } else {
            for (int i = 0; i < mIconRefArray.length; i++) {
                mBottomItems[i].setImageDrawable(null);
                mBottomItems[i].setBackgroundColor(Color.TRANSPARENT);
                if (mIconRefShowBackgroudMode) {
                    mBottomItems[i].setBackgroundResource(mIconRefArray[i]);
                } else {
                    mBottomItems[i].setImageResource(mIconRefArray[i]);
                }
            }
        }
    }

    /**
     *
     * @param arrayId 图标数组
     * @return 返回整型数组
     */
    private int[] getArrayResId(int arrayId) {
        TypedArray typedArray = getContext().getResources().obtainTypedArray(arrayId);
        int length = typedArray.length();
        int[] iconRef = new int[length];
        for (int i = 0; i < length; i++) {
            // Entries that are not resources become -1.
            iconRef[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
        return iconRef;
    }

    /**
     * 获取图标属性
     */
    private LinearLayout.LayoutParams getIconParams(int index) {
        int dimension = getContext().getResources().getDimensionPixelSize(
                R.dimen.samrtisan_button_fixed_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
        if (mBottomItems != null && mBottomItems.length > 0) {
            // A single icon has no gaps to divide, which would divide by zero below, so it is only
            // centered.
            if (mBottomItems.length == 1) {
                params.gravity = Gravity.CENTER;
            } else {
                params.gravity = Gravity.CENTER_VERTICAL;
                int edgePadding = getPaddingLeft() + getPaddingRight();
                // Leftover width after the padding and all fixed-size icons, spread evenly across
                // the n-1 gaps. Example: width 1080, padding 40+40, icon 120, 4 icons gives 1000 -
                // 480 = 520, so each gap is 173 px. Integer division leaves the remainder at the
                // right edge.
                int spaceWidth = (mWidth - edgePadding) - dimension * mBottomItems.length;
                int leftMargin = spaceWidth / (mBottomItems.length - 1);
                // The first icon sits flush against the left padding and every later icon is
                // pushed right by one gap, so the last icon ends at the right padding.
                params.leftMargin = index == 0 ? 0 : leftMargin;
            }
        }
        return params;
    }

    /**
     * @return 获取图标 如果尚未创建 该按钮 或返回null
     */
    public ImageButton getBottomItem(int index) {
        // Throws if index is outside the current item count.
        return mBottomItems == null ? null : mBottomItems[index];
    }

    /**
     * @return 返回图标列表
     */
    public ImageButton[] getBottomItems() {
        return mBottomItems;
    }
    
    public ImageView getShadowView() {
        return mShadowComponent.getShadowView();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called directly, because setting child layout params inside a size
        // change would request layout during the current layout pass. Running it afterwards lets
        // getWidth() reflect the new size.
        post(new Runnable() {
               @Override
               public void run() {
                   buildItems();
               }
           });
    }

    /**
     * @param callback 图标点击回调
     */
    public void setBottomInnerClickListener(BottomBarInnerClickCallBack callback) {
        mBottomCallBack = callback;
    }

    /**
     * @param iconArrays 图标数组
     */
    public void setIconRefArray(int iconArrays) {
        setIconRefArray(getArrayResId(iconArrays));
    }

    /**
     * @param iconArrays 图标数组
     * @param showBackgroundMode 是否将图标作为 背景显示(不显示颜色变化 适用于非常规图标)
     */
    public void setIconRefArray(int iconArrays, boolean showBackgroundMode) {
        int[] iconRefArray = getArrayResId(iconArrays);
        mIconRefShowBackgroudMode = showBackgroundMode;
        setIconRefArray(iconRefArray, showBackgroundMode);
    }

    /**
     * @param iconRefArray 图标数组
     * @see #setIconRefArray(int[], boolean)
     */
    public void setIconRefArray(int[] iconRefArray) {
        // Null or empty arrays are ignored, so the current items stay. This overload always turns
        // background mode off.
        if (iconRefArray != null && iconRefArray.length > 0) {
            setIconRefArray(iconRefArray, false);
        }
    }

    /**
     * @param iconRefArray 图标数组
     * @param showBackgroundMode 是否将图标作为 背景显示
     */
    public void setIconRefArray(int[] iconRefArray, boolean showBackgroundMode) {
        // Ignored when null or empty, leaving the current items and mode unchanged. The array is
        // kept by reference, not copied.
        if (iconRefArray != null && iconRefArray.length > 0) {
            mIconRefShowBackgroudMode = showBackgroundMode;
            mIconRefArray = iconRefArray;
            // createItems must run first so that buildItems finds mBottomItems; buildItems does
            // nothing until the view has a width.
            createItems();
            buildItems();
        }
    }

    public void setShadowDrawable(int resId) {
        mShadowComponent.setShadowDrawable(resId);
    }

    public void setShadowVisible(boolean visible) {
        mShadowComponent.setShadowVisible(visible);
    }
}
