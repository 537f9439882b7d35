/*
 * Shows one image attachment in a note's detail list, with an editable caption of at most two
 * lines, a blurred overlay, and edit, delete, caption and drag buttons. reBindView reads the bound
 * ImageInfo, turns its text into a Uri and loads the picture through Universal Image Loader. When
 * the info's dirty flags or a reset ask for it, reBindView also reapplies the current ImageMode to
 * the caption, buttons and blur through setupOtherView. Tapping the image toggles IMAGE_BLUR with
 * staggered button animations, and one click listener sends the buttons to deletion, an external
 * crop or edit activity, or caption editing. The nested ImageLayoutAnimator resizes the whole item
 * for dragging, moving the mode to IMAGE_DRAG and back.
 */
package com.mitara.notes.widget.notespic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.dslv.DragSortItemView;
import com.mitara.notes.rtf.QuickBarManager;
import com.mitara.notes.utils.BitmapBlurUtils;
import com.mitara.notes.utils.DeviceUtils;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.widget.SimpleTextWatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mitara.util.StorageUtils;

import unnamed.AttInfo;
import unnamed.ImageInfo;
import unnamed.ImageInfo.ImageMode;
import unnamed.NotesStorage;

import static unnamed.ImageInfo.ImageMode.DESCRIPTION_EDIT;
import static unnamed.ImageInfo.ImageMode.IMAGE_BLUR;
import static unnamed.ImageInfo.ImageMode.NORMAL;

public class DetailNoteImageLayout extends NotesMixedViewItem {
    private static final String TAG = "DetailNoteImageLayout";
    private static final boolean DEBUG = false;
    /**
     * Shared by every instance and reused by displayBlur for each scaled draw, so no Rect is
     * allocated per call; they are only touched on the thread that calls displayBlur.
     */
    private static Rect sRectSrc = new Rect();
    private static Rect sRectDst = new Rect();
    /**
     * Set from the attachment text in reBindView and used both as the loader request key and as
     * the prefix of the blur cache key; while it is null displayBlur returns early.
     */
    private Uri mImageUri;
    /**
     * Last attachment text bound; reBindView reloads the picture only when the new text differs
     * from it or it is empty.
     */
    private String mCurrentImageSrc = null;

    private DetailNoteImage mImage;
    private ImageView mImageBlur;
    private DetailNoteImageDesEdit mImageDescription;

    private ImageView mEditDescriptionButton;
    private ImageView mDeleteImageButton;
    private ImageView mEditImageButton;
    private ImageView mDragImageButton;

    private View mImageContainer;
    private View mImageOperatorContainer;
    /**
     * Cap on the width of the image and operator containers; onMeasure turns any width beyond it
     * into a right margin. The constructor replaces the MAX_VALUE start with the
     * detail_note_image_max_width dimension.
     */
    private int mMaxContentWidth = Integer.MAX_VALUE;

    /**
     * Receives the delete-button tap; when unset, the tap does nothing.
     */
    private OnDeleteImageListener mOnDeleteImageListener;

