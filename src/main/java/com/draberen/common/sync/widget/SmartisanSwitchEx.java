/*
 * A two-state switch drawn from bitmaps on top of CheckBox. It keeps its own checked flag and a
 * thumb position in pixels, where checkedX is the left end and uncheckedX the right. A drag moves
 * the thumb, and a short still tap goes through performClick; both end in animateTo, which steps
 * the thumb every 16 ms through FramePoster until it reaches an end. Reaching an end schedules
 * setChecked, which places the thumb, redraws and notifies the listener. onDraw clips the sliding
 * track to the mask and draws the whole switch at half alpha when disabled.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draberen.common.sync.R;

public class SmartisanSwitchEx extends CheckBox {
	private final float trackWidthDp = 350;
	private final float shadowDp = 2;
	private Bitmap bottomBitmap;
	private Bitmap pressedBitmap;
	private Bitmap unpressedBitmap;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap thumbBitmap;
	private Paint paint;
	private RectF maskRect;
	private PorterDuffXfermode xfermode;
	private float maskWidth, maskHeight;
	private float thumbWidth;
	private float thumbX;
	private float offsetY;
	private float checkedX, uncheckedX;
	private float position;
	private float touchStartPosition;
	private float animDistance;
	private final int maxAlpha = 255;
	private int alpha = maxAlpha;
	private boolean checked = false;
	private boolean isAnimating;
	private float animPosition;
	private float animVelocity;
	private float downX, downY;
	private ClickRunnable clickRunnable;
	private ViewParent touchParent;
	private int tapTimeout;
	private int touchSlop;
	private boolean isNotifying;
	private boolean targetChecked;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener secondaryListener;

	public SmartisanSwitchEx(Context context) {
		this(context, null);
	}

	public SmartisanSwitchEx(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SmartisanSwitchEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setColor(Color.WHITE);

		Resources resources = context.getResources();
		// A gesture counts as a tap only if it ends within the pressed-state duration plus the tap
		// timeout.
		tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		bottomBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_switch_ex_bottom);
		pressedBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_switch_ex_pressed);
		unpressedBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_switch_ex_unpressed);
		frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_switch_ex_frame);
		maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.common_switch_ex_mask);
		thumbBitmap = unpressedBitmap;

		thumbWidth = pressedBitmap.getWidth();
		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();

		// Positions are thumb centres: checked puts the thumb flush left and unchecked flush
		// right. For a 100 px mask and a 40 px thumb, checkedX is 20 and uncheckedX is 80.
		checkedX = thumbWidth / 2;
		uncheckedX = maskWidth - thumbWidth / 2;
		this.position = checked ? checkedX : uncheckedX;
		thumbX = toThumbX(position);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Animation speed in pixels per second, converted from 350 dp with rounding; at density 2
		// this is 700 px/s.
		animDistance = (int) (trackWidthDp * displayMetrics.density + 0.5f);
		// Vertical shadow margin; the mask rectangle and every bitmap are drawn shifted down by
		// it.
		offsetY = (int) (shadowDp * displayMetrics.density + 0.5f);
		maskRect = new RectF(0, offsetY, maskBitmap.getWidth(), maskBitmap.getHeight() + offsetY);

		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	public void setBottomDrawable(int drawable) {
		bottomBitmap = BitmapFactory.decodeResource(getResources(), drawable);
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// When disabled, the layer is drawn at 127 alpha, the integer half of 255.
		this.alpha = enabled ? maxAlpha : maxAlpha / 2;
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void setCheckedDelayed(final boolean checked) {
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value does nothing, so listeners hear only real changes.
		if (this.checked != checked) {
			this.checked = checked;
			setThumbPosition(checked ? checkedX : uncheckedX);
			invalidate();
			// A listener that calls setChecked from inside its callback still moves the thumb, but
			// that nested change is not reported again.
			if (isNotifying) {
				return;
			}

			isNotifying = true;
			if (null != onCheckedChangeListener) {
				onCheckedChangeListener.onCheckedChanged(this, this.checked);
			}
			if (null != secondaryListener) {
				secondaryListener.onCheckedChanged(this, this.checked);
			}
			isNotifying = false;
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// Stored here because setChecked in this class never calls super, so the base class would
		// never notify it.
		this.onCheckedChangeListener = listener;
	}

	private final class ClickRunnable implements Runnable {

		@Override
		public void run() {
			performClick();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		// super.onTouchEvent is never called, so the base class's own press and click handling
		// does not run for this view.
		int action = motion.getAction();
		float x = motion.getX();
		float y = motion.getY();
		float dX = Math.abs(x - downX);
		float dY = Math.abs(y - downY);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Stops scrolling parents from taking over the gesture once it starts.
				disallowParentIntercept();
				downX = x;
				downY = y;
				thumbBitmap = pressedBitmap;
				// The drag starts from the resting end for the current state, not from the raw
				// touch point.
				touchStartPosition = checked ? checkedX : uncheckedX;
				break;

			case MotionEvent.ACTION_MOVE:
				long eventTime = motion.getEventTime();
				long downTime = motion.getDownTime();

				float newThumbX = touchStartPosition + motion.getX() - downX;
				// Both lines clamp between the ends; uncheckedX > checkedX.
				position = newThumbX <= checkedX ? checkedX : newThumbX;
				position = position >= uncheckedX ? uncheckedX : position;
				// True once the thumb is past the midpoint toward checkedX; with ends at 20 and 80
				// the midpoint is 50, so a drag to 45 targets checked.
				targetChecked = position < uncheckedX + (checkedX - uncheckedX) / 2;
				thumbX = toThumbX(position);
				break;

			case MotionEvent.ACTION_UP:
				thumbBitmap = unpressedBitmap;
				long time = motion.getEventTime() - motion.getDownTime();
				// A tap flips the state through performClick, posted so it runs after this event
				// and run at once if posting fails; any other release settles to the side the drag
				// reached.
				if (dY < touchSlop && dX < touchSlop && time < tapTimeout) {
					if (clickRunnable == null) {
						clickRunnable = new ClickRunnable();
					}
					if (!post(clickRunnable)) {
						performClick();
					}
				}else{
					animateTo(targetChecked);
				}
				break;

			default:
				break;
		}

		invalidate();

		// While disabled, returning false on ACTION_DOWN declines the gesture, so its later events
		// are not delivered here.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// Animates toward the opposite state; the state itself changes only when the animation
		// reaches an end.
		animateTo(!checked);
		return true;
	}

	private void disallowParentIntercept() {
		touchParent = getParent();
		if (touchParent != null) {
			touchParent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private float toThumbX(float touchX) {
		return touchX - thumbWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Everything below is drawn into a layer bounded by maskRect and composited at the current
		// alpha on restore.
		canvas.saveLayerAlpha(maskRect, this.alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(maskBitmap, 0, offsetY, paint);
		// SRC_IN keeps the track bitmap only where the mask is opaque, and drawing it at thumbX
		// makes the track slide with the thumb inside the mask's shape.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(bottomBitmap, thumbX, offsetY, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(frameBitmap, 0, offsetY, paint);
		canvas.drawBitmap(thumbBitmap, thumbX, offsetY, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed by the mask bitmap plus the shadow margin above and below, and the
		// parent's measure specs are ignored.
		setMeasuredDimension((int) maskWidth, (int) (maskHeight + offsetY * 2));
	}

	private void animateTo(boolean checked) {
		isAnimating = true;
		// Positive velocity moves toward larger x, i.e. toward uncheckedX; the end reached
		// decides the state.
		animVelocity = checked ? -animDistance : animDistance;
		// The first step runs at once from the current thumb position; FramePoster schedules the
		// later ones.
		animPosition = position;
		new AnimationRunnable().run();
	}

	private final class AnimationRunnable implements Runnable {

		@Override
		public void run() {
			if (!isAnimating)
				return;
			stepAnimation();
			// Reposts itself every frame; the isAnimating check above ends the chain once
			// stepAnimation reaches an end.
			FramePoster.postNextFrame(this);
		}
	}

	private void stopAnimation() {
		isAnimating = false;
	}

	private void stepAnimation() {
		// Each step advances one 16 ms frame: at 700 px/s that is 11.2 px, so crossing the 60 px
		// between ends at 20 and 80 takes about six frames.
		float pos = animPosition + animVelocity * 16 / 1000;
		animPosition = pos;
		if (animPosition >= uncheckedX) {
			stopAnimation();
			animPosition = uncheckedX;
			// The state change is posted 10 ms later, and setChecked then moves the thumb to this
			// same end.
			setCheckedDelayed(false);
		} else if (animPosition <= checkedX) {
			stopAnimation();
			animPosition = checkedX;
			setCheckedDelayed(true);
		}
		setThumbPosition(animPosition);
	}

	private void setThumbPosition(float position) {
		this.position = position;
		thumbX = toThumbX(position);
		invalidate();
	}

	public static class FramePoster {

		/**
		 * Built in the static initializer on the looper of the thread that first loads
		 * FramePoster, so frame callbacks run on that thread.
		 */
		private static final Handler handler;

		static {
			handler = new RunnableHandler();
		}

		public static void postNextFrame(Runnable r) {
			Message m = new Message();
			// Code 1000 marks frame messages, and handleMessage ignores any other code as well as
			// a null runnable.
			m.what = 1000;
			m.obj = r;
			handler.sendMessageDelayed(m, 16);
		}

		private static class RunnableHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1000 && msg.obj != null) {
					Runnable runnable = (Runnable) msg.obj;
					runnable.run();
				}
			}
		}
	}
}
