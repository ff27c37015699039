/*
 * Splits a text file into pages by byte offset and reads single pages back as plain text. loadFile
 * resets state and opens the file, then parseFile scans it block by block through parseFileBlock.
 * parseFileBlock detects the charset and records a PageInfo whenever enough line breaks have
 * passed. getPage, getTotalPage and getPageByOld read only that page list, shared through the
 * instance() singleton.
 */
package com.zalratec;

import android.util.Log;

import com.base.CharsetDetector;
import com.ts.ysdw.utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class TextFileLoader {
    final int mBlockSize = 1024 * 10;
    static TextFileLoader sInstance = null;
    byte[] mBuff = new byte[mBlockSize];
    private RandomAccessFile mrafFile;
    private final int LINESPERPAGE = 10;
    private String bgColor = "#EFEFEF";
    private String encoding = "UTF-8";
    private String filePath = "/";
    /**
     * Byte index within the current page. It and mnLineCount carry over between blocks, so a page
     * can span a block boundary.
     */
    int mnParsePos = 0;
    int mntotalLine = 0;
    boolean mbHasDecCoder = false;
    String[] mStrCoding = null;
    CharsetDetector mCharDec = new CharsetDetector();

    class PageInfo {
        int mnBeginpos = 0;
        int nnEndpos = 0;
        int mnLeght = 0;
        int mnLineCount = 10;
        int mnLineOffset = 0; // 这页的起始行距离整个文件的起始行
    }

    private int pageNumber = 1;
    private List<PageInfo> mPageInfos = new ArrayList<PageInfo>();

    private int mnLineCount = 0;
    private String txtColor = "#000000";

    private int mnPageStartPos;

    public static TextFileLoader instance() {
        if (sInstance == null) {
            sInstance = new TextFileLoader();
        }
        return sInstance;
    }

    public void loadFile(String filePath) {
        this.filePath = filePath;
        encoding = "UTF-8"; // 使用默认编码类型
        this.pageNumber = 1;
        mnParsePos = 0;
        mnLineCount = 0;
        mnPageStartPos = 0;
        mntotalLine = 0;
        mbHasDecCoder = false;
        mPageInfos.clear();
        // If opening fails the page list stays empty. IOExceptions from parsing are dropped,
        // keeping the pages already recorded.
        try {
            mrafFile = new RandomAccessFile(filePath, "r");
            parseFile();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }

    }

    /**
     * Returns "" for a missing page or a read or decoding failure. strOrg, if given, is cleared
     * and receives the raw decoded page before any HTML handling.
     */
    public String getPage(int nPage, String encoder, StringBuffer strOrg) {
        String result = "";
        if(strOrg!=null){
        	strOrg.setLength(0);
        }
        try {
            String strResult = _getPage(nPage, encoder,strOrg);
            if (strResult != null) {
            	strResult = HtmlTransfer.HtmlTransfer(strResult);
            }
            // Text containing ";&#" or '>' is reduced by Jsoup to its text, decoding entities and
            // collapsing whitespace; otherwise only </p> and <br/> become line breaks.
            result = strResult==null?"":(strResult.indexOf(";&#")>=0||strResult.contains(">"))?Jsoup.parse(strResult).text():strResult.replace("</p>", "\n").replace("<br/>", "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    String _getPage(int nPage, String encoder, StringBuffer strOrg) throws IOException {
        // Pages count from 1. Lower values read page 1; values past the end give null.
        nPage = Math.max(1, nPage);

        if (mPageInfos.size() < nPage) {
            return null;
        }
        PageInfo pageInfo = mPageInfos.get(nPage - 1);
        mrafFile.seek(pageInfo.mnBeginpos);
        byte[] bytesRead = new byte[pageInfo.mnLeght];
        mrafFile.read(bytesRead);
        String strResult = new String(bytesRead, encoder);
        if(strOrg!=null){
        	strOrg.append(strResult);
        }
        return strResult;
    }

    public void parseFile() throws IOException {
        long nTotalSize = mrafFile.length();
        for (int i = 0; i < nTotalSize; i += mBlockSize) {
            parseFileBlock(mnParsePos + mnPageStartPos, mBlockSize);
        }
    }

    public int getTotalPage() {
        return mPageInfos == null ? 0 : mPageInfos.size();
    }

    public String getCoding() {
        // Maps a result only when detection gave a single candidate: utf-8 and gbk keep their
        // names, and everything else becomes GB2312. No candidates or several give null.
        if (mStrCoding != null && mStrCoding.length == 1) {
            String strCodeing = mStrCoding[0];
            if (strCodeing == null)
                return "GB2312";

            strCodeing = strCodeing.toLowerCase();
            if (strCodeing.equals("big5")) {
                return "GB2312";
            } else if (strCodeing.equals("gb18030")) {
                return "GB2312";
            } else if (strCodeing.equals("utf-8")) {
                return "UTF-8";
            } else if (strCodeing.equals("gbk")) {
                return "GBK";
            } else
                return "GB2312";
        }

        return null;
    }

    /**
     * nLine times 10 is matched against consecutive page start-line offsets. Example: offsets 1,
     * 12 and 112 with nLine 5 give 50, which lies between 12 and 112, so page 2. With no match the
     * result is the last page.
     */
    public int getPageByOld(int nLine) {
        if (mPageInfos == null || mPageInfos.size() <= 1) {
            return 1;
        }
        for (int i = 0; i < mPageInfos.size()-1; i++) {
            PageInfo info = mPageInfos.get(i);
            PageInfo Nextinfo = mPageInfos.get(i+1);
            if (info == null||Nextinfo==null)
                continue;

            if (info.mnLineOffset <= nLine*this.LINESPERPAGE && Nextinfo.mnLineOffset >= nLine*this.LINESPERPAGE) {
                return i + 1;
            }
        }

        return mPageInfos.size();
    }

    private int parseFileBlock(int nStartPos, int nSize) throws IOException {
        int nReadSize = mrafFile.read(mBuff);

        // Detection uses at most 2048 bytes and repeats on later blocks until exactly one
        // candidate comes back.
        if (nReadSize > 0 && !mbHasDecCoder) {
            mStrCoding = mCharDec.detectChineseCharset(mBuff, Math.min(nReadSize, 2048));
            if (mStrCoding != null && mStrCoding.length > 0) {
                if (mStrCoding.length == 1) {
                    mbHasDecCoder = true;
                }

                for (int i = 0; i < mStrCoding.length; i++) {
                    utility.Log("", "mStrCoding " + mStrCoding.length + " " + mStrCoding[i]);
                }
            }
        }

        for (int i = 0; i < nReadSize; ++i) {
            // '\r' and '\n' each end a line, so CRLF counts as two. The last byte of a short,
            // final block also ends a line, so the tail forms a page.
            if ((mBuff[i] == '\r') || (mBuff[i] == '\n')
                    || (nReadSize < mBlockSize && i >= nReadSize - 1)) {
                mnLineCount++;
                mntotalLine++;
                // A page closes at 100 lines, or at 10 lines once it holds 2000 bytes. If a page
                // starting at 0 closes at a break at byte 2500, mnParsePos is 2500, giving length
                // 2501, end 2500 and next start 2501.
                if ((mnLineCount >= 100 || (mnLineCount >= 10 && mnParsePos >= 2000)) || 
                		(nReadSize < mBlockSize && i >= nReadSize - 1)) {
                    PageInfo info = new PageInfo();
                    info.mnBeginpos = mnPageStartPos;
                    info.mnLeght = mnParsePos + 1;
                    info.nnEndpos = mnParsePos + mnPageStartPos;
                    // A first page of 12 lines gives max(1, 0) = 1; a following 100-line page
                    // gives 112 - 100 = 12.
                    info.mnLineOffset = Math.max(1, mntotalLine - mnLineCount); // 这页的起始行距离整个文件的起始行
                    mPageInfos.add(info);
                    Log.v("", " mntotalLine:"+mntotalLine+" info.nnEndpos:" + info.nnEndpos + " info.mnBeginpos:"
                            + info.mnBeginpos + " info.mnLeght" + info.mnLeght);

                    mnLineCount = 0;
                    mnPageStartPos += (mnParsePos + 1);
                    mnParsePos = 0;
                } else
                    mnParsePos++;
            } else
                mnParsePos++;
        }
        return nSize - 1;
    }
}
