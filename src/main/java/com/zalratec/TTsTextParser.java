/*
 * Splits text into sentence-sized PlayingText pieces for speech and caches the result of the last
 * call. ParserString scans the string once into a buffer and ends a piece after each character
 * NeedSplit accepts (ASCII or full-width punctuation, carriage return, line feed). Decimal points
 * and the ';' of &quot;, &ldquo; and &rdquo; do not end a piece. The cache fields are shared
 * through the instance() singleton.
 */
package com.zalratec;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTsTextParser {
	
	static TTsTextParser sInstance = null;
	/**
	 * Last parsed list; it is set to null when the comparison below finds a differing character,
	 * which forces a new parse.
	 */
	List<PlayingText> mlstLasTexts = null;
	String strLast = null;
	int mnLastPage = 0;
	
	public static TTsTextParser instance() {
		if (sInstance == null) {
			sInstance = new TTsTextParser();
		}
		return sInstance;
	}
	
	/**
	 * Returns null for null input. mnOffset is the index in strText where a piece starts. Example:
	 * "Hi. 3.5 ok;" gives "Hi." at offset 0 and " 3.5 ok;" at offset 3, because the '.' at index 5
	 * lies between digits.
	 */
	public List<PlayingText> ParserString(String strText,int nBeginpos,int nPage) {
		List<PlayingText> lstText = null;
		if(strText == null)
			return null;
		// A cache hit needs the same page and length, equal first 101 characters and, above 110
		// characters, equal last 100; characters between those ranges are not compared. A hit
		// returns the same list object, so changes a caller makes to it persist.
		if (mlstLasTexts != null && strLast != null 
				&& strLast.length() == strText.length() 
				&& mnLastPage == nPage) {
			
			//////比对字符串是否相同///////
			for (int i = 0; i < strLast.length() && i <= 100; i++) {
				if (strLast.charAt(i) != strText.charAt(i)) {
					mlstLasTexts = null;
					break;
				}
			}
			if (strLast.length() > 110) {
				for (int i = strLast.length() - 100; i < strLast.length(); i++) {
					if (strLast.charAt(i) != strText.charAt(i)) {
						mlstLasTexts = null;
						break;
					}
				}
			}
			
			if (mlstLasTexts != null) {
				Log.v("", "ParserString noneed Parser");
				return mlstLasTexts;
			} else {
				Log.v("", "ParserString need Parser");
			}
		} else {
			Log.v("", "ParserString need Parser"+
					(strLast==null?0:strLast.length())+" "+strText.length()+" nBeginpos:"+nPage+" "+mnLastPage);
		}
		
		strLast = null;
		
		String NeedPlayStr = "";
		StringBuffer buffer = new StringBuffer();
		
		lstText = new ArrayList<TTsTextParser.PlayingText>();
		int nOffset = 0;
		
		for (int i = 0; i < strText.length(); i++) {

			boolean bNeedSplit = NeedSplit(strText.charAt(i));
			// A '.' between digits stays in the piece; the full-width point in the next branch is
			// stored as an ASCII '.'.
			if (bNeedSplit && strText.charAt(i) == '.' 
					&& i >= 1 && IsNumber(strText.charAt(i - 1))
					&& i + 1 < strText.length() && IsNumber(strText.charAt(i + 1))) {
				buffer.append(strText.charAt(i));
			} else if (bNeedSplit && strText.charAt(i) == '．' 
					&& i >= 1 && IsNumber(strText.charAt(i - 1))
					&& i + 1 < strText.length() && IsNumber(strText.charAt(i + 1))) {
				buffer.append('.');
			} else if (bNeedSplit && strText.charAt(i) == ';' 
					&& i >= 5 && strText.charAt(i - 5) == '&'
					&& strText.charAt(i - 4) == 'q' && strText.charAt(i - 3) == 'u'
					&& strText.charAt(i - 2) == 'o' && strText.charAt(i - 1) == 't') {
				// The ';' ending "&quot;" is kept and never splits. The continue skips the split
				// branch.
				buffer.append(';');
				continue;
			} else if (bNeedSplit && strText.charAt(i) == ';' 
					&& i >= 6 && strText.charAt(i - 6) == '&'
					&& strText.charAt(i - 5) == 'l' && strText.charAt(i - 4) == 'd'
					&& strText.charAt(i - 3) == 'q' && strText.charAt(i - 2) == 'u'
					&& strText.charAt(i - 1) == 'o') {
				// Same rule for the ';' closing &ldquo; and, in the next branch, &rdquo;.
				buffer.append(';');
				continue;
			}  else if (bNeedSplit && strText.charAt(i) == ';' 
					&& i >= 6 && strText.charAt(i - 6) == '&'
					&& strText.charAt(i - 5) == 'r' && strText.charAt(i - 4) == 'd'
					&& strText.charAt(i - 3) == 'q' && strText.charAt(i - 2) == 'u'
					&& strText.charAt(i - 1) == 'o') {
				buffer.append(';');
				continue;
			} else if (bNeedSplit) {
				buffer.append(strText.charAt(i));
				// The split character ends the piece, and nOffset moves past it so the next piece
				// starts on the following character.
				NeedPlayStr = buffer.toString();					

				if (buffer.length() > 0) {
					PlayingText info = new PlayingText();
					info.mnOffset = nOffset;
					info.mnBeginPos = nBeginpos;
					info.mStrText = NeedPlayStr;
					buffer.setLength(0);
					
					lstText.add(info);
					nOffset = i + 1;
				}			
			} else {
				buffer.append(strText.charAt(i));
			}
		}
		
		strLast = strText;
		mlstLasTexts = lstText;
		mnLastPage = nPage;
		return lstText;
	}

	String StrChineseSpit2 = "\u00b7\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01\u02c9\u02c7\u00a8`~ \u3005\uff5e\u2016\u2236\uff02\uff07\uff40\uff5c\u00b7\u2026 \u2014 \uff5e - \u3003\u2018\u2019\u201c\u201d\u301d\u301e\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d\uff5b\uff5d\ufe3b\ufe3c\ufe44\ufe43 \"";
	String StrChineseSpit1 = "\u00b7\u2299\u2460\u2295\u25ce\u0398\u2299\u25cf\u25cb\u00a4\u32a3\u3231\uff20\u306e\u25a0\u25a1\u2605\u2606\u25c6\u25c7\u25e3\u25e2 \u25e4\u25e5\u25b2\u25b3\u25bc\u25bd\u22bf\u25e2\u2582 \u2583 \u2584 \u2585 \u2586 \u2587 \u2588 \u2589 \u258a\u258b\u258c\u258d\u258e\u258f\u25a0 \u2593 \u56de \u25a1 \u3013\u2261\u2191\u2193\u2192\u2190\u2198\u2199\u2640\u2642\u2507\u2505\u2016$ @ * & # \u203b \u534d \u5350 \u221e\u03a8 \u00a7\u222e \u2116 \u2312 \uff0a\u2591 \u2592 \u25a3 \u25a4 \u25a5 \u25a6 \u25a7 \u25a8 \u25a9 \u25aa \u25ab \u25ac \u25c6 \u25c7 \u25c8 \u25ce \u25cf \u25d0 \u25d1 \u2609 \u260e \u260f \u261c \u261e \u263a \u263b \u263c \u2660 \u2661 \u2662 \u2663 \u2664 \u2665 \u2666 \u2667 \u2668 \u2669 \u266a \u266b \u266c \u266d\u266f ";
	
	String ChinesShortDelay = "\u00b7\u2026!\u25cb\u2014\u2014*";
	String StrNumber = "0123456789";
	String ChinesSpit = "．。，、；：？！" ;
    String EngSpit = "!,.;:\r\n" ;
	
	boolean NeedSplit(char c) {
		checkType(c);
		return EngSpit.contains(""+c)||ChinesSpit.contains(""+c);
	}
	
	/**
	 * Only ASCII digits count, so a full-width point between full-width digits still splits.
	 */
	boolean IsNumber(char c) {
		return StrNumber.contains(""+c);
	}
	
	/**
	 * Inner, non-static class; ParserString fills only mStrText, mnOffset and mnBeginPos.
	 */
	public class PlayingText {
		public String mStrText = null;
		public String mStrPlayText = null;
		public int mnOffset = 0;
		public int mnBeginPos = 0;
		public int mnNextLinePos = 0;
	}
	
	
	/**
	 * 0x4E00–0x9FBB is CHINESE. The full-width block 0xFF00–0xFFEF and printable ASCII 0x21–0x7E
	 * divide into LETTER, NUM and DELIMITER. 0xA1–0xFF is LETTER from 0xC0 up, else DELIMITER.
	 * Anything else, including space and '\n', is OTHER.
	 */
	private CharType checkType(char c) {
        if (c >= 0x4e00 && c <= 0x9fbb) {
            return CharType.CHINESE;
        } else if (c >= 0xff00 && c <= 0xffef) {
            if ((c >= 0xff21 && c <= 0xff3a)
                    || (c >= 0xff41 && c <= 0xff5a)) {
                return CharType.LETTER;
            } else if (c >= 0xff10 && c <= 0xff19) {
                return CharType.NUM;
            }
            return CharType.DELIMITER;
        } else if (c >= 0x21 && c <= 0x7e) {
            if (c >= 0x30 && c <= 0x39) {
                return CharType.NUM;
            } else if ((c >= 0x41 && c <= 0x5a)
                    || (c >= 0x61 && c <= 0x7a)) {
                return CharType.LETTER;
            }
            return CharType.DELIMITER;
        } else if (c >= 0xa1 && c <= 0xff) {
            if (c >= 0xc0 && c <= 0xff) {
                return CharType.LETTER;
            }
            return CharType.DELIMITER;
        } else {
            return CharType.OTHER;
        }
    }

	
	enum CharType {
        DELIMITER, NUM, LETTER, OTHER, CHINESE
    }
}
