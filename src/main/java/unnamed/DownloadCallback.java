package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

final class DownloadCallback implements DownloadListener {
    final ServiceController owner;
    final AtomicInteger pendingCount;
    final FlagRecord fileStore;
    final String appId;
    final String fileName;
    final JSONObject resultJson;

    DownloadCallback(ServiceController manager, AtomicInteger counter,
                     FlagRecord store, String id,
                     String file, JSONObject json) {
        this.owner = manager;
        this.pendingCount = counter;
        this.fileStore = store;
        this.appId = id;
        this.fileName = file;
        this.resultJson = json;
    }

    @Override
    public void onFileDone(DownloadState state, String id, String url, String filePath, Exception exception) {
        pendingCount.getAndDecrement();
        // OK_SOME_RES_FAILED counts as success here, so a file with some failed resources still
        // has its path stored.
        if (state == DownloadState.OK || state == DownloadState.OK_SOME_RES_FAILED) {
            fileStore.setValue("file://" + filePath);
            // The count is read again after the decrement, so in a batch of two the first success
            // sees 1 and waits, and the second sees 0 and reports.
            if (pendingCount.get() == 0) {
                try {
                    owner.service.a(appId, fileName, "1", resultJson.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
