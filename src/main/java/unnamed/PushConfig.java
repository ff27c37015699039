package unnamed;

import android.os.Environment;

/**
 * Where the push service connects (a setting: it points at this machine) and where pushed images are cached.
 */
public class PushConfig {
    public static String mpushSocketUrl = "socket://localhost";
    /**
     * This is read once, when the class loads, from the storage path at that moment.
     */
    public static String imageCacheDir = Environment.getExternalStorageDirectory().getPath() + "/push/images/";
}
