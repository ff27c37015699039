/*
 * Splits text into SubString segments at punctuation and spacing characters, records the
 * separators before each segment, and turns those separators into speech pause lengths.
 * ParserString resets the cursor and fills mCurSubString. getCurString and getCurDelay read the
 * element at mCurPos, and Next advances it. Long and short pauses come from TTSEngine, and minor
 * marks give 100 ms.
 */
package com.weldavo;

import java.util.ArrayList;
import java.util.List;

public class StringSplit {
    /**
     * Digits are used to keep a decimal point inside a segment instead of splitting there.
     */
    String strNumber="0123456789";          
    String EngSpit="!,.;:\r\n";  
    String ChinesSpit="…．。，、；：？！";
    String ChinesShortDelay="·…!○— 　";
    
    String StrChineseSpit1="\u00b7\u2299\u2460\u2295\u25ce\u0398\u2299\u25cf\u25cb\u00a4\u32a3\u3231\uff20\u306e\u25a0\u25a1\u2605\u2606\u25c6\u25c7\u25e3\u25e2 \u25e4\u25e5\u25b2\u25b3\u25bc\u25bd\u22bf\u25e2\u2582 \u2583 \u2584 \u2585 \u2586 \u2587 \u2588 \u2589 \u258a\u258b\u258c\u258d\u258e\u258f\u25a0 \u2593 \u56de \u25a1 \u3013\u2261\u2191\u2193\u2192\u2190\u2198\u2199\u2640\u2642\u2507\u2505\u2016$ @ * & # \u203b \u534d \u5350 \u221e\u03a8 \u00a7\u222e \u2116 \u2312 \uff0a\u2591 \u2592 \u25a3 \u25a4 \u25a5 \u25a6 \u25a7 \u25a8 \u25a9 \u25aa \u25ab \u25ac \u25c6 \u25c7 \u25c8 \u25ce \u25cf \u25d0 \u25d1 \u2609 \u260e \u260f \u261c \u261e \u263a \u263b \u263c \u2660 \u2661 \u2662 \u2663 \u2664 \u2665 \u2666 \u2667 \u2668 \u2669 \u266a \u266b \u266c \u266d\u266f ";
    String StrChineseSpit2="\u00b7\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01\u02c9\u02c7\u00a8`~ \u3005\uff5e\u2016\u2236\uff02\uff07\uff40\uff5c\u00b7\u2026 \u2014 \uff5e - \u3003\u2018\u2019\u201c\u201d\u301d\u301e\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d\uff5b\uff5d\ufe3b\ufe3c\ufe44\ufe43 \"";
    

    String DelayLong="．。；？！!;";         
    String DelayShort="…—，；,·!○";

   
    String delayMin="：()*”\"＂＇‘’“”〝〞＂＇｀";
    
    boolean IsNumber(char c){
        return strNumber.contains(""+c);
    }
    
    boolean  NeedSplit(char c){
        // A character splits if it is in any of the three sets, including ASCII and ideographic
        // spaces in ChinesShortDelay.
        return EngSpit.contains(""+c) | ChinesSpit.contains(""+c)|ChinesShortDelay.contains(""+c);
    }
    
    /**
     * Scans each separator character: a long-pause mark returns the long time at once; otherwise
     * the result is the maximum of the short time and 100. For "，”" that gives max(shortTime,
     * 100).
     */
    public int getDelayOf(SubString info){
        int nDelay=0;
        // A null info, or a null or empty separator, yields 0.
        if (info==null)
            return nDelay;
        if (info.mLastSplitor==null)
            return nDelay;
        if (info.mLastSplitor.length()<=0)
            return nDelay;
        for (int i=0;i<info.mLastSplitor.length();i++)
        {
            char c=info.mLastSplitor.charAt(i);
            if (DelayLong.contains(""+c))
            {
               nDelay=TTSEngine.getInstance().getLongSpitTime();
               break;
            }

            else if (DelayShort.contains(""+c)){
                nDelay=Math.max(nDelay,TTSEngine.getInstance().getShortSpitTime());
            }else if (delayMin.contains(""+c)){
                nDelay=Math.max(nDelay,100);
            }
        }
        return nDelay;
    }

