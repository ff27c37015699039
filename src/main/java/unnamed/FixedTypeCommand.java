package unnamed;

/**
 * Dispatched after a failed connection: the ServiceController then tries again later.
 */
public class FixedTypeCommand extends BaseCommand {
    @Override
    public final int getType() {
        return 65543;
    }
}
