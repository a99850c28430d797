// Plain stand-in for the Baidu search SDK's SuggestionSearch (a remote service, not rebuilt): answers, on the main
// thread, with the keyword itself and the keyword on this device's street (see com.baidu.location.BDLocation),
// in the option's city (else the device's) and the device's district, at the device's point; none for no keyword.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        BDLocation here = new BDLocation();
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (!keyword.isEmpty()) {
            String street = here.getAddress().street;
            for (String key : keyword.contains(street) ? new String[]{keyword} : new String[]{keyword, street + keyword}) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = key;
                info.city = option.city != null ? option.city : here.getCity();
                info.district = here.getDistrict();
                info.pt = new LatLng(here.getLatitude(), here.getLongitude());
                list.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult(list);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
