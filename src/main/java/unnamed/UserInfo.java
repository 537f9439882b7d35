/*
 * Holds five strings whose getters read different fields than their names: getEventName returns
 * category, getCategory returns tag, getTag returns subCategory, getSubCategory returns extra, and
 * getExtra returns eventName.
 */
package unnamed;

public class UserInfo {
    private String category;
    private String tag;
    private String subCategory;
    private String extra;
    private String eventName;

    public UserInfo(String category,String tag) {
        this.category=category;
        this.tag=tag;
    }

    public UserInfo(String category,String tag,String subCategory) {
        this(category,tag);
        // The third argument is stored in eventName, which getExtra returns.
        this.eventName=subCategory;
    }

    public String getCategory() {
        return tag;
    }

    public String getTag() {
        return subCategory;
    }

    public void setTag(String tag) {
        this.subCategory=tag;
    }

    public String getSubCategory() {
        return extra;
    }

    public void setSubCategory(String subCategory) {
        this.extra=subCategory;
    }

    public String getExtra() {
        return eventName;
    }

    public String getEventName() {
        return category;
    }
}
