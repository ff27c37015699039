package com.weldavo;

public class SubString {
  public String mStrData="";
  /**
   * Separators that preceded mStrData; empty for the first piece.
   */
  public String mLastSplitor="";  //the splitor to current position

  //for audio read...
  public int    mnDelayTime=0;  //把delay 的时间保存都扩展的字段里..
}
