package com.melritix;

import static org.junit.Assert.assertEquals;
import static com.ui.ReadAloudTest.spokenFrom;
import static com.ui.ReadAloudTest.waitFor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.iflytek.tts.TtsService.Tts;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.mainActivity;
import com.weldavo.TTSEngine;
import com.zalratec.TextFileLoader;
import com.zalratec.TextFileLoaderTest;

// The TTS test screen's buttons turn the loaded book's pages and read each aloud on the
// speech engine's stand-in; with auto on, the end of a page turns to the next.
@RunWith(RobolectricTestRunner.class)
public class TxtReaderActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each line is "第n行" followed by five copies of a 20-character verse, so every line is over
	 * 100 characters and differs from the others only by its number.
	 */
	static String line(int n) {
		String verse = "春眠不觉晓处处闻啼鸟夜来风雨声花落知多少";
		return "第" + n + "行" + verse + verse + verse + verse + verse;
	}

	@After
	public void stopReading() throws InterruptedException {
		// Start-up loads are let finish first, so none of them is still writing while the engine
		// is emptied.
		StartUpLoads.waitDone();
		// The listener goes before the empty text is played, so ending this test's reading cannot
		// turn a page into the next test.
		TTSEngine.getInstance().setOnEmptyListener(null);
		TTSEngine.getInstance().PlayBlockText("", 0, 0);
	}

	@Test
	public void buttonsTurnAndReadPagesOnTheStandInEngine() throws Exception {
		Robolectric.buildActivity(mainActivity.class).setup();
		TxtReaderActivity screen = Robolectric.buildActivity(TxtReaderActivity.class).setup().get();
		TTSEngine.getInstance().setShortSpitTime(100);
		// its load button reads /mnt/sdcard/dl.txt, which this machine has not: no pages
		screen.findViewById(R.id.load).performClick();
		// With no file found, the loader holds zero pages; the test then loads the book itself.
		assertEquals(0, TextFileLoader.instance().getTotalPage());
		screen.findViewById(R.id.button2).performClick();

		// a GBK book of three pages of ten lines, loaded as that button loads its file
		StringBuilder book = new StringBuilder();
		for (int i = 1; i <= 30; i++)
			book.append(line(i) + "\n");
		TextFileLoader.instance().loadFile(TextFileLoaderTest.write(tmp.newFile("dl.txt"), book.toString(), "GBK").getPath());
		// Thirty lines at ten a page give three pages.
		assertEquals(3, TextFileLoader.instance().getTotalPage());

		// Only what is spoken after this index counts, so lines read earlier cannot satisfy the
		// wait.
		int nFrom = Tts.sSpoken.size();
		screen.findViewById(R.id.next).performClick();
		waitFor(line(11), nFrom);
		nFrom = Tts.sSpoken.size();
		screen.findViewById(R.id.prepage).performClick();
		screen.findViewById(R.id.button1).performClick();
		waitFor(line(1), nFrom);
		nFrom = Tts.sSpoken.lastIndexOf(line(1));
		waitFor(line(11), nFrom);
		List<String> expected = new ArrayList<String>();
		for (int i = 1; i <= 11; i++)
			expected.add(line(i));
		assertEquals(expected, spokenFrom(nFrom).subList(0, 11));
	}
}
