package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

// The second catalogue's tab, through LanrenRes and the server stand-in's sample catalogue.
@RunWith(RobolectricTestRunner.class)
public class lrnetbookViewTest {
	@After
	public void endStartUp() throws InterruptedException {
		// Start-up loads are let finish so they do not run on into the next test.
		StartUpLoads.waitDone();
	}

	mainActivity activity;
	lrnetbookView view;

	@Before
	public void openTab() throws Exception {
		// The server is up before the activity, whose tab loads the catalogue from it.
		StubServer.start();
		activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		view = (lrnetbookView) activity.findViewById(R.id.tab_lrnetbook);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);
		// The catalogue's tab is the last of the tabs.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		waitFor(view.mListTitle, "[评书, 小说, 相声]");
	}

	static List<String> titles(List<TitleInfo> infos) {
		List<String> res = new ArrayList<String>();
		for (TitleInfo info : infos)
			res.add(info.mStrTitle);
		return res;
	}

	/** Runs the main looper until the list shows these titles (at most 10 s). */
	void waitFor(ListView list, String titles) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The title list shows mTitleInfos; the others show mPlayListInfos.
			List<TitleInfo> infos = list == view.mListTitle ? view.mTitleInfos : view.mPlayListInfos;
			if (list.getVisibility() == View.VISIBLE && infos != null && titles(infos).toString().equals(titles))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("list never showed " + titles);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryOpensItsSubcategoriesAndBooks() throws Exception {
		// Category 1 lists a subcategory and a book in one list.
		view.mListTitle.performItemClick(null, 1, 0);
		waitFor(view.mListTitle, "[武侠, 城南旧事]");
		assertEquals(2, view.mListTitle.getCount());
		View book = view.mListTitle.getAdapter().getView(1, null, view.mListTitle);
		assertEquals("播音:陈静", text(book, R.id.book_announcer));
		assertEquals("集数:2", text(book, R.id.dir_count));
		assertEquals("热门数:560", text(book, R.id.book_hot));

		view.mListTitle.performItemClick(null, 0, 0);
		waitFor(view.mListTitle, "[江湖夜雨]");
		assertTrue(view.back());
		assertEquals("[武侠, 城南旧事]", titles(view.mTitleInfos).toString());
	}

	@Test
	public void bookShowsItsPagesAndAnEpisodeIsPlayed() throws Exception {
		view.mListTitle.performItemClick(null, 0, 0);
		waitFor(view.mListTitle, "[三国演义]");
		view.mListTitle.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, view.mListSection.getVisibility());
		assertEquals(2, view.mListSection.getCount());

		view.mListSection.performItemClick(null, 1, 0);
		// Page 2 begins at episode 101, so a page holds 100 episodes.
		waitFor(view.mListBookInfos, "[三国演义第101集, 三国演义第102集, 三国演义第103集, 三国演义第104集, 三国演义第105集]");
		TitleInfo episode = view.mPlayListInfos.get(4);
		assertEquals("http://files.example/media/lanren/1001/105.mp3", episode.mStrUrl);

		view.mListBookInfos.performItemClick(null, 4, 0);
		// The played info is the very object in the list.
		assertSame(episode, activity.mPlayingInfo);
	}

	@Test
	public void emptyCategoryLeavesTheListAsItWas() throws Exception {
		view.mListTitle.performItemClick(null, 2, 0);
		// The list should not change, so there is nothing to poll for; the load thread is joined
		// instead.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof lrnetbookView.LoadChapterThread)
				t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.mListTitle.getVisibility());
		assertEquals("[评书, 小说, 相声]", titles(view.mTitleInfos).toString());
		// An empty category keeps the three top categories shown.
		assertEquals(3, view.mListTitle.getCount());
	}

	@Test
	public void nextAndPreviousEpisodeOfATitleWithTheEpisodeMarkEarly() {
		TitleInfo info = new TitleInfo();
		info.mStrType = "1:20:";
		info.mStrTitle = "评书选集第3回";
		info.mStrUrl = "http://files.example/media/lanren/1001/3.mp3";
		TitleInfo next = view.getNextTitleInfo(info, true);
		// The next title is the whole title with 第4集 added; the number is taken from the URL's
		// 3.mp3.
		assertEquals("评书选集第3回第4集", next.mStrTitle);
		assertEquals("http://files.example/media/lanren/1001/4.mp3", next.mStrUrl);
		TitleInfo pre = view.getPreTitleInfo(info, true);
		assertEquals("评书选集第3回第2集", pre.mStrTitle);
		assertEquals("http://files.example/media/lanren/1001/2.mp3", pre.mStrUrl);
	}
}
