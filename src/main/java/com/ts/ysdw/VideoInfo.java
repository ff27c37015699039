/*
 * Holds one scraped entry: a name plus high- and low-definition stream URLs.
 */
package com.ts.ysdw;

public class VideoInfo {
	String m_strName;
	String m_strHDUrl;
	String m_strLDUrl;
}
