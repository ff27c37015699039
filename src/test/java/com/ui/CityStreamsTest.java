package com.ui;

import static com.ts.ysdw.ConfigTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ts.cjjz.R;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.cellcomHuNan;
import com.ts.ysdw.httputility;
import com.ts.ysdw.mainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

// City camera streams picked in localsearchView, a city's own list loaded from the config
// server, the camera server's streams, and each stream's address had before it plays.
@RunWith(RobolectricTestRunner.class)
public class CityStreamsTest {
	/**
	 * Start-up loads can outlive a test, so waiting here keeps them from writing into the next
	 * test's data.
	 */
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}

	mainActivity activity;
	localsearchView view;

	@Before
	public void start() throws Exception {
		// The stub server starts before the activity, because the activity's start-up loads fetch
		// from it.
		StubServer.start();
		activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		view = (localsearchView) activity.findViewById(R.id.tab_localsearch);
		// the start-up's stream lists, then the camera server's streams they name
		waitFor(() -> RtspData.Instance().getTitleOfCity(activity, "湖南", "湘潭").size() == 4);
		// The rest of the start-up loads finish first, so a test's own loads never run alongside
		// them.
		StartUpLoads.waitDone();
	}

	/** Searches a city, picks the first found and returns the streams listed. */
	int pickCity(String strCity) {
		view.mSearchEdit.setText(strCity);
		view.mSearchBt.performClick();
		// Every city searched in these tests must match exactly one row; the first row is then
		// picked.
		assertEquals(1, view.mListView1.getAdapter().getCount());
		view.mListView1.performItemClick(null, 0, 0);
		return view.mListView2.getAdapter().getCount();
	}

	/** The address of the next stream played in the external player. */
	String played() throws Exception {
		// The player is started only once the stream's address is in hand, which can come after
		// the click, so this polls for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void cityListIsLoadedListedAndItsStreamPlayed() throws Exception {
		assertEquals(3, pickCity("湘潭"));
		// the camera server's address holding & comes through whole
		assertEquals("rtsp://cam.example/hunan/xiangtan/daqiao.sdp?cam=2&hd=1", view.mTitleInfos.get(1).mStrUrl);
		// This city's list comes from the config server only once the city is picked, so it is
		// empty at first and fills to 3.
		assertEquals(0, pickCity("株洲"));
		waitFor(() -> view.mListView2.getAdapter().getCount() == 3);
		assertEquals("神农广场", view.mTitleInfos.get(0).mStrTitle);
		assertEquals("rtsp://cam.example/hunan/zhuzhou/overview.sdp", played());

		// a city without a list of its own loads nothing, whatever the city before had
		RtspData.Instance().Insert(activity, "湖南", "常德", "桃花源", "rtsp://cam.example/hunan/changde/taohuayuan.sdp", "1", null);
		// The latest dialog is kept so that a progress dialog opened by this pick would show up as
		// a different one.
		Dialog before = ShadowDialog.getLatestDialog();
		assertEquals(1, pickCity("常德"));
		// Posted work runs first, so a dialog this pick would open has already opened.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void twoStreamsThatAreNoNumberedRangeAreListedAsTheyAre() throws Exception {
		RtspData.Instance().Insert(activity, "湖南", "益阳", "南湖", "rtsp://cam.example/hunan/yiyang/nanhu.sdp", "1", null);
		RtspData.Instance().Insert(activity, "湖南", "益阳", "君山岛", "rtsp://cam.example/hunan/yiyang/junshan.sdp", "1", null);
		// Two rows are expected, each keeping the title and address it was inserted with.
		assertEquals(2, pickCity("益阳"));
		RtspData.Instance().Insert(activity, "湖南", "永州", "北门A", "rtsp://cam.example/hunan/yongzhou/a.sdp", "1", null);
		RtspData.Instance().Insert(activity, "湖南", "永州", "北门B", "rtsp://cam.example/hunan/yongzhou/b.sdp", "1", null);
		assertEquals(2, pickCity("永州"));
		assertEquals("北门B", view.mTitleInfos.get(1).mStrTitle);
		assertEquals("rtsp://cam.example/hunan/yongzhou/b.sdp", view.mTitleInfos.get(1).mStrUrl);
	}

	@Test
	public void failedLoadEndsTheProgressAndPlaysNothing() throws Exception {
		// a city whose own list the server doesn't have
		RtspData.Instance().Insert(activity, "湖南", "郴州", "#郴州", "chenzhou.xml", "1", null);
		assertEquals(0, pickCity("郴州"));
		// the listener got null: the progress dialog closes, and nothing plays
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		// A late listener call gets time to start a player before the check that none was started.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, view.mListView2.getAdapter().getCount());
	}

	@Test
	public void pageStreamsHaveTheirAddressReadBeforeTheyPlay() throws Exception {
		assertEquals(3, pickCity("衡阳"));
		view.mListView2.performItemClick(null, 0, 0);
		assertEquals("rtsp://cam.example/hunan/hengyang/station.sdp", played());

		assertEquals(3, pickCity("岳阳"));
		view.mListView2.performItemClick(null, 0, 0);
		assertEquals("rtsp://cam.example/hunan/yueyang/yueyanglou_hd.sdp", played());
		view.mListView2.performItemClick(null, 1, 0);
		assertEquals("rtsp://cam.example/hunan/yueyang/nanhu.sdp", played());
		view.mListView2.performItemClick(null, 2, 0);
		assertEquals("rtsp://cam.example/hunan/yueyang/junshan.sdp", played());
	}

	@Test
	public void cameraServerListKeepsCamerasAfterAnEmptyPart() throws Exception {
		// the first camera's second address part is empty
		RtspData.Instance().Insert(activity, "湖南", "邵阳", "#邵阳", "http://video.example/shaoyang.xml?aid=41", "3", null);
		// The camera server's list is loaded directly for the inserted row, with no pick in the
		// view.
		cellcomHuNan.Instance().InitCity(activity, false, null);
		assertEquals("[#邵阳, 邵阳火车站, 双清公园]", RtspData.Instance().getTitleOfCity(activity, "湖南", "邵阳").toString());
		assertEquals("rtsp://cam.example/hunan/shaoyang/shuangqing.sdp?cam=1&hd=1",
				RtspData.Instance().getUri(activity, "湖南", "邵阳", "双清公园"));
	}

	@Test
	public void cityPageStreamsGoByTheirLabels() throws Exception {
		// the page links the camera's plain stream before its high one: the high one plays
		RtspData.Instance().Insert(activity, "湖南", "常德", "桃花源", "http://video.example/changde.html", "20", null);
		assertEquals(1, pickCity("常德"));
		view.mListView2.performItemClick(null, 0, 0);
		assertEquals("rtsp://cam.example/hunan/changde/taohuayuan_hd.sdp", played());
	}

	@Test
	public void rawSocketReadKeepsALongChinesePageWhole() throws Exception {
		// The page on disk, read as UTF-8, is the expected text, so any character lost or split by
		// the socket read fails the comparison.
		File page = new File(StubServer.DATA, "video/yueyanglou.html");
		assertEquals(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8),
				httputility.Instance().getHttpResOverTcpSocket("http://video.example/yueyanglou.html"));
	}
}
