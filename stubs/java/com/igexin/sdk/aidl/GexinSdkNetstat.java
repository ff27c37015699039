// Stand-in for the push SDK's traffic counters (com.igexin.sdk.aidl.GexinSdkNetstat), which
// unnamed.NetstatCreator reads back from a parcel.
package com.igexin.sdk.aidl;

public class GexinSdkNetstat {
    public static long inboundBytes;
    public static long outboundBytes;
}
