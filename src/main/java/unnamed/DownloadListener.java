package unnamed;

/**
 * Told when one file of a pushed message has been downloaded, or has failed.
 */
public interface DownloadListener {
    void onFileDone(DownloadState state, String id, String url, String filePath, Exception exception);
}
