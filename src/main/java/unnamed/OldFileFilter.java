/*
 * Accepts files last modified more than a day (86,400,000 ms) before the filter was created.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class OldFileFilter implements FileFilter {
    final ServiceController owner;
    long now;
    long maxAgeMillis;

    OldFileFilter(ServiceController manager) {
        this.owner = manager;
        // now is fixed here, so a filter kept for hours still measures age from its creation time.
        this.now = System.currentTimeMillis();
        this.maxAgeMillis = 86400000L;
    }

    @Override
    public boolean accept(File file) {
        return (now - file.lastModified()) > maxAgeMillis;
    }
}
