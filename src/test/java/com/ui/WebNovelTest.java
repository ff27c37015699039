package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.base.HttpDownloader;
import com.melritix.ChapterReaderActivity;
import com.melritix.DownloadChapter;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.zalratec.MyTextView;

import start.AppStart;
import stubserver.StubServer;

// Novel categories and search, reading a web novel by chapter, a chapter range
// downloaded into one .txt; all against the novel service of the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class WebNovelTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}

	ActivityController<mainActivity> mMainController;
	mainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// The server is up before the launcher is built, since the launcher loads its categories
		// as it is set up.
		StubServer.start();
		mMainController = Robolectric.buildActivity(mainActivity.class).setup();
		mMain = mMainController.get();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// 600 rounds of 50 ms is about 30 s; each round idles the main looper so pages posted by
		// load threads get shown.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Text of a row's TextView01 as the list's adapter draws it. */
	static String row(ListView list, int pos) {
		// Null past the end lets a waiting condition poll a list that has not filled yet.
		if (list.getAdapter().getCount() <= pos)
			return null;
		View v = list.getAdapter().getView(pos, null, list);
		return ((TextView) v.findViewById(R.id.TextView01)).getText().toString();
	}

	static void clickPageButton(ListView list, int id) {
		// The page buttons sit in row 0, the top page bar; a list holds its novels plus two bar
		// rows.
		list.getAdapter().getView(0, null, list).findViewById(id).performClick();
	}

	ListView search(String keyword) throws InterruptedException {
		TxtSearchView view = (TxtSearchView) mMain.findViewById(R.id.tab_txtsearch);
		((EditText) view.findViewById(R.id.local_search_edt)).setText(keyword);
		view.findViewById(R.id.search_button).performClick();
		return (ListView) view.findViewById(R.id.listView1);
	}

	@Test
	public void categoryListsItsNovelsPageByPage() throws Exception {
		// the launcher made anew (the screen turned): its categories load all the same
		mMainController.pause().stop().destroy();
		mMain = Robolectric.buildActivity(mainActivity.class).setup().get();
		TxtBookView view = (TxtBookView) mMain.findViewById(R.id.tab_txtbook);
		final ListView heads = (ListView) view.findViewById(R.id.listView1);
		final ListView books = (ListView) view.findViewById(R.id.listView2);
		assertEquals("言情", row(heads, 0));
		heads.performItemClick(null, 0, 0);
		waitFor("the first page", () -> "1. 青石巷的雨".equals(row(books, 1)));
		assertEquals(View.VISIBLE, books.getVisibility());
		// 20 novels a page plus the two bar rows.
		assertEquals(20 + 2, books.getAdapter().getCount());

		clickPageButton(books, R.id.nextpage);
		waitFor("the second page", () -> "21. 檐下燕".equals(row(books, 1)));
		// The second page holds the last 2 of 22 novels.
		assertEquals(2 + 2, books.getAdapter().getCount());
		clickPageButton(books, R.id.prepage);
		waitFor("the first page again", () -> "1. 青石巷的雨".equals(row(books, 1)));

		// back() is true when it went from the novels back to the categories.
		assertTrue(view.back());
		assertEquals(View.VISIBLE, heads.getVisibility());
	}

	@Test
	public void searchPagesForwardAndBackAndFindsNothing() throws Exception {
		final ListView list = search("林晚");
		waitFor("the results", () -> "1. 青石巷的雨".equals(row(list, 1)));
		assertEquals(20 + 2, list.getAdapter().getCount());
		clickPageButton(list, R.id.nextpage);
		waitFor("the second page", () -> "21. 檐下燕".equals(row(list, 1)));
		assertEquals("22. 等一场雪", row(list, 2));
		clickPageButton(list, R.id.prepage);
		waitFor("the first page again", () -> "1. 青石巷的雨".equals(row(list, 1)));

		// The result list is the same ListView across searches, so the earlier reference sees the
		// new results.
		search("无此书名");
		// Nothing found leaves only the two bar rows.
		waitFor("an empty list", () -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aListLaidOutBeforeItsNextPageIsShownKeepsItsRows() throws Exception {
		TxtBookView view = (TxtBookView) mMain.findViewById(R.id.tab_txtbook);
		final ListView books = (ListView) view.findViewById(R.id.listView2);
		((ListView) view.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		waitFor("the first page", () -> "1. 青石巷的雨".equals(row(books, 1)));
		final ListView found = search("林晚");
		waitFor("the results", () -> "1. 青石巷的雨".equals(row(found, 1)));
		for (final ListView list : new ListView[] { books, found }) {
			// the top page bar chosen as a row (keys) opens nothing
			list.performItemClick(null, 0, 0);
			// Measured and laid out at a fixed size so the list has real rows before the next page
			// is loaded.
			list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			clickPageButton(list, R.id.nextpage);
			// the title page loads under way end, with the main looper held
			AudiobookCatalogueTest.joinLoads(TxtBookView.LoadChapterThread.class, TxtSearchView.LoadChapterThread.class);
			// laid out again before the loaded page is handed over: still the rows it was told of
			list.layout(0, 0, 480, 799);
			// ListView's layout throws when the adapter's count changed without a notification, so
			// the count must stay the old 22 until the page is handed over.
			assertEquals(20 + 2, list.getAdapter().getCount());
			waitFor("the second page", () -> "21. 檐下燕".equals(row(list, 1)));
		}
	}

	@Test
	public void aLoadedPageLeavesNeitherItsDialogNorItsTimeout() throws Exception {
		// Start-up loads are finished first, so the latest dialog is the one this page load
		// showed.
		StartUpLoads.waitDone();
		// The flag is static and is put back in finally so other tests do not see timeouts.
		utility.sbIsShowTimeOut = true;
		try {
			TxtBookView view = (TxtBookView) mMain.findViewById(R.id.tab_txtbook);
			final ListView books = (ListView) view.findViewById(R.id.listView2);
			((ListView) view.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
			waitFor("the first page", () -> "1. 青石巷的雨".equals(row(books, 1)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			final ListView found = search("林晚");
			waitFor("the results", () -> "1. 青石巷的雨".equals(row(found, 1)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// 21 s of looper time would let a timeout that was left posted show its toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			assertFalse(ShadowToast.showedToast("加载数据超时"));
		} finally {
			utility.sbIsShowTimeOut = false;
		}
	}

	ActivityController<ChapterReaderActivity> openReader() throws InterruptedException {
		final ListView list = search("长河");
		waitFor("the novel", () -> "1. 长河落日".equals(row(list, 1)));
		// Row 1 is the first novel, row 0 being the page bar.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ChapterReaderActivity.class.getName(), intent.getComponent().getClassName());
		// The reader is built from the very intent the launcher started.
		return Robolectric.buildActivity(ChapterReaderActivity.class, intent).setup();
	}

	@Test
	public void chapterReadThenNextAndPreviousAndPlaceRestored() throws Exception {
		ActivityController<ChapterReaderActivity> controller = openReader();
		ChapterReaderActivity reader = controller.get();
		final TextView title = (TextView) reader.findViewById(R.id.titletext);
		final ListView sections = (ListView) reader.findViewById(R.id.listView1);
		final ListView chapters = (ListView) reader.findViewById(R.id.listView2);
		final MyTextView text = (MyTextView) reader.findViewById(R.id.txtreader);
		View controls = reader.findViewById(R.id.readercontrols);
		SeekBar bar = (SeekBar) reader.findViewById(R.id.control_seekbar);
		Gallery gallery = (Gallery) reader.findViewById(R.id.Gallery01);
		assertEquals(0, gallery.getSelectedItemPosition());
		// One section plus the two bar rows.
		assertEquals(1 + 2, sections.getAdapter().getCount());
		sections.performItemClick(null, 1, 0);
		waitFor("the chapter list", () -> chapters.getVisibility() == View.VISIBLE && chapters.getAdapter().getCount() == 30);
		assertEquals("第一章 出山", row(chapters, 0));

		chapters.performItemClick(null, 0, 0);
		waitFor("chapter 1", () -> text.getVisibility() == View.VISIBLE && title.getText().toString().endsWith("长河落日_第一章 出山"));
		int pages = text.getPageCounts();
		assertTrue("pages " + pages, pages > 1);
		assertEquals("1(1)/31", ((TextView) reader.findViewById(R.id.playtime)).getText().toString());
		assertEquals("31", ((TextView) reader.findViewById(R.id.totalpage)).getText().toString());

		// paging on past the chapter's last page brings the next chapter
		for (int i = 1; i < pages; i++)
			reader.mReadView.NextPage(false);
		// Screens count from 1, so this is the chapter's last screen.
		assertEquals(pages, text.getCurSubPage());
		reader.mReadView.NextPage(false);
		waitFor("chapter 2", () -> title.getText().toString().endsWith("_第二章 渡口"));
		assertEquals("2", ((TextView) reader.findViewById(R.id.curpage)).getText().toString());
		// back from the next chapter's first page: the previous chapter's last page
		reader.mReadView.PrePage();
		waitFor("chapter 1 again", () -> title.getText().toString().endsWith("_第一章 出山"));
		assertEquals(pages, text.getCurSubPage());
		reader.mReadView.NextPage(false);
		waitFor("chapter 2 again", () -> title.getText().toString().endsWith("_第二章 渡口"));

		// the controls hide after a while and come back with the menu, at the chapter read
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, controls.getVisibility());
		reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// The seek bar's progress is the chapter number.
		assertEquals(2, bar.getProgress());
		assertEquals(1, gallery.getSelectedItemPosition());
		// the seek bar, let go at chapter 5, opens it
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(5);
		seek.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("chapter 5", () -> title.getText().toString().endsWith("_第五章 酒肆"));

		// leaving keeps the place; opening the novel again brings it back
		controller.pause().stop().destroy();
		TitleInfo place = DownloadData.Instance().getTitleInfo(null, "txt", "web", "长河落日");
		// The kept place begins with chapter 5, the one last opened.
		assertEquals("5,0,0", place.mStrUrl);

		reader = openReader().get();
		final TextView title2 = (TextView) reader.findViewById(R.id.titletext);
		// On reopening, row 0 offers the kept chapter.
		assertEquals("加载上次阅读的章节", row((ListView) reader.findViewById(R.id.listView1), 0));
		((ListView) reader.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		waitFor("the kept chapter", () -> title2.getText().toString().endsWith("_第五章 酒肆"));
	}

	@Test
	public void chapterRangeDownloadsIntoOneFile() throws Exception {
		AppStart.device();
		// the download folder is made once a process, in the sdcard folder of the test that came first
		new File(config.getRecordPath()).mkdirs();
		final ListView list = search("长河");
		waitFor("the novel", () -> "1. 长河落日".equals(row(list, 1)));
		View more = list.getAdapter().getView(1, null, list).findViewById(R.id.ImageView02);
		((View) more.getParent()).performClick();
		ListView menu = (ListView) mMain.mMenuDialog.findViewById(R.id.menu_dialog_list);
		menu.performItemClick(null, 1, 0); // MENU_DOWNLOAD
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(DownloadChapter.class.getName(), intent.getComponent().getClassName());

		DownloadChapter chooser = Robolectric.buildActivity(DownloadChapter.class, intent).setup().get();
		ListView blocks = (ListView) chooser.findViewById(R.id.listView1);
		assertEquals(1, blocks.getAdapter().getCount());
		blocks.performItemClick(null, 0, 0);
		HttpDownloader.Instance().StartDownLoad(null);

		waitFor("the download", () -> {
			// A range download is titled by the novel with its first and last chapter, "(1_31)";
			// mnIsFinish is 1 once it is done.
			TitleInfo t = DownloadData.Instance().getTitleInfo(null, "txtload", "load", "长河落日(1_31)");
			return t != null && t.mnIsFinish == 1;
		});
		TitleInfo done = DownloadData.Instance().getTitleInfo(null, "txtload", "load", "长河落日(1_31)");
		// The range's ends go into the request as from and to.
		assertTrue(done.mStrUrl, done.mStrUrl.startsWith("http://localhost:8080/td.do?from=1&to=31&"));
		String text = new String(Files.readAllBytes(new File(done.mStrLocalUrl).toPath()), StandardCharsets.UTF_8);
		assertTrue(done.mStrLocalUrl, done.mStrLocalUrl.endsWith("/有声读物/download/长河落日(1_31).txt"));
		// Chapters are written with CRLF line ends and a full-width space before each paragraph.
		assertTrue(text.contains("第一章 出山\r\n　　山门外的石阶一共九百九十九级。\r\n"));
		assertTrue(text.contains("第三十一章 归途\r\n"));

		downloadView downloads = (downloadView) mMain.findViewById(R.id.tab_download);
		ListView heads = (ListView) downloads.findViewById(R.id.listView1);
		heads.performItemClick(null, 1, 0);
		ListView finished = (ListView) downloads.findViewById(R.id.listView3);
		boolean listed = false;
		for (int i = 0; i < finished.getAdapter().getCount(); i++)
			listed |= row(finished, i).contains("长河落日(1_31)");
		assertTrue(listed);
	}
}
