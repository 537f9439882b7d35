package com.mitara.notes;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;

import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MarkdownBlock;
import unnamed.MarkdownTypes.ParagraphType;
import unnamed.TextInfo;
import unnamed.Typesetter;

/** Rules the editor's formats rest on: markdown line kinds and rich-text paragraph styles. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void markdownLinesBecomeBlocksOfTheirKind() {
        List<MarkdownBlock> blocks = new Typesetter().layout("# Plan\n* eggs\n> keep cold\n**[Done]**\nplain",
                600, 40, Color.BLACK, 60, 50, 45, 30, 30, 7);
        assertEquals(ParagraphType.bigTitle, blocks.get(0).getType());
        assertEquals(ParagraphType.list, blocks.get(1).getType());
        assertEquals(ParagraphType.quote, blocks.get(2).getType());
        assertEquals(ParagraphType.noMarkdown, blocks.get(4).getType());
        assertEquals("Plan", blocks.get(0).getLines().get(0).toString().trim());
    }

    @Test
    public void paragraphStyleDecidesTheLineKind() {
        TextInfo line = new TextInfo(RuntimeEnvironment.getApplication(), new SpannableString("to buy"));
        line.applyType(Type.TEXT_TODO);
        assertEquals(Type.TEXT_TODO, line.getType());
        line.applyType(Type.TEXT_CENTER);
        assertEquals(Gravity.CENTER, line.getLayoutType());
        assertEquals(Type.TEXT_NORMAL, line.getType());
    }
}
