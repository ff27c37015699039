// Stand-in for the push SDK's message service interface (com.igexin.sdk.aidl.GexinMsgService): only the
// map of pushed messages by key that the image downloads read.
package com.igexin.sdk.aidl;

import java.util.HashMap;
import java.util.Map;

public class GexinMsgService {
    public static final Map pushMessageMap = new HashMap();
}
