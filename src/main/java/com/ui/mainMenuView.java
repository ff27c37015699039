/*
 * Inflates one menu layout into this RelativeLayout: the Context constructor takes a layout id,
 * where 0 keeps the playmenu default, while the XML constructor always inflates playmenu and needs
 * the context to be a mainActivity.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ts.cjjz.R;
import com.ts.ysdw.mainActivity;

public class mainMenuView extends RelativeLayout {
	Activity m_context = null;
	int mnLayoutID = R.layout.playmenu;

	public mainMenuView(Context context,int layoutid) {
		super(context);
		m_context = (Activity) context;
		if(layoutid != 0)
			mnLayoutID = layoutid;
		setView();
	}
	public mainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = (mainActivity) context;
		setView();
	}

	void setView() {
		LayoutInflater mInflate = LayoutInflater.from(m_context);
		mInflate.inflate(mnLayoutID, this);
	}
}
