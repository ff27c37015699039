/*
 * Shows a popup window whose content is the inflated appwidget_layout4 layout. The activity,
 * province and city passed to the constructor are kept in fields, and the window's background
 * drawable is cleared before the content view is set.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ts.cjjz.R;

public class AudioPlayWindow extends PopupWindow 
{
	public View m_popuView;

	Activity mActivity = null;
	String mProvince = "";
	String mCity = "";
	String mTitle = "";
	ListView mListView;
	public AudioPlayWindow(Activity ac,String strProvince,String strCity)
	{
		super(ac);
		mProvince = strProvince;
		mCity = strCity;
		mActivity = ac;
		m_popuView = ac.getLayoutInflater().inflate(R.layout.appwidget_layout4, null);  
		
		
		// The background is cleared first, so the popup shows only what the inflated layout draws.
		setBackgroundDrawable(null);  
     
		// 设置PopupWindow的View
		setContentView(m_popuView);
		
		  

	}
	
	
	
	
}
