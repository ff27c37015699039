/*
 * Adds a single string value, read and written directly, to BaseRecord.
 */
package unnamed;

public class SingleValueRecord extends BaseRecord {
    private String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
