/*
 * Plain holder for one pushed item: name, label, description, type, url, owner, a flagged marker,
 * a raw tag list and a level, together with the message id, task id, app id, app key and address
 * of the message it arrived with.
 */
package unnamed;

import java.util.List;

public class ItemInfo {
    private String name;
    private String label;
    private String description;
    private String type;
    private String url;
    private String owner;
    /**
     * Starts unflagged; isFlagged reads false until setFlagged(true) is called.
     */
    private boolean flagged = false;
    /**
     * Raw List, so the element type is not checked. getTags returns the same list object that was
     * set, and changes through either reference are seen by both.
     */
    private List tags;
    /**
     * A primitive int, so it reads 0 until setLevel assigns it.
     */
    private int level;

    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getDescription() {
        return description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List getTags() {
        return tags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFlagged() {
        return flagged;
    }

    // the pushed message that the item came with, and where it came from
    private String messageId;
    private String taskId;
    private String appId;
    private String appKey;
    private String msgAddress;

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMsgAddress() {
        return msgAddress;
    }
}