    public DetailNoteImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxContentWidth = context.getResources().getDimensionPixelSize(R.dimen.detail_note_image_max_width);
    }

    /**
     * Puts the layout params back to WRAP_CONTENT height and MATCH_PARENT width, so the next
     * measure pass snaps the height again in onMeasure. While the mode is IMAGE_DRAG this is
     * skipped unless forced, because ImageLayoutAnimator writes fixed sizes into the same params
     * during a drag.
     */
    private void adjustHeight(boolean force) {
        ImageInfo img = getAttInfo();
        boolean isDraging = img != null && img.getMode() == ImageMode.IMAGE_DRAG;
        if (isDraging && !force) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    /**
     * Collapses the three edit buttons in a stagger while the blur fades out. Only the delete
     * button's set has a listener, and that set ends last. Its listener hides all three buttons
     * and only then applies nextMode, so getMode still reports IMAGE_BLUR during the collapse.
     */
    private void animateHideImageEditButtonsAndBlur(final ImageMode nextMode) {
        // The blur fade-out runs at the same time as the button collapse, without the drag key.
        displayBlur(false, true, false);
        final int maxLevel = 2;

        for (int i = maxLevel; i >= 0; i--) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new DecelerateInterpolator());
            // Fill before and after hold the shrunken, transparent state between the end of the
            // animation and the INVISIBLE call in the listener, so no full-size frame flashes.
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);
            if (i == 0) {
                animationSet.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEditImageButton.setVisibility(View.INVISIBLE);
                        mDeleteImageButton.setVisibility(View.INVISIBLE);
                        mEditDescriptionButton.setVisibility(View.INVISIBLE);
                        ImageInfo img = getAttInfo();
                        if (img != null) {
                            img.setImageMode(nextMode);
                        }
                    }
                });
            }
            float scaleTo = 0.3f;
            float alphaFrom = 1;
            float alphaTo = 0;

            // The offset grows as i falls. For i=2 (edit) the offset is 0 and the duration 100 ms.
            // For i=1 (caption) it is 30 and 130 ms. For i=0 (delete) it is 60 and 160 ms, ending
            // at 220 ms, which is last. Each alpha runs 30 ms shorter than its scale.
            int tOffset = (-30) * (i - maxLevel);
            int tDuration = 100 + tOffset;

            ScaleAnimation scale = new ScaleAnimation(1, scaleTo, 1, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(tDuration);
            animationSet.addAnimation(scale);

            AlphaAnimation alpha = new AlphaAnimation(alphaFrom, alphaTo);
            animationSet.addAnimation(alpha);
            alpha.setDuration(tDuration - 30);

            // This start offset applies to the whole set, so scale and alpha of one button begin
            // together.
            animationSet.setStartOffset(tOffset);

            ImageView button;
            if (i == 0) {
                button = mDeleteImageButton;
            } else if (i == 1) {
                button = mEditDescriptionButton;
            } else {
                button = mEditImageButton;
            }

            button.startAnimation(animationSet);
        }
    }

    /**
     * Makes the three buttons visible first so their animations can draw, then pops each one in.
     * Each scales from 0.3 to 1.3 over 100 ms while fading in from 50 ms, then scales by 0.7692308
     * over the next 100 ms. Because 1.3 × 0.7692308 ≈ 1.0, each button ends at its natural size.
     */
    private void animateShowImageEditButtonAndBlur() {
        displayBlur(true, true, false);
        mEditDescriptionButton.setVisibility(View.VISIBLE);
        mDeleteImageButton.setVisibility(View.VISIBLE);
        mEditImageButton.setVisibility(View.VISIBLE);
        int maxLevel = 2;
        for (int i = 0; i <= maxLevel; i++) {
            // Passing false keeps each child's own interpolator, so the growth accelerates and the
            // settle decelerates instead of sharing one curve.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);
            if (i == 0) {
                // Only the delete button (i=0) gets the listener. It starts with no offset and
                // ends at 200 ms, so the mode becomes IMAGE_BLUR while the caption button (ending
                // at 230 ms) and the edit button (ending at 260 ms) are still settling.
                animationSet.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageInfo info = getAttInfo();
                        if (info != null) {
                            info.setImageMode(IMAGE_BLUR);
                        }
                    }
                });
            }

            final long firstDurationStartAt = 0;
            final long secondDurationStartAt = 100;

            final long firstDuration = 100;
            final long secondDuration = 100;

            final float firstScaleFrom = 0.3f;
            final float firstScaleTo = 1.3f;
            final float firstAlphaFrom = 0f;
            final float firstAlphaTo = 1f;

            final float secondScaleFrom = 1.0f;
            final float secondScaleTo = 0.7692308f;

            ScaleAnimation scaleFirst = new ScaleAnimation(firstScaleFrom, firstScaleTo, firstScaleFrom, firstScaleTo,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleFirst.setInterpolator(new AccelerateInterpolator());
            scaleFirst.setDuration(firstDuration);
            scaleFirst.setStartOffset(firstDurationStartAt);
            animationSet.addAnimation(scaleFirst);

            AlphaAnimation alphaFirst = new AlphaAnimation(firstAlphaFrom, firstAlphaTo);
            alphaFirst.setInterpolator(new AccelerateInterpolator());
            alphaFirst.setStartOffset(50);
            alphaFirst.setDuration(firstDuration);
            animationSet.addAnimation(alphaFirst);

            ScaleAnimation scaleSecond = new ScaleAnimation(secondScaleFrom, secondScaleTo, secondScaleFrom, secondScaleTo,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleSecond.setInterpolator(new DecelerateInterpolator());
            scaleSecond.setStartOffset(secondDurationStartAt);
            scaleSecond.setDuration(secondDuration);
            animationSet.addAnimation(scaleSecond);

            ImageView button;
            if (i == 0) {
                button = mDeleteImageButton;
            } else if (i == 1) {
                button = mEditDescriptionButton;
            } else {
                button = mEditImageButton;
            }
            // Staggers the buttons by 30 ms: delete at 0, caption at 30 ms, edit at 60 ms.
            animationSet.setStartOffset(i * 30);
            button.startAnimation(animationSet);
        }
    }

    /**
     * Does nothing without bound info or when already in IMAGE_BLUR. The animated path sets the
     * mode only when the pop-in ends, while the plain path changes the mode at once without
     * touching any view here.
     */
    private void enterImageBlurMode(boolean animate) {
        ImageInfo ai = getAttInfo();
        if (ai == null) {
            return;
        }
        boolean isModeBlur = ai.getMode() == IMAGE_BLUR;
        if (!isModeBlur) {
            if (animate) {
                animateShowImageEditButtonAndBlur();
            } else {
                ai.setImageMode(IMAGE_BLUR);
            }
        }
    }

    /**
     * Mirror of enterImageBlurMode. It acts only when the current mode is IMAGE_BLUR, and the
     * animated path defers setting nextMode until the collapse finishes.
     */
    private void exitImageBlurMode(ImageMode nextMode, boolean animate) {
        ImageInfo info = getAttInfo();
        if (info == null) {
            return;
        }
        boolean isModeBlur = info.getMode() == IMAGE_BLUR;
        if (isModeBlur) {
            if (animate) {
                animateHideImageEditButtonsAndBlur(nextMode);
            } else {
                info.setImageMode(nextMode);
            }
        }
    }

    /**
     * Must run after inflation, which is why onFinishInflate calls it: it caches the child views
     * that every other method dereferences. Only the image gets the click listener here; the three
     * edit buttons are wired in setupOtherView and only while blurred.
     */
    private void init() {
        mEditDescriptionButton = (ImageView) findViewById(R.id.edit_des);
        mDeleteImageButton = (ImageView) findViewById(R.id.delete);
        mEditImageButton = (ImageView) findViewById(R.id.edit_image);
        mDragImageButton = (ImageView) findViewById(R.id.drag);
        mImage = (DetailNoteImage) findViewById(R.id.image);
        mImageBlur = (ImageView) findViewById(R.id.image_blur);
        mImageDescription = (DetailNoteImageDesEdit) findViewById(R.id.describe);

        mImageContainer = findViewById(R.id.image_content);
        mImageOperatorContainer = findViewById(R.id.image_operators);

        initImageDescription(mImageDescription);
        mImage.setOnClickListener(mOnClickListener);
    }

    private void initImageDescription(final DetailNoteImageDesEdit description) {
        description.setOnVisibilityChangedListener(new DetailNoteImageDesEdit.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(View changedView, int visibility) {
                // A caption that appears or disappears changes the item's height, so the layout
                // params go back to wrap content and the height snaps again; this is skipped
                // during a drag.
                adjustHeight(false);
            }
        });

        // Holds the caption to two lines. beforeTextChanged records where the edit starts and how
        // many characters it inserts. If the result wraps past two lines, afterTextChanged deletes
        // exactly that inserted range. For example, typing "abc" at index 10 records 10 and 3, and
        // a third line removes indices 10 to 13. The surviving text is then stored as the
        // description.
        description.addTextChangedListener(new SimpleTextWatcher() {
            int mStart = 0;
            int mCount = 0;

            @Override
            public void afterTextChanged(Editable s) {
                if (description.getLineCount() > 2) {
                    s.delete(mStart, mStart + mCount);
                }
                ImageInfo img = getAttInfo();
                if (img != null) {
                    img.setDescription(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The span is taken from 'after', the length of the incoming text, not from count,
                // which is the length being replaced.
                mStart = start;
                mCount = after;
            }
        });
    }

    /**
     * Drives the delete effect. The image container and the drag, edit and caption buttons shrink
     * toward the delete button's centre and fade, while the delete button spins and vanishes.
     * After 300 ms a posted runnable calls the listener and restores every view. The returned set
     * is the delete button's own set.
     */
    private AnimationSet playDeleteAnimation(Animation.AnimationListener l) {
        final ImageView imageViewDes = mEditDescriptionButton;
        final ImageView imageViewDel = mDeleteImageButton;
        final ImageView imageViewEdit = mEditImageButton;
        final ImageView imageViewDrag = mDragImageButton;
        final View imageView = mImageContainer;

        // Raises the delete button so the siblings that shrink toward it draw underneath it.
        imageViewDel.getParent().bringChildToFront(imageViewDel);
        // One shared fade, 50 ms long after a 150 ms delay, is added to every shrink set, so each
        // shrinking view fades out during the last 50 ms of its 200 ms scale.
        final long toAlphaDuration = 200;
        final long fromAlphaDuration = 50;
        final long fromAlphaOffset = 150;
        AlphaAnimation toAlpha = new AlphaAnimation(1, 0);
        toAlpha.setDuration(fromAlphaDuration);
        toAlpha.setStartOffset(fromAlphaOffset);

        final AnimationSet allAnimationSet = new AnimationSet(true);

        // The pivot is given in absolute pixels: the delete button's centre as computed from its
        // getX and getY.
        Animation scalImage = new ScaleAnimation(1, 0.01f, 1, 0.01f, imageViewDel.getX() + imageViewDel.getWidth() / 2, imageViewDel.getY() + imageViewDel.getHeight() / 2);
        scalImage.setDuration(toAlphaDuration);

        allAnimationSet.addAnimation(scalImage);
        allAnimationSet.addAnimation(toAlpha);

        allAnimationSet.setInterpolator(new AccelerateInterpolator(1f));
        allAnimationSet.setFillAfter(true);


        final AnimationSet editImageSet = new AnimationSet(true);

        // The pivot x is the delete button's centre minus this button's left edge, which places it
        // at the delete centre in this button's own coordinates. For example, delete at x=300 and
        // width 40 gives a centre of 320; with edit at x=200 the pivot is 120. The pivot y is half
        // the delete button's height.
        Animation scalEdit = new ScaleAnimation(1, 0.01f, 1, 0.01f, imageViewDel.getX() + imageViewDel.getWidth() / 2 - imageViewEdit.getX(), imageViewDel.getHeight() / 2);
        scalEdit.setDuration(toAlphaDuration);

        editImageSet.addAnimation(scalEdit);
        editImageSet.addAnimation(toAlpha);

        editImageSet.setInterpolator(new AccelerateInterpolator(1f));
        editImageSet.setFillAfter(true);

        final AnimationSet editDesSet = new AnimationSet(true);

        Animation scalDes = new ScaleAnimation(1, 0.01f, 1, 0.01f, imageViewDel.getX() + imageViewDel.getWidth() / 2 - imageViewDes.getX(), imageViewDel.getHeight() / 2);
        scalDes.setDuration(toAlphaDuration);

        editDesSet.addAnimation(scalDes);
        editDesSet.addAnimation(toAlpha);

        editDesSet.setInterpolator(new AccelerateInterpolator(1f));
        editDesSet.setFillAfter(true);

        final AnimationSet dragSet = new AnimationSet(true);

        Animation scalDrag = new ScaleAnimation(1, 0.01f, 1, 0.01f, imageViewDel.getX() + imageViewDel.getWidth() / 2 - imageViewDrag.getX(), imageViewDel.getHeight() / 2);
        scalDrag.setDuration(toAlphaDuration);

        dragSet.addAnimation(scalDrag);
        dragSet.addAnimation(toAlpha);

        dragSet.setInterpolator(new AccelerateInterpolator(1f));
        dragSet.setFillAfter(true);

        final AnimationSet deleteAnimationSet = new AnimationSet(true);
        // Over 300 ms the delete button turns a full circle and shrinks to 0.6 over the first 220
        // ms. It then scales toward 0.01 over the last 80 ms and fades during 200 to 300 ms.
        final long duration = 300;
        final long scaleEndTime = 220;
        final long floatDuration = 100;
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        deleteAnimationSet.addAnimation(rotateAnimation);

        Animation scalBig = new ScaleAnimation(1, 0.6f, 1, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalBig.setDuration(scaleEndTime);

        Animation scalDelete = new ScaleAnimation(1, 0.01f, 1, 0.01f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalDelete.setStartOffset(scaleEndTime);
        scalDelete.setDuration(duration - scaleEndTime);

        deleteAnimationSet.addAnimation(scalDelete);

        Animation FloatEditDelete = new AlphaAnimation(1, 0);
        FloatEditDelete.setDuration(floatDuration);
        FloatEditDelete.setStartOffset(toAlphaDuration);

        deleteAnimationSet.addAnimation(FloatEditDelete);
        deleteAnimationSet.addAnimation(scalBig);

        deleteAnimationSet.setInterpolator(new AccelerateInterpolator(1f));
        deleteAnimationSet.setFillAfter(true);

        imageView.startAnimation(allAnimationSet);
        // Each animating view gets a hardware layer with its drawing cache off; the cleanup
        // runnable reverts both after the animation.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageView.setDrawingCacheEnabled(false);

        imageViewEdit.startAnimation(editImageSet);
        imageViewEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageViewEdit.setDrawingCacheEnabled(false);

        imageViewDes.startAnimation(editDesSet);
        imageViewDes.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageViewDes.setDrawingCacheEnabled(false);

        imageViewDrag.startAnimation(dragSet);
        imageViewDrag.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageViewDrag.setDrawingCacheEnabled(false);

        imageViewDel.startAnimation(deleteAnimationSet);
        imageViewDel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageViewDel.setDrawingCacheEnabled(false);

        // Disables clicks for the 300 ms so a second delete, edit or image tap cannot start while
        // the item is collapsing.
        imageViewEdit.setClickable(false);
        imageViewDes.setClickable(false);
        imageViewDrag.setClickable(false);
        imageViewDel.setClickable(false);
        mImage.setClickable(false);
        // at end:
        {
            // The end is timed with postDelayed rather than an animation listener, so the callback
            // fires after 300 ms in any case. It reports the delete set to the listener before
            // clearing animations, layers and disabled clicks, so the listener still sees the
            // views in their collapsed fill-after state.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    l.onAnimationEnd(deleteAnimationSet);

                    imageView.setAnimation(null);
                    imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageView.setDrawingCacheEnabled(true);

                    imageViewEdit.setAnimation(null);
                    imageViewEdit.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageViewEdit.setDrawingCacheEnabled(true);

                    imageViewDes.setAnimation(null);
                    imageViewDes.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageViewDes.setDrawingCacheEnabled(true);

                    imageViewDrag.setAnimation(null);
                    imageViewDrag.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageViewDrag.setDrawingCacheEnabled(true);

                    imageViewDel.setAnimation(null);
                    imageViewDel.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageViewDel.setDrawingCacheEnabled(true);

                    imageViewEdit.setClickable(true);
                    imageViewDes.setClickable(true);
                    imageViewDrag.setClickable(true);
                    imageViewDel.setClickable(true);
                    mImage.setClickable(true);
                }
            }, duration);
        }
        return deleteAnimationSet;
    }

    /**
     * One handler for the image and the three edit buttons, told apart by view id. Nothing happens
     * when no ImageInfo is bound.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            ImageInfo ai = getAttInfo();
            if (ai == null) {
                return;
            }
            if (id == R.id.delete) {
                if (mOnDeleteImageListener != null) {
                    mOnDeleteImageListener.onDelete(DetailNoteImageLayout.this);
                }
            } else if (id == R.id.edit_image) {
                // Collapses the buttons back to NORMAL before leaving for an external activity.
                exitImageBlurMode(NORMAL, true);
                String text = ai.getText().toString();
                // Stores the info and the file extension in static fields on TempFileProvider;
                // cropImg and editImg read lastPath to pick PNG or JPEG output.
                TempFileProvider.shareHelper = ai;
                TempFileProvider.lastPath = NotesHelper.getFileExtension(text);
                Uri srcUri = NotesHelper.getImageUri(text, false);
                // The device check decides between the explicit EDIT intent (editImg) and the
                // implicit crop intent (cropImg).
                if (DeviceUtils2.isSmartisanOrNotes() && DeviceUtils2.isVendorOs14()) {
                    editImg(srcUri);
                } else {
                    cropImg(srcUri);
                }
            } else if (id == R.id.edit_des) {
                // Leaves blur mode in DESCRIPTION_EDIT; when reBindView next runs with dirty3 set
                // or reset, it turns this mode into startEdit on the caption and registers with
                // the quick bar.
                exitImageBlurMode(DESCRIPTION_EDIT, true);
            } else if (id == R.id.image) {
                performClickImage();
            }
        }
    };

    /**
     * The parameter mImage shadows the field of the same name; both refer to the view passed in
     * from reBindView.
     */
    private void setupNoteImageView(final DetailNoteImage mImage, final ImageInfo ai) {

        // Reports a height of 0 to the loader, so the view gives the loader no height bound when
        // it sizes the decode.
        ImageViewAware imageAware = new ImageViewAware(mImage, false) {

            @Override
            public int getHeight() {
                return 0;
            }
        };

        final int w = ai.getWidth();
        final int h = ai.getHeight();
        // Passes the stored attachment size to the image view before the load starts.
        mImage.setImageSize(w, h);
        DisplayImageOptions displayOption = null;
        // Only blurred items get custom options: ARGB_8888, memory cache only, EXIF honoured,
        // exact scaling, and ScaleBitmapDisplayer. Otherwise null options leave the loader on its
        // defaults.
        if (ai.isBlurred()) {
            Drawable dr = null;
            displayOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(dr)
                    .showImageForEmptyUri(dr)
                    .showImageOnFail(dr)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new ScaleBitmapDisplayer(this))
                    .build();
        }
        ImageLoader.getInstance().displayImage(mImageUri.toString(), imageAware, displayOption,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Hidden until the load resolves; both the complete and fail callbacks
                        // make it visible again.
                        mImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Any failure while describing the reason, such as a missing cause, leaves
                        // "unknown".
                        String reason = "unknown";
                        try {
                            reason = "type=" + failReason.getType()
                                    + ", cause=" + failReason.getCause().toString();
                        } catch (Exception e) {
                        }
                        DebugLog.logDebug("load image fail: " + imageUri + ", cause: " + reason);
                        // On failure the view shows white and the edit-image button is dimmed and
                        // disabled. As on success, the blurred flag is cleared so the next load
                        // uses default options.
                        view.setBackgroundResource(android.R.color.white);
                        view.setVisibility(View.VISIBLE);
                        updateImageEditButton(false);
                        if (ai.isBlurred()) {
                            ai.setBlurred(false);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Drops late results: if the item was rebound to another Uri after this
                        // request, the bitmap is cleared and nothing else changes.
                        if (!imageUri.equals(mImageUri.toString())) {
                            mImage.setImageBitmap(null);
                            return;
                        }
                        view.setVisibility(View.VISIBLE);
                        updateImageEditButton(true);
                        if (ai.isBlurred()) {
                            ai.setBlurred(false);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Clears any running or fill-after animations first, so a leftover hidden or faded state
     * cannot override the visibility set here. The three buttons are visible and clickable only in
     * IMAGE_BLUR; in every other mode they are invisible with no click listener.
     */
    private void setupOtherView(ImageInfo ai) {
        mEditImageButton.clearAnimation();
        mDeleteImageButton.clearAnimation();
        mEditDescriptionButton.clearAnimation();
        mImageBlur.clearAnimation();
        boolean blured = ai.getMode() == IMAGE_BLUR;
        boolean draging = ai.getMode() == ImageMode.IMAGE_DRAG;
        if (blured) {
            mEditImageButton.setVisibility(View.VISIBLE);
            mDeleteImageButton.setVisibility(View.VISIBLE);
            mEditDescriptionButton.setVisibility(View.VISIBLE);
            mEditDescriptionButton.setOnClickListener(mOnClickListener);
            mDeleteImageButton.setOnClickListener(mOnClickListener);
            mEditImageButton.setOnClickListener(mOnClickListener);
        } else {
            mEditDescriptionButton.setVisibility(View.INVISIBLE);
            mDeleteImageButton.setVisibility(View.INVISIBLE);
            mEditImageButton.setVisibility(View.INVISIBLE);

            mEditDescriptionButton.setOnClickListener(null);
            mEditImageButton.setOnClickListener(null);
            mDeleteImageButton.setOnClickListener(null);
        }

        // The blur shows without animation in both blur and drag modes. The drag flag selects a
        // separate cache entry, because the drag blur uses a different blur height.
        displayBlur(blured || draging, false, draging);
    }

    /**
     * Shares the attachment file through StorageUtils. It acts only when the text is non-empty and
     * at least one gate allows it: the config flag together with device support, the all-share
     * strategy, or StorageUtils support. The non-short-circuit & means DeviceUtils.isSupported is
     * called even when the config flag is false.
     */
    private void startDragShare(boolean useAllShareStrategy) {
        ImageInfo img = getAttInfo();
        if (img == null) {
            return;
        }
        File attFile = null;
        String text = img.getText().toString();
        boolean enable = getContext().getResources().getBoolean(
                R.bool.config_enableDragShare)
                & DeviceUtils
                .isSupported(getContext());
        if (!TextUtils.isEmpty(text) && (enable || useAllShareStrategy || StorageUtils.isSupported(NotesApplication.getAppContext()))) {
            // A plain file path is taken as relative to NotesStorage.ATTACH_FOLDER; any other text
            // is parsed as a Uri, mapped to a file path and URL-decoded.
            if (NotesHelper.isFilePath(text)) {
                attFile = new File(NotesStorage.ATTACH_FOLDER, text);
            } else {
                String filePathFromUri = NotesHelper.getFilePathFromUri(Uri
                        .parse(text));
                attFile = new File(Uri.decode(filePathFromUri));
            }

            try {
                // The share uses the file returned by createDragShareFile rather than the
                // attachment itself. An IOException from any step here is printed and the share is
                // skipped.
                attFile = TempFileProvider.createDragShareFile(attFile);
                String mimeType = NotesHelper.getImageMimeType(attFile.getAbsolutePath());
                Bundle metaData = new Bundle();
                metaData.putString("android.content.extra.PACKAGE_NAME", getContext().getPackageName());
                StorageUtils.shareFile(mImage, NotesApplication.getAppContext(), null, attFile, mimeType, metaData, useAllShareStrategy);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void toggleImageBlurMode(boolean animate) {
        ImageInfo info = getAttInfo();
        if (info == null) {
            return;
        }
        boolean isModeBlur = info.getMode() == IMAGE_BLUR;
        if (isModeBlur) {
            exitImageBlurMode(NORMAL, animate);
        } else {
            enterImageBlurMode(animate);
        }
    }

    /**
     * A failed load leaves the edit-image button at 0.3 alpha and disabled, so it cannot open a
     * crop or edit activity.
     */
    private void updateImageEditButton(final boolean imageLoadOk) {
        mEditImageButton.setAlpha(imageLoadOk ? 1f : 0.3f);
        mEditImageButton.setEnabled(imageLoadOk);
    }

    /**
     * Only DESCRIPTION_EDIT keeps this item registered with the quick bar; every other mode
     * removes it.
     */
    private void updateInputViewToRtfQuickBar(ImageMode mode) {
        if (mode == DESCRIPTION_EDIT) {
            QuickBarManager.getInstance().setItem(this);
        } else {
            QuickBarManager.getInstance().clearItem(this);
        }
    }

    @Override
    public ImageInfo getAttInfo() {
        return (ImageInfo) super.getAttInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // When the item sits in a DragSortItemView, that wrapper is right-aligned.
        if (parent instanceof DragSortItemView) {
            ((DragSortItemView) parent).setGravity(Gravity.RIGHT);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Compares raw screen coordinates with the drag button's on-screen bounds, edges excluded. A
     * touch inside requests edit mode and is intercepted, so no child receives it. Outside the
     * button, or while the button is not visible, normal dispatch continues.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragImageButton != null && mDragImageButton.getVisibility() == View.VISIBLE) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            int[] location = new int[2];
            mDragImageButton.getLocationOnScreen(location);
            if (x > location[0]
                    && y > location[1]
                    && x < location[0] + mDragImageButton.getWidth()
                    && y < location[1] + mDragImageButton.getHeight()) {
                requestEditMode();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width cap example: a 1200 px width spec with a 1000 px cap gives a 200 px right margin
        // on both containers. The cap is not applied during a drag, which leaves the animated size
        // alone.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        ImageInfo img = getAttInfo();
        boolean isDraging = img.getMode() == ImageMode.IMAGE_DRAG;
        if (!isDraging) {
            // keep the content within the maximum content width
            int padding = 0;
            if (maxWidth > mMaxContentWidth) {
                padding = maxWidth - mMaxContentWidth;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageContainer.getLayoutParams();
            layoutParams.rightMargin = padding;
            layoutParams = (RelativeLayout.LayoutParams) mImageOperatorContainer.getLayoutParams();
            layoutParams.rightMargin = padding;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Unless the height is already exact, it is snapped to whole text lines. Padding is zeroed
        // first so earlier padding does not inflate the first pass. For example, a measure of 250
        // with 60 px lines leaves 10, so the height becomes 300. Top padding is (300-250)/2=25 to
        // centre the content, and a second pass measures at exactly 300.
        if (heightMode != MeasureSpec.EXACTLY) {
            setPadding(0, 0, 0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = getMeasuredHeight();
            int scaledLineHeight = NotesHelper.getScaledLineHeight(getContext());
            int lineBonusPx = height % scaledLineHeight;
            if (lineBonusPx != 0) {
                height += scaledLineHeight - lineBonusPx;
            }

            // Writing the snapped height into the layout params makes it fixed, which is why
            // adjustHeight resets them to WRAP_CONTENT when the content changes.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Still the first pass's result, because changing the layout params does not change
            // the measured height.
            int originalHeight = getMeasuredHeight();
            int paddingTop = (height - originalHeight) / 2;
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), 0);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters, since it can change how the image and caption wrap. Posting
        // defers the layout-param reset until after the current layout pass.
        if (oldw != w) {
            post(new Runnable() {
                @Override
                public void run() {
                    adjustHeight(false);
                }
            });
        }
    }

    /**
     * Ignored while the caption is being edited. Otherwise it asks for edit mode, toggles the blur
     * with animation and posts a keyboard hide for the caption.
     */
    public void performClickImage() {
        if (!mImageDescription.inEdit()) {
            requestEditMode();
            toggleImageBlurMode(true);
            NotesHelper.postHideKeyboard(mImageDescription);
        }
    }

    @Override
    protected void reBindView(AttInfo memo, boolean reset) {
        // Only ImageInfo is bound here; any other attachment type leaves the view unchanged.
        if (!(memo instanceof ImageInfo)) {
            return;
        }

        ImageInfo ai = (ImageInfo) memo;
        String text = ai.getText().toString();
        // The image reloads only for new attachment text, so repeated binds of the same item do
        // not restart the loader.
        if (TextUtils.isEmpty(mCurrentImageSrc) || !mCurrentImageSrc.equals(text)) {
            mCurrentImageSrc = text;
            if (NotesHelper.isFilePath(text)) {
                mImageUri = NotesStorage.getAttachUri(getContext(), text);
            } else {
                mImageUri = Uri.parse(text);
            }
            setupNoteImageView(mImage, ai);
        }
        String currentDescription = mImageDescription.getText().toString();
        String description = ai.getDescription();
        // Text is pushed only when it differs, which avoids resetting the caption's cursor on
        // every bind. The caption's watcher then stores the text back as the description.
        if (TextUtils.isEmpty(currentDescription) || !currentDescription.equals(description)) {
            mImageDescription.setText(description);
        }
        mImageDescription.show();

        // The first dirty flag resets highlight text (used only in preview mode) and, outside edit
        // mode, forces NORMAL.
        if (reset || ai.isDirty()) {
            ai.clearDirty();
            mImageDescription.setHighlightText(inPreviewMode() ? mHighlightText : null);
            if (!inEditMode()) {
                ai.setImageMode(NORMAL);
            }
        }

        // A blurred item loses its container background and hides its drag button.
        if (ai.isBlurred()) {
            mImageContainer.setBackground(null);
            mDragImageButton.setVisibility(View.INVISIBLE);
            DebugLog.logDebug("Image drag button set invisible");
        }

        // The dirty3 flag, or a reset, reapplies the mode-driven state: quick bar registration,
        // caption editing, buttons and blur. Start or stop editing is posted so it runs after this
        // bind and the layout it triggers.
        if (reset || ai.isDirty3()) {
            updateInputViewToRtfQuickBar(ai.getMode());
            ai.clearDirty3();
            boolean descEdit = ai.getMode() == DESCRIPTION_EDIT;
            post(new Runnable() {
                @Override
                public void run() {
                    if (descEdit) {
                        mImageDescription.startEdit();
                    } else {
                        mImageDescription.stopEdit();
                    }
                }
            });
            setupOtherView(ai);
        }
        // A reset forces the height to snap again even in drag mode.
        if (reset) {
            adjustHeight(true);
        }
    }

    @Override
    public void reset() {
        // Only hides the caption; the picture, blur and buttons stay as they are until the next
        // rebind.
        mImageDescription.hide();
    }

    /**
     * Items taller than 4000 px skip the animation and call the listener at once with a null
     * animation, so the listener must accept null.
     */
    public void animateDeleteImage(final Animation.AnimationListener animationListenerParam) {
        boolean hasInRecyle = getHeight() <= 4000;
        if (hasInRecyle) {
            playDeleteAnimation(animationListenerParam);
        } else {
            animationListenerParam.onAnimationEnd(null);
        }
    }

    /**
     * Sends an implicit crop intent with read permission on the source. Output goes to
     * TempFileProvider.SCRAP_SPACE_URI, as PNG when lastPath is "png" in any case and JPEG
     * otherwise. The context must be an Activity, or the cast throws ClassCastException; the
     * result arrives with request code 17.
     */
    public void cropImg(Uri srcUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("outputFormat", "png".equalsIgnoreCase(TempFileProvider.lastPath) ? "PNG" : "JPEG");
        intent.putExtra("output", TempFileProvider.SCRAP_SPACE_URI);
        ((Activity) getContext()).startActivityForResult(intent, 17);
    }

    public void displayBlur(boolean isVisible, boolean anim, boolean draging) {
        // A staticH of 0 is passed on to the drag-mode blur height when draging is true.
        displayBlur(isVisible, anim, draging, 0);
    }

    /**
     * Nothing happens when the blur view's visibility already matches the request, or while no Uri
     * or info is bound. Showing looks up a cached blur under "<uri>_blur_<drag flag>". On a miss,
     * it draws the picture into a view-sized RGB_565 bitmap and blurs it on an AsyncTask. The blur
     * view's tag holds the running task as a token.
     */
    public void displayBlur(final boolean isVisible, final boolean anim, boolean draging,
                            final int staticH) {
        final long duration = 250;
        if ((mImageBlur.getVisibility() == View.VISIBLE) == isVisible) {
            return;
        }
        ImageInfo ai = getAttInfo();
        if (mImageUri == null || ai == null) {
            return;
        }
        if (isVisible) {
            mImageBlur.setVisibility(View.VISIBLE);
            mImageBlur.setAlpha(1f);
            mImageBlur.setImageBitmap(null);

            final ImageLoader imageLoader = ImageLoader.getInstance();

            MemoryCache memoryCache = imageLoader.getMemoryCache();
            final boolean isDrag = draging;
            final String key = mImageUri.toString() + "_blur_" + isDrag;
            Bitmap blured = memoryCache.get(key);
            if (blured != null) {
                mImageBlur.setImageBitmap(blured);
                if (anim) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    // Drag fade-in runs linearly for 150 ms after 20 ms; the normal fade-in runs
                    // 250 ms with an accelerate-decelerate curve.
                    if (isDrag) {
                        alphaAnimation.setInterpolator(new LinearInterpolator());
                        alphaAnimation.setDuration(duration - 100);
                        alphaAnimation.setStartOffset(20);
                    } else {
                        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        alphaAnimation.setDuration(duration);
                    }
                    alphaAnimation.setFillBefore(true);
                    alphaAnimation.setFillAfter(true);
                    mImageBlur.startAnimation(alphaAnimation);
                }
            } else {
                int width = mImage.getWidth();
                int height = mImage.getHeight();
                // Falls back to the stored attachment size when the view has not been laid out;
                // with no positive size at all, no blur is built.
                width = width > 0 ? width : ai.getWidth();
                height = height > 0 ? height : ai.getHeight();
                if (width <= 0 || height <= 0) {
                    return;
                }
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                // Resumes the loader in case it is paused, because loadImageSync blocks the
                // calling thread until the decode finishes.
                imageLoader.resume();
                Bitmap temop = imageLoader.loadImageSync(mImageUri.toString());
                if (temop == null) {
                    return;
                }
                sRectSrc.set(0, 0, temop.getWidth(), temop.getHeight());
                sRectDst.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(temop, sRectSrc, sRectDst, new Paint());
                canvas.restore();

                AsyncTask<Bitmap, Void, Bitmap> blurTask = new AsyncTask<Bitmap, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... params) {
                        // Drag blurs use the staticH height passed in (the shrink target from
                        // ImageLayoutAnimator); other blurs use the full bitmap height. The
                        // unblurred copy is recycled once blurred.
                        Bitmap blurBitmap = isDrag ? BitmapBlurUtils.blurBitmap(params[0], staticH) : BitmapBlurUtils.blurBitmap(params[0], params[0].getHeight());
                        params[0].recycle();
                        params[0] = null;
                        return blurBitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        // The result is shown only if this task is still the tag and the view is
                        // still visible; otherwise the blur view is hidden. Either way the bitmap
                        // is cached and the tag is cleared.
                        if (mImageBlur.getTag() == this && mImageBlur.getVisibility() == View.VISIBLE) {
                            mImageBlur.setImageBitmap(bitmap);
                            if (anim) {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                if (isDrag) {
                                    alphaAnimation.setInterpolator(new LinearInterpolator());
                                    alphaAnimation.setDuration(duration - 100);
                                    alphaAnimation.setStartOffset(20);
                                } else {
                                    alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                    alphaAnimation.setDuration(duration);
                                }
                                alphaAnimation.setFillBefore(true);
                                alphaAnimation.setFillAfter(true);
                                mImageBlur.startAnimation(alphaAnimation);
                            }
                        } else {
                            mImageBlur.setVisibility(View.GONE);
                            mImageBlur.clearAnimation();
                        }
                        memoryCache.put(key, bitmap);
                        mImageBlur.setTag(null);
                    }
                };
                mImageBlur.setTag(blurTask);
                blurTask.execute(bitmap);
            }
        } else {
            // Hiding fades out over 250 ms, or 200 ms when dragging, then sets GONE; without
            // animation it is GONE at once.
            if (anim) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(draging ? duration - 50 : duration);
                alphaAnimation.setFillBefore(true);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mImageBlur.setVisibility(View.GONE);
                        mImageBlur.clearAnimation();
                    }
                });
                mImageBlur.startAnimation(alphaAnimation);
            } else {
                mImageBlur.setVisibility(View.GONE);
                mImageBlur.clearAnimation();
            }
        }
    }

    /**
     * Same extras and output target as cropImg, but sent as an explicit EDIT intent to a fixed
     * package and started through NotesHelper with request code 17.
     */
    public void editImg(Uri srcUri) {
        Intent intent = new Intent("android.intent.action.EDIT");
        intent.setPackage("com.android.gallery3d");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("outputFormat", "png".equalsIgnoreCase(TempFileProvider.lastPath) ? "PNG" : "JPEG");
        intent.putExtra("output", TempFileProvider.SCRAP_SPACE_URI);
        NotesHelper.startActivityForResultWithAnim(getContext(), intent, 17);

    }

    public void setOnDeleteImageListener(OnDeleteImageListener l) {
        mOnDeleteImageListener = l;
    }

    /**
     * Holds one start and end size pair for the item. setValue must fill it before
     * playShrinkAnimation. playStretchAnimation plays the pair in reverse and then zeroes it, and
     * an all-zero pair makes any play call a no-op.
     */
    public static class ImageLayoutAnimator {
        private ValueAnimator mAnimator = null;
        private int mAnimationStartHeight;
        private int mAnimationEndHeight;
        private int mAnimationStartWidth;
        private int mAnimationEndWidth;

        /**
         * False only when all four values are zero, the state left by reset().
         */
        private boolean checkValue() {
            return !(mAnimationStartHeight == 0 && mAnimationEndHeight == 0 && mAnimationStartWidth == 0 && mAnimationEndWidth == 0);
        }

        /**
         * With animationStop true, cancel leaves the size where it is and fires onAnimationCancel
         * before onAnimationEnd. Otherwise end jumps to the final size and fires only
         * onAnimationEnd.
         */
        public void end(boolean animationStop) {
            if (mAnimator != null) {
                if (animationStop) {
                    mAnimator.cancel();
                } else {
                    mAnimator.end();
                }
            }
        }

        public boolean isRunning() {
            return mAnimator != null && mAnimator.isRunning();
        }

        /**
         * Animates the height from start to end over 200 ms. The fraction (startH - val) / (startH
         * - endH) runs from 0 to 1 and also drives the width. For example, height 600 to 200 with
         * width 1000 to 500 gives, at height 400, a fraction of 0.5 and a width of 750.
         */
        public void playScaleAnimation(final DetailNoteImageLayout view, final List<Animator.AnimatorListener> listener) {
            if (view == null) {
                return;
            }
            if (!checkValue()) {
                return;
            }
            DebugLog.logDebug(String.format(TAG + "start scale animation: [startW:%s,endW:%s,startH:%s,endH:%s]"
                    , mAnimationStartWidth, mAnimationEndWidth, mAnimationStartHeight, mAnimationEndHeight));
            final ImageView blur = (ImageView) view.findViewById(R.id.image_blur);

            mAnimator = ValueAnimator.ofFloat(mAnimationStartHeight, mAnimationEndHeight);
            mAnimator.setDuration(200);
            mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    float alpha = (mAnimationStartHeight - val) * 1f / (mAnimationStartHeight - mAnimationEndHeight);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = (int) (val);
                    params.width = (int) (mAnimationStartWidth - (mAnimationStartWidth - mAnimationEndWidth) * alpha);
                    view.setLayoutParams(params);
                    // When the height shrinks (start greater than end) the blur fades in with the
                    // fraction; when it grows it fades out, as 1 - fraction.
                    boolean toBig = mAnimationStartHeight > mAnimationEndHeight;
                    blur.setAlpha(toBig ? alpha : 1f - alpha);

                }
            });
            // Listeners are added before start so each receives onAnimationStart.
            for (Animator.AnimatorListener l : listener) {
                mAnimator.addListener(l);
            }

            mAnimator.start();
        }

        /**
         * On start, the mode becomes IMAGE_DRAG, the drag blur appears at once with the target
         * height as its blur height, and the caption hides. A cancel removes the blur and returns
         * to NORMAL. The caller's listener is added before the adapter.
         */
        public void playShrinkAnimation(final DetailNoteImageLayout view, Animator.AnimatorListener l) {
            final ImageInfo info = view.getAttInfo();
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    info.setImageMode(ImageMode.IMAGE_DRAG);
                    view.displayBlur(true, false, true, mAnimationEndHeight);
                    view.mImageDescription.hide();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.displayBlur(false, false, true);
                    info.setImageMode(ImageMode.NORMAL);
                }

            };
            List<Animator.AnimatorListener> listener = new ArrayList<Animator.AnimatorListener>();
            listener.add(l);
            listener.add(listenerAdapter);
            playScaleAnimation(view, listener);
        }

        public void playStretchAnimation(final DetailNoteImageLayout view, Animator.AnimatorListener l) {
            final ImageInfo info = view.getAttInfo();
            // Swaps the stored pair so the animation runs from the shrunken size back to the
            // original one. Because of setValue's parameter order, passing the ends first reverses
            // both width and height.
            setValue(mAnimationEndWidth, mAnimationStartWidth, mAnimationEndHeight,
                    mAnimationStartHeight);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {

                // Also fires after a cancel. It zeroes the stored pair so a later play does
                // nothing until setValue is called again, hides the drag blur and returns the mode
                // to NORMAL.
                @Override
                public void onAnimationEnd(Animator animation) {
                    reset();
                    view.displayBlur(false, false, true);
                    info.setImageMode(ImageMode.NORMAL);
                }
            };
            List<Animator.AnimatorListener> listener = new ArrayList<Animator.AnimatorListener>();
            listener.add(l);
            listener.add(listenerAdapter);
            playScaleAnimation(view, listener);
        }

        public void reset() {
            setValue(0, 0, 0, 0);
        }

        /**
         * The parameters come widths first, then heights, while the fields are assigned heights
         * first; callers must pass them in the parameter order.
         */
        public void setValue(int startWidth, int endWidth, int startHeight, int endHeight) {
            this.mAnimationStartHeight = startHeight;
            this.mAnimationEndHeight = endHeight;
            this.mAnimationStartWidth = startWidth;
            this.mAnimationEndWidth = endWidth;
        }
    }
    /**
     * Called with this layout when the delete button is tapped, which is possible only while its
     * click listener is set in blur mode.
     */
    public interface OnDeleteImageListener {
        public void onDelete(DetailNoteImageLayout view);
    }
}
