// Plain stand-in for the Baidu search SDK's GeoCoder (a remote service, not rebuilt): a reverse geocode of a point
// answers, on the main thread, with this device's address (see com.baidu.location.BDLocation) and one place at
// that point named after its street.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Collections;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        Address here = new BDLocation().getAddress();
        ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
        parts.city = here.city;
        parts.district = here.district;
        PoiInfo poi = new PoiInfo();
        poi.city = here.city;
        poi.address = here.district;
        poi.name = here.street;
        poi.location = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(parts, Collections.singletonList(poi));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
