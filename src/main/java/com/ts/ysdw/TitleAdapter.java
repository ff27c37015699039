/*
 * Adapts a list of TitleInfo objects for a list view, showing one text row per title with every
 * odd row shaded. The constructor copies only titles that start with neither '#' nor '!', so
 * positions index that filtered list.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.cjjz.R;

import java.util.ArrayList;
import java.util.List;

class TitleAdapter  extends BaseAdapter{
	List<TitleInfo> mListTitle = new  ArrayList<TitleInfo>();
	Activity mContext = null;
	/**
	 * Each mStrTitle must be non-null; an empty title is kept, since indexOf returns -1 for it.
	 */
	public TitleAdapter(List<TitleInfo> l,Activity c) 
	{
		String str;
		for(int i = 0; i < l.size();i++)
		{
			TitleInfo info = l.get(i);
			str = info.mStrTitle;
			if(str.indexOf('#')!=0&&str.indexOf('!')!=0)
			{
				
			}
			else
			{
				continue;
			}
			
			mListTitle.add(info);
		}		
		
		mContext  = c;
	}
	@Override
	public int getCount() {
		return ((mListTitle==null)? 0:mListTitle.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns the seconds since the time stored under "lastReadTime:" plus the URL. With nothing
	 * stored, the default 0 makes this the current epoch seconds.
	 */
	int getCityRelashInterval(String strURL)
	{
		int nRet = 0;
		int nLastGetTime = utility.Instance().getIntPreferencesValue(mContext, "lastReadTime:"+strURL,0);
		int nCurTime  = (int)(System.currentTimeMillis()/1000);
		nRet = Math.abs(nCurTime-nLastGetTime);
		return nRet;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lay = mContext.getLayoutInflater().inflate(R.layout.titleitem, null);
		TextView text = (TextView)lay.findViewById(R.id.TextView01);
		if(mListTitle.size() > position)
		{
			TitleInfo info = mListTitle.get(position);		
			
			String str = info.mStrTitle;
			StringBuffer buf = new StringBuffer();
			text.setText(str);
		}
	
	
		// Odd positions 1, 3, 5 and so on get grey at alpha 0x20.
		if ((position & 1) != 0) {   
			lay.setBackgroundColor(0x20808080);	
            
		}
		
		return lay;
	}

}
