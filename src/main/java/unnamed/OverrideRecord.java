/*
 * Keeps its id in its own field, leaving BaseRecord's id field unused.
 */
package unnamed;

public class OverrideRecord extends BaseRecord {
    private String value;

    @Override
    public String getId() {
        return this.value;
    }

    @Override
    public void setId(String id) {
        this.value = id;
    }
}
