package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.igexin.sdk.aidl.GexinSdkNetstat;

public final class NetstatCreator implements Parcelable.Creator {

    @Override
    public final GexinSdkNetstat createFromParcel(Parcel parcel)
    {
        GexinSdkNetstat.inboundBytes = parcel.readLong();
        GexinSdkNetstat.outboundBytes = parcel.readLong();
        return new GexinSdkNetstat();
    }

    @Override
    public final GexinSdkNetstat[] newArray(int i)
    {
        return new GexinSdkNetstat[i];
    }
}
