/*
 * Holds a DisplayStyle and a ContentValue, which the shown code only reads through getters.
 */
package unnamed;

public class ContentPair {
    private DisplayStyle first;
    private ContentValue second;

    public DisplayStyle getFirst() {
        return first;
    }

    public ContentValue getSecond() {
        return second;
    }
}
