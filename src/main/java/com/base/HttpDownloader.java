/*
 * A single shared downloader runs one background thread that takes unfinished TitleInfo records
 * from DownloadData and writes each to its local path over HTTP. When at least BUFFER_SIZE bytes
 * are already recorded, it resumes with a Range request. Callers on other threads steer the loop
 * through mnNeedReflash and mCurTitleInfo. setCurPlayingTitle puts one title ahead of the queue,
 * and ivalidate asks for the list to be reloaded. Progress and completion are stored with
 * DownloadData.UpdateOrInsert and reported through OnDownLoadFinish. An mnConnectError of 2 marks
 * an item as paused, and the loop skips it until that mark is cleared. getDownloadFileInfo and
 * getDownloadFileInfoByGet probe a URL for its length and for range support.
 */
package com.base;

import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloader {
    static final String Tag = "HttpDownloader";
    
    /**
     * Sentinel stored in mnTotalSize when the server sends no Content-Length. With it, the read
     * loop in downLoad runs until the end of the stream instead of comparing against a size.
     */
    public static final int UNKOWNLEN = 40000123; // 未知文件大小

    // 读取数据缓存大小
    private static final int BUFFER_SIZE = 1024;

    /**
     * Created on the first call to Instance() and then returned to every caller.
     */
    static HttpDownloader _instance = null;

    OnDownLoadFinish mOnDownLoadFinish = null;
    /**
     * Written by setCurPlayingTitle and ivalidate from callers' threads. The download thread reads
     * it to reload its list, and the read loop reads it to check for a pause or a change of
     * priority.
     */
    boolean mnNeedReflash = false;

    /**
     * Record for the title to serve first. It is cleared once that title is finished, invalid, or
     * no longer in the store.
     */
    TitleInfo mCurTitleInfo = null;
    /**
     * A Thread can be started only once, so StartDownLoad swaps in a new instance after this one
     * has terminated.
     */
    DownLoadThread mDownLoadThread = new DownLoadThread();

    public void setFinishListener(OnDownLoadFinish onfinish) {
        this.mOnDownLoadFinish = onfinish;
    }

    // 下载进度及完成回调
    public interface OnDownLoadFinish {
        /**
         * Called about every 3 seconds with progress, and again when a file completes. The caller
         * ignores the return value.
         */
        public int OnFinish(TitleInfo mTitleInfo);
    }

    public static HttpDownloader Instance() {
        if (_instance == null)
            _instance = new HttpDownloader();
        return _instance;
    }

    public boolean isBusy() {
        return mDownLoadThread.isDownLoadBusy();
    }

    /**
     * Returns 0 when the thread was started and -1 when it is busy or still alive. A thread in
     * state NEW starts directly.
     */
    public int StartDownLoad(TitleInfo httpFileInfo) {
        int nRet = -1;

        if (!isBusy()) {
            // A thread that has ended cannot be started again, so a new one takes its place.
            if (mDownLoadThread.getState() == Thread.State.TERMINATED)
                mDownLoadThread = new DownLoadThread();
            // The passed record only seeds mHttpFileInfo. run chooses its own items from the
            // unfinished list and overwrites that field.
            nRet = mDownLoadThread.StartDownLoad(httpFileInfo);
        }
        return nRet;
    }

    public void StopThread() {
        if (mDownLoadThread != null)
            mDownLoadThread.StopThread();
    }

    public class DownLoadThread extends Thread {
        boolean m_bIsStopThread = false;
        TitleInfo mHttpFileInfo = null;

        boolean mbIsBusy = false;

        /**
         * Queue of pending items, consumed from the front by remove(0) and refilled only when
         * empty.
         */
        List<TitleInfo> mlstUnfinish = null;

        private void getUnFinish() {
            utility.Log(Tag, "getUnFinish");
            mlstUnfinish = DownloadData.Instance().getUnfinish(mainActivity.s_MainActivity, false);
        }

        /**
         * sleep is static, so this pauses whichever thread calls Delay. An interrupt ends the wait
         * early and is only printed.
         */
        void Delay(int nNum) {
            try {
                sleep(nNum);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the stop flag, then blocks the calling thread for one second. It then interrupts
         * the worker to cut short any Delay it is in. The worker leaves its loops at the next flag
         * check.
         */
        public void StopThread() {
            m_bIsStopThread = true;
            Delay(1000);
            interrupt();
        }

        /**
         * isAlive guards the one-time start(). Calling start() again on a live or finished thread
         * would throw IllegalThreadStateException.
         */
        public int StartDownLoad(TitleInfo httpFileInfo) {
            int nRet = -1;
            if (!isBusy() && !isAlive()) {
                this.mHttpFileInfo = httpFileInfo;
                this.start();
                nRet = 0;
            }
            return nRet;

        }

        /**
         * Synchronized so that isBusy, called from other threads, sees the value the worker wrote.
         */
        synchronized void setBusy(boolean bBusy) {
            mbIsBusy = bBusy;

        }

        public synchronized boolean isDownLoadBusy() {
            return mbIsBusy;
        }

        public void run() {
            super.run();
            setBusy(true);

            int nCount = 0;
            long nLastTime = 0;

            do {

                // canRecord is checked at most every 20 s. nLastTime starts at 0, so the first
                // pass checks. On a false result the pass waits 10 s and is skipped. Within 20 s
                // the next pass does not check again, so it proceeds anyway.
                if (Math.abs(System.currentTimeMillis() - nLastTime) > 20000) {
                    nLastTime = System.currentTimeMillis();
                    if (!DownloadData.canRecord(false)) {
                        Delay(10000);
                        continue;
                    }
                }
                // Snapshot taken before the flag may be cleared below, so the priority step in
                // this same pass still sees the request.
                boolean bNeedReflash = mnNeedReflash;
                // The store is read only when the queue is empty, and then only if a refresh was
                // requested or after 20 empty passes. With the 500 ms wait of an empty pass, that
                // is about every 10 s. ++nCount is skipped when the flag is set.
                if ((mlstUnfinish == null || mlstUnfinish.size() <= 0) && (mnNeedReflash || ++nCount >= 20)) {
                    nCount = 0;
                    mnNeedReflash = false;
                    getUnFinish();
                }

                if (mlstUnfinish != null && mlstUnfinish.size() > 0) {
                    TitleInfo updateinfo = null;
                    // Leaving the loop here still reaches setBusy(false).
                    if (mainActivity.s_MainActivity == null)
                        break;

                    // Priority step. It re-reads the current title and clears a pause mark so the
                    // title can download again. The title is dropped if invalid or already
                    // complete. Otherwise its copy is removed from the queue so it is not fetched
                    // twice.
                    if (bNeedReflash && mCurTitleInfo != null && HttpDownloader.isValid(mCurTitleInfo)) {
                        updateinfo = DownloadData.Instance().getTitleInfo(mainActivity.s_MainActivity, mCurTitleInfo.mStrProvince, mCurTitleInfo.mStrCity, mCurTitleInfo.mStrTitle);
                        if (updateinfo.mnConnectError == 2) {
                            updateinfo.mnConnectError = 0;
                            DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, updateinfo, false);

                        }
                        int nFileSize = mainActivity.getLocalFileSize(updateinfo);
                        // mnTotalSize > 0 keeps a record with no known size from counting as
                        // complete just because its local file is empty.
                        if (!HttpDownloader.isValid(updateinfo) || (updateinfo.mnIsFinish == 1 && nFileSize >= updateinfo.mnTotalSize) || (nFileSize >= updateinfo.mnTotalSize && updateinfo.mnTotalSize > 0)) {
                            updateinfo = null;
                            mCurTitleInfo = null;
                        } else
                            for (int i = 0; i < mlstUnfinish.size(); ++i) {
                                if (mlstUnfinish.get(i) != null && HttpDownloader.isEqual(mlstUnfinish.get(i), updateinfo)) {
                                    mlstUnfinish.remove(i);
                                    break;
                                }
                            }
                    }

                    // When there is no priority title, the head of the queue is taken and removed.
                    if (updateinfo == null)
                        updateinfo = mlstUnfinish.remove(0);

                    mHttpFileInfo = updateinfo;
                    
                    utility.Log("", " try to download " + updateinfo.mStrLocalUrl);
                    if (mHttpFileInfo != null) {
                        int nFileSize = mainActivity.getLocalFileSize(mHttpFileInfo);

                        // The record is already complete, or its counters and the local file size
                        // all equal the total. No download is needed, only the finished flag may
                        // need writing.
                        if (mHttpFileInfo.mnIsFinish == 1 || (mHttpFileInfo.mnFinishSize == mHttpFileInfo.mnTotalSize && mHttpFileInfo.mnTotalSize != 0 && nFileSize == mHttpFileInfo.mnTotalSize)) {
                            if (mHttpFileInfo.mnFinishSize == mHttpFileInfo.mnTotalSize && mHttpFileInfo.mnTotalSize != 0 && mHttpFileInfo.mnIsFinish != 1) {

                                // The wait before the write is 2 s when mnIsFinish is 10,
                                // otherwise 0.5 s.
                                if (mHttpFileInfo.mnIsFinish == 10)
                                    Delay(2000);
                                else
                                    Delay(500);
                                mHttpFileInfo.mnIsFinish = 1;
                                utility.Log("", "download UpdateOrInsert" + updateinfo.mStrLocalUrl + " " + (mCurTitleInfo == null ? "null" : mCurTitleInfo.mnIsFinish));
                                DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, false);
                                // Reads the record back to confirm the finished flag was stored,
                                // and logs when it was not.
                                updateinfo = DownloadData.Instance().getTitleInfo(mainActivity.s_MainActivity, mHttpFileInfo.mStrProvince, mHttpFileInfo.mStrCity, mHttpFileInfo.mStrTitle);
                                if (updateinfo.mnIsFinish != 1) {
                                    utility.Log("", "download UpdateOrInsert error!");
                                }
                            }
                        } else if (mHttpFileInfo.mnConnectError != 2) {
                            utility.Log("", "download2 UpdateOrInsert" + updateinfo.mStrLocalUrl);
                            downLoad(mHttpFileInfo);
                            Delay(100);
                        } else
                            Delay(100);

                    } else
                        Delay(10);
                } else
                    Delay(500);
            } while (!m_bIsStopThread);

            setBusy(false);
        }

        /**
         * Fetches one record into its local file. The parameter shadows the thread's field. Every
         * outcome is written back through UpdateOrInsert: finished, partial progress, or
         * mnConnectError 2.
         */
        public void downLoad(TitleInfo mHttpFileInfo) {

            if (mHttpFileInfo == null || mainActivity.s_MainActivity == null)
                return;

            // A local path shorter than 4 characters counts as missing. A file name is generated
            // and stored before any size check.
            if (mHttpFileInfo.mStrLocalUrl == null || mHttpFileInfo.mStrLocalUrl.length() < 4) {
                DownloadData.Instance().initMp3LoadFileName(mainActivity.s_MainActivity, mHttpFileInfo, null);
                DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, false);
            }

            int nFileSize = mainActivity.getLocalFileSize(mHttpFileInfo);
            if (nFileSize != 0)
                utility.Log("", "try to resume download finish:" + mHttpFileInfo.mnFinishSize + " total:" + mHttpFileInfo.mnTotalSize + " filesize:" + nFileSize + " AcceptRanges:" + (mHttpFileInfo.mnAcceptRanges == 1));

            // A local file that already holds mnTotalSize bytes is taken as complete without any
            // request.
            if (nFileSize == mHttpFileInfo.mnTotalSize && mHttpFileInfo.mnTotalSize != 0) {
                utility.Log(Tag, "文件已经存在 downLoad finish "+mHttpFileInfo.mStrTitle);
                mHttpFileInfo.mnIsFinish = 1;
                mHttpFileInfo.mnFinishSize = mHttpFileInfo.mnTotalSize;
                DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);
                if (mOnDownLoadFinish != null)
                    mOnDownLoadFinish.OnFinish(mHttpFileInfo);

                return;
            }

            byte[] buffer = new byte[BUFFER_SIZE];

            try {

                // 校验URL格式，非法时抛出MalformedURLException
                new URL(mHttpFileInfo.mStrUrl);

                // Resume offset comes from the recorded byte count, not from the local file size.
                long nStart = mHttpFileInfo.mnFinishSize;
                long nEnd = mHttpFileInfo.mnTotalSize - 1;

                HttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet();

                try {
                    httpget.setURI(new URI(mHttpFileInfo.mStrUrl));
                } catch (URISyntaxException e2) {
                    e2.printStackTrace();
                    DownloadError(mHttpFileInfo);
                    return;
                }

                HttpResponse response = null;
                BufferedInputStream inputStream = null;
                // A Range request is sent only when at least 1024 bytes are recorded. With
                // mnFinishSize 500, the plain GET below runs and restarts from 0.
                if (nStart >= BUFFER_SIZE) {
                    httpget.addHeader("Range", "bytes=" + nStart + "-");

                    try {
                        response = httpclient.execute(httpget);

                        // Only a 206 answer is used for resuming. Exceptions are swallowed so the
                        // plain GET below still runs.
                        if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 206) {

                            // A 206 answer's length is only the rest, from nStart on.
                            if (mHttpFileInfo.mnTotalSize == 0 || mHttpFileInfo.mnTotalSize == UNKOWNLEN)
                                if (getAndSaveLenght(response, mHttpFileInfo) > 0)
                                    mHttpFileInfo.mnTotalSize += nStart;

                            // A 206 answer proves range support, so the flag is set and saved
                            // once.
                            if (mHttpFileInfo.mnAcceptRanges != 1) {
                                mHttpFileInfo.mnAcceptRanges = 1;
                                DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);
                            }

                            inputStream = new BufferedInputStream(new BufferedInputStream(response.getEntity().getContent()));
                        }
                    } catch (Exception e) {

                    }
                }

                if (inputStream == null) {

                    try {

                        // A new request without the Range header; aborting the first one
                        // releases the connection its unread answer still holds.
                        httpget.abort();
                        httpget = new HttpGet(httpget.getURI());
                        response = httpclient.execute(httpget);
                        if (response != null && response.getStatusLine() != null) {
                            // Only a 200 answer is used. Any other status leaves inputStream null,
                            // and DownloadError marks the item paused.
                            if (response.getStatusLine().getStatusCode() == 200) {

                                // Sets mnTotalSize from Content-Length, or to UNKOWNLEN when the
                                // header is missing or 0.
                                getAndSaveLenght(response, mHttpFileInfo);

                                inputStream = new BufferedInputStream(new BufferedInputStream(response.getEntity().getContent()));
                                // A full body starts at byte 0, so writing and the byte count
                                // restart from there.
                                nStart = 0;
                                mHttpFileInfo.mnFinishSize = 0;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {

                    // "rw" opens the file or creates it. seek makes a resumed download overwrite
                    // from nStart, and bytes already past that point stay in place.
                    RandomAccessFile fos = new RandomAccessFile(mHttpFileInfo.mStrLocalUrl, "rw");
                    fos.seek(nStart);

                    int len = 0;
                    long nLastUpdataTime = 0;
                    // Example: total 5000 and finish 4096. One read of 904 bytes makes finish 5000
                    // and the loop ends. With UNKOWNLEN it runs until end of stream, a pause, a
                    // stop, or a break.
                    while ((mHttpFileInfo.mnFinishSize < mHttpFileInfo.mnTotalSize || mHttpFileInfo.mnTotalSize == UNKOWNLEN) && !m_bIsStopThread) {
                        len = inputStream.read(buffer, 0, BUFFER_SIZE);
                        // End of stream marks the item paused, whether the stream stopped early or
                        // an unknown-length file ended. The completion test below tells the two
                        // cases apart through len.
                        if (len == -1) {
                            mHttpFileInfo.mnConnectError = 2;
                            break;
                        }

                        fos.write(buffer, 0, len);

                        mHttpFileInfo.mnFinishSize += len;

                        // Roughly every 3 s, progress is checked against a pause stored in the
                        // record, reported, and saved.
                        if (Math.abs(System.currentTimeMillis() - nLastUpdataTime) > 3000) {

                            nLastUpdataTime = System.currentTimeMillis();

                            if (mnNeedReflash) {
                                TitleInfo tmpinfo = DownloadData.Instance().getTitleInfo(mainActivity.s_MainActivity, mHttpFileInfo.mStrProvince, mHttpFileInfo.mStrCity, mHttpFileInfo.mStrTitle);
                                if (tmpinfo.mnConnectError == 2)
                                    mHttpFileInfo.mnConnectError = 2;
                            }

                            if (mOnDownLoadFinish != null)
                                mOnDownLoadFinish.OnFinish(mHttpFileInfo);

                            utility.Log(Tag, "downLoad Onfinish " + mHttpFileInfo.mnFinishSize + "/" + mHttpFileInfo.mnTotalSize);
                            DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);

                            // When a different priority title is pending and still unfinished,
                            // reading stops. The run loop then switches to that title. This
                            // happens only when the server supports ranges, so the saved progress
                            // can be resumed later.
                            if (mnNeedReflash && mHttpFileInfo.mnAcceptRanges == 1)
                                if (mCurTitleInfo != null && !mCurTitleInfo.mStrTitle.equals(mHttpFileInfo.mStrTitle)) {
                                    TitleInfo tmpinfo = DownloadData.Instance().getTitleInfo(mainActivity.s_MainActivity, mCurTitleInfo.mStrProvince, mCurTitleInfo.mStrCity, mCurTitleInfo.mStrTitle);
                                    if (tmpinfo == null || tmpinfo.mnIsFinish == 1)
                                        mCurTitleInfo = null;
                                    else
                                        break;

                                }
                        }

                        // A pause from end of stream or from the stored record ends reading after
                        // this chunk has been written and counted.
                        if (mHttpFileInfo.mnConnectError == 2) {
                            utility.Log(Tag, "downLoad Onfinish pause "+mHttpFileInfo.mStrTitle);
                            break;
                        }

                    }



                    // An unknown-length download counts as complete only at the end of the stream
                    // and after more than 10000 bytes arrived, so neither a stop or pause nor a
                    // short error reply is taken as the file.
                    if ((mHttpFileInfo.mnFinishSize == mHttpFileInfo.mnTotalSize || (mHttpFileInfo.mnTotalSize == UNKOWNLEN && mHttpFileInfo.mnFinishSize > 10000 && len == -1) )&& mHttpFileInfo.mnTotalSize != 0) {
                        utility.Log(Tag, "downLoad finish " + mHttpFileInfo.mStrTitle);
                        mHttpFileInfo.mnIsFinish = 1;
                        DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);  
                        if (mOnDownLoadFinish != null)
                            mOnDownLoadFinish.OnFinish(mHttpFileInfo);
                    }
                    else {
                        // Partial progress is saved so the next attempt resumes from mnFinishSize.
                        DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);
                        utility.Log(Tag, "downLoad unfinish " + mHttpFileInfo.mStrTitle+" "+mHttpFileInfo.mnFinishSize+"/"+mHttpFileInfo.mnTotalSize);
                    }
                        

                    inputStream.close();
                    fos.close();

                } else {
                    // Neither request produced a usable body.
                    DownloadError(mHttpFileInfo);

                }
            } catch (IOException e) {
                // This covers a malformed URL, which is a subclass of IOException, and file or
                // stream failures. The item is marked paused with its progress stored.
                mHttpFileInfo.mnConnectError = 2;
                DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, mHttpFileInfo, true);
                utility.Log(Tag, "downLoad IOException "+mHttpFileInfo.mStrTitle+ " "+mHttpFileInfo.mnFinishSize+"/"+mHttpFileInfo.mnTotalSize);
                e.printStackTrace();

            }

        }
    }

    public static boolean isValid(TitleInfo httpfileinfo) {
        return httpfileinfo != null && httpfileinfo.mStrCity != null && httpfileinfo.mStrProvince != null && httpfileinfo.mStrTitle != null;
    }

    /**
     * Two records are the same title when province, city and title all match. A record missing any
     * of them equals nothing.
     */
    public static boolean isEqual(TitleInfo httpFileInfo1, TitleInfo httpFileInfo2) {
        if (isValid(httpFileInfo1) && isValid(httpFileInfo2))
            return httpFileInfo1.mStrProvince.equals(httpFileInfo2.mStrProvince) && httpFileInfo1.mStrCity.equals(httpFileInfo2.mStrCity) && httpFileInfo1.mStrTitle.equals(httpFileInfo2.mStrTitle);

        return false;
    }

    /**
     * Re-reads the stored record and clears any pause mark. If the title is unfinished, it is made
     * the priority title and a refresh is requested. A title absent from the store is ignored.
     */
    public void setCurPlayingTitle(TitleInfo httpfileinfo) {

        if (httpfileinfo == null)
            return;
        TitleInfo tmpTitle = DownloadData.Instance().getTitleInfo(mainActivity.s_MainActivity, httpfileinfo.mStrProvince, httpfileinfo.mStrCity, httpfileinfo.mStrTitle);
        if (tmpTitle == null)
            return;

        if(httpfileinfo!=null)
            utility.Log("", "download setCurPlayingTitle 1 " +httpfileinfo.mStrLocalUrl);
        if (tmpTitle.mnConnectError == 2) {
            tmpTitle.mnConnectError = 0;
            DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, tmpTitle, false);
        }

        if (tmpTitle.mnIsFinish != 1) {
            if(httpfileinfo!=null)
                utility.Log("", "download setCurPlayingTitle 1 " +httpfileinfo.mStrLocalUrl);
            mCurTitleInfo = tmpTitle;
            mnNeedReflash = true;
        }
    }

    /**
     * Asks the run loop to reload its list on its next empty pass.
     */
    public void ivalidate() {
        mnNeedReflash = true;
    }

    /**
     * Marks the item paused (2) and stores it. The run loop then skips it.
     */
    void DownloadError(TitleInfo httpfileinfo) {
        httpfileinfo.mnConnectError = 2;
        DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, httpfileinfo, false);
        utility.Log(Tag, "getDownloadFileInfo Error " + httpfileinfo.mStrUrl);

    }

    /**
     * Only the first Content-Length header is read, and the result is cast to int. Example:
     * "52428800" stores and returns 52428800. A missing or 0 header stores UNKOWNLEN and returns
     * 0. The record is saved in both cases.
     */
    public int getAndSaveLenght(HttpResponse response, TitleInfo httpfileinfo) {
        long nlenth = 0;
        if (response != null) {
            Header[] lengthHeaders = response.getHeaders("Content-Length");

            if (lengthHeaders.length > 0) {
                nlenth = Long.valueOf(lengthHeaders[0].getValue()); // file total
                // length
            }

            if (nlenth != 0)
                httpfileinfo.mnTotalSize = (int) nlenth;
        }

        if (nlenth == 0)
            httpfileinfo.mnTotalSize = UNKOWNLEN;

        DownloadData.Instance().UpdateOrInsert(mainActivity.s_MainActivity, httpfileinfo, false);

        return (int) nlenth;
    }

    /**
     * Probes the URL with HEAD. It returns -1 when the URL fails the check, the request throws, or
     * the status is not 200 (which sets mnConnectError 1). It returns 0 otherwise. A second HEAD
     * asking for bytes 1024 onward sets mnAcceptRanges when answered with 206. Nothing is saved to
     * the store.
     */
    public int getDownloadFileInfo(TitleInfo httpfileinfo) {
        int nRet = -1;

        httpfileinfo.mnAcceptRanges = 0;

        // The URL must be at least 6 characters and contain "http:". A URL containing only
        // "https:" fails this test.
        if (httpfileinfo.mStrUrl == null || httpfileinfo.mStrUrl.length() < 6 || !httpfileinfo.mStrUrl.contains("http:"))
            return nRet;

        long nlenth = 0;

        HttpHead httphead = new HttpHead(httpfileinfo.mStrUrl);
        HttpClient httpclient = new DefaultHttpClient();

        HttpResponse response = null;
        try {
            response = httpclient.execute(httphead);
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            return nRet;
        } catch (IOException e2) {
            e2.printStackTrace();
            return nRet;
        }

        if (response != null && response.getStatusLine() != null) {
            if (response.getStatusLine().getStatusCode() != 200) {
                httpfileinfo.mnConnectError = 1;

                return nRet;

            }

            Header[] lengthHeaders = response.getHeaders("Content-Length");
            if (lengthHeaders.length > 0) {
                nlenth = Long.valueOf(lengthHeaders[0].getValue()); // file total length
                httpfileinfo.mnTotalSize = (int) nlenth;
                utility.Log(Tag, "getDownloadFileInfo contentLength " + nlenth);
            }

            // Releases the connection of the first request before the same client sends the
            // second.
            httphead.abort();

            nRet = 0;

            httphead = new HttpHead(httpfileinfo.mStrUrl);
            httphead.addHeader("Range", "bytes=1024-");
            try {

                response = httpclient.execute(httphead);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusLine().getStatusCode() == 206) {
                httpfileinfo.mnAcceptRanges = 1;
                utility.Log(Tag, "getDownloadFileInfo AcceptRanges");
            }

            httphead.abort();

        }
        return nRet;
    }

    /**
     * Same probe as getDownloadFileInfo, but with GET requests whose bodies are left unread and
     * released by abort.
     */
    public int getDownloadFileInfoByGet(TitleInfo httpfileinfo) {
        int nRet = -1;

        httpfileinfo.mnAcceptRanges = 0;

        if (httpfileinfo.mStrUrl == null || httpfileinfo.mStrUrl.length() < 6 || !httpfileinfo.mStrUrl.contains("http:"))
            return nRet;

        long nlenth = 0;

        HttpGet httpget = new HttpGet(httpfileinfo.mStrUrl);
        HttpClient httpclient = new DefaultHttpClient();

        HttpResponse response = null;
        try {
            response = httpclient.execute(httpget);
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            return nRet;
        } catch (IOException e2) {
            e2.printStackTrace();
            return nRet;
        }

        if (response != null && response.getStatusLine() != null) {
            if (response.getStatusLine().getStatusCode() != 200) {
                httpfileinfo.mnConnectError = 1;

                return nRet;

            }

            Header[] lengthHeaders = response.getHeaders("Content-Length");
            if (lengthHeaders.length > 0) {
                nlenth = Long.valueOf(lengthHeaders[0].getValue()); // file total length
                httpfileinfo.mnTotalSize = (int) nlenth;
                utility.Log(Tag, "getDownloadFileInfo contentLength " + nlenth);
            }

            httpget.abort();

            nRet = 0;

            httpget = new HttpGet(httpfileinfo.mStrUrl);
            // Asks for the whole file as a range. With Content-Length 2048 the header is
            // "bytes=0-2047".
            httpget.addHeader("Range", "bytes=0-"+(nlenth-1));
            try {

                response = httpclient.execute(httpget);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusLine().getStatusCode() == 206) {
                httpfileinfo.mnAcceptRanges = 1;
                utility.Log(Tag, "getDownloadFileInfo AcceptRanges");
            }

            httpget.abort();

        }
        return nRet;
    }
}