    List<SubString> mCurSubString=null;
    int mCurPos=0;
    SubString mCurString=null;
    public boolean Next(){

       // Advances only if another element exists; on the last element it returns false and the
       // cursor stays put.
       if (mCurSubString!=null && mCurSubString.size()>mCurPos+1)
       {
           mCurPos++;
           mCurString=mCurSubString.get(mCurPos);
           // The cursor has already moved when a null entry makes this return false.
           if (mCurString==null){
               return false;
           }
           return true;
       }
        else
            return false;

    }
    
    public String getCurString(){
       // Reads without advancing; right after ParserString this is the first segment.
       if (mCurSubString!=null && mCurSubString.size()>mCurPos)
       {
           mCurString=mCurSubString.get(mCurPos);
           if (mCurString==null)
               return null;
           else
            return mCurString.mStrData;
       }else
           return null;
    }

    public int getCurDelay(){
        if (mCurSubString!=null && mCurSubString.size()>mCurPos)
        {
            mCurString=mCurSubString.get(mCurPos);
            // A null entry gives a default of 100 ms, and a position past the end gives 0.
            if (mCurString==null)
                return 100;
            else
                return getDelayOf(mCurString);

        }else
            return 0;
    }


    public List<SubString> ParserString(String strText, int nBeginpos){
        if (strText==null)
            return null;
        
        StringBuffer buffer=new StringBuffer();
        StringBuffer Splitbuffer=new StringBuffer();

        
        List<SubString> lstText=new ArrayList<SubString>();

        // The cursor is reset to the new list, so any earlier parse is dropped.
        mCurPos=0;
        mCurSubString=lstText;
        mCurString=null;
        
        
        for (int i=0;i<strText.length();i++)
        {
            boolean bNeedSplit=NeedSplit(strText.charAt(i));
            // A '.' between two digits stays inside the segment, so "3.14" is one piece.
            if (bNeedSplit && strText.charAt(i)=='.' && i>=1 && IsNumber(strText.charAt(i-1))&&  i+1<strText.length() && IsNumber(strText.charAt(i+1)))
            {
                buffer.append(strText.charAt(i));
            }
            else
            if (bNeedSplit && strText.charAt(i)=='\uff0e' && i>=1 && IsNumber(strText.charAt(i-1)) &&  i+1<strText.length() && IsNumber(strText.charAt(i+1)))
            {
                // A fullwidth stop between digits is stored as ASCII '.'.
                buffer.append('.');
            }else if (bNeedSplit){
                
                // Adjacent separators build up in Splitbuffer, and each segment gets the
                // separators before it. For "Hi, you." this gives "Hi" with "" and "you" with ",
                // ".
                if (buffer.length()>0)
                {
                    //parse the split
                    SubString info=new SubString();
                    info.mLastSplitor=Splitbuffer.toString();
                    info.mStrData=buffer.toString();
                    
                    Splitbuffer.setLength(0);
                    buffer.setLength(0);

                    lstText.add(info);
                }
                Splitbuffer.append(strText.charAt(i));
            }
            else
            {
               buffer.append(strText.charAt(i));
            }
            
        }
        
        // Text after the last separator is flushed here; separators at the end of the text, like
        // the final "." above, are dropped.
        if (buffer.length()>0)
        {
            //parse the split
            SubString info=new SubString();
            info.mLastSplitor=Splitbuffer.toString();
            info.mStrData=buffer.toString();
            
            Splitbuffer.setLength(0);
            buffer.setLength(0);

            lstText.add(info);
        }
        
        mCurSubString=lstText;

        return lstText;      
    }
   
}
