package com.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.cellcom.MD5;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.BookDetailActivity;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import stubserver.StubServer;

// The audiobook catalogue's tabs, search and book detail against the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class AudiobookCatalogueTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}

	mainActivity activity;

	@Before
	public void start() throws Exception {
		// The server starts before the activity because the main screen's start-up fetches from
		// it.
		StubServer.start();
		activity = Robolectric.buildActivity(mainActivity.class).setup().get();
	}

	/** Runs the main looper and lets the app's threads work until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, each moving the main looper 100 ms and sleeping 50 ms of real time.
		// That is about 20 s simulated and 10 s real.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/**
	 * Builds every row's view from the adapter. A row without the text view gives null, so a list
	 * using another row layout fails the comparison.
	 */
	static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
			rows.add(text == null ? null : text.getText().toString());
		}
		return rows;
	}

	static void waitForRows(final ListView list, int textId, String... expected) throws Exception {
		// The list must be visible with exactly these rows in this order.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list, textId).equals(List.of(expected)));
	}

	/** Opens the book detail that the click on the book row started. */
	Activity openDetail(ListView titles, int pos) {
		titles.performItemClick(null, pos, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
	}

	void back() {
		// Each back press on the main screen steps up one level of the list shown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void netbookTabsCategoryBookEpisodesAndBack() throws Exception {
		View nb = activity.findViewById(R.id.tab_netbook);
		ListView index = (ListView) nb.findViewById(R.id.listView2);
		ListView titles = (ListView) nb.findViewById(R.id.listView4);
		ListView episodes = (ListView) nb.findViewById(R.id.listView3);
		assertEquals(View.VISIBLE, index.getVisibility());

		nb.findViewById(R.id.zuixin).performClick();
		waitForRows(titles, R.id.dir_name, "论语十二讲", "西游记", "红楼梦", "三国演义", "水浒传", "安徒生童话");
		nb.findViewById(R.id.hot).performClick();
		// The hot order differs from the newest order for the same six books.
		waitForRows(titles, R.id.dir_name, "三国演义", "西游记", "红楼梦", "水浒传", "论语十二讲", "安徒生童话");

		nb.findViewById(R.id.all).performClick();
		index.performItemClick(null, 0, 0);
		waitForRows(titles, R.id.dir_name, "古典名著", "三国演义", "西游记");
		// The first row, "古典名著", opens a further level rather than a book.
		titles.performItemClick(null, 0, 0);
		waitForRows(titles, R.id.dir_name, "水浒传", "红楼梦");
		openDetail(titles, 0).findViewById(R.id.getlist).performClick();
		waitForRows(episodes, R.id.TextView01, "第一回 张天师祈禳瘟疫", "第二回 王教头私走延安府");
		episodes.performItemClick(null, 1, 0);
		// Position 1 is the second episode, so its URL ends in 2.mp3.
		assertEquals("http://files.example/media/030101/2.mp3", activity.mPlayingInfo.mStrUrl);

		// Back walks the levels in reverse: books, categories, then the index.
		back();
		waitForRows(titles, R.id.dir_name, "水浒传", "红楼梦");
		back();
		waitForRows(titles, R.id.dir_name, "古典名著", "三国演义", "西游记");
		back();
		assertEquals(View.VISIBLE, index.getVisibility());
	}

	@Test
	public void aLoadedTabLeavesNoTimeoutBehind() throws Exception {
		StartUpLoads.waitDone();
		// sbIsShowTimeOut is static and turned on only for this test, then restored in finally.
		utility.sbIsShowTimeOut = true;
		try {
			View nb = activity.findViewById(R.id.tab_netbook);
			nb.findViewById(R.id.zuixin).performClick();
			waitForRows((ListView) nb.findViewById(R.id.listView4), R.id.dir_name, "论语十二讲", "西游记", "红楼梦", "三国演义", "水浒传", "安徒生童话");
			// 21 simulated seconds after the load ended; a timeout left behind would toast within
			// them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			assertFalse(ShadowToast.showedToast("加载数据超时"));
		} finally {
			utility.sbIsShowTimeOut = false;
		}
	}

	@Test
	public void searchKeywordResultsAndEpisodes() throws Exception {
		View sv = activity.findViewById(R.id.tab_search);
		ListView results = (ListView) sv.findViewById(R.id.listView2);
		ListView episodes = (ListView) sv.findViewById(R.id.listView1);
		((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
		waitForRows(results, R.id.TextView01, "三国演义", "西游记", "红楼梦", "水浒传", "论语十二讲", "安徒生童话");

		// Position 4 of the keyword list is "论语十二讲".
		results.performItemClick(null, 4, 0);
		waitForRows(results, R.id.dir_name, "论语十二讲");
		results.performItemClick(null, 0, 0);
		waitForRows(episodes, R.id.TextView01, "第一讲 天地人之道", "第二讲 心灵之道");
		episodes.performItemClick(null, 0, 0);
		assertEquals("http://files.example/media/0601/1.mp3", activity.mPlayingInfo.mStrUrl);
		back();
		assertEquals(View.VISIBLE, results.getVisibility());
	}

	@Test
	public void bookDetailShowsTextsCachesItsCoverAndLoadsEpisodes() throws Exception {
		View nb = activity.findViewById(R.id.tab_netbook);
		ListView titles = (ListView) nb.findViewById(R.id.listView4);
		nb.findViewById(R.id.hot).performClick();
		waitForRows(titles, R.id.dir_name, "三国演义", "西游记", "红楼梦", "水浒传", "论语十二讲", "安徒生童话");
		final Activity detail = openDetail(titles, 1);
		String[] texts = new String[] { "播音:吴桐", "作者:吴承恩", "集数:2", "状态:完结", "人气:1200", "更新日期:2012-06-02", "唐僧师徒四人西天取经，历经八十一难。" };
		int[] ids = new int[] { R.id.book_announcer, R.id.book_author, R.id.book_sections, R.id.book_state, R.id.book_play_number,
				R.id.book_update_time, R.id.book_profile };
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], ((TextView) detail.findViewById(ids[i])).getText().toString());

		// the cover is fetched into sdcard/tmp, then shown; a second detail finds it there at once
		String cover = "http://files.example/media/0303/cover.png";
		// The cached name is the MD5 of the cover URL with ".jpg" added, even though the URL ends
		// in ".png".
		File cached = new File(config.getSdcardPath() + "tmp/" + MD5.MD5Encode(cover) + ".jpg");
		waitFor(() -> ((ImageView) detail.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "files/media/0303/cover.png").toPath()), Files.readAllBytes(cached.toPath()));
		Activity again = openDetail(titles, 1);
		// There is no wait here: the second detail must show the cover at once from the cached
		// file.
		assertTrue(((ImageView) again.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);

		again.findViewById(R.id.getlist).performClick();
		ListView episodes = (ListView) nb.findViewById(R.id.listView3);
		waitForRows(episodes, R.id.TextView01, "西游记第1集", "西游记第2集");
		episodes.performItemClick(null, 1, 0);
		assertEquals("http://files.example/media/0303/2.mp3", activity.mPlayingInfo.mStrUrl);
	}

	@Test
	public void aSecondCallIsServedFromMemoryAndAnEmptyAnswerIsNotKept() {
		Doudoures res = Doudoures.instance();
		List<TitleInfo> books = res.GetItemFromNew("GetItemFromNew", 3, "07");
		assertEquals("安徒生童话", books.get(0).mStrTitle);
		// The same object comes back, so the second call was served from memory.
		assertSame(books.get(0), res.GetItemFromNew("GetItemFromNew", 3, "07").get(0));

		// With true, only memory is asked, and before any fetch it holds nothing. After the fetch
		// with false, the same call returns the fetched object.
		assertNull(res.GetItemByParetCode("0701", "1", true));
		List<TitleInfo> series = res.GetItemByParetCode("0701", "1", false);
		assertEquals("http://files.example/media/0701", series.get(0).mStrUrl);
		assertSame(series.get(0), res.GetItemByParetCode("0701", "1", true).get(0));

		// An empty answer is returned but not kept, so the memory-only lookup finds nothing.
		assertEquals(0, res.GetItemFromNew("GetItemFromHot", 3, "08").size());
		assertNull(res.GetItemFromNewCached("GetItemFromHot", 3, "08"));

		// the newest and the most played of one category are kept apart
		assertEquals("西游记", res.GetItemFromNew("GetItemFromNew", 6, "03").get(0).mStrTitle);
		assertEquals("三国演义", res.GetItemFromNew("GetItemFromHot", 6, "03").get(0).mStrTitle);
	}

	/** Waits for the loads running on worker threads of these classes to end, leaving the main looper as it is. */
	static void joinLoads(Class<?>... threadClasses) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (Class<?> threadClass : threadClasses)
				if (threadClass.isInstance(t))
					t.join(30000);
	}

	@Test
	public void searchAndPlayListAreSwappedInOnTheMainThread() throws Exception {
		SearchView sv = (SearchView) activity.findViewById(R.id.tab_search);
		((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
		waitForRows(sv.mListView1, R.id.TextView01, "三国演义", "西游记", "红楼梦", "水浒传", "论语十二讲", "安徒生童话");
		sv.mSearchEdit.setText("吴");
		sv.mSearchBt.performClick();
		waitForRows(sv.mListView1, R.id.dir_name, "西游记");

		List<TitleInfo> shown = sv.mTitleInfos;
		sv.mSearchEdit.setText("三国");
		sv.mSearchBt.performClick();
		joinLoads(SearchView.LoadChapterThread.class);
		// The worker has ended but the looper has not run, so the shown list is still the old one.
		// The new results are swapped in only on the main thread.
		assertSame(shown, sv.mTitleInfos);
		waitForRows(sv.mListView1, R.id.dir_name, "三国演义");

		sv.mListView1.performItemClick(null, 0, 0);
		joinLoads(SearchView.LoadChapterThread.class);
		// The play list stays null until the main looper runs what the worker posted.
		assertNull(sv.mPlayListInfos);
		waitForRows(sv.mListView2, R.id.TextView01, "第一回 宴桃园豪杰三结义", "第二回 张翼德怒鞭督邮", "第三回 议温明董卓叱丁原");
	}

	@Test
	public void aFinishedLoadsTimeoutLeavesTheNextLoadsDialogUp() {
		SearchView sv = (SearchView) activity.findViewById(R.id.tab_search);
		sv.ShowProgressDlg("提示", "正在加载数据", sv.TMMESSAGE, sv.TIMEOUT);
		shadowOf(Looper.getMainLooper()).idle();
		// The first dialog is closed before its timeout. Any timeout it left must not close the
		// dialog opened after it.
		sv.cancelProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
		sv.ShowProgressDlg("提示", "正在加载数据", sv.TMMESSAGE, sv.TIMEOUT);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog next = sv.mProgressDialog;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds after the second dialog appears, it must still be showing.
		assertTrue(next.isShowing());
	}

	@Test
	public void drillDownIsSwappedInOnTheMainThread() throws Exception {
		netbookView nb = (netbookView) activity.findViewById(R.id.tab_netbook);
		nb.findViewById(R.id.all).performClick();
		nb.mListView3.performItemClick(null, 0, 0);
		waitForRows(nb.mListView1, R.id.dir_name, "古典名著", "三国演义", "西游记");
		List<TitleInfo> shown = nb.mTitleInfos;
		nb.mListView1.performItemClick(null, 0, 0);
		// As with search, the drill-down's results wait on the main looper, and the shown list is
		// unchanged until then.
		joinLoads(LoadChapterThread.class);
		assertSame(shown, nb.mTitleInfos);
		waitForRows(nb.mListView1, R.id.dir_name, "水浒传", "红楼梦");
	}

	@Test
	public void nextAndPreviousEpisodeOfATitleWithTheEpisodeMarkEarly() {
		netbookView nb = (netbookView) activity.findViewById(R.id.tab_netbook);
		TitleInfo info = new TitleInfo();
		info.mStrType = "1:20:";
		info.mStrTitle = "评书选集第3回";
		info.mStrUrl = "http://files.example/media/0303/3.mp3";
		// The "第3回" already in the title is left alone; the episode mark is added at the end. The
		// URL's number goes from 3.mp3 to 4.mp3 going forward and to 2.mp3 going back, within the
		// 20 episodes in the type.
		TitleInfo next = nb.getNextTitleInfo(info, true);
		assertEquals("评书选集第3回第4集", next.mStrTitle);
		assertEquals("http://files.example/media/0303/4.mp3", next.mStrUrl);
		TitleInfo pre = nb.getPreTitleInfo(info, true);
		assertEquals("评书选集第3回第2集", pre.mStrTitle);
		assertEquals("http://files.example/media/0303/2.mp3", pre.mStrUrl);
	}
}
