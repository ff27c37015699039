/*
 * A popup window whose content is the view passed in, with its background drawable set to null.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class ViewPopuWindow extends PopupWindow
{
	public View m_popuView = null;
	
	public ViewPopuWindow(Activity context , View v)
	{
		super(context);
		m_popuView = v;
		setBackgroundDrawable(null);
		setContentView(this.m_popuView);
	}
}
