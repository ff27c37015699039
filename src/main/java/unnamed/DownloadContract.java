/*
 * Builds content URIs for a download provider from a host supplied at runtime, and sorts integer
 * statuses into HTTP-style ranges; both URI fields stay null until setAuthority runs.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract implements BaseColumns {
    public static Uri downloadUri;
    static Uri fullItemUri;

    static {
        DownloadContract.downloadUri = null;
        DownloadContract.fullItemUri = null;
    }

    private DownloadContract() {
    }

    public static void setAuthority(String host) {
        DownloadContract.downloadUri = Uri.parse("content://" + host + "/download");
        DownloadContract.fullItemUri = Uri.parse("content://" + host + "/download/full/item");
    }

    public static boolean isSuccessStatus(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * Statuses 300 to 399 are neither success nor error, so 302 gives false here.
     */
    public static boolean isFinishedStatus(int status) {
        return status >= 200 && status < 300 || status >= 400 && status < 600;
    }
}
