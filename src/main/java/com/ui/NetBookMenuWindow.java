/*
 * Shows a popup window holding a list inflated from the pop_context_menu_dialog layout. The
 * adapter always supplies two rows, labelled with a fixed prefix plus the row position. The
 * province and city passed to the constructor are stored in fields.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ts.cjjz.R;

public class NetBookMenuWindow extends PopupWindow{
	
	public  View			m_popuView;
	Activity	mActivity = null;
	String	mProvince = "";
	String	mCity = "";
	String	mTitle = "";
	MenuAdapter	menuAdapter = null;
	ListView	mListView;

	
	public NetBookMenuWindow(Activity context,String strProvince,String strCity) {
		super(context);
		mProvince = strProvince;
		mCity = strCity;
		mActivity = context;
		m_popuView=context.getLayoutInflater().inflate(R.layout.pop_context_menu_dialog, null);
		// Clears the popup's background drawable, leaving only the inflated view.
		this.setBackgroundDrawable(null);
		this.setContentView(m_popuView);
		
		mListView = (ListView)m_popuView.findViewById(R.id.menu_dialog_list);
		
		menuAdapter = new MenuAdapter();
		mListView.setAdapter(menuAdapter);
	}

	
	
	class MenuAdapter extends BaseAdapter{

	
		@Override
		public int getCount() {
			// The row count is fixed at two, whatever the province and city are.
			return 2;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			// A new row is inflated on every call, and the bookmark icon's container is hidden.
			View view = mActivity.getLayoutInflater().inflate(R.layout.listitem, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView text1 = (TextView)view.findViewById(R.id.verinfo);
			ImageView  iconView = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView  bookMark = (ImageView)view.findViewById(R.id.ImageView02);
			((View)bookMark.getParent()).setVisibility(View.GONE);
			
			text.setText("菜单"+pos);
		
			// Odd rows get a faint translucent grey background.
			if((pos&0x1)!=0)
				view.setBackgroundColor(0x20808080);
			return view;
		}
		
	}
	
	
}
