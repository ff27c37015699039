package com.ts.ysdw;

import android.util.Log;

import com.melritix.ChapterReaderActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class httputility {
	
	/**
	 * Implemented in the native library loaded by the static block below, which must have run
	 * before any of these is called.
	 */
	native String getHttp(String host, int port, String file);
	native int getHttpAndCallBack(String host, int port, String file, Object callback, byte[] buffer);
	native int getHttpBytes(String host, int port, String file, byte[] buffer, int nLen);
	
	static {
		// Runs once, when the class is initialized; if the library cannot be loaded, class
		// initialization fails.
		System.loadLibrary("http");
		utility.Log("", "System.loadLibrary(http)");
	}

	/**
	 * Created on the first Instance() call and returned by every later call.
	 */
	static httputility _instance = null;

	public static httputility Instance() {
		if (_instance == null) {
			_instance = new httputility();
		}
		;
		return _instance;
	}

	/**
	 * Reads through a buffer one byte at a time until end of stream. An IOException ends reading
	 * early, and the bytes gathered so far are returned instead of the error. The stream is not
	 * closed here.
	 */
	public static byte[] InputStreamToByte(InputStream iStrm) {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		BufferedInputStream bis = new BufferedInputStream(iStrm);
		try {
			while (true)
				if ((ch = bis.read()) != -1) {
					bytestream.write(ch);
				} else
					break;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytestream.toByteArray();
	}

	/**
	 * Finds strKey, then returns the text between the next strDivision and the one after it. For
	 * example, with text `encoding="gbk"?>`, key encoding= and divisor a double quote, it returns
	 * gbk. Returns null when the key or either divisor is missing. The +1 step treats the divisor
	 * as one character.
	 */
	String getValue(String text, String strKey, String strDivision) {
		String strBegin = new String(strKey);
		int nbegin = text.indexOf(strBegin, 0);
		if (nbegin >= 0) {
			nbegin = text.indexOf(strDivision, nbegin);
			if (nbegin >= 0) {
				nbegin = nbegin + 1;
				int nend = text.indexOf(strDivision, nbegin);
				if (nbegin >= 0 && nend > 0)
					return text.subSequence(nbegin, nend).toString();
			}
		}
		return null;
	}

	int getValue(String text, int begingPos, String strKey,
			String strDivision1, String strDivision2, StringBuffer result) {
		result.setLength(0);
		String strBegin = new String(strKey);
		int nbegin = text.indexOf(strBegin, begingPos);
		if (nbegin >= 0) {
			int pos1 = text.indexOf(strDivision1, nbegin);
			int pos2 = -1;
			if (strDivision2 != null)
				pos2 = text.indexOf(strDivision2, nbegin);

			// A second-divisor index of 0 or below counts as absent. If the first divisor is
			// missing, the second one is used and also becomes the closing divisor. If both are
			// missing, nbegin goes negative and -1 is returned.
			if (pos1 >= 0 && (pos2 <= 0 || pos2 >= pos1)) {
				nbegin = pos1;
			}

			else {
				nbegin = pos2;
				strDivision1 = strDivision2;
			}
			if (nbegin >= 0) {
				nbegin = nbegin + 1;
				// The search for the closing divisor starts one past the first value character, so
				// a returned value always has at least one character.
				int nend = text.indexOf(strDivision1, nbegin + 1);
				if (nbegin >= 0 && nend > 0) {
					result.append(text.subSequence(nbegin, nend).toString());
					return nend;
				}
			}
		}
		return -1;
	}

	/**
	 * Connects with a 5-second timeout and returns the body stream only for status 200 or 202. Any
	 * other status, a malformed URL or an I/O error yields null. The caller must close the stream.
	 */
	InputStream getHttpResStream(String strUrl) {
		InputStream stream = null;
		try {
			java.net.URL url = new java.net.URL(strUrl);
			java.net.HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8"); 
			conn.setConnectTimeout(5000);
			conn.connect();

			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 202) {
				stream = conn.getInputStream();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Sends a bare HTTP/1.0 GET over a socket, asking the server to close the connection after its
	 * reply, and returns everything after the first blank line. Returns "" when the socket cannot
	 * be opened.
	 */
	public String getHttpResOverTcpSocket(String strUrl) throws IOException {

		URL url = new URL(strUrl);
		String host = url.getHost();
		utility.Log("", "test: getHttpResOverTcpSocket " + strUrl);
		int port = url.getPort();
		String file = url.getFile();

		// URL.getPort gives -1 when the URL names no port.
		if (port <= 0)
			port = 80; // Set to HTTP default port
		// After this swap, the Host header below carries the fixed address rather than the URL's
		// host name.
		if (host.endsWith("wap.wirelessgz.cn"))
			host = "211.136.199.8";
		utility.Log("", "connect " + url.getHost() + " " + port);
		Socket socket;
		try {
			// A failed connect is reported as an empty string, not an exception. I/O failures
			// after connecting still throw to the caller.
			socket = new Socket(host, port);
		} catch (Exception e2) {
            e2.printStackTrace();
			return "";
		}

		OutputStream out = socket.getOutputStream();
		StringBuffer sb = new StringBuffer();
		// The empty line after the headers ends the request; the server waits for it before
		// replying.
		sb.append("GET " + file + " HTTP/1.0\r\n");
		sb.append("content-type: text/html; charset=UTF-8\r\n");
		sb.append("User-Agent: Dalvik/1.2.0 (Linux; U; Android 2.2; sdk Build/FRF91)\r\n");
		sb.append("Connection: close\r\n");
		sb.append("Host: " + host);
		sb.append("\r\n");
		sb.append("\r\n");

		out.write(sb.toString().getBytes());
		out.flush();

		InputStream is = socket.getInputStream();

		byte[] buff = new byte[1024];
		ByteArrayOutputStream sOut = new ByteArrayOutputStream();
		int nBytes = 0;
		// The server closes the connection after its reply, which ends this loop; an HTTP/1.0
		// reply is not chunked.
		while (true) {
			if ((nBytes = is.read(buff)) > 0) {
				// The bytes are decoded once, at the end, so a multibyte UTF-8 character split
				// across two reads stays whole.
				sOut.write(buff, 0, nBytes);
			} else
				break;
		}
		// Closing a socket's output stream also closes the socket itself.
		out.close();
		String strRes = sOut.toString("UTF-8");
		// Header and body are split at the first blank line. If there is none, or the reply starts
		// with it, the whole text is returned unsplit.
		int nHeadEnd = strRes.indexOf("\r\n\r\n");
		if (nHeadEnd > 0) {
			String strHead = strRes.substring(0, nHeadEnd);
			strRes = strRes.substring(nHeadEnd + 4);
		}
		utility.Log("", "connect Ok" + strRes);
		return strRes;
	}

	/**
	 * Returns a stream over one entry of a zip file on disk. The ZipFile is left open so that the
	 * stream stays readable.
	 */
	public static InputStream UpZip(String zipFileString, String fileString)
			throws Exception {
		Log.v("XZip", "UpZip(String, String)");
		ZipFile zipFile = new ZipFile(zipFileString);
		ZipEntry zipEntry = zipFile.getEntry(fileString);

		return zipFile.getInputStream(zipEntry);
	}

	public String getHttpRes(String strUrl, boolean bUtf8) {
		String zipUrl = null;
		String fileName = null;
		ChapterReaderActivity.PowerUp();
		if (strUrl.contains(mainActivity.s_strServer)) {
			int npos = strUrl.lastIndexOf('/');
			npos++;
			String strHead = strUrl.substring(0, npos);
			fileName = strUrl.substring(npos);
			// With no dot in the name, npos becomes 0 and the zip path ends in plain "data".
			npos = fileName.lastIndexOf('.') + 1;
			zipUrl = strHead + fileName.subSequence(0, npos) + "data";
			try {
				String strHttpRes = _getHttpRes(zipUrl, true, fileName, false);
				if (strHttpRes != null && strHttpRes.length() > 0)
					return strHttpRes;
			} catch (IOException e) {
                e.printStackTrace();
			}
		}
		String strHttpRes = null;
		try {
			strHttpRes = _getHttpRes(strUrl, false, null, bUtf8);
		} catch (IOException e) {
            e.printStackTrace();
		}

		// Only a null result triggers the asset fallback; an empty string is returned as it is.
		if (strHttpRes == null && zipUrl != null && fileName != null) {
			String name = zipUrl.replace(mainActivity.s_strServer + "/", "");
			InputStream in = null;
			try {
				utility.Log("", "get local " + name);
				in = mainActivity.s_MainActivity.getResources().getAssets()
						.open(name);
				utility.Log("", "get local ok");
				strHttpRes = getStringFromZip(in, fileName);
			} catch (IOException e) {
                e.printStackTrace();
			}
		}
		return strHttpRes;
	}

	/**
	 * Returns, decoded as UTF-8, the first non-directory entry whose name ends with filename; a
	 * null or empty filename matches any entry. A matching but empty entry is skipped and the scan
	 * goes on. Read errors give null. The buffer starts at 50 KB and grows by 20 KB whenever less
	 * than 1 KB is left, so each read of up to 1 KB always fits.
	 */
	String getStringFromZip(InputStream inputStream, String filename) {
		ZipInputStream inZip = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;
		try {
			while ((zipEntry = inZip.getNextEntry()) != null) {
				String szName = zipEntry.getName();
				if (!zipEntry.isDirectory()) {
					if (filename == null || filename.length() <= 0
							|| szName.endsWith(filename)) {
						byte[] buffer = new byte[1024];
						int nOffset = 0;
						byte RecvData[] = new byte[1024 * 50];
						while (true) {
							int len = inZip.read(buffer);
							if (len != -1) {
								System.arraycopy(buffer, 0, RecvData, nOffset,
										len);
								nOffset += len;
								if (RecvData.length - nOffset < 1024) {
									byte newbuffer[] = new byte[RecvData.length + 1024 * 20];
									System.arraycopy(RecvData, 0, newbuffer, 0,
											nOffset);
									RecvData = newbuffer;
								}
								continue;
							}
							if (nOffset > 0) {
								return new String(RecvData, 0, nOffset, "utf-8");
							}
							break;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the decoded body or null. Outside zip mode, four fixed hosts use the socket path.
	 * For one of them, the request is repeated at a fixed address when the reply is null or at
	 * most 10 characters long. All other requests go through HttpURLConnection with a 10-second
	 * connect timeout. A failed connect returns null; other I/O errors propagate.
	 */
	public String _getHttpRes(String strUrl, boolean bGetZipFile,
			String filename, boolean bUtf8) throws IOException {

		URL url = new URL(strUrl);
		String host = url.getHost();
		utility.Log("", "getHttpRes " + strUrl + " host " + host);

		String strHttpRes = null;
		if (!bGetZipFile
				&& (host.equals("v.gmcchy.com") || host
						.equals("wap.szicity.com") || host.equals("wap.wirelessgz.cn") || host.equals("211.136.199.8"))) {
			strHttpRes = getHttpResOverTcpSocket(strUrl);
			if ((strHttpRes == null || strHttpRes.length() <= 10)
					&& host.equals("v.gmcchy.com")) {
				strUrl = strUrl.replace("v.gmcchy.com", "120.198.90.155");
				strHttpRes = getHttpResOverTcpSocket(strUrl);
			}
		} else {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (bGetZipFile == true)
				conn.setRequestProperty("Accept-Encoding", "gzip");
			else if (bUtf8)
				conn.setRequestProperty("Content-Type",
						"text/html; charset=UTF-8");

			conn.setConnectTimeout(10000);

			try {
				conn.connect();
			} catch (Exception e2) {
				return strHttpRes;
			}

			// Only status 200 or 202 is read; any other status is logged and gives null.
			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 202) {
				InputStream inputStream = conn.getInputStream();
				String type = conn.getRequestProperty("Content-Type");
				if ((type != null && type.contains("zip")) || bGetZipFile) {
					ZipInputStream inZip = new ZipInputStream(inputStream);
					strHttpRes = getStringFromZip(inputStream, filename);
				} else if (inputStream != null) {
					byte resbytes[] = InputStreamToByte(inputStream);
					String strTmp = new String(resbytes, "utf-8");
					// The UTF-8 decoding is used first to find a declared encoding, and then the
					// same bytes are decoded again with it. Only the spellings utf-8 and UTF-8
					// count as UTF-8. An unknown charset name throws UnsupportedEncodingException
					// to the caller.
					String strEncoding = getValue(strTmp, "encoding=", "\"");
					if (strEncoding != null && !strEncoding.equals("utf-8")
							&& !strEncoding.equals("UTF-8"))
						strHttpRes = new String(resbytes, strEncoding);
					else
						strHttpRes = strTmp;
				}
			} else {
				utility.Log("", "Error! " + conn.getContentEncoding());
			}
		}
		return strHttpRes;
	}

	/**
	 * Returns -1 without any network access when either buffer is null.
	 */
	public int getVideoSrcFromUrl(String strUrl, StringBuffer strHD,
			StringBuffer strLD) {
		if (strHD == null || strLD == null)
			return -1;

		return _getVideoSrcFromUrl(strUrl, strHD, strLD);
	}
	
	/**
	 * Splits on ";&#", "&#" and ";". Any piece of exactly five digits is turned into the char with
	 * that code; all other pieces are kept as they are. For example, a&#12345;b gives the pieces
	 * a, 12345 and b, and the middle one becomes (char) 12345.
	 */
	public static String decode(String text) {
		String[] tmp = text.split(";&#|&#|;");
		StringBuffer sb = new StringBuffer("");
		for(int i=0;i<tmp.length;i++){
			if(tmp[i].matches("\\d{5}")) 
				sb.append((char) Integer.parseInt(tmp[i]));
			else 
				sb.append(tmp[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Every piece of this sample keeps a leading space after splitting, so none passes the
	 * five-digit test and the digits are printed unconverted.
	 */
	public static void main(String[] args) {
		String msg = decode("&# 31859;&# 24066;&# 24055;&# 34903;&# 36947");
		System.out.println(msg);
	}

	int _getVideoSrcFromUrl(String strUrl, StringBuffer strHD,
			StringBuffer strLD) {
		strHD.setLength(0);
		strLD.setLength(0);

		String strHttpRes = null;
		try {
			strHttpRes = getHttpResOverTcpSocket(strUrl);
		} catch (IOException e) {
            e.printStackTrace();
		}
		if (strHttpRes != null && strHttpRes.length() > 0) {
			String strRtsp = "";
			int nNextPos = 0;
			final StringBuffer stringBuffer = new StringBuffer();
			do {
				nNextPos = getValue(strHttpRes, nNextPos, "href=", "'", "\"",
						stringBuffer);
				if (nNextPos == -1)
					break;
				strRtsp = stringBuffer.toString();
				if (strRtsp != null && strRtsp.length() > 0) {
					strRtsp = strRtsp.trim();
					if (strRtsp.indexOf("rtsp://") == 0) {
						// The position returned for the label is not kept, so the next href search
						// resumes right after the link.
						getValue(strHttpRes, nNextPos, ">", ">", null,
								stringBuffer);
						String strTmp = stringBuffer.toString();
						if (strTmp.contains("普通") || strTmp.contains("普")|| strTmp.contains("666e") 
								|| strHD.length() > 6) {
							if (strLD.length() < 6)
								strLD.append(strRtsp);
						} else {
							if (strHD.length() < 6)
								strHD.append(strRtsp);
						}
					}
				} else
					break;
			} while (nNextPos >= 0 && strRtsp != null);

			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Works like _getVideoSrcFromUrl with the roles swapped. A label containing &# is first passed
	 * through decode. A label with either fixed marker, or any label once strLD holds a link,
	 * sends the link to strHD; otherwise it goes to strLD.
	 */
	int _getVideoSrcFromUrl2(String strUrl, StringBuffer strHD,
			StringBuffer strLD) {
		strHD.setLength(0);
		strLD.setLength(0);

		String strHttpRes = null;
		try {
			strHttpRes = getHttpResOverTcpSocket(strUrl);
		} catch (IOException e) {
            e.printStackTrace();
		}
		if (strHttpRes != null && strHttpRes.length() > 0) {
			String strRtsp = "";
			int nNextPos = 0;
			final StringBuffer stringBuffer = new StringBuffer();
			do {
				nNextPos = getValue(strHttpRes, nNextPos, "href=", "'", "\"",
						stringBuffer);
				if (nNextPos == -1)
					break;
				strRtsp = stringBuffer.toString();
				if (strRtsp != null && strRtsp.length() > 0) {
					strRtsp = strRtsp.trim();
					if (strRtsp.indexOf("rtsp://") == 0) {
						getValue(strHttpRes, nNextPos, ">", ">", null,
								stringBuffer);
						String strTmp = stringBuffer.toString();
						if(strTmp.contains("&#") || strTmp.contains("&#"))
							strTmp = decode(strTmp);
							
						if (strTmp.contains("高清") || strTmp.contains("标清") || strLD.length() > 6) {
							if (strHD.length() < 6)
								strHD.append(strRtsp);
						} else {
							if (strLD.length() < 6)
								strLD.append(strRtsp);
						}
					}
				} else
					break;
			} while (nNextPos >= 0 && strRtsp != null);

			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Copies from the first '>' at or after nNextPos up to the next '<', with the '>' included,
	 * and returns the index of that '<'. Returns -1 with buff empty if either character is
	 * missing.
	 */
	int getDesFrom3gpernet(String text, int nNextPos, StringBuffer buff) {
		buff.setLength(0);
		String key = ">";
		int nBegin = text.indexOf(key, nNextPos);
		int nEnd = -1;
		if (nBegin < 0)
			return -1;
		nEnd = text.indexOf("<", nBegin + 1);
		if (nEnd < 0)
			return -1;
		buff.append(text.substring(nBegin, nEnd));
		return nEnd;
	}

	int getRtspFrom3gpernet(String text, int nNextPos, StringBuffer buff) {
		buff.setLength(0);
		String key = "rtsp://";
		int nBegin = text.indexOf(key, nNextPos);
		int nEnd = -1;
		if (nBegin < 0)
			return -1;

		int pos1 = text.indexOf("'", nBegin + key.length());
		int pos2 = text.indexOf("\"", nBegin + key.length());
		if (pos1 >= 0 && (pos1 <= pos2 || pos2 <= 0))
			nEnd = pos1;
		else
			nEnd = pos2;

		if (nEnd < 0)
			return -1;
		buff.append(text.substring(nBegin, nEnd));
		return nEnd;
	}

	/**
	 * Reads one item: a link and its label, then a second link and its label. With only one link,
	 * that link is stored as LD with its label and -1 ends the caller's loop. If a <br/> lies
	 * between the first label and the second link, only the first link is stored, and nPos2 is
	 * returned so the next call starts at the second. Otherwise the method returns the end of the
	 * second label.
	 */
	int getValueFrom3gpernet(String text, int nNextPos, VideoInfo info) {
		int nPos2;
		StringBuffer buff = new StringBuffer();
		int nPos1 = getRtspFrom3gpernet(text, nNextPos, buff);
		String strRtsp1 = buff.toString();
		if (nPos1 < 0)
			return -1;

		nPos2 = getDesFrom3gpernet(text, nPos1, buff);
		String strDes1 = buff.toString();
		if (nPos2 < 0)
			return -1;

		int nPos3, nPos4;
		nPos3 = getRtspFrom3gpernet(text, nPos2, buff);
		String strRtsp2 = buff.toString();
		if (nPos3 < 0) {
			if (info == null)
				info = new VideoInfo();
			info.m_strLDUrl = strRtsp1;
			info.m_strName = strDes1;
			return -1;
		}

		nPos4 = getDesFrom3gpernet(text, nPos3, buff);
		String strDes2 = buff.toString();
		if (nPos4 < 0)
			return -1;

		String strTemp = text.substring(nPos2, nPos3);
		if (strTemp.contains("<br/>")) {
			if (info == null)
				info = new VideoInfo();
			info.m_strLDUrl = strRtsp1;
			info.m_strName = strDes1;
			return nPos2;
		}

		if (info == null)
			info = new VideoInfo();

		// The first link counts as LD when its label holds the first marker or the second label
		// holds the second marker; otherwise the two are swapped.
		if (strDes1.contains("普") || strDes2.contains("清")) {
			info.m_strLDUrl = strRtsp1;
			info.m_strHDUrl = strRtsp2;
		} else {
			info.m_strLDUrl = strRtsp2;
			info.m_strHDUrl = strRtsp1;
		}

		info.m_strName = strDes1;
		// The name is searched for only within this item's span, from nNextPos to the end of the
		// second label.
		String strTmp = text.substring(nNextPos, nPos4);

		String key = "class=\"taste_title taste_online\">";
		if (strTmp.contains("class=\"taste_title taste_offline\"")) {
			info.m_strName = "";
		} else if (strTmp.contains(key)) {
			int pos1 = strTmp.indexOf(key);
			int pos2 = strTmp.indexOf("<", pos1 + key.length());
			// Because the test is pos1 > 0, a key at the very start of the span is ignored. The
			// regex removes every space, tab and line break, including those inside the name.
			if (pos1 > 0 && pos2 > 0) {
				String name = strTmp.substring(pos1 + key.length(), pos2);
				name.trim();
				final String regEx = "[\r\n\t ]"; // 要去掉的字符或正则表达式
				final Pattern p = Pattern.compile(regEx);
				final Matcher m = p.matcher(name);
				name = m.replaceAll("").trim();
				info.m_strName = name;
			}
		} else {
			key = "<br/>";
			int pos1 = strTmp.indexOf(key);
			int pos2 = strTmp.indexOf("<", pos1 + key.length());
			if (pos1 > 0 && pos2 > 0) {
				String name = strTmp.substring(pos1 + key.length(), pos2);
				final String regEx = "[\r\n\t ]"; // 要去掉的字符或正则表达式
				final Pattern p = Pattern.compile(regEx);
				final Matcher m = p.matcher(name);
				name = m.replaceAll("").trim();
				info.m_strName = name;
			}
		}

		return nPos4;
	}

	/**
	 * Clears lstResult, fetches the page with getHttpRes in UTF-8 mode and collects items until
	 * one has no link or the parser returns -1. A final single-link item is still added before the
	 * loop stops. Items whose name is null, or the empty literal set for offline titles, are
	 * skipped, but parsing continues. Returns 0 for a non-empty page and -1 otherwise.
	 */
	int getVideoSrcFrom3gpernet(String strUrl, List<VideoInfo> lstResult) {
		lstResult.clear();
		String strHttpRes = getHttpRes(strUrl, true);

		if (strHttpRes != null && strHttpRes.length() > 0) {
			String strRtsp = "";
			int nNextPos = 0;
			final StringBuffer stringBuffer = new StringBuffer();
			do {
				VideoInfo info = new VideoInfo();
				nNextPos = getValueFrom3gpernet(strHttpRes, nNextPos, info);
				if (info == null
						|| (info.m_strHDUrl == null && info.m_strLDUrl == null))
					break;
				if (info.m_strName == null || info.m_strName == "")
					continue;
				lstResult.add(info);
			} while (nNextPos >= 0 && strRtsp != null);

			return 0;
		} else {
			return -1;
		}
	}

	public String getHttpJni(String host, int port, String file) {
		return getHttp(host, port, file);
	}

	/**
	 * Sets the server base that getHttpRes uses for its .data lookups, plus the cellcomHuNan
	 * settings. The system property cellcom.server overrides the default address.
	 */
	void initPara() {
		mainActivity.s_strServer = "http://files.example/svn/trunk";

		cellcomHuNan.SERVER_ADDR = System.getProperty("cellcom.server", "http://203.0.113.10");
		cellcomHuNan.MD5_KEY = "YOUR_MD5_KEY";

	}

	/**
	 * Takes everything after "charset=" up to the next CRLF or the end of the text; with no
	 * "charset=" the default is returned.
	 */
	String getCharset(String text, String def) {
		if (text == null)
			return def;
		int nbegin = text.indexOf("charset=");
		if (nbegin >= 0) {
			int end = text.indexOf("\r\n", nbegin);
			if (end < 0)
				end = text.length();
			if (end >= 0) {
				// For text/html; charset=gbk this yields gbk, since 8 is the length of "charset=".
				def = text.substring(nbegin + 8, end);
			}
		}
		return def;
	}

	/**
	 * Always asks for gzip and never uses the socket path or zip entries. A body whose
	 * Content-Encoding is gzip is gunzipped and decoded with the response's charset. Any failure
	 * in that step is printed, and null is returned.
	 */
	public String _getHttpRes2(String strUrl, boolean bGetZipFile,
			String filename, boolean bUtf8) throws IOException {

		URL url = new URL(strUrl);
		String host = url.getHost();
		utility.Log("", "getHttpRes " + strUrl + " host " + host);

		String strHttpRes = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Encoding", "gzip");
		if (bUtf8)
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

		conn.setConnectTimeout(10000);

		try {
			conn.connect();
		} catch (Exception e2) {
			return strHttpRes;
		}

		if (conn.getResponseCode() == 200 || conn.getResponseCode() == 202) {
			InputStream inputStream = conn.getInputStream();
			String type = conn.getRequestProperty("Content-Type");
			// Only a gzip Content-Encoding takes this branch; the charset is read from the response's
			// Content-Type, "utf-8" when it names none.
			if ("gzip".equals(conn.getContentEncoding())) {
				String strCharset = getCharset(
						conn.getContentType(), "utf-8");
				ZipInputStream inZip = new ZipInputStream(inputStream);
				try {
					strHttpRes = readDataForZgip(inputStream, strCharset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (inputStream != null) {
				byte resbytes[] = InputStreamToByte(inputStream);
				String strTmp = new String(resbytes, "utf-8");
				String strEncoding = getValue(strTmp, "encoding=", "\"");
				if (strEncoding != null && !strEncoding.equals("utf-8")
						&& !strEncoding.equals("UTF-8"))
					strHttpRes = new String(resbytes, strEncoding);
				else
					strHttpRes = strTmp;
			}
		} else {
			utility.Log("", "Error! " + conn.getContentEncoding());
		}
		return strHttpRes;
	}

	/**
	 * Inflates the whole gzip stream into memory, closes both it and inStream, and decodes the
	 * bytes with charsetName. Data that is not gzip already throws in the GZIPInputStream
	 * constructor.
	 */
	public static String readDataForZgip(InputStream inStream,
			String charsetName) throws Exception {
		GZIPInputStream in = new GZIPInputStream(inStream);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}

		byte[] data = out.toByteArray();
		out.close();
		in.close();
		inStream.close();
		return new String(data, charsetName);
	}

	/**
	 * Tries up to three times and returns the first non-empty result. When bUtf8 is set, the UTF-8
	 * Content-Type header goes only on the first two tries, so the third is sent without it. If
	 * every try fails, the last value obtained is returned, which may be null or empty;
	 * IOExceptions are printed and the loop moves on.
	 */
	public String getHttpRes2(String strUrl, boolean bGetZipFile,
			String filename, boolean bUtf8) {
		String strRes = null;
		for (int i = 0; i < 3; i++) {
			boolean bReq1 = (i <= 1 && bUtf8);
			try {
				strRes = _getHttpRes2(strUrl, bGetZipFile, filename, bReq1);
				utility.Log("", "getHttpRes2 " + i + " " + strRes);
				if (strRes != null && strRes.length() > 0)
					return strRes;
			} catch (IOException e) {
                e.printStackTrace();
			}
		}
		return strRes;
	}

}
