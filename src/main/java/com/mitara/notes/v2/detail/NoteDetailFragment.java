/*
 * Shows one note as a mixed list of text and image items and keeps the note data, its saved copy
 * and the view in step. Edits reach the note data through the adapter observer and text listener,
 * and saving runs through notifyNotesChanged. That method compares the note data with a snapshot
 * and is coalesced through scheduleRefresh, onPause and onDataChanged. initNotesMixedView must run
 * before most methods, because it creates the mixed view, saver and image manager they use.
 * Pending cursor positions travel as an EditState in the fragment arguments under "edit-state" and
 * are applied once, after any image loading has finished.
 */
package com.mitara.notes.v2.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.mitara.notes.BaseFragment;
import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.detail.AttInfoHelper;
import com.mitara.notes.detail.DetailImageManager;
import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.detail.NoteDetailPositions;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.detail.NoteStatsCounter;
import com.mitara.notes.detail.NotesContentUtils;
import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.factory.FeatureFactory;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.notespic.DetailNoteImageLayout;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesMixedViewAdapter;

import java.util.ArrayList;
import java.util.List;

import mitara.app.SmartisanProgressDialogCompat;

import unnamed.AttInfo;
import unnamed.BoomTextLauncher;
import unnamed.Converter;
import unnamed.FormatPopupMenu;
import unnamed.TextInfo;
import unnamed.Tracker;

