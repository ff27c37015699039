/*
 * Holds a name, an alias and an extra string on top of the id, title and default strings inherited
 * from BaseRecord, with plain getters and setters.
 */
package unnamed;

public class AliasRecord extends BaseRecord {
    private String name;
    private String alias;
    private String extra;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
