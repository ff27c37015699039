/*
 * Mutable status holder for a push exchange: payload, client id, time, extra, code, message, retry
 * and attempt counts, a tag, and numeric fields with set defaults. Setting the time, code, client
 * id, message or extra also switches enabled on; the other setters leave it as it is.
 */
package unnamed;

public class PushStatus {
    private String payload;
    private String clientId;
    private long timeMillis;
    private String extra;
    private int code;
    private String message;
    private int retries;
    private int attempts;
    private boolean enabled;
    private byte flag = 0;
    private int version = -1;
    /**
     * Non-zero defaults: version and errorCode start at -1 and status at 1, so a reading of 0 is
     * not the initial value.
     */
    private int status = 1;
    private String tag;
    private int errorCode = -1;

    public PushStatus() {
        // tag and payload start as "" rather than null, so their getters return non-null text
        // until null is set.
        tag = "";
        payload = "";
        attempts = 0;
    }

    public void setTimeMillis(long millis) {
        this.timeMillis = millis;
        // enabled is switched on even when millis is 0.
        setEnabled(true);
    }

    public void setPayload(String data) { payload = data; }

    public void setEnabled(boolean flag) { enabled = flag; }

    public String getPayload() { return payload; }

    public void setCode(int code) {
        this.code = code;
        setEnabled(true);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        setEnabled(true);
    }

    public String getClientId() { return clientId; }

    public void setTag(String str) { tag = str; }

    public void setRetries(int count) { retries = count; }

    public void setAttempts(int count) { attempts = count; }

    public void setMessage(String message) {
        this.message = message;
        setEnabled(true);
    }

    public long getTimeMillis() { return timeMillis; }

    public void setExtra(String str) {
        extra = str;
        setEnabled(true);
    }

    public int getStatus() { return status; }

    public void setStatus(int value) { status = value; }

    public int getVersion() { return version; }

    public int getCode() { return code; }

    public String getExtra() { return extra; }

    public String getTag() { return tag; }

    public byte getFlag() { return flag; }

    public int getRetries() { return retries; }

    public int getAttempts() { return attempts; }

    // bytes of entry data that the last parse read
    private int consumed;

    public void setConsumed(int count) { consumed = count; }
}
