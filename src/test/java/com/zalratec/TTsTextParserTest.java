package com.zalratec;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The page text is read aloud sentence by sentence, in the pieces this parser makes.
@RunWith(RobolectricTestRunner.class)
public class TTsTextParserTest {

	@Test
	public void splitsAfterPunctuationButKeepsDecimalsAndEntities() {
		TTsTextParser parser = new TTsTextParser();
		List<TTsTextParser.PlayingText> pieces = parser.ParserString("天气很好。价格3.14元，&quot;好&quot;!尾巴", 7, 1);
		// "尾巴" has no closing mark after it, so it makes no piece.
		assertEquals(3, pieces.size());
		assertEquals("天气很好。", pieces.get(0).mStrText);
		assertEquals("价格3.14元，", pieces.get(1).mStrText);
		// The offset 5 is the length of "天气很好。" before it.
		assertEquals(5, pieces.get(1).mnOffset);
		// "&quot;" is not cut at its ";", and "!" ends a piece like "。".
		assertEquals("&quot;好&quot;!", pieces.get(2).mStrText);
		assertEquals(7, pieces.get(2).mnBeginPos);
		// the same page again is served from the cache
		assertEquals(pieces, parser.ParserString("天气很好。价格3.14元，&quot;好&quot;!尾巴", 7, 1));
	}
}
