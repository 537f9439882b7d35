/*
 * Turns touch gestures on a DragSortListView into drag starts and removals, and inherits the float
 * image from FloatViewManager. onTouch feeds each event to a GestureDetector that calls back into
 * this class, and a second detector sees only flings while a fling-started drag runs with removal
 * on. onDown records the rows whose drag, remove or fling handle was hit. The drag then starts
 * from onDown in mode 0, from onScroll past touch slop in mode 1, or from onLongPress in mode 2.
 * During a drag, onDragFloatView tracks the float's x. A fast horizontal fling, or lifting the
 * finger past half the list width, calls stopDrag(true, …).
 */
package mitara.tablet.dslv;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class DragSortController extends FloatViewManager implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private DragSortListView dragSortListView;
	private GestureDetector gestureDetector;
	private GestureDetector flingDetector;
	private int dragHandleId, removeHandleId, flingHandleId;
	/**
	 * 0 starts a drag on touch down, 1 on a scroll past touch slop, 2 on a long press.
	 */
	private int dragMode = 0;
	private boolean sortEnabled = true;
	private boolean removeEnabled = false;
	/**
	 * 1 makes fling-handle hits start positions and feeds the fling detector; 0 lets a tap on the
	 * remove handle remove the row.
	 */
	private int dragStartMode;
	private int touchSlop;
	private int downPosition = -1; // downPosition is the position which ready
									// for shuffle
	private int removeStartPosition = -1; // is the position which ready for
											// remove
	private int tapRemovePosition = -1;
	private boolean dragAllowed;
	/**
	 * floatX follows the float view's x only while removal is enabled and is reset to 0 on each
	 * down.
	 */
	private int touchX, touchY, floatX;
	/**
	 * Row origin from the last successful findItemPosition, used to turn touch points into offsets
	 * within the row.
	 */
	private int itemLeft, itemTop;
	private int[] screenLocation = new int[2]; // screen location of the
												// touched handle view
	private boolean dragStarted = false;
	/**
	 * Fling speed in pixels per second that a horizontal fling must exceed.
	 */
	private float flingThreshold = 500;

	private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (DragSortController.this.removeEnabled) {
				// With a width of 1000, i is 200. A rightward fling above 500 ends the drag unless
				// the float is more than 200 to the left. A leftward one ends it unless the float
				// is more than 200 to the right.
				int i = DragSortController.this.dragSortListView.getWidth() / 5;
				if (velocityX > DragSortController.this.flingThreshold) {
					if (DragSortController.this.floatX > (-i)) {
						DragSortController.this.dragSortListView.stopDrag(true,
								velocityX);
					}
				} else if (velocityX < (-DragSortController.this.flingThreshold)
						&& DragSortController.this.floatX < i) {
					DragSortController.this.dragSortListView.stopDrag(true, velocityX);
				}
			}
			return false;
		}
	};

	public DragSortController(DragSortListView listView, int dragHandleId,
			int dragMode, int dragStartMode, int removeHandleId,
			int flingHandleId) {
		super(listView);
		this.dragSortListView = listView;
		this.gestureDetector = new GestureDetector(listView.getContext(), this);
		this.flingDetector = new GestureDetector(listView.getContext(),
				this.flingListener);
		// Long press is disabled here so only the main detector reports long presses.
		this.flingDetector.setIsLongpressEnabled(false);
		this.touchSlop = ViewConfiguration.get(listView.getContext())
				.getScaledTouchSlop();
		this.dragHandleId = dragHandleId;
		this.removeHandleId = removeHandleId;
		this.flingHandleId = flingHandleId;
		setDragStartMode(dragStartMode);
		setDragMode(dragMode);
	}

	public void setDragMode(int dragMode) {
		this.dragMode = dragMode;
	}

	public int getDragPosition(MotionEvent event) {
		return getDragHandlePosition(event);
	}

	/**
	 * Returns the list position, counting headers, of the row whose handle view contains the
	 * touch, or -1. An id of 0 means the whole row. With 2 headers, 12 items and 1 footer, only
	 * positions 2 to 10 can match. The handle is tested in screen coordinates with strict
	 * comparisons, so a touch exactly on its left or top edge misses. A hit stores the row's left
	 * and top.
	 */
	public int findItemPosition(MotionEvent event, int id) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int itemPosition = this.dragSortListView.pointToPosition(x, y);
		int headerCount = this.dragSortListView.getHeaderViewsCount();
		int footerCount = this.dragSortListView.getFooterViewsCount();
		int unSelectedItemPosition = this.dragSortListView.getCount();
		if (itemPosition == AdapterView.INVALID_POSITION || itemPosition < headerCount
				|| itemPosition >= unSelectedItemPosition - footerCount) {
			return -1;
		}
		// getChildAt indexes visible children only, hence the subtraction of the first visible
		// position.
		View itemView = this.dragSortListView.getChildAt(itemPosition
				- this.dragSortListView.getFirstVisiblePosition());
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		View dragView = null;
		if (id == 0) {
			dragView = itemView;
		} else {
			dragView = itemView.findViewById(id);
		}
		if (dragView != null) {
			dragView.getLocationOnScreen(this.screenLocation);
			if (rawX > this.screenLocation[0]
					&& rawY > this.screenLocation[1]
					&& rawX < this.screenLocation[0]
							+ (dragView.getWidth() + 0)
					&& rawY < this.screenLocation[1]
							+ (dragView.getHeight() + 0)) {
				this.itemLeft = itemView.getLeft();
				this.itemTop = itemView.getTop();
				return itemPosition;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returns false in every case, so the list still receives and handles each event.
		if (this.dragSortListView.isDragEnabled() && !this.dragSortListView.isTouchIntercepted()) {
			if (this.gestureDetector != null && ev != null) {
				this.gestureDetector.onTouchEvent(ev);
				if (this.removeEnabled && this.dragStarted
						&& this.dragStartMode == 1) {
					this.flingDetector.onTouchEvent(ev);
				}
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					this.touchX = (int) ev.getX();
					this.touchY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (this.removeEnabled) {
						int i;
						if (this.floatX < 0) {
							i = -this.floatX;
						} else {
							i = this.floatX;
						}
						// With a width of 800, a float at x -450 gives 450 > 400, and the drag is
						// ended before the shared cleanup below.
						if (i > this.dragSortListView.getWidth() / 2) {
							this.dragSortListView.stopDrag(true, 0.0f);
						}
					}
					// fall through
				case MotionEvent.ACTION_CANCEL:
					this.dragStarted = false;
					break;
				}
			}
		}
		return false;
	}

	@Override
	public void onDragFloatView(View floatView, Point position, Point touch) {
		if (this.removeEnabled) {
			this.floatX = position.x;
		}
	}

	public void setSortEnabled(boolean enabled) {
		this.sortEnabled = enabled;
	}

	public boolean isSortEnabled() {
		return this.sortEnabled;
	}

	/**
	 * Sort adds bits 4 and 8 (12) and removal adds bits 1 and 2, so both give 15 and neither gives
	 * 0.
	 */
	public boolean startDragAt(int position, int deltaX, int deltaY) {
		int dragFlags = 0;
		if (this.sortEnabled) {
			dragFlags = 0 | 12;
		}
		if (this.removeEnabled) {
			dragFlags = (dragFlags | 1) | 2;
		}
		return startDrag(position, dragFlags, deltaX, deltaY);
	}

	public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
		// Subtracts headers so the list gets a data position; dragStarted holds whether the list
		// accepted the drag.
		this.dragStarted = this.dragSortListView.startDrag(
				position - this.dragSortListView.getHeaderViewsCount(), dragFlags,
				deltaX, deltaY);
		return this.dragStarted;
	}

	/**
	 * Only mode 1 yields a start position; in other modes it is -1.
	 */
	public int getDragStartPosition(MotionEvent event) {
		if (this.dragStartMode == 1) {
			return getFlingHandlePosition(event);
		}
		return -1;
	}

	public void setDragStartMode(int dragStartMode) {
		this.dragStartMode = dragStartMode;
	}

	public void setRemoveEnabled(boolean enabled) {
		this.removeEnabled = enabled;
	}

	public boolean isRemoveEnabled() {
		return this.removeEnabled;
	}

	public int getFlingHandlePosition(MotionEvent ev) {
		return findItemPosition(ev, this.flingHandleId);
	}

	public int getDragHandlePosition(MotionEvent ev) {
		return findItemPosition(ev, this.dragHandleId);
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		// Same-event lookups hit the same row, so itemLeft and itemTop agree across the three
		// lookups here.
		if (this.removeEnabled && this.dragStartMode == 0) {
			this.tapRemovePosition = findItemPosition(ev, this.removeHandleId);
		}
		this.downPosition = getDragPosition(ev);
		// In mode 0 the drag starts right away, using the touch offset within the row.
		if (this.downPosition != -1 && this.dragMode == 0) {
			startDragAt(this.downPosition, ((int) ev.getX()) - this.itemLeft,
					((int) ev.getY()) - this.itemTop);
		}
		this.dragAllowed = true;
		this.floatX = 0;
		this.removeStartPosition = getDragStartPosition(ev);
		// The return value is ignored by onTouch, which only forwards the event.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		if (this.removeEnabled && this.dragStartMode == 0
				&& this.tapRemovePosition != -1) {
			// Removes the row whose remove handle was hit on the down, converted to a data
			// position.
			this.dragSortListView.removeItem(this.tapRemovePosition
					- this.dragSortListView.getHeaderViewsCount());
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distX,
			float distY) {
		if (!(ev1 == null || ev2 == null)) {
			int x1 = (int) ev1.getX();
			int y1 = (int) ev1.getY();
			int x2 = (int) ev2.getX();
			int y2 = (int) ev2.getY();
			int deltaX = x2 - this.itemLeft;
			int deltaY = y2 - this.itemTop;
			// Only acts until a drag has started, and only while a drag or start position was
			// recorded on the down.
			if (this.dragAllowed && !this.dragStarted
					&& (this.downPosition != -1 || this.removeStartPosition != -1)) {
				if (this.downPosition != -1) {
					// With a slop of 16, a vertical move of 20 in mode 1 with sorting on starts a
					// drag at the down row. Failing that, a horizontal move past slop with removal
					// on starts one from the fling-handle row.
					if (this.dragMode == 1 && Math.abs(y2 - y1) > this.touchSlop
							&& this.sortEnabled) {
						startDragAt(this.downPosition, deltaX, deltaY);
					} else if (this.dragMode == 1
							&& Math.abs(x2 - x1) > this.touchSlop
							&& this.removeEnabled) {
						startDragAt(this.removeStartPosition, deltaX, deltaY);
					}
				} else if (this.removeStartPosition != -1) {
					// Horizontal movement is tested first. A vertical move past slop without it
					// sets dragAllowed to false, which blocks a later horizontal start until the
					// next down.
					if (Math.abs(x2 - x1) > this.touchSlop
							&& this.removeEnabled) {
						startDragAt(this.removeStartPosition, deltaX, deltaY);
					} else if (Math.abs(y2 - y1) > this.touchSlop) {
						this.dragAllowed = false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		if (this.downPosition != -1 && this.dragMode == 2) {
			this.dragSortListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			// Uses the down point saved by onTouch, because a long press carries no later
			// coordinates.
			startDragAt(this.downPosition, this.touchX - this.itemLeft,
					this.touchY - this.itemTop);
		}
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings on the main detector are ignored; flingListener handles them instead.
		return false;
	}
}
