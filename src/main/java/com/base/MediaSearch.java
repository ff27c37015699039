package com.base;

import com.ts.ysdw.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the books and audio on the sdcard: the full paths of all .txt and .mp3 files under it
 * (lower-case endings, as PlayListView and its folder browser match them).
 */
public class MediaSearch {
	/**
	 * Walks the sdcard folder and its subfolders. Names starting with a dot are hidden entries and
	 * are skipped unless bWithHidden.
	 */
	public static List<String> getSdcardFile(boolean bWithHidden) {
		List<String> files = new ArrayList<String>();
		String strPath = config.getSdcardPath();
		if (strPath != null) {
			search(new File(strPath), bWithHidden, files);
		}
		return files;
	}

	/**
	 * Depth-first, adding files in listFiles order. A folder that cannot be read gives null and is
	 * skipped.
	 */
	static void search(File dir, boolean bWithHidden, List<String> files) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File file : list) {
			String strName = file.getName();
			// This check covers folders too, so a hidden folder's whole tree is left out.
			if (!bWithHidden && strName.startsWith("."))
				continue;
			if (file.isDirectory()) {
				search(file, bWithHidden, files);
			} else if (strName.endsWith(".txt") || strName.endsWith(".mp3")) {
				files.add(file.getAbsolutePath());
			}
		}
	}
}