public abstract class NoteDetailFragment extends BaseFragment implements NotesData.NotesDataListener,
        NoteStatsCounter.CountListener, NotesMixedView.OnEditModeChangeListener {

    /**
     * Prefix for log messages; the calls that use it add another "-", so messages read
     * "NoteDetailFragment--...".
     */
    private static final String logTag = NoteDetailFragment.class.getSimpleName() + "-";

    /**
     * Text and image item counts from the last load or change check; -1 until then, so the first
     * checkAttInfoChanges always reports.
     */
    private int textCount = -1;
    private int imageCount = -1;

    /**
     * Passed to every item by itemDecorator; changing it through setHighlightText rebinds all
     * items.
     */
    private String highLightText = "";

    /**
     * 当前的attInfos
     */
    private List<AttInfo> attInfos;
    protected NotesData notesData;
    /**
     * Copy of notesData as of the last load or save; notifyNotesChanged saves only when notesData
     * no longer equals it.
     */
    private NotesData notesDataSnapshot;

    private NotesMixedView notesMixedView;
    protected Context context;
    private ContentEmptyListener contentEmptyListener;

    /**
     * Set from outside through setDialogController; dismissDialogs, hideKeyboard, onItemAdded and
     * the delete and text-boom paths call it without a null check.
     */
    private DetailDialogCallback dialogController;
    private DetailImageManager detailController;
    private NoteSaver noteSaver;

    private NotesMixedViewAdapter adapter;

    /**
     * 是否正在进入/退出编辑状态
     */
    private boolean isAnimating = false;

    private NotesMixedView.OnEditModeChangeListener editModeChangeListener;
    private DetailShareMenu shareHelper;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    /**
     * True while refreshRunnable is queued, so many change events within one loop turn cause a
     * single save.
     */
    private boolean refreshPending;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so a change that arrives during or after this run queues a new
            // refresh instead of being lost.
            refreshPending = false;
            // A hidden fragment skips the save, but the flag is already cleared, so the next
            // change event retries it.
            if (notesData == null || isHidden()) {
                return;
            }
            notifyNotesChanged();
        }
    };

    /**
     * Sends the whole note text with the selected range to the external text tool. The position
     * argument places the tool, and providerShown marks a request started from textBoom rather
     * than from the view's own callback.
     */
    private void startTextBoom(final int start, final int end, boolean cut, int boomPosition,
                               final boolean providerShown) {
        // When the tool is missing, the user is offered a dialog whose button opens a view intent
        // for its app link, and nothing is sent.
        if (!FeatureFactory.getFactory(context).getTextBoomProvider(context).isBoomTextAvailable()) {
            dialogController.showTextBoomNotExistDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("appstore://store.example/details?id=com.mitara.textboom"));
                    context.startActivity(intent);
                }
            });
            return;
        }

        // Stays 0 when no note is loaded, so the text is built with format 0.
        int format = 0;
        if (notesData != null) {
            format = notesData.getFormatMode();
        }

        // Flattens all items, not just the selected one; start and end therefore index into this
        // combined text.
        final String text = AttInfoHelper.toText(notesMixedView.getAttInfos(), format, true);
        Converter<Bundle, Void> callback = new Converter<Bundle, Void>() {
        };

        // In format 1, a request started through textBoom first asks for confirmation, then drops
        // formatting with refreshTextFormat(0) before sending.
        if (format == 1 && providerShown) {
            dialogController.showTextBoomConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    refreshTextFormat(0);
                    NoteDetailPositions.requestTextBoom(context, text, start, end, cut,
                            boomPosition, providerShown, callback);
                }
            });
        } else {
            NoteDetailPositions.requestTextBoom(context, text, start, end, cut,
                    boomPosition, providerShown, callback);
        }
    }

    /**
     * Shows a blocking progress dialog only for image loads that last over 300 ms, and once shown
     * keeps it up for at least 500 ms. A load that ends before 300 ms cancels the pending show, so
     * no dialog appears.
     */
    private DetailImageManager.ImageLoadListener progressListener
            = new DetailImageManager.ImageLoadListener() {
        Handler handler = new Handler(Looper.getMainLooper());

        private SmartisanProgressDialogCompat progressDialog;
        // Set only when the dialog actually appears, so repeated loads while it is showing keep
        // the first show time.
        private long showTime;

        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        };

        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    hideDialog();
                }
            }
        };

        private void showDialog() {
            if (progressDialog == null) {
                progressDialog = createDialog();
            }

            if (!progressDialog.isShowing()) {
                showTime = System.currentTimeMillis();
                progressDialog.show();
            }
        }

        private SmartisanProgressDialogCompat createDialog() {
            SmartisanProgressDialogCompat dialog = new SmartisanProgressDialogCompat(context);
            // Neither touch outside nor back can close it; only hideRunnable dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        private void hideDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onLoadStart() {
            handler.postDelayed(showRunnable, 300L);
        }

        @Override
        public void onLoadEnd() {
            handler.removeCallbacks(showRunnable);
            if (progressDialog != null && progressDialog.isShowing()) {
                // 为了防止用户看到弹一下就没了，至少给500ms的间隔
                long delay = Math.max(0, 500L - (System.currentTimeMillis() - showTime));
                handler.postDelayed(hideRunnable, delay);
            }
        }
    };

    /**
     * Any adapter data change, including the rebind from setHighlightText, copies the current
     * items into notesData; saving to storage happens later in notifyNotesChanged.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            saveEditedContent();
        }
    };

    /**
     * Runs for each item the adapter binds. It applies the highlight, attaches key and text-change
     * handling to text items and an animated delete to image items.
     */
    private NotesMixedViewAdapter.NotesMixedViewItemDecorator itemDecorator
            = new NotesMixedViewAdapter.NotesMixedViewItemDecorator() {
        @Override
        public void decorator(NotesMixedViewItem item) {
            item.setHighlightText(highLightText);
            if (item instanceof DetailNoteTextLayout) {
                DetailNoteTextLayout layout = (DetailNoteTextLayout) item;
                RichEditTextView editTextView = layout.getRichEditTextView();
                // A new NoteKeyHandler is created on each bind, so it replaces any earlier key
                // listener rather than stacking.
                editTextView.setOnKeyDownListener(new NoteKeyHandler(notesMixedView));
                layout.addOnEditTextChangeListener(editTextListener);
            }
            if (item instanceof DetailNoteImageLayout) {
                DetailNoteImageLayout imageLayout = (DetailNoteImageLayout) item;
                imageLayout.setOnDeleteImageListener(new DetailNoteImageLayout.OnDeleteImageListener() {
                    @Override
                    public void onDelete(final DetailNoteImageLayout layout) {
                        layout.animateDeleteImage(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // The item is removed only after its animation ends; isAnimating
                                // covers the animation so title bar clicks are blocked meanwhile.
                                isAnimating = false;
                                AttInfo attInfo = layout.getAttInfo();
                                AttInfoHelper.removeInfo(notesMixedView, attInfo);
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                isAnimating = true;
                            }
                        });
                    }
                });
            }
        }
    };

    private DetailNoteTextLayout.OnEditTextChangeListener editTextListener = new DetailNoteTextLayout.OnEditTextChangeListener() {
        @Override
        public void onTextChanged(DetailNoteTextLayout layout, Editable s,
                                  int start, int before, int count) {
            // Text that gains an image tag, for example by paste, is re-parsed so that the tag
            // becomes real image items in place of this layout.
            if (s != null && NotesHelper.containsImageTag(s.toString())) {
                String strContent = s.toString();
                AttInfoHelper.replaceWithParsed(notesMixedView, layout, strContent, detailController);
            }

            // Runs for every edit, whether or not a tag was found, so notesData always follows the
            // typed text.
            saveEditedContent();
        }
    };

    /**
     * 加载笔记内容
     */
    private void loadNotes(String detail, String rtfStyle) {
        this.loadNotes(detail, rtfStyle, true);
    }

    /**
     * Parses the stored text and style into items and records them and their counts as the
     * baseline for checkAttInfoChanges. It then fills the view, starts loading every image found
     * from index 0, and finally applies any pending EditState.
     */
    private void loadNotes(String detail, String rtfStyle, boolean waitForMeasured) {
        List<AttInfo> attInfos = AttInfoHelper.parseContent(context, detail, rtfStyle);
        int[] count = AttInfoHelper.countTextAndImages(attInfos);
        this.attInfos = attInfos;
        this.textCount = count[0];
        this.imageCount = count[1];

        List<DetailImageManager.SelectedImage> images = AttInfoHelper.extractImages(attInfos, 0);
        notesMixedView.updateAdapterData(attInfos);
        if (images.size() > 0) {
            // The first two flags are passed as true and false; waitForMeasured is true when
            // called through the two-argument overload.
            detailController.loadImages(true, false, waitForMeasured, images.toArray(
                    new DetailImageManager.SelectedImage[images.size()]));
        }

        // Runs directly here; the runnable reposts itself every 200 ms until images stop loading,
        // so the cursor lands after the item layout is final.
        restoreEditStateRunnable.run();
    }

    /**
     * Writes the format into the note and the view; format 2 also sets the markdown flag to 1, any
     * other format sets it to 0. It does not touch existing spans.
     */
    protected void setTextFormat(int format) {
        notesData.setFormatMode(format);
        notesData.setMarkdown(format == 2 ? 1 : 0);
        notesMixedView.setTextFormat(format);
    }

    /**
     * Does nothing without a note or when the format is unchanged. Only a change away from format
     * 1 with showDialog set takes the refreshTextFormat path, which strips formatting, and it asks
     * first only if formatted text exists. Every other change just switches the format.
     */
    private void changeTextFormat(boolean showDialog, final int format) {
        if (notesData == null) {
            return;
        }

        int noteFormat = notesData.getFormatMode();

        if (noteFormat == format) {
            return;
        }

        if (showDialog && noteFormat == 1) {
            boolean hasFormattedText = NotesContentUtils.hasFormattedText(notesMixedView.getAttInfos(), noteFormat);

            if (hasFormattedText) {
                dialogController.showEditRtfConfirmDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        refreshTextFormat(format);
                    }
                });
            } else {
                refreshTextFormat(format);
            }
        } else {
            setTextFormat(format);
        }
    }

    /**
     * Switches the format, resets every text item, clears bold spans from its text and then merges
     * neighbouring text items. For example, text, text, image, text becomes three items: the first
     * two merge and the image keeps the last apart.
     */
    public void refreshTextFormat(int format) {
        if (notesMixedView == null) {
            return;
        }

        setTextFormat(format);

        List<AttInfo> attInfos = notesMixedView.getAttInfos();

        for (AttInfo attInfo : attInfos) {
            if (!(attInfo instanceof TextInfo)) {
                continue;
            }
            final TextInfo textInfo = (TextInfo) attInfo;
            textInfo.reset();

            Spannable text = attInfo.getText();
            SpanUtils.clearBoldSpans(text);
            attInfo.setText(text);
        }

        // 强制合并所有连在一起的textinfo
        final List<AttInfo> mergeInfos = NotesHelper.mergeTextInfos(attInfos);
        notesMixedView.updateAdapterData(mergeInfos);
    }

    /**
     * Leaves edit mode, saving any loaded note, and then keeps the given state only when it is
     * marked atEnd. It is copied into this fragment's arguments for restoreEditStateRunnable, and
     * states without atEnd are dropped.
     */
    public void restoreEditState(Bundle args) {
        if (notesData != null) {
            exitEditModeAndSave();
        }

        if (args.containsKey("edit-state")) {
            EditState state = args.getParcelable("edit-state");
            if (state.atEnd) {
                Bundle nfragmentArgs = getArguments();
                if (nfragmentArgs != null) {
                    nfragmentArgs.putParcelable("edit-state", state);
                }
            }
        }
    }

    /**
     * Applies a pending EditState once: it puts the chosen item into edit mode, sets its cursor
     * pair and scrolls to it. The state is removed from the arguments before use, so it never
     * applies twice.
     */
    private Runnable restoreEditStateRunnable = new Runnable() {
        Handler handler = new Handler();

        @Override
        public void run() {
            try {
                // Drops any queued copy of itself, so direct calls and delayed retries never
                // overlap.
                handler.removeCallbacks(this);

                if (detailController.hasPendingImages()) {
                    handler.postDelayed(this, 200L);
                    return;
                }

                Bundle nfragmentArgs = getArguments();
                if (nfragmentArgs == null || !nfragmentArgs.containsKey("edit-state")) {
                    return;
                }

                EditState state = nfragmentArgs.getParcelable("edit-state");
                nfragmentArgs.remove("edit-state");
                if (state == null) {
                    return;
                }

                List<AttInfo> attInfos = notesMixedView.getAttInfos();
                // Clamps the index to the list: Integer.MAX_VALUE from focusLastTextItem with 5
                // items gives 4. With an empty list it gives 0 and the lookup throws, which the
                // catch below prints.
                int attIndex = Math.max(Math.min(state.attIndex, attInfos.size() - 1), 0);
                AttInfo attInfo = attInfos.get(attIndex);
                attInfo.setViewMode(AttInfo.ViewMode.EDIT);

                if (attInfo instanceof TextInfo) {
                    // A selection of -1 on either side, the EditState default, leaves the item's
                    // cursor as it is.
                    if (state.selectionStart >= 0 && state.selectionEnd >= 0) {
                        ((TextInfo) attInfo).setStyleIds(new int[]{state.selectionStart, state.selectionEnd});
                    }
                }

                notesMixedView.scrollToFocusPosition(attIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 比较两个attInfos的内容是否相同
     */
    private boolean isSameAttInfos(List<AttInfo> attInfos1, List<AttInfo> attInfos2) {
        // A null list on either side counts as different, so a check before the first load always
        // reports.
        if (attInfos1 == null || attInfos2 == null) {
            return false;
        }
        if (attInfos1.size() != attInfos2.size()) {
            return false;
        }
        for (int i = 0; i < attInfos1.size(); i++) {
            AttInfo attInfo1 = attInfos1.get(i);
            AttInfo attInfo2 = attInfos2.get(i);
            if (attInfo1 == null || attInfo2 == null) {
                return false;
            }

            // Items are compared by their describe() text in order, so a reordering counts as a
            // change even with equal counts.
            if (!TextUtils.equals(attInfo1.describe(), attInfo2.describe())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the view's items into the note fields in memory only; notifyNotesChanged decides
     * whether to persist.
     */
    private void saveEditedContent() {
        NotesData data = notesData;
        if (data != null && notesMixedView != null) {
            NoteSaver.fillNoteContent(data, notesMixedView.getAttInfos());
        }
    }

    /**
     * An empty note is saved straight through the saver with the content flag set. Otherwise the
     * items are copied in and saved through the snapshot check, and the view then leaves edit
     * mode, told to save only when saveNotes is set and the note is not empty.
     */
    private void exitEditMode(boolean saveNotes) {
        if (notesMixedView == null) {
            return;
        }

        boolean isContentEmpty = isContentEmpty();
        if (isContentEmpty && notesData != null) {
            noteSaver.saveNote(notesData, true);
        } else {
            //保存内容
            saveEditedContent();

            notifyNotesChanged();
        }

        notesMixedView.exitEditMode(saveNotes && !isContentEmpty);
    }

    /**
     * 与快照比较，有变化时保存并更新快照
     */
    private void notifyNotesChanged() {
        // Locks on the fragment so two callers cannot both save against the same snapshot.
        synchronized (this) {
            NotesData data = notesData;
            if (data == null) {
                notesDataSnapshot = null;
                return;
            }
            if (data.equals(notesDataSnapshot)) {
                return;
            }
            // The content flag is true when there was no snapshot or the detail text or rtf style
            // differs; changes only to other fields, such as favourite, save with it false.
            boolean contentChanged = notesDataSnapshot == null
                    || !TextUtils.equals(notesData.getDetail(), notesDataSnapshot.getDetail())
                    || !TextUtils.equals(notesData.getRtfStyle(), notesDataSnapshot.getRtfStyle());
            noteSaver.saveNote(notesData, contentChanged);
            // Takes a new copy so later edits to notesData do not alter the baseline.
            notesDataSnapshot = new NotesData(notesData);
        }
    }

    /**
     * Must run before notes are shown: it creates the view through the subclass, then the saver
     * and the image manager that needs the view. It also wires counting, edit mode callbacks and
     * text selection to the text tool.
     */
    protected void initNotesMixedView() {
        notesMixedView = createNotesMixedView();
        noteSaver = new NoteSaver(context);
        detailController = new DetailImageManager(context, notesMixedView, progressListener);
        NoteStatsCounter counter = new NoteStatsCounter(context);
        counter.setListener(this);
        notesMixedView.setTextCounter(counter);
        notesMixedView.setOnEditModeChangeListener(this);
        notesMixedView.setTextBoomListener(new BoomTextLauncher.BoomTextCallback() {
            @Override
            public void onPositionChanged(View view, int start, int end, int offset) {
                DebugLog.logDebug("onTextBoom...");
                TextInfo textInfo;
                try {
                    // A view whose parent is not a DetailNoteTextLayout throws here; the offset is
                    // then used alone.
                    textInfo = ((DetailNoteTextLayout) view.getParent()).getAttInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    textInfo = null;
                }
                // Example: offset 12 inside an item whose position is 300 gives 312.
                int boomPosition = textInfo != null
                        ? offset + NoteDetailPositions.getAttInfoPosition(notesMixedView, textInfo, false) : offset;
                startTextBoom(start, end, false, boomPosition, false);
            }
        });
    }

    /**
     * Starts the text tool from outside the view, placed at the first visible line, with cut
     * passed through.
     */
    public void textBoom(int start, int end, boolean cut) {
        startTextBoom(start, end, cut, NoteDetailPositions.getFirstVisibleLinePosition(notesMixedView), true);
    }

    abstract protected NotesMixedView createNotesMixedView();

    public void shareCurrentNote(View anchorView) {
        if (notesData == null || notesMixedView == null) {
            DebugLog.logMessage(logTag + "-shareCurrentNote, notes data is null");
            return;
        }

        // The share menu reads the current line count from the note, so it is set just before
        // sharing.
        notesData.lineCount = notesMixedView.getLineCount();

        if (shareHelper == null) {
            shareHelper = new DetailShareMenu(context);
        }

        List<AttInfo> attInfos = notesMixedView.getAttInfos();
        shareHelper.share(anchorView, notesData, attInfos);
    }

    /**
     * Moves the decorator and data observer from the previous adapter to this one. A null adapter
     * is not accepted, because it is dereferenced right after assignment.
     */
    public void setAdapter(NotesMixedViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.removeNotesMixedViewItemDecorator(itemDecorator);
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }

        this.adapter = adapter;
        this.adapter.addNotesMixedViewItemDecorator(itemDecorator);
        this.adapter.registerDataSetObserver(adapterObserver);
    }

    /**
     * Switches the shown note. It detaches from the old note, saves and leaves edit mode when the
     * id changes, and takes a snapshot. It then truncates over-long text, loads content and
     * format, and opens the keyboard for an empty note.
     */
    public void showNotesByNotesData(NotesData notesData) {
        DebugLog.logDebug(logTag + "showNotesByNotesData old=" + (this.notesData ==
                null ? "null" : this.notesData.getNoteId()) + ", new=" +
                (notesData != null ? notesData.getNoteId() : "null"));

        NotesData oldNotes = this.notesData;
        if (oldNotes != null) {
            oldNotes.removeListener(this);
            //退出笔记编辑模式
            if (notesData == null || notesData.getNoteId() != oldNotes.getNoteId()) {
                exitEditModeAndSave();
            }
        }

        // Assigned before the isAlive check so onActivityCreated can replay this call for a note
        // given before the fragment was ready.
        this.notesData = notesData;

        if (!isAlive()) {
            return;
        }

        if (this.notesData == null) {
            if (adapter != null) {
                adapter.swapDatas(new ArrayList<AttInfo>());
            }
            notesDataSnapshot = null;
            return;
        }

        //make snapshot
        notesDataSnapshot = new NotesData(this.notesData);

        //监听数据的变化
        this.notesData.addListener(this);

        int count = NotesContentUtils.countWords(context, this.notesData.getDetail());
        // Over 30000 words the text is cut and the user is told. The excess plus one is passed,
        // for example 30500 words gives 501.
        if (count > 30000) {
            String content = this.notesData.getDetail();
            content = NoteDetailPositions.truncateToWidth(context, content, count - 30000 + 1);
            this.notesData.setDetail(content);
            ToastHelper.showToast(com.mitara.notes.base.R.string.text_is_cut, Toast.LENGTH_SHORT);
        }

        updateNoteFormat(oldNotes, this.notesData);

        // Text that is empty or only whitespace focuses the last text item and, 400 ms later,
        // shows the keyboard if a rich text field holds focus.
        if (TextUtils.isEmpty(this.notesData.getDetail()) || TextUtils.isEmpty(this.notesData.getDetail().trim())) {
            focusLastTextItem();

            //打开键盘
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = notesMixedView.findFocus();
                    if (view instanceof RichEditTextView) {
                        NotesHelper.showKeyboard(view);
                    }
                }
            }, 400L);
        }
    }

    /**
     * Applies the new note's format to the view and reloads items only when the text or style
     * changed. The rtf style is read only in format 1, and an empty style matches a null one.
     * While editing, no reload happens, so typed content is not replaced.
     */
    protected void updateNoteFormat(NotesData oldNotesData, NotesData newNotesData) {
        if (newNotesData == null) {
            return;
        }

        // 应用上富文本
        notesMixedView.setTextFormat(newNotesData.getFormatMode());

        String rtfStyle = null;
        if (newNotesData.getFormatMode() == 1) {
            rtfStyle = newNotesData.getRtfStyle();
        }

        boolean shouldRefresh = oldNotesData == null || !(newNotesData.getDetail() != null ?
                newNotesData.getDetail().equals(oldNotesData.getDetail()) : oldNotesData.getDetail() == null)
                || !(TextUtils.isEmpty(oldNotesData.getRtfStyle()) ? TextUtils.isEmpty(rtfStyle) :
                oldNotesData.getRtfStyle().equals(rtfStyle));
        if (!notesMixedView.inEditMode() && shouldRefresh) {
            loadNotes(newNotesData.getDetail(), rtfStyle);
        }
    }

    public void setOnContentEmptyChangedListener(ContentEmptyListener l) {
        contentEmptyListener = l;
    }

    public void setOnEditModeChangedListener(NotesMixedView.OnEditModeChangeListener l) {
        editModeChangeListener = l;
    }

    public void setDialogController(DetailDialogCallback controller) {
        dialogController = controller;
    }

    /**
     * Null or unchanged text is ignored; otherwise every item is rebound, which also triggers
     * adapterObserver and copies content into the note.
     */
    public void setHighlightText(String highlightText) {
        if (highlightText == null || TextUtils.equals(highlightText, this.highLightText)) {
            return;
        }

        this.highLightText = highlightText;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

    /**
     * Asks for confirmation first when showDialog is set, using the recycle-bin dialog for a soft
     * delete and the permanent-delete dialog otherwise; both paths end in saveNote.
     */
    public void deleteCurrentNote(boolean showDialog, final boolean softDelete) {
        DebugLog.logDebug(logTag + "-deleteCurrentNote: mNotesData="
                + (notesData == null ? "null" : notesData.getNoteId()) +
                ", confirm=" + showDialog + ", soft=" + softDelete);

        if (showDialog) {
            if (softDelete) {
                dialogController.showMove2RecycleBinDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveNote(softDelete);
                    }
                });
            } else {
                dialogController.showDeleteFromRecycleBinDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveNote(softDelete);
                    }
                });
            }
        } else {
            saveNote(softDelete);
        }
    }

    /**
     * A soft delete moves the note to the recycle bin by id without a callback; otherwise only the
     * deleted flag is set on the in-memory note.
     */
    protected void saveNote(boolean softDelete) {
        if (notesData != null) {
            if (softDelete) {
                // 移动到回收站
                new NotesDataManager(context).moveToRecycleBin(notesData.getNoteId(),
                        (NotesAsyncHelper.UpdateCallback) null);
            } else {
                notesData.setDeleted(true);
            }
        }
    }

    public void setNoteFlag(boolean favorite) {
        if (notesData != null) {
            // Writes only on a real change, so an unchanged flag causes no data change event.
            if (favorite != notesData.isFavorite()) {
                notesData.setFavorite(favorite);
            }
        }
    }

    public void resetNoteType() {
        if (notesData == null) {
            return;
        }

        // Restores the note by id through the manager, then sets folder type 1 on the in-memory
        // copy.
        new NotesDataManager(context).restoreNote(notesData.getNoteId(), null);
        notesData.setFolderType(1);
    }

    public void showFormatMenu(final View anchorView) {
        if (notesData == null || dialogController == null) {
            return;
        }

        dialogController.showPopupMenu(anchorView,
                notesData.getFormatMode(), new FormatPopupMenu.OnFormatChangeListener() {
                    @Override
                    public void onFormatChanged(int formatMode) {
                        // Goes through changeTextFormat with the dialog enabled, so leaving format
                        // 1 with formatted text asks first.
                        changeTextFormat(true, formatMode);
                    }
                });
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * Title bar clicks need a loaded note and are refused during animations or while items are
     * being dragged.
     */
    public boolean canClickTitleBar() {
        if (notesData == null) {
            DebugLog.logMessage(logTag + "- canClickTitleBar, mNotesData == null");
            return false;
        }

        // 如果处于变换状态，不允许点击
        if (isAnimating) {
            DebugLog.logMessage(logTag + "- canClickTitleBar, mIsAnimating");
            return false;
        }

        if (notesMixedView.inDragMode()) {
            DebugLog.logMessage(logTag + "- canClickTitleBar, mNotesMixedView inDragMode");
            return false;
        }

        return true;
    }

    public boolean isContentEmpty() {
        if (notesMixedView == null) {
            return true;
        }

        return notesMixedView.isContentEmpty();
    }

    /**
     * 移动到第一行
     */
    public void scrollToTop() {
        if (notesMixedView != null && !isHidden()) {
            notesMixedView.smoothScrollToPosition(0);
        }
    }

    public void exitEditMode() {
        this.exitEditMode(false);
    }

    public NotesData getNoteData() {
        return notesData;
    }

    /** The editor's edit mode as the activity sees it (same contract as the list's). */
    public com.mitara.notes.v2.list.AbsListFragment.EditController getEditController() {
        return new com.mitara.notes.v2.list.AbsListFragment.EditController() {
            @Override
            public boolean isActive() {
                return notesMixedView != null && notesMixedView.inEditMode();
            }

            @Override
            public void exit() {
                exitEditModeAndSave();
            }
        };
    }

    /**
     * Returns true when back was used: a drag swallows it, and edit mode is left with saving.
     */
    public boolean handleBackPressed() {
        if (notesMixedView == null) {
            DebugLog.logMessage(logTag + "- handleBackPressed, mNotesMixedView == null");
            return false;
        }

        if (notesMixedView.inDragMode()) {
            DebugLog.logMessage(logTag + "- handleBackPressed, mNotesMixedView inDragMode");
            return true;
        }

        if (notesMixedView.inEditMode()) {
            exitEditModeAndSave();
            return true;
        }

        DebugLog.logMessage(logTag + "- handleBackPressed, return false");
        return false;
    }

    /**
     * Runs on a new thread, compares the view's items with the baseline from loadNotes or the last
     * report, and reports counts only on a change. The baseline is then replaced, so identical
     * later calls report nothing.
     */
    public void checkAttInfoChanges() {
        if (notesMixedView == null) {
            return;
        }

        Thread run = new Thread(new Runnable() {
            @Override
            public void run() {

                List<AttInfo> infos = notesMixedView.getAttInfos();
                int[] count = AttInfoHelper.countTextAndImages(infos);
                final int newTextCount = count[0];
                final int newImageCount = count[1];

                if (newTextCount == textCount && newImageCount == imageCount
                        && isSameAttInfos(infos, attInfos)) {
                    // 数量和内容都没有变化
                    return;
                }

                attInfos = infos;
                textCount = count[0];
                imageCount = count[1];

                Tracker.reportNoteStats(textCount, imageCount);
            }
        });
        run.start();
    }

    public void exitEditModeAndSave() {
        this.exitEditMode(true);
    }

    public void dismissDialogs() {
        dialogController.dismissAllDialogs();
        notesMixedView.dismissActionMenu();
    }

    /**
     * Both names queue the same coalesced save.
     */
    public void requestRefresh() {
        scheduleRefresh();
    }

    public void scheduleRefresh() {
        if (!refreshPending) {
            refreshPending = true;
            handler.post(refreshRunnable);
        }
    }

    /**
     * Hides the keyboard through a posted call and then opens the picture dialog.
     */
    public void hideKeyboard() {
        NotesHelper.postHideKeyboard(notesMixedView);
        dialogController.showPictureDialog();
    }

    /**
     * Puts the cursor at the end of the last text item. Before the fragment is alive, it instead
     * stores an EditState that restoreEditStateRunnable applies once items exist.
     */
    public void focusLastTextItem() {
        if (!isAlive()) {
            // 当前fragment已经gone, 不能focus
            // add a state to focus edit item after UI ready
            EditState state = new EditState();
            state.atEnd = true;
            // Integer.MAX_VALUE is clamped to the last item when applied.
            state.attIndex = Integer.MAX_VALUE;

            Bundle nfragmentArgs = getArguments();
            if (nfragmentArgs != null) {
                nfragmentArgs.putParcelable("edit-state", state);
            }
            return;
        }

        List<AttInfo> attInfos = adapter.getAttInfos();
        if (attInfos == null) {
            return;
        }

        int attIndex = attInfos.size() - 1;
        for (int i = attIndex; i >= 0; i--) {
            AttInfo attInfo = attInfos.get(i);
            if (!(attInfo instanceof TextInfo)) {
                continue;
            }

            int length = attInfo.getText().length();
            TextInfo textInfo = (TextInfo) attInfo;
            textInfo.setViewMode(AttInfo.ViewMode.EDIT);
            // Start and end both equal the text length, so the cursor sits after the last
            // character with nothing selected.
            textInfo.setStyleIds(new int[]{length, length});
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logDebug(logTag + "-onActivityCreated");

        // Clears the field and shows the same note again, so with no old note the content is
        // always loaded in full.
        NotesData notesData = this.notesData;
        this.notesData = null;
        showNotesByNotesData(notesData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result goes to the image manager when it carries data; request code 16 is
        // forwarded even without data.
        if (resultCode == Activity.RESULT_OK
                && (16 == requestCode || data != null)) {
            detailController.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug(logTag + "-onCreate");
        // Later calls use this activity as their context, so it must not be replaced by another
        // context.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.logDebug(logTag + "-onCreateView");
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug(logTag + "-onDestroy");

        // Closes any open dialog and the view's action menu when the fragment is destroyed.
        dismissDialogs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logDebug(logTag + "-onDestroyView");
    }

    @Override
    public void onEditModeChange(boolean isInEditMode, boolean isSuccuess) {
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChange(isInEditMode, isSuccuess);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logDebug(logTag + "-onPause");
        // Queues a save so changes are written when the fragment leaves the foreground.
        requestRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebug(logTag + "-onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logDebug(logTag + "-onStart");
        // The view's onResume and onPause follow the fragment's start and stop rather than its
        // resume and pause.
        notesMixedView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logDebug(logTag + "-onStop");
        notesMixedView.onPause();
    }

    @Override
    public void onDataChanged(NotesData data) {
        // Every change on the note queues one coalesced save instead of saving at once.
        requestRefresh();
    }

    @Override
    public void onStateChanged(int folder, int dataState, int readCount) {
    }

    @Override
    public void onLimitChanged(boolean limitChanged) {
        // Read into a local so a listener removed meanwhile is not called after the null check.
        ContentEmptyListener listener = contentEmptyListener;
        if (listener != null) {
            listener.onContentEmptyChanged(limitChanged);
        }
    }

    @Override
    public void onItemAdded() {
        dialogController.showMaxLengthDialog();
    }

    /**
     * 保存光标状态
     */
    public static class EditState implements Parcelable {
        /**
         * Marks a state that should be kept by restoreEditState; restoreEditStateRunnable itself
         * ignores it.
         */
        public boolean atEnd;
        public int attIndex;

        /**
         * -1 means no saved selection, and restoreEditStateRunnable leaves the cursor alone.
         */
        public int selectionStart = -1;
        public int selectionEnd = -1;

        public EditState() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them; both must change together.
         */
        protected EditState(Parcel in) {
            atEnd = in.readByte() != 0;
            attIndex = in.readInt();
            selectionStart = in.readInt();
            selectionEnd = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (atEnd ? 1 : 0));
            dest.writeInt(attIndex);
            dest.writeInt(selectionStart);
            dest.writeInt(selectionEnd);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EditState> CREATOR = new Creator<EditState>() {
            @Override
            public EditState createFromParcel(Parcel in) {
                return new EditState(in);
            }

            @Override
            public EditState[] newArray(int size) {
                return new EditState[size];
            }
        };
    }

    public interface ContentEmptyListener {
        public void onContentEmptyChanged(boolean isEmpty);
    }
}
