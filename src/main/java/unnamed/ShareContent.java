/*
 * Mutable holder for a share's title, content, image path, URL and summary, with plain getters and
 * setters; every field starts null and no setter checks its argument.
 */
package unnamed;

public class ShareContent {

    private String title;
    private String content;
    /**
     * Stored exactly as given; nothing here checks that the path exists.
     */
    private String imagePath;
    private String url;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
