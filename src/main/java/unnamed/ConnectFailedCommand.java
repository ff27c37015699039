package unnamed;

/**
 * Dispatched after a failed connection: the ServiceController then tries again later.
 */
public class ConnectFailedCommand extends BaseCommand {
    @Override
    public final int getType() {
        // The handlers shown match this command by instanceof, not by this number.
        return 65543;
    }
}
