/*
 * Builds the image a DragSortListView floats while a row is dragged. The row's drawing cache is
 * copied into a taller transparent bitmap, which is shown in an ImageView inside a new
 * FrameLayout. onDestroyFloatView must follow a successful onCreateFloatView, since it recycles
 * that bitmap. Both offsets reported to the list equal floatOffset as it was at the last creation.
 */
package mitara.tablet.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

public class FloatViewManager implements DragSortListView.FloatViewProvider {
	private Bitmap floatBitmap;
	private ImageView floatImageView;
	private int floatOffset = 10;
	private ListView listView;
	private int dragPosition = -1;
	private int floatOffsetY = 0;
	private int floatOffsetX = 0;
	private int floatBackgroundColor = 0;

	public FloatViewManager(ListView listView) {
		this.listView = listView;
	}

	public void setDragPosition(int position) {
		this.dragPosition = position;
	}

	@Override
	public View onCreateFloatView(int position) {
		// Converts the data position to a visible child index by adding headers and subtracting
		// the first visible position; a row off screen gives null.
		View childAt = this.listView.getChildAt((this.listView
				.getHeaderViewsCount() + position)
				- this.listView.getFirstVisiblePosition());
		if (childAt == null) {
			return null;
		}
		this.floatOffsetY = this.floatOffset;
		this.floatOffsetX = this.floatOffset;
		childAt.setPressed(false);
		childAt.setDrawingCacheEnabled(true);
		Bitmap cache = childAt.getDrawingCache();
		int width = cache.getWidth();
		// Adds both offsets to the height, so an 80-pixel row with offset 10 makes a 100-pixel
		// bitmap. The row is drawn 10 down, leaving transparent strips of 10 above and below.
		int height = (cache.getHeight() + this.floatOffsetY)
				+ this.floatOffsetX;
		this.floatBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		this.floatBitmap.eraseColor(Color.TRANSPARENT);
		new Canvas(this.floatBitmap).drawBitmap(cache, new Rect(0, 0,
				cache.getWidth(), cache.getHeight()), new Rect(0,
				this.floatOffsetX, cache.getWidth(),
				cache.getHeight() + this.floatOffsetX), null);
		childAt.setDrawingCacheEnabled(false);
		// The ImageView is reused across drags.
		if (this.floatImageView == null) {
			this.floatImageView = new ImageView(this.listView.getContext());
		}
		this.floatImageView.setPadding(0,0,0,0);
		this.floatImageView.setImageBitmap(this.floatBitmap);
		this.floatImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A view can have only one parent, so it is detached from the previous float frame before
		// being added to the new one.
		ViewGroup parent = (ViewGroup) this.floatImageView.getParent();
		if (parent != null) {
			parent.removeView(this.floatImageView);
		}
		this.floatImageView.setBackgroundColor(this.floatBackgroundColor);
		childAt.setDrawingCacheEnabled(true);
		FrameLayout floatLayout = new FrameLayout(this.listView.getContext());
		floatLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		floatLayout.addView(this.floatImageView);
		floatLayout.setBackgroundResource(17302470);
		return floatLayout;
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		// Clears the image first so the view never draws a recycled bitmap. The bitmap is null
		// unless onCreateFloatView returned a view.
		if (this.floatImageView != null) {
			this.floatImageView.setImageDrawable(null);
		}
		this.floatBitmap.recycle();
		this.floatBitmap = null;
	}

	/** Colour behind the dragged row's image, 0 (transparent) by default. */
	public void setBackgroundColor(int color) {
		this.floatBackgroundColor = color;
	}

	/**
	 * Takes effect at the next onCreateFloatView; the reported offsets keep their old values until
	 * then.
	 */
	public void setFloatOffset(int i) {
		this.floatOffset = i;
	}

	@Override
	public int getFloatOffsetX() {
		return this.floatOffsetX;
	}

	@Override
	public int getFloatOffsetY() {
		return this.floatOffsetY;
	}
}
