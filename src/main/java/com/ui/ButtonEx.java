/*
 * Builds a compound button on a RelativeLayout by inflating a layout that holds a label and an
 * icon, configured from custom XML attributes. Selection state drives the label color, the icon
 * and the label text through updateSelect, which runs from setSelected, setSelectColor and
 * sysncState. A boolean preference named by the key attribute can be read and written through
 * getPreBoolean and setPreBoolean. Some of those keys map to fixed preference entries.
 * Constructors must fill every attribute field before setView runs, because setView reads them
 * once to build and lay out the children.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.cjjz.R;

public class ButtonEx extends RelativeLayout {
	int m_nTextID = 0;
	int m_nLayoutID = 0;
	int m_nBackgroudImageID = 0;
	int m_nOnPressImage = 0;
	private int m_nBtnImageSrcID = 0;
	private int m_btnImageSelect = 0;
	boolean m_bhasFocus = false;
	private boolean m_bIsBtnSelected = false;
	private TextView m_btnTextView = null;
	private ImageView m_btnImageView = null;
	private final Context m_context;
	/**
	 * Namespace URI under which the XML constructor looks up each custom attribute by name in the
	 * raw AttributeSet.
	 */
	private final String BYDOSMA_NAMESPACE = "http://www.wifiplayer.com.cn/custom";
	private String m_strKey = "";
	private int m_nSelTextID = 0;
	TextView m_textOverImage = null;
	private String m_strBtnText;
	boolean m_bIsFoucuseable = true;
	
	public ButtonEx(Context context) {
		super(context);
		m_context = context;
		setView();
		// The activity's own preferences are read only when the context is an Activity.
		if (m_context instanceof Activity) {
			Activity activity = (Activity)m_context;
			SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
		}
	}
	
	
	/**
	 * Resource-id attributes default to 0, meaning absent. The background and pressed images
	 * default to bundled drawables, and focusability defaults to 1.
	 */
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		setClickable(true);
		m_nBtnImageSrcID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"src_image", 0);
		// Any value other than 0 counts as focusable; for example focuse=2 gives true.
		m_bIsFoucuseable = attrs.getAttributeIntValue(BYDOSMA_NAMESPACE,
				"focuse", 1) == 0 ? false : true;
		m_strKey = attrs.getAttributeValue(BYDOSMA_NAMESPACE, "key");
		m_nLayoutID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"layout", 0);
		m_btnImageSelect = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"src_select", 0);

		m_nBackgroudImageID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"backgroud", R.drawable.itembk);
		m_nOnPressImage = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"onpresspic", R.drawable.menu_itembg_pressed);
		m_nTextID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "btText",
				0);
		m_nSelTextID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE,
				"btSelText", 0);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyAttr);
		a.recycle();
		setView();
	}

	/**
	 * Looks up btText once and caches it. If the layout has no such view, the text is dropped.
	 */
	void setTextOverImage(String strText){
		if (m_textOverImage == null){
			m_textOverImage = (TextView)findViewById(R.id.btText);
		}
		if (m_textOverImage != null){
			m_textOverImage.setText(strText);
		}
	}
	
	/**
	 * The inflated layout must contain btText, because the lookup result is used directly.
	 */
	public void setText(String strText) {
		((TextView) findViewById(R.id.btText)).setText(strText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	private void setView() {
		m_bIsBtnSelected = getPreBoolean(m_strKey, false);
		this.setTag(ButtonEx.class);

		LayoutInflater mInflate = LayoutInflater.from(m_context);
		int nViewID;
		// A layout id of 0 means no layout attribute was given, so the default bt layout is used.
		if (m_nLayoutID != 0) {
			nViewID = m_nLayoutID;
		} else
			nViewID = R.layout.bt;

		// Inflating with this as root attaches the children directly to the button.
		mInflate.inflate(nViewID, this);
		// Every child lookup goes through the view with id bottom, so a custom layout must contain
		// bottom holding btText and btImage.
		m_mainView=findViewById(R.id.bottom);
		m_btnTextView = (TextView) m_mainView.findViewById(R.id.btText);
		m_btnImageView = (ImageView) m_mainView.findViewById(R.id.btImage);
		// With no text resource, the icon is centered in the parent instead of the label being
		// set.
		if (m_nTextID != 0) {
			m_btnTextView.setText(m_nTextID);
		} else {
			ViewGroup.LayoutParams lp = m_btnImageView.getLayoutParams();
			if (lp instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				rlp.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);
				m_btnImageView.setLayoutParams(rlp);
			}
		}
		// With no icon, the icon is hidden and the label is centered vertically. Passing 0 to
		// ALIGN_PARENT_BOTTOM removes that rule.
		if (m_nBtnImageSrcID != 0) {
			m_btnImageView.setImageResource(m_nBtnImageSrcID);
		} else {
			m_btnImageView.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = m_btnTextView.getLayoutParams();
			if (lp instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
				rlp.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				m_btnTextView.setLayoutParams(rlp);
			}
		}
		
		if (m_btnTextView != null){
			m_btnTextView.setTextColor(mnUnselectColor);
		}
		// SetViewEnable runs after updateSelect and sets the label back to the unselected color.
		updateSelect();
		SetViewEnable();
	}

	View m_mainView=null;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	@Override
    public void setOnLongClickListener(OnLongClickListener l) {
		// The listener goes on the inner bottom view, not on this layout, so setView must already
		// have run.
		m_mainView.setLongClickable(true);
        m_mainView.setOnLongClickListener(l);
    }
	

	/**
	 * -1 is the ARGB int 0xFFFFFFFF, opaque white, until setSelectColor replaces it.
	 */
	int mnUnselectColor = -1;
	int mnSelectColor= -1;
	@Override
	public void setSelected(boolean selected) {
		// Calling super first means isSelected() inside updateSelect already sees the new state.
		super.setSelected(selected);
		updateSelect();
	}
	
	public void setSelectColor(int nSelect,int nUnselect){
		mnSelectColor = nSelect;
		mnUnselectColor = nUnselect;
		updateSelect();
		
	}
	
	
	/**
	 * Follows View's selected flag. When selected, it applies the select color, shows the selected
	 * icon or hides the icon if there is none, and shows the selected text if one is set. When
	 * unselected, it restores the normal color, icon and text.
	 */
	void updateSelect(){
		if (isSelected()){
			m_btnTextView.setTextColor(mnSelectColor);
			if (m_btnImageSelect!=0){
				m_btnImageView.setImageResource(m_btnImageSelect);
			}else{
				m_btnImageView.setVisibility(View.GONE);
			}
			
			if (m_nSelTextID != 0){
				m_btnTextView.setText(m_nSelTextID);
			}
		}else{
			m_btnTextView.setTextColor(mnUnselectColor);
			if (m_nBtnImageSrcID != 0) {
				m_btnImageView.setImageResource(m_nBtnImageSrcID);
				// shown again if the selected look hid it
				m_btnImageView.setVisibility(View.VISIBLE);
			}			
			if (m_nTextID != 0) {
				m_btnTextView.setText(m_nTextID);
			}
			
		}
	}
	
	/**
	 * Rereads the preference into m_bIsBtnSelected, then refreshes the look, which still follows
	 * isSelected().
	 */
	public void sysncState()
	{
		m_bIsBtnSelected = getPreBoolean(m_strKey, false);
		updateSelect();
		
		
	}

	void SetViewgray() {
		// ImageView.setAlpha(int) takes 0–255, so 100 is about 39% opaque; SetViewEnable restores
		// 255.
		m_btnImageView.setAlpha(100);
		m_btnTextView.setTextColor(Color.GRAY);
		// Only the inner bottom view loses clickability and focus.
		m_mainView.setClickable(false);
		m_mainView.setFocusable(false);
	}

	void SetViewEnable() {
		m_mainView.setFocusable(m_bIsFoucuseable);
		m_btnImageView.setAlpha(255);
		m_btnTextView.setTextColor(mnUnselectColor);
	}

	public void SetTextColor(int color)
	{
		m_btnTextView.setTextColor(color);
	}

	/**
	 * A null or empty key returns bDefault. load_images and enable_javascript default to true
	 * whatever bDefault is. landscape_only is returned inverted, so an unset value gives true.
	 * pluginstate reads the string entry plugin_state and compares it with "ON", using bDefault
	 * only to choose the fallback string.
	 */
	public boolean getPreBoolean(String strKey, boolean bDefault) {
		if (strKey == null || strKey.length() <= 0)
			return bDefault;
		if (strKey.equals("load_images"))
			return PreferenceManager.getDefaultSharedPreferences(getContext())
					.getBoolean("load_images", true);
		if (strKey.equals("enable_javascript"))
			return PreferenceManager.getDefaultSharedPreferences(getContext())
					.getBoolean("enable_javascript", true);

		if (strKey.equals("pluginstate")) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			String pluginState = p.getString("plugin_state",
					bDefault ? "ON" : "OFF");
			return pluginState.equals("ON");
		}
		if (strKey.equals("landscape_only"))
			return !PreferenceManager.getDefaultSharedPreferences(getContext())
					.getBoolean("landscape_only", false);
		// Any other key is read directly as a boolean under its own name.
		if (m_context == null)
			return bDefault;
		return PreferenceManager.getDefaultSharedPreferences(m_context)
				.getBoolean(strKey, bDefault);

	}

	/**
	 * Does nothing for a null or empty key or a null context. It writes under the key exactly as
	 * given, without the mapping getPreBoolean applies, and commit writes synchronously.
	 */
	public void setPreBoolean(String strKey, boolean bValue) {
		if (strKey == null || strKey.length() <= 0 || m_context == null)
			return;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(strKey, bValue);
		ed.commit();
	}

}
