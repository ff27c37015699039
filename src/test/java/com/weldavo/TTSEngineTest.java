package com.weldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The queue that TTSEngine reads aloud from: each piece with the line it lights up, and a
// page queued again (the same page from another place, after a screen turned back) read again.
@RunWith(RobolectricTestRunner.class)
public class TTSEngineTest {

	@Test
	public void queueGivesEachPieceItsLineAndServesAPageAgain() throws Exception {
		Constructor<TTSEngine> create = TTSEngine.class.getDeclaredConstructor();
		// The constructor is private; reflection gives an engine apart from the one getInstance
		// shares.
		create.setAccessible(true);
		// an engine whose thread is not started: the test takes the pieces itself
		TTSEngine engine = create.newInstance();
		String page = "甲乙。丙丁戊。";

		// The whole page, from position 0 to its length 7.
		engine.PlayBlockText(page, 0, 7);
		assertEquals("甲乙", engine.getNextText());
		// 3 is just past "甲乙。"; the second piece ends at 7, the page end.
		assertEquals(3, engine.getCurPlayText().mnNextLinePos);
		assertEquals("丙丁戊", engine.getNextText());
		assertEquals(7, engine.getCurPlayText().mnNextLinePos);
		// Null once the queue is empty.
		assertNull(engine.getNextText());

		engine.PlayBlockText(page, 0, 7);
		assertEquals("甲乙", engine.getNextText());
		// Queuing the page from 3 starts at the second piece; from 0 again starts over.
		engine.PlayBlockText(page, 3, 7);
		assertEquals("丙丁戊", engine.getNextText());
		engine.PlayBlockText(page, 0, 7);
		assertEquals("甲乙", engine.getNextText());
	}
}
