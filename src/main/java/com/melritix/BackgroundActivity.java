/*
 * Lets the user pick a page background from a fixed list of drawables and set window brightness
 * with a seek bar, saving both as int preferences through utility. The background is stored as an
 * index into BackGroundIDs, not as a resource id, so getBackResource maps it back and falls back
 * to the first drawable when the index is out of range. Brightness is kept as a 20–250 value and
 * applied only to the given Activity's window. The helpers are static so any Activity can reapply
 * the saved choices, and onCreate calls both once its views exist.
 */
package com.melritix;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ts.cjjz.R;
import com.ts.ysdw.utility;

public class BackgroundActivity extends Activity{
	
	/**
	 * The saved preference is a position in this array, so reordering or inserting entries changes
	 * which background an existing saved index shows; list rows are also counted from it.
	 */
	public static int[] BackGroundIDs = new int[]{
		R.drawable.webviewbg,
		R.drawable.webviewbg1,
		R.drawable.webviewbg2,
		R.drawable.webviewbg3,
		R.drawable.webviewbg4,
		R.drawable.webviewbg5,
		R.drawable.webviewbg6,
		R.drawable.webviewbg7,
	};
	
	/**
	 * Reads the saved index (ndefault when none is stored) and maps it to a drawable id: a stored
	 * 3 gives webviewbg3, while a stored 8 or -1 falls back to webviewbg. Sets the view's
	 * background only when view is non-null, and returns the id either way.
	 */
	public static int getBackResource(Activity ctx, int ndefault, View view){
		int nres = utility.Instance().getIntPreferencesValue(ctx,"backgroundres", ndefault);
		if(BackGroundIDs.length > nres && nres >= 0){
			nres = BackGroundIDs[nres];
		}else{
			nres = R.drawable.webviewbg;
		}
		
		if (view != null) {
			view.setBackgroundResource(nres);
		}
		
		return nres;
	}
	
	/**
	 * A stored 0 means brightness was never set, so the window is left unchanged; otherwise the
	 * value is clamped (300 becomes 250, 5 becomes 20) before it is applied.
	 */
	public static void setScreenBrightness(Activity ctx) {
		int brightness = utility.Instance().getIntPreferencesValue(ctx,"brightness", 0);
		if (brightness != 0){
			brightness = Math.min(250, brightness);
			brightness = Math.max(20, brightness);
			setScreenBrightness(ctx,brightness);
		}
	}
	
	TextView mTextView = null;
	ListView mListView = null;
	ChooseAdapter mChooseAdapter = null;
	View rootView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choosebg);
		mListView = (ListView)findViewById(R.id.listView1);
		rootView = findViewById(R.id.root);
		mChooseAdapter = new ChooseAdapter();
		mListView.setAdapter(mChooseAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes BackGroundIDs directly, which stays in range because the adapter's
				// count is the array length. The preview is applied at once, and the index rather
				// than the drawable id is saved.
				rootView.setBackgroundResource(BackGroundIDs[pos]);
				utility.Instance().SaveIntPreference(BackgroundActivity.this,"backgroundres", pos);
			}
		});
		
		mTextView = (TextView)findViewById(R.id.text);
		// The default here is 20, while setScreenBrightness(Activity) treats a missing value as 0
		// and skips it, so an unset brightness starts the slider at 20 without changing the
		// window.
		int brightness = utility.Instance().getIntPreferencesValue(this,"brightness", 20);
		StringBuffer buffer = new StringBuffer();
		buffer.append("调整文字大小\r\n");
		buffer.append("滑动下面的滚动条可以设置文字大小，文字效果将动态调整。设置适合大小的文字，有助于保护你的视力。\r\n");
		buffer.append("谢谢你的支持。\r\n"); 
		mTextView.setText(buffer.toString());
		mTextView.setTextColor(Color.BLACK);
		mTextView.setText("设置亮度");
		SeekBar seekBar = (SeekBar)findViewById(R.id.control_seekbar);
		// The slider runs 0–250, and the clamp below keeps the starting position from being under
		// 20.
		seekBar.setMax(250);
		
		brightness = Math.min(250, brightness);
		brightness = Math.max(20, brightness);
		
		seekBar.setProgress(brightness);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only releasing the thumb saves and applies the value. A release at 5 is stored
				// and applied as 20, although the thumb stays at 5.
				int brightness = seekBar.getProgress();
				brightness = Math.min(250, brightness);
				brightness = Math.max(20, brightness);
				utility.Instance().SaveIntPreference(BackgroundActivity.this, "brightness", brightness);
				setScreenBrightness(BackgroundActivity.this,brightness);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int brightness = seekBar.getProgress();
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
		
		// Must run after rootView is looked up. It applies the saved background (index 0 when none
		// is stored) and then the saved brightness.
		getBackResource(this,0,rootView);
		setScreenBrightness(this);
		
	}
	
	public static void setScreenBrightness(Activity activity,int value) {
		WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
		// screenBrightness takes a 0–1 fraction, so 128 becomes about 0.5; this changes only this
		// window, not the system setting.
		lpa.screenBrightness = value / 255.0F;
		activity.getWindow().setAttributes(lpa);
	}
	
	public static int getScreenBrightness(Activity activity) {
		// Reads the system-wide brightness setting and returns 0 when the setting is not found.
		ContentResolver cr = activity.getContentResolver();
		int defVal = 0;
		try {
			return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			return defVal;
		}
	}

	/**
	 * Supplies one row per BackGroundIDs entry. getItem and getItemId return fixed values because
	 * the click handler works from the position alone.
	 */
	class ChooseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return BackGroundIDs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing view. It hides the progress bar
			// and both icon containers, so each row shows only a 1-based "choose theme N" label.
			View child = getLayoutInflater().inflate(R.layout.listitem2, null);
	        TextView text2 = (TextView)child.findViewById(R.id.TextView01);
	        TextView textV = (TextView)child.findViewById(R.id.verinfo);
	        ImageView image2 = (ImageView)child.findViewById(R.id.ImageView02);
	        ImageView image3 = (ImageView)child.findViewById(R.id.ImageView03);
	        ProgressBar progressBar = (ProgressBar)child.findViewById(R.id.progressBar);
	        progressBar.setVisibility(View.GONE);
	        ((View)image3.getParent()).setVisibility(View.INVISIBLE);
	        ((View)image2.getParent()).setVisibility(View.INVISIBLE);
	        text2.setText("选择主题" + (position + 1));
	        text2.setTextColor(0xff202020);
	        return child;
		}
		
	}
	
}
