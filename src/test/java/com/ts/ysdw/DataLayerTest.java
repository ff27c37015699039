package com.ts.ysdw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

// The download and stream lists, through DownloadData and RtspData over ysdwProvider.
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * A new activity for each test, as JUnit makes a new instance for every test method.
	 */
	Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * An unfinished download row; rows are told apart by their title.
	 */
	static TitleInfo item(String title) {
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "网络";
		info.mStrCity = "有声小说";
		info.mStrTitle = title;
		info.mStrUrl = "http://files.example/" + title + ".mp3";
		info.mnIsFinish = 0;
		return info;
	}

	static List<String> titles(List<TitleInfo> infos) {
		List<String> res = new ArrayList<String>();
		for (TitleInfo info : infos)
			res.add(info.mStrTitle);
		return res;
	}

	@Test
	public void downloadRowIsUpdatedByItsNameAndListedWhereItBelongs() {
		TitleInfo first = item("第一集");
		DownloadData.Instance().UpdateOrInsert(ctx, first, false);
		DownloadData.Instance().UpdateOrInsert(ctx, item("第二集"), false);
		first.mnIsFinish = 1;
		first.mnFinishSize = 2048;
		// Saving the same title again updates its row rather than adding a second one, so the row
		// now counts as finished with its size.
		DownloadData.Instance().UpdateOrInsert(ctx, first, true);

		// The finished row has left the unfinished list, and only the other one remains.
		assertEquals("[第二集]", titles(DownloadData.Instance().getUnfinish(ctx, true)).toString());
		List<TitleInfo> finished = DownloadData.Instance().getfinish(ctx);
		assertEquals("[第一集]", titles(finished).toString());
		assertEquals(2048, finished.get(0).mnFinishSize);

		DownloadData.Instance().DeleteAll(ctx);
		assertEquals(0, DownloadData.Instance().getUnfinish(ctx, true).size());
	}

	@Test
	public void downloadRowKeepsItsLocalFile() {
		DownloadData.Instance().InsertOrUpdate(ctx, "网络", "有声小说", "第三集", "http://files.example/3.mp3", "/sdcard/spjt/第三集.mp3", "1");
		assertEquals("/sdcard/spjt/第三集.mp3", DownloadData.Instance().getTitleInfo(ctx, "网络", "有声小说", "第三集").mStrLocalUrl);
	}

	@Test
	public void streamListNamesLoseTheirPrefixAndAddressesTheirBlanks() throws Exception {
		// The leading "01" and "A" are stripped from the names and the blank before the URL is
		// trimmed. So "01湖南" becomes "湖南", "A常德" becomes "常德", and the URL starts with "rtsp".
		String xml = "<rtsp version=\"1\"><province name=\"01湖南\"><city name=\"A常德\" type=\"1\"><video name=\"桃花源\">"
				+ "<url> rtsp://cam.example/taohuayuan.sdp</url></video></city></province></rtsp>";
		RtspData.Instance().readXML(ctx, new ByteArrayInputStream(xml.getBytes("UTF-8")), "prefixed.xml", true, null, true);
		assertEquals("rtsp://cam.example/taohuayuan.sdp", RtspData.Instance().getUri(ctx, "湖南", "常德", "桃花源"));
	}

	@Test
	public void bundledStreamListsLandWhenNoneWasLoaded() {
		RtspData.Instance().readXML(ctx);
		// The bundled lists give this city three streams.
		assertEquals(3, RtspData.Instance().getTitleInfoOfCity(ctx, "湖南", "长沙", null).size());
	}

	@Test
	public void streamRowsAreFoundByProvinceAndCity() {
		RtspData.Instance().Insert(ctx, "湖南", "长沙", "五一广场", "rtsp://a", "1", "1");
		RtspData.Instance().Insert(ctx, "湖南", "长沙", "橘子洲", "rtsp://b", "1", "2");
		RtspData.Instance().Insert(ctx, "湖南", "株洲", "火车站", "rtsp://c", "1", "3");
		// Same province, city and title as the first insert: its URL is replaced and no row is
		// added.
		RtspData.Instance().Insert(ctx, "湖南", "长沙", "五一广场", "rtsp://a2", "1", "1");

		assertEquals("[湖南]", RtspData.Instance().getProvincs(ctx, null).toString());
		// Two cities under one province, however many streams each has.
		assertEquals(2, RtspData.Instance().getCityOfProvinc(ctx, "湖南", true, null).size());
		List<TitleInfo> streams = RtspData.Instance().getTitleInfoOfCity(ctx, "湖南", "长沙", null);
		assertEquals("[五一广场, 橘子洲]", titles(streams).toString());
		// The replaced row keeps its place first, with the newer URL.
		assertEquals("rtsp://a2", streams.get(0).mStrUrl);
	}
}
