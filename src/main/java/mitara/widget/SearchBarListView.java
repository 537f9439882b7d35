/*
 * A ListView that draws a nine-patch shadow strip over its content, placed just below a chosen
 * search-bar header or at the top. Its header add and remove overrides mirror the header views in
 * mHeaders, so the search bar's header position can be found. onMeasure builds the shadow bitmap
 * once a width is known, and dispatchDraw paints it after the children so it overlays them.
 * setSearchBar only records the view, which must also be added as a header for its position to
 * count.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mitara.R;

public class SearchBarListView extends ListView {

    private View mSearchBarHeader;

    /**
     * When false, dispatchDraw skips the shadow.
     */
    private boolean isShowShadow = true;

    /**
     * Built once at full width and the nine-patch's height; null until a measure pass yields a
     * nonzero size.
     */
    private Bitmap mShadowBitmap;

    /**
     * Headers in the order they were added, without duplicates, so an index here matches the
     * header's list position when all headers go through these overrides.
     */
    private List<View> mHeaders = new ArrayList<View>();

    private Paint mPaint = new Paint();

    public SearchBarListView(Context context) {
        this(context, null);
    }

    public SearchBarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addHeaderToList(View v) {
        if (!mHeaders.contains(v)) {
            mHeaders.add(v);
        }
    }

    /**
     * Returns -1 when no search bar is set or it is not a header; the first visible position is
     * never below -1, so dispatchDraw then never places the shadow under it.
     */
    private int getSearchBarIndex() {
        return mHeaders.indexOf(mSearchBarHeader);
    }

    /**
     * Renders the nine-patch stretched to the measured width at its own height. It returns null
     * when either size is zero, which lets onMeasure try again on the next pass.
     */
    private Bitmap getShadowBitmap(Context context) {
        Resources resources = context.getResources();
        NinePatchDrawable ninePatch = (NinePatchDrawable) resources
                .getDrawable(R.drawable.secondary_bar_shadow);

        final int width = getMeasuredWidth();
        final int height = ninePatch.getIntrinsicHeight();
        if (width == 0 || height == 0) {
            return null;
        }

        int bitmapWidth = getMeasuredWidth();
        int bitmapHeight = ninePatch.getIntrinsicHeight();
        ninePatch.getOpacity();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        ninePatch.setBounds(0, 0, width, height);
        ninePatch.draw(canvas);

        return bitmap;
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);

        addHeaderToList(v);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);

        addHeaderToList(v);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (isShowShadow && null != mShadowBitmap) {
            // Top position of the shadow bitmap, calculated from the scroll y
            // position and the search bar header.
            final int top;
            // When scrolled, the shadow sits at the scroll offset, the visible top. Otherwise,
            // while the search-bar header has not scrolled past the top, it sits at the header's
            // bottom edge (a top of -20 and a height of 60 give 40); in every other case it sits
            // at 0.
            if (getScrollY() > 0) {
                top = getScrollY();
            } else if (null != mSearchBarHeader
                    && getFirstVisiblePosition() <= getSearchBarIndex()) {
                top = mSearchBarHeader.getHeight() + mSearchBarHeader.getTop();
            } else {
                top = 0;
            }

            canvas.drawBitmap(mShadowBitmap, 0, top, mPaint);
        }
    }

    public View getSearchBar() {
        return mSearchBarHeader;
    }

    public boolean isShowShadow() {
        return isShowShadow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first non-null result is kept, so a later width change does not rebuild the
        // bitmap.
        if (null == mShadowBitmap) {
            mShadowBitmap = getShadowBitmap(getContext());
        }

    }

    @Override
    public boolean removeHeaderView(View v) {
        // Removed from the mirror before super runs, whatever super returns.
        mHeaders.remove(v);

        return super.removeHeaderView(v);
    }

    public void setSearchBar(View v) {
        mSearchBarHeader = v;
    }

    public void setShowShadow(boolean isShowShadow) {
        this.isShowShadow = isShowShadow;
        // invalidateViews makes the list redraw, so the change shows at once.
        invalidateViews();
    }
}
