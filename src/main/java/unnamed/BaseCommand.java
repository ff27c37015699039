package unnamed;

/**
 * A command, event or task handed through the Dispatcher; getType tells its kind.
 */
public class BaseCommand {
    /**
     * 0 is the plain kind. Subclasses return their own codes, ConnectFailedCommand for example
     * 65543.
     */
    public int getType() {
        return 0;
    }
}
