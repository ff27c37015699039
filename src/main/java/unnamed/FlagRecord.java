package unnamed;

import java.io.Serializable;

/**
 * BaseRecord is not Serializable, so its id, title and defaults are not written, and on reading
 * they come from BaseRecord's no-argument construction.
 */
public class FlagRecord extends BaseRecord implements Serializable {
    private String key;
    private String value;
    private boolean flag;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFlag() {
        return flag;
    }
}
