package com.base;

/**
 * One camera of a city: its name and its rtsp address.
 */
public class MonitoryPointBean {
	/**
	 * Empty, not null, when the element lacks that child.
	 */
	public String name = "";
	public String rtsp = "";
}
