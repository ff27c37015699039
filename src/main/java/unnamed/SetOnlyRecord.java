/*
 * BaseRecord with one string value, written through setValue.
 */
package unnamed;

public class SetOnlyRecord extends BaseRecord {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }
}
