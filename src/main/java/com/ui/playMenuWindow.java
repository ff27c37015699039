/*
 * Uses the given menu view, or an inflated playmenu layout when the view is null, as this
 * PopupWindow's content, with no background drawable.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.ts.cjjz.R;

public class playMenuWindow extends PopupWindow {

	public View m_popuView = null;

	public playMenuWindow(Activity conext, View menuView) {
		super(conext);
		m_popuView = menuView;
		if (m_popuView == null)
			m_popuView = conext.getLayoutInflater().inflate(R.layout.playmenu,
					null);
		this.setBackgroundDrawable(null);
		this.setContentView(m_popuView);
	}

}
