/*
 * Lets the user set the reading text size with a seek bar and previews it on a sample paragraph.
 * The size is kept in the "textsize" int preference within 8–50. When no value is stored (0), the
 * starting size comes from ChapterReaderActivity.getSuitableTextSize. Each progress step and each
 * release saves the clamped value and resizes the preview.
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ts.cjjz.R;
import com.ts.ysdw.utility;

public class TextSizeActivity extends Activity{
	
	TextView mTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.textsize);
		mTextView = (TextView)findViewById(R.id.text);
		int textsize = utility.Instance().getIntPreferencesValue(this,"textsize", 0);
		if (textsize == 0){
			textsize = ChapterReaderActivity.getSuitableTextSize();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("调整文字大小\r\n");
		buffer.append("滑动下面的滚动条可以设置文字大小，文字效果将动态调整。设置适合大小的文字，有助于保护你的视力。\r\n");
		buffer.append("谢谢你的支持。\r\n"); 
		mTextView.setText(buffer.toString());
		SeekBar seekBar = (SeekBar)findViewById(R.id.control_seekbar);
		seekBar.setMax(50);
		// Clamps the value into the slider's usable range, so 60 becomes 50 and 3 becomes 8.
		textsize = Math.min(50, textsize);
		textsize = Math.max(8, textsize);
		
		seekBar.setProgress(textsize);
		// The preview is scaled down by 1.4, so a size of 28 shows as 20sp.
		mTextView.setTextSize((float)(textsize/1.4));
		mTextView.setTextColor(0xE0000000);
		// The listener is attached after setProgress, so the starting position is not written back
		// to the preference.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				int textsize = seekBar.getProgress();
				textsize = Math.min(50, textsize);
				textsize = Math.max(8, textsize);
				utility.Instance().SaveIntPreference(TextSizeActivity.this, "textsize", textsize);
				mTextView.setTextSize((float)(textsize/1.4));
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This saves on every step, so the stored size follows the thumb even if the drag
				// never ends with a release.
				int textsize = seekBar.getProgress();
				textsize = Math.min(50, textsize);
				textsize = Math.max(8, textsize);
				utility.Instance().SaveIntPreference(TextSizeActivity.this, "textsize", textsize);
				mTextView.setTextSize((float)(textsize/1.4));
			}
		});
		if(this.findViewById(R.id.back) != null){
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});;
		}
	}
}
