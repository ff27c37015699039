package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.BackgroundActivity;
import com.melritix.ChapterReaderActivity;
import com.melritix.TextSizeActivity;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.mainActivity;
import com.zalratec.TextFileLoaderTest;

// A local .txt, opened as the lists open it (sLocalTxtName, OPENMODE_TXT), shows its text in
// pages that turn both ways, and its place is kept. The settings screens opened from the
// reader's menu change what the reader shows when it comes back.
@RunWith(RobolectricTestRunner.class)
public class LocalReaderTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The statics are set before the reader is built, because the reader reads them when it is
	 * created. Idling lets the file load finish.
	 */
	static ActivityController<ChapterReaderActivity> open(File file) {
		ChapterReaderActivity.sLocalTxtName = file.getPath();
		ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
		ActivityController<ChapterReaderActivity> reader = Robolectric.buildActivity(ChapterReaderActivity.class).setup();
		idle();
		return reader;
	}

	@Before
	public void start() {
		// mainActivity is set up first, as for the other readers; the @After waits for the
		// start-up loads it begins.
		Robolectric.buildActivity(mainActivity.class).setup();
	}

	@Test
	public void gbkAndUtf8BooksOpenTurnPagesAndKeepTheirPlace() throws Exception {
		String text = TextFileLoaderTest.book(120);
		// Both encodings of the same text must give the same pages.
		for (String charset : new String[] { "GBK", "UTF-8" }) {
			File file = TextFileLoaderTest.write(tmp.newFile(charset + ".txt"), text, charset);
			ActivityController<ChapterReaderActivity> reader = open(file);
			ChapterReadView view = reader.get().mReadView;
			assertTrue(view.mnTotalPage > 2);
			assertEquals(1, view.mnCurPage);
			String page1 = view.mStrPlayText;
			// Page 1 must be a leading part of the book, longer than 100 characters, so an empty
			// or wrongly decoded page fails; the charset names which file failed.
			assertTrue(charset, page1.length() > 100 && text.startsWith(page1));
			int nScreens = view.myTextView.getPageCounts();
			assertTrue(nScreens > 1);

			// forward through page 1's screens into page 2
			for (int i = 0; i < nScreens; i++)
				view.NextPage(false);
			idle();
			assertEquals(2, view.mnCurPage);
			assertEquals(1, view.myTextView.getCurSubPage());
			assertTrue(text.startsWith(page1 + view.mStrPlayText));
			assertEquals("2", ((TextView) reader.get().findViewById(R.id.curpage)).getText().toString());

			// back to page 1's last screen, cut as it was when the book opened
			view.PrePage();
			assertEquals(1, view.mnCurPage);
			assertEquals(nScreens, view.myTextView.getPageCounts());
			assertEquals(nScreens, view.myTextView.getCurSubPage());

			// on to page 2 again, then closed and opened again: page 2
			view.NextPage(false);
			// Closing the reader keeps its place, so opening the same file again comes back to
			// page 2.
			reader.pause().stop().destroy();
			assertEquals(2, open(file).get().mReadView.mnCurPage);
		}
	}

	/**
	 * The listener is driven through a whole touch, since the page is chosen on stop. Two seconds
	 * of idling lets the page load.
	 */
	static void drag(SeekBar bar, int page) {
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(page);
		seek.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void theSeekBarOpensTheLastPageAndTheFirst() throws Exception {
		ActivityController<ChapterReaderActivity> reader = open(
				TextFileLoaderTest.write(tmp.newFile("seek.txt"), TextFileLoaderTest.book(120), "UTF-8"));
		ChapterReadView view = reader.get().mReadView;
		String page1 = view.mStrPlayText;
		SeekBar bar = (SeekBar) reader.get().findViewById(R.id.control_seekbar);
		drag(bar, view.mnTotalPage);
		assertEquals(view.mnTotalPage, view.mnCurPage);
		assertTrue(view.mStrPlayText.contains("第120段"));
		drag(bar, 1);
		assertEquals(1, view.mnCurPage);
		assertEquals(page1, view.mStrPlayText);
	}

	@Test
	public void textSizeBackgroundAndBrightnessChosenFromTheMenuAreShown() throws Exception {
		// lines that fit one row at the first size and wrap at twice it
		ActivityController<ChapterReaderActivity> controller = open(TextFileLoaderTest.write(tmp.newFile("book.txt"),
				String.join("", Collections.nCopies(30, "长".repeat(295) + "\n")), "UTF-8"));
		ChapterReaderActivity reader = controller.get();
		int nScreens = reader.mReadView.myTextView.getPageCounts();

		// Menu item 1 opens the text size screen and item 0 the background screen, as the asserts
		// check.
		shadowOf(reader).clickMenuItem(1);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(TextSizeActivity.class.getName(), intent.getComponent().getClassName());
		// The reader is paused and stopped as when another screen covers it; the restart below is
		// its return.
		controller.pause().stop();
		TextSizeActivity sizes = Robolectric.buildActivity(TextSizeActivity.class, intent).setup().get();
		SeekBar size = (SeekBar) sizes.findViewById(R.id.control_seekbar);
		assertEquals(ChapterReaderActivity.getSuitableTextSize(), size.getProgress());
		// Doubling the size makes the long lines wrap, so there are more screens than before.
		size.setProgress(size.getProgress() * 2);
		sizes.findViewById(R.id.back).performClick();
		assertTrue(sizes.isFinishing());
		controller.restart().start().resume();
		idle();
		assertEquals(size.getProgress(), ChapterReaderActivity.getSuitableTextSize());
		assertTrue(reader.mReadView.myTextView.getPageCounts() > nScreens);

		shadowOf(reader).clickMenuItem(0);
		intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(BackgroundActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause().stop();
		BackgroundActivity backgrounds = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
		((ListView) backgrounds.findViewById(R.id.listView1)).performItemClick(null, 3, 0);
		SeekBar light = (SeekBar) backgrounds.findViewById(R.id.control_seekbar);
		light.setProgress(100);
		// setProgress alone does not call onStopTrackingTouch, so it is called here to apply the
		// brightness.
		SeekBar.OnSeekBarChangeListener onLight = ReflectionHelpers.getField(light, "mOnSeekBarChangeListener");
		onLight.onStopTrackingTouch(light);
		backgrounds.findViewById(R.id.back).performClick();
		controller.restart().start().resume();
		idle();
		assertEquals(R.drawable.webviewbg3,
				shadowOf(reader.findViewById(R.id.readerroot).getBackground()).getCreatedFromResId());
		// A progress of 100 on a 0–255 scale gives a window brightness of 100/255, about 0.392.
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		// the new size cuts the screens as a reader opened at it does
		assertEquals(open(new File(ChapterReaderActivity.sLocalTxtName)).get().mReadView.myTextView.getPageCounts(),
				reader.mReadView.myTextView.getPageCounts());
	}
}
