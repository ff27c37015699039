package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.TextView;

import com.iflytek.tts.TtsService.Tts;
import com.melritix.ChapterReaderActivity;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.weldavo.TTSEngine;
import com.zalratec.TTsTextParser;
import com.zalratec.TextFileLoaderTest;

// The reader's play toggle reads the page aloud through TTSEngine and the speech engine's
// stand-in, piece by piece as StringSplit cuts it; the reader's menu sets voice, speed, stop
// timer and pauses through MenuDialog types 1..5.
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ChapterReaderActivity reader;
	MenuDialog dialog;

	/**
	 * Twenty characters with no punctuation, so each long line of page 1 is handed to the engine
	 * as one piece, which the expected list relies on.
	 */
	static final String LINE = "春眠不觉晓处处闻啼鸟夜来风雨声花落知多少";

	/** Page 1: one line with pauses in it, then nine long lines; page 2: twenty short ones. */
	static String book() {
		// "。" and "…" cut this line into three pieces ("他说", "好吧", "走"); the marks themselves are
		// never spoken.
		StringBuilder sb = new StringBuilder("他说。好吧…走。\n");
		for (int i = 2; i <= 10; i++)
			sb.append("第" + i + "行" + LINE + LINE + LINE + LINE + "\n");
		for (int i = 1; i <= 20; i++)
			sb.append("第二页第" + i + "行。\n");
		return sb.toString();
	}

	@Before
	public void open() throws Exception {
		Robolectric.buildActivity(mainActivity.class).setup();
		// Both statics are set before the reader is built, since it opens this file as it is set
		// up.
		ChapterReaderActivity.sLocalTxtName = TextFileLoaderTest.write(tmp.newFile("aloud.txt"), book(), "UTF-8").getPath();
		ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
		reader = Robolectric.buildActivity(ChapterReaderActivity.class).setup().get();
		// Runs what the reader posted while opening, so its view and menu dialog exist before they
		// are read.
		idle();
		dialog = reader.mReadView.mMenuDialog;
	}

	@After
	public void stopReading() throws InterruptedException {
		// Start-up loads are let finish so they do not run on into the next test.
		StartUpLoads.waitDone();
		// Tts.sSpoken is static, so reading left running would keep adding to it under the next
		// test.
		if (reader.mReadView.m_bIsPlaying)
			reader.mReadView.OnStop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A slider of the dialog moved to a value and let go. */
	void slide(int nMenuItem, int nValue) {
		shadowOf(reader).clickMenuItem(nMenuItem);
		assertTrue(dialog.isShowing());
		// setProgress from code never calls onStopTrackingTouch, so the let-go is called directly.
		dialog.mSeekBar.setProgress(nValue);
		dialog.mChangeListener.onStopTrackingTouch(dialog.mSeekBar);
	}

	/** What the speech engine has been given to say since nFrom. */
	public static List<String> spokenFrom(int nFrom) {
		// The speaking thread appends to this list; the copy is taken under its lock, because a
		// bare subList view would fail once the list grew.
		synchronized (Tts.sSpoken) {
			return new ArrayList<String>(Tts.sSpoken.subList(nFrom, Tts.sSpoken.size()));
		}
	}

	/** Waits, running the main looper, until the speech engine has said strSpoken since nFrom. */
	public static void waitFor(String strSpoken, int nFrom) throws InterruptedException {
		long begin = System.currentTimeMillis();
		while (!spokenFrom(nFrom).contains(strSpoken)) {
			// The 30 s cap fails the test instead of hanging it.
			assertTrue("waiting for " + strSpoken, System.currentTimeMillis() - begin < 30000);
			Thread.sleep(20);
			// Page turns posted by the speaking thread run only when the main looper is idled
			// here.
			idle();
		}
	}

	@Test
	public void theLastSentenceOfAPageShowsItsLastScreen() {
		ChapterReadView view = reader.mReadView;
		// Page 2's twenty short lines take more than one screen, which the last assert needs.
		view.NextPage(false);
		idle();
		assertEquals(2, view.mnCurPage);
		List<TTsTextParser.PlayingText> pieces = TTsTextParser.instance().ParserString(view.mStrPlayText, 0, view.mnCurPage);
		TTsTextParser.PlayingText last = pieces.get(pieces.size() - 1);
		// The piece is marked as said in full before it is handed to OnPlayChange.
		last.mStrPlayText = last.mStrText;
		view.myTextView.OnPlayChange(last, view.mnCurPage);
		assertTrue(view.myTextView.getPageCounts() > 1);
		// Screens count from 1, so the last screen's number equals the count.
		assertEquals(view.myTextView.getPageCounts(), view.myTextView.getCurSubPage());
	}

	@Test
	public void menuSetsVoiceSpeedPausesAndStopTimer() throws Exception {
		TTSEngine engine = TTSEngine.getInstance();
		shadowOf(reader).clickMenuItem(2);
		assertTrue(dialog.isShowing());
		dialog.mListView.performItemClick(null, 2, 0);
		// Item position 2 gives role 3, position plus one, and the role is saved under "soundman".
		assertEquals(3, engine.GetRole());
		assertEquals(3, utility.Instance().getIntPreferencesValue(null, "soundman", 0));

		slide(3, 80);
		// Speed is progress × 300 − 15000: 80 gives 9000, and 50 gives 0.
		assertEquals(80 * 300 - 15000, engine.GetSpeed());
		slide(5, 150);
		// Pause values are kept as given; the timing test treats them as milliseconds.
		assertEquals(150, engine.getShortSpitTime());
		slide(6, 900);
		assertEquals(900, engine.getLongSpitTime());
		assertEquals(900, utility.Instance().getIntPreferencesValue(null, "longspit", 0));

		// a one-minute stop timer stops the reading once it has run out
		slide(4, 1);
		dialog.dismiss();
		reader.findViewById(R.id.control_play_toggle).performClick();
		assertTrue(reader.findViewById(R.id.control_play_toggle).isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(reader.mReadView.m_bIsPlaying);
		// Moving the start back 61 s puts it over a minute ago; the next 10 s of looper time lets
		// the timer see that.
		MenuDialog.sBegingTime -= 61 * 1000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(reader.mReadView.m_bIsPlaying);
		assertFalse(reader.findViewById(R.id.control_play_toggle).isSelected());
	}

	@Test
	public void pageIsReadInStringSplitPiecesWithThePausesSetThenTurns() throws Exception {
		assertEquals(2, reader.mReadView.mnTotalPage);
		slide(5, 100);
		slide(6, 1000);
		dialog.dismiss();

		// Tts.sSpoken is shared across tests, so only what comes after its present size counts.
		int nFrom = Tts.sSpoken.size();
		reader.findViewById(R.id.control_play_toggle).performClick();
		waitFor("第二页第2行", nFrom);
		List<String> expected = new ArrayList<String>(Arrays.asList("他说", "好吧", "走"));
		for (int i = 2; i <= 10; i++)
			expected.add("第" + i + "行" + LINE + LINE + LINE + LINE);
		expected.add("第二页第1行");
		assertEquals(expected, spokenFrom(nFrom).subList(0, expected.size()));
		// a full stop pauses for the long time, "…" inside a sentence for the short one
		long nLong = Tts.sSpokenAt.get(nFrom + 1) - Tts.sSpokenAt.get(nFrom);
		long nShort = Tts.sSpokenAt.get(nFrom + 2) - Tts.sSpokenAt.get(nFrom + 1);
		assertTrue("long pause " + nLong, nLong >= 1000);
		assertTrue("short pause " + nShort, nShort >= 100 && nShort < 1000);
		// reading reached the end of page 1 and turned it
		assertEquals(2, reader.mReadView.mnCurPage);
		assertEquals("2", ((TextView) reader.findViewById(R.id.curpage)).getText().toString());

		// the toggle stops it
		reader.findViewById(R.id.control_play_toggle).performClick();
		idle();
		assertFalse(reader.findViewById(R.id.control_play_toggle).isSelected());
		// 300 ms lets a piece already handed over finish; the next 1.5 s is longer than the 1000
		// ms long pause, so reading that had not stopped would add a piece.
		Thread.sleep(300);
		int nStopped = Tts.sSpoken.size();
		Thread.sleep(1500);
		assertEquals(nStopped, Tts.sSpoken.size());
		assertFalse(Tts.sSpoken.contains("第二页第20行"));
	}
}
