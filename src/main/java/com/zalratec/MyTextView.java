/*
 * Shows one chapter's text a page at a time, drawing it character by character and colouring the
 * span being spoken. setMyText stores the text and Divtopages cuts it into PageInfo pages by
 * replaying the same line-wrapping walk that onDraw later uses, so the two must stay in step: a
 * change to how widths, blank skipping or newlines move the pen must be made in both. ShowPage,
 * nextPage, prePage and Seek choose mCurPageInfo and schedule a redraw, and OnPlayChange follows
 * the spoken text onto its page. Mostly horizontal flings are passed to an OnScallto listener,
 * which decides what turning means.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import com.base.MyCoder;
import com.base.umengutility;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class MyTextView extends TextView {  

    private Paint paint;  
    private float  paddingLeft;  
    private float  paddingRight;  
    private float  textSize;  
    private int    textColor;  
    private float  textShowWidth;    
    private String text;  
    private final String namespace = "http://edu.bit.zb";  
      
    /**
     * Font size last read from the reader, kept so ResetText can tell whether it changed.
     */
    int mnTextSize = 0;
    /**
     * Usable page height in pixels; initMaxHeight recomputes it on every Divtopages, so a value
     * from setDrawMaxHeight lasts only until the next repagination.
     */
    int mnMaxHeight = 500;
    /**
     * Chapter number last given to setMyText; compared with the next one to open at the last page,
     * and with mnPlayingPage to decide whether to highlight.
     */
    int mnCahpterPage = 0;
	int mnCurPage = 0;
	PageInfo mCurPageInfo = null;
	/**
	 * Chapter the speech is in, set by OnPlayChange even when another chapter is shown.
	 */
	int mnPlayingPage = 0;
	TTsTextParser.PlayingText mCurplaytext = null;
	/**
	 * Pages in text order; each mnBeginPos is an offset into mStrCurText, and the pages together
	 * hold every character of it.
	 */
	List<PageInfo> mStrPages = new ArrayList<PageInfo>();
	String mStrCurText;
	OnScallto mOnScallto = null;
	/**
	 * Characters that IsBlank counts as blank, besides the ones it tests directly.
	 */
	static String strBlankString = " \u3000";

  
    public MyTextView(Context context, AttributeSet attrs)   {    
        super(context, attrs);    
          
        text           = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        textSize   = attrs.getAttributeIntValue(namespace, "textSize", ChapterReaderActivity.getSuitableTextSize());
        // The reader's size replaces any size from the attributes, then is clamped to 8..50
        // pixels.
        textSize = ChapterReaderActivity.getSuitableTextSize();
        mnTextSize = ChapterReaderActivity.getSuitableTextSize();
        textSize   = Math.max(8, textSize);
        textSize   = Math.min(50, textSize);
        textColor  = attrs.getAttributeIntValue(namespace, "textColor", 0xffffffff);    
        paddingLeft   = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);    
        paddingRight   = attrs.getAttributeIntValue(namespace, "paddingRight", 0);    
        paint = new Paint();  
        paint.setTextSize(textSize);
        // From here textSize is the row height, not the font size: a 20 px font gives rows 28 px
        // apart, paddingLeft 14 and paddingRight about 4.67.
        textSize *= 1.4;
        paddingLeft = textSize/2;
        paddingRight = textSize/6;
        textColor = 0xFF303030;
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
          
        setBackgroundColor(0x10000000);  
        // Width is taken from the display, not from the view's own size, and the cast requires the
        // context to be an Activity.
        this.textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - this.paddingLeft - this.paddingRight;  
        mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }    
      
    public void ResetText()
    {
    	// Acts only when the reader's size changed; it then remeasures and repaginates, and seeks
    	// to the old page's first offset so the same text stays in view.
    	if(ChapterReaderActivity.getSuitableTextSize() != mnTextSize)
    	{
    		mnTextSize = ChapterReaderActivity.getSuitableTextSize();
	        textSize = ChapterReaderActivity.getSuitableTextSize();
	        textSize   = Math.max(8, textSize);
	        textSize   = Math.min(50, textSize);
	        paint.setTextSize(textSize);
	        textSize *= 1.4;
	        paddingLeft = textSize/2;
	        paddingRight = textSize/6;
	        textShowWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth() - paddingLeft - paddingRight;
	        paint.setColor(textColor);
	        paint.setAntiAlias(true);
	        paint.setTypeface(Typeface.DEFAULT_BOLD);

    	    Divtopages();
    	    if(mCurPageInfo != null) 
    	     {
    	    	Seek(mCurPageInfo.mnBeginPos );
    	        utility.Log("" , "mCurPageInfo.mnBeginPos " + mCurPageInfo.mnBeginPos );
    	     }
    	     else
    	     {
    	    	 Seek(0 );
    	     }
    	}
    }
    /**
     * The pages are cut to the reader's content height, which is known only once it is laid out
     * and changes as the reader's controls show and hide: cut them again, keeping the place.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Only height matters because page height decides how many rows a page holds; with no text
    	// there is nothing to cut.
    	if (h != oldh && mStrCurText != null) {
    		// Offset taken before repaginating so the seek lands on whichever new page now holds
    		// that character.
    		int nPos = getCurShowpos();
    		Divtopages();
    		Seek(nPos);
    	}
    }
    public void setDrawMaxHeight(int nMaxHeight)
    {
    	mnMaxHeight = nMaxHeight;
    }

	public void setMyText(String text, boolean bIsPre, int nPage) {

		// A lower chapter number means the reader moved backwards, so it opens at the last page:
		// going from chapter 5 to 4 shows chapter 4's end.
		boolean bGotoLast = mnCahpterPage > nPage;

		mStrPages.clear();
		mStrCurText = text;
		Divtopages();
		if (bGotoLast) {
			mnCurPage = mStrPages.size() - 1;
			ShowPage(mnCurPage);
		} else {
			mnCurPage = 0;
			ShowPage(0);
		}
		mnCahpterPage = nPage;
	}

	public void ShowPage(int nPage) {
		// An out-of-range page is ignored and the current page stays; callers set mnCurPage
		// themselves.
		if (mStrPages != null && mStrPages.size() > nPage && nPage >= 0) {
			mCurPageInfo = mStrPages.get(nPage);
			Log.v("", "ShowPage " + nPage);
			Log.v("", "ShowPage " + mCurPageInfo.mStrPageText);
			// The redraw is posted to the UI thread's queue rather than done in place.
			post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}

	}

	public boolean nextPage() {
		Log.v("", "nextPage " + mnCurPage);
		if (mStrPages == null)
			return false;
		// At the last page it returns false and leaves the page unchanged.
		if (mStrPages.size() > mnCurPage + 1) {
			ShowPage(++mnCurPage);
			return true;
		}

		return false;
	}

	public boolean prePage() {
		if (mStrPages == null || mnCurPage <= 0)
			return false;
		ShowPage(--mnCurPage);

		return true;
	}

	public int getCurSubPage() {
		// One-based, while mnCurPage is zero-based.
		return mnCurPage + 1;
	}

	public void Seek(int nPos) {
		if(mStrPages == null || mStrPages.size() <= 0)  return;
		int nPage = 0;
		// Picks the first page whose end (begin plus length) lies past nPos: pages at 0 with 300
		// chars and at 300 with 280 chars put offset 300 on page 1. If none does, nPage stays 0.
		for (int i = 0; i < mStrPages.size(); i++) {
			PageInfo pageinfo = mStrPages.get(i);
			if (pageinfo != null && pageinfo.mStrPageText != null && pageinfo.mnBeginPos
					+ pageinfo.mStrPageText.length() > nPos) {
				Log.v("", "Seek show " + nPage + " mnBeginPos"
						+ pageinfo.mnBeginPos
						+ " " + pageinfo.mStrPageText.length());
				nPage = i;
				break;
			}
		}
		Log.v("", "Seek show " + nPage);

		if (mStrPages.size() > nPage) {
			mnCurPage = nPage;
			ShowPage(nPage);

			post(new Runnable() {
				public void run() {
					invalidate();
					if(mOnScallto != null) mOnScallto.ScallNotify();

				}
			});

		}
	}
	public void OnPlayChange(TTsTextParser.PlayingText playtext, int nCurPage)
	{
		mnPlayingPage = nCurPage;
		// Playback in another chapter stops here, after recording its chapter so IsPlayChar turns
		// the highlight off.
		if(nCurPage != mnCahpterPage) 
		 {
			return;
		}
		mCurplaytext = playtext;
		if(playtext == null || mCurPageInfo == null || playtext.mStrPlayText == null || mStrPages == null) return;

		if(utility.DEBUG_MODE < 2)
			utility.Log("MyTextView", "mnBeginPos:" + mCurPageInfo.mnBeginPos + "len:" + mCurPageInfo.mStrPageText.length() + " " +
				playtext.mnOffset + " " + playtext.mStrPlayText.length());
		
		// Once the spoken text reaches the end of the shown page it jumps to the page holding the
		// spoken end; otherwise it only redraws the highlight. With a page at 300 of 280 chars
		// ending at 580 and speech at 560 of 30 chars ending at 590, it moves to the first page
		// ending past 590.
		if(mCurPageInfo.mnBeginPos + mCurPageInfo.mStrPageText.length() <= playtext.mnOffset + playtext.mStrPlayText.length())
		{
			// the last page when none ends past the spoken end, as when it is the chapter's end
			int nPage = Math.max(0, mStrPages.size() - 1);

			for (int i = 0; i < mStrPages.size(); i++) {
				PageInfo pageinfo = mStrPages.get(i);
				if (pageinfo.mnBeginPos
						+ pageinfo.mStrPageText.length() > playtext.mnOffset + playtext.mStrPlayText.length()) {
					nPage = i;
					break;
				}
			}
			if (mStrPages.size() > nPage) 
			{
				mnCurPage = nPage;
				ShowPage(nPage);

				post(new Runnable() {
					public void run() {
						invalidate();
						if(mOnScallto != null) mOnScallto.ScallNotify();
					}
				});
				
			}
		}
		else 
		{
			post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
			
		}
	}
	boolean IsPlayChar(char cCur, int nOffset)
	{
		if(mnPlayingPage != mnCahpterPage) 
		 {
			return false;
		}
		if(mCurplaytext == null || mCurplaytext.mStrPlayText == null) return false;
		// The highlight runs from mnOffset up to, but not including, mnNextLinePos rather than to
		// the end of mStrPlayText.
		if(mCurplaytext.mnOffset <= nOffset && mCurplaytext.mnNextLinePos > nOffset)
		{
			return true;
		}
		return false;
	}
	public int getPageCounts()
	{
		return mStrPages == null ? 0 : mStrPages.size();
	} 
	public int getCurShowpos()
	{
		if(mCurPageInfo != null) return mCurPageInfo.mnBeginPos;
		return 0;
	}
	public int getCurChapterPage()
	{
		return mnCahpterPage;
	}
    @Override 
    protected void onDraw(Canvas canvas)   {   
        // With no page chosen yet nothing is drawn.
        if(mCurPageInfo == null || mCurPageInfo.mStrPageText == null) return;
        int nRow = 0;
        String strText = "" + mCurPageInfo.mStrPageText;
        float fStartPos = 0;  
        char[] cArrays = strText.toCharArray();  
        boolean bIsFirstLine = true;
        for( int i=0; i<cArrays.length; i++ ) 
        {  
        	// Carriage returns and tabs take no width, matching Divtopages, which keeps them in
        	// the page text without measuring them.
        	if(cArrays[ i ] == '\r') continue;
        	if(cArrays[ i ] == '\t') continue;
        	float fCharWidth = paint.measureText(cArrays, i, 1);  
            // A newline that is the page's very first character moves the pen 0.1 without starting
            // a row, so the page does not open with an empty line.
            if(cArrays[ i ] == '\n' && nRow <= 0 && bIsFirstLine)
            {
            	bIsFirstLine = false;
            	fStartPos += 0.1;
            }
            else
            {
        		bIsFirstLine = false;
            if( textShowWidth - fStartPos < fCharWidth ||
            		cArrays[ i ] == '\n') 
            {
            	// A break starts a row only once the pen is past 2 pixels; after a newline the pen
            	// sits at 0.1, so a second newline in a row adds no extra empty line.
            	if(fStartPos > 2)
                {
                    nRow += 1;  
                    fStartPos = 0;  
                }
            }
              
            if(IsPlayChar(cArrays[i], mCurPageInfo.mnBeginPos + i))
            {
                paint.setColor(0xFF2270A4);
            }
            else 
            {
            	paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(textColor);
            }
            if(cArrays[ i ] != '\n')
            {
                // leading blanks of a line are not drawn
                if(fStartPos > 0 && fStartPos < textSize && IsBlank(cArrays[i]))
                {
                }
                else {

                	// Baselines step by the row height: row 0 is drawn at y 28 and row 1 at 56
                	// when rows are 28 apart.
                	canvas.drawText(cArrays, i, 1, paddingLeft + fStartPos, textSize* (nRow + 1), paint);
                	fStartPos += fCharWidth;
				}
            }
            else 
            {
            	fStartPos += 0.1;
			}
            }
        }  
    }
    boolean IsBlank(char c)
    {
    	// Tests single characters against the blank list and the listed code values.
    	return strBlankString.contains("" + c) || c == ' ' || c == (char)0x20 || c == (char)0xa1 || c == (char)0xa1a1;
        
    }
    
	void initMaxHeight() 
	{
		mnMaxHeight = ChapterReaderActivity.getMaxContentLen();
		// Room for an ad is taken off when there is no main activity or its key check fails, ads
		// are not hidden, and more than 40 pixels would remain above the ad: content 800 with a
		// 100 ad gives 700, then 695 after the margin.
		if ((ChapterReaderActivity.s_MainActivity == null || false ==  MyCoder.instance().isKeyValid(ChapterReaderActivity.s_MainActivity)) && false == umengutility.instance().IshideAd()
				&& mnMaxHeight - 40 > ChapterReaderActivity.getMaxAdHeight()) {
			mnMaxHeight -= ChapterReaderActivity.getMaxAdHeight();
		}
		mnMaxHeight -= 5;
		
		utility.Log("", "initMaxHeight " + ChapterReaderActivity.getMaxContentLen() + " " + ChapterReaderActivity.getMaxAdHeight()
				+ " " + mnMaxHeight + " " + textSize);
	}

	void Divtopages() 
	{

		if (mStrCurText == null || mStrPages == null)
			return;
		
		initMaxHeight();
		
		char[] cArrays = mStrCurText.toCharArray();  
        float fStartPos = 0;  
        int nRow = 0;
		mStrPages.clear();
		PageInfo pageinfo = new PageInfo();
		pageinfo.mStrPageText = "";
		String strText = "";
		boolean bIsFirstLine = true;
		for (int i = 0; i < cArrays.length; i++) 
		{
        	// Carriage returns and tabs are stored so that page offsets match the source text, but
        	// they take no width.
        	if(cArrays[ i ] == '\r') 
        	{	 
				pageinfo.mStrPageText += cArrays[i];
				continue;
			}
        	if(cArrays[ i ] == '\t') 
        	{	 
				pageinfo.mStrPageText += cArrays[i];
				continue;
			}

			float fCharWidth = paint.measureText(cArrays, i, 1);
            if(cArrays[ i ] == '\n' && nRow <= 0 && bIsFirstLine)
            {
            	bIsFirstLine = false;
				pageinfo.mStrPageText += cArrays[i];
				fStartPos += 0.1;
            }
            else
            {
            	bIsFirstLine = false;
            if( textShowWidth - fStartPos < fCharWidth ||
            		cArrays[ i ] == '\n') 
            {
				if (fStartPos > 2) 
                {
                    nRow += 1;  
                    fStartPos = 0;  
                    strText = "";
                }
            }
              
            // When the next row would pass the height, the page closes and the current character
            // opens a new one: with rows 28 apart and a 695 limit, rows 0 to 23 fit (672) and row
            // 24 (700) starts a new page, 24 rows per page.
            if( (nRow + 1) * textSize > mnMaxHeight) 
             {
				mStrPages.add(pageinfo);

				pageinfo = new PageInfo();
				// Offset of the new page's first character, used by Seek, OnPlayChange and
				// IsPlayChar.
				pageinfo.mnBeginPos = i;
				pageinfo.mStrPageText = "";

				fStartPos = 0;
				nRow = 0;
				// Reset so a newline opening the new page is skipped in the same way onDraw skips
				// it.
				bIsFirstLine = true;
			}
            strText += cArrays[i];
			pageinfo.mStrPageText += cArrays[i];

            if(fStartPos > 0 && fStartPos < textSize && IsBlank(cArrays[i]))
            {
            }
			else {
				if (cArrays[i] != '\n') {
					fStartPos += fCharWidth;
					bIsFirstLine = false;
				}
				else fStartPos += 0.1;
            }
            
			}
		}
		// The last page is kept only if it holds something besides spaces and newlines, so
		// trailing blank lines make no empty page.
		if(pageinfo != null && pageinfo.mStrPageText != null && pageinfo.mStrPageText.length() > 0 && pageinfo.mStrPageText.replace(" ", "").replace("\r\n", "").replace("\n", "").length() > 0)
		{

			mStrPages.add(pageinfo);
		}
	}
	/**
	 * OnScallTo gets true for a leftward fling and false for a rightward one; ScallNotify follows
	 * a seek or a page move driven by speech.
	 */
	public interface OnScallto {
		public void OnScallTo(boolean bIsNext);
		public void ScallNotify();
	}
	public void SetScallListener(OnScallto onScall)
	{
		mOnScallto = onScall;
	}
	
    private static final int TOUCH_STATE_REST = 0; 
	private static final int TOUCH_STATE_SCROLLING = 1; 
	private final static int SNAP_VELOCITY = 150;
	private VelocityTracker mVelocityTracker;   
	private Scroller mScroller; 
    private int mTouchState = TOUCH_STATE_REST;
    long mnLastScale = 0;
    private int mTouchSlop;
    boolean mbIsScallAble = true;
    public void SetScallFlag(boolean bIsScallAble)
    {
    	mbIsScallAble = bIsScallAble;
    }
    int mActivePointerId = 0;
    private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	float mLastX = 0;
	float mLastY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    { 
    	// With scrolling off the event is not consumed, so it goes on to other handlers.
    	if(!this.mbIsScallAble) return false;
				if (mVelocityTracker == null) {   
					mVelocityTracker = VelocityTracker.obtain();   
				}   
				mVelocityTracker.addMovement(event); 
				
				final int action = event.getAction(); 
				final float x = event.getX();
				final float y = event.getY();
				switch (action) { 
					case MotionEvent.ACTION_DOWN: 
						if (!mScroller.isFinished()) { 
							mScroller.abortAnimation();
						} 
	
						mLastMotionX = x;
						mLastMotionY = y;
          mLastX = x;
          mLastY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						final int deltaX = (int) (mLastMotionX - x);
						final int deltaY = (int) (mLastMotionY - y);
						mLastMotionX = x;
						mLastMotionY = y;
						final int deltaX2 = (int) (mLastX - x);
						final int deltaY2 = (int) (mLastY - y);
						break;
					case MotionEvent.ACTION_UP:
						final VelocityTracker velocityTracker = mVelocityTracker;   
						// Velocities are in pixels per second.
						velocityTracker.computeCurrentVelocity(1000);  
						 
						int initialVelocity = (int) velocityTracker.getXVelocity();   
						int yInitialVelocity = (int) velocityTracker.getYVelocity();   
						long curTime = System.currentTimeMillis();
						// a mostly horizontal fling turns the page, at most once per 500 ms
						if(Math.abs(curTime - mnLastScale) > 500
								&& (yInitialVelocity == 0 || Math.abs(initialVelocity*100/yInitialVelocity) > 50))
						{
						 // Positive X velocity is a rightward fling, below it a leftward one;
						 // either needs more than 150 pixels per second.
						 if(initialVelocity > SNAP_VELOCITY) 
						 {
						     if(mOnScallto != null) 
						     {
						      mnLastScale = System.currentTimeMillis();
						      mOnScallto.OnScallTo(false);
						     }
					        } 
				              else if (initialVelocity < -SNAP_VELOCITY && mOnScallto != null)
					        {
						      mnLastScale = System.currentTimeMillis();
						      mOnScallto.OnScallTo(true);
					        }
						 }
			            if (mVelocityTracker != null) {   
			                mVelocityTracker.recycle();   
			                mVelocityTracker = null;   
			            }
			            
			            mTouchState = TOUCH_STATE_REST; 
						break;						
					case MotionEvent.ACTION_CANCEL:
	        			mTouchState = TOUCH_STATE_REST;
	        			break;
					default:
						break;
				} 
				// Every event is consumed so the view gets the whole gesture up to the release.
				return true; 
	}
  
	/**
	 * One page: its text, including carriage returns and tabs, and the offset of its first
	 * character in the chapter text.
	 */
	class PageInfo 
	{
		public String mStrPageText;
		public int mnBeginPos;

	}
}
