/*
 * Seek bar flanked by two optional icons, inflated from a layout into this vertically centered
 * RelativeLayout. The constructor installs one internal listener on the SmoothSeekBar. That
 * listener forwards each callback to whatever listener is currently stored, so
 * setOnSeekBarChangeListener can swap or clear the target at any time without touching the seek
 * bar. Icons and seek bar drawables come from XML attributes, and the remaining methods delegate
 * progress, range and icon changes to the child views.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mitara.internal.R;

public class SliderWithIcons extends RelativeLayout {
    private static final String TAG = "SliderWithIcons";
    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    private SmoothSeekBar mSeekBar;
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;

    public SliderWithIcons(Context context) {
        this(context, null);
    }

    public SliderWithIcons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderWithIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        View container = LayoutInflater.from(context).inflate(R.layout.slider_with_icons_layout, this, true);
        mLeftIcon = (ImageView) container.findViewById(mitara.R.id.left_icon);
        mRightIcon = (ImageView) container.findViewById(R.id.right_icon);
        mSeekBar = (SmoothSeekBar) container.findViewById(R.id.seek_bar);
        // Forwarding through the field, rather than registering the caller's listener directly,
        // means events are simply dropped while the field is null.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderWithIcons, defStyle, 0);
        int leftIconRes = a.getResourceId(2, -1);
        int rightIconRes = a.getResourceId(3, -1);
        // Icons show only as a pair: if either resource id is missing (default -1) or 0, both
        // icons are set GONE and the seek bar remains alone.
        if (leftIconRes > 0 && rightIconRes > 0) {
            mLeftIcon.setImageResource(leftIconRes);
            mRightIcon.setImageResource(rightIconRes);
        } else {
            mLeftIcon.setVisibility(View.GONE);
            mRightIcon.setVisibility(View.GONE);
        }

        // This is null when the attribute is absent, so the layout's own progress drawable stays
        // in place; the thumb below follows the same rule.
        Drawable progressDrawable = a.getDrawable(0);
        if (progressDrawable != null) {
            mSeekBar.setProgressDrawable(progressDrawable);
        }
        Drawable thumbDrawable = a.getDrawable(1);
        if (thumbDrawable != null) {
            mSeekBar.setThumb(thumbDrawable);
        }
        a.recycle();
    }

    public ImageView getLeftImageView() {
        return mLeftIcon;
    }

    public int getMax() {
        return mSeekBar.getMax();
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public ImageView getRightImageView() {
        return mRightIcon;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * This sets the image only; an icon hidden by the constructor stays GONE until
     * setLeftIconVisible(true) is called.
     */
    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
    }

    public void setLeftIcon(Drawable drawable) {
        mLeftIcon.setImageDrawable(drawable);
    }

    /**
     * GONE rather than INVISIBLE, so the icon gives up its space in the layout.
     */
    public void setLeftIconVisible(boolean visible) {
        mLeftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    /**
     * Passing null stops forwarding, while the internal listener stays installed on the seek bar.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBarChangeListener = listener;
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * Delegates to SmoothSeekBar's own method, whereas setProgress above uses the plain SeekBar
     * call.
     */
    public void setProgressSmooth(int progress) {
        mSeekBar.setProgressSmooth(progress);
    }

    public void setRightIcon(int resId) {
        mRightIcon.setImageResource(resId);
    }

    public void setRightIcon(Drawable drawable) {
        mRightIcon.setImageDrawable(drawable);
    }

    public void setRightIconVisible(boolean visible) {
        mRightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
