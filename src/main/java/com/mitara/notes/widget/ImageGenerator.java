/*
 * Splits note text at image tags into text views and image views inside a given root ViewGroup,
 * and separately renders any laid-out view into a shareable or saved image file. initRootView sets
 * mLoadingImageCount to the number of tags, then adds children either itself or through an
 * ISubViewAdder; image loads through ImageLoader lower that count as they end. A global-layout
 * listener on the root and the load-complete callback both run checkLoadState. It reports
 * onLoadComplete once after initRootView has finished, no load is pending and the root has a
 * nonzero size. Context, handler and sub-view adder must be set before initRootView, since it
 * reads them.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.preview.Preview;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.share.webpage.WebpageJsonParser;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesConstants.ImageFormat;
import com.mitara.notes.utils.NotesConstants.ShareType;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FileUriUtils;
import unnamed.PicDragItem;
import unnamed.NotesStorage;

public class ImageGenerator {
    public static final int PREVIEW_DENSITY = 480;
    private Context mContext;
    private ViewGroup mRootView;
    private String mOriginalText;
    /**
     * Images whose load has not yet ended. initRootView sets it to the tag count, and it is
     * lowered once per image, either in a loader callback or on the cache-only path.
     */
    private int mLoadingImageCount = 0;
    /**
     * Counts only images handled on the limited-loading path, where it supplies the index encoded
     * in the view tag.
     */
    private int mLoadedImageCount = 0;
    private IImageLoaderCallBack mLoaderCallBack;
    private Handler mHandler;
    /**
     * True only from the end of initRootView until checkLoadState fires onLoadComplete, which
     * clears it so later layout passes do not report again.
     */
    private boolean mIsRootViewInitOver;
    private ISubViewAdder mSubViewAdder;
    private boolean mIsMarkdown;
    private boolean mIsRichText = false;
    /**
     * Style JSON that initRootView parses into PicDragItem segments; it is read only when
     * mIsRichText is true.
     */
    private String mRFTStyle;

    /**
     * onLoadComplete comes only from checkLoadState. onLoadFail is sent for each cancelled or
     * failed image load, and those paths do not call checkLoadState themselves.
     */
    public interface IImageLoaderCallBack {
        void onLoadComplete();
        void onLoadFail();
    }

    /**
     * When set, addViewToRootView here replaces the private text-view builder, and
     * isLimitImageLoading/cacheImage decide whether images are loaded or only cached.
     */
    public interface ISubViewAdder {
        boolean isLimitImageLoading();

        void cacheImage(Uri uri);

        void addViewToRootView(LayoutInflater inflater, String text, int mask, List<PicDragItem> segments);

        void addImageViewToRootView(LayoutInflater inflater, String path, String describe,
                int height);
    }

    /**
     * The layout listener is registered at once, so rootView must be the view that will be laid
     * out with the generated children.
     */
    public ImageGenerator(ViewGroup rootView,
            String originalText, boolean isMarkdown) {
        mRootView = rootView;
        mOriginalText = originalText;
        mIsMarkdown = isMarkdown;
        initRootViewListener();
    }

    /**
     * rFTStyle is only used when isRichText is true, to pair each text piece with its style
     * segments.
     */
    public ImageGenerator(ViewGroup rootView,
            String originalText, boolean isMarkdown, boolean isRichText, String rFTStyle) {
        mRootView = rootView;
        mOriginalText = originalText;
        mIsMarkdown = isMarkdown;
        mIsRichText = isRichText;
        mRFTStyle = rFTStyle;
        initRootViewListener();
    }

    /**
     * Passes null paras, which means ARGB_8888 and a starting quality of 100.
     */
    public static File createSharedFile(ShareType shareType, View view, boolean isJPGOnly) {
        return createSharedFile(shareType, view, isJPGOnly, null);
    }

    /**
     * Draws the view into a bitmap and writes it to a file, returning null when the view has zero
     * width or height or the bitmap cannot be allocated. paras counts only when it has exactly two
     * entries: [0] chooses ARGB_8888 over RGB_565, and [1] lowers the starting quality from 100 to
     * 60.
     */
    public static File createSharedFile(ShareType shareType, View view, boolean isJPGOnly,
            boolean[] paras) {

        // The name stamp has one-second resolution, so two calls in the same second produce the
        // same file name and the later write overwrites the earlier one.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            DebugLog.logMessage("Width or height is zero in creating share file");
            return null;
        }

        boolean isRGB_8888 = true;
        boolean needLowPixelWeibo = false;
        if (paras != null && paras.length == 2) {
            isRGB_8888 = paras[0];
            needLowPixelWeibo = paras[1];
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    isRGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            // The bitmap takes the density of the view's display, so the decoded image keeps the
            // on-screen scale.
            bitmap.setDensity(view.getContext().getResources().getDisplayMetrics().densityDpi);
        } catch (OutOfMemoryError e) {
            DebugLog.logMessage("Size of view is too big to create image, ex:" + e.toString());
        }
        if (bitmap == null) {
            DebugLog.logMessage("Fail to create image, view:" + width + " * " + height);
            return null;
        }

        Canvas cv = new Canvas(bitmap);
        cv.save();
        try {
            // A drawing error is only printed, and whatever was drawn before it is still written
            // out.
            view.draw(cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cv.restore();

        File outFile = null;

        // This check sets the size limit used below (5M when true, 2M otherwise) and decides
        // whether PNG is allowed at all.
        boolean supportIntergratedJPEG = WeiboManager.WBAppChecker.isWBAppInstalled();

        ImageFormat fmt = ImageFormat.JPEG;

        // check if should use jpg file for short pic
        if (!isJPGOnly) {
            // PNG is chosen only for bitmaps no taller than the configured maximum and only when
            // the check above is true. For example, with a maximum of 2000, a 1500-pixel-high
            // bitmap becomes PNG and a 2500-pixel one becomes JPEG.
            int bmpHeight = bitmap.getHeight();
            int maxHeight = NotesApplication.getAppContext()
                    .getResources()
                    .getInteger(R.integer.config_longweibo_bitmap_png_maxheight);
            if (bmpHeight > maxHeight) {
                fmt = ImageFormat.JPEG;
            } else {
                fmt = ImageFormat.PNG;
            }

            if (!supportIntergratedJPEG) {
                fmt = ImageFormat.JPEG;
            }

        }

        // Plain shares go to a temp file with a "Share_Cache_" prefix. Every other type goes to
        // the external cache with a "Notes_" prefix.
        if (shareType != ShareType.SHARE) {
            outFile = new File(
                   DeviceUtils2.getExternalCache(view.getContext().getApplicationContext()),
                "Notes_" + sdfDate.format(new Date()) + fmt.value);
        } else {
            outFile = TempFileProvider.getTempFile(
                    "Share_Cache_" + sdfDate.format(new Date()) + fmt.value);
        }

        int quality = 100;
        if (needLowPixelWeibo) {
            quality = 60;
        }
        Bitmap.CompressFormat decodeFormat = Bitmap.CompressFormat.JPEG;
        if (fmt == ImageFormat.PNG) {
            decodeFormat = Bitmap.CompressFormat.PNG;
        }
        // Quality is lowered by 2 before each write, so the first pass writes at 98 (or 58), and
        // the loop repeats until the file is under the limit. Only one side of the ternary runs,
        // so there is one write per pass. If a PNG is too big, it is swapped for a JPEG path and
        // quality is reset to 100, so the next pass writes a JPEG at 98.
        if (shareType != ShareType.SAVELOCAL) {
            // check file size
            while (supportIntergratedJPEG ? NotesHelper.isLargerThan5M(
                    compressBitmapToImage(bitmap, outFile, decodeFormat, quality -= 2)) : NotesHelper
                    .isLargerThan2M(
                            compressBitmapToImage(bitmap, outFile, decodeFormat, quality -= 2))) {
                // file is too large to share, decrease quality

                if (decodeFormat == Bitmap.CompressFormat.PNG) {
                    // change to jpg
                    String path = outFile.getAbsolutePath();
                    // Keeps everything before the last dot and appends the JPEG extension, so
                    // "Share_Cache_x.png" becomes "Share_Cache_x" plus the JPEG suffix.
                    int lastIdx = path.lastIndexOf(".");
                    File tmp = new File(path.subSequence(0, lastIdx).toString() + ImageFormat.JPEG.value);
                    // The PNG that was too large is removed before the path is switched, so only
                    // the final file is left behind.
                    outFile.delete();
                    outFile = tmp;
                    decodeFormat = Bitmap.CompressFormat.JPEG;
                    quality = 100;
                }

                DebugLog.logDebug("FileToShare: " + outFile.getAbsolutePath() + "  Quality:"
                        + quality);
            }
        } else {
            // Local saves are written once at the starting quality, with no size limit.
            compressBitmapToImage(bitmap, outFile, decodeFormat, quality);
        }

        if (bitmap != null) {
            // The bitmap is no longer needed once the final file is written.
            bitmap.recycle();
        }
        DebugLog.logDebug("FileToShare: " + outFile.getAbsolutePath() + "  Quality:" + quality);

        // Detaching the canvas drops its reference to the recycled bitmap.
        cv.setBitmap(null);

        return outFile;
    }

    /**
     * Overwrites outFile with the compressed bitmap and returns the same File, so the result can
     * go straight into the size checks. Errors are only logged, and a null outFile is returned
     * without writing.
     */
    private static File compressBitmapToImage(final Bitmap bitmap, File outFile,
            Bitmap.CompressFormat format,
            int quality) {
        if (outFile != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                bitmap.compress(format, quality, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.logDebug("FileToShare:  compressBitmapToImage error  "
                        + ex.getLocalizedMessage());
            } finally {
                if (out != null) {
                    try {
                        // Closing again in finally releases the stream when compress or flush
                        // throws; a second close of an already closed FileOutputStream is
                        // harmless.
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        DebugLog.logDebug("FileToShare:  compressBitmapToImage out error  "
                                + e.getLocalizedMessage());
                    }
                }
            }
        }

        return outFile;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setLoaderCallBack(IImageLoaderCallBack loaderCallBack) {
        mLoaderCallBack = loaderCallBack;
    }

    public void setMessageHandler(Handler handler) {
        mHandler = handler;
    }

    public void setSubViewAdder(ISubViewAdder subViewAdder) {
        mSubViewAdder = subViewAdder;
    }

    /**
     * The listener is never removed, so checkLoadState runs on every layout pass, and the
     * mIsRootViewInitOver reset is what keeps onLoadComplete from repeating.
     */
    private void initRootViewListener() {
        if (mRootView == null) {
            return;
        }

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        checkLoadState();
                    }
                });
    }

    /**
     * Markdown wins over rich text. Rich text also needs a non-null segment list, and otherwise
     * the plain text layout is used.
     */
    private void addViewToRootView(final LayoutInflater inflater, String text, int headingMask,
            final List<PicDragItem> seg) {
        if (mIsMarkdown) {
            Preview preview = (Preview) inflater.inflate(R.layout.markdown_view_item,
                    mRootView, false);
            preview.setPlainText(text, headingMask);
            mRootView.addView(preview);
        } else if (mIsRichText && seg != null) {
            Preview preview = (Preview) inflater.inflate(R.layout.rtftext_view_item, mRootView,
                    false);
            preview.setRichText(text, seg);
            mRootView.addView(preview);
        } else {
            TextView t = (TextView) inflater.inflate(
                    R.layout.convert_to_picture_preview_weibo_text_item, mRootView, false);
            t.setText(text);
            mRootView.addView(t);
        }
    }

    /**
     * Builds one image row whose image height comes from the tag's h value; the description line
     * is hidden when empty.
     */
    private void addImageViewToRootView(final LayoutInflater inflater,
            String imageName, String imageDescription, int height) {
        View imageView = inflater.inflate(
                R.layout.convert_to_picture_preview_weibo_image_item, null, false);
        final ImageView imageImageView = (ImageView) imageView
                .findViewById(R.id.weibo_note_image);
        ViewGroup.LayoutParams params = imageImageView.getLayoutParams();
        params.height = height;

        Uri uri;
        // A bare file name resolves to a content URI for that file in the attachment folder, and
        // anything else is parsed as a URI string.
        if (NotesHelper.isFilePath(imageName)) {
            uri = FileUriUtils.getUriForFile(NotesApplication.getAppContext(), new File(NotesStorage.ATTACH_FOLDER, imageName));
        } else {
            uri = Uri.parse(imageName);
        }
        if (mSubViewAdder != null && mSubViewAdder.isLimitImageLoading()) {
            mSubViewAdder.cacheImage(uri);
            // When loading is limited, the image is only cached and the view is tagged with 0x1000
            // plus its index, e.g. the third image gets 0x1002. No load is waited for, so the
            // loading counter is lowered here.
            imageView.setTag(R.id.weibo_note_image, 0x1000 | mLoadedImageCount);
            mLoadedImageCount++;
            mLoadingImageCount--;
        } else {
            // The load counter for this image is lowered later, in the loader listener.
            displayImageView(imageImageView, uri);
        }

        final TextView des = (TextView) imageView.findViewById(R.id.weibo_image_describe);
        des.setText(imageDescription);
        // The line count is known only after layout, so alignment is chosen in a posted runnable:
        // left for wrapped text, centred for a single line.
        des.post(new Runnable() {
            @Override
            public void run() {
                // more than one line
                if (des.getLineCount() > 1) {
                    // show by left
                    des.setGravity(Gravity.LEFT);
                } else {
                    // show by center
                    des.setGravity(Gravity.CENTER);
                }
            }
        });
        des.setVisibility(TextUtils.isEmpty(imageDescription) ? View.GONE : View.VISIBLE);
        mRootView.addView(imageView);
    }

    /**
     * Results are delivered on a main-looper Handler, so the counter changes run on the main
     * thread. Each of cancel, complete and fail lowers the count once. When it reaches 0, message
     * 1 is sent after 10 ms, but only completion also calls checkLoadState.
     */
    public void displayImageView(final ImageView imageView, Uri uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .handler(new Handler(Looper.getMainLooper())).build();
        ImageLoader.getInstance().displayImage(uri.toString(),
                imageView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String url,
                            View view) {
                        mLoadingImageCount--;
                        if (mHandler != null && mLoadingImageCount == 0) {
                            mHandler.sendEmptyMessageDelayed(1, 10);
                        }
                        if (mLoaderCallBack != null) {
                            mLoaderCallBack.onLoadFail();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String url,
                            View view, Bitmap bitmap) {
                        mLoadingImageCount--;
                        DebugLog.logDebug("loading end count:"
                                + mLoadingImageCount);
                        if (mLoadingImageCount == 0) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(1, 10);
                            }

                            checkLoadState();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String url,
                            View view, FailReason reason) {
                        mLoadingImageCount--;
                        if (mHandler != null && mLoadingImageCount == 0) {
                            mHandler.sendEmptyMessageDelayed(1, 10);
                        }

                        if (mLoaderCallBack != null) {
                            mLoaderCallBack.onLoadFail();
                        }
                    }

                    @Override
                    public void onLoadingStarted(String url,
                            View view) {
                        DebugLog.logDebug("loading begin count:"
                                + mLoadingImageCount);
                    }
                });
    }

    /**
     * Fires only when a callback is set, initRootView has finished, no image is pending, and the
     * root has nonzero width and height, which createSharedFile needs. The flag is cleared before
     * the callback so that re-entry or further layouts do not fire it twice.
     */
    private synchronized void checkLoadState() {
        if (mLoaderCallBack == null) {
            return;
        }
        DebugLog.logDebug("mIsRootViewInitOver: " + mIsRootViewInitOver
                + ", mLoadingImageCount: " + mLoadingImageCount
                + ", mRootView.getChildCount() = " + mRootView.getChildCount()
                + ", mRootView.width = " + mRootView.getWidth()
                + ", height = " + mRootView.getHeight());
        if (mIsRootViewInitOver && mLoadingImageCount == 0 &&
                mRootView.getWidth() > 0 && mRootView.getHeight() > 0) {
            mIsRootViewInitOver = false;
            mLoaderCallBack.onLoadComplete();
        }
    }

    public void initRootView() {
        // Cleared first so layout passes that happen while children are being added cannot report
        // completion early.
        mIsRootViewInitOver = false;
        Context context =
                mContext == null ? NotesApplication.getAppContext() : mContext;
        LayoutInflater inflater = LayoutInflater.from(context);

        List<PicDragItem> noteContent = null;
        ArrayList<List<PicDragItem>> segmentList = null;
        // Consecutive items that are neither images nor normal text at offset 0 are grouped into
        // one list, and an image or zero-offset normal item closes the group. For example,
        // [styled, normal offset 5, image, normal offset 0, styled] becomes [[styled, normal
        // offset 5], [styled]].
        if (mIsRichText && mRFTStyle != null) {
            noteContent = WebpageJsonParser.parseNoteContents(mRFTStyle);
            segmentList = new ArrayList<List<PicDragItem>>();
            final int size = noteContent.size();
            List<PicDragItem> listItems = null;
            for (int i = 0; i < size; i++) {
                PicDragItem it = noteContent.get(i);
                if (it.getType() != NotesPicDragHelper.Type.IMAGE && (it.getOffset() != 0
                        || it.getType() != NotesPicDragHelper.Type.TEXT_NORMAL)) {
                    if (listItems == null) {
                        listItems = new ArrayList<PicDragItem>();
                    }
                    listItems.add(it);
                } else {
                    if (listItems != null) {
                        segmentList.add(listItems);
                    }
                    listItems = null;
                }
            }
            if (listItems != null) {
                segmentList.add(listItems);
            }
        }

        // Trailing newlines are trimmed, and for rich text the last normal segment's offset is
        // shortened to match.
        String text = removeLastNormalEnter(mOriginalText, segmentList);
        if (TextUtils.isEmpty(text)) {
            // When empty, no child is added and the flag stays false, so this call never leads to
            // onLoadComplete.
            return;
        }

        int mask = 0;
        // The heading mask is computed on the text with image tags removed, and the same mask is
        // passed to every text piece.
        if (mIsMarkdown) {
            String tag = NotesHelper.removeImageTags(text);
            mask = NoteTextUtils.getHeadingLevelMask(tag);
        }

        if (!TextUtils.isEmpty(text)) {
            // The lazy groups make describe end at the first " name=" and name end at the first
            // ">".
            Pattern pattern = Pattern
                    .compile("<image w=\\d+ h=\\d+ describe=.*? name=.*?>");

            Matcher matcher = pattern.matcher(text);
            int lastPosition = 0;
            int count = NotesHelper.countImageTags(text);
            mLoadingImageCount = count;
            int index = 0;

            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();
                String content = text.substring(startIndex, endIndex);
                String w = null;
                String h = null;
                try {
                    // The positions follow from the fixed tag layout. In "<image w=10 h=20
                    // describe=cat name=a.png>", startW is 9 and stopW is 14-3=11, giving "10".
                    // startH is 14 and stopH is 26-10=16, giving "20". describe is "cat" (26 to
                    // 29) and name is "a.png" (35 to 40, before the final ">").
                    int startW = content.indexOf("w=") + 2;
                    int startH = content.indexOf("h=") + 2;
                    int startDescribe = content.indexOf("describe=") + 9;
                    int startName = content.indexOf("name=") + 5;
                    int stopW = startH - 2 - 1;
                    int stopH = startDescribe - 9 - 1;
                    int stopDescribe = startName - 5 - 1;
                    int stopName = content.length() - 1;

                    // w is parsed only to check it. On a NumberFormatException, for example a
                    // width too big for an int, the tag is skipped before lastPosition moves, so
                    // its text stays in the next text piece.
                    if (stopW > startW) {
                        w = content.substring(startW, stopW);
                        Integer.parseInt(w);
                    }
                    int height = 0;
                    if (stopH > startH) {
                        h = content.substring(startH, stopH);
                        height = Integer.parseInt(h);
                    }
                    String describe = "";
                    if (stopDescribe > startDescribe) {
                        describe = content.substring(startDescribe, stopDescribe);
                        describe = NoteTextUtils.unescapeHtml(describe);
                    }
                    String name = "";
                    if (stopName > startName) {
                        name = content.substring(startName, stopName);
                    }

                    // Text before the tag becomes its own view. index counts text pieces, so the
                    // nth piece gets the nth segment list when one exists.
                    if (lastPosition < startIndex) {
                        List<PicDragItem> tmpList = null;
                        if (segmentList != null && index < segmentList.size()) {
                            tmpList = segmentList.get(index);
                        }
                        if (mSubViewAdder != null) {
                            mSubViewAdder.addViewToRootView(inflater, text.substring(lastPosition,
                                    startIndex), mask, tmpList);
                        } else {
                            addViewToRootView(inflater, text.substring(lastPosition, startIndex),
                                    mask,
                                    tmpList);
                        }
                        index++;
                    }
                    lastPosition = endIndex;

                    if (mHandler != null) {
                        // Cancels a ready message still pending from an earlier load before
                        // another image starts.
                        mHandler.removeMessages(1);
                    }
                    addImageViewToRootView(inflater, name, describe, height);
                } catch (NumberFormatException e) {
                    DebugLog.logMessage("Integer parse ex:" + e.toString() + " content, w:" + w
                            + " h:" + h);
                }
            }
            // Text after the last tag, or the whole text when there is no tag, becomes the final
            // view.
            if (lastPosition < text.length()) {
                List<PicDragItem> tmpList = null;
                if (segmentList != null && index < segmentList.size()) {
                    tmpList = segmentList.get(index);
                }
                if (mSubViewAdder != null) {
                    mSubViewAdder.addViewToRootView(inflater,
                            text.substring(lastPosition, text.length()), mask, tmpList);
                } else {
                    addViewToRootView(inflater, text.substring(lastPosition, text.length()), mask,
                            tmpList);
                }
            }
            mIsRootViewInitOver = true;
            // With no image left loading, no load callback will send the ready message, so it is
            // sent here.
            if (mHandler != null && mLoadingImageCount == 0) {
                mHandler.sendEmptyMessageDelayed(1, 10);
            }
        }
    }

    /**
     * Without segments, all trailing newlines are stripped. With segments, newlines are removed
     * only while the last item is normal text, and each removal lowers that item's offset by 1.
     * For example, "ab\n\n" with the last item at offset 2 becomes "ab", and the item is dropped
     * when its offset reaches 0. After one item is dropped the loop stops. The PicDragItems are
     * changed in place.
     */
    private String removeLastNormalEnter(String text, ArrayList<List<PicDragItem>> segmentList) {
        if (segmentList == null || segmentList.isEmpty()) {
            return removeTextEnter(text);
        }

        List<PicDragItem> tmpList = segmentList.get(segmentList.size() - 1);
        // The lists built in initRootView are never empty, so the last item always exists.
        PicDragItem lastItem = tmpList.get(tmpList.size() - 1);
        while (lastItem != null
                && lastItem.getType() == NotesPicDragHelper.Type.TEXT_NORMAL
                && text.length() > 1 && text.charAt(text.length() - 1) == '\n') {
            text = text.substring(0, text.length() - 1);
            lastItem.setOffset(lastItem.getOffset() - 1);
            if (lastItem.getOffset() != 0) {
                continue;
            }
            tmpList.remove(lastItem);
            if (tmpList.isEmpty()) {
                segmentList.remove(tmpList);
                if (segmentList.isEmpty()) {
                    return text;
                }
                tmpList = segmentList.get(segmentList.size() - 1);
            }
            lastItem = tmpList.get(tmpList.size() - 1);
            break;
        }

        return text;
    }

    /**
     * At least one character is kept: "a\n\n" becomes "a", while "\n" stays "\n".
     */
    private String removeTextEnter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        while (text.length() > 1 && text.charAt(text.length() - 1) == '\n') {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
