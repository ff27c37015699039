/*
 * Identifies a message by id, key, action and timestamp. matches returns 1 when the keys agree
 * after KeyUtils.normalize and the actions are equal, and 0 otherwise.
 */
package unnamed;

public class MessageKey {
    long id;
    String key;
    String action;
    long timestamp;

    public MessageKey(long id, String key, String action, long timestamp) {
        this.id = id;
        this.key = key;
        this.action = action;
        this.timestamp = timestamp;
    }

    public int matches(MessageKey other) {
        // id and timestamp take no part in the match, and a null action on this side throws
        // NullPointerException from equals.
        return KeyUtils.normalize(key).equals(KeyUtils.normalize(other.getKey())) && action.equals(other.getAction()) ? 1 : 0;
    }

    public String getAction() {
        return this.action;
    }

    public long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
