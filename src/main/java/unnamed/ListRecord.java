/*
 * Serializable record with a label, key, group, category, file name and raw item list, on top of
 * BaseRecord.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * BaseRecord is not Serializable, so only this class's fields are written; id, title and the
 * default strings come back from BaseRecord's constructor on reading.
 */
public class ListRecord extends BaseRecord implements Serializable {
    private String label;
    /**
     * Raw List; serialization succeeds only if its elements are themselves serializable.
     */
    private List items;
    private String key;
    private String group;
    private String category;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List getItems() {
        return items;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
