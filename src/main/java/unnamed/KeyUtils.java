package unnamed;

import java.util.Locale;

public class KeyUtils {
    /**
     * The form in which two keys are compared: trimmed and in lower case; null reads as "".
     */
    public static String normalize(String key) {
        // Locale.US keeps the lowering fixed; under a Turkish default locale "I" would become a
        // dotless i.
        return key == null ? "" : key.trim().toLowerCase(Locale.US);
    }
}
