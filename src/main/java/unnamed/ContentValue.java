/*
 * Two read-only string fields with getters; nothing in this class assigns them, so they start
 * null.
 */
package unnamed;

/**
 * The content half of a ContentPair: the text shown in the styled slot and where a tap leads.
 */
public class ContentValue {
    private String text;
    private String link;

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
