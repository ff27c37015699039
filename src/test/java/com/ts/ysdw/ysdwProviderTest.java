package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J8, J12, J17: the lists read and write their rows through the provider, in the forms that
// DownloadData and RtspData pass.
@RunWith(RobolectricTestRunner.class)
public class ysdwProviderTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	ContentValues row(String city, String title) {
		ContentValues values = new ContentValues();
		values.put("province", "P");
		values.put("city", city);
		values.put("title", title);
		values.put("url", "http://u/" + title);
		values.put("citytype", "1");
		return values;
	}

	@Test
	public void downloadRowIsUpdatedByItsNameListedAndCleared() {
		resolver.insert(ysdwProvider.DOWNLOAD_URI, row("C", "t1"));
		resolver.insert(ysdwProvider.DOWNLOAD_URI, row("C", "t2"));
		// DownloadData.UpdateOrInsert: look the row up, then update with no selection
		Cursor cursor = resolver.query(ysdwProvider.DOWNLOAD_URI, new String[] { "province", "city", "title", "isfinish" },
				"province =?) AND (city =?) AND (title =? ", new String[] { "P", "C", "t1" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(0, cursor.getInt(cursor.getColumnIndex("isfinish")));
		cursor.close();
		ContentValues values = row("C", "t1");
		values.put("isfinish", 1);
		values.put("favlevel", 12);
		assertEquals(1, resolver.update(ysdwProvider.DOWNLOAD_URI, values, null, null));
		values = row("C", "t2");
		values.put("favlevel", 11);
		resolver.update(ysdwProvider.DOWNLOAD_URI, values, null, null);

		assertEquals("t2", titles(resolver.query(ysdwProvider.DOWNLOAD_URI, ysdwProvider.DOWNLOADCOLUMN,
				"isfinish =0  AND isconnecterror !=2 ", null, null)));
		assertEquals("t1", titles(resolver.query(ysdwProvider.DOWNLOAD_URI, ysdwProvider.DOWNLOADCOLUMN,
				"isfinish = 1 ", null, null)));
		assertEquals("t1", titles(resolver.query(ysdwProvider.DOWNLOAD_URI, ysdwProvider.DOWNLOADCOLUMN,
				"favlevel > 10 ", null, "favlevel desc LIMIT 1")));

		assertEquals(2, resolver.delete(ysdwProvider.DOWNLOAD_URI, null, null));
		assertEquals("", titles(resolver.query(ysdwProvider.DOWNLOAD_URI, ysdwProvider.DOWNLOADCOLUMN, null, null, null)));
	}

	@Test
	public void streamRowsGroupByProvinceAndCity() {
		resolver.insert(ysdwProvider.CONTENT_URI, row("C1", "a"));
		resolver.insert(ysdwProvider.CONTENT_URI, row("C1", "b"));
		resolver.insert(ysdwProvider.CONTENT_URI, row("C2", "c"));
		Cursor cursor = resolver.query(ysdwProvider.CONTENT_URI, new String[] { "province" },
				"0=0) GROUP BY  (province", null, "szorder asc ");
		assertEquals(1, cursor.getCount());
		cursor.close();
		cursor = resolver.query(ysdwProvider.CONTENT_URI, new String[] { "city" },
				"province =?) GROUP BY  (city", new String[] { "P" }, "szorder asc ");
		assertEquals(2, cursor.getCount());
		cursor.close();
		// RtspData.getVideoData with ALLCOLUMN; numbers never written read 0
		cursor = resolver.query(ysdwProvider.CONTENT_URI, ysdwProvider.ALLCOLUMN,
				"citytype != ?) AND (citytype != ?) AND (province =?) AND (city =?) AND (title =? ",
				new String[] { "3", "2", "P", "C1", "b" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("http://u/b", cursor.getString(cursor.getColumnIndex("url")));
		assertEquals(0, cursor.getLong(cursor.getColumnIndex("lastoktime")));
		cursor.close();
	}

	String titles(Cursor cursor) {
		StringBuilder res = new StringBuilder();
		while (cursor.moveToNext())
			res.append(cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		return res.toString();
	}
}
