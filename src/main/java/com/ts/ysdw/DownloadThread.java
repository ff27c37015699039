/*
 * Downloads one file over HTTP on its own thread into path/m_strFileName, writing first to a
 * ".bak" file that is renamed into place only when its length matches the reported content length.
 * run() passes the constructor's values to DownloadLib, and StopThread sets a flag that the read
 * loop checks before each read. Progress and every outcome go to the optional OnProgress callback,
 * called on the download thread, as (total, received) pairs.
 */
package com.ts.ysdw;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {
    Context mContext;
    boolean m_bIsStopThread = false;
    String m_strFileName;
    String m_strPath;
    String m_strUri;
    OnProgress mOnProgress = null;

    /**
     * nCurrent equal to nTotal means done or skipped, 0 means the old file could not be deleted,
     * and -1 means an error, with nTotal 0 when the connection itself failed.
     */
    public interface OnProgress {
        void OnFinish(int nTotal, int nCurrent);
    }

    DownloadThread(Context ctx, String strUri, String path, String strFileName) {
        this.mContext = ctx;
        this.m_strUri = strUri;
        this.m_strFileName = strFileName;
        this.m_strPath = path;
    }

    public void setOnProgress(OnProgress onfinish) {
        this.mOnProgress = onfinish;
    }

    /**
     * After a stop the loop ends early, the short .bak fails the length check and is deleted, and
     * DownloadLib returns -1.
     */
    public void StopThread() {
        this.m_bIsStopThread = true;
        interrupt();
    }

    @Override
    public void run() {
        DownloadLib(this.m_strUri, this.m_strPath, this.m_strFileName);
    }

    // Returns 0 once the file is fully downloaded and in place, -1 otherwise.
    public int DownloadLib(String urlStr, String path, String strFileName) {
        OutputStream fileOutput = null;
        URL url;
        InputStream input;
        int nContentLeght;
        File fileBak;
        try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            input = conn.getInputStream();
            nContentLeght = conn.getContentLength();
            // Responses without a length, under 1048576 bytes, or not 200 are refused; e.g. a
            // 500000-byte body reports OnFinish(500000, 500000) and returns -1.
            if (nContentLeght == -1 || nContentLeght < 1048576 || conn.getResponseCode() != 200) {
                utility.Log("", "nContentLeght == -1");
                if (this.mOnProgress != null) {
                    this.mOnProgress.OnFinish(nContentLeght, nContentLeght);
                }
                return -1;
            }
            File file = new File(path + "/" + this.m_strFileName);
            if (file.exists()) {
                utility.Log("", " " + file.length() + " " + file.getName() + " lenght:" + conn.getContentLength());
                // An existing file of exactly the reported length counts as complete: no bytes are
                // fetched and -1 is returned.
                if (conn.getContentLength() == file.length()) {
                    System.out.println("dont need to download");
                    if (this.mOnProgress != null) {
                        this.mOnProgress.OnFinish(nContentLeght, nContentLeght);
                    }
                    return -1;
                }
                System.out.println("download again  " + file.length() + " " + conn.getContentLength());
                // The stale copy is removed first; if that fails, nothing is downloaded and
                // OnFinish reports 0 received.
                if (!file.delete()) {
                    if (this.mOnProgress != null) {
                        this.mOnProgress.OnFinish(nContentLeght, 0);
                    }
                    return -1;
                }
                fileBak = new File(path + "/" + this.m_strFileName + ".bak");
            } else {
                fileBak = new File(path + "/" + this.m_strFileName + ".bak");
            }
            utility.Log("", "start to download file");
            if (!fileBak.exists()) {
                new File(path).mkdir();
                utility.Log("", "mkdir " + path);
            } else {
                fileBak.createNewFile();
            }
            fileOutput = new FileOutputStream(fileBak);
            try {
                byte[] buffer = new byte[4096];
                int nRecvBytes = 0;
                int nProgressCount = 0;
                while (!this.m_bIsStopThread) {
                    // read blocks, so a stop set meanwhile is seen only after this read returns.
                    int nReadBytes = input.read(buffer);
                    if (nReadBytes == -1) {
                        break;
                    }
                    fileOutput.write(buffer, 0, nReadBytes);
                    nRecvBytes += nReadBytes;
                    // report progress only every 30 reads
                    if (this.mOnProgress != null && nProgressCount >= 30) {
                        // The counter is checked before it grows, so the first report comes on the
                        // 31st read and then every 30th, e.g. at most 126976 bytes in with full
                        // 4096-byte reads.
                        nProgressCount = 0;
                        this.mOnProgress.OnFinish(nContentLeght, nRecvBytes);
                    }
                    nProgressCount++;
                }
                // A final report always follows the loop, also after a stop, so the last call
                // carries the true received count.
                if (this.mOnProgress != null) {
                    this.mOnProgress.OnFinish(nContentLeght, nRecvBytes);
                }
                fileOutput.flush();
                fileOutput.close();
                fileOutput = null;
                // Only a .bak whose length equals the content length is renamed; a short one is
                // deleted, so the final name never receives a partial download.
                if (fileBak.length() == nContentLeght) {
                    if (fileBak.renameTo(new File(path + "/" + this.m_strFileName))) {
                        return 0;
                    }
                } else {
                    fileBak.delete();
                }
                return -1;
            } catch (Exception ex) {
                if (this.mOnProgress != null) {
                    this.mOnProgress.OnFinish(nContentLeght, -1);
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (fileBak != null) {
                    fileBak.delete();
                }
                return -1;
            }
        } catch (MalformedURLException e) {
            if (this.mOnProgress != null) {
                this.mOnProgress.OnFinish(0, -1);
            }
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            if (this.mOnProgress != null) {
                this.mOnProgress.OnFinish(0, -1);
            }
            e.printStackTrace();
            return -1;
        } finally {
            // finally runs after each return above, and a close that throws here makes the result
            // -1; the normal path nulls fileOutput first so it is not closed twice.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                System.out.println("success");
            } catch (IOException e) {
                System.out.println("fail");
                e.printStackTrace();
                return -1;
            }
        }
    }
}
