/*
 * Result of an operation: success, cancelled and handled markers that start false, plus a message,
 * data, an error text and details.
 */
package unnamed;

public class ResultRecord extends BaseRecord {
    private boolean success = false;
    private String message;
    private String data;

    private boolean cancelled = false;
    private boolean handled = false;
    /**
     * error and details start null; getError turns a null error into "", while getDetails returns
     * null as is.
     */
    private String error = null;
    private String details = null;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isHandled() {
        return handled;
    }

    public String getError() {
        // Callers can call methods on the result of getError without a null check, but cannot tell
        // an unset error from an empty one.
        return error == null ? "" : error;
    }

    public String getDetails() {
        return details;
    }
}
