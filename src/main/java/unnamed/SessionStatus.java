package unnamed;

/**
 * State of the push session: an ErrorPacket with a non-zero code sets status to 2.
 */
public class SessionStatus {
    public static int status;
}
