/*
 * Groups a path with its open FileOutputStream and an int mode; the constructor only stores them.
 */
package unnamed;

import java.io.FileOutputStream;

public class FileSink {
   String path;
   FileOutputStream file;
   int mode;

   public FileSink(String path, FileOutputStream file, int mode) {
      this.path = path;
      this.file = file;
      this.mode = mode;
   }
}
