/*
 * Base for the record classes here: an id and a title, plus three string fields preset to the text
 * "null", "false" and "true", which subclasses inherit together with their getters and setters.
 */
package unnamed;

public class BaseRecord {
    private String id;
    private String title;
    /**
     * These defaults are strings, not a Java null or booleans, so callers must compare them with
     * equals.
     */
    private String defaultNull = "null";
    private String defaultFalse = "false";
    private String defaultTrue = "true";

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDefaultNull() { return defaultNull; }

    public void setDefaultNull(String defaultNull) { this.defaultNull = defaultNull; }

    public String getDefaultFalse() { return defaultFalse; }

    public void setDefaultFalse(String defaultFalse) { this.defaultFalse = defaultFalse; }

    public String getDefaultTrue() { return defaultTrue; }

    public void setDefaultTrue(String defaultTrue) { this.defaultTrue = defaultTrue; }
}
