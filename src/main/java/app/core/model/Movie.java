/*
 * Mutable data holder filled through setters; which fields get set depends on the source. As the
 * database tests show, a tab row sets only tabId and name, a crank row sets the basic movie
 * fields, and a watched row sets those plus the two resume fields. MovieAdapter reads it back to
 * label cards and to fill the player's extras.
 */
package app.core.model;

/**
 * One movie of a list, or one category tab row (tab id and name only), or one watched row.
 */
public class Movie {

    /**
     * Kept as text even when numeric; the watched table's test stores "42".
     */
    private String id;
    /**
     * Set only on tab rows and otherwise left at 0. CategoryIndexActivity sends it to
     * CategoryActivity as a string.
     */
    private int tabId;
    private String name;
    /**
     * Text such as "7.8", shown as-is on the card and never parsed here.
     */
    private String rating;
    private String content;
    private String year;
    private String thumbnail;
    private String detail;
    private String description;
    private String directUrl;
    private String resumeWindow;
    /**
     * Resume state of a watched row, kept as text, for example window "1" and position "65000".
     * Rows from other sources leave it null.
     */
    private String resumePosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public String getResumeWindow() {
        return resumeWindow;
    }

    public void setResumeWindow(String resumeWindow) {
        this.resumeWindow = resumeWindow;
    }

    public String getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(String resumePosition) {
        this.resumePosition = resumePosition;
    }
}
