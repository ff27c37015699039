/*
 * Caches cover images as files under the card's tmp folder and fetches missing ones in the
 * background. setImage shows a cached file or calls AddTask, which queues a cloned TitleInfo;
 * Handler message 1 polls CheckTask once a second, which starts DownloadFileAsync tasks, at most
 * two at a time, newest queued item first. A finished download sends message 1 at once for the
 * next item and message 2 a little later to call the single FinishLister, so the caller can retry
 * setImage. All state lives in one lazily created instance.
 */
package com.ts.ysdw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cellcom.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LoadImgThread {
    static LoadImgThread _instance = null;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls instance(), which
     * must therefore have one, such as the main thread; handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Removing pending 1s before posting the next keeps a single poll cycle, even when
                // AddTask or a finished download posts extra 1s.
                LoadImgThread.this.mHandler.removeMessages(1);
                LoadImgThread.this.mHandler.sendEmptyMessageDelayed(1, 1000L);
                LoadImgThread.this.CheckTask();
            } else if (msg.what == 2) {
                // Other pending 2s are dropped, so downloads finishing within the same 200 ms
                // window cause one listener call.
                LoadImgThread.this.mHandler.removeMessages(2);
                if (LoadImgThread.this.mFinishLister != null) {
                    LoadImgThread.this.mFinishLister.OnFinish();
                }
            }
        }
    };
    int mTaskCount = 0;
    List<TitleInfo> mDownLoad = new ArrayList();
    FinishLister mFinishLister = null;

    interface FinishLister {
        void OnFinish();
    }

    static LoadImgThread instance() {
        if (_instance == null) {
            _instance = new LoadImgThread();
            _instance.InitThread();
        }
        return _instance;
    }

    /**
     * Hashes the URL with MD5 to form a file name; if MD5 is unavailable a fixed string is used
     * instead.
     */
    String Encode2(String strIn) {
        String str;
        try {
            str = MD5.MD5Encode(strIn);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            str = "dsadjkjdsaiuudsada";
        }
        return str;
    }

    String getTitleImageName(TitleInfo info) {
        String name = Encode2(info.mStrPicUrl) + ".jpg";
        String strPath = config.getSdcardPath() + "/tmp/";
        File path = new File(strPath);
        // A plain file where the folder should be is deleted first so mkdir can create the folder.
        if (path == null || !path.exists() || path.isFile()) {
            if (path.isFile()) {
                path.delete();
            }
            path.mkdir();
        }
        return strPath + name;
    }

    // Returns true when the image is already cached or already queued.
    synchronized boolean AddTask(TitleInfo infoin) {
        boolean result = true;
        // A null info or a null mStrUrl returns false and queues nothing.
        if (infoin != null && infoin.mStrUrl != null) {
            TitleInfo info = infoin.Clone();
            String filename = getTitleImageName(info);
            File file = new File(filename);
            if (file == null || !file.isFile() || file.length() <= 0) {
                // An item already queued with the same mStrUrl is not added again.
                for (int i = 0; i < this.mDownLoad.size(); i++) {
                    TitleInfo queued = this.mDownLoad.get(i);
                    if (queued != null && queued.mStrUrl.equals(info.mStrUrl)) {
                        return result;
                    }
                }
                info.mStrLocalUrl = filename;
                this.mDownLoad.add(info);
                int nRemoved = 0;
                // The queue holds at most 20 items, dropping the oldest at the front, e.g. a 21st
                // add removes index 0.
                while (this.mDownLoad.size() > 20) {
                    this.mDownLoad.remove(0);
                    nRemoved++;
                }
                // A poll 50 ms later starts the download without waiting for the one-second cycle,
                // and restarts the cycle after OnDestoy.
                this.mHandler.sendEmptyMessageDelayed(1, 50);
                return false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public void InitThread() {
        this.mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    public void OnDestoy() {
        this.mHandler.removeMessages(1);
        this.mHandler.removeMessages(2);
    }

    public synchronized void CheckTask() {
        // Takes the last queued item, so the latest request is served first; mTaskCount caps
        // running downloads at two.
        if (this.mDownLoad.size() > 0 && this.mTaskCount < 2) {
            TitleInfo info = this.mDownLoad.remove(this.mDownLoad.size() - 1);
            new DownloadFileAsync().execute(info.mStrPicUrl, info.mStrLocalUrl);
        }
    }

    class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            LoadImgThread.this.mTaskCount++;
            try {
                URL url = new URL(aurl[0]);
                String filename = aurl[1];
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                utility.Log("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(filename);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count != -1) {
                        total += count;
                        // Percent of the reported length, e.g. 512 of 2048 bytes gives "25";
                        // onProgressUpdate only logs it.
                        publishProgress("" + ((int) ((100 * total) / lenghtOfFile)));
                        output.write(data, 0, count);
                    } else {
                        output.flush();
                        output.close();
                        input.close();
                        // Message 1 after 10 ms starts the next queued download; message 2 after
                        // 200 ms tells the listener a file is ready.
                        LoadImgThread.this.mHandler.sendEmptyMessageDelayed(1, 10L);
                        LoadImgThread.this.mHandler.sendEmptyMessageDelayed(2, 200L);
                        break;
                    }
                }
            } catch (Exception e) {
                utility.Log("error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                // A part of the image left on the card would count as cached; it is loaded again.
                new File(aurl[1]).delete();
            }
            LoadImgThread.this.mTaskCount--;
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            utility.Log("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
        }
    }

    public void setLister(FinishLister listener) {
        this.mFinishLister = listener;
    }

    native String Encode(String str);

    /**
     * Entries are dropped from the front, where the oldest sit, while the running index is below
     * the current size minus showcount; each dropped view is reset to defimg and each dropped
     * bitmap is recycled unless already recycled.
     */
    public void recycleMemory(List<View> viewList, List<Bitmap> bitmapList, int defimg, int showcount) {
        int i = 0;
        for (int i2 = 0; i2 < viewList.size() - showcount; i2++) {
            ImageView iv = (ImageView) viewList.get(i2);
            iv.setImageResource(defimg);
            viewList.remove(i2);
        }
        while (true) {
            if (i < bitmapList.size() - showcount) {
                Bitmap bitmap = bitmapList.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.out.println("recycle ");
                }
                bitmapList.remove(i);
                i++;
            } else {
                return;
            }
        }
    }

    public boolean setImage(ImageView iv, List<View> viewList, List<Bitmap> bitmapList, TitleInfo info, int defimg) {
        boolean isLoadImage = false;
        recycleMemory(viewList, bitmapList, defimg, 20);
        String filename = getTitleImageName(info);
        if (filename != null) {
            File file = new File(filename);
            // A missing or empty file, or one BitmapFactory cannot decode, counts as not cached
            // and goes to AddTask; the FinishLister can then call setImage again.
            if (file != null && file.isFile() && file.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(filename);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    viewList.add(iv);
                    bitmapList.add(bitmap);
                    isLoadImage = true;
                }
            }
        }
        if (!isLoadImage) {
            AddTask(info);
        }
        return isLoadImage;
    }
}
