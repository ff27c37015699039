package unnamed;

import java.util.Random;

public class SharedRandom {
    /**
     * One generator serves the process. java.util.Random is thread safe, so callers may share it.
     */
    public static final Random random = new Random();
}
