/*
 * Checks the editor's formats under Robolectric: Typesetter splitting markdown text into typed
 * blocks, the picture preview activity turning a markdown extra into Paragraph objects, Preview
 * and MarkdownView measuring themselves, and TextInfo switching paragraph styles. The tests share
 * no state. Two helpers support them: find walks a view tree for the first Preview, and
 * lowestInkedRow draws a MarkdownView into a bitmap and reports its lowest painted row. Tests that
 * depend on real text measurement or drawing run in native graphics mode.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import com.mitara.notes.markdown.view.MarkdownView;
import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MarkdownBlock;
import unnamed.MarkdownTypes.ParagraphType;
import unnamed.TextInfo;
import unnamed.Typesetter;

/** Rules the editor's formats rest on: markdown line kinds, the markdown preview, rich-text paragraph styles. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void markdownLinesBecomeBlocksOfTheirKind() {
        // The five source lines come back as blocks in the same order, so each assertion reads a
        // block by its line's index; block 3, the bold bracket line, is left unchecked.
        List<MarkdownBlock> blocks = new Typesetter().layout("# Plan\n* eggs\n> keep cold\n**[Done]**\nplain",
                600, 40, Color.BLACK, 60, 50, 45, 30, 30, 7);
        assertEquals(ParagraphType.bigTitle, blocks.get(0).getType());
        assertEquals(ParagraphType.list, blocks.get(1).getType());
        assertEquals(ParagraphType.quote, blocks.get(2).getType());
        // Index 4 holds "plain", so this only passes if every earlier line produced exactly one
        // block.
        assertEquals(ParagraphType.noMarkdown, blocks.get(4).getType());
        // The title block's text no longer carries the leading "# " marker.
        assertEquals("Plan", blocks.get(0).getLines().get(0).toString().trim());
    }

    @Test
    public void aMarkdownNoteIsPreviewedAsTitleListAndQuote() {
        // The activity reads the note text from the "content" extra and its mode from
        // "format_mode".
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.mitara.notes.v2.share.Convert2PicturePreviewActivity.class)
                .putExtra("content", "# Plan 4711\n* eggs\n> keep cold").putExtra("format_mode", 2);
        android.app.Activity preview = org.robolectric.Robolectric.buildActivity(
                com.mitara.notes.v2.share.Convert2PicturePreviewActivity.class, intent).setup().get();
        // Running posted main-thread work first lets the preview finish building its paragraphs
        // before the view tree is searched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // find returns null when no Preview is in the tree, so a missing view fails here with a
        // NullPointerException.
        com.mitara.notes.preview.Preview view = find(preview.getWindow().getDecorView());
        StringBuilder kinds = new StringBuilder();
        for (com.mitara.notes.preview.Paragraph p : view.getParagraphs()) {
            // Each paragraph adds "ClassName:text|", so a single string comparison checks order,
            // kind and marker stripping together.
            kinds.append(p.getClass().getSimpleName()).append(':').append(p.getText().trim()).append('|');
        }
        assertEquals("TitleParagraph:Plan 4711|DashListParagraph:eggs|QuoteParagraph:keep cold|", kinds.toString());
    }

    @Test
    public void richContentWithNoParagraphsMeasuresToItsPadding() {
        com.mitara.notes.preview.Preview view = (com.mitara.notes.preview.Preview) android.view.LayoutInflater
                .from(RuntimeEnvironment.getApplication()).inflate(com.mitara.notes.base.R.layout.rtftext_view_item, null, false);
        view.setRichText("", new java.util.ArrayList<>());
        // The width is bounded at 600 and the height is unspecified, so the view reports its
        // natural height.
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With empty text and no paragraphs, nothing adds height beyond the top and bottom
        // padding.
        assertEquals(view.getPaddingTop() + view.getPaddingBottom(), view.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarkdownViewGivenAFixedWidthTakesIt() {
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setText("# Plan\nbuy eggs and bread");
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // An EXACTLY width spec has to be reported back unchanged, whatever the text needs.
        assertEquals(600, view.getMeasuredWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarkdownViewGivenLongerTextGrows() {
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        int width = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.setText("eggs");
        view.measure(width, height);
        // Comparing against the one-line height keeps the check free of any particular font's
        // metrics.
        int oneLine = view.getMeasuredHeight();
        view.setText("eggs\nbread\nmilk\ntea");
        view.measure(width, height);
        assertTrue(view.getMeasuredHeight() > oneLine);
    }

    /**
     * Depth-first and pre-order: it returns the first Preview found, or null. The loop condition
     * also ends at once for views that are not ViewGroups.
     */
    private static com.mitara.notes.preview.Preview find(android.view.View v) {
        if (v instanceof com.mitara.notes.preview.Preview) {
            return (com.mitara.notes.preview.Preview) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            com.mitara.notes.preview.Preview found = find(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void paragraphStyleDecidesTheLineKind() {
        TextInfo line = new TextInfo(RuntimeEnvironment.getApplication(), new SpannableString("to buy"));
        // Applying TEXT_TODO and reading it back shows the type is stored on the line.
        line.applyType(Type.TEXT_TODO);
        assertEquals(Type.TEXT_TODO, line.getType());
        line.applyType(Type.TEXT_CENTER);
        assertEquals(Gravity.CENTER, line.getLayoutType());
        // Centring sets the layout gravity and resets the type to TEXT_NORMAL, so the to-do kind
        // does not survive a change of alignment.
        assertEquals(Type.TEXT_NORMAL, line.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarkdownViewMadeInCodeDrawsAQuoteAndAList() {
        // Built through the one-argument constructor, without an AttributeSet, unlike the other
        // MarkdownView tests.
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication());
        view.setText("> keep cold\n- eggs");
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 600, view.getMeasuredHeight());
        // Drawing into a real bitmap runs the quote and list drawing paths; a throw there fails
        // the test.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(view.getMeasuredHeight() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCentredBlankLineInAMarkdownViewMovesTheNextLineDown() {
        // The "[]" line sits between the same two lines, so "bread" should be painted lower than
        // when the two lines are adjacent.
        assertTrue(lowestInkedRow("eggs\n[]\nbread") > lowestInkedRow("eggs\nbread"));
    }

    /**
     * Draws into a transparent 600x1000 bitmap and scans rows from the bottom up, each row left to
     * right. It returns the first row holding any non-zero pixel, or -1 if nothing was painted.
     * Ink below row 999 is not seen.
     */
    private static int lowestInkedRow(String text) {
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setText(text);
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 600, view.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 1000, android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreviewGivenLongerTextGrows() {
        com.mitara.notes.preview.Preview view = (com.mitara.notes.preview.Preview) android.view.LayoutInflater
                .from(RuntimeEnvironment.getApplication()).inflate(com.mitara.notes.base.R.layout.markdown_view_item, null, false);
        int width = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Both calls pass the same second argument, so only the text length differs between the
        // two measurements.
        view.setPlainText("eggs", 0);
        view.measure(width, height);
        int oneLine = view.getMeasuredHeight();
        view.setPlainText("eggs\nbread\nmilk\ntea", 0);
        view.measure(width, height);
        assertTrue(view.getMeasuredHeight() > oneLine);
    }
}
