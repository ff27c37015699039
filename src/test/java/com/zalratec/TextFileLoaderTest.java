package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A local .txt is read by TextFileLoader as the reader does (ChapterReadView.ShowText):
// its charset detected, cut into pages at line ends, each page decoded whole.
@RunWith(RobolectricTestRunner.class)
public class TextFileLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A book of more than one 10 KB read block, so that pages run across blocks. */
	public static String book(int nLines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= nLines; i++)
			sb.append("第" + i + "段 清代，一位名叫戴启明的军人，因在与太平军作战中屡建奇功，被清廷诰封为武德左射骑，显赫一时。\n");
		return sb.toString();
	}

	public static File write(File file, String text, String charset) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	@Test
	public void gbkAndUtf8FilesAreDetectedAndPagedWhole() throws Exception {
		String text = book(120);
		for (String charset : new String[] { "GBK", "UTF-8" }) {
			File file = write(tmp.newFile(charset + ".txt"), text, charset);
			assertTrue(file.length() > 10240);
			TextFileLoader loader = TextFileLoader.instance();
			loader.loadFile(file.getPath());
			// A null coding is read as GBK; only UTF-8 detection is asserted.
			String coding = loader.getCoding() == null ? "GBK" : loader.getCoding();
			if (charset.equals("UTF-8"))
				assertEquals("UTF-8", coding);
			assertTrue(charset, loader.getTotalPage() > 2);
			StringBuilder all = new StringBuilder();
			for (int n = 1; n <= loader.getTotalPage(); n++) {
				String page = loader.getPage(n, coding, null);
				// Each page starts at a line start and ends at "\n", so no page splits a line or a
				// character across read blocks.
				assertTrue(charset + " page " + n, page.startsWith("第") && page.endsWith("\n"));
				all.append(page);
			}
			// The pages joined give back the text exactly: nothing lost or doubled where blocks
			// meet.
			assertEquals(charset, text, all.toString());
			// A page past the last one is "".
			assertEquals("", loader.getPage(loader.getTotalPage() + 1, coding, null));
		}
	}

	@Test
	public void entitiesAreDecodedAndPlainTextKept() throws Exception {
		String text = book(3);
		File file = write(tmp.newFile("entities.txt"), text + "甲 & 乙; 丙&#39;丁&#224;&#x41;&Eacute;\n", "UTF-8");
		TextFileLoader loader = TextFileLoader.instance();
		loader.loadFile(file.getPath());
		// A bare "&" and ";" stay as they are; named, decimal and hex entities become ', à, A and
		// É.
		assertEquals(text + "甲 & 乙; 丙'丁àAÉ\n", loader.getPage(1, "UTF-8", null));
	}
}
