/*
 * Named value with an extra string and a timestamp, on top of BaseRecord.
 */
package unnamed;

public class TimedRecord extends BaseRecord {
    private String name;
    private String value;
    private long timeMillis;
    private String extra;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public long getTimeMillis() {
            // A zero time is replaced by the current time on first read and then kept, so two
            // reads agree; setTimeMillis(0) makes the next read stamp it again.
            if (timeMillis == 0) {
                timeMillis = System.currentTimeMillis();
            }
            return timeMillis;
    }

    public void setTimeMillis(long timeMillis) { this.timeMillis = timeMillis; }

    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
