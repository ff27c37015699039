package unnamed;

/**
 * The push session's state: online once the push server accepted the connection, started once the client
 * was reported, enabled while the session may send heartbeats; pushTime is when pushing began.
 */
public class PushSession {
    /**
     * These fields are static: one session state per process, shared by every task.
     */
    public static boolean isOnline;
    public static boolean started;
    public static boolean enabled;
    /**
     * StartUpTask treats 0 or 1 as unset and puts the current time in its place.
     */
    public static long pushTime;
    static String clientId;

    public static void setPushTime(long time) {
        pushTime = time;
    }

    public static String getClientId() {
        return clientId;
    }
}
