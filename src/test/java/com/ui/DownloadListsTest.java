package com.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melritix.ChapterReaderActivity;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.ysdwProvider;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.AppStart;
import stubserver.StubServer;

// The download thread that mainActivity starts fetches the queued rows from the file
// server stand-in; the bookshelf and download tabs drive it through their menus.
@RunWith(RobolectricTestRunner.class)
public class DownloadListsTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}

	mainActivity activity;
	downloadView downloads;
	PlayListView shelf;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// a mounted card with room: the downloader checks for 20 MB free
		AppStart.device();
		activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		// Start-up loads finish before the views are taken, so they can't refill the lists during
		// a test.
		StartUpLoads.waitDone();
		downloads = (downloadView) activity.findViewById(R.id.tab_download);
		shelf = (PlayListView) activity.findViewById(R.id.tab_playlist);
		// config keeps the card folder of the JVM's first test, whose temp folder may be gone
		new File(config.getRecordPath()).mkdirs();
	}

	/**
	 * Every episode shares one province and city, so its title is what tells rows apart in
	 * stored(). The URL is served by the stub from DATA/files/media.
	 */
	static TitleInfo episode(String title, String file) {
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "netmp3";
		info.mStrCity = "web";
		info.mStrTitle = title;
		info.mStrUrl = "http://files.example/media/" + file;
		return info;
	}

	/**
	 * The row is read back from the download table, not the object passed in, so the test sees
	 * what the downloader wrote.
	 */
	TitleInfo stored(TitleInfo info) {
		return DownloadData.Instance().getTitleInfo(activity, info.mStrProvince, info.mStrCity, info.mStrTitle);
	}

	static byte[] served(String file) throws Exception {
		return Files.readAllBytes(new File(StubServer.DATA, "files/media/" + file).toPath());
	}

	/** Picks a menu id in the menu the view has just opened. */
	static void choose(int[] items, int id) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_dialog_list);
		// The items array gives the menu's order, so the position clicked is the index of id. When
		// id is not in the array, nothing is clicked.
		for (int i = 0; i < items.length; i++)
			if (items[i] == id)
				list.performItemClick(null, i, 0);
	}

	/**
	 * The loop runs at most 900 rounds of 100 ms, about 90 s. The main looper is idled each round
	 * so the download's posted results reach the lists.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 900; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("the download did not finish");
	}

	static boolean holds(List<TitleInfo> list, String title) {
		for (TitleInfo info : list)
			if (info.mStrTitle.equals(title))
				return true;
		return false;
	}

	@Test
	public void aBookmarkDownloadsIntoTheFinishedList() throws Exception {
		TitleInfo info = episode("dl-one", "dl-one.mp3");
		info.mnFavLevel = 20;
		DownloadData.Instance().UpdateOrInsert(activity, info, false);
		// a bookmark is not queued until 下载 is chosen
		assertFalse(holds(DownloadData.Instance().getUnfinish(activity, true), "dl-one"));
		// Position 1 shows the finished list, the one waited on below.
		downloads.mListView1.performItemClick(null, 1, 0);

		shelf.TogleMenu(null, 0, 0, info, MenuDialog.MENU_FAV);
		choose(MenuDialog.MENU_FAV, MenuDialog.MENU_DOWNLOAD);

		waitFor(() -> holds(downloads.mlstfinish, "dl-one"));
		TitleInfo row = stored(info);
		// The file lands in the record folder under the URL's file name.
		assertEquals(config.getRecordPath() + "/dl-one.mp3", row.mStrLocalUrl);
		assertEquals(row.mnTotalSize, row.mnFinishSize);
		assertArrayEquals(served("dl-one.mp3"), Files.readAllBytes(new File(row.mStrLocalUrl).toPath()));
	}

	@Test
	public void aPausedDownloadResumesFromItsStoredSize() throws Exception {
		TitleInfo info = episode("dl-two", "dl-two.mp3");
		info.mStrLocalUrl = config.getRecordPath() + "/dl-two.mp3";
		// 2048 of 5004 bytes is 40.9%; the bar is expected to show 40.
		info.mnTotalSize = 5004;
		info.mnFinishSize = 2048;
		info.mnIsFinish = 0;
		info.mnConnectError = 2;
		byte[] part = new byte[2048];
		Arrays.fill(part, (byte) 0x55);
		Files.write(new File(info.mStrLocalUrl).toPath(), part);
		DownloadData.Instance().UpdateOrInsert(activity, info, true);

		// Position 0 shows the unfinished list, where the paused row is at index 0.
		downloads.mListView1.performItemClick(null, 0, 0);
		ProgressBar bar = (ProgressBar) downloads.mUnfinishAdapter.getView(0, null, downloads.mListUnfinish).findViewById(R.id.progressBar);
		assertEquals(40, bar.getProgress());
		downloads.TogleMenu(null, 0, 0, downloads.mlstUnfinish.get(0), MenuDialog.MENU_UNFINISH);
		choose(MenuDialog.MENU_UNFINISH, MenuDialog.MENU_REDOWNLOAD);

		waitFor(() -> stored(info).mnIsFinish == 1);
		byte[] file = Files.readAllBytes(new File(info.mStrLocalUrl).toPath());
		byte[] whole = served("dl-two.mp3");
		assertEquals(whole.length, file.length);
		// the first 2048 bytes are the ones kept on the card; only the rest was fetched
		assertArrayEquals(part, Arrays.copyOfRange(file, 0, 2048));
		assertArrayEquals(Arrays.copyOfRange(whole, 2048, whole.length), Arrays.copyOfRange(file, 2048, file.length));
	}

	@Test
	public void aResumeWithUnknownSizeOrARefusedRangeStillGetsTheWholeFile() throws Exception {
		// paused after 2048 bytes, the size not yet known: the 206 reply's length is only the rest
		TitleInfo unknown = episode("dl-unknown", "dl-two.mp3");
		unknown.mStrLocalUrl = config.getRecordPath() + "/dl-unknown.mp3";
		unknown.mnFinishSize = 2048;
		// These are the served file's own first 2048 bytes, so the finished file must equal the
		// served one exactly.
		byte[] part = Arrays.copyOf(served("dl-two.mp3"), 2048);
		Files.write(new File(unknown.mStrLocalUrl).toPath(), part);
		// all bytes counted but the file gone: the range asked for is past the end (416)
		TitleInfo gone = episode("dl-gone", "dl-one.mp3");
		gone.mStrLocalUrl = config.getRecordPath() + "/dl-gone.mp3";
		gone.mnTotalSize = gone.mnFinishSize = 3336;
		new File(gone.mStrLocalUrl).delete();
		for (TitleInfo info : new TitleInfo[] { unknown, gone }) {
			info.mnConnectError = 2;
			DownloadData.Instance().UpdateOrInsert(activity, info, true);
			downloads.TogleMenu(null, 0, 0, stored(info), MenuDialog.MENU_UNFINISH);
			choose(MenuDialog.MENU_UNFINISH, MenuDialog.MENU_REDOWNLOAD);
		}

		waitFor(() -> stored(unknown).mnIsFinish == 1 && stored(gone).mnIsFinish == 1);
		// The stored total is the whole file, 5004 bytes, and not the 2956 that the 206 reply says
		// is left.
		assertEquals(5004, stored(unknown).mnTotalSize);
		assertArrayEquals(served("dl-two.mp3"), Files.readAllBytes(new File(unknown.mStrLocalUrl).toPath()));
		assertArrayEquals(served("dl-one.mp3"), Files.readAllBytes(new File(gone.mStrLocalUrl).toPath()));
	}

	@Test
	public void aLargePausedDownloadShowsItsShare() throws Exception {
		TitleInfo info = episode("dl-large", "dl-one.mp3");
		info.mStrLocalUrl = config.getRecordPath() + "/dl-large.mp3";
		// 24000000 × 100 is beyond the int range, yet 24000000 of 30000000 must still show as 80.
		info.mnTotalSize = 30000000;
		info.mnFinishSize = 24000000;
		info.mnIsFinish = 0;
		info.mnConnectError = 2;
		info.mnFavLevel = 20;
		DownloadData.Instance().UpdateOrInsert(activity, info, true);

		downloads.mListView1.performItemClick(null, 0, 0);
		ProgressBar bar = (ProgressBar) downloads.mUnfinishAdapter.getView(0, null, downloads.mListUnfinish).findViewById(R.id.progressBar);
		assertEquals(80, bar.getProgress());
		// Position 2 is the shelf's unfinished list and position 0 its bookmark list; with
		// mnFavLevel 20, the row is in both.
		shelf.mListView1.performItemClick(null, 2, 0);
		bar = (ProgressBar) shelf.mUnfinishAdapter.getView(0, null, shelf.mListUnfinish).findViewById(R.id.progressBar);
		assertEquals(80, bar.getProgress());
		shelf.mListView1.performItemClick(null, 0, 0);
		bar = (ProgressBar) shelf.mMyFavAdapter.getView(0, null, shelf.mListViewMyFav).findViewById(R.id.progressBar);
		assertEquals(80, bar.getProgress());
	}

	@Test
	public void aDeletedFileDownloadsAgainFromTheStart() throws Exception {
		TitleInfo info = episode("dl-again", "dl-one.mp3");
		info.mStrLocalUrl = config.getRecordPath() + "/dl-again.mp3";
		info.mnTotalSize = info.mnFinishSize = 3336;
		info.mnIsFinish = 1;
		info.mnFavLevel = 20;
		// The row is stored as finished, with the whole file already on the card.
		File file = new File(info.mStrLocalUrl);
		Files.write(file.toPath(), served("dl-one.mp3"));
		DownloadData.Instance().UpdateOrInsert(activity, info, true);

		downloads.mListView1.performItemClick(null, 1, 0);
		downloads.TogleMenu(null, 0, 0, downloads.mlstfinish.get(0), MenuDialog.MENU_FINISH);
		choose(MenuDialog.MENU_FINISH, MenuDialog.MENU_DELETEFILE);
		assertFalse(file.exists());

		// The stored row is passed, so the menu acts on the row as it was left after the file was
		// deleted.
		shelf.TogleMenu(null, 0, 0, stored(info), MenuDialog.MENU_FAV);
		choose(MenuDialog.MENU_FAV, MenuDialog.MENU_DOWNLOAD);
		waitFor(() -> stored(info).mnIsFinish == 1);
		// The file was gone, so the download started again from byte 0 and the result equals the
		// served file.
		assertArrayEquals(served("dl-one.mp3"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void theLocalSearchListsTxtAndMp3FilesAndOpensThem() throws Exception {
		File dir = new File(config.getSdcardPath(), "dl-search");
		dir.mkdirs();
		File txt = new File(dir, "dl-book.txt");
		File mp3 = new File(dir, "dl-song.mp3");
		File jpg = new File(dir, "dl-cover.jpg");
		for (File f : new File[] { txt, mp3, jpg })
			Files.write(f.toPath(), "x".getBytes());

		// Position 4 runs the local search over the card folder.
		shelf.mListView1.performItemClick(null, 4, 0);
		List<String> found = shelf.mLocalFiles;
		assertTrue(found.contains(txt.getAbsolutePath()));
		assertTrue(found.contains(mp3.getAbsolutePath()));
		assertFalse(found.contains(jpg.getAbsolutePath()));

		shelf.mListLocalFile.performItemClick(null, found.indexOf(mp3.getAbsolutePath()), 0);
		// An .mp3 plays in the app, while a .txt opens the reader in OPENMODE_TXT.
		assertEquals(mp3.getAbsolutePath(), activity.mPlayingInfo.mStrLocalUrl);
		shelf.mListLocalFile.performItemClick(null, found.indexOf(txt.getAbsolutePath()), 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChapterReaderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ChapterReaderActivity.OPENMODE_TXT, ChapterReaderActivity.sOpenMode);
		assertEquals(txt.getAbsolutePath(), ChapterReaderActivity.sLocalTxtName);
	}

	@Test
	public void clearDataEmptiesBothTablesAndThePreferences() {
		TitleInfo info = episode("dl-clear", "dl-one.mp3");
		DownloadData.Instance().UpdateOrInsert(activity, info, false);
		RtspData.Instance().Insert(activity, "p", "c", "t", "rtsp://x", "1", "1");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// A preference is set so that clearing the preferences can be seen.
		prefs.edit().putInt("textsize", 20).commit();

		netbookView books = (netbookView) activity.findViewById(R.id.tab_netbook);
		books.TogleMenu(null, 0, 0, info);
		choose(MenuDialog.MENU_NETBOOK, MenuDialog.MENU_CLEARDB);

		assertEquals(0, activity.getContentResolver().query(ysdwProvider.DOWNLOAD_URI, null, null, null, null).getCount());
		assertEquals(0, activity.getContentResolver().query(ysdwProvider.CONTENT_URI, null, null, null, null).getCount());
		assertTrue(prefs.getAll().isEmpty());
		// Clearing the data also finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
