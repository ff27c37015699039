/*
 * Holds the state of one download task and derives scheduling decisions from it: whether it may
 * start or restart now, when a failed task may retry, whether the network may be used, and a
 * running transfer speed. Repeated calls to updateSpeed keep the previous byte count and time in
 * speedSampleBytes and speedSampleStart between calls. Status and control are plain ints, and
 * DownloadContract decides which statuses count as finished or as errors.
 */
package unnamed;

import java.io.Serializable;

public class TaskInfo implements Serializable {
   /**
    * Volatile, so a value set on one thread is seen by another without locking.
    */
   public volatile boolean cancelled;
   public long speed;
   public int speedSampleBytes;
   long speedSampleStart;
   public boolean showNotification = true;
   public boolean autoInstall = true;
   public int id;
   public String uri;
   public boolean noIntegrity;
   public String hint;
   public String fileName;
   public String mimeType;
   public int destination;
   public int visibility;
   public int control;
   public int status;
   public int numFailed;
   public int retryAfter;
   public int redirectCount;
   public long lastModified;
   public long createdAt;
   public String referer;
   public String cookies;
   public String title;
   public String notificationPackage;
   public int totalBytes;
   public int currentBytes;
   public String description;
   public int fuzz;
   public String appName;
   public String packageName;
   public String versionName;
   public String iconUrl;
   public String checksum;
   public String source;
   public String channel;
   public String tag;
   public String extraInfo;
   public long expireTime;
   public int priority;
   public boolean silent;
   public String icon;
   // set once the download's end has been handled
   public boolean autoResume;
   // the next progress notification alerts with sound or vibration
   public boolean allowMobile = true;

   public TaskInfo(int id, String uri, boolean noIntegrity, String hint, String fileName, String mimeType, int destination, int visibility, int control, int status, int numFailed, int retryAfter, int redirectCount, long lastModified, long createdAt, String referer, String cookies, String title, String notificationPackage, int totalBytes, int currentBytes, String description, String appName, String packageName, String versionName, String iconUrl, String checksum, String source, String channel, String tag, String extraInfo, long expireTime, int priority, boolean silent) {
      this.id = id;
      this.uri = uri;
      this.noIntegrity = noIntegrity;
      this.hint = hint;
      this.fileName = fileName;
      this.mimeType = mimeType;
      this.destination = destination;
      this.visibility = visibility;
      this.control = control;
      this.status = status;
      this.numFailed = numFailed;
      this.retryAfter = retryAfter;
      this.redirectCount = redirectCount;
      this.lastModified = lastModified;
      this.createdAt = createdAt;
      this.referer = referer;
      this.cookies = cookies;
      this.title = title;
      this.notificationPackage = notificationPackage;
      this.totalBytes = totalBytes;
      this.currentBytes = currentBytes;
      this.description = description;
      // A random value from 0 to 1000 inclusive, fixed per task and added to the backoff base in
      // restartTime, so tasks that fail together retry at different times.
      this.fuzz = SharedRandom.random.nextInt(1001);
      this.appName = appName;
      this.packageName = packageName;
      this.versionName = versionName;
      this.iconUrl = iconUrl;
      this.checksum = checksum;
      this.source = source;
      this.channel = channel;
      this.tag = tag;
      this.extraInfo = extraInfo;
      this.expireTime = expireTime;
      this.priority = priority;
      this.silent = silent;
   }

   public void updateSpeed() {
      if (!DownloadContract.isFinishedStatus(this.status) && this.status == 192) {
         long timeDelta = System.currentTimeMillis() - this.speedSampleStart;
         // With no new bytes, speed drops to 0 after more than 1500 ms since the last call and
         // halves after more than 500 ms. Each call resets speedSampleStart, so with calls every
         // 600 ms and no progress speed halves each time and never reaches the 1500 ms branch.
         if (this.currentBytes == this.speedSampleBytes) {
            if (timeDelta > 1500L) {
               this.speed = 0L;
            } else if (timeDelta > 500L) {
               this.speed >>= 1;
            }
         } else {
            if (this.speedSampleStart != 0L) {
               // Bytes per second. Example: 50,000 new bytes over 500 ms give 50,000 * 1000 / 500
               // = 100,000. The first sample, with no start time yet, reports 0, and max(1, ...)
               // avoids dividing by zero.
               this.speed = Math.max(0, this.currentBytes - this.speedSampleBytes) * 1000L / Math.max(1L, timeDelta);
            } else {
               this.speed = 0L;
            }

            this.speedSampleBytes = this.currentBytes;
         }
         this.speedSampleStart = System.currentTimeMillis();
      } else {
         this.speed = 0L;
      }

   }

   public boolean isReadyToStart(long now) {
      // control 1 blocks starting whatever the status is.
      if (this.control == 1) {
         return false;
      } else if (this.status == 0) {
         return true;
      } else if (this.status == 190) {
         return true;
      } else if (this.status == 192) {
         return true;
      } else if (this.status == 193) {
         // Status 193 starts at once when there are no failures, and otherwise only after
         // restartTime has passed.
         if (this.numFailed == 0) {
            return true;
         } else if (this.restartTime() < now) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean canUseNetwork(boolean connectivity, boolean metered) {
      if (!connectivity) {
         return false;
      } else {
         // Destination 3 may run only on an unmetered connection; every other destination may use
         // any connected network.
         return this.destination != 3 || !metered;
      }
   }

   public long restartTime() {
      if (this.retryAfter > 0) {
         // retryAfter is added to lastModified directly, so both share its time unit.
         return this.lastModified + this.retryAfter;
      } else {
         // randomized backoff that doubles with each failure
         return this.lastModified + (1000 + this.fuzz) * 30 * (1 << this.numFailed - 1);
      }
   }

   public boolean isReadyToRestart(long now) {
      if (this.control == 1) {
         return false;
      } else if (this.status == 0) {
         return true;
      } else if (this.status == 190) {
         return true;
      } else if (this.status == 193 || DownloadContract.isErrorStatus(this.status)) {
         if (this.numFailed == 0) {
            return true;
         } else if (this.restartTime() < now) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean hasCompletionNotification() {
      // True only for a finished task whose visibility is 1.
      return DownloadContract.isFinishedStatus(this.status) && this.visibility == 1;
   }
}
