/*
 * Drives a test reader that shows text pages in a WebView and reads them aloud, using both
 * TTSEngine and Android's TextToSpeech. The load button opens a fixed sdcard file in
 * TextFileLoader. ShowText renders page nCurPage as HTML and passes that page's plain text to
 * TTSEngine. When auto play is on, TTSEngine's empty callback moves to the next page, posting
 * through the WebView so ShowText runs on its UI thread. onDestroy releases TTSEngine and ends the
 * process.
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import com.weldavo.TTSEngine;
import com.zalratec.TTsTextParser;
import com.zalratec.TextFileLoader;
import com.ts.cjjz.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class TxtReaderActivity extends Activity{
	WebView wv;
	TTSEngine ttsEngine = null;
	String strText = "";
	String strText1 = "去年领袖要我当中央委员，我坚持不就，因为争取夺利，不配做一个革命者。";
	
	/**
	 * Holds epoch seconds of the last automatic page turn. It starts at 0, so the first empty
	 * callback always passes the interval check.
	 */
	int mnLastSkillTime = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txtreadview);
		ttsEngine = TTSEngine.getInstance();
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbIsAutoPlay = !mbIsAutoPlay;
			}
		});
		
		// The language is set inside onInit because TextToSpeech can only be configured once it
		// reports that initialisation is done.
		mTts = new TextToSpeech(this,new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				mTts.setLanguage(Locale.CHINA);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ttsEngine.SetContent(strText);
				mTts.speak(strText,TextToSpeech.QUEUE_ADD,null);
			}
		});
		findViewById(R.id.load).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextFileLoader.instance().loadFile("/mnt/sdcard/dl.txt");
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pages are 1-based: previous stops at page 1, and next has no upper bound in this
				// class.
				ShowText(++nCurPage);
			}
		});
		findViewById(R.id.prepage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(nCurPage > 1)
					ShowText(--nCurPage);
			}
		});
		wv = (WebView) findViewById(R.id.webView1);

		Test();
		
		ttsEngine.setOnEmptyListener(new TTSEngine.OnPlayEnpty() {

			@Override
			public int OnEmpty() {
				if(mbIsAutoPlay == true  
						 && Math.abs(System.currentTimeMillis()/1000 - mnLastSkillTime) > 10){//防止太过频繁加载
					mnLastSkillTime = (int) (System.currentTimeMillis()/1000);
					if(mbIsAutoPlay){
						
						wv.post(new Runnable() {
							
							@Override
							public void run() {
								ShowText(++nCurPage);
							}
						});
						
						
					}
				}
				return 0;
			}

			@Override
			public int OnPlayingText(String paramString,
					TTsTextParser.PlayingText paramPlayingText) {
				return 0;
			}

			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ttsEngine.Destroy();
		
		// After TTSEngine is released, the whole process ends rather than just this activity.
		System.exit(0);
	}

	/**
	 * Sets the engine's resource path, then speaks a fixed sample sentence at start-up.
	 */
	void Test() {
		try {
			CopyFileToSDCard();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String strContent = "清代，一位名叫戴启明的军人，因在与洪秀全的太平军作战中屡建奇功，被清廷诰封为武德左射骑，显赫一时。";
		ttsEngine.SetContent(strContent);
		ttsEngine.Start(true);
		
	}
	boolean mbIsAutoPlay = false;
	/**
	 * Sets the resource path both before and after making sure /sdcard/vBook exists; mkdir creates
	 * only that last directory level.
	 */
	void CopyFileToSDCard() throws IOException {
		ttsEngine.SetTTSPath("/sdcard/vBook/Resource.irf");
		File bookDir = new File("/sdcard/vBook");
		if (!bookDir.exists()) {
			bookDir.mkdir();
		}
		ttsEngine.SetTTSPath("/sdcard/vBook/Resource.irf");
	}
	 int nCurPage = 1;
	/**
	 * getPage returns the page markup for the body and fills strOrg with the page's plain text.
	 * That plain text goes to TTSEngine before the WebView loads the assembled HTML.
	 */
	void ShowText(int npage) {
		StringBuffer buffer = new StringBuffer();
		buffer.setLength(0);
		buffer.append("<html>");
		buffer.append("<head>");
		buffer.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
		buffer.append("<title>网页标题</title>");
		buffer.append("<style>");
		buffer.append("body{");
		buffer.append(" background-color:#808080;");
		buffer.append(" color:#ff;}");
		buffer.append(" a:hover{color:#0000ff;}");
		buffer.append(" a:active{color:#ff0000;}");
		buffer.append("</style>");
		buffer.append("<body>");
		StringBuffer strOrg = new StringBuffer();
		
		buffer.append(TextFileLoader.instance().getPage(npage, "GBK", strOrg));
		mStrPlayText = strOrg.toString();
		ttsEngine.PlayBlockText(mStrPlayText,0,0);
		buffer.append("</body>");
		buffer.append("</html>");
		wv.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null);
		
	}
	TextToSpeech mTts = null;
	String mStrPlayText = null;
}
