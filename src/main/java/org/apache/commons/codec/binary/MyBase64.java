package org.apache.commons.codec.binary;

/**
 * Base64 decoding for the camera server's replies; commons-codec's Base64 does the work.
 */
public class MyBase64 {
	public static byte[] decodeBase64(String str) {
		return Base64.decodeBase64(str);
	}
}
