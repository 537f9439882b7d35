/*
 * Supplies the ordered paragraphs a Preview loads and draws.
 */
package com.mitara.notes.preview;

import java.util.List;

public interface ParagraphSource {
    List<Paragraph> getParagraphs();
}
