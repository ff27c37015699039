package com.base;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * Guesses the charset of Chinese text with jchardet.
 */
public class CharsetDetector {
	/**
	 * Returns the one charset found, else the probable ones. Plain ASCII gives an empty array, as
	 * it tells nothing yet about the rest of the file.
	 */
	public String[] detectChineseCharset(byte[] buf, int len) {
		nsDetector det = new nsDetector(nsPSMDetector.CHINESE);
		// A one-slot array lets the anonymous observer hand back the charset it is told; it stays
		// null when none was settled.
		final String[] found = new String[1];
		det.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				found[0] = charset;
			}
		});
		if (det.isAscii(buf, len)) {
			return new String[0];
		}
		det.DoIt(buf, len, false);
		det.DataEnd();
		// Null here means no single charset was settled by the end of the data.
		if (found[0] != null) {
			return new String[] { found[0] };
		}
		return det.getProbableCharsets();
	}
}
