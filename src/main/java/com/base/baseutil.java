package com.base;

public class baseutil {
	/**
	 * Parses a decimal number, surrounding blanks allowed; returns def for null, empty or bad text.
	 */
	public static int getStr2Int(String str, int def) {
		if (str == null)
			return def;
		try {
			// A value outside the int range also gives def.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
