/*
 * Content observer that passes each change notification to DownloadService.onProviderChanged for
 * the service it was built with.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import sdk.download.DownloadService;

public class ServiceObserver extends ContentObserver {
   final DownloadService service;

   public ServiceObserver(DownloadService service) {
      // new Handler() needs a Looper on the constructing thread, and callbacks then run on that
      // thread.
      super(new Handler());
      this.service = service;
   }

   @Override
   public void onChange(boolean selfChange) {
      DownloadService.onProviderChanged(this.service);
   }
}
